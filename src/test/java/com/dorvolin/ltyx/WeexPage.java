/*
 * Drives one Weex page under Robolectric the way a JS host would: it invokes module methods
 * through the Weex bridge and records, in order, everything the page sends back. The constructor
 * puts the phone on Wi-Fi first, then builds and resumes HostActivity. That activity's
 * WXSDKInstance receives the calls, and its host listener appends callbacks and global events to
 * lines. Each action (call, result, click, fix) ends with pump, which runs the main looper's due
 * tasks and logs any activity the page started. Answers produced on SDK threads are collected by
 * waitFor or await, which alternate real sleeps with advancing the looper clock.
 */
package com.dorvolin.ltyx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One Weex page as its JS host sees it: a host Activity as the UI context, calls through the bridge,
 * and the lines that come back (callbacks, global events, activities the page starts).
 */
public class WeexPage {

    /** The page's UI context: owns the Weex instance and hands it activity results. */
    public static class HostActivity extends Activity {
        /**
         * Created in onCreate and used by every WeexPage action, so it is null until the activity
         * has been created.
         */
        WXSDKInstance instance;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            setContentView(container);
            // The instance takes the activity as its context, and the empty FrameLayout becomes
            // its container, so the views the page renders sit in the activity window that click
            // searches.
            instance = new WXSDKInstance(this);
            instance.setContainerView(container);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Runs after the framework's own handling; WeexPage.result reaches this method by
            // calling it directly rather than through a real started activity.
            instance.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        protected void onDestroy() {
            // The Weex instance hears of the destroy before Activity.onDestroy runs; close reaches
            // this through the controller.
            instance.onActivityDestroy();
            super.onDestroy();
        }
    }

    private final ActivityController<HostActivity> controller;
    public final HostActivity activity;
    /** Everything that came back, in order: "label <- json", "event name json", "started intent". */
    public final List<String> lines = new CopyOnWriteArrayList<>();

    /** The home router the phone is on (stubs/allinone.json). */
    public static final String SSID = "HomeNet";

    /** Opens the page on a phone that is on Wi-Fi, as the app runs. */
    public WeexPage() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connectivity shadow reports a connected Wi-Fi network before the activity exists, so
        // any network check made while the page is created already sees Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(SSID);
        shadowOf(wifi).setBSSID("00:07:a8:b1:f0:04");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // Sent as sticky, so a receiver for CONNECTIVITY_ACTION that registers later, for example
        // during activity setup, still receives it when it registers.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // setup() takes the activity through create, start and resume, so instance exists when the
        // listener is set below.
        controller = Robolectric.buildActivity(HostActivity.class).setup();
        activity = controller.get();
        // The listener is set only after setup, so a callback or event sent during creation would
        // not be recorded. Data is written with fastjson: data {"ok":true} for label cb1 becomes
        // the line cb1 <- {"ok":true}.
        activity.instance.setHostListener(new WXSDKInstance.HostListener() {
            @Override
            public void onCallback(String callbackId, Object data, boolean keepAlive) {
                lines.add(callbackId + " <- " + JSON.toJSONString(data));
            }

            @Override
            public void onGlobalEvent(String name, Map<String, Object> params) {
                lines.add("event " + name + " " + JSON.toJSONString(params));
            }
        });
    }

    /** Closes the page: its host activity is destroyed. */
    public void close() {
        // Runs pause, stop and destroy in that order, which reaches HostActivity.onDestroy and the
        // instance's onActivityDestroy.
        controller.pause().stop().destroy();
    }

    /** Calls Module.method through the bridge; a JSCallback argument is given as its label. */
    public Object call(String module, String method, Object... args) {
        // Arguments keep their order, so call("m", "f", 1, "cb1") passes [1,"cb1"]; a callback
        // label is just a string here.
        JSONArray json = new JSONArray();
        for (Object arg : args) {
            json.add(arg);
        }
        Object ret = WXSDKManager.getInstance().getWXBridgeManager().callModuleMethod(
                activity.instance.getInstanceId(), module, method, json);
        // Runs the work the call posted to the main looper before returning, so replies delivered
        // there are already in lines.
        pump();
        return ret;
    }

    /** Runs what is due on the main looper and records the activities the page started. */
    public void pump() {
        // Runs only the tasks already due; delayed tasks stay queued until the looper clock is
        // advanced, as waitFor and await do.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // getNextStartedActivity removes each intent it returns, so every started activity is
        // logged once, in start order, in its toUri(0) form.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            lines.add("started " + started.toUri(0));
        }
    }

    /** Pumps the main looper for ms of real time, while the SDK answers on its own threads. */
    public void waitFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Each round sleeps 20 ms of real time so other threads can run, advances the looper
            // clock by 20 ms so delayed tasks fall due, then pumps; ms = 100 gives about five
            // rounds.
            sleep();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pump();
        }
    }

    /** Waits up to ms for a line that starts with prefix and returns the last such line's rest. */
    public String await(String prefix, long ms) {
        long end = System.currentTimeMillis() + ms;
        // The do-while checks at least once, so ms = 0 still inspects the current lines.
        do {
            pump();
            // Scans from the newest line back, so the last match wins, and lines logged before
            // this call count too. For prefix "cb1 <- " and the line cb1 <- {"a":1}, the result is
            // {"a":1}.
            for (int i = lines.size() - 1; i >= 0; i--) {
                if (lines.get(i).startsWith(prefix)) {
                    return lines.get(i).substring(prefix.length());
                }
            }
            sleep();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** An activity result for the page: "data" is the Intent's Uri, "clip" a list of Uris, the rest extras. */
    public void result(int requestCode, int resultCode, JSONObject extras) {
        // A null extras passes a null Intent; otherwise resultIntent builds one.
        activity.onActivityResult(requestCode, resultCode, extras == null ? null : resultIntent(extras));
        pump();
    }

    /** Taps the view showing text in the dialog on top, else in the page, as the user would. */
    public void click(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, and only while it is showing; a dismissed dialog
        // sends the search to the activity's window.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : activity.getWindow().getDecorView();
        View view = find(root, text);
        if (view == null) {
            throw new IllegalArgumentException("nothing shows \"" + text + "\"");
        }
        // performClick runs the view's click listener at once; pump then runs whatever that
        // listener posted.
        view.performClick();
        pump();
    }

    /** A location fix from the phone's GPS. */
    public void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // The shadow LocationManager passes the fix to listeners registered for it, and pump runs
        // anything those listeners posted.
        shadowOf(lm).simulateLocation(location);
        pump();
    }

    /**
     * Depth-first, pre-order search for the first TextView, including subclasses such as Button,
     * whose whole text equals text exactly; partial or differently cased text does not match.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Key data becomes the Intent's data Uri and key clip becomes ClipData; every other key
     * becomes an extra whose type follows its fastjson value.
     */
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

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // An interrupt fails the test, so a wait never ends early without notice.
            throw new AssertionError(e);
        }
    }
}
