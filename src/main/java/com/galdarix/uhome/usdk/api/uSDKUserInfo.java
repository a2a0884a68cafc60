/*
 * Pairs a user ID with a token; the pair can only be set through Builder, which writes the private
 * fields directly, and both stay null if not given.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.usdk.base.annotation.ApiAnnotation;

/**
 * 用户信息
 */
@ApiAnnotation
public class uSDKUserInfo {
    private String userID;  //用户唯一标识
    private String userToken;  //用户令牌

    public String getUserID() {
        return userID;
    }

    public String getUserToken() {
        return userToken;
    }

    /**
     * 建造者工厂，用于构建uSDKUserInfo
     */
    @ApiAnnotation
    public static class Builder {
        private String userID;
        private String userToken;

        @ApiAnnotation
        public Builder setUserID(String userID) {
            this.userID = userID;
            return this;
        }

        @ApiAnnotation
        public Builder setUserToken(String userToken) {
            this.userToken = userToken;
            return this;
        }

        @ApiAnnotation
        public uSDKUserInfo build() {
            // A new instance on every call, so a reused builder does not change earlier results.
            uSDKUserInfo userInfo = new uSDKUserInfo();
            userInfo.userID = this.userID;
            userInfo.userToken = this.userToken;
            return userInfo;
        }
    }
}
