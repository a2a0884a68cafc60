/*
 * Delivers an incoming notification by passing itself to the handler its subclass supplies,
 * instead of to the response dispatcher.
 */
package com.galdarix.uhome.usdk.base.json;

import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

public abstract class BasicNotify extends InComing {

    @Override
    public void handle() {
        this.getNotifyHandler().onNotify(this);
    }

    @Override
    public String toString() {
        return "BasicNotify{}";
    }

    // NotifyHandler由子类实现，负责将事务通知告知uSDK事务通知监听控制器
    protected abstract NotifyHandler getNotifyHandler();

}
