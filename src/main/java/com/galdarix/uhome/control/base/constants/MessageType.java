package com.galdarix.uhome.control.base.constants;

import com.galdarix.uhome.usdk.base.UsdkConstants;

/**
 * 消息类型
 * 
 *
 */
public class MessageType extends UsdkConstants {
    /**
     * 控制
     */
    public static final String CONTROL = "CTL";

    /**
     * 读
     */
    public static final String READ = "RD";

    /**
     * 写
     */
    public static final String WRITE = "WT";

    /**
     * 操作
     */
    public static final String OPERATE = "OP";

    /**
     * 通知
     */
    public static final String NOTIFY = "NTF";

    /**
     * 属性
     */
    public static final String ATTRIBUTE ="ATTR";

    /**
     * 报警
     */
    public static final String ALARM="ALM";

    /**
     * 设备基本信息
     */
    public static final String BASE_INFO="BASE-INF";

    /**
     * 设备列表
     */
    public static final String DEVICE_LIST="DEV-LIST";


    /**
     * 设备状态
     */
    public static final String DEVICE_STATE="DEV-STATE";

}
