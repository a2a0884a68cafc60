/*
 * Checks uSDKPing and the SDK's DNS and network trace events against loopback hosts.
 * SdkFlowsTest.phoneOnWifi brings the SDK up before each test. Pings keeps either the result list
 * or the error from pingWithURLs and waits up to 30 seconds for it through SdkFlowsTest.await.
 * first then requires that a list came back. Trace nodes are fetched by kind, "dns" or "net", from
 * MobEvent.events and checked field by field.
 */
package com.galdarix.uhome.usdk.api;

import static com.galdarix.uhome.usdk.api.SdkFlowsTest.TOKEN;
import static com.galdarix.uhome.usdk.api.SdkFlowsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.galdarix.uhome.uAnalytics.MobEvent;
import com.galdarix.uhome.usdk.api.SdkFlowsTest.Result;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKResultCallback;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** uSDKPing, and the network and DNS tracers, on loopback hosts (the system ping program). */
@RunWith(RobolectricTestRunner.class)
public class PingFlowsTest {

    /** Outcome of pingWithURLs: the results, or the error. */
    static final class Pings implements IuSDKResultCallback<List<uSDKPingResult>> {
        /**
         * One slot holds either the List or the uSDKErrorConst, so callers tell success from
         * failure by its type.
         */
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override public void onSuccess(List<uSDKPingResult> results) { value.set(results); }
        @Override public void onFail(uSDKErrorConst error) { value.set(error); }

        Object get() {
            await(() -> value.get() != null, 30000);
            return value.get();
        }

        uSDKPingResult first() {
            Object v = get();
            assertTrue(String.valueOf(v), v instanceof List);
            // The cast to a list of results rests on the instanceof check above.
            return ((List<uSDKPingResult>) v).get(0);
        }
    }

    static List<String> urls(String host) {
        return Collections.singletonList(host);
    }

    @Before
    public void started() {
        // A new SdkFlowsTest is made only to run its phoneOnWifi setup.
        new SdkFlowsTest().phoneOnWifi();
    }

    @Test
    public void pingLoopbackHost() {
        Pings pings = new Pings();
        // Pinging localhost sends three 64-byte packets and gets all three back, with one result
        // per sequence number. The fastest, average and slowest times must come in that order.
        uSDKPing.getInstance().pingWithURLs(urls("localhost"), pings);
        uSDKPingResult r = pings.first();
        assertEquals("localhost", r.getUrl());
        assertEquals(3, r.getSendCount());
        assertEquals(3, r.getReceiveCount());
        assertEquals(0.0, r.getPacketLossRate(), 0);
        assertEquals(64, r.getPacketLength());
        assertEquals(3, r.getSequenceNumber2Result().size());
        assertTrue(r.getFastestTimeCost() <= r.getAverageTimeCost()
                && r.getAverageTimeCost() <= r.getSlowestTimeCost());
    }

    @Test
    public void unknownHostAndStops() {
        // a name nobody resolves: nothing is sent
        Pings unknown = new Pings();
        // An unresolvable name still succeeds with a result list, but nothing is sent and there
        // are no sequence results.
        uSDKPing.getInstance().pingWithURLs(urls("nowhere.invalid"), unknown);
        uSDKPingResult r = unknown.first();
        assertEquals(0, r.getSendCount());
        assertTrue(r.getSequenceNumber2Result().isEmpty());

        // no host at all: the run fails and says so
        Pings none = new Pings();
        // An empty host list fails with ERR_INTERNAL instead of returning an empty list.
        uSDKPing.getInstance().pingWithURLs(Collections.emptyList(), none);
        assertEquals(uSDKErrorConst.ERR_INTERNAL, none.get());

        // stopped while running: the stop and the ping both report it
        Pings running = new Pings();
        // stopPing is called while the ping runs. The stop's Result reports the id of
        // ERR_USDK_PING_IS_STOPED, and the ping's own callback gets that error constant.
        uSDKPing.getInstance().pingWithURLs(urls("localhost"), running);
        Result<Void> stop = new Result<>();
        uSDKPing.getInstance().stopPing(stop);
        assertEquals(uSDKErrorConst.ERR_USDK_PING_IS_STOPED.getErrorId(), stop.get());
        assertEquals(uSDKErrorConst.ERR_USDK_PING_IS_STOPED, running.get());

        // nothing running: stopping is fine
        Result<Void> idle = new Result<>();
        // With no ping running, the stop reports ok.
        uSDKPing.getInstance().stopPing(idle);
        assertEquals("ok", idle.get());
    }

