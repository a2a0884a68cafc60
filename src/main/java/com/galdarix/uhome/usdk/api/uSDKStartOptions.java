/*
 * Holds the region, app ID, app key and feature flags passed at start-up. The outer class has no
 * setters. Builder fills its private fields directly, which the language allows because Builder is
 * nested inside it. Unset values default to 0 for area and features and to null for appID and
 * appKey.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.usdk.base.annotation.ApiAnnotation;

/**
 * 初始化参数
 */
@ApiAnnotation
public class uSDKStartOptions {
    private int area;  //地域信息
    private String appID; //申请应用的应用标识
    private String appKey; //申请应用的应用密钥
    private int features;  //应用功能标识位

    public int getArea() {
        return area;
    }

    public int getFeatures() {
        return features;
    }

    public String getAppID() {
        return appID;
    }

    public String getAppKey() {
        return appKey;
    }

    @Override
    public String toString() {
        return "uSDKStartOptions{" +
                "area=" + area +
                ", features=" + features +
                ", appID='" + appID + '\'' +
                ", appKey='" + appKey + '\'' +
                '}';
    }

    /**
     * 建造者工厂
     */
    @ApiAnnotation
    public static class Builder {
        private String appID; //申请应用的应用标识
        private String appKey; //申请应用的应用密钥
        private int features = 0;  //应用功能标识位
        private int area = 0;  //地域信息

        @ApiAnnotation
        public Builder setArea(int area) {
            this.area = area;
            return this;
        }

        @ApiAnnotation
        public Builder setAppID(String appID) {
            this.appID = appID;
            return this;
        }

        @ApiAnnotation
        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        @ApiAnnotation
        public Builder setFeatures(int features) {
            this.features = features;
            return this;
        }

        @ApiAnnotation
        public uSDKStartOptions build() {
            // Each call creates a separate instance from the builder's current values, so later
            // builder changes never alter options that were already built.
            uSDKStartOptions options = new uSDKStartOptions();
            options.area = this.area;
            options.features = this.features;
            options.appID = this.appID;
            options.appKey = this.appKey;
            return options;
        }
    }
}
