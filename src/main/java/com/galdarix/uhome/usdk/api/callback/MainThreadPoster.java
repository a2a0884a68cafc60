/*
 * Lazily created singleton that queues runnables on the Android main thread through one Handler,
 * optionally after a delay; a null runnable is silently ignored.
 */
package com.galdarix.uhome.usdk.api.callback;

import android.os.Handler;
import android.os.Looper;

public class MainThreadPoster {

    private Handler handler = new Handler(Looper.getMainLooper());

    private static class Holder {

        private static MainThreadPoster INSTANCE = new MainThreadPoster();
    }

    public static MainThreadPoster getInstance() {
        return Holder.INSTANCE;
    }

    private MainThreadPoster() {

    }

    public void post(Runnable runnable) {
        postDelayed(runnable, 0L);
    }

    public void postDelayed(Runnable runnable, long delay) {
        if (runnable != null) {
            handler.postDelayed(runnable, delay);
        }
    }
}
