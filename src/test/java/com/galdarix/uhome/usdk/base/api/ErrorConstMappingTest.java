/*
 * Checks how native error codes turn into constants: getErrorConstById resolves a known id to its
 * ErrorConst with a second id attached, and an unknown id to ERR_INTERNAL keeping the unknown code
 * as its second id. uSDKErrorConst.getErrorConst carries both ids over to the public constant,
 * with null giving ERR_INTERNAL. It also checks that RespConverter.toError keeps an unknown code
 * and that uSDKError.matches compares codes only.
 */
package com.galdarix.uhome.usdk.base.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.utils.RespConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorConstMappingTest {

    @Test
    public void nativeCodesMapToTheirConstantsAndOnToThePublicOnes() {
        int timeoutId = ErrorConst.ERR_USDK_TIMEOUT.getErrorId();
        ErrorConst known = ErrorConst.getErrorConstById(timeoutId, 7);
        assertSame(ErrorConst.ERR_USDK_TIMEOUT, known);
        assertEquals(7, known.getSecondErrorId());
        // The one-argument overload resolves 0 to RET_USDK_OK.
        assertSame(ErrorConst.RET_USDK_OK, ErrorConst.getErrorConstById(0));

        uSDKErrorConst published = uSDKErrorConst.getErrorConst(known);
        assertSame(uSDKErrorConst.ERR_USDK_TIMEOUT, published);
        assertEquals(timeoutId, published.getErrorId());
        assertEquals(7, published.getSecondErrorId());
        assertSame(uSDKErrorConst.ERR_INTERNAL, uSDKErrorConst.getErrorConst(null));
    }

    @Test
    public void unknownNativeCodeBecomesAnInternalErrorKeepingTheCode() {
        int internalId = ErrorConst.ERR_INTERNAL.getErrorId();
        assertSame(ErrorConst.ERR_INTERNAL, ErrorConst.getErrorConstById(-99999));
        // The unknown code is stored as the shared constant's second id, so this reads the value
        // left by the call just above.
        assertEquals(-99999, ErrorConst.ERR_INTERNAL.getSecondErrorId());
        // the shared constant keeps its own id for later internal errors
        assertEquals(internalId, ErrorConst.ERR_INTERNAL.getErrorId());
        assertEquals(internalId, ErrorConst.getCustomInternalErrorConst(3).getErrorId());

        // A response carrying the unknown code -88888 yields an error keeping that code, with
        // ERR_INTERNAL's text as description and no failure reason.
        uSDKError error = RespConverter.toError(new BasicResp(1, -88888));
        assertEquals(-88888, error.getCode());
        assertEquals(ErrorConst.ERR_INTERNAL.getErrorInfo(), error.getDescription());
        assertEquals(null, error.getFailureReason());
    }

    @Test
    public void errorsMatchConstantsByCodeOnly() {
        uSDKError error = ErrorConst.ERR_USDK_TIMEOUT.toError();
        // The description is changed to show that matches ignores it.
        error.setDescription("other");
        assertEquals(true, error.matches(ErrorConst.ERR_USDK_TIMEOUT));
        assertEquals(true, error.matches(uSDKErrorConst.ERR_USDK_TIMEOUT.toError()));
        assertEquals(false, error.matches(ErrorConst.RET_USDK_OK));
        assertEquals(false, error.matches(null));
    }
}
