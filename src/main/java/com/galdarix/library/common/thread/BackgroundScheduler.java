/*
 * Wraps one single-threaded scheduled executor that every method creates on first use, so all
 * submitted, delayed and repeating work runs one task at a time in a shared thread. After shutdown
 * the executor field is cleared, so the next call starts a fresh executor.
 */
package com.galdarix.library.common.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Schedule Runnable Task 
 * 
 */
public class BackgroundScheduler {

	private ScheduledExecutorService executor;
	

	public <T> Future<T> submit(Callable<T> callable) {

		if (executor == null) {
			executor = Executors.newSingleThreadScheduledExecutor();
		}

		return executor.submit(callable);
	}


	public void execute(Runnable runnable) {
		if (executor == null) {
			executor = Executors.newSingleThreadScheduledExecutor();
		}
		// Submitted rather than executed, so an exception thrown by the runnable is held in the
		// discarded Future and not raised on the thread.
		executor.submit(runnable);
	}


	public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
		if (executor == null) {
			executor = Executors.newSingleThreadScheduledExecutor();
		}
		return executor.scheduleWithFixedDelay(command, initialDelay, delay, unit);
	}


	public ScheduledFuture<?> scheduleShortDelay(Runnable command) {
		if (executor == null) {
			executor = Executors.newSingleThreadScheduledExecutor();
		}
		// Fixed 10 ms delay.
		return executor.schedule(command, 10, TimeUnit.MILLISECONDS);
	}


	public <T> ScheduledFuture<T> scheduleCallable(Callable<T> callable, long delay, TimeUnit unit) {
		if (executor == null) {
			executor = Executors.newSingleThreadScheduledExecutor();
		}
		return executor.schedule(callable, delay, unit);
	}
	

	public void shutdown() {
		if (executor != null) {
			// Interrupts running work and drops queued and scheduled tasks before the reference is
			// cleared.
			executor.shutdownNow();
			executor = null;
		}
	}
	
}
