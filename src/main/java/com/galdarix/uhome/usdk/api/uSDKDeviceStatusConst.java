/*
 * Maps the control layer's DeviceStatus onto five connection states, from unconnected to ready,
 * and reports the wrapped status's value as its own. Every lookup returns a constant and never
 * throws. A failed lookup by name or by index gives STATUS_UNCONNECT, and the online-flag lookup
 * picks between STATUS_UNCONNECT and STATUS_OFFLINE.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.control.base.api.DeviceStatus;

public enum uSDKDeviceStatusConst {
    /** 未连接 **/
    STATUS_UNCONNECT(DeviceStatus.STATUS_UNCONNECT),

    /** 离线 **/
    STATUS_OFFLINE(DeviceStatus.STATUS_OFFLINE),

    /** 连接中 **/
    STATUS_CONNECTING(DeviceStatus.STATUS_CONNECTING),

    /** 已连接 **/
    STATUS_CONNECTED(DeviceStatus.STATUS_CONNECTED),

    /** 就绪 **/
    STATUS_READY(DeviceStatus.STATUS_READY);

    private DeviceStatus statusConst;

    uSDKDeviceStatusConst(DeviceStatus status){
        this.statusConst = status;
    }

    public String getValue() {
        // Delegates to DeviceStatus, so the returned text comes from that enum and not from this
        // one's names.
        return statusConst.getValue();
    }

    /**
     * getInstance
     * @param content
     * @return uSDKDeviceStatusConst
     */
    public static uSDKDeviceStatusConst getInstance(String content){
        uSDKDeviceStatusConst statusConst;
        try{
            // A null or unknown name throws inside valueOf and is caught, giving STATUS_UNCONNECT.
            statusConst = valueOf(content);
        }catch (Exception e){
            statusConst = STATUS_UNCONNECT;
        }
        return statusConst;
    }

    /**
     * 是否为在线对应的状态
     * @return boolean
     */
    protected boolean isOnline(){
        // True only for STATUS_UNCONNECT, and each of the other four states reports false.
        return this == STATUS_UNCONNECT;
    }

    /**
     * getInstance
     * @param online
     * @return uSDKDeviceStatusConst
     */
    public static uSDKDeviceStatusConst getInstance(boolean online){
        // Because true maps to STATUS_UNCONNECT and false to STATUS_OFFLINE,
        // getInstance(online).isOnline() returns online.
        return (online?STATUS_UNCONNECT:STATUS_OFFLINE);
    }

    /**
     * getInstance
     * @param index
     * @return uSDKDeviceStatusConst
     */
    public static uSDKDeviceStatusConst getInstance(int index){
        uSDKDeviceStatusConst statusConst;
        try{
            // The index follows declaration order, 0 to 4 from STATUS_UNCONNECT to STATUS_READY,
            // and any other index throws and falls back to STATUS_UNCONNECT.
            statusConst = values()[index];
        }catch (Exception e){
            statusConst = STATUS_UNCONNECT;
        }
        return statusConst;
    }
}
