/*
 * Keeps the whole bind-result contract and adds one argument-less notice, switchNetworkNotify.
 */
package com.galdarix.uhome.usdk.bind;

/**
 * Result of a SoftAP bind, which also asks the user to switch the phone's Wi-Fi.
 */
public interface ISoftApResultCallback<T> extends IBindResultCallback<T> {
    void switchNetworkNotify();
}
