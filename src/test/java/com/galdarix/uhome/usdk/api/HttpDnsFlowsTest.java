/*
 * Tests uSDKHTTPDNSManager.lookup with the SDK's safe-DNS feature on and off. Before each test
 * HttpDnsServer is started and the SDK is restarted with SDK_FEATURE_SAFE_DNS. After each test it
 * is restarted with no features, so later test classes resolve names normally. Besides the
 * returned addresses, each test reads the TTL of HttpDnsManager's cache entry: 600 for an answer
 * from the HTTP DNS service, 300 for the answer seen with safe DNS off.
 */
package com.galdarix.uhome.usdk.api;

import static com.galdarix.uhome.usdk.api.SdkFlowsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galdarix.library.okhttp.httpdns.HttpDnsManager;
import com.galdarix.uhome.nativestub.HttpDnsServer;
import com.galdarix.uhome.usdk.api.SdkFlowsTest.Result;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKResultCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Name resolution through the HTTP DNS service (its loopback stand-in, HttpDnsServer). */
@RunWith(RobolectricTestRunner.class)
public class HttpDnsFlowsTest {

    static final String HOST = "uws.iot-service.example";

    /** Outcome of a lookup: the addresses, or the error. */
    static final class Lookup implements IuSDKResultCallback<List<InetAddress>> {
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override public void onSuccess(List<InetAddress> addresses) { value.set(addresses); }
        @Override public void onFail(uSDKErrorConst error) { value.set(error); }

        /**
         * Returns the address list on success or the uSDKErrorConst on failure, after waiting up
         * to 20 s. It returns null if no callback arrived.
         */
        static Object of(String host) {
            Lookup l = new Lookup();
            uSDKHTTPDNSManager.getInstance().lookup(host, l);
            await(() -> l.value.get() != null, 20000);
            return l.value.get();
        }
    }

    /**
     * Calls startSDK with the given feature bits even when the SDK is already running, and
     * requires "ok", so a test can switch features in the middle.
     */
    static void features(int features) {
        Result<Void> started = new Result<>();
        uSDKManager.getSingleInstance().startSDK(new uSDKStartOptions.Builder().setAppID("MB-TEST-0000")
                .setAppKey("k").setFeatures(features).build(), started);
        assertEquals("ok", started.get());
    }

    @Before
    public void safeDns() throws Exception {
        new SdkFlowsTest().phoneOnWifi();
        // The service must be up before safe DNS is turned on and before any lookup.
        HttpDnsServer.start();
        features(uSDKManager.SDK_FEATURE_SAFE_DNS);
    }

    @After
    public void plainDns() {
        features(0);
    }

    @Test
    public void lookupThroughHttpDns() {
        assertEquals(Collections.singletonList(InetAddress.getLoopbackAddress()), Lookup.of(HOST));
        // the service's answer, kept for the lifetime it gave
        assertEquals(600, HttpDnsManager.getInstance().getCache().get(HOST).getTtl());
    }

    @Test
    public void namesTheLookupRefusesOrCannotResolve() {
        // Empty and null names are refused with ERR_USDK_INVALID_PARAM.
        assertEquals(uSDKErrorConst.ERR_USDK_INVALID_PARAM, Lookup.of(""));
        assertEquals(uSDKErrorConst.ERR_USDK_INVALID_PARAM, Lookup.of(null));
        // neither the service nor the system resolver knows it
        assertEquals(uSDKErrorConst.ERR_USDK_HTTP_DNS_ERROR, Lookup.of("nowhere.iot-service.example"));
        // an address is returned as it is, without asking or caching
        String loopback = InetAddress.getLoopbackAddress().getHostAddress();
        assertEquals(Collections.singletonList(InetAddress.getLoopbackAddress()), Lookup.of(loopback));
        // A literal address gets no cache entry.
        assertNull(HttpDnsManager.getInstance().getCache().get(loopback));
    }

    @Test
    public void safeDnsOffUsesTheSystemResolver() {
        features(0);
        assertEquals(Collections.singletonList(InetAddress.getLoopbackAddress()), Lookup.of(HOST));
        // With safe DNS off the entry carries 300 instead of 600, which shows the system resolver
        // answered.
        assertEquals(300, HttpDnsManager.getInstance().getCache().get(HOST).getTtl());
    }
}
