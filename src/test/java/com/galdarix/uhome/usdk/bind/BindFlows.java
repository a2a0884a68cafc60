/*
 * Shared set-up and helpers for the bind and scanner tests, all built on Robolectric's paused main
 * looper. await is how the tests wait: it sleeps in real time and advances the main looper by the
 * same amount, so timeouts and posted work inside the SDK run as they would on a phone. started
 * and signIn reuse SdkFlowsTest's set-up, and bluetooth reads its context from ServiceConfig.
 * Result collects one bind's callbacks, and Peripheral puts a simulated BLE appliance into the
 * phone's scan results and GATT layer.
 */
package com.galdarix.uhome.usdk.bind;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.galdarix.uhome.nativestub.BleCore;
import com.galdarix.uhome.usdk.api.SdkFlowsTest;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;
import com.galdarix.uhome.usdk.base.utils.BluetoothUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** What the bind tests share: the SDK started and signed in, results, and the phone's Bluetooth world. */
public final class BindFlows {

    /**
     * The same token the sign-in uses, so a test can check what an appliance received over GATT.
     */
    public static final String TOKEN = SdkFlowsTest.TOKEN;

    private BindFlows() {
    }

    /** Waits until done, or ms; the phone's clock follows, so its timed messages run as on a phone. */
    public static void await(BooleanSupplier done, long ms) {
        // Returns as soon as done holds or the time is up, and never fails on its own, so callers
        // must check the outcome themselves.
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                // The real sleep lets background threads make progress, and the matching 20 ms
                // idleFor keeps the phone's clock in step with wall time.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted wait becomes a test failure rather than being swallowed.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // One last idle runs anything already due, even when done held on the first check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone on Wi-Fi with the SDK started (SdkFlowsTest's set-up). */
    public static void started() {
        new SdkFlowsTest().phoneOnWifi();
    }

    /** The user signed in to the cloud (SdkFlowsTest's sign-in). */
    public static void signIn() {
        SdkFlowsTest.signIn();
    }

    /** Ends the cloud session and waits for its answer. */
    public static void signOut() {
        // Holds "ok" on success or the error code on failure, and either one ends the wait.
        AtomicReference<Object> gone = new AtomicReference<>();
        uSDKDeviceManager.getSingleInstance().disconnectToCloud(new ICallback<Void>() {
            @Override public void onSuccess(Void v) { gone.set("ok"); }
            @Override public void onFailure(uSDKError e) { gone.set(e.getCode()); }
        });
        // Waits up to 15 s and returns either way.
        await(() -> gone.get() != null, 15000);
    }

    /** A bind's progress, QR image and result: the device, or the error code. */
    public static final class Result implements IBindResultCallback<uSDKDevice>, IBindByCameraScanQRCodeCallback {
        /**
         * CopyOnWriteArrayList lets the test thread iterate progress while callbacks may still add
         * to it.
         */
        public final List<String> progress = new CopyOnWriteArrayList<>();
        public final AtomicReference<Bitmap> image = new AtomicReference<>();
        public final AtomicReference<Object> value = new AtomicReference<>();
        public final AtomicReference<uSDKError> error = new AtomicReference<>();

        /**
         * Progress is kept as enum names in arrival order, so a test can compare it with a list of
         * strings.
         */
        @Override public void notifyProgress(BindProgress p, String devId, String uplusId) { progress.add(p.name()); }
        @Override public void onQRCodeImageCallback(Bitmap qrCodeImage) { image.set(qrCodeImage); }
        /**
         * compareAndSet keeps only the first outcome, so a success or failure arriving later is
         * ignored.
         */
        @Override public void onSuccess(uSDKDevice device) { value.compareAndSet(null, device); }
        @Override public void onFailure(uSDKError e) {
            // A failure stores its numeric code as the value and keeps the full error only when it
            // was the first outcome, so error and value always agree.
            if (value.compareAndSet(null, e.getCode())) {
                error.set(e);
            }
        }

        public Object get() {
            // Waits up to 60 s, and on timeout returns null rather than failing.
            await(() -> value.get() != null, 60000);
            return value.get();
        }

        public String deviceId() {
            Object v = get();
            // Example: a failure with code -5 yields "-5", and no outcome at all yields "null", so
            // an assertEquals on the id shows what went wrong.
            return v instanceof uSDKDevice ? ((uSDKDevice) v).getDeviceId() : String.valueOf(v);
        }
    }

    /** Bluetooth on, on the adapter the SDK uses, on a phone with BLE. */
    public static BluetoothAdapter bluetooth(boolean on) {
        Context context = ServiceConfig.getInstance().getContext();
        // Declares BLE support on the package manager of the context ServiceConfig holds, then
        // sets the adapter's enabled state; calling this with false is how a test switches
        // Bluetooth off.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothUtil.getBluetoothAdapter();
        shadowOf(adapter).setEnabled(on);
        return adapter;
    }

    /**
     * A BLE appliance in radio range, as BleCore expects one: it advertises its manufacturer data and
     * offers the appliance's GATT service, with the type-id characteristic if typeId is given.
     */
    public static final class Peripheral {
        public final String address;
        /**
         * A write-only characteristic that the SDK writes the bind settings into; tests read its
         * value back after a bind.
         */
        public final BluetoothGattCharacteristic settings = new BluetoothGattCharacteristic(
                UUID.fromString(BleCore.SETTINGS), BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        /**
         * Created once per peripheral and handed to every GATT connection, so settings written
         * over one connection stay visible afterwards.
         */
        private final BluetoothGattService service = new BluetoothGattService(UUID.fromString(BleCore.SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        /**
         * volatile because the connection interceptor sets it while the test thread reads it; it
         * stays null until the SDK connects.
         */
        public volatile BluetoothGatt gatt;
        private final byte[] advert;

        /** flags: 1 configurable, 2 Wi-Fi accessory, 4 binds itself; wifiMac 12 hex digits. */
        public Peripheral(String address, String name, int flags, int typeMain, String wifiMac, String productCode,
                          String typeId) {
            this.address = address;
            // Without a type id the service lacks the type-id characteristic, which is how a test
            // makes the core's GATT read fail.
            if (typeId != null) {
                BluetoothGattCharacteristic type = new BluetoothGattCharacteristic(UUID.fromString(BleCore.TYPE_ID),
                        BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
                type.setValue(typeId.getBytes(StandardCharsets.UTF_8));
                service.addCharacteristic(type);
            }
            service.addCharacteristic(settings);
            ByteArrayOutputStream ad = new ByteArrayOutputStream();
            byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
            // The first AD structure is the complete local name (AD type 0x09); its length byte
            // counts the type byte plus the name, so "U-Lamp" gives 7.
            ad.write(nameBytes.length + 1);
            ad.write(0x09);
            ad.write(nameBytes, 0, nameBytes.length);
            byte[] code = productCode.getBytes(StandardCharsets.US_ASCII);
            // The second AD structure is manufacturer-specific data (type 0xff): 12 bytes for the
            // type, the two-byte company id, flags, typeMain, a zero byte and six MAC bytes, plus
            // the product code, so "GW0121" makes the length 18.
            ad.write(12 + code.length);
            ad.write(0xff);
            // The company id is written little-endian, low byte first, as BLE manufacturer data is
            // laid out.
            ad.write(BleCore.COMPANY_ID & 0xff);
            ad.write(BleCore.COMPANY_ID >> 8);
            ad.write(flags);
            ad.write(typeMain);
            ad.write(0);
            // Turns the twelve hex digits into six bytes, two digits at a time; a shorter or
            // non-hex wifiMac throws here.
            for (int i = 0; i < 12; i += 2) {
                ad.write(Integer.parseInt(wifiMac.substring(i, i + 2), 16));
            }
            ad.write(code, 0, code.length);
            advert = ad.toByteArray();
            // The constructor already puts the appliance in range; tests call inRange again only
            // for peripherals made in an earlier test.
            inRange();
        }

        /** Advertises to this test's phone and accepts its GATT connections: the connection comes up a
         *  moment after it is asked for. */
        public void inRange() {
            BluetoothAdapter adapter = BluetoothUtil.getBluetoothAdapter();
            // RSSI -48 and timestamp 0 are fixed, and the scan record is parsed from the advert
            // bytes built in the constructor.
            shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice(address),
                    ScanRecord.parseFromBytes(advert), -48, 0));
            BluetoothDevice device = adapter.getRemoteDevice(address);
            // Every GATT connection to this device goes through here: the GATT object is recorded,
            // the appliance's service is made discoverable, and the connected state is posted
            // rather than signalled at once.
            shadowOf(device).setGattConnectionInterceptor(g -> {
                gatt = g;
                shadowOf(g).addDiscoverableService(service);
                // Posted to the main looper, so the connection only comes up once the looper runs,
                // as it does inside await.
                new Handler(Looper.getMainLooper()).post(() -> shadowOf(g).notifyConnection(address));
            });
        }
    }
}
