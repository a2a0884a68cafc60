/*
 * Runs uAccount's calls against a loopback account cloud that CloudHttpsServer.up starts before
 * each test, and gathers each asynchronous outcome in a Reply. A Reply records which of the three
 * listener callbacks fired. It also keeps running the main looper until a callback fires or 20
 * seconds pass. Argument checks fail with RETCODE_INVALID_PARAM and a fixed message, which
 * assertLocalRefusal verifies. A host that cannot be reached ends in httpError instead. uAccount
 * is a single shared instance, so the access token and the session stay in place from one call to
 * the next within a test. The last test wraps uRequestFactory's transport to record which HTTP
 * verbs actually go out.
 */
package com.galdarix.uhome.account.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.galdarix.uhome.account.api.interfaces.IAccountListener;
import com.galdarix.uhome.account.api.interfaces.IRequest;
import com.galdarix.uhome.account.model.ReqModel;
import com.galdarix.uhome.account.model.RespCommonModel;
import com.galdarix.uhome.account.model.RespModel;
import com.galdarix.uhome.account.model.uacmodel.UacDevice;
import com.galdarix.uhome.account.model.uacmodel.UacUserBase;
import com.galdarix.uhome.account.model.uwsmodel.DeviceBaseInfo;
import com.galdarix.uhome.account.util.AppUtils;
import com.galdarix.uhome.nativestub.CloudHttpsServer;
import com.galdarix.uhome.nativestub.NativeCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The account calls against the loopback account cloud (accounts block of stubs/allinone.json).
 * A refusal by the cloud comes as onResponseFailed with no retCode: uAccountRequest reads the
 * reply's code under a blanked key.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountCallsTest {

    /**
     * The access token the cloud hands out when user1 signs in.
     */
    static final String TOKEN = "a1b2c3d4e5f60718293a4b5c6d7e8f90";
    /**
     * The device id that the tests bind, rename and unbind.
     */
    static final String WASHER = "0007A8B10002";

    /** What a call reported: the reply, or "failed"/"httpError" with the model. */
    static final class Reply<T> implements IAccountListener<T> {
        /**
         * Each callback sets how last, after value or error. Because AtomicReference get and set
         * order memory like a volatile, once get sees how as non-null, the field written before it
         * is visible as well.
         */
        final AtomicReference<Object> how = new AtomicReference<>();
        T value;
        RespCommonModel error;

        @Override public void onResponseSuccess(T response) { value = response; how.set("ok"); }
        @Override public void onResponseFailed(RespCommonModel m) { error = m; how.set("failed"); }
        @Override public void onHttpError(RespCommonModel m) { error = m; how.set("httpError"); }

        /**
         * Returns "ok", "failed" or "httpError", or null if nothing arrived within 20 seconds.
         */
        Object get() {
            // Each turn idles the main looper, so any callback posted there can run, and then
            // sleeps 20 ms before checking again.
            long end = System.currentTimeMillis() + 20000;
            while (how.get() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            return how.get();
        }

        T ok() {
            // On a failure the message is the error model's text, so a refusal shows its retCode
            // and retInfo.
            assertEquals(String.valueOf(error), "ok", get());
            return value;
        }
    }

    /**
     * The shared singleton, so one test's sign-in or sign-out carries on until another call
     * changes it.
     */
    private final uAccount account = uAccount.getSingleInstance();
    private Context context;

    @Before
    public void cloudUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Started before every test, so each test has the cloud to talk to.
        CloudHttpsServer.up();
    }

    private void signIn() {
        Reply<String> in = new Reply<>();
        // The String listener receives the raw reply text, which must contain the success code
        // 00000.
        account.login(context, "user1@home.example", "home-user-2026", in);
        assertTrue(in.ok().contains("00000"));
    }

    private static void assertLocalRefusal(String retInfo, Reply<?> reply) {
        assertEquals("failed", reply.get());
        // The refusal must come as failed, with RETCODE_INVALID_PARAM and exactly the expected
        // message.
        assertEquals(Const.RETCODE_INVALID_PARAM, reply.error.getRetCode());
        assertEquals(retInfo, reply.error.getRetInfo());
    }

    @Test
    public void signInBindListAndSignOut() {
        signIn();
        assertEquals(TOKEN, account.getAccessToken());
        // Signing in fills in the user id u1 along with the token. Fetching the base info
        // afterwards leaves the id unchanged.
        assertEquals("u1", account.getUserId());
        Reply<UacUserBase> base = new Reply<>();
        account.getUserBaseInfo(context, base);
        assertEquals("u1", base.ok().getUserId());
        assertEquals("u1", account.getUserId());

        Reply<RespCommonModel> bound = new Reply<>();
        // NativeCore.bindKey derives the bind key from the device id and the token. A made-up key
        // such as "0000" is refused in checksOfTheCalls.
        account.bindDevice(context, WASHER, "Washer", NativeCore.bindKey(WASHER, TOKEN), bound);
        bound.ok();
        Reply<UacDevice[]> list = new Reply<>();
        // This overload takes two filter strings and answers with a plain array. With these
        // filters only the washer is listed.
        account.getDeviceList(context, "", "2060100010000000000000000000000000000000000000000000000000000002", list);
        assertEquals(1, list.ok().length);
        assertEquals(WASHER, list.value[0].getId());
        Reply<RespCommonModel> renamed = new Reply<>();
        account.updateNickname(context, WASHER, "Laundry", renamed);
        renamed.ok();
        Reply<DeviceBaseInfo> info = new Reply<>();
        account.getDeviceBaseInfo(context, WASHER, info);
        assertEquals(WASHER, info.ok().getDeviceId());
        Reply<RespModel> all = new Reply<>();
        // The overload without filters answers with a RespModel that holds the devices.
        account.getDeviceList(context, all);
        assertTrue(ids(all.ok().getDevices()).contains(WASHER));

        Reply<RespCommonModel> unbound = new Reply<>();
        account.unbindDevice(context, WASHER, unbound);
        unbound.ok();
        Reply<RespModel> after = new Reply<>();
        account.getDeviceList(context, after);
        // After the unbind, the full list no longer contains the washer.
        assertTrue(!ids(after.ok().getDevices()).contains(WASHER));

        Reply<RespCommonModel> out = new Reply<>();
        account.logout(context, out);
        out.ok();
        // logout clears the access token. The next device list call is then refused with the
        // invalid-token message.
        assertNull(account.getAccessToken());
        Reply<RespModel> loggedOut = new Reply<>();
        account.getDeviceList(context, loggedOut);
        assertLocalRefusal(RetInfoContent.TOKEN_INVALID_PARAM_CONTENT, loggedOut);
    }

    private static List<String> ids(UacDevice[] devices) {
        List<String> ids = new ArrayList<>();
        for (UacDevice d : devices) {
            ids.add(d.getId());
        }
        return ids;
    }

    @Test
    public void registerByActivationCodeAndBindMobile() {
        // the code must be applied for first
        Reply<String> early = new Reply<>();
        // registerAndlogin takes no mobile number. Before applyActivationCode has been given one,
        // it is refused with the mobile-is-null message.
        account.registerAndlogin(context, "new-pass-01", "428613", early);
        assertLocalRefusal(RetInfoContent.REGISTR_MOBILE_ISNULL_CONTENT, early);

        Reply<RespCommonModel> code = new Reply<>();
        account.applyActivationCode(context, "13900000002", code);
        code.ok();
        Reply<String> wrongCode = new Reply<>();
        // A wrong activation code is refused. The right code registers the user and signs them in
        // with a token that differs from user1's.
        account.registerAndlogin(context, "new-pass-01", "000000", wrongCode);
        assertEquals("failed", wrongCode.get());
        Reply<String> registered = new Reply<>();
        account.registerAndlogin(context, "new-pass-01", "428613", registered);
        registered.ok();
        assertNotNull(account.getAccessToken());
        assertNotEquals(TOKEN, account.getAccessToken());
        // a new user owns no devices
        Reply<UacDevice[]> none = new Reply<>();
        // Null filters are accepted. The new user's list is empty.
        account.getDeviceList(context, null, null, none);
        assertEquals(0, none.ok().length);

        Reply<RespCommonModel> noCode = new Reply<>();
        // bindMobile before applyBindMobileCode is refused with the bind-mobile-is-null message.
        // After the code has been applied for, the same call succeeds.
        account.bindMobile(context, "774201", noCode);
        assertLocalRefusal(RetInfoContent.BIND_MOBILE_ISNULL_CONTENT, noCode);
        Reply<RespCommonModel> sent = new Reply<>();
        // The first argument is null. Only the mobile number is given.
        account.applyBindMobileCode(context, null, "13800000001", sent);
        sent.ok();
        Reply<RespCommonModel> mobileBound = new Reply<>();
        account.bindMobile(context, "774201", mobileBound);
        mobileBound.ok();

        Reply<RespCommonModel> out = new Reply<>();
        account.logout(context, out);
        out.ok();
    }

    @Test
    public void captchaSignInAndRegister() {
        Reply<Bitmap> image = new Reply<>();
        account.captcha(context, image);
        // The captcha arrives as a Bitmap 120 pixels wide.
        assertEquals(120, image.ok().getWidth());
        Reply<RespModel> in = new Reply<>();
        // This login overload takes the captcha text as well, and its RespModel carries
        // RETCODE_SUCCESS.
        account.login(context, "user1@home.example", "home-user-2026", "k7q2", in);
        assertEquals(Const.RETCODE_SUCCESS, in.ok().getRetCode());
        assertEquals(TOKEN, account.getAccessToken());

        // a captcha is good once
        Reply<RespModel> reused = new Reply<>();
        // After the login has used the captcha, the same letters in another case are refused. Once
        // a new captcha has been fetched, the same call succeeds.
        account.register(context, "user3@home.example", "pass-333", "K7Q2", reused);
        assertEquals("failed", reused.get());
        Reply<Bitmap> again = new Reply<>();
        account.captcha(context, again);
        again.ok();
        Reply<RespModel> registered = new Reply<>();
        account.register(context, "user3@home.example", "pass-333", "K7Q2", registered);
        registered.ok();
    }

    @Test
    public void checksOfTheCalls() {
        Reply<String> noId = new Reply<>();
        // An empty login id is refused. The message joins LOGINID_ISNULL and
        // INVALID_PARAM_CONTENT.
        account.login(context, "", "home-user-2026", noId);
        assertLocalRefusal(RetInfoContent.LOGINID_ISNULL + RetInfoContent.INVALID_PARAM_CONTENT, noId);
        Reply<RespModel> shortPassword = new Reply<>();
        // A five-character password is refused with the password message.
        account.register(context, "user4@home.example", "abc12", "K7Q2", shortPassword);
        assertLocalRefusal(RetInfoContent.PAS_INVALID_PARAM_CONTENT, shortPassword);
        Reply<String> noUrl = new Reply<>();
        // A CustomReqInfo with no URL set is refused with URL_ISNULL joined to
        // INVALID_PARAM_CONTENT.
        account.sendCustomRequest(context, new CustomReqInfo(), noUrl);
        assertLocalRefusal(RetInfoContent.URL_ISNULL + RetInfoContent.INVALID_PARAM_CONTENT, noUrl);

        // refused by the cloud: a wrong password; with a session, a wrong device key and a device not bound
        Reply<String> wrong = new Reply<>();
        account.login(context, "user1@home.example", "not-the-password", wrong);
        assertEquals("failed", wrong.get());
        // A wrong password refused by the cloud gives a failed outcome whose retCode is null.
        assertNull(wrong.error.getRetCode());
        signIn();
        Reply<RespCommonModel> badKey = new Reply<>();
        account.bindDevice(context, WASHER, "Washer", "0000", badKey);
        assertEquals("failed", badKey.get());
        Reply<RespCommonModel> notBound = new Reply<>();
        account.unbindDevice(context, "0007A8B1FFFF", notBound);
        assertEquals("failed", notBound.get());

        // a custom request to a host that is not there
        CustomReqInfo nowhere = new CustomReqInfo();
        // Names under the reserved .invalid domain never resolve. The outcome is therefore
        // httpError, with ERR_USDK_OTHER as its retCode text.
        nowhere.setUrl("https://nowhere.invalid/openapi/v2/user/getBase");
        nowhere.setHttps(true);
        Reply<String> lost = new Reply<>();
        account.sendCustomRequest(context, nowhere, lost);
        assertEquals("httpError", lost.get());
        assertEquals(String.valueOf(Const.ERR_USDK_OTHER), lost.error.getRetCode());

        // an all-digit app id in the manifest: the platform keeps it as a number
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putInt(Const.APP_ID, 1104900012);
        // The number stored as an int in the meta-data comes back from getMetaString as its
        // decimal text.
        assertEquals("1104900012", AppUtils.getMetaString(context, Const.APP_ID));
    }

    @Test
    public void requestFactorySendsOnlyHttpsWithAKnownMethod() {
        // The original transport is kept, so the wrapper can forward to it and the finally block
        // can put it back.
        uRequestFactory factory = uRequestFactory.getSingleInstance();
        IRequest transport = factory.getRequest();
        List<String> sent = new ArrayList<>();
        // Each method records its verb and then forwards the request unchanged.
        factory.setRequest(new IRequest() {
            @Override public void httpsPost(ReqModel r, IAccountListener l) {
                sent.add("POST");
                transport.httpsPost(r, l);
            }
            @Override public void httpsGet(ReqModel r, IAccountListener l) {
                sent.add("GET");
                transport.httpsGet(r, l);
            }
            @Override public void httpsDelete(ReqModel r, IAccountListener l) {
                sent.add("DELETE");
                transport.httpsDelete(r, l);
            }
            @Override public void sendRequestPic(ReqModel r, IAccountListener l) {
                sent.add("PIC");
                transport.sendRequestPic(r, l);
            }
        });
        try {
            ReqModel login = new ReqModel();
            login.setUrl(Const.MAIN_URL + Const.LOGIN_URL);
            login.setHeaders(new HashMap<>());
            Map<String, Object> body = new HashMap<>();
            body.put("loginId", "13800000001");
            body.put("password", "home-user-2026");
            login.setBodys(com.alibaba.fastjson.JSON.toJSONString(body));
            login.setTimeout(15);
            // A lowercase "post" with HTTPS set, and then "POST" without HTTPS, are both dropped
            // before they reach the transport. After them the recorded list is still empty.
            login.setRequestType("post");
            login.setHttps(true);
            factory.sendRequest(login, new Reply<>());
            login.setRequestType("POST");
            login.setHttps(false);
            factory.sendRequest(login, new Reply<>());
            assertTrue(sent.toString(), sent.isEmpty());

            // With "POST" and HTTPS both set, exactly one POST goes out and the user is signed in.
            login.setHttps(true);
            Reply<String> in = new Reply<>();
            factory.sendRequest(login, in);
            assertTrue(in.ok().contains("00000"));
            assertEquals(TOKEN, account.getAccessToken());
            assertEquals(List.of("POST"), sent);
        } finally {
            // The real transport is restored, so later tests do not go through this recorder.
            factory.setRequest(transport);
        }
    }
}
