/*
 * Adds string tags for cloud, P2P, FOTA, bind and unbind operations to the message types inherited
 * from MessageType.
 */
package com.galdarix.uhome.control.cloud;

import com.galdarix.uhome.control.base.constants.MessageType;

public class CloudConstants extends MessageType {
    public static final String CLOUD = "CLOUD"; // 云操作
    public static final String P2P = "P2P"; // P2P操作
    public static final String FOTA = "FOTA"; // FOTA操作
    public static final String BIND = "BIND"; // 设备绑定
    public static final String UNBIND = "UNBIND"; // 设备解绑
}
