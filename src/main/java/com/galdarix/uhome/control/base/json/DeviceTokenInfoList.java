/*
 * JSON holder for the token list reply: retCode is kept as a string and tokenList as an array of
 * DeviceTokenInfo.
 */
package com.galdarix.uhome.control.base.json;

import com.galdarix.library.json.annotation.JsonKey;

/**
 * Reply of the cloud device token list request: the cloud return code ("00000" on success) and
 * the token entries.
 */
public class DeviceTokenInfoList {

    @JsonKey(name = "retCode")
    private String retCode;

    @JsonKey(name = "tokenList")
    private DeviceTokenInfo[] tokenList;

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    /**
     * Returns the stored array itself, so a caller's changes to its elements show up here; it
     * stays null until set.
     */
    public DeviceTokenInfo[] getTokenList() {
        return tokenList;
    }

    public void setTokenList(DeviceTokenInfo[] tokenList) {
        this.tokenList = tokenList;
    }
}
