// Stand-in for the Weex SDK's WXSDKManager (the JS host is not served): registry of live page instances and the bridge.
package com.taobao.weex;

import com.taobao.weex.bridge.WXBridgeManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKManager {

    private static final WXSDKManager sInstance = new WXSDKManager();

    private final Map<String, WXSDKInstance> mInstances = new ConcurrentHashMap<>();
    private final WXBridgeManager mBridgeManager = new WXBridgeManager();

    public static WXSDKManager getInstance() {
        return sInstance;
    }

    public WXBridgeManager getWXBridgeManager() {
        return mBridgeManager;
    }

    public WXSDKInstance getSDKInstance(String id) {
        return id == null ? null : mInstances.get(id);
    }

    void addSDKInstance(WXSDKInstance instance) {
        mInstances.put(instance.getInstanceId(), instance);
    }

    void removeSDKInstance(String id) {
        mInstances.remove(id);
    }
}
