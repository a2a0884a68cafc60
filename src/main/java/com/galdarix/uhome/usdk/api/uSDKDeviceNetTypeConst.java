/*
 * Lists the ways a device can be reached (remote, local, this device or Bluetooth), each with a
 * Chinese label returned by getValue. The lookups by name and by position return NET_LOCAL instead
 * of throwing when nothing matches.
 */
package com.galdarix.uhome.usdk.api;

public enum uSDKDeviceNetTypeConst {

    /** 远程 **/
    NET_REMOTE("远程"),

    /** 本地 **/
    NET_LOCAL("本地"),

    /** 本机 **/
    NET_NOUMENON("本机"),

    /** 蓝牙 **/
    NET_BLE("蓝牙");

    private final String content;

    uSDKDeviceNetTypeConst(String content){
       this.content = content;
    }

    public String getValue(){
       return content;
    }

    /**
     * getInstance
     * @param content
     * @return uSDKDeviceNetTypeConst
     */
    public static uSDKDeviceNetTypeConst getInstance(String content){
        uSDKDeviceNetTypeConst loginStatusConst;
        try{
            // A null or unmatched name throws inside valueOf and is caught here.
            loginStatusConst = valueOf(content);
        }catch (Exception e){
            loginStatusConst = NET_LOCAL;
        }
        return loginStatusConst;
    }

    /**
     * getInstance
     * @param index
     * @return uSDKDeviceNetTypeConst
     */
    public static uSDKDeviceNetTypeConst getInstance(int index){

        uSDKDeviceNetTypeConst loginStatusConst;
        try{
            // The index follows declaration order, so 0 is NET_REMOTE and 3 is NET_BLE, while -1
            // or 4 throws and falls back to NET_LOCAL.
            loginStatusConst = values()[index];
        }catch (Exception e){
            loginStatusConst = NET_LOCAL;
        }
        return loginStatusConst;

    }
}
