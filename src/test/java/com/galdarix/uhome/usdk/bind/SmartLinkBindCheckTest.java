/*
 * Exercises SmartLinkBinder.validate on SmartLinkBindInfo built from an SSID, password and
 * timeout, with a user token set before each test. Accepted bounds are a 32-character SSID, an
 * 8-character or empty password, and timeouts of 30 and 180. Password length is checked first and
 * reported alone, other bad parameters are listed together in the failure reason, and a missing
 * token gives its own error. It also checks that the builders' copy constructors keep the timeout
 * and the IoT device BSSID.
 */
package com.galdarix.uhome.usdk.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartLinkBindCheckTest {

    @Before
    public void loggedIn() {
        // validate needs a token set; needsTheUserToken clears it to see the error.
        ServiceConfig.getInstance().setToken("token");
    }

    private static uSDKError check(String ssid, String password, int timeout) {
        SmartLinkBindInfo info = new SmartLinkBindInfo.Builder().routerInfo(ssid, password).timeout(timeout).build();
        return new SmartLinkBinder(info).validate();
    }

    @Test
    public void acceptsTheBounds() {
        assertEquals(ErrorConst.RET_USDK_OK.getErrorId(), check("12345678901234567890123456789012", "12345678", 30).getCode());
        // An empty password is accepted, although a 7-character one is rejected.
        assertEquals(ErrorConst.RET_USDK_OK.getErrorId(), check("home", "", 180).getCode());
    }

    @Test
    public void rejectsPasswordLengthBeforeOtherChecks() {
        // The empty SSID and the timeout of 10 are invalid as well, yet only the password error is
        // returned.
        uSDKError error = check("", "1234567", 10);
        assertEquals(ErrorConst.ERR_USDK_PASSWORD_LENGTH_INVALID.getErrorId(), error.getCode());
    }

    @Test
    public void listsEveryInvalidParameter() {
        uSDKError error = check("123456789012345678901234567890123", "12345678", 181);
        assertEquals(ErrorConst.ERR_USDK_INVALID_PARAM.getErrorId(), error.getCode());
        // Each bad parameter appears as name=value, comma-separated, SSID before timeout: 33
        // characters exceed 32 and 181 exceeds 180; a single bad value such as 29, below 30,
        // appears alone.
        assertEquals("ssid=123456789012345678901234567890123,timeout=181", error.getFailureReason());
        assertEquals("timeout=29", check("home", "12345678", 29).getFailureReason());
    }

    @Test
    public void copiedBindInfoKeepsTheTimeoutAndIotBssid() {
        QRCodeBindInfo qrCode = new QRCodeBindInfo.Builder().code("c").timeout(45).build();
        assertEquals(45, new QRCodeBindInfo.Builder(qrCode).build().getTimeout());
        SoftApBindInfo softAp = new SoftApBindInfo.Builder().routerInfo("home", "", "12345678")
                .iotDevBssid("aa:bb:cc:dd:ee:ff").timeout(60).build();
        SoftApBindInfo copy = new SoftApBindInfo.Builder(softAp).build();
        assertEquals(60, copy.getTimeout());
        assertEquals(softAp.getIotDevBssid(), copy.getIotDevBssid());
        assertNotNull(copy.getIotDevBssid());
    }

    @Test
    public void needsTheUserToken() {
        // With no token, validate returns the gateway-interface error even though every parameter
        // is valid.
        ServiceConfig.getInstance().setToken(null);
        assertEquals(ErrorConst.ERR_USDK_CALL_CONNECT_TO_GATEWAY_INTERFACE_FIRST.getErrorId(),
                check("home", "12345678", 60).getCode());
    }
}
