/*
 * Mutable holder of a sign-in outcome: a result string, a message and a map of extra values; no
 * field is checked or defaulted, so each may be null.
 */
package com.dranonex.framework.extend.bean;

import java.util.Map;

/**
 * Result of a third-party sign-in as sent to JS.
 */
public class ShareSDKAuthInfo {

    private String result;
    private String resultMessage;
    /**
     * The map reference is stored and returned as is, so later changes to that map show through.
     */
    private Map<String, Object> resultInfo;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public Map<String, Object> getResultInfo() {
        return resultInfo;
    }

    public void setResultInfo(Map<String, Object> resultInfo) {
        this.resultInfo = resultInfo;
    }
}
