package com.galdarix.uhome.control.base.api;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 设备属性
 *
 */
public class DeviceAttribute implements Serializable {

    private String name;

    private String value;

    /**
     * Left without validation so subclasses or serialization can create an instance before name
     * and value are set; callers should use the two-argument constructor.
     */
    protected DeviceAttribute() {
    }

    /**
     * 构造函数.
     *
     * @param attrName      the attr name
     * @param attrValue the attr value
     */
    public DeviceAttribute(final String attrName, final String attrValue) {
        // Both setters run here, so a constructed attribute always has a non-empty name and a
        // non-null value, or construction throws.
        setName(attrName);
        setValue(attrValue);
    }

    /**
     * 获取属性名称.
     *
     * @return String type attr name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets attr name.
     *
     * @param attrName the attr name
     */
    public void setName(final String attrName) {
        // TextUtils.isEmpty rejects both null and the empty string as a name.
        if (TextUtils.isEmpty(attrName)) {
            throw new IllegalArgumentException("DeviceAttribute name must not be empty!");
        } else {
            this.name = attrName;
        }
    }

    /**
     * Gets attr value.
     *
     * @return String type attr value
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets attr value.
     *
     * @param attrValue the attr value
     */
    public void setValue(final String attrValue) {
        // Only null is rejected; an empty string is an accepted value, unlike for the name.
        if (attrValue == null) {
            throw new IllegalArgumentException("DeviceAttribute value must not be null!");
        } else {
            this.value = attrValue;
        }
    }

    @Override
    public String toString() {
        // Uses the runtime class name, so subclasses print under their own simple name.
        return String.format("%s{attrName=%s,attrValue=%s}", this.getClass().getSimpleName(), name, value);
    }
}
