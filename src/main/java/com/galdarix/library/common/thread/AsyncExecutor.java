/*
 * Runs one-shot background tasks in the style of Android's AsyncTask and offers static helpers for
 * running and scheduling plain runnables. A task moves PENDING to RUNNING on execute, runs
 * doInBackground on a shared bounded thread pool (or on the shared scheduled pool when delayed),
 * and reports its result and progress back through a main-looper Handler. FutureTask.done and the
 * taskInvoked flag together make sure a result message is posted even when the task is cancelled
 * before it starts. Tasks rejected by the full pool are handed to the scheduled pool. Repeating
 * runnables are tracked in a map so they can be cancelled by identity.
 */
package com.galdarix.library.common.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.galdarix.library.common.logger.uSDKLogger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Background task modelled on {@link android.os.AsyncTask}.
 */
public abstract class AsyncExecutor<Params, Progress, Result> {

	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	/**
	 * Clamps CPU_COUNT-1 into 2..4 and doubles it, so the core size is 4 to 8; with 8 CPUs,
	 * min(7,4)=4, max(2,4)=4, giving 8 core threads and a maximum of 17.
	 */
	private static final int CORE_POOL_SIZE = 2 * Math.max(2, Math.min(CPU_COUNT - 1, 4));
	private static final int MAXIMUM_POOL_SIZE = 2 * CORE_POOL_SIZE + 1;
	private static final int KEEP_ALIVE_SECONDS = 60;
	/**
	 * Holds up to 64 waiting tasks once the core threads are busy; only when it is full does the
	 * pool grow toward MAXIMUM_POOL_SIZE, and past that the rejection handler takes over.
	 */
	private static final BlockingQueue<Runnable> poolWorkQueue = new LinkedBlockingQueue<Runnable>(64);

	/**
	 * Maps each runnable passed to scheduleRepeating to its live schedule, so cancelScheduled can
	 * find it by the same runnable instance.
	 */
	private static final ConcurrentHashMap<Runnable, ScheduledFuture> delayedTasks = new ConcurrentHashMap<Runnable, ScheduledFuture>();
	private static final ScheduledThreadPoolExecutor scheduledExecutor;
	static {
		NamedThreadFactory threadFactory = (new NamedThreadFactory.Builder().setNameFormat("uSDKSchedule-%d").build());
		ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(CPU_COUNT, threadFactory);
		scheduledThreadPoolExecutor.setKeepAliveTime(KEEP_ALIVE_SECONDS, TimeUnit.SECONDS);
		scheduledThreadPoolExecutor.setMaximumPoolSize(CORE_POOL_SIZE * 2);
		// Together with the 60-second keep-alive, this lets even core threads end when idle, so an
		// unused pool holds no threads.
		scheduledThreadPoolExecutor.allowCoreThreadTimeOut(true);
		scheduledExecutor = scheduledThreadPoolExecutor;
	}

