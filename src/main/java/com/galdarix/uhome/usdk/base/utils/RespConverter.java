/*
 * Turns a BasicResp into a uSDKError, returning null when the response itself is null.
 */
package com.galdarix.uhome.usdk.base.utils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.json.BasicResp;

public class RespConverter {

    public static uSDKError toError(BasicResp resp) {
        uSDKError error = null;
        if (resp == null) {
            uSDKLogger.w("resp2Error param resp is null");
        } else {
            ErrorConst result = ErrorConst.getErrorConstById(resp.getErrNo());
            // For the internal-error case, the error keeps the response's raw errNo as its code
            // but takes ERR_INTERNAL's description.
            if (result == ErrorConst.ERR_INTERNAL) {
                error = new uSDKError(resp.getErrNo());
                error.setDescription(ErrorConst.ERR_INTERNAL.getErrorInfo());
            } else {
                error = result.toError();
            }
            // A reason of 0 means none; any other value is stored as text, e.g. 12 becomes "12".
            error.setFailureReason(resp.getReason() != 0 ? resp.getReason() + "" : null);
        }
        return error;
    }
}
