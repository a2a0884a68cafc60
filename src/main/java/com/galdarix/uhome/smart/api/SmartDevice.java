/*
 * Represents one device and routes each of its operations to the SmartDeviceService, always
 * passing the stored devId as the first argument. Outcomes arrive only through the ErrorCallback
 * each operation takes, so none of those methods returns a value. Besides the routing, the object
 * holds identity, version, type and key strings and an optional DeviceListener2. Both public
 * constructors set the id through setDevId, so the id is upper-cased on every path that sets it.
 */
package com.galdarix.uhome.smart.api;

import android.text.TextUtils;

import com.galdarix.uhome.smart.api.interfaces.DeviceListener2;
import com.galdarix.uhome.smart.service.SmartDeviceService;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;

import java.util.List;

public class SmartDevice {
    /**
     * Taken from SmartDeviceService.getInstance() when each device object is created, before
     * either constructor body runs.
     */
    private SmartDeviceService service = SmartDeviceService.getInstance();

    private String devId;

    private String uplusId;

    private String swVersion;

    private String hwVersion;

    private String swType;

    private String hwType;

    private String key;

    private boolean authorized;

    /**
     * No method here passes this to the service; it is only stored and handed back by its
     * accessors.
     */
    private DeviceListener2 deviceListener;

    /**
     * Reached only through this() from the public constructors, so outside code must supply the id
     * fields.
     */
    private SmartDevice() {
        super();
    }

    /**
     * With this form, swType and hwType stay null.
     */
    public SmartDevice(String devId, String uplusId, String swVersion, String hwVersion, String key) {
        this();
        this.setDevId(devId);
        this.uplusId = uplusId;
        this.swVersion = swVersion;
        this.hwVersion = hwVersion;
        this.key = key;
    }

    public SmartDevice(String devId, String uplusId, String swVersion, String hwVersion, String swType, String hwType, String key) {
        this();
        this.setDevId(devId);
        this.uplusId = uplusId;
        this.swVersion = swVersion;
        this.hwVersion = hwVersion;
        this.swType = swType;
        this.hwType = hwType;
        this.key = key;
    }

    /**
     * The caller's list goes to the service as given; any outcome comes back through cb, as with
     * readPairs below.
     */
    public void writePairs(List<SmartDevicePair> pairList, ErrorCallback cb) {
        service.writePairs(devId, pairList, cb);
    }

    public void readPairs(List<SmartDevicePair> pairList, ErrorCallback cb) {
        service.readPairs(devId, pairList, cb);
    }

    public void sendCommand(String type, String data, ErrorCallback cb) {
        service.sendCommand(devId, type, data, cb);
    }

    public void queryWithTimeout(int timeout, ErrorCallback cb) {
        service.queryWithTimeout(devId, timeout, cb);
    }

    public void sendBytes(String type, byte[] data, ErrorCallback cb) {
        service.sendBytes(devId, type, data, cb);
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        // TextUtils.isEmpty is true for both null and "", so those are kept as they are. Any other
        // id is upper-cased in the default locale, for example "ab12" becomes "AB12".
        this.devId = TextUtils.isEmpty(devId) ? devId : devId.toUpperCase();
    }

    public String getUplusId() {
        return uplusId;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    public String getHwVersion() {
        return hwVersion;
    }

    public void setHwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

    public String getSwType() {
        return swType;
    }

    public void setSwType(String swType) {
        this.swType = swType;
    }

    public String getHwType() {
        return hwType;
    }

    public void setHwType(String hwType) {
        this.hwType = hwType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public DeviceListener2 getDeviceListener() {
        return deviceListener;
    }

    public void setDeviceListener(DeviceListener2 deviceListener) {
        this.deviceListener = deviceListener;
    }

    @Override
    public String toString() {
        return "SmartDevice{" +
                "mDevId='" + devId + '\'' +
                ", mUplusId='" + uplusId + '\'' +
                ", mSwVersion='" + swVersion + '\'' +
                ", mHwVersion='" + hwVersion + '\'' +
                ", mSwType='" + swType + '\'' +
                ", mHwType='" + hwType + '\'' +
                ", mKey='" + key + '\'' +
                '}';
    }

}
