// Stand-in for the camera SDK's result (see HCDevManager): a result code and its data (the QR image).
package com.galdarix.uhome.cam.model;

import com.galdarix.uhome.cam.constant.ErrorResult;

public class HCResult {

    private final ErrorResult result;
    private final Object resultData;

    public HCResult(ErrorResult result, Object resultData) {
        this.result = result;
        this.resultData = resultData;
    }

    public String getErrorCode() {
        return result.getErrorCode();
    }

    public String getErrorInfo() {
        return result.getErrorInfo();
    }

    public Object getResultData() {
        return resultData;
    }
}
