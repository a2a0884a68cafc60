/*
 * Moves requests down to a native sender and moves received JSON back up as parsed packets.
 * Callers reach it through the lazily created single instance. sendRequest hops onto a private
 * handler thread, prepares and registers the request there, then calls sendToNative directly;
 * enqueueRequest instead queues the request for SendTask to drain. Incoming JSON enters through
 * onReceive, which parses it into InComing packets and queues them for ReceiveTask to hand to the
 * PacketListener. The two queues are plain LinkedLists, so every offer and poll goes through a
 * synchronized method on the instance monitor.
 */
package com.galdarix.uhome.usdk.base.messaging;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.BackgroundScheduler;
import com.galdarix.library.json.JsonObject;
import com.galdarix.uhome.usdk.base.api.BasicRespCallback;
import com.galdarix.uhome.usdk.base.channel.JsonReceiver;
import com.galdarix.uhome.usdk.base.channel.PacketListener;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.json.InComing;
import com.galdarix.uhome.usdk.base.json.ProtocolProcessor;
import com.galdarix.uhome.usdk.base.notify.RequestRegistry;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;

public class MessageCommunication implements JsonReceiver{

    /**
     * The one send result that is answered with a locally built error response instead of an
     * exception; see sendToNative.
     */
    private static final int ERROR_JNI_SEND = -22005;

    /**
     * Holds packets waiting for ReceiveTask; it is only touched inside the synchronized
     * enqueueInComing and pollInComing.
     */
    private Queue<InComing> inComingQueue = new LinkedList<>();
    /**
     * Holds requests waiting for SendTask; it is only touched inside the synchronized
     * enqueueRequest and pollRequest.
     */
    private Queue<BasicReq> requestQueue = new LinkedList<>();

    private BackgroundScheduler singleExecutor = new BackgroundScheduler();
    /**
     * One task object per direction is reused for every submit. Each run drains its queue until it
     * is empty, so a later submit that finds the queue already drained simply returns.
     */
    private Callable<Object> requestTask = new SendTask<>(this);
    private Callable<Object> receiveTask = new ReceiveTask<>(this);
    private PacketListener listener = new DefaultPacketListener();

    /**
     * Bound to the looper started in the constructor; every sendRequest is posted here, so
     * doSendRequest calls run one at a time in posting order.
     */
    private Handler handler;

