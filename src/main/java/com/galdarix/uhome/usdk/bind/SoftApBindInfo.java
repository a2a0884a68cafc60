/*
 * Holds the SoftAP bind parameters: router ssid, bssid and password, main gateway domain and port,
 * country, IoT device bssid, uplus id list and two flags, plus the timeout and trace node kept by
 * BindInfo. Values are gathered in the nested Builder, which inherits the timeout and trace node
 * setters, and are fixed by build through the private constructor. The instance exposes only
 * getters. A Builder can also be seeded from an existing instance to derive a changed copy.
 */
package com.galdarix.uhome.usdk.bind;

import com.galdarix.library.common.util.NetworkUtils;

import java.util.List;

/**
 * SoftAP绑定信息
 */

@SuppressWarnings({"unused"})
public class SoftApBindInfo extends BindInfo {


    private String mSsid;

    private String mBssid;

    private String mPassword;

    private String mMainGatewayDomain;

    private int mMainGatewayPort;

    private String mCountry;

    private List<String> mUplusIds;

    private boolean mSecurity;

    private boolean mTimerValidInBackground;

    private String mIotDevBssid;


    private SoftApBindInfo(Builder builder) {
        // The timeout and trace node come from the inherited builder fields, so an unset timeout
        // stays at 90 seconds.
        super(builder.mCsNode, builder.mTimeout);
        mSsid = builder.mSsid;
        mBssid = builder.mBssid;
        // A null password is stored as an empty string, so getPassword does not return null.
        mPassword = builder.mPassword == null ? "" : builder.mPassword;
        mMainGatewayDomain = builder.mMainGatewayDomain;
        mMainGatewayPort = builder.mMainGatewayPort;
        mCountry = builder.mCountry;
        // The builder's list reference is kept as it is, so changes made to that list after build
        // show through getUplusIds.
        mUplusIds = builder.mUplusIds;
        mSecurity = builder.mSecurity;
        mTimerValidInBackground = builder.mTimerValidInBackground;
        mIotDevBssid = builder.mIotDevBssid;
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

    public String getMainGatewayDomain() {
        return mMainGatewayDomain;
    }

    public int getMainGatewayPort() {
        return mMainGatewayPort;
    }

    public String getCountry() {
        return mCountry;
    }

    public List<String> getUplusIds() {
        return mUplusIds;
    }

    public boolean isSecurity() {
        return mSecurity;
    }

    public boolean isTimerValidInBackground() {
        return mTimerValidInBackground;
    }

    public String getIotDevBssid() {
        return mIotDevBssid;
    }

    public static final class Builder extends BindInfoBuilder<Builder> {

        private String mSsid = null;

        private String mBssid = null;

        private String mPassword = null;

        private String mMainGatewayDomain = null;

        private int mMainGatewayPort = 0;

        private String mCountry = null;

        private List<String> mUplusIds = null;

        private boolean mSecurity = false;

        private boolean mTimerValidInBackground = true;

        private String mIotDevBssid = null;

        public Builder() {
        }


        /**
         * Copies every field, the timeout and csNode included.
         */
        public Builder(SoftApBindInfo bindInfo) {
            mSsid = bindInfo.mSsid;
            mBssid = bindInfo.mBssid;
            // Copies the stored password, so a source built with a null password gives an empty
            // string here.
            mPassword = bindInfo.mPassword;
            mMainGatewayDomain = bindInfo.mMainGatewayDomain;
            mMainGatewayPort = bindInfo.mMainGatewayPort;
            mCountry = bindInfo.mCountry;
            // The list is shared with the source, not duplicated.
            mUplusIds = bindInfo.mUplusIds;
            mSecurity = bindInfo.mSecurity;
            mTimerValidInBackground = bindInfo.mTimerValidInBackground;
            mIotDevBssid = bindInfo.mIotDevBssid;
            mTimeout = bindInfo.getTimeout();
            // The timeout and trace node are read through BindInfo's getters, so the copy keeps
            // the source's values.
            mCsNode = bindInfo.getAppCsNode();
        }


        /**
         * 设置WiFi名称与密码(必填)
         *
         * @param ssid     WiFi名称
         * @param bssid    WiFi mac地址，当有多个相同名字的WiFi时使用
         * @param password WiFi密码
         * @return 当前builder
         */
        public Builder routerInfo(String ssid, String bssid, String password) {
            mSsid = ssid;
            // Only the bssid goes through NetworkUtils.formatBssid; the ssid and password are
            // stored as given.
            mBssid = NetworkUtils.formatBssid(bssid);
            mPassword = password;
            return this;
        }

        public Builder iotDevBssid(String bssid) {
            // Formatted with the same formatter as the router bssid.
            mIotDevBssid = NetworkUtils.formatBssid(bssid);
            return this;
        }

        /**
         * 设置主控网关domain与port(可选)
         *
         * @param domain 主控网关domain,默认为null
         * @param port   主控网关port,默认为0
         * @return 当前builder
         */
        public Builder mainGateway(String domain, int port) {
            mMainGatewayDomain = domain;
            mMainGatewayPort = port;
            return this;
        }

        /**
         * 设置主控网关使用的国家信息
         *
         * @param country 国家, 默认为null
         * @return 当前builder
         */
        public Builder country(String country) {
            mCountry = country;
            return this;
        }

        /**
         * 设置是否AP需要加密
         * 默认false
         *
         * @param security 加密标志
         * @return 当前builder
         */
        public Builder security(boolean security) {
            mSecurity = security;
            return this;
        }

        /**
         * @param timerValidInBackground false,
         *                               切换到后台的时候，绑定进度定时器停止计时，
         *                               切换回前台的时候继续计时;
         *                               true,
         *                               不论是前台还是后台，绑定进度定时器计时都有效
         *                               <p>
         *                               默认为true
         * @return 当前builder
         */
        public Builder timerValidInBackground(boolean timerValidInBackground) {
            mTimerValidInBackground = timerValidInBackground;
            return this;
        }


        /**
         * 创建绑定信息
         *
         * @return 绑定信息
         */
        public SoftApBindInfo build() {
            // Each build makes a new instance from the builder's current values, so the builder
            // can be changed and built again.
            return new SoftApBindInfo(this);
        }
    }

}