    @Test
    public void stoppedSdkRefusesAndStartTracesDns() {
        Result<Void> stopped = new Result<>();
        // Once the SDK is stopped, both pingWithURLs and stopPing answer ERR_USDK_UNSTARTED.
        uSDKManager.getSingleInstance().stopSDK(stopped);
        assertEquals("ok", stopped.get());
        Pings pings = new Pings();
        uSDKPing.getInstance().pingWithURLs(urls("localhost"), pings);
        assertEquals(uSDKErrorConst.ERR_USDK_UNSTARTED, pings.get());
        Result<Void> stop = new Result<>();
        uSDKPing.getInstance().stopPing(stop);
        assertEquals(uSDKErrorConst.ERR_USDK_UNSTARTED.getErrorId(), stop.get());

        // a start resolves the SDK's host names (res/values/arrays.xml "hostname") into a DNS trace node
        int before = MobEvent.events("dns").size();
        new SdkFlowsTest().phoneOnWifi();
        await(() -> MobEvent.events("dns").size() > before, 10000);
        HashMap<String, String> dns = MobEvent.events("dns").get(before);
        // The DNS node maps each resolved host name to its address, so localhost maps to the
        // loopback address. The node also carries aId.
        assertEquals(InetAddress.getLoopbackAddress().getHostAddress(), dns.get("localhost"));
        assertEquals("MB-TEST-0000", dns.get("aId"));
    }

    @Test
    public void networkTraceOfGatewayAndRouter() {
        // the phone's router is this machine; the user's gateway a loopback name
        Context ctx = ServiceConfig.getInstance().getContext();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = ByteBuffer.wrap(InetAddress.getLoopbackAddress().getAddress())
                .order(ByteOrder.LITTLE_ENDIAN).getInt();
        shadowOf((WifiManager) ctx.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // The phone-state permission is granted and a subscriber id is set before the gateway is
        // connected.
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE))
                .setSubscriberId("460001234567890");

        uSDKDeviceManager dm = uSDKDeviceManager.getSingleInstance();
        Result<Void> out = new Result<>();
        // The gateway is disconnected first, so the connect below starts without a gateway
        // session.
        dm.disconnectToGateway(out);
        assertEquals("ok", out.get());
        Result<Void> in = new Result<>();
        // The connect uses the token, the host localhost and port 56811.
        dm.connectToGateway(TOKEN, "localhost", 56811, in);
        assertEquals("ok", in.get());
        // a round pings both every minute; the first comes at once unless an earlier login's loop runs
        await(() -> !reachedBoth().isEmpty(), 75000);
        // In the first node where nothing was lost, tk must equal the token, ntype and sp must be
        // "1", and neither its nor ats may be "-1".
        HashMap<String, String> net = reachedBoth().get(0);
        assertEquals(TOKEN, net.get("tk"));
        assertEquals("1", net.get("ntype"));
        assertEquals("1", net.get("sp"));
        assertNotEquals("-1", net.get("its"));
        assertNotEquals("-1", net.get("ats"));

        Result<Void> gone = new Result<>();
        // The gateway is disconnected again at the end.
        dm.disconnectToGateway(gone);
        assertEquals("ok", gone.get());
    }

    /** Network trace nodes in which the gateway and all router packets came back. */
    static List<HashMap<String, String>> reachedBoth() {
        List<HashMap<String, String>> found = new java.util.ArrayList<>();
        for (HashMap<String, String> n : MobEvent.events("net")) {
            // A node is kept only when both ilost and alost are "0".
            if ("0".equals(n.get("ilost")) && "0".equals(n.get("alost"))) {
                found.add(n);
            }
        }
        return found;
    }
}
