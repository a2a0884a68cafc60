/*
 * Checked exception for configuration failures that carries a numeric code and a message. The code
 * is read back with getErrorNum, and logError writes the message to the error log.
 */
package com.galdarix.uhome.config.exception;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.api.ErrorConst;

public class ConfigException extends Exception {

    public static final int ERROR_CODE_ERROR = 2;
    public static final int ERROR_CODE_TIMEOUT = 3;
    /**
     * Takes the SDK-wide start-failure id from ErrorConst rather than a local number.
     */
    public static final int ERROR_START_FAILED_ID = ErrorConst.ERR_USDK_START_FAILED.getErrorId();

    private int errorNum = 0;
    private String errorInfo;

    public ConfigException(int errorNum, String errorInfo) {
        this.errorNum = errorNum;
        this.errorInfo = errorInfo;
    }

    public void logError() {
        uSDKLogger.e(errorInfo);
    }

    public int getErrorNum() {
        return this.errorNum;
    }
}
