/*
 * A mutable holder for one configuration outcome: a device, an error and a mode string. Setters
 * fill it and getters read it back. No field is checked or given a default, so any of them can be
 * null when read.
 */
package com.galdarix.uhome.usdk.api;

/**
 * Outcome of a device configuration: the device found, the error, and the config mode it used.
 */
class APSmartConfigResult {
    private uSDKDevice device;
    private uSDKErrorConst resultError;
    /**
     * The config mode is plain text, and nothing here limits its values.
     */
    private String scm;

    public uSDKDevice getDevice() {
        return device;
    }

    public void setDevice(uSDKDevice device) {
        this.device = device;
    }

    public uSDKErrorConst getResultError() {
        return resultError;
    }

    public void setResultError(uSDKErrorConst resultError) {
        this.resultError = resultError;
    }

    public String getScm() {
        return scm;
    }

    public void setScm(String scm) {
        this.scm = scm;
    }
}
