/*
 * Checks DeviceInfo's per-property monitors, which fire only when a setter really changes the
 * stored value, and that setting a type id also fills in the device type, middle type and special
 * id.
 */
package com.galdarix.uhome.usdk.base.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoMonitorTest {

    @Test
    public void listenersHearRealChangesOnly() {
        DeviceInfo info = new DeviceInfo();
        List<Object> heard = new ArrayList<>();
        info.getMonitors().addListener(DeviceInfo.DeviceInfoProperty.IP, heard::add);
        info.getMonitors().addValueMonitor(DeviceInfo.DeviceInfoProperty.PORT,
                (oldValue, newValue) -> heard.add(oldValue + "->" + newValue));

        info.setIpv4("10.0.0.2");
        info.setIpv4("10.0.0.2");
        info.setPort(0);
        info.setPort(56800);
        info.setPort(56800);

        // The IP listener fires once for two identical sets; setPort(0) is silent because the port
        // already holds 0, so only the change to 56800 is heard.
        assertEquals(Arrays.asList(DeviceInfo.DeviceInfoProperty.IP, "0->56800"), heard);
    }

    @Test
    public void typeIdSetsTheDeviceType() {
        DeviceInfo info = new DeviceInfo();
        List<Object> heard = new ArrayList<>();
        info.getMonitors().addListener(DeviceInfo.DeviceInfoProperty.UPLUS_ID, heard::add);

        // The id is assembled from fixed-length segments: "1A" is read as the middle type 0x1A and
        // "SPEC" as the special id.
        info.setUplusId("106" + "1A" + "SPEC" + "0123456789012345678901234567890123456789012345678901234");
        assertEquals(DeviceStatusInfo.DRUM_WASHING_MACHINE, info.getDeviceType());
        assertEquals(0x1A, info.getMiddleType());
        assertEquals("SPEC", info.getSpecialId());

        info.setUplusId("not a type id");
        assertEquals(null, info.getDeviceType());
        // An id that cannot be parsed clears the device type, yet the listener still hears both
        // changes.
        assertEquals(2, heard.size());
    }
}
