// Stand-in for the Weex SDK's WXSDKInstance (the JS host is not served): one rendered page; its host listener receives callbacks and global events.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {

    /**
     * What the JS side of the page receives: callback invocations and global events.
     */
    public interface HostListener {
        void onCallback(String callbackId, Object data, boolean keepAlive);

        void onGlobalEvent(String name, Map<String, Object> params);
    }

    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final String mInstanceId;
    private final Context mContext;
    private final Map<String, WXModule> mModules = new LinkedHashMap<>();
    private View mContainerView;
    private HostListener mHostListener;

    public WXSDKInstance(Context context) {
        mContext = context;
        mInstanceId = String.valueOf(sNextId.getAndIncrement());
        WXSDKManager.getInstance().addSDKInstance(this);
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public Context getUIContext() {
        return mContext;
    }

    public Context getContext() {
        return mContext;
    }

    public View getContainerView() {
        return mContainerView;
    }

    public void setContainerView(View view) {
        mContainerView = view;
    }

    public void setHostListener(HostListener listener) {
        mHostListener = listener;
    }

    public HostListener getHostListener() {
        return mHostListener;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        if (mHostListener != null) {
            mHostListener.onGlobalEvent(eventName, params);
        }
    }

    /**
     * The module object the bridge created for this page under the given name, or null.
     */
    public synchronized WXModule getModule(String name) {
        return mModules.get(name);
    }

    public synchronized void putModule(String name, WXModule module) {
        mModules.put(name, module);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<WXModule> modules;
        synchronized (this) {
            modules = new ArrayList<>(mModules.values());
        }
        for (WXModule module : modules) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The host activity is destroyed: each module hears of it, then the page goes.
     */
    public void onActivityDestroy() {
        ArrayList<WXModule> modules;
        synchronized (this) {
            modules = new ArrayList<>(mModules.values());
        }
        for (WXModule module : modules) {
            module.onActivityDestroy();
        }
        destroy();
    }

    public void destroy() {
        WXSDKManager.getInstance().removeSDKInstance(mInstanceId);
        synchronized (this) {
            mModules.clear();
        }
        mHostListener = null;
    }
}
