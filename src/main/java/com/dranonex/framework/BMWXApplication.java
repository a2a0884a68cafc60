/*
 * On process start, initializes the Weex engine, registers nine module classes with it, then
 * subscribes to platform location updates whose fixes are pushed into LocationModule. Registration
 * must follow initialize, and each class must carry a WeexModule annotation because registerModule
 * reads the module name from it. Location updates are requested once here for the whole process,
 * and this class never removes the listener.
 */
package com.dranonex.framework;

import android.app.Application;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.alibaba.weex.plugin.annotation.WeexModule;
import com.dorvolin.ltyx.modules.ASDatePicker;
import com.dorvolin.ltyx.modules.ASPickerModule;
import com.dorvolin.ltyx.modules.DorvoLinModule;
import com.dorvolin.ltyx.modules.IMModule;
import com.dorvolin.ltyx.modules.IOTModule;
import com.dorvolin.ltyx.modules.ImagePickerModule;
import com.dorvolin.ltyx.modules.JPushModule;
import com.dranonex.framework.extend.bean.LocationBean;
import com.dranonex.framework.extend.module.LocationModule;
import com.dranonex.framework.extend.module.QRCodeEvent;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXModule;

/**
 * Base Application of the Weex shell: starts the Weex engine and registers the app's modules under
 * the names their {@link WeexModule} annotations give.
 */
public class BMWXApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        WXSDKEngine.initialize(this);
        registerModule(JPushModule.class);
        registerModule(ASDatePicker.class);
        registerModule(ASPickerModule.class);
        registerModule(DorvoLinModule.class);
        registerModule(IMModule.class);
        registerModule(ImagePickerModule.class);
        registerModule(IOTModule.class);
        registerModule(LocationModule.class);
        registerModule(QRCodeEvent.class);
        startLocationUpdates();
    }

    /**
     * Feeds the location module with the platform's fixes; without the location permission the
     * platform refuses and the module keeps waiting.
     */
    private void startLocationUpdates() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Copies each fix into a new LocationBean and hands it to LocationModule's static setter,
        // the only link between the platform and that module here.
        LocationListener listener = location -> {
            LocationBean bean = new LocationBean();
            bean.setLatitude(location.getLatitude());
            bean.setLongitude(location.getLongitude());
            bean.setAccuracy(location.getAccuracy());
            bean.setTime(location.getTime());
            bean.setProvider(location.getProvider());
            LocationModule.setLocation(bean);
        };
        try {
            // getProviders(true) lists only enabled providers, so a provider switched on later
            // gets no request from this loop.
            for (String provider : manager.getProviders(true)) {
                // The passive provider only repeats the other providers' fixes.
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    // Asks for updates with a 10000 ms minimum interval and a 10 m minimum
                    // distance, delivered on the main looper so the listener runs on the UI
                    // thread.
                    manager.requestLocationUpdates(provider, 10000L, 10f, listener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            Log.w("BMWXApplication", "no location permission", e);
        }
    }

    private static void registerModule(Class<? extends WXModule> cls) {
        // getAnnotation returns null for a class without WeexModule, so such a class would throw a
        // NullPointerException here and stop onCreate.
        WXSDKEngine.registerModule(cls.getAnnotation(WeexModule.class).name(), cls);
    }
}
