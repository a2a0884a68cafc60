/*
 * The default onResult overloads only forward to onSuccess or onError, and the overload is chosen
 * by the static type of the argument.
 */
package com.galdarix.uhome.usdk.base.api;

/**
 * Result of a resource request: the resource on success, else the error.
 *
 * @param <T> resource type
 */
public interface ResourceCallback<T> {

    void onSuccess(T resource);

    void onError(ErrorConst error);

    default void onResult(T resource) {
        onSuccess(resource);
    }

    default void onResult(ErrorConst error) {
        onError(error);
    }
}
