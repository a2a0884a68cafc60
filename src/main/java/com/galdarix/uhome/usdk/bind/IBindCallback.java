package com.galdarix.uhome.usdk.bind;

/**
 * Callback that the bind tasks report through, whatever the way of binding.
 */
public interface IBindCallback<R> extends ISoftApResultCallback<R> {
}
