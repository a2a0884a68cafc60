package com.dorvolin.ltyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import com.contrarywind.view.WheelView;
import com.dranonex.framework.extend.module.LocationModule;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The page's jobs of push, pickers, browser, store and location, through the bridge as JS makes them. */
@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {

    /**
     * MARKET_URI is the store details page for this app's package. WEB_STORE is the line logged
     * when the intent goes to the web instead; 0x10000000 is FLAG_ACTIVITY_NEW_TASK.
     */
    static final String MARKET_URI = "market://details?id=com.dorvolin.ltyx";
    static final String WEB_STORE = "started https://a.app.qq.com/o/simple.jsp?pkgname=com.dorvolin.ltyx#Intent;launchFlags=0x10000000;end";

    /** The shown wheels of the picker dialog on top, left to right. */
    static List<WheelView> wheels() {
        List<WheelView> found = new ArrayList<>();
        // ShadowDialog.getLatestDialog is the dialog shown most recently. The walk goes
        // depth-first, so the wheels come out in tree order, which the tests read as left to
        // right.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View view, List<WheelView> found) {
        // A visible WheelView is collected and not searched further. Hidden wheels are left out,
        // which is why the date mode decides how many wheels a test sees.
        if (view instanceof WheelView && view.getVisibility() == View.VISIBLE) {
            found.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** A store app whose activity opens market:// pages, as on a phone that has it installed. */
    static void installStore(String pkg) {
        // The activity is named after the store's package plus ".MarketActivity".
        ComponentName store = new ComponentName(pkg, pkg + ".MarketActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(store);
        // The filter needs ACTION_VIEW, the DEFAULT category and the market scheme, which is what
        // an implicit VIEW intent on a market: URI needs in order to resolve.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(store, filter);
    }

    /** Forgets the location and listener an earlier page left in LocationModule's static fields. */
    static void clearLocation() throws Exception {
        // The fields are static, so they are set on a null target, and both become null.
        for (String name : new String[]{"onChooseCallBack", "lastLocation"}) {
            Field field = LocationModule.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void pushAliasOnAndOff() {
        WeexPage page = new WeexPage();
        // setAlias takes the alias and a label, and answers with the quoted text JPushSetSuccess.
        page.call("JiPush", "setAlias", "u1001", "alias");
        assertEquals("\"JPushSetSuccess\"", page.await("alias <- ", 0));
        assertEquals("u1001", JPushInterface.getAlias(page.activity));
        assertFalse(JPushInterface.isPushStopped(page.activity));

        // An empty alias clears the alias and stops push.
        page.call("JiPush", "setAlias", "", "off");
        assertEquals("\"JPushSetSuccess\"", page.await("off <- ", 0));
        assertNull(JPushInterface.getAlias(page.activity));
        assertTrue(JPushInterface.isPushStopped(page.activity));

        // signing in again after a sign-out: push resumes before the alias is set
        page.call("JiPush", "setAlias", "u1002", "again");
        assertEquals("\"JPushSetSuccess\"", page.await("again <- ", 0));
        // After the sign-out, the new alias is stored again.
        assertEquals("u1002", JPushInterface.getAlias(page.activity));
    }

    @Test
    public void datePickerAnswersThePickedDate() {
        WeexPage page = new WeexPage();
        // In date mode, doneText renames the confirm button to OK, which is the text the click
        // looks for. The answer holds only the date part of selectedDate.
        page.call("DatePicker", "showDateWithArgs",
                "{\"datePickerMode\":\"date\",\"selectedDate\":\"2024-05-01 08:30:00\",\"doneText\":\"OK\"}", "date");
        page.click("OK");
        assertEquals("[{\"type\":\"done\",\"selectedDate\":\"2024-05-01\"}]", page.await("date <- ", 0));

        page.call("DatePicker", "showDateWithArgs",
                "{\"datePickerMode\":\"datetime\",\"selectedDate\":\"2024-05-01 08:30:00\"}", "when");
        // Datetime mode shows six wheels. The first, second and fourth wheels are set to the year,
        // month and hour. The other wheels keep the values from selectedDate, so the day, minute
        // and second pass through unchanged.
        List<WheelView> w = wheels();
        assertEquals(6, w.size());
        w.get(0).setValue(2025);
        w.get(1).setValue(2);
        w.get(3).setValue(21);
        page.click("确定");
        assertEquals("[{\"type\":\"done\",\"selectedDate\":\"2025-02-01 21:30:00\"}]", page.await("when <- ", 0));
        // Each dialog logs exactly one answer line and nothing else.
        assertEquals(2, page.lines.size());
    }

    @Test
    public void datePickerTimeModeAndCancel() {
        WeexPage page = new WeexPage();
        page.call("DatePicker", "showDateWithArgs",
                "{\"datePickerMode\":\"time\",\"selectedDate\":\"2024-05-01 08:30:15\"}", "time");
        // Time mode shows three wheels. Setting the second to 45 changes the minute, while the
        // seconds keep the 15 from selectedDate, which gives 08:45:15.
        assertEquals(3, wheels().size());
        wheels().get(1).setValue(45);
        page.click("确定");
        assertEquals("[{\"type\":\"done\",\"selectedDate\":\"08:45:15\"}]", page.await("time <- ", 0));

        // Arguments with only cancelText produce a button labelled Close. Clicking it answers with
        // type cancel and no selectedDate.
        page.call("DatePicker", "showDateWithArgs", "{\"cancelText\":\"Close\"}", "none");
        page.click("Close");
        assertEquals("[{\"type\":\"cancel\"}]", page.await("none <- ", 0));
        assertEquals(2, page.lines.size());
    }

    @Test
    public void listPickerAnswersTheChosenLevels() {
        WeexPage page = new WeexPage();
        // A flat list of strings gives one wheel. The second argument is empty here. Index 2 picks
        // Blue, and the answer lists both the data and the index of each level.
        page.call("ASPicker", "resultPicker", "[\"Red\",\"Green\",\"Blue\"]", "", "colour");
        assertEquals(1, wheels().size());
        wheels().get(0).setValue(2);
        page.click("确定");
        assertEquals("[{\"selectedData\":[\"Blue\"],\"type\":\"done\",\"selectedIndex\":[2]}]", page.await("colour <- ", 0));

        // A list of one-key objects gives two levels, a key and then its children. Indexes 1 and 1
        // pick the second key and that key's second child.
        page.call("ASPicker", "resultPicker",
                "[{\"Guangdong\":[\"Guangzhou\",\"Shenzhen\"]},{\"Zhejiang\":[\"Hangzhou\",\"Ningbo\"]}]", "", "city");
        assertEquals(2, wheels().size());
        wheels().get(0).setValue(1);
        wheels().get(1).setValue(1);
        page.click("确定");
        assertEquals("[{\"selectedData\":[\"Zhejiang\",\"Ningbo\"],\"type\":\"done\",\"selectedIndex\":[1,1]}]",
                page.await("city <- ", 0));

        // Three nesting levels give three wheels. The first wheel stays at index 0, so the picks
        // run Guangdong, then its second child, then that child's second entry.
        page.call("ASPicker", "resultPicker", "[{\"Guangdong\":[{\"Guangzhou\":[\"Tianhe\",\"Yuexiu\"]},"
                + "{\"Shenzhen\":[\"Nanshan\",\"Futian\"]}]},{\"Zhejiang\":[{\"Hangzhou\":[\"Xihu\"]}]}]", "", "area");
        assertEquals(3, wheels().size());
        wheels().get(1).setValue(1);
        wheels().get(2).setValue(1);
        page.click("确定");
        assertEquals("[{\"selectedData\":[\"Guangdong\",\"Shenzhen\",\"Futian\"],\"type\":\"done\",\"selectedIndex\":[0,1,1]}]",
                page.await("area <- ", 0));
        // One answer is logged for each of the three dialogs.
        assertEquals(3, page.lines.size());
    }

    @Test
    public void listPickerOpensPreselectedAndCancels() {
        WeexPage page = new WeexPage();
        // The blank row of a one-level list is the one preselected: confirming at once picks it.
        page.call("ASPicker", "resultPicker", "[\"Red\",\"\",\"Blue\"]", "", "colour");
        // getValue here is the index of the preselected blank row.
        assertEquals(1, wheels().get(0).getValue());
        page.click("确定");
        assertEquals("[{\"selectedData\":[\"\"],\"type\":\"done\",\"selectedIndex\":[1]}]", page.await("colour <- ", 0));

        // Clicking the 取消 button answers with type cancel only.
        page.call("ASPicker", "resultPicker", "[{\"Guangdong\":[\"Guangzhou\"]}]", "", "city");
        page.click("取消");
        assertEquals("[{\"type\":\"cancel\"}]", page.await("city <- ", 0));
        assertEquals(2, page.lines.size());
    }

    @Test
    public void openBrowserStartsTheUrl() {
        WeexPage page = new WeexPage();
        // openBroswer, spelled as the module names it, logs only the start of the URL and nothing
        // under the browser label.
        page.call("DorvoLinModule", "openBroswer", "https://example.com/ltyx?tab=1", "browser");
        assertEquals(List.of("started https://example.com/ltyx?tab=1"), page.lines);
    }

    @Test
    public void storePageOpensInTheChannelsStore() {
        // The manifest's channel "official" has no store of its own: it goes to Yingyongbao.
        installStore("com.xiaomi.market");
        // Both store apps are installed. The expected intent names the second one's activity
        // explicitly.
        installStore("com.tencent.android.qqdownloader");
        WeexPage page = new WeexPage();
        page.call("DorvoLinModule", "goToAppMarket", "1234567", "market");
        assertEquals(List.of("started " + MARKET_URI
                + "#Intent;component=com.tencent.android.qqdownloader/.MarketActivity;end"), page.lines);
    }

    @Test
    public void storePageFallsBackToTheWebWithoutTheStore() {
        // With only the other store app installed, the page falls back to the web store address.
        installStore("com.xiaomi.market");
        WeexPage page = new WeexPage();
        page.call("DorvoLinModule", "goToAppMarket", "1234567", "market");
        assertEquals(List.of(WEB_STORE), page.lines);
    }

    @Test
    public void locationAnswersWithTheGpsFix() throws Exception {
        // The fields are cleared first, so a fix left by an earlier test cannot answer the call at
        // once.
        clearLocation();
        WeexPage page = new WeexPage();
        page.call("location", "location", "where");
        // Until a fix arrives, no answer is logged.
        assertTrue(page.lines.isEmpty());
        // page.fix delivers a GPS fix. The answer carries its latitude, its longitude and the
        // provider gps.
        page.fix(31.2304, 121.4737);
        String fix = page.await("where <- ", 0);
        assertTrue(fix, fix.contains("\"latitude\":31.2304,\"longitude\":121.4737,\"provider\":\"gps\""));

        // Asked again, it answers at once with the last fix.
        page.call("location", "location", "again");
        // The second answer is identical to the first, because the last fix is kept.
        assertEquals(fix, page.await("again <- ", 0));
    }
}
