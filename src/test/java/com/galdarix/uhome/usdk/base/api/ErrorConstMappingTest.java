/*
 * Checks how native error codes become ErrorConst constants, how those map to the public
 * uSDKErrorConst ones, and how errors compare. Lookups return shared constants and record codes on
 * them, so restoreInternal puts ERR_INTERNAL's id back after each test.
 */
package com.galdarix.uhome.usdk.base.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.galdarix.uhome.usdk.api.uSDKErrorConst;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.utils.RespConverter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class ErrorConstMappingTest {

    /**
     * Read when the test instance is created, which is before the test body can overwrite it.
     */
    private final int internalId = ErrorConst.ERR_INTERNAL.getErrorId();

    /** An unknown code is written into the shared ERR_INTERNAL constant; put its own id back. */
    @After
    public void restoreInternal() throws Exception {
        // setErrorId is not public, so reflection is used to reset the shared constant.
        Method setErrorId = ErrorConst.class.getDeclaredMethod("setErrorId", int.class);
        setErrorId.setAccessible(true);
        setErrorId.invoke(ErrorConst.ERR_INTERNAL, internalId);
    }

    @Test
    public void nativeCodesMapToTheirConstantsAndOnToThePublicOnes() {
        int timeoutId = ErrorConst.ERR_USDK_TIMEOUT.getErrorId();
        // The lookup returns the shared constant itself, with the second id 7 recorded on it.
        ErrorConst known = ErrorConst.getErrorConstById(timeoutId, 7);
        assertSame(ErrorConst.ERR_USDK_TIMEOUT, known);
        assertEquals(7, known.getSecondErrorId());
        assertSame(ErrorConst.RET_USDK_OK, ErrorConst.getErrorConstById(0));

        uSDKErrorConst published = uSDKErrorConst.getErrorConst(known);
        assertSame(uSDKErrorConst.ERR_USDK_TIMEOUT, published);
        assertEquals(timeoutId, published.getErrorId());
        assertEquals(7, published.getSecondErrorId());
        // A null constant maps to the public ERR_INTERNAL.
        assertSame(uSDKErrorConst.ERR_INTERNAL, uSDKErrorConst.getErrorConst(null));
    }

    @Test
    public void unknownNativeCodeBecomesAnInternalErrorKeepingTheCode() {
        // The unknown code -99999 is written into the shared ERR_INTERNAL, so its id reads -99999
        // afterwards.
        assertSame(ErrorConst.ERR_INTERNAL, ErrorConst.getErrorConstById(-99999));
        assertEquals(-99999, ErrorConst.ERR_INTERNAL.getErrorId());

        // The converted error keeps the raw code -88888 but takes its description from
        // ERR_INTERNAL and has no failure reason.
        uSDKError error = RespConverter.toError(new BasicResp(1, -88888));
        assertEquals(-88888, error.getCode());
        assertEquals(ErrorConst.ERR_INTERNAL.getErrorInfo(), error.getDescription());
        assertEquals(null, error.getFailureReason());
    }

    @Test
    public void errorsMatchConstantsByCodeOnly() {
        uSDKError error = ErrorConst.ERR_USDK_TIMEOUT.toError();
        error.setDescription("other");
        // Matching compares codes only: a changed description still matches, an error built from
        // the public constant matches too, and null never matches.
        assertEquals(true, error.matches(ErrorConst.ERR_USDK_TIMEOUT));
        assertEquals(true, error.matches(uSDKErrorConst.ERR_USDK_TIMEOUT.toError()));
        assertEquals(false, error.matches(ErrorConst.RET_USDK_OK));
        assertEquals(false, error.matches(null));
    }
}
