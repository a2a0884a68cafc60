/*
 * Runs a runnable on a background task and blocks the calling thread until the runnable supplies a
 * result through setResult or a timeout check fires, returning a fallback value on timeout. The
 * background side polls the shared result with a growing sleep, and a latch releases the caller
 * when polling ends or the runnable throws. Only one run per instance can be active, and results
 * set outside a run are ignored.
 */
package com.galdarix.library.common.thread;

import android.os.Looper;
import android.os.Process;

import com.galdarix.library.common.logger.uSDKLogger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 线性执行，同步并且可以超时的的线程方法
 * 
 * @param <R>
 *            任务执行结果泛型
 */
public class LinearActuator<R> {
	private static final long INITIAL_SLEEP_MILLIS = 50L;
	private static final long MAX_SLEEP_MILLIS = 500L;

	private AtomicReference<R> result;
	private Runnable runnable;

	public LinearActuator() {
		this.result = new AtomicReference<R>();
	}

	public void setResult(R result) {
		// A result is stored only while a run is active; after runUntil clears runnable, late
		// calls are dropped.
		if (runnable != null) {
			this.result.set(result);
		}
	}

	public void complete(R result) {
		setResult(result);
	}

	public R getResult() {
		return this.result.get();
	}

	/**
	 * 执行一个超时任务
	 * 
	 * @param runnable
	 *            具体要执行的代码，在内部需要调用setResult()方法设置一个结果
	 * @param outTimeResult
	 *            任务超时后的任务结果
	 * @param outTime
	 *            超时时间
	 * @return 执行的结果
	 */
	public R execute(Runnable runnable, R outTimeResult, long outTime) {
		final long startMillis = System.currentTimeMillis();
		// With outTime 3000, the check reports timeout once the clock passes start plus 3000 ms.
		final long deadline = startMillis + outTime;
		return runUntil(runnable, outTimeResult, new TimeoutCheck() {
			@Override
			public boolean isTimeout() {
				return System.currentTimeMillis() > deadline;
			}
		});
	}

	/**
	 * 
	 * @param runnable
	 *            具体要执行的代码，在内部需要调用setResult()方法设置一个结果
	 * @param outTimeResult
	 *            任务超时后的任务结果
	 * @param timeout
	 *            超时检测（非严格精确）
	 * @return 执行的结果
	 */
	public synchronized R runUntil(final Runnable runnable, R outTimeResult, final TimeoutCheck timeout) {
		// Blocking the main thread on the latch is refused outright.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			throw new IllegalThreadStateException("call run LinearActuator on main thread!!");
		}

		if (runnable == null) {
			return null;
		}

		// An already expired check returns the fallback without running the runnable.
		if (timeout.isTimeout()) {
			return outTimeResult;
		}

		this.runnable = runnable;
		final CountDownLatch latch = new CountDownLatch(1);

		AsyncExecutor<Void, Void, Void> task = new AsyncExecutor<Void, Void, Void>(Process.THREAD_PRIORITY_FOREGROUND) {
			@Override
			protected Void doInBackground(Void... params) {
				// Cleared before running so a result left from an earlier run does not end the
				// polling at once.
				LinearActuator.this.result.set(null);
				try {
					runnable.run();
				} catch (RuntimeException e) {
					uSDKLogger.e("get excp %s !", e);
					// Releases the waiting caller before rethrowing, so a failing runnable does
					// not block it forever.
					latch.countDown();
					throw e;
				}

				int loopCount = 0;
				while (LinearActuator.this.result.get() == null && !timeout.isTimeout()) {

					if ((loopCount + 1) % 16 == 0) {
						uSDKLogger.d("LinearActuator loop %d ...", loopCount + 1);
					}
					// Sleep grows by 1 ms per loop from 50 ms and is capped at 500 ms from loop
					// 450 on.
					long sleepTime = INITIAL_SLEEP_MILLIS + loopCount;
					if (sleepTime > MAX_SLEEP_MILLIS) {
						sleepTime = MAX_SLEEP_MILLIS;
					}
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
						uSDKLogger.e("get excp %s !", e);
						Thread.currentThread().interrupt();
					}
					loopCount++;

				}
				uSDKLogger.d("LinearActuator out");
				latch.countDown();
				return null;
			}
		};

		task.execute();
		try {
			latch.await();
		} catch (InterruptedException e) {
			uSDKLogger.e("get excp %s !", e);
			Thread.currentThread().interrupt();
		}
		// Interrupts the polling if it is still running, for example when the caller's wait was
		// interrupted.
		task.cancel(true);
		this.runnable = null;
		
		// A null result at this point means a timeout or failure, so the fallback is stored and
		// returned.
		if(result.get() == null) {
			result.set(outTimeResult);
		}
		return result.get();
	}

	/**
	 * 超时校验
	 * 
	 */
	public interface TimeoutCheck {
		/**
		 * 是否超时
		 * 
		 * @return true 超时, false 没有超时
		 */
		boolean isTimeout();
	}
}
