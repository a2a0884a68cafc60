/*
 * Extends ICallback<R> with onProgress, whose progress type P is separate from the result type R.
 */
package com.galdarix.uhome.usdk.base.api;

/**
 * Callback of a long operation: progress values while it runs, then either the result or the
 * error.
 *
 * @param <P> progress type
 * @param <R> result type
 */
public interface ProgressCallback<P, R> extends ICallback<R> {

    void onProgress(P progress);
}
