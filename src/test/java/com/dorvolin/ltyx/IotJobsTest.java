/*
 * Drives IOTModule's device jobs through the WeexPage bridge, the way a JS page would, and checks
 * each answer the module writes back to the page log. ask adds a callback label to the arguments,
 * calls the module, waits up to 30 seconds for the matching answer line, and parses it as JSON.
 * started and signedIn bring the SDK to status 2 and the login state to 2, and they act only when
 * that state is not reached yet. This lets a test run whether or not an earlier test left the
 * singleton SDK started or signed in. The tests cover starting and stopping the SDK, cloud login,
 * the Wi-Fi name, provisioning, device binding and attributes, and a shared-device delete sent to
 * a local HTTP server.
 */
package com.dorvolin.ltyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvolin.ltyx.dialog.SmartConfigDialog;
import com.galdarix.library.common.util.NetworkUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/** The device jobs of IOTModule, called through the bridge as the app's JS pages call them. */
@RunWith(RobolectricTestRunner.class)
public class IotJobsTest {

    /**
     * The user token put into LOGIN, the JSON argument that the Login job takes.
     */
    static final String TOKEN = "a1b2c3d4e5f60718293a4b5c6d7e8f90";
    static final String LOGIN = "{\"userID\":\"u1001\",\"userToken\":\"" + TOKEN + "\"}";

    /**
     * A new page for each test, opened in openPage.
     */
    private WeexPage page;

    @Before
    public void openPage() {
        page = new WeexPage();
    }

    /** Calls IOTModule.method with a trailing callback label and waits for its answer. */
    private JSONObject ask(String method, Object... args) {
        // The label ends with the current log size, so a second call of the same method after one
        // answer gets a different label, e.g. getLoginState0 and then getLoginState1.
        String label = method + page.lines.size();
        // The label becomes one extra last argument, which is the callback the module answers
        // through.
        Object[] all = java.util.Arrays.copyOf(args, args.length + 1);
        all[args.length] = label;
        page.call("IOTModule", method, all);
        // await looks for the logged line that starts with "label <- ". A null result after 30
        // seconds fails the assertNotNull, with the method's name in the message.
        String answer = page.await(label + " <- ", 30000);
        assertNotNull(method + " answered", answer);
        return JSON.parseObject(answer);
    }

    private void started() {
        // Status 2 is what the tests treat as started, and 0 as stopped. initIOT is sent only when
        // the SDK is not started yet.
        if (ask("getSDKState").getIntValue("status") != 2) {
            assertEquals("success", ask("initIOT", "{\"appId\":\"MB-LTYX-0001\",\"appKey\":\"k\"}").getString("status"));
        }
    }

    private void signedIn() {
        started();
        // After Login reports success, the login state is polled up to 100 times, 50 ms apart,
        // which gives it about 5 seconds to reach 2.
        if (ask("getLoginState").getIntValue("status") != 2) {
            JSONObject login = ask("Login", LOGIN);
            assertEquals(login.toString(), "success", login.getString("status"));
            for (int i = 0; i < 100 && ask("getLoginState").getIntValue("status") != 2; i++) {
                page.waitFor(50);
            }
        }
    }

    @Test
    public void sdkLifecycle() {
        started();
        assertEquals(2, ask("getSDKState").getIntValue("status"));
        // getClientID is called directly rather than through ask. Its answer is only checked to be
        // longer than two characters and is never parsed as JSON.
        page.call("IOTModule", "getClientID", "id");
        assertTrue(page.await("id <- ", 1000).length() > 2);
        // stopSDK takes no callback, so the stop is seen by polling getSDKState until it reads 0,
        // up to 200 times at 50 ms, about 10 seconds.
        page.call("IOTModule", "stopSDK");
        for (int i = 0; i < 200 && ask("getSDKState").getIntValue("status") != 0; i++) {
            page.waitFor(50);
        }
        assertEquals(0, ask("getSDKState").getIntValue("status"));

        // Started again, the SDK takes the Wi-Fi multicast lock again.
        started();
        // The lock is read by reflection from NetworkUtils's static multicastLock field.
        WifiManager.MulticastLock lock = ReflectionHelpers.getStaticField(NetworkUtils.class, "multicastLock");
        assertTrue(lock.isHeld());
    }

    @Test
    public void cloudLoginAndLogout() {
        signedIn();
        assertEquals(2, ask("getLoginState").getIntValue("status"));
        // Logging out drops the login state to 0. A login with an empty userToken then answers
        // failure.
        assertEquals("success", ask("LogoutCallback").getString("status"));
        assertEquals(0, ask("getLoginState").getIntValue("status"));
        assertEquals("failure", ask("Login", "{\"userID\":\"u1001\",\"userToken\":\"\"}").getString("status"));
    }

    @Test
    public void wifiNameAndSettings() {
        // The method name fecthSSID is used as the module spells it. The ssid in the answer must
        // equal WeexPage.SSID.
        JSONObject ssid = ask("fecthSSID");
        assertEquals("success", ssid.getString("status"));
        assertEquals(WeexPage.SSID, ssid.getString("ssid"));
        page.call("IOTModule", "gotoWifi");
        // gotoWifi takes no callback, so the check looks for the logged start of an intent with
        // the Wi-Fi settings action.
        assertTrue(page.lines.contains("started #Intent;action=android.settings.WIFI_SETTINGS;end"));
    }