	private static final Executor threadPoolExecutor;
	static {
		NamedThreadFactory threadFactory = (new NamedThreadFactory.Builder().setNameFormat("uSDKAsyncTask-%d").build());
		// The rejection handler reroutes overflow tasks to scheduledExecutor, so submissions
		// beyond queue and thread limits still run instead of throwing.
		ThreadPoolExecutor asyncThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
				poolWorkQueue, threadFactory, new ScheduledRejectHandler(scheduledExecutor));
		asyncThreadPool.allowCoreThreadTimeOut(true);
		threadPoolExecutor = asyncThreadPool;
	}

	/**
	 * Used by execute, executeDelayedWithUnit and executeRunnable for immediate work.
	 */
	private static Executor defaultExecutor = threadPoolExecutor;

	private static final int MESSAGE_POST_RESULT = 0x1;
	private static final int MESSAGE_POST_PROGRESS = 0x2;

	private static InternalHandler sHandler;

	/**
	 * Created lazily under the class lock and bound to the main looper, so onPostExecute,
	 * onCancelled and onProgressUpdate all run on the main thread.
	 */
	private static Handler getHandler() {
		synchronized (AsyncExecutor.class) {
			if (sHandler == null) {
				sHandler = new InternalHandler();
			}
			return sHandler;
		}
	}

	private final WorkerCallable<Params, Result> worker;
	private final FutureTask<Result> future;

	/**
	 * Goes PENDING to RUNNING in executeOnExecutor and RUNNING to FINISHED in finish, and is never
	 * reset, which is what makes a task runnable only once.
	 */
	private Status status = Status.PENDING;

	private final AtomicBoolean cancelled = new AtomicBoolean();
	/**
	 * Set as soon as the worker starts, telling done() that the worker itself posts (or failed to
	 * post) the result, so done() must not post a second one.
	 */
	private final AtomicBoolean taskInvoked = new AtomicBoolean();

	/**
	 * Indicates the current status of the task. Each status will be set only
	 * once during the lifetime of a task.
	 */
	public enum Status {
		/**
		 * Indicates that the task has not been executed yet.
		 */
		PENDING,
		/**
		 * Indicates that the task is running.
		 */
		RUNNING,
		/**
		 * Indicates that {@link AsyncExecutor#onPostExecute} has finished.
		 */
		FINISHED,
	}

	public AsyncExecutor() {
		this(Process.THREAD_PRIORITY_BACKGROUND);
	}

	public AsyncExecutor(final int priority) {
		worker = new WorkerCallable<Params, Result>() {
			@Override
			public Result call() throws Exception {
				taskInvoked.set(true);
				android.os.Process.setThreadPriority(priority);
				// postResult sends the value to the main thread and returns it unchanged, so the
				// FutureTask also stores it for get().
				return postResult(doInBackground(parameters));
			}
		};

		future = new FutureTask<Result>(worker) {
			@Override
			protected void done() {
				try {
					// done() runs on completion, failure and cancellation; get() here does not
					// block because the future is already done.
					notifyResultIfNotInvoked(get());
				} catch (InterruptedException e) {
					uSDKLogger.w("get excp %s !", e);
					Thread.currentThread().interrupt();
				} catch (ExecutionException e) {
					// If doInBackground throws, no result was posted, so neither onPostExecute nor
					// onCancelled runs; the cause is rethrown unchecked on the worker thread.
					throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
				} catch (final CancellationException e) {
					// When cancelled before the worker started, a null result is posted so finish
					// still routes to onCancelledWithResult and status reaches FINISHED.
					notifyResultIfNotInvoked(null);
				}
			}
		};
		uSDKLogger.d(threadPoolExecutor.toString());
		uSDKLogger.d("uSDKAsyncTask track:" + getCallerTrace());
	}

	protected static String getCallerTrace() {
		StackTraceElement[] stacks = new Throwable().getStackTrace();
		StringBuilder sb = new StringBuilder();
		// Frames 0 and 1 are this method and its direct caller, so frames 2 to 4 are joined with
		// "--"; with exactly four frames, frames 2 and 3 are appended and the loop stops after a
		// trailing "--".
		if ((stacks != null) && (stacks.length >= 4)) {
			for (int i = 2; i < 5; i++) {
				if (i > 2) {
					sb.append("--");
				}
				if (i >= stacks.length) {
					break;
				}
				sb.append(String.format("[%s-%s-%s]", stacks[i].getFileName(), stacks[i].getMethodName(), stacks[i].getLineNumber()));
			}
		}
		return sb.toString();
	}

	protected abstract Result doInBackground(Params... params);

	private void notifyResultIfNotInvoked(final Result result) {
		final boolean wasTaskInvoked = taskInvoked.get();
		if (!wasTaskInvoked) {
			// If the task threw an exception (including cancellation) first, we
			// should fire off the handler to update the caller with the result
			// of the failure.
			postResult(result);
		}
	}

	private Result postResult(final Result result) {
		@SuppressWarnings("unchecked")
		final Message message = getHandler().obtainMessage(MESSAGE_POST_RESULT, new TaskResult<Result>(this, result));
		message.sendToTarget();
		return result;
	}

	public final Status getStatus() {
		return status;
	}

	protected void onPreExecute() {
	}

	protected void onPostExecute(final Result result) {
	}

	protected void onProgressUpdate(final Progress... values) {
	}

	/**
	 * Receives the result (null when cancelled before starting) and by default just calls
	 * onCancelled.
	 */
	protected void onCancelledWithResult(final Result result) {
		onCancelled();
	}

	protected void onCancelled() {
	}

	public final boolean isCancelled() {
		return cancelled.get();
	}

	public final boolean cancel(final boolean mayInterruptIfRunning) {
		// The flag is set before cancelling the future, so even if cancel returns false because
		// the task already finished, a result still pending on the main thread goes to
		// onCancelledWithResult.
		cancelled.set(true);
		return future.cancel(mayInterruptIfRunning);
	}

	public final Result get() throws InterruptedException, ExecutionException {
		return future.get();
	}

	public final Result getWithTimeout(final long timeout, final TimeUnit unit) throws InterruptedException, ExecutionException,
			TimeoutException {
		return future.get(timeout, unit);
	}

	@SuppressWarnings("unchecked")
	public final AsyncExecutor<Params, Progress, Result> execute(final Params... params) {
		return executeOnExecutor(defaultExecutor,0,null, params);
	}
	
	@SuppressWarnings("unchecked")
	public final AsyncExecutor<Params, Progress, Result> executeDelayed(long delayTime,final Params... params) {
		// Delay is taken in seconds.
		return executeDelayedWithUnit(delayTime, TimeUnit.SECONDS, params);
	}
	
	@SuppressWarnings("unchecked")
	public final AsyncExecutor<Params, Progress, Result> executeDelayedWithUnit(long delayTime,TimeUnit unit,final Params... params) {
		return executeOnExecutor(defaultExecutor,delayTime, unit,params);
	}

	private AsyncExecutor<Params, Progress, Result> executeOnExecutor(final Executor executor,long delayTime,TimeUnit unit,
			final Params... params) {
		if (status != AsyncExecutor.Status.PENDING) {
			switch (status) {
			case RUNNING:
				throw new IllegalStateException("Cannot execute task:" + " the task is already running.");
			case FINISHED:
				throw new IllegalStateException("Cannot execute task:" + " the task has already been executed "
						+ "(a task can be executed only once)");
			default:
				break;
			}
		}

		status = Status.RUNNING;

		// Runs synchronously on the calling thread, after status is RUNNING and before any
		// background work is submitted.
		onPreExecute();

		// Parameters are stored before submission so the worker reads them when call() runs.
		worker.parameters = params;
		// A delay of zero or less, or a null unit, means immediate submission to the given
		// executor; delayed tasks always go to scheduledExecutor.
		if(delayTime > 0 && unit != null) {
			scheduledExecutor.schedule(future, delayTime, unit);
		}
		else {
			executor.execute(future);
		}
		return this;
	}
	
	/**
	 * Runs a plain runnable on the shared pool with no task lifecycle, status or callbacks.
	 */
	public static void executeRunnable(Runnable runnable) {
		defaultExecutor.execute(runnable);
	}
	
	public static ScheduledFuture scheduleRunnable(Runnable runnable,long delayTime) {
		return scheduleRunnableWithUnit(runnable,delayTime,TimeUnit.SECONDS);
	}
	
	public static ScheduledFuture scheduleRunnableWithUnit(Runnable runnable,long delayTime,TimeUnit unit) {
		return scheduledExecutor.schedule(runnable, delayTime, unit);
	}
	
	public static void scheduleRepeating(Runnable r, long initialDelay, long delay,TimeUnit unit) {
		// Locking the map makes the lookup and put one step, so concurrent calls with the same
		// runnable cannot both create a schedule.
		synchronized (delayedTasks) {
			// A runnable already registered with a live schedule is not scheduled again, so
			// repeated calls keep one schedule.
			ScheduledFuture existing = delayedTasks.get(r);
			if(existing == null || existing.isDone()) {
				ScheduledFuture scheduledFuture = scheduledExecutor.scheduleWithFixedDelay(r, initialDelay, delay, unit);
				delayedTasks.put(r, scheduledFuture);
			}
		}
	}
	
    public static boolean cancelRunnable(Runnable r) {
        return cancelScheduled(r, true);
    }
    
    public static boolean cancelScheduled(Runnable r, boolean mayInterruptIfRunning) {
    	ScheduledFuture scheduledFuture = delayedTasks.get(r);
    	// Unknown or already cancelled runnables return false. The entry is removed when
    	// cancel succeeds or the schedule has already ended.
    	if ((scheduledFuture == null)||scheduledFuture.isCancelled()) {
    		return false;
    	}
    	
    	boolean result = scheduledFuture.cancel(mayInterruptIfRunning);
    	if (result || scheduledFuture.isDone()) {
    		// Two-argument remove drops the entry only if it still maps to this future, so a newer
    		// schedule registered for the same runnable is kept.
    		delayedTasks.remove(r, scheduledFuture);
    	}
        return result;
    }
	

	private static class InternalHandler extends Handler {
		public InternalHandler() {
			super(Looper.getMainLooper());
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is always a TaskResult, since both message kinds are built with one.
			TaskResult result = (TaskResult) msg.obj;
			switch (msg.what) {
			case MESSAGE_POST_RESULT:
				// There is only one result
				result.task.finish(result.data[0]);
				break;
			case MESSAGE_POST_PROGRESS:
				// Progress values are passed as the whole array given to publishProgress.
				result.task.onProgressUpdate(result.data);
				break;
			}
		}
	}

	@SuppressWarnings("hiding")
	private static class TaskResult<Data> {
		final AsyncExecutor task;
		final Data[] data;

		TaskResult(AsyncExecutor task, Data... data) {
			this.task = task;
			this.data = data;
		}
	}

	private static abstract class WorkerCallable<Params, Result> implements Callable<Result> {
		Params[] parameters;
	}

	/**
	 * This method can be invoked from {@link AsyncExecutor#doInBackground}
	 * to publish updates on the UI thread while the background computation is
	 * still running. Each call to this method will trigger the execution of
	 * {@link AsyncExecutor#onProgressUpdate} on the UI thread.
	 * {@link AsyncExecutor#onProgressUpdate} will note be called if the task
	 * has been canceled.
	 * 
	 * @param values
	 *            The progress values to update the UI with.
	 * 
	 * @see #onProgressUpdate
	 * @see #doInBackground
	 */
	@SuppressWarnings("unchecked")
	protected final void publishProgress(Progress... values) {
		if (!isCancelled()) {
			getHandler().obtainMessage(MESSAGE_POST_PROGRESS, new TaskResult<Progress>(this, values)).sendToTarget();
		}
	}

	/**
	 * Called only from InternalHandler, so it runs on the main thread after the background work.
	 */
	private void finish(Result result) {
		if (isCancelled()) {
			onCancelledWithResult(result);
		} else {
			onPostExecute(result);
		}
		status = Status.FINISHED;
	}
	
	static class ScheduledRejectHandler implements RejectedExecutionHandler {
		ScheduledThreadPoolExecutor executor;
		ScheduledRejectHandler(ScheduledThreadPoolExecutor scheduledExecutor) {
			this.executor = scheduledExecutor;
		}
		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        	uSDKLogger.d("uSDKAsyncTask runnable r = %d rejected, executor = %s",r.hashCode(),executor.toString());
        	// The rejected runnable is run on the scheduled pool with no delay, so overflow work
        	// still executes.
        	this.executor.execute(r);
		}
		
	}
}
