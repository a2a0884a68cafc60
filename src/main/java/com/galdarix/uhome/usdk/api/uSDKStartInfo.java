/*
 * Carries the values used to start the SDK: app credentials, user identity and device gateway
 * credentials. It is a mutable bean with no constructor logic, so every field stays null until its
 * setter is called. No setter validates or trims its input.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.usdk.base.annotation.ApiAnnotation;

/**
 * 启动信息
 */
@ApiAnnotation
public class uSDKStartInfo {
    private String appID; //申请应用的应用标识
    private String appKey; //申请应用的应用密钥
    private String secretKey; //申请应用的秘钥

    private String userID;  //用户唯一标识
    private String userToken;  //用户令牌

    /**
     * No default value and no checks, like the other fields; it is set only through
     * setUserClientID.
     */
    private String userClientID;
    private String gatewayKey;  // 设备的网关密钥
    private String gatewaySecret;// 设备的网关秘钥

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getUserClientID() {
        return userClientID;
    }

    public void setUserClientID(String userClientID) {
        this.userClientID = userClientID;
    }

    public String getGatewayKey() {
        return gatewayKey;
    }

    public void setGatewayKey(String gatewayKey) {
        this.gatewayKey = gatewayKey;
    }

    public String getGatewaySecret() {
        return gatewaySecret;
    }

    public void setGatewaySecret(String gatewaySecret) {
        this.gatewaySecret = gatewaySecret;
    }

    /**
     * Prints all eight fields in declaration order; unset fields show as the text null inside the
     * quotes.
     */
    @Override
    public String toString() {
        return "uSDKStartInfo{" +
                "appID='" + appID + '\'' +
                ", appKey='" + appKey + '\'' +
                ", secretKey='" + secretKey + '\'' +
                ", userID='" + userID + '\'' +
                ", userToken='" + userToken + '\'' +
                ", userClientID='" + userClientID + '\'' +
                ", gatewayKey='" + gatewayKey + '\'' +
                ", gatewaySecret='" + gatewaySecret + '\'' +
                '}';
    }
}
