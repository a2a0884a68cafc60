/*
 * Exposes a set of device helpers to Weex script: clipboard copy and delayed paste, QR image
 * generation, screen and poster saving behind a storage permission request, token storage in the
 * "horse" preferences, phone dialing, ShareSDK sharing and third-party login, and cache size and
 * cleanup. Scanning launches CaptureActivity with request code 120. Results reach script as the
 * global "scancode" event, either from onActivityResult or from a sticky EventBus message once
 * toScan has registered this module. Most methods answer through the JSCallback they are given,
 * often with string flags such as "true". Some invoke no callback when the input matches no known
 * case.
 */
package com.dranonex.framework.extend.module;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.weex.plugin.annotation.WeexModule;
import com.dranonex.framework.CaptureActivity;
import com.dranonex.framework.eventbus.BaseEventMessage;
import com.dranonex.framework.extend.bean.ShareSDKAuthInfo;
import com.dranonex.framework.interfaces.ShareResultCallBack;
import com.dranonex.framework.utils.CleanDataUtils;
import com.dranonex.framework.utils.ShareSDKAuthUtils;
import com.dranonex.framework.utils.ShareUtils;
import com.dranonex.framework.utils.ZXingUtils;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@WeexModule(name = "QRCodeEvent")
public class QRCodeEvent extends WXModule {

    /**
     * Scan mode handed to CaptureActivity; only toScanOnCurrentPage sets it.
     */
    private int scanType;
    private JSCallback mJSCallback;

    /**
     * Created when the module is constructed, so posted runnables run on that thread's looper;
     * copyInfo uses it for its delay.
     */
    Handler handler = new Handler();

    @JSMethod
    public void toCopy(String info, JSCallback jsCallback) {
        // Puts info on the system clipboard as plain text and answers true once setPrimaryClip
        // returns.
        ClipboardManager cm = (ClipboardManager) mWXSDKInstance.getUIContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("Label", info);
        cm.setPrimaryClip(mClipData);
        jsCallback.invoke(true);
    }

