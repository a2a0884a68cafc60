/*
 * Starts and stops the SDK and is the shared entry point to its common features. start attaches
 * the app's activity lifecycle monitor and a screen on/off broadcast receiver to the context held
 * by ServiceConfig, then hands off to ServiceManager. stop removes the same two registrations
 * before stopping ServiceManager. The error callback goes to ServiceManager, and the version data
 * is read from the VersionInfo singleton. A synchronized list keeps the StateListener objects for
 * foreground and screen changes.
 */
package com.galdarix.uhome.usdk.base.api;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galdarix.uhome.usdk.base.service.AppLifecycleMonitor;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;
import com.galdarix.uhome.usdk.base.service.ServiceManager;
import com.galdarix.uhome.usdk.base.service.SystemEventReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：公共管理类，提供SDK的公共功能。
 *
 */
public class ApiManager {

    /** uSDK状态：空闲。*/
    public final static int STATE_IDLE = 0x00000000;
    /** uSDK状态：运行中。*/
    public final static int STATE_RUNNING = 0x00000001;
    /** uSDK状态：暂停状态。*/
    public final static int STATE_PAUSED = 0x00000002;
    /** uSDK状态：结束。*/
    public final static int STATE_STOPPED = 0x00000003;

    /**
     * 描述：获取当前类实例。
     *
     * @return 管理控制类实例。
     */
    public static ApiManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The JVM creates INSTANCE once, when this holder class is first loaded on the first
     * getInstance call, so no locking is needed.
     */
    private static class InstanceHolder {
        /** 实例对象 */
        private static ApiManager INSTANCE = new ApiManager();
    }

    private ApiManager() {
        super();
    }

    public ErrorConst start() {
        // 注册生命周期监听和屏幕开关广播
        Context context = ServiceConfig.getInstance().getContext();
        // With no context set in ServiceConfig, both registrations are skipped but ServiceManager
        // still starts. The cast requires the context to be an Application.
        if (context != null) {
            ((Application) context).registerActivityLifecycleCallbacks(AppLifecycleMonitor.getInstance());
            // The filter covers only screen on and off broadcasts, so those are the only events
            // the shared receiver gets.
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(SystemEventReceiver.getInstance(), filter);
        }

        return ServiceManager.getInstance().start();
    }

    public ErrorConst stop() {
        Context context = ServiceConfig.getInstance().getContext();
        if (context != null) {
            ((Application) context).unregisterActivityLifecycleCallbacks(AppLifecycleMonitor.getInstance());
            // Android throws IllegalArgumentException for a receiver that is not registered, so
            // stop expects an earlier start with the same context.
            context.unregisterReceiver(SystemEventReceiver.getInstance());
        }
        return ServiceManager.getInstance().stop();
    }

    /**
     * 描述：设置错误回调
     */
    public void setCallback(ErrorCallback callback) {
        ServiceManager.getInstance().setErrorCallback(callback);
    }

    /**
     * 描述：获取当前uSDK版本号。
     *
     * @return 版本号。
     */
    public String getVersion() {
        return VersionInfo.getInstance().getTypeVersion();
    }

    /**
     * 描述：获取当前uSDK发布日期。
     *
     * @return uSDK发布日期。
     */
    public String getReleaseDate() {
        return VersionInfo.getInstance().getReleaseDate();
    }

    private List<StateListener> listeners = new ArrayList<>();

    /**
     * 描述：获取已经注册过的监听器
     *
     * @return 监听器列表
     */
    public synchronized List<StateListener> getListeners() {
        // A copy is returned so callers can iterate it while others add or remove listeners.
        return new ArrayList<>(listeners);
    }

    /**
     * 描述：注册前后台监听
     *
     * @param listener 监听器
     */
    public synchronized void addListener(StateListener listener) {
        if (null != listener) {
            // Null is ignored. Duplicates are allowed, so one listener added twice stays in the
            // list twice.
            listeners.add(listener);
        }
    }

    /**
     * 描述：取消注册前后台监听
     *
     * @param listener 监听器
     */
    public synchronized void removeListener(StateListener listener) {
        if (null != listener) {
            // remove drops only the first matching entry, so a listener added twice must be
            // removed twice.
            listeners.remove(listener);
        }
    }
}
