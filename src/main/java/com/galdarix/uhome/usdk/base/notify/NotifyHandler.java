/*
 * Base handler whose onNotify forwards each notification to the subclass's handleNotify on the
 * caller's thread.
 */
package com.galdarix.uhome.usdk.base.notify;

import com.galdarix.uhome.usdk.base.json.BasicNotify;

/**
 * 通知处理器
 */
public abstract  class NotifyHandler {

    public void onNotify(BasicNotify notify){
        this.handleNotify(notify);
    }

    protected abstract void handleNotify(BasicNotify notify);

}
