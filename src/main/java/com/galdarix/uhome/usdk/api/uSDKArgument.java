package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.control.base.api.DeviceArgument;

/**
 * 设备的控制或状态属性
 *
 */
public class uSDKArgument extends DeviceArgument {

    /**
     * 默认构造函数
     */
    public uSDKArgument() {
        super();
    }

    /**
     * 根据属性名和属性值构造设备的控制或状态属性
     *
     * @param name  属性名
     * @param value 属性值
     */
    public uSDKArgument(String name, String value) {
        // Name and value go straight to DeviceArgument.
        super(name, value);
    }
}
