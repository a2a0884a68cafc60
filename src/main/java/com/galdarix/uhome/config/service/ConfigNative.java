package com.galdarix.uhome.config.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.TimeUtils;
import com.galdarix.uhome.config.exception.ConfigException;
import com.galdarix.uhome.usdk.base.service.BaseNative;

/**
 * 用于JNI调用,提供配网能力.
 */
public class ConfigNative extends BaseNative {

    /**
     * Native softAP handle; 0 means init failed or has not run yet, and the same handle must be
     * passed to config and uninit.
     */
    private long sAHandler;

    /**
     * 用于JNI调用休眠线程.
     *
     * @param miss 休眠的毫秒数
     * @return 调用结果
     */
    public static int jniSleep(int miss) {
        // Called from native code so that it can block its thread for the given number of
        // milliseconds.
        return TimeUtils.sleep(miss);
    }

    /**
     * 用于softAP配网最高层初始化.
     *
     * @throws ConfigException 初始化失败.
     */
    public void softAPInit() throws ConfigException {
        // Must run before softAPConfig; a zero handle is treated as failure and raises
        // ConfigException.
        sAHandler = sAInit();
        if (sAHandler == 0) {
            throw new ConfigException(ConfigException.ERROR_START_FAILED_ID, "soft ap init fail!");
        }
    }

    /**
     * Frees the handle from softAPInit; it is not reset afterwards, so a second call passes the
     * same value again.
     */
    public int softAPUninit() {
        return sAUninit(sAHandler);
    }

    public int softAPConfig(String config) throws ConfigException {
        uSDKLogger.d("CFG&BD", "SFAP", "softAPConfig sAConfig <%d> <%s>", sAHandler, config);
        int ret = sAConfig(sAHandler, config);
        uSDKLogger.d("CFG&BD", "SFAP", "softAPConfig sAConfig <%d> <%s> ret %d.", sAHandler, config, ret);
        // Any nonzero native result becomes a ConfigException, so a normal return always yields 0.
        if (ret != 0) {
            throw new ConfigException(3, "softap config fail!");
        }
        return ret;
    }

    /**
     * Smartlink配网
     * @param ssid 路由器名称
     * @param bssid 路由器地址
     * @param password 路由器密码
     */
    public native int startSmartConfig(String ssid, String bssid, String password,
                                       String tid, String fid, Object[] configInfos, int gid, int proType, int model);

    public native int stopSmartConfig();

    /**
     * 蓝牙配网初始化
     */
    public native void bleConfigInit();

    /**
     * 蓝牙配网
     * @param sn 消息编号
     * @param bleDevId 蓝牙device id
     * @param ssid 路由器名
     * @param bssid 路由器MAC
     * @param password 路由器密码
     * @param token token
     * @param traceId 追踪号
     */
    public native int startBleConfig(
            int sn,
            String bleDevId,
            String ssid,
            String bssid,
            String password,
            String token,
            String traceId
    );

    /**
     * 简单配网，不需要路由器信息
     * @param sn 消息编号
     * @param module 服务组件名称
     * @param bleDevId 蓝牙device id
     * @param devId 设备ID
     * @param timeout 超时时间
     * @param traceId 追踪号
     */
    public native int startBleSimpleConfig(
            int sn,
            String module,
            String bleDevId,
            String devId,
            int timeout,
            String traceId
    );

    public native void stopBleAllConfig();

    /**
     * RX回音
     * @param duration 播放时间
     * @param snList SN号
     * @param devInfo 设备信息
     * @param mode 模式
     */
    public native int startRxAck(int duration, String snList, String devInfo, int mode);

    public native int stopRxAck();

    public native long sAInit();

    /**
     * softap配网
     * @param sAHandler softap句柄
     * @param config 配网参数
     */
    public native int sAConfig(long sAHandler, String config);

    public native int sAUninit(long sAHandler);

    public native void init();

    public native String getDeviceBindInfo(String deviceId, String originalInfo);
}
