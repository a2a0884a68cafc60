/*
 * Base class for outgoing requests that wait for a reply. Each request takes a serial number when
 * it is constructed. init builds its JSON text, and prepare arms it with a handler, a timeout and
 * a callback. The request then ends either through setResponse or through the timeout task. An
 * atomic flag lets only the first of these two paths call onResp, so onResp fires at most once. A
 * TrueResponseCallback also receives the raw response whenever its class exactly matches the
 * registered response class.
 */
package com.galdarix.uhome.usdk.base.json;

import android.os.Handler;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.BasicRespCallback;
import com.galdarix.uhome.usdk.base.api.TrueResponseCallback;
import com.galdarix.uhome.usdk.base.notify.RequestRegistry;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BasicReq extends OutGoing {

    @JsonKey(name = "sn")
    private int sn;

    /**
     * Set only in prepare; the timeout task uses it to look up which response class to build.
     */
    @JsonKey(serialize = false)
    private Class<?> mReqClass;

    @JsonKey(serialize = false)
    private Handler handler;

    /**
     * Shared guard between the timeout task and setResponse; whichever flips it first owns the
     * single onResp call.
     */
    @JsonKey(serialize = false)
    private AtomicBoolean respEd = new AtomicBoolean(false);

    @JsonKey(serialize = false)
    private BasicResp response;

    @JsonKey(serialize = false)
    private BasicRespCallback respCallback;

    @JsonKey(serialize = false)
    private String mContent;


    /**
     * Posted by prepare. If no callback is set or a response already won the flag, it does
     * nothing. Otherwise it reports a locally built ERR_USDK_TIMEOUT response of the class
     * registered for this request.
     */
    private Runnable timeoutRunnable = new Runnable() {
        public void run() {

            if (respCallback != null) {
                if (respEd.compareAndSet(false, true)) {

                    final Class<BasicResp> mRespClass = ProtocolProcessor.getResponseClass(mReqClass);


                    uSDKLogger.e("sendRequest [%d] timeout ", sn);


                    try {
                        // newInstance can throw if the response class has no accessible no-arg
                        // constructor; the exception is logged and the callback is then never
                        // invoked.
                        BasicResp resp = ProtocolProcessor.createResponseByErrorConst(mRespClass, ErrorConst.ERR_USDK_TIMEOUT);
                        respCallback.onResp(resp);
                    }catch (Exception e) {
                        uSDKLogger.e("timeout error<%s>!!! protocol req: %s -resp: %s",e.getMessage(), mReqClass, mRespClass);
                    }

                }
            }
        }
    };

    protected BasicReq() {

        // The serial number is fixed at construction from RequestRegistry, so it exists before
        // register or init serializes it.
        sn = RequestRegistry.getInstance().nextSn();
    }

    public int getSn() {
        return sn;
    }

    public void register() {
        RequestRegistry.getInstance().register(this);
    }

    @SuppressWarnings("unchecked")
    public void setResponse(BasicResp response) {
        // Without a callback, meaning prepare was never called, the response is dropped entirely
        // and is not even stored.
        if(this.respCallback != null) {

            this.response = response;


            // A response that arrives after the timeout already fired fails this check and skips
            // onResp.
            if (respEd.compareAndSet(false, true)) {

                if(handler != null) {
                    // Cancels the pending timeout task; if it already ran, the flag has still
                    // blocked a second onResp.
                    handler.removeCallbacks(timeoutRunnable);
                }

                // 请求和响应对应，然后回调业务层处理
                final Class<BasicResp> mRespClass = ProtocolProcessor.getResponseClass(getClass());

                uSDKLogger.d("sendRequest [%d] ok,return [%s]", getSn(),this.response);

                try {
                    // The class must be exactly the registered one, not a subclass. A null or
                    // mismatched response is replaced by ERR_USDK_TIMEOUT of the expected class.
                    // For example, a SetLogLevelReq that receives a ModuleStartResp reports a
                    // SetLogLevelResp carrying the timeout error number.
                    if(response != null && mRespClass.equals(response.getClass())) {
                        this.respCallback.onResp(this.response);
                    } else {
                        this.respCallback.onResp(ProtocolProcessor.createResponseByErrorConst(mRespClass, ErrorConst.ERR_USDK_TIMEOUT));
                    }
                }catch (Exception e) {
                    uSDKLogger.e("response error<%s>!!! protocol req: %s -resp: %s",e.getMessage(), mReqClass, mRespClass);
                }
            }

            // 回调带真实响应的接口
            if(respCallback instanceof TrueResponseCallback) {
                // This runs on every setResponse call that has a callback, even after onResp was
                // delivered or the request timed out. It fires only for an exact class match.
                final Class<BasicResp> mRespClass = ProtocolProcessor.getResponseClass(getClass());
                uSDKLogger.d("sendRequest [%d] ok, true return [%s]",getSn(),this.response);

                try {
                    TrueResponseCallback requestTrueResp = (TrueResponseCallback) this.respCallback;
                    if (response != null && mRespClass.equals(response.getClass())) {
                        requestTrueResp.onTrueResp(this.response);
                    } 
                }catch (Exception e) {
                    uSDKLogger.e("onTrueResp error<%s>!!! protocol req: %s -resp: %s",e.getMessage(), mReqClass, mRespClass);
                }
            }
        }
    }

    public String getContent() {
        return mContent;
    }

    /**
     * 生成请求的json内容
     */
    public void init() {
        // Must run before getContent is read; until then the content is null.
        this.mContent = this.buildJson();
    }
    /**
     * 准备发送请求
     */
    public void prepare(Handler handler, long timeoutInMSecs, BasicRespCallback respCallback) {
        this.respCallback = respCallback;
        this.handler = handler;
        this.mReqClass = this.getClass();
        // The timeout starts counting here. A null handler throws NullPointerException after the
        // callback has already been stored.
        this.handler.postDelayed(timeoutRunnable, timeoutInMSecs);
    }

    @Override
    public String toString() {
        return "BasicReq{" +
                "sn=" + sn +
                '}';
    }
}
