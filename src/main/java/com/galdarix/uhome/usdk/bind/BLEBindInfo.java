/*
 * BLE bind parameters: the router ssid, normalized bssid and password are set through the Builder,
 * and the configurable device is attached afterwards by Binding.bindDeviceByBLE through
 * setConfigurableDevice. The builder's copy constructor carries over the router fields, timeout
 * and trace node, but not the device.
 */
package com.galdarix.uhome.usdk.bind;

import com.galdarix.uhome.usdk.scanner.ConfigurableDevice;

/**
 * 蓝牙绑定信息．
 */

public final class BLEBindInfo extends BindInfo {
    /** 路由器信息 */
    private String mSsid;
    private String mBssid;
    private String mPassword;

    private ConfigurableDevice mConfigurableDevice;

    /**
     * Only field settable after construction; Binding calls this with the scanned device just
     * before starting the BLE task.
     */
    public void setConfigurableDevice(ConfigurableDevice device) {
        mConfigurableDevice = device;
    }

    public String getSsid() {
        return mSsid;
    }

    public String getBssid() {
        return mBssid;
    }

    public String getPassword() {
        return mPassword;
    }

    public ConfigurableDevice getConfigurableDevice() {
        return mConfigurableDevice;
    }

    /**
     * Builder for BLEBindInfo.
     */
    public static final class Builder extends BindInfo.BindInfoBuilder<Builder> {
        /** 路由器信息 */
        private String mSsid = null;
        private String mBssid = null;
        private String mPassword = null;

        public Builder() {}

        /**
         * 拷贝构造函数
         *
         * @param bindInfo 被拷贝的绑定信息
         */
        public Builder(BLEBindInfo bindInfo) {
            // 以下是路由器信息
            mSsid = bindInfo.mSsid;
            mBssid = bindInfo.mBssid;
            mPassword = bindInfo.mPassword;
            mTimeout = bindInfo.getTimeout();
            mCsNode = bindInfo.getAppCsNode();
        }

        /**
         * 传递路由器的网络信息:ssid, bssid, password
         *
         * @param ssid     wifi的ssid
         * @param bssid    wifi的bssid，会去掉":"并转为大写
         * @param password wifi的密码
         */
        public Builder routerInfo(final String ssid, final String bssid, final String password) {
            mSsid = ssid;
            // Normalizes a MAC-style bssid; for example, "aa:bb:cc:dd:ee:ff" becomes
            // "AABBCCDDEEFF", and null stays null.
            mBssid = (null == bssid) ? null : (bssid.replace(":", "").toUpperCase());
            mPassword = password;
            return this;
        }

        /**
         * 客户端拿到之后直接使用这个获得BLEBindInfo类
         */
        public BLEBindInfo build() {
            return new BLEBindInfo(this);
        }
    }

    /**
     * 由Builder构造，密码为null时使用空字符串
     */
    private BLEBindInfo(Builder builder) {
        // Trace node and timeout are held by BindInfo, so the builder's inherited fields are
        // handed up to it.
        super(builder.mCsNode, builder.mTimeout);

        // 以下是路由器信息
        mSsid = builder.mSsid;
        mBssid = builder.mBssid;
        mPassword = (builder.mPassword == null) ? "" : builder.mPassword;
    }
}
