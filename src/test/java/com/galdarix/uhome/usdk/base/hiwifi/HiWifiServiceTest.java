/*
 * Runs HiWifiService discovery and device adding against a local router served by
 * CloudHttpsServer. routerUp fixes the Android id, starts the SDK once and brings the server up;
 * results come back through callbacks that await collects by polling while running the main
 * looper. The client secret kept in HiWifiSettings is shared between calls: discovery obtains it
 * and a refused call clears it.
 */
package com.galdarix.uhome.usdk.base.hiwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.galdarix.uhome.nativestub.CloudHttpsServer;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.base.api.ErrorConst;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The HiWifi router calls against the loopback router (hiwifi block of stubs/allinone.json). */
@RunWith(RobolectricTestRunner.class)
public class HiWifiServiceTest {

    /**
     * Polls every 20 ms for up to 20 seconds, idling the main looper each time so callbacks posted
     * to it can run; returns null if nothing arrives in time.
     */
    static <T> T await(AtomicReference<T> ref) {
        long end = System.currentTimeMillis() + 20000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return ref.get();
    }

    static List<HiWifiDevice> discover() {
        AtomicReference<List<HiWifiDevice>> found = new AtomicReference<>();
        HiWifiService.getInstance().discoverDevices(found::set);
        return await(found);
    }

    @Before
    public void routerUp() throws Exception {
        // the phone's Android id, which HiWifiSettings sends as the client id
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5a1f0c2d3e4b6978");
        // The SDK manager is a single instance, so it is only initialised when an earlier test has
        // not already started it.
        if (!uSDKManager.getSingleInstance().isStarted()) {
            uSDKManager.getSingleInstance().init(RuntimeEnvironment.getApplication());
        }
        CloudHttpsServer.up();
    }

    @Test
    public void discoverAndAddDevices() {
        List<HiWifiDevice> found = discover();
        // the router binds the app on first use; only SSIDs ending in "z" are kept
        assertNotNull(HiWifiSettings.getInstance().getClientSecret());
        assertEquals(2, found.size());
        assertEquals("0C8CDC5A2001", found.get(0).getMac());
        assertEquals("U-AC-2001z", found.get(0).getSsid());

        AtomicReference<ErrorConst> added = new AtomicReference<>();
        // Once added, the device is no longer offered, so the next discovery finds one instead of
        // two.
        HiWifiService.getInstance().addDevices(Collections.singletonList("0C8CDC5A2001"), added::set);
        assertEquals(ErrorConst.RET_USDK_OK, await(added));
        assertEquals(1, discover().size());
    }

    @Test
    public void staleSecretIsDroppedAndTheAppBindsAgain() {
        discover();
        String secret = HiWifiSettings.getInstance().getClientSecret();
        assertNotNull(secret);
        // a secret the router does not know (e.g. after a reset): the call is refused and it is dropped
        HiWifiSettings.getInstance().saveClientSecret("0123456789abcdef0123456789abcdef");
        // The refused call yields an empty list and leaves no stored secret.
        assertTrue(discover().isEmpty());
        assertNull(HiWifiSettings.getInstance().getClientSecret());
        discover();
        // Binding again gets the same secret the first discovery obtained.
        assertEquals(secret, HiWifiSettings.getInstance().getClientSecret());
        assertNotEquals("0123456789abcdef0123456789abcdef", secret);
    }
}
