// Stand-in for the account cloud (the openapi, uam, uds and stdudse services behind the account
// SDK's MAIN_URL), served by CloudHttpsServer on loopback port 6503. It keeps users, sessions, the
// codes it has texted and the captchas it has shown, and binds devices in NativeCore's simulated
// cloud. Its users, the code it texts to each mobile that can receive texts and its captcha text
// come from the "accounts" block of stubs/allinone.json. Replies are JSON with retCode "00000" on
// success; a sign-in reply carries the session token in its accessToken header.
package com.galdarix.uhome.nativestub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

final class AccountCloud {

    private final NativeCore core;
    private final JSONObject settings;
    private final List<Object> users;
    /** Session token to user. */
    private final Map<String, JSONObject> sessions = new HashMap<>();
    /** Client id to the captcha text last shown to it. */
    private final Map<String, String> captchas = new HashMap<>();
    /** Mobile to the activation code texted to it and not used yet. */
    private final Map<String, String> activations = new HashMap<>();
    /** Session token to the mobile and code of its pending bind-mobile request. */
    private final Map<String, String[]> mobileBinds = new HashMap<>();
    private final Map<String, String> nicknames = new HashMap<>();
    private int nextUser;

    AccountCloud(NativeCore core, JSONObject settings) {
        this.core = core;
        this.settings = settings;
        this.users = settings.getJSONArray("users");
        this.nextUser = users.size() + 1;
    }

