package com.dorvolin.ltyx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

/**
 * Plays the JS host of one page: reads the calls file named by -Dcalls and makes each call through
 * the Weex bridge, printing what comes back. Without -Dcalls it does nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class WeexHostExample {

    /** The page's UI context: owns the Weex instance and hands it activity results. */
    public static class HostActivity extends Activity {
        WXSDKInstance instance;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            setContentView(container);
            instance = new WXSDKInstance(this);
            instance.setContainerView(container);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            instance.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls");
        if (calls == null || calls.isEmpty()) {
            return;
        }
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        HostActivity page = Robolectric.buildActivity(HostActivity.class).setup().get();
        page.instance.setHostListener(new WXSDKInstance.HostListener() {
            @Override
            public void onCallback(String callbackId, Object data, boolean keepAlive) {
                System.out.println(callbackId + " <- " + JSON.toJSONString(data));
            }

            @Override
            public void onGlobalEvent(String name, Map<String, Object> params) {
                System.out.println("event " + name + " " + JSON.toJSONString(params));
            }
        });

        for (String line : Files.readAllLines(Paths.get(calls))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                perform(page, line);
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Exception e) {
                System.out.println("! " + (e.getMessage() != null ? e.getMessage() : e));
            }
        }
        page.instance.destroy();
    }

    /** One line: "wait MS", "result CODE RESULT [{extras}]" or "Module.method [json, args, ...]". */
    private static void perform(HostActivity page, String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        if (parts[0].equals("wait")) {
            // The SDK answers on its own threads; the main looper's clock follows real time.
            long end = System.currentTimeMillis() + Long.parseLong(rest.trim());
            while (System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
        } else if (parts[0].equals("result")) {
            String[] args = rest.trim().split("\\s+", 3);
            page.onActivityResult(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
                    args.length > 2 ? resultIntent(JSON.parseObject(args[2])) : null);
        } else {
            int dot = parts[0].indexOf('.');
            Object ret = WXSDKManager.getInstance().getWXBridgeManager().callModuleMethod(
                    page.instance.getInstanceId(), parts[0].substring(0, dot), parts[0].substring(dot + 1),
                    JSON.parseArray("[" + rest + "]"));
            if (ret != null) {
                System.out.println("= " + JSON.toJSONString(ret));
            }
        }
    }

    /** The result Intent: "data" is its data Uri, "clip" a list of Uris as ClipData, the rest extras. */
    private static Intent resultIntent(JSONObject extras) {
        Intent intent = new Intent();
        for (Map.Entry<String, Object> e : extras.entrySet()) {
            if (e.getKey().equals("data")) {
                intent.setData(Uri.parse(e.getValue().toString()));
            } else if (e.getKey().equals("clip")) {
                ClipData clip = null;
                for (Object uri : (JSONArray) e.getValue()) {
                    ClipData.Item item = new ClipData.Item(Uri.parse(uri.toString()));
                    if (clip == null) {
                        clip = new ClipData("picked", new String[]{"*/*"}, item);
                    } else {
                        clip.addItem(item);
                    }
                }
                intent.setClipData(clip);
            } else if (e.getValue() instanceof Integer) {
                intent.putExtra(e.getKey(), (Integer) e.getValue());
            } else if (e.getValue() instanceof Boolean) {
                intent.putExtra(e.getKey(), (Boolean) e.getValue());
            } else {
                intent.putExtra(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return intent;
    }
}
