/*
 * SmartLink bind parameters: ssid, password, router bssid, device ID, uplusId list and security
 * flag, collected by a Builder and copied into the info object. The builder fills bssid from the
 * currently connected network through NetworkUtils and the context held by ServiceConfig, so that
 * default depends on the context set there. The device ID is upper-cased, and the uplusId list is
 * kept by reference rather than copied.
 */
package com.galdarix.uhome.usdk.bind;

import android.text.TextUtils;

import com.galdarix.library.common.util.NetworkUtils;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;

import java.util.ArrayList;

/**
 * SmartLink绑定信息实体类，使用Builder设置BindInfo相关信息，返回的SmartLinkBindInfo用来进行绑定请求
 */

public class SmartLinkBindInfo extends BindInfo {

    /** wifi网络名称 */
    private String ssid;

    /** wifi网络密码 */
    private String password;

    /** 设备ID */
    private String deviceId;

    /** 路由器的bssid */
    private String bssid;

    /** uplusId列表 */
    private ArrayList<String> uplusIdList;

    /** 是否安全模式 */
    private boolean isSecurity;

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getBssid() {
        return bssid;
    }

    public ArrayList<String> getUplusIdList() {
        return uplusIdList;
    }

    public boolean isSecurity() {
        return isSecurity;
    }

    /**
     * Builder for SmartLinkBindInfo.
     */
    public  static final class Builder extends BindInfo.BindInfoBuilder<Builder> {

        /** wifi网络连接名称 */
        private String ssid;

        /** 路由器的bssid，默认取当前连接的网络 */
        private String bssid;

        /** wifi网络密码 */
        private String password;

        /** uplusId列表 */
        private ArrayList<String> uplusIdList;

        /** 设备ID */
        private String deviceId;

        /** 是否安全模式 */
        private boolean isSecurity;


        public Builder() {
            ssid = null;
            // No builder method changes bssid later, so the bind uses the network that was active
            // when the builder was created.
            bssid = NetworkUtils.getBssid(ServiceConfig.getInstance().getContext());
            password = null;
            uplusIdList = null;
            deviceId = null;
            isSecurity = false;
        }

        /**
         * 拷贝构造函数
         *
         * @param smartlinkBindInfo 被拷贝的绑定信息
         */
        public Builder(SmartLinkBindInfo smartlinkBindInfo) {
            ssid = smartlinkBindInfo.ssid;
            // A null or empty bssid in the source is re-read from the current network, so a copy
            // can carry a different bssid from the original.
            bssid = TextUtils.isEmpty(smartlinkBindInfo.bssid) ? NetworkUtils.getBssid(ServiceConfig.getInstance().getContext()) : smartlinkBindInfo.bssid;
            deviceId = smartlinkBindInfo.deviceId;
            password = smartlinkBindInfo.password;
            uplusIdList = smartlinkBindInfo.uplusIdList;
            isSecurity = smartlinkBindInfo.isSecurity;
            mTimeout = smartlinkBindInfo.getTimeout();
            mCsNode = smartlinkBindInfo.getAppCsNode();
        }

        /**
         * 传递路由器的网络信息:ssid, password
         *
         * @param ssid     wifi的ssid
         * @param password wifi的密码
         */
        public Builder routerInfo(final String ssid, final String password) {
            this.ssid = ssid;
            this.password = password;
            return this;
        }

        /**
         * 传递uplusId列表
         */
        public Builder uplusIds(final ArrayList<String> uplusIdList) {
            // Keeps the caller's list itself, so later edits by the caller show up in the built
            // info and in getUplusIdList.
            this.uplusIdList = uplusIdList;
            return this;
        }

        /**
         * 传递deviceId，转为大写
         */
        public Builder deviceId(final String deviceId) {
            // For example, "0007a8ff12" becomes "0007A8FF12", and null stays null.
            this.deviceId = (deviceId == null) ? null : (deviceId.toUpperCase());
            return this;
        }

        /**
         * 传递路由器的加密信息:isSecurity
         */
        public Builder security(final boolean isSecurity) {
            this.isSecurity = isSecurity;
            return this;
        }

        /**
         * 客户端拿到之后直接使用这个获得SmartlinkBindInfo类
         */
        public SmartLinkBindInfo build() {
            return new SmartLinkBindInfo(this);
        }
    }

    /**
     * 构造函数
     */
    public SmartLinkBindInfo(Builder builder) {
        // The constructor is public, so an info can be made from a Builder without calling
        // build(); both paths copy the same six fields.
        super(builder.mCsNode, builder.mTimeout);

        // 以下是路由器信息
        ssid = builder.ssid;
        password = builder.password;
        deviceId = builder.deviceId;
        bssid = builder.bssid;
        uplusIdList = builder.uplusIdList;
        isSecurity = builder.isSecurity;
    }
}
