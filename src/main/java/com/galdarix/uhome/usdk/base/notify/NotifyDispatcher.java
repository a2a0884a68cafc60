/*
 * Base for notifiers that run work off the calling thread. dispatchToThread hands work to
 * AsyncExecutor and dispatchToMainThread posts it through TaskExecutor; both silently drop a null
 * runnable.
 */
package com.galdarix.uhome.usdk.base.notify;

import com.galdarix.library.common.thread.AsyncExecutor;
import com.galdarix.library.common.thread.TaskExecutor;

public class NotifyDispatcher {

    protected NotifyDispatcher() {
    }

    protected void dispatchToThread(final Runnable runnable){
        if(runnable != null){
            AsyncExecutor.executeRunnable(runnable);
        }
    }

    protected void dispatchToMainThread(final Runnable runnable){
        if(runnable != null){
            TaskExecutor.getInstance().post(runnable);
        }
    }

}
