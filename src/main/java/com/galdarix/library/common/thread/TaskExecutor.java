/*
 * Offers one process-wide instance that runs work on the main thread, directly when already there,
 * otherwise through a main-looper Handler, and sends background work to AsyncExecutor's shared
 * pool.
 */
package com.galdarix.library.common.thread;

import android.os.Handler;
import android.os.Looper;

public class TaskExecutor {

	private static class InstanceHolder {
		private static TaskExecutor INSTANCE = new TaskExecutor();
	}

	public static TaskExecutor getInstance() {
		return InstanceHolder.INSTANCE;
	}

	private Handler handler = new Handler(Looper.getMainLooper());

	private TaskExecutor() {
	}

	public void post(Runnable runnable) {
		if (runnable != null) {
			// On the main thread the runnable runs at once instead of waiting for the next loop.
			if (Looper.getMainLooper() == Looper.myLooper()) {
				runnable.run();
			} else {
				handler.post(runnable);
			}
		}
	}
	

	/**
	 * Runs the runnable on a background thread of the shared pool.
	 */
	public void execute(Runnable runnable) {
		AsyncExecutor.executeRunnable(runnable);
	}

	public void runOnMainThread(Runnable runnable) {
		post(runnable);
	}

	public void cancelAll() {
		// Removes only pending posts on this handler; runnables already run inline or sent to the
		// background pool are unaffected.
		handler.removeCallbacksAndMessages(null);
	}

}