    @JSMethod
    public void copyInfo(JSCallback callback) {
        // Reads the clipboard 1000 ms later. Only the first clip item is read, and a non-text item
        // gives an empty string. With no clipboard manager or no clip, the callback is never
        // invoked.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) mWXSDKInstance.getUIContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // 获取剪贴板的剪贴数据集
                if (cm != null) {
                    ClipData data = cm.getPrimaryClip();
                    if (data != null) {
                        // 从数据集中获取（粘贴）第一条文本数据
                        ClipData.Item item = data.getItemAt(0);
                        if (item.getText() != null) {
                            callback.invoke(item.getText().toString());
                        } else {
                            callback.invoke("");
                        }
                    }
                }
            }
        }, 1000);
    }

    @JSMethod
    public void resultQRCode(String value, JSCallback callback) {
        // Builds RxPermissions on the Activity behind the UI context to request the storage
        // permission; the actual work runs in onNext once the request emits.
        RxPermissions rxPermissions = new RxPermissions((Activity) mWXSDKInstance.getUIContext());
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                Bitmap bitmap = ZXingUtils.createQRImage(value, 500, 500);
                File file = ZXingUtils.saveImageToGallery(mWXSDKInstance.getUIContext(), bitmap);
                callback.invoke("file://" + file.getAbsolutePath());
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @JSMethod
    public void captureCurrentScreenCallback(JSCallback callback) {
        RxPermissions rxPermissions = new RxPermissions((Activity) mWXSDKInstance.getUIContext());
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                View containerView = mWXSDKInstance.getContainerView();

                /* 获取当前界面的bitmap */
                containerView.setDrawingCacheEnabled(true);
                // The drawing cache must be enabled and built before getDrawingCache returns the
                // rendered view; createBitmap copies it so the saved image does not depend on that
                // cache.
                containerView.buildDrawingCache();
                Bitmap bitmap = Bitmap.createBitmap(containerView.getDrawingCache());

                /* 保存到本地相册 */
                ZXingUtils.saveImageToGallery(mWXSDKInstance.getUIContext(), bitmap);
                // Answers the string "true", not a boolean, after the save call returns.
                callback.invoke("true");
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    @JSMethod
    public void setUserInfoToLocal(String value, JSCallback callback) {
        // Stores value under key token in the private preferences file named horse; commit writes
        // synchronously.
        SharedPreferences horse = mWXSDKInstance.getContext().getSharedPreferences("horse", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = horse.edit();
        edit.putString("token", value);
        edit.commit();
    }

    @JSMethod
    public void removeUserInfoToLocal() {
        SharedPreferences sharedPreferences = mWXSDKInstance.getContext().getSharedPreferences("horse", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // clear removes every key in the horse file, not only the token written by
        // setUserInfoToLocal.
        edit.clear();
        edit.commit();
    }

    @JSMethod
    public void dialPhone(String value, JSCallback callback) {
        // Null or empty numbers are ignored. ACTION_DIAL only opens the dialer with the number
        // filled in, e.g. 12345 becomes tel:12345; no call is placed.
        if (!TextUtils.isEmpty(value)) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + value); // 解析电话号码为Uri数据;
            intent.setData(data); // 通过setData()方法设置数据
            Activity uiContext = (Activity) mWXSDKInstance.getUIContext();
            uiContext.startActivity(intent);
        }
    }

    @JSMethod
    public void savePoster(final String value, final JSCallback callback) {
        RxPermissions rxPermissions = new RxPermissions((Activity) mWXSDKInstance.getUIContext());
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                // Strips a PNG data URI prefix if present, so both raw Base64 and
                // data:image/png;base64,... strings decode to the image bytes.
                byte[] data = Base64.decode(value.replace("data:image/png;base64,", ""), Base64.DEFAULT);
                for (int i = 0; i < data.length; i++) {
                    if (data[i] < 0) {
                        //调整异常数据
                        data[i] += 256;
                    }
                }
                /* 保存到本地相册 */
                ZXingUtils.saveImageToGallery(mWXSDKInstance.getUIContext(), data);
                callback.invoke("true");
            }

            @Override
            public void onError(Throwable e) {
                // Reports "false" only when the permission request itself signals an error.
                callback.invoke("false");
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @JSMethod
    public void toScan() {
        //扩展内容模块 订阅扫码结果
        if (!EventBus.getDefault().isRegistered(QRCodeEvent.this)) {
            // EventBus rejects registering the same subscriber twice, hence the check. Registering
            // also delivers any sticky scan result already posted to disposeMessage.
            EventBus.getDefault().register(QRCodeEvent.this);
        }
        // Request code 120 is the one onActivityResult tests for.
        Intent intent = new Intent();
        intent.setClass(mWXSDKInstance.getUIContext(), CaptureActivity.class);
        ((Activity) mWXSDKInstance.getUIContext()).startActivityForResult(intent, 120);
    }

    /**
     * Sticky main-thread subscription: a scan result posted before registration is still
     * delivered, and the script event fires on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void disposeMessage(BaseEventMessage message) {
        if (message == null)
            return;
        // Only MESSAGE_SCAN_RESULT is handled. Its payload is the scanned text, forwarded as the
        // scanCode field of the global scancode event. Other codes are ignored.
        switch (message.messageCode) {
            case CaptureActivity.MESSAGE_SCAN_RESULT: {
                String scanResult = (String) message.message;
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("scanCode", scanResult);
                mWXSDKInstance.fireGlobalEventCallback("scancode", map);
                break;
            }
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Unregisters when the Activity is destroyed, so the bus stops holding and calling this
        // module.
        if (EventBus.getDefault().isRegistered(QRCodeEvent.this)) {
            EventBus.getDefault().unregister(QRCodeEvent.this);
        }
    }

    @JSMethod
    public void toScanOnCurrentPage(int index, JSCallback callback) {
        // Keeps the mode and callback in fields and also passes them to CaptureActivity as extras;
        // the scan text comes back through onActivityResult as the scancode event.
        this.scanType = index;
        this.mJSCallback = callback;
        Intent intent = new Intent();
        intent.setClass(mWXSDKInstance.getUIContext(), CaptureActivity.class);
        intent.putExtra(CaptureActivity.EXTRA_SCAN_TYPE, scanType);
        intent.putExtra("js", mJSCallback);
        ((Activity) mWXSDKInstance.getUIContext()).startActivityForResult(intent, 120);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans and other request codes fire no event.
        if (resultCode == Activity.RESULT_OK) {
            // Both scan launchers use request code 120. On RESULT_OK the result extra carries the
            // scanned text, which is sent to script the same way disposeMessage sends it.
            if (requestCode == 120) {
                String scanResult = data.getExtras().getString(CaptureActivity.EXTRA_RESULT);
                WXSDKManager.getInstance().getWXBridgeManager();
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("scanCode", scanResult);
                mWXSDKInstance.fireGlobalEventCallback("scancode", map);
            }
        }
    }

    @JSMethod
    public void ShareToInfo(String value, JSCallback callback) {
        ShareUtils mShare;
        // value is a JSON object whose type field picks the target; a missing type unboxes null in
        // the switch and throws.
        JSONObject jsonObject = JSONObject.parseObject(value);
        Integer shareType = jsonObject.getInteger("type");

        String sharePlatform = "";
        // Mapping: 0 WeChat, 1 Moments, 2 QQ, 3 QZone, 4 Weibo, 5 mini program, and 10 or 11 an
        // image to WeChat or Moments. Any other number leaves sharePlatform empty, so nothing is
        // shared and the callback is never invoked.
        switch (shareType) {
            case 0://分享微信
                sharePlatform = Wechat.NAME;
                break;
            case 1://分享朋友圈
                sharePlatform = WechatMoments.NAME;
                break;
            case 2://分享QQ
                sharePlatform = QQ.NAME;
                break;
            case 3: {
                //分享QQ空间
                sharePlatform = QZone.NAME;
            }
            break;
            case 4://分享微博
                sharePlatform = SinaWeibo.NAME;
                break;
            case 5://分享小程序
                //微信小程序分享方案
                sharePlatform = ShareUtils.MINI_PROGRAM;
                break;
            //图片类
            case 10://分享图片至微信
                sharePlatform = ShareUtils.WECHAT_IMAGE;
                break;
            case 11://分享图片至朋友圈
                sharePlatform = ShareUtils.WECHAT_MOMENTS_IMAGE;
                break;
        }
        if (!TextUtils.isEmpty(sharePlatform)) {
            //====================================有内容分享===================================================
            String mShareUrl = "";//链接
            // Each optional field falls back to an empty string, or to 0 for minProgramType, when
            // its key is absent.
            if (jsonObject.containsKey("shareUrl"))
                mShareUrl = jsonObject.getString("shareUrl");
            String mTitle = "";//标题
            if (jsonObject.containsKey("title"))
                mTitle = jsonObject.getString("title");
            String contentType = "";//内容
            if (jsonObject.containsKey("contentType"))
                contentType = jsonObject.getString("contentType");
            String mShareImgPath = "";//这里是图片的base64
            if (jsonObject.containsKey("shareImgPath"))
                mShareImgPath = jsonObject.getString("shareImgPath");
            int miniProgramType = 0;
            // The JSON keys are read with this exact spelling, minProgramType and WxPath, so
            // script must send them that way.
            if (jsonObject.containsKey("minProgramType"))
                miniProgramType = jsonObject.getInteger("minProgramType");
            String mShareWXPath = "";
            if (jsonObject.containsKey("WxPath"))
                mShareWXPath = jsonObject.getString("WxPath");

            mShare = new ShareUtils();//分享工具类
            mShare.setShareUrl(mShareUrl);
            mShare.setShareTitle(mTitle);
            mShare.setShareContent(contentType);
            mShare.setShareImageUrl(mShareImgPath);
            mShare.setWxPath(mShareWXPath);
            mShare.setMiniProgramType(miniProgramType);
            // The reference comparison holds because sharePlatform holds the very constant
            // assigned in the switch. Only the two image types decode shareImgPath into a Bitmap,
            // after removing a PNG data URI prefix. Other types pass it only through
            // setShareImageUrl.
            if (sharePlatform == ShareUtils.WECHAT_IMAGE || sharePlatform == ShareUtils.WECHAT_MOMENTS_IMAGE) {
                byte[] data = Base64.decode(mShareImgPath.replace("data:image/png;base64,", ""), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                mShare.setShareImage(bitmap);
            }
            // The share outcome reaches script as one of the strings successShare, failureShare or
            // cancelShare; the begin notice is ignored.
            mShare.doShare(sharePlatform, mWXSDKInstance.getUIContext(), new ShareResultCallBack() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    Log.d(getClass().getSimpleName(), "分享成功,分享平台:" + platform.getName());
                    callback.invoke("successShare");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    Log.e(getClass().getSimpleName(), "分享失败,分享平台:" + platform.getName() + "\r\n失败原因:" + throwable.toString());
                    callback.invoke("failureShare");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    callback.invoke("cancelShare");
                }

                @Override
                public void ShareOnBegin(boolean isBegin) {

                }
            });
        }
    }

    @JSMethod
    public void getUserInfo(String str, JSCallback jsCallback) {
        //授权方式
        JSONObject jsonObject = JSONObject.parseObject(str);
        // Only 0 (WeChat), 1 (Weibo) and 2 (QQ) select a platform; any other value leaves
        // mPlatform null, and no callback is made.
        Integer authType = jsonObject.getInteger("type");// auth type =0 微信授权  =1 微博授权  =2 qq授权
        Platform mPlatform = null;
        switch (authType) {
            case 0://微信授权
                mPlatform = ShareSDK.getPlatform(Wechat.NAME);
                break;
            case 1://微博授权
                mPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
                break;
            case 2://QQ授权
                mPlatform = ShareSDK.getPlatform(QQ.NAME);
                break;
        }
        if (mPlatform != null) {
            ShareSDKAuthUtils.getAuthUserInfo(mPlatform, new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    Log.i("ShareSDK Auth", "platform info=" + JSON.toJSONString(hashMap));
                    Map<String, Object> authResult = new HashMap<>();
                    // WeChat users are identified by the unionid in the returned user map; other
                    // platforms use the user id stored in the platform's database.
                    if (platform.getName().equals(Wechat.NAME)) {
                        authResult.put("uid", hashMap.get("unionid"));
                    } else {
                        authResult.put("uid", platform.getDb().getUserId());
                    }
                    authResult.put("token", platform.getDb().getToken());
                    authResult.put("nickname", platform.getDb().getUserName());
                    authResult.put("icon", platform.getDb().getUserIcon());
                    // Script receives a ShareSDKAuthInfo whose result is success, failure or
                    // cancel; only success carries resultInfo with uid, token, nickname and icon.
                    ShareSDKAuthInfo result = new ShareSDKAuthInfo();
                    result.setResult("success");
                    result.setResultMessage("授权成功");
                    result.setResultInfo(authResult);

                    jsCallback.invoke(result);
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    Log.i("ShareSDK Auth", "errorInfo=" + throwable.toString());
                    ShareSDKAuthInfo result = new ShareSDKAuthInfo();
                    result.setResult("failure");
                    result.setResultMessage("授权失败");
                    jsCallback.invoke(result);
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    ShareSDKAuthInfo result = new ShareSDKAuthInfo();
                    result.setResult("cancel");
                    result.setResultMessage("用户已取消");
                    jsCallback.invoke(result);
                }
            });
        }
    }

    /**
     * 将base64转换成文件
     *
     * @param base64Str     文件的base64
     * @param path  文件存储的地址
     * @return boolean 创建是否成功
     */
    public static boolean base64ToFile(String base64Str, String path) {
        boolean flag = false;
        byte[] data = Base64.decode(base64Str,Base64.DEFAULT);

        for (int i = 0; i < data.length; ++i) {
            if (data[i] < 0) {
                // 调整异常数据
                data[i] += 256;
            }
        }
        OutputStream os = null;
        try {
            // Opening the stream creates or overwrites the file at path. flag becomes true only
            // after write, flush and close all succeed; a missing directory or write error is
            // printed and false is returned.
            os = new FileOutputStream(path);
            os.write(data);
            os.flush();
            os.close();
            flag = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return flag;

    }

    /**
     * 获取本地缓存
     *
     * @param value
     * @param callback
     */
    @JSMethod
    public void getLocalCache(String value,JSCallback callback) {
        // requireNonNull throws if the instance has no UI context. The size string from
        // CleanDataUtils is passed on unchanged, and a null callback is allowed.
        String size = CleanDataUtils.getTotalCacheSize(Objects.requireNonNull(mWXSDKInstance.getUIContext()));
        if (callback != null) {
            callback.invoke(size);
        }
    }

    /**
     * 清除缓存
     *
     * @param value
     * @param callback
     */
    @JSMethod
    public void clearLocalCache(String value,JSCallback callback) {
        // Clears the cache, then answers the string "true"; no failure reply exists here, and
        // requireNonNull throws when there is no UI context.
        CleanDataUtils.clearAllCache(Objects.requireNonNull(mWXSDKInstance.getUIContext()));
        if (callback != null) {
            callback.invoke("true");
        }
    }
}