    @Test
    public void provisioningBySmartLinkAndSoftAp() {
        signedIn();
        String router = "{\"ssid\":\"HomeNet\",\"password\":\"home-pass-2026\"}";
        // smartLinkConfig takes the router JSON, then three labels: one for progress, one for
        // success and one for failure.
        page.call("IOTModule", "smartLinkConfig", router, "progress", "linked", "failed");
        JSONObject linked = JSON.parseObject(page.await("linked <- ", 60000));
        assertEquals("success", linked.getString("status"));
        // The check passes on either that exact progress line or on more than one progress line
        // with any text.
        assertTrue(page.lines.contains("progress <- {\"bindProgress\":\"发送配置信息\",\"status\":\"progress\"}")
                || page.lines.stream().filter(l -> l.startsWith("progress <- ")).count() > 1);

        // softApConfig adds a fourth label, switch. Awaiting it with a 0 timeout checks that it
        // was already logged by the time joined answered.
        page.call("IOTModule", "softApConfig", router, "apProgress", "joined", "apFailed", "switch");
        JSONObject joined = JSON.parseObject(page.await("joined <- ", 60000));
        assertEquals("success", joined.getString("status"));
        assertTrue(page.await("switch <- ", 0) != null);
        // The two provisioning runs must report different devices.
        assertTrue(!joined.getString("device").equals(linked.getString("device")));

        // With the password "short" the failure label must answer within 5 seconds.
        page.call("IOTModule", "smartLinkConfig", "{\"ssid\":\"HomeNet\",\"password\":\"short\"}", "p", "ok", "bad");
        assertNotNull(page.await("bad <- ", 5000));

        // the progress dialog built with a theme of the caller's shows the same layout
        SmartConfigDialog themed = new SmartConfigDialog(page.activity, R.style.notitle_dialog);
        assertNotNull(themed.findViewById(R.id.btn_cancel_text));
    }

    @Test
    public void bindUnbindConnectReadWrite() {
        signedIn();
        // The washer is bound and then unbound. Unbinding an id that matches no device answers
        // with an errorMsg instead of a status.
        String washer = "0007A8B10002";
        assertEquals("success", ask("bindDevice", washer).getString("status"));
        assertEquals("success", ask("unBindDevice", washer).getString("status"));
        assertEquals("暂无设备", ask("unBindDevice", "NO-SUCH-DEVICE").getString("errorMsg"));

        String ac = "0007A8B10001";
        assertEquals("success", ask("connectDevice", ac).getString("status"));
        // Connecting logs a DeviceUpdateState event line.
        assertNotNull(page.await("event DeviceUpdateState ", 5000));
        // A write answers with the written value, and the following read returns that same value.
        assertEquals("22", ask("writeAttributeWithDeviceId", ac, "targetTemperature", "22").getString("value"));
        assertEquals("22", ask("readAttributeWithDeviceId", ac, "targetTemperature").getString("value"));
        String pushed = "\"targetTemperature\":{\"targetTemperature\":\"22\"}";
        // The pushed attribute can arrive after the read, so the log is polled up to 100 times at
        // 50 ms for a line with that fragment. The fragment must then sit on a
        // DeviceUpdateAttribute event line.
        for (int i = 0; i < 100 && page.lines.stream().noneMatch(l -> l.contains(pushed)); i++) {
            page.waitFor(50);
        }
        assertTrue(page.lines.stream().anyMatch(l -> l.startsWith("event DeviceUpdateAttribute") && l.contains(pushed)));
        // In attributeDict each attribute name maps to an object that holds the value under that
        // same name again.
        JSONObject all = ask("allAttributeWithDeviceId", ac);
        assertEquals("22", all.getJSONObject("attributeDict").getJSONObject("targetTemperature")
                .getString("targetTemperature"));
        // Reading an attribute the device lacks answers failure.
        assertEquals("failure", ask("readAttributeWithDeviceId", ac, "noSuchAttribute").getString("status"));
        assertEquals("success", ask("disconnectDevice", ac).getString("status"));
    }

    @Test
    public void sharedDeviceDeleteOverHttp() throws Exception {
        AtomicReference<String> seen = new AtomicReference<>();
        // Port 0 lets the system pick a free port. The handler records the request method, the URI
        // and the accessToken header, and replies with retCode 00000.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            seen.set(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("accessToken"));
            byte[] body = "{\"retCode\":\"00000\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/share/0007A8B10001";
            // shareDeviceDelete takes the URL, a JSON object whose accessToken is sent as a
            // request header, and a label.
            page.call("IOTModule", "shareDeviceDelete", url, "{\"accessToken\":\"tk-1\"}", "deleted");
            // The answer is the response body as a JSON string, so it is wrapped in quotes and its
            // inner quotes are escaped.
            assertEquals("\"{\\\"retCode\\\":\\\"00000\\\"}\"", page.await("deleted <- ", 10000));
            assertEquals("DELETE /share/0007A8B10001 tk-1", seen.get());
        } finally {
            // The server is stopped in finally, so it goes away even when an assertion fails.
            server.stop(0);
        }
        // With the service gone the page is told of the failure.
        page.call("IOTModule", "shareDeviceDelete", "http://localhost:" + server.getAddress().getPort() + "/share/0007A8B10001",
                "{\"accessToken\":\"tk-1\"}", "gone");
        // Once the server is stopped, the same port no longer answers, and the page gets a JSON
        // answer with status failure.
        assertEquals("failure", JSON.parseObject(page.await("gone <- ", 10000)).getString("status"));
    }
}
