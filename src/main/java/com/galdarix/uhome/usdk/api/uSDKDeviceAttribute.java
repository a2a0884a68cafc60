package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.control.base.api.DeviceAttribute;

/**
 * 设备属性
 *
 */
public class uSDKDeviceAttribute extends DeviceAttribute {

    /**
     * 拷贝构造函数
     *
     * @param nAttr 被拷贝属性
     */
    public uSDKDeviceAttribute(final DeviceAttribute nAttr) {
        // Copies only name and value; a null source throws.
        this(nAttr.getName(), nAttr.getValue());
    }

    /**
     * 由属性名和属性值构造设备属性
     *
     * @param name  设备属性名
     * @param value 设备属性值
     */
    public uSDKDeviceAttribute(final String name, final String value) {
        super(name, value);
    }
}
