/*
 * Carries one device alarm as a name and value pair and is Serializable. The two-argument
 * constructor rejects an empty name and stamps the alarm with the current time as formatted by
 * TimeUtils.
 */
package com.galdarix.uhome.control.base.api;

import android.text.TextUtils;

import com.galdarix.library.common.util.TimeUtils;

import java.io.Serializable;

public class DeviceAlarm implements Serializable {

    private String name;          //告警的名称
    private String value;         //告警的值
    private String timestamp;

    /**
     * Leaves name, value and timestamp null; the protected setters can fill name and value, but
     * timestamp stays null.
     */
    public DeviceAlarm() {
    }

    public DeviceAlarm(String mName, String mValue) {
        setName(mName);
        setValue(mValue);
        timestamp = TimeUtils.formatCurrentDateTime();
    }

    public String getTimestamp() {
        return timestamp;
    }

    //告警的名称
    public String getName() {
        return name;
    }

    protected void setName(String mName) {
        if (TextUtils.isEmpty(mName)) {
            throw new IllegalArgumentException("mName is empty");
        }
        name = mName;
    }

    //告警的值
    public String getValue() {
        return value;
    }

    protected void setValue(String mValue) {
        value = mValue;
    }

    @Override
    public String toString() {
        return String.format("DeviceAlarm[name=%s,value=%s,timestamp=%s]", name, value, timestamp);
    }
}
