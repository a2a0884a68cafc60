/*
 * Serialises tasks on a single worker thread created on first use, with a bounded queue and a size
 * check that rejects submissions once too many are waiting. The idle thread times out after
 * keepAliveSeconds; both shutdown methods clear the executor so the next execute builds a new one.
 */
package com.galdarix.library.common.thread;

import com.galdarix.library.common.logger.uSDKLogger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class LinearTaskExecutor {

	private final static int CORE_POOL_SIZE = 1;
    private final static int MAX_POOL_SIZE = 1;

    private final static int DEFAULT_KEEP_ALIVE_SECONDS = 60;
    /**
     * Default limit on waiting tasks, passed to the constructor as poolSize.
     */
    private final static int DEFAULT_POOL_SIZE = 128;

    private int maxQueueSize;
    private int keepAliveSeconds;
    
    private ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(final Runnable r) {
            return new Thread(r, "LinearTask #" + threadCounter.getAndIncrement());
        }
    };
    
    private ThreadPoolExecutor executor;
    public LinearTaskExecutor(int keepAliveSeconds, int poolSize) {
    	this.keepAliveSeconds = keepAliveSeconds;
    	this.maxQueueSize = poolSize;
    }
    public LinearTaskExecutor() {
        this(DEFAULT_KEEP_ALIVE_SECONDS, DEFAULT_POOL_SIZE);
    }
    
    private synchronized ThreadPoolExecutor obtainExecutor() {
    	ThreadPoolExecutor executor = this.executor;
    	if(executor == null) {
    		executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, keepAliveSeconds,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(maxQueueSize+2), threadFactory);
    		 executor.allowCoreThreadTimeOut(true);
    		this.executor = executor;
    	}
    	
    	return executor;
    }
    
    public void execute(Runnable runnable) throws IllegalStateException{
    	ThreadPoolExecutor executor = obtainExecutor();
    	// With the default 128, a submission is refused with IllegalStateException once 129 tasks
    	// are already waiting.
    	if(executor.getQueue().size() > maxQueueSize) {
    		throw new IllegalStateException("Queue full");
    	}
    	executor.submit(runnable);
    }
    
    public void shutdown() {
    	ThreadPoolExecutor executor = this.executor;
    	if(executor != null) {
    		uSDKLogger.d("LinearTask shutdown");
    		// Lets queued tasks finish but accepts no new ones.
    		executor.shutdown();
    		this.executor = null;
    	}    	
    }
    
    public void shutdownNow() {
    	ThreadPoolExecutor executor = this.executor;
    	if(executor != null) {
    		uSDKLogger.d("LinearTask shutdownNow");
    		// Interrupts the running task and discards the queued ones.
    		executor.shutdownNow();
    		this.executor = null;
    	}    	
    }
}
