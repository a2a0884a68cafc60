/*
 * Checks the edge cases of the push, date picker, list picker, browser and app-store jobs, each on
 * a fresh WeexPage. Pickers are driven by setting wheel values through wheels and clicking 确定,
 * after which the answer is a one-element JSON list of type done. Store tests install store
 * packages with installStore and change the manifest's channel meta-data before calling
 * goToAppMarket, then compare page.lines with the exact started intent or with the web fallback.
 */
package com.dorvolin.ltyx;

import static com.dorvolin.ltyx.PageJobsTest.installStore;
import static com.dorvolin.ltyx.PageJobsTest.wheels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The rules and error paths the page's push, picker, browser and store jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PageJobRulesTest {

    /** Sets the manifest's UMENG_CHANNEL meta-data, as another build channel's manifest would. */
    private static void channel(String value) {
        // Writes into Robolectric's mutable package info, so later meta-data reads in the same
        // test see the change; null stores no channel.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.dorvolin.ltyx").applicationInfo.metaData.putString("UMENG_CHANNEL", value);
    }

    @Test
    public void pushWithoutAnAccountTurnsOff() {
        WeexPage page = new WeexPage();
        // The first call sets an alias and is never awaited; only the null-alias call is checked.
        page.call("JiPush", "setAlias", "u1001", "on");
        page.call("JiPush", "setAlias", null, "off");
        // With a zero wait the answer must already have come during the call; it is the JSON
        // string JPushSetSuccess.
        assertEquals("\"JPushSetSuccess\"", page.await("off <- ", 0));
        // A null alias leaves no alias set and stops push altogether.
        assertNull(JPushInterface.getAlias(page.activity));
        assertTrue(JPushInterface.isPushStopped(page.activity));
    }

    @Test
    public void datePickerStartsTodayOnABadSelectedDate() {
        WeexPage page = new WeexPage();
        page.call("DatePicker", "showDateWithArgs", "{\"datePickerMode\":\"date\",\"selectedDate\":\"2024/05/01\"}", "date");
        page.click("确定");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Today is worked out in GMT+08 because the expected answer uses that zone, which keeps
        // the check right around midnight in other zones.
        day.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        assertEquals("[{\"type\":\"done\",\"selectedDate\":\"" + day.format(new Date()) + "\"}]", page.await("date <- ", 0));
    }

    @Test
    public void datePickerKeepsThePickInRange() {
        WeexPage page = new WeexPage();
        page.call("DatePicker", "showDateWithArgs", "{\"datePickerMode\":\"date\",\"selectedDate\":\"2024-05-01 08:00:00\","
                + "\"minimumDate\":\"2024-03-15\",\"maximumDate\":\"2024-06-30\"}", "date");
        // The year wheel tops out at the year of the maximum date.
        assertEquals(2024, wheels().get(0).getMaxValue());
        // Month wheel values are month numbers; 9 lies past the maximum, so confirming clamps the
        // answer to the maximum date.
        wheels().get(1).setValue(9);
        page.click("确定");
        assertEquals("[{\"type\":\"done\",\"selectedDate\":\"2024-06-30\"}]", page.await("date <- ", 0));

        // A bound that does not parse is left open.
        page.call("DatePicker", "showDateWithArgs", "{\"datePickerMode\":\"date\",\"selectedDate\":\"2024-05-01 08:00:00\","
                + "\"minimumDate\":\"2024-03-15\",\"maximumDate\":\"end of June\"}", "open");
        // With the maximum unparsable, the same move keeps month 9 and the selected day.
        wheels().get(1).setValue(9);
        page.click("确定");
        assertEquals("[{\"type\":\"done\",\"selectedDate\":\"2024-09-01\"}]", page.await("open <- ", 0));
    }

    @Test
    public void datePickerWithoutAKnownModeAnswersTheDate() {
        WeexPage page = new WeexPage();
        // An unknown mode shows six wheels but still answers only the date part.
        page.call("DatePicker", "showDateWithArgs", "{\"datePickerMode\":\"week\",\"selectedDate\":\"2024-05-01 08:00:00\"}", "week");
        assertEquals(6, wheels().size());
        page.click("确定");
        assertEquals("[{\"type\":\"done\",\"selectedDate\":\"2024-05-01\"}]", page.await("week <- ", 0));

        // With no mode at all the answer is the date as well.
        page.call("DatePicker", "showDateWithArgs", "{\"selectedDate\":\"2024-05-01 08:00:00\"}", "none");
        page.click("确定");
        assertEquals("[{\"type\":\"done\",\"selectedDate\":\"2024-05-01\"}]", page.await("none <- ", 0));
    }

    @Test
    public void datePickerTakesAnOpaqueColourAndAFractionalSize() {
        WeexPage page = new WeexPage();
        // 4278190080 is above Integer.MAX_VALUE, so the colour arrives as a long, and titleSize is
        // fractional; neither stops the dialog.
        page.call("DatePicker", "showDateWithArgs", "{\"datePickerMode\":\"date\",\"selectedDate\":\"2024-05-01 08:00:00\","
                + "\"wheelBgColor\":4278190080,\"titleSize\":16.5}", "date");
        page.click("确定");
        assertEquals("[{\"type\":\"done\",\"selectedDate\":\"2024-05-01\"}]", page.await("date <- ", 0));
    }

    @Test
    public void listPickerGivesABlankRowForAnEmptyLevel() {
        WeexPage page = new WeexPage();
        // Nested objects give one wheel per level; the second top entry has an empty child list.
        page.call("ASPicker", "resultPicker", "[{\"Guangdong\":[{\"Guangzhou\":[\"Tianhe\"]}]},{\"Macau\":[]}]", "", "area");
        wheels().get(0).setValue(1);
        page.click("确定");
        // The levels below an empty list answer an empty string at index 0.
        assertEquals("[{\"selectedData\":[\"Macau\",\"\",\"\"],\"type\":\"done\",\"selectedIndex\":[1,0,0]}]",
                page.await("area <- ", 0));
    }

    @Test
    public void listPickerKeepsMixedLevelsInStep() {
        WeexPage page = new WeexPage();
        // A plain string beside an object counts as an entry with no children; two wheels are
        // shown.
        page.call("ASPicker", "resultPicker", "[\"Beijing\",{\"Guangdong\":[\"Guangzhou\",\"Shenzhen\"]}]", "", "city");
        assertEquals(2, wheels().size());
        wheels().get(0).setValue(1);
        wheels().get(1).setValue(1);
        page.click("确定");
        assertEquals("[{\"selectedData\":[\"Guangdong\",\"Shenzhen\"],\"type\":\"done\",\"selectedIndex\":[1,1]}]",
                page.await("city <- ", 0));

        // One branch is two levels deep and the other three, so three wheels are shown, and the
        // middle one stays at 0.
        page.call("ASPicker", "resultPicker", "[{\"Beijing\":[\"Dongcheng\"]},{\"Guangdong\":[{\"Shenzhen\":[\"Nanshan\",\"Futian\"]}]}]",
                "", "area");
        assertEquals(3, wheels().size());
        wheels().get(0).setValue(1);
        wheels().get(2).setValue(1);
        page.click("确定");
        assertEquals("[{\"selectedData\":[\"Guangdong\",\"Shenzhen\",\"Futian\"],\"type\":\"done\",\"selectedIndex\":[1,0,1]}]",
                page.await("area <- ", 0));
    }

    @Test
    public void openBrowserWithoutAUrlDoesNothing() {
        WeexPage page = new WeexPage();
        // openBroswer, named as the module names it, called with an empty URL and then with null.
        page.call("DorvoLinModule", "openBroswer", "", "browser");
        page.call("DorvoLinModule", "openBroswer", null, "browser");
        // Neither call records a started line or an answer under browser.
        assertTrue(page.lines.isEmpty());
    }

    @Test
    public void storeFollowsTheChannel() {
        // Two stores are installed; the channel value decides which of them opens.
        installStore("com.tencent.android.qqdownloader");
        installStore("com.xiaomi.market");
        channel("xiaomi");
        WeexPage page = new WeexPage();
        page.call("DorvoLinModule", "goToAppMarket", "", "market");
        // The market URI opens directly in the store that matches the channel, named by its
        // component.
        assertEquals(List.of("started " + PageJobsTest.MARKET_URI
                + "#Intent;component=com.xiaomi.market/.MarketActivity;end"), page.lines);

        // Without a channel the store lookup fails and the web page opens instead.
        page.lines.clear();
        channel(null);
        page.call("DorvoLinModule", "goToAppMarket", "", "market");
        // Only the WEB_STORE line is recorded, with no answer under market.
        assertEquals(List.of(PageJobsTest.WEB_STORE), page.lines);
    }

    @Test
    public void storeFallsBackToTheWebWithNoStoreInstalled() {
        WeexPage page = new WeexPage();
        // With no store package installed, the web fallback is the only line.
        page.call("DorvoLinModule", "goToAppMarket", "", "market");
        assertEquals(List.of(PageJobsTest.WEB_STORE), page.lines);
    }
}
