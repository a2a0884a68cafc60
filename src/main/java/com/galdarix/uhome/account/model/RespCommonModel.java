/*
 * Holds the return code and message that every reply shares, and subclasses add the parts specific
 * to each call; the no-argument constructor leaves both null until they are set.
 */
package com.galdarix.uhome.account.model;

/**
 * Common part of every account server reply: retCode ("00000" on success) and retInfo.
 */
public class RespCommonModel {

    private String retCode;
    private String retInfo;

    public RespCommonModel() {
    }

    public RespCommonModel(String retCode, String retInfo) {
        this.retCode = retCode;
        this.retInfo = retInfo;
    }

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getRetInfo() {
        return retInfo;
    }

    public void setRetInfo(String retInfo) {
        this.retInfo = retInfo;
    }

    @Override
    public String toString() {
        // A field that is null prints as "null".
        return "RespCommonModel{retCode=" + retCode + ", retInfo=" + retInfo + "}";
    }
}