    private MessageCommunication() {

        //create a thread,not need main thread
        HandlerThread handlerThread = new HandlerThread("MessageCommunication", Process.THREAD_PRIORITY_FOREGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

    }

    public static MessageCommunication getInstance(){

        // The holder class is initialized on the first call, so the instance and its handler
        // thread are created lazily and only once.
        return MessageCommunicationHolder.INSTANCE;
    }

    public Handler getHandler() {
        return handler;
    }

    private static class MessageCommunicationHolder {

        private static MessageCommunication INSTANCE = new MessageCommunication();

    }

    /**
     *
     * @param request 待发送请求
     * @param timeout 请求超时时间
     * @param callback 请求回调
     */
    public void sendRequest(BasicReq request, int timeout, BasicRespCallback callback) {
        uSDKLogger.d("send request: %s-%s  timeout is: %d", request.getClass().getSimpleName(), request, timeout);
        // Returns at once. Preparation, registration and sending happen later on the handler
        // thread, and failures there reach onSendError rather than the caller.
        handler.post(() -> doSendRequest(request, timeout, callback));

    }

    private void doSendRequest(BasicReq request, int timeout, BasicRespCallback callback) {

        try {

            // The timeout is in seconds and is converted to milliseconds; for example, 5 becomes
            // 5000.
            request.prepare(handler, timeout * 1000L, callback);

            // prepare and register run before sendToNative; an exception in any of them reports
            // onSendError instead of sending.
            request.register();

            this.sendToNative(request);

        } catch (Exception e) {
            if (listener != null) {
                listener.onSendError(request);
            }
            uSDKLogger.e("sendRequest [%s] exception,Exception [%s]", request, e);
        }
    }

    /**
     * 将本地请求 加经请求队列中，排队发送数据到底层SDK
     * @param request 请求数据
     */
    public synchronized void enqueueRequest(BasicReq request) {
        // A request with empty content is rejected the same way as a null one, by throwing to the
        // caller.
        if (request == null || TextUtils.isEmpty(request.getContent())) {
            uSDKLogger.e("add request error,request is null!");
            throw new RuntimeException("request is null!");
        }

        if (singleExecutor == null) {
            uSDKLogger.e("add request error,singleExecutor is null!");
            throw new RuntimeException("singleExecutor is null!");
        }

        // The request is offered before the submit, so the submitted SendTask finds it unless an
        // earlier run already polled it.
        requestQueue.offer(request);
        uSDKLogger.d("add queue offer request " + request.getContent());
        singleExecutor.submit(requestTask);
    }

    public synchronized BasicReq pollRequest() {
        return requestQueue.poll();
    }

    /**
     * 将请求发送到底层SDK
     * @param request 请求数据
     */
    public void sendToNative(BasicReq request) {

        if (request == null) {
            uSDKLogger.e("submit request error,request is null !");
            throw new RuntimeException("request is null");
        }

        // The sender comes from the request itself, so each request type chooses its own native
        // path.
        NativeSender sender = request.getNativeSender();

        if (sender == null) {
            uSDKLogger.e("submit request error,sender is null !");
            throw new RuntimeException("sender is null");
        }

        uSDKLogger.d("%s sendReq <%d> ", sender.getClass().getName(), request.getSn());

        int ret = sender.send(request);

        uSDKLogger.d("%s sendReq <%d> ret %d", sender.getClass().getName(), request.getSn(), ret);
        // A result of 0 means success. ERROR_JNI_SEND gets a synthesized response. Any other value
        // throws, which doSendRequest turns into onSendError and SendTask only logs.
        if (ret == 0 && listener != null) {
            listener.onSendFinished(request);
        } else if (ret == ERROR_JNI_SEND && listener != null) {
            // build the error response locally and feed it back as received data
            String respString = buildErrorResponse(request, ret);
            uSDKLogger.i("submit request return error<%d>! so create resp self<%s>", ret, respString);
            if (respString != null) {
                // Feeding the JSON through onReceive sends it down the same parse, queue and
                // dispatch path as data from below. When no response could be built, nothing is
                // delivered.
                this.onReceive(respString);
            }

        } else {
            uSDKLogger.e("submit request error,JNI send error <%d>!", ret);
            throw new RuntimeException("JNI send error");
        }

    }

    /**
     * Builds a single-key JSON object whose key is the response class's protocol name and whose
     * value is a new response carrying errNo and the request's sn. For example, errNo -22005 with
     * sn 7 yields that object with errNo -22005 and sn 7. It returns null when no response class
     * is mapped or the protocol name is empty.
     */
    private String buildErrorResponse(BasicReq request, int errNo) {

        String respString = null;

        Class<BasicResp> classResp = ProtocolProcessor.getResponseClass(request.getClass());

        if (classResp != null) {
            String strProtocol = ProtocolProcessor.getProtocol(classResp);

            if (!TextUtils.isEmpty(strProtocol)) {
                try {

                    // newInstance needs an accessible no-argument constructor; if it fails, the
                    // stack trace is printed and null is returned.
                    BasicResp respReal = classResp.newInstance();

                    respReal.setErrNo(errNo);
                    respReal.setSn(request.getSn());

                    JsonObject jsonObj = new JsonObject();
                    jsonObj.put(ProtocolProcessor.getProtocol(classResp), respReal);
                    respString = jsonObj.toJsonString();
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                } catch (InstantiationException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return respString;
    }

    @Override
    public void onReceive(String strJson) {

        uSDKLogger.d("receive json = %s", strJson);

        try {

            // One JSON string can yield several packets, and each is queued in order. Any
            // exception, including enqueueInComing rejecting a null packet, is reported as a parse
            // error of the whole string, while packets queued before it stay queued.
            List<InComing> list = ProtocolProcessor.parser(strJson);

            for (InComing pkt : list) {
                enqueueInComing(pkt);
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onParseError(strJson);
            }
            uSDKLogger.e("receive InComing [%s] exception,Exception [%s]", strJson, e);
        }

    }

    /**
     * Called from onReceive. A null packet throws, and each offer submits receiveTask, which
     * drains whatever is queued.
     */
    public synchronized void enqueueInComing(InComing inComing) {

        if (inComing == null) {
            uSDKLogger.d("receive inComing error,inComing is null !");
            throw new RuntimeException("inComing is null!");
        }

        if (singleExecutor == null) {
            uSDKLogger.d("receive inComing error,singleExecutor is null!");
            throw new RuntimeException("singleExecutor is null!");
        }

        inComingQueue.offer(inComing);
        uSDKLogger.d("addInComing inComing to mReceiveQueue <%s>!", inComing);
        singleExecutor.submit(receiveTask);
    }

    public synchronized InComing pollInComing() {
        return inComingQueue.poll();
    }

    /**
     * Called by ReceiveTask for each dequeued packet, on whichever thread runs that task.
     */
    public void handleInComing(InComing inComing) {
        uSDKLogger.d("handlerInComing inComing <%s>!", inComing);
        if (listener != null) {
            listener.onInComing(inComing);
        }
    }

    public void clearRequests() {
        // Wakes the threads waiting on pending requests and empties the registry; the two queues
        // here are not touched.
        RequestRegistry.getInstance().cancelAll();
    }

}