    void serve(HttpsServer server) {
        server.createContext("/", this::handle);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("/uam/v1/security/captcha".equals(path)) {
            String text = settings.getString("captcha");
            captchas.put(String.valueOf(exchange.getRequestHeaders().getFirst("clientId")), text);
            CloudHttpsServer.send(exchange, "image/png", draw(text));
            return;
        }
        JSONObject body = CloudHttpsServer.readJson(exchange);
        JSONObject req = body == null ? new JSONObject() : body;
        String token = exchange.getRequestHeaders().getFirst("accessToken");
        JSONObject user = token == null ? null : sessions.get(token);
        JSONObject reply = new JSONObject(true);
        String issued = null;
        switch (path) {
            case "/uam/v1/security/login":
                if (!captchaOk(exchange, req, reply)) {
                    break;
                }
                // a correct captcha: then the same check as the openapi sign-in
            case "/openapi/v2/user/login":
                JSONObject found = findUser(req.getString("loginId"));
                if (found == null || !found.getString("password").equals(req.getString("password"))) {
                    fail(reply, "A00004", "wrong login id or password");
                } else {
                    issued = signIn(found, reply);
                }
                break;
            case "/uam/v1/security/register":
                if (captchaOk(exchange, req, reply) && newUserOk(req.getString("loginId"), reply)
                        && passwordOk(req.getString("password"), reply)) {
                    addUser(req.getString("loginId"), null, req.getString("password"));
                    ok(reply);
                }
                break;
            case "/openapi/v2/user/applyActivationCode":
                if (text(req.getString("mobile"), reply) && newUserOk(req.getString("mobile"), reply)) {
                    String mobile = req.getString("mobile");
                    activations.put(mobile, settings.getJSONObject("smsCodes").getString(mobile));
                    ok(reply);
                }
                break;
            case "/openapi/v2/user/registerAndlogin":
                String mobile = req.getString("mobile");
                String code = activations.get(String.valueOf(mobile));
                if (code == null || !code.equals(req.getString("activationCode"))) {
                    fail(reply, "A00005", "wrong activation code");
                } else if (passwordOk(req.getString("password"), reply)) {
                    activations.remove(mobile);
                    issued = signIn(addUser(mobile, mobile, req.getString("password")), reply);
                }
                break;
            default:
                if (user == null) {
                    fail(reply, "B00001", "invalid token");
                } else {
                    userCall(path, req, token, user, reply);
                }
                break;
        }
        if (issued != null) {
            exchange.getResponseHeaders().add("accessToken", issued);
        }
        CloudHttpsServer.send(exchange, "application/json", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** The calls of a signed-in user. */
    private void userCall(String path, JSONObject req, String token, JSONObject user, JSONObject reply) {
        String devId = req.getString("deviceId");
        switch (path) {
            case "/openapi/v2/user/logout":
                sessions.remove(token);
                ok(reply);
                break;
            case "/openapi/v2/user/getBase":
                ok(reply);
                reply.put("userId", user.getString("userId"));
                reply.put("loginId", user.getString("loginId"));
                reply.put("mobile", user.getString("mobile"));
                break;
            case "/uds/v1/protected/deviceinfos":
            case "/openapi/v2/device/queryList":
                JSONArray list = new JSONArray();
                for (JSONObject d : devices(token)) {
                    if (matches(req.getString("typeId"), d.getString("uplusId"))
                            && matches(req.getString("mainType"), d.getString("mainType"))) {
                        list.add(device(d));
                    }
                }
                ok(reply);
                reply.put("devices", list);
                break;
            case "/stdudse/v1/protected/getBaseInfo":
                JSONObject d = ownDevice(token, devId, reply);
                if (d != null) {
                    ok(reply);
                    reply.put("deviceId", d.getString("devId"));
                    reply.put("typeId", d.getString("uplusId"));
                    reply.put("name", nicknames.get(d.getString("devId").toUpperCase()));
                }
                break;
            case "/openapi/v2/device/bind":
                if (devId != null && NativeCore.bindKey(devId, token).equals(req.getString("key"))
                        && core.bind(devId, token)) {
                    nicknames.put(devId.toUpperCase(), req.getString("name"));
                    ok(reply);
                } else {
                    fail(reply, "G20201", "unknown device or wrong device key");
                }
                break;
            case "/openapi/v2/device/unbind":
                if (devId != null && core.unbind(devId, token)) {
                    ok(reply);
                } else {
                    fail(reply, "G20202", "device not bound to this user");
                }
                break;
            case "/openapi/v2/device/updateNickname":
                if (ownDevice(token, devId, reply) != null) {
                    nicknames.put(devId.toUpperCase(), req.getString("nickname"));
                    ok(reply);
                }
                break;
            case "/openapi/v2/user/sendBindMobileCode":
                if (text(req.getString("mobile"), reply)) {
                    String mobile = req.getString("mobile");
                    mobileBinds.put(token, new String[] {mobile, settings.getJSONObject("smsCodes").getString(mobile)});
                    ok(reply);
                }
                break;
            case "/openapi/v2/user/bindMobile":
                String[] pending = mobileBinds.get(token);
                if (pending == null || !pending[0].equals(req.getString("mobile"))
                        || !pending[1].equals(req.getString("code"))) {
                    fail(reply, "A00005", "wrong verification code");
                } else {
                    mobileBinds.remove(token);
                    user.put("mobile", pending[0]);
                    ok(reply);
                }
                break;
            default:
                fail(reply, "G00404", "no such service");
                break;
        }
    }

    private JSONObject findUser(String loginId) {
        for (Object o : users) {
            JSONObject u = (JSONObject) o;
            if (loginId != null && (loginId.equals(u.getString("loginId")) || loginId.equals(u.getString("mobile")))) {
                return u;
            }
        }
        return null;
    }

    private boolean newUserOk(String loginId, JSONObject reply) {
        if (loginId == null || loginId.isEmpty() || findUser(loginId) != null) {
            fail(reply, "A00001", "login id empty or taken");
            return false;
        }
        return true;
    }

    private static boolean passwordOk(String password, JSONObject reply) {
        if (password == null || password.length() < 6 || password.length() > 20) {
            fail(reply, "A00002", "password must have 6 to 20 characters");
            return false;
        }
        return true;
    }

    private JSONObject addUser(String loginId, String mobile, String password) {
        JSONObject u = new JSONObject(true);
        u.put("userId", "u" + nextUser++);
        u.put("loginId", loginId);
        u.put("mobile", mobile);
        u.put("password", password);
        users.add(u);
        return u;
    }

    /** A new session: the user's own token if the settings give one, else a fresh one. */
    private String signIn(JSONObject user, JSONObject reply) {
        String token = user.containsKey("token") ? user.getString("token")
                : UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user);
        ok(reply);
        reply.put("userId", user.getString("userId"));
        return token;
    }

    /** The captcha shown to this client is used once. */
    private boolean captchaOk(HttpExchange exchange, JSONObject req, JSONObject reply) {
        String shown = captchas.remove(String.valueOf(exchange.getRequestHeaders().getFirst("clientId")));
        if (shown == null || !shown.equalsIgnoreCase(req.getString("captcha"))) {
            fail(reply, "A00003", "wrong captcha");
            return false;
        }
        return true;
    }

    /** Whether the cloud can text this mobile. */
    private boolean text(String mobile, JSONObject reply) {
        if (mobile == null || !settings.getJSONObject("smsCodes").containsKey(mobile)) {
            fail(reply, "A00006", "mobile cannot receive texts");
            return false;
        }
        return true;
    }

    /** The devices of the user of this token: those bound in the cloud, if it is the cloud's user. */
    private List<JSONObject> devices(String token) {
        return core.isKnownToken(token) ? core.boundDevices() : new ArrayList<>();
    }

    private JSONObject ownDevice(String token, String devId, JSONObject reply) {
        for (JSONObject d : devices(token)) {
            if (d.getString("devId").equalsIgnoreCase(String.valueOf(devId))) {
                return d;
            }
        }
        fail(reply, "G20202", "device not bound to this user");
        return null;
    }

    private JSONObject device(JSONObject d) {
        JSONObject out = new JSONObject(true);
        out.put("id", d.getString("devId"));
        JSONObject type = new JSONObject(true);
        type.put("typeId", d.getString("uplusId"));
        out.put("typeInfo", type);
        JSONArray items = new JSONArray();
        if (d.containsKey("softwareType")) {
            JSONObject item = new JSONObject(true);
            item.put("key", "softwareType");
            item.put("value", d.getString("softwareType"));
            items.add(item);
        }
        JSONObject module = new JSONObject(true);
        module.put("moduleInfos", items);
        JSONArray modules = new JSONArray();
        modules.add(module);
        out.put("deviceModules", modules);
        out.put("name", nicknames.get(d.getString("devId").toUpperCase()));
        return out;
    }

    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.equals(value);
    }

    private static byte[] draw(String text) throws IOException {
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        g.drawString(text, 12, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void ok(JSONObject reply) {
        reply.put("retCode", "00000");
        reply.put("retInfo", "success");
    }

    private static void fail(JSONObject reply, String code, String info) {
        reply.put("retCode", code);
        reply.put("retInfo", info);
    }
}
