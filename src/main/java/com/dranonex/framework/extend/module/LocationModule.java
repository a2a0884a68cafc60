/*
 * Bridges location fixes from native code to script: location() registers the script callback and
 * replays the cached fix, while native code pushes new fixes through setLocation(). Both fields
 * are static, so every module instance shares one callback and one cached location.
 */
package com.dranonex.framework.extend.module;

import android.util.Log;

import com.alibaba.weex.plugin.annotation.WeexModule;
import com.dranonex.framework.extend.bean.LocationBean;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

@WeexModule(name = "location")
public class LocationModule extends WXModule {

    private static JSCallback onChooseCallBack;
    private static LocationBean lastLocation;


    @JSMethod
    public void location(JSCallback callback) {
        // 记录回调，已有定位结果时立即返回
        onChooseCallBack = callback;
        Log.e("1111","onReceiveLocation: callback");
        if (lastLocation != null)
            callback.invoke(lastLocation);
    }

    /**
     * Caches lb, then returns true only if a callback was registered and received it; otherwise
     * the fix waits for the next location() call.
     */
    public static boolean setLocation(LocationBean lb) {

        lastLocation = lb;
        boolean result = false;

        if (onChooseCallBack != null) {
            onChooseCallBack.invoke(lastLocation);
            result = true;
        }
        return result;
    }
}
