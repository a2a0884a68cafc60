/*
 * Tracks whether the app has any started activity and tells every registered StateListener when
 * that flips. Activity start and stop callbacks adjust a shared counter: the first start after
 * going to background reports foreground, and the stop that brings the count to zero reports
 * background. The state begins as foreground, so the very first start sends nothing.
 */
package com.galdarix.uhome.usdk.base.service;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.galdarix.uhome.usdk.base.api.ApiManager;
import com.galdarix.uhome.usdk.base.api.StateListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class AppLifecycleMonitor implements Application.ActivityLifecycleCallbacks {
    private AtomicBoolean foreground = new AtomicBoolean(true);
    /**
     * Number of activities between onStart and onStop; for example, two started then one stopped
     * leaves 1 and no notice, and the second stop brings it to 0 and fires the background notice.
     */
    private AtomicInteger startedCount = new AtomicInteger(0);

    public static AppLifecycleMonitor getInstance() {
        return InstanceHolder.instance;
    }

    private AppLifecycleMonitor() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount.incrementAndGet();
        if (!foreground.get() && startedCount.get() > 0) {
            foreground.set(true);

            notifyForeground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount.decrementAndGet();
        if (foreground.get() && startedCount.get() <= 0) {
            foreground.set(false);

            notifyBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Listeners are fetched from ApiManager on each call, and null entries are skipped rather than
     * called.
     */
    private void notifyBackground() {
        List<StateListener> listeners = ApiManager.getInstance().getListeners();
        for (StateListener l : listeners) {
            if (l != null) {
                l.onForegroundChanged(false);
            }
        }
    }

    private void notifyForeground() {
        List<StateListener> listeners = ApiManager.getInstance().getListeners();
        for (StateListener l : listeners) {
            if (l != null) {
                l.onForegroundChanged(true);
            }
        }
    }

    public boolean isForeground() {
        return foreground.get();
    }

    private static class InstanceHolder {
        private static AppLifecycleMonitor instance = new AppLifecycleMonitor();
    }
}
