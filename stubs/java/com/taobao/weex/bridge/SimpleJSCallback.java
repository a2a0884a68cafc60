// Stand-in for the Weex SDK's SimpleJSCallback (the JS host is not served): hands the data to the host listener of its instance.
// As in the JS runtime, a plain invoke is the callback's last answer; only invokeAndKeepAlive keeps it for more.
package com.taobao.weex.bridge;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;

public class SimpleJSCallback implements JSCallback {

    private final String mInstanceId;
    private final String mCallbackId;
    private volatile boolean mReleased;

    public SimpleJSCallback(String instanceId, String callbackId) {
        mInstanceId = instanceId;
        mCallbackId = callbackId;
    }

    @Override
    public void invoke(Object data) {
        send(data, false);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        send(data, true);
    }

    private void send(Object data, boolean keepAlive) {
        if (mReleased) {
            return;
        }
        mReleased = !keepAlive;
        WXSDKInstance instance = WXSDKManager.getInstance().getSDKInstance(mInstanceId);
        if (instance != null && instance.getHostListener() != null) {
            instance.getHostListener().onCallback(mCallbackId, data, keepAlive);
        }
    }
}
