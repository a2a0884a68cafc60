/*
 * Holds the settings for a soft-AP configuration run: router credentials, timeout, HTTPS use,
 * background timer, gateway address and country. Instances can only be made through Builder and
 * have no setters. To change a value, pass an existing instance to Builder's copy constructor,
 * adjust it, and build again.
 */
package com.galdarix.uhome.usdk.api;

import java.util.List;

/**
 * 软AP配置信息
 */

public class uSDKSoftApConfigInfo {
    private final String ssid;  //uhome热点名称
    private final String password;  //热点密码
    private final int timeout; //超时时间，秒
    private final boolean security; //是否以https的方式发送配置命令，默认false
    private final List<String> uplusIDList; //配网后用于设备注册的uplusID列表。

    private final boolean timerValidInBackground; //定时器是否后台一直有效。
    private final String mainGatewayDomain; // 设备可识别的局域网段网关域名
    private final int mainGatewayPort; //设备可识别的局域网段网关端口
    private final String country;

    private uSDKSoftApConfigInfo(Builder builder) {
        this.ssid = builder.ssid;
        // A null password becomes "", so getPassword never returns null, while ssid stays null if
        // routerInfo was never called. For example, routerInfo("net", null) gives password "".
        this.password = builder.password == null ? "" : builder.password;
        this.timeout = builder.timeout;
        this.security = builder.security;
        // Stored by reference, so later changes to the caller's list show through getUplusIDList.
        this.uplusIDList = builder.uplusIDList;

        this.timerValidInBackground = builder.timerValidInBackground;
        this.mainGatewayDomain = builder.mainGatewayDomain;
        this.mainGatewayPort = builder.mainGatewayPort;
        this.country = builder.country;

    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isSecurity() {
        return security;
    }

    public List<String> getUplusIDList() {
        return uplusIDList;
    }

    public boolean isTimerValidInBackground() {
        return timerValidInBackground;
    }

    public String getMainGatewayDomain() {
        return mainGatewayDomain;
    }

    public int getMainGatewayPort() {
        return mainGatewayPort;
    }

    public String getCountry() {
        return country;
    }

    @Override
    public String toString() {
        return "uSDKSoftApConfigInfo{" +
                "ssid='" + ssid + '\'' +
                ", password='****'" +
                ", timeout=" + timeout +
                ", security=" + security +
                ", uplusIDList=" + uplusIDList +
                ", timerValidInBackground=" + timerValidInBackground +
                ", mainGatewayDomain='" + mainGatewayDomain + '\'' +
                ", mainGatewayPort=" + mainGatewayPort +
                ", country='" + country + '\'' +
                '}';
    }

    /**
     * Defaults: a 60-second timeout, security off, the background timer on, gateway port 0, and
     * ssid, list, domain and country all null.
     */
    public static final class Builder {
        private String ssid = null;
        private String password = "";
        private int timeout = 60;
        private boolean security = false;
        private List<String> uplusIDList = null;

        private boolean timerValidInBackground = true;
        private String mainGatewayDomain = null;
        private int mainGatewayPort = 0;

        private String country = null;

        public Builder() {
        }

        /**
         * Copies all nine fields; the password copied here is never null because the constructor
         * has already replaced null with "".
         */
        public Builder(uSDKSoftApConfigInfo softApConfigInfo) {
            ssid = softApConfigInfo.ssid;
            password = softApConfigInfo.password;
            timeout = softApConfigInfo.timeout;
            security = softApConfigInfo.security;
            uplusIDList = softApConfigInfo.uplusIDList;
            timerValidInBackground = softApConfigInfo.timerValidInBackground;
            mainGatewayDomain = softApConfigInfo.mainGatewayDomain;
            mainGatewayPort = softApConfigInfo.mainGatewayPort;
            country = softApConfigInfo.country;
        }

        /**
         * SSID and password are always set together; a null password is accepted here and turned
         * into "" by the constructor.
         */
        public Builder routerInfo(String ssid, String password) {
            this.ssid = ssid;
            this.password = password;
            return this;
        }

        public Builder mainGateway(String domain, int port) {
            this.mainGatewayDomain = domain;
            this.mainGatewayPort = port;
            return this;
        }

        /**
         * Stored as given with no range check, so zero or negative values pass through unchanged.
         */
        public Builder configTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder timerValidInBackground(boolean timerValidInBackground) {
            this.timerValidInBackground = timerValidInBackground;
            return this;
        }

        public Builder security(boolean security) {
            this.security = security;
            return this;
        }

        @Deprecated
        public Builder uplusIDList(List<String> uplusIDList) {
            this.uplusIDList = uplusIDList;
            return this;
        }

        public Builder country(String country) {
            this.country = country;
            return this;
        }

        /**
         * Same result as build().
         */
        @Deprecated
        public uSDKSoftApConfigInfo builder() {
            return build();
        }

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several configurations; all of them share the same uplusIDList reference.
         */
        public uSDKSoftApConfigInfo build() {
            return new uSDKSoftApConfigInfo(this);
        }
    }
}
