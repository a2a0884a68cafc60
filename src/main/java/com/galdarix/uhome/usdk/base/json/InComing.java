/*
 * Common base for parsed incoming messages; each subclass's handle decides where the message goes.
 */
package com.galdarix.uhome.usdk.base.json;

public abstract class InComing {

    private int mTo;

    public int getTo() {
        return mTo;
    }

    public void setTo(int mTo) {
        this.mTo = mTo;
    }

    public abstract void handle();
}
