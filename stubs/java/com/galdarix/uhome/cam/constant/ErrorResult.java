// Stand-in for the camera SDK's result codes (see HCDevManager).
package com.galdarix.uhome.cam.constant;

public enum ErrorResult {
    SUCCESS("0", "success"),
    QR_CODE_FAILED("1001", "cannot make the QR code"),
    BIND_TIMEOUT("1002", "no camera was bound in time");

    private final String errorCode;
    private final String errorInfo;

    ErrorResult(String errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }
}
