/*
 * Holds one named argument for a device command, as passed in lists to doSendCommand; its name
 * must be non-empty and its value non-null.
 */
package com.galdarix.uhome.control.base.api;

import android.text.TextUtils;

public class DeviceArgument {

    private String mName;
    private String mValue;

    /**
     * Leaves both fields null until the protected setters run.
     */
    protected DeviceArgument() {
    }

    public DeviceArgument(String mName, String mValue) {
        setName(mName);
        setValue(mValue);
    }

    public String getName() {
        return mName;
    }

    protected void setName(String mName) {
        if (TextUtils.isEmpty(mName)) {
            throw new IllegalArgumentException("DeviceArgument name must not be empty!");
        }
        this.mName = mName;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Unlike the name, an empty value is accepted; only null is rejected.
     */
    protected void setValue(String mValue) {
        if (mValue == null) {
            throw new IllegalArgumentException("DeviceArgument value must not be null!");
        }
        this.mValue = mValue;
    }

    @Override
    public String toString() {
        return "DeviceArgument{" +
                "mName=" + mName +
                ", mValue=" + mValue +
                '}';
    }
}
