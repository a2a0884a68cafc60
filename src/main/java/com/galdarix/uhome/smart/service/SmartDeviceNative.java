/*
 * Declares the JNI entry points of the smart-device service: lifecycle, the device table,
 * read/write/operation responses, status and alarm reports, binding and Wi-Fi pairing. The native
 * methods have no Java body; native code supplies their behaviour. One plain Java helper resolves
 * a host name to an IP string, first through an HTTP DNS resolver and then through a fallback.
 */
package com.galdarix.uhome.smart.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.NetworkUtils;
import com.galdarix.library.okhttp.httpdns.HttpDnsResolver;
import com.galdarix.uhome.usdk.base.service.BaseNative;

import java.net.InetAddress;
import java.util.List;

/**
 * The Native SmartDevice Service
 */
public class SmartDeviceNative extends BaseNative {
    /**
     * Static, so one resolver is built at class initialization and shared by every resolveIpByName
     * call from any thread.
     */
    private static final HttpDnsResolver DNS = new HttpDnsResolver();

    /** -------------------杂项-----------------------*/
    public native int init(String domain, int prot, String path, String hostMac);
    public native int release();
    public native int refreshMdns();
    public native int restartDevGW();

    /**
     * Returns the first address from the HTTP DNS lookup, or null when the lookup returns a null
     * list. Any exception from the lookup falls through to NetworkUtils. That includes the
     * IndexOutOfBoundsException that get(0) throws on an empty list.
     */
    public static String resolveIpByName(String hostname){
        String ip = null;
        try {
            List<InetAddress> addresses = DNS.lookup(hostname);
            ip = null == addresses ? null : addresses.get(0).getHostAddress();
        }catch (Exception e){
            // The exception is logged as a warning and not rethrown, so callers only see the
            // fallback's result.
            uSDKLogger.w("resolveIpByName excp -> %s", e);
            //转不了
            ip = NetworkUtils.resolveIpByName(hostname);
        }
        return ip;
    }



    /** -------------------设备管理-----------------------*/
    public native String addDevice(String deviceId, String productId, String swVer, String hwVer, String subType, String subVer, String endPoint);
    public native String addSlaveDevice(String deviceId, String productId, String swVer, String hwVer, String subType, String subVer, String endPoint);
    public native String addDeviceByRandomPrefix(String deviceId, String productId, String swVer, String hwVer, String endPoint,boolean bRandom);
    public native String getBindQRCode(String deviceId,String pk);
    public native int delDevice(String devId);
    public native int bindWindow(String devId, String token);

    /** -------------------- 抄表 -----------------------*/
    public native int readRsp(String devId, int stat, String value, int errorCode);
    public native int writeRsp(String devId, int stat, int errorCode);
    public native int opRsp(String devId, int stat, String value, int errorCode);
    public native int reportStatus(String devId, String keyValueJson);
    public native int reportAlarm(String devId, String keyValueJson);

    public native int reportBigData(String devId, String type, String userData, int subDevice);

    public native int bindDevice(String mac, String devId, String productId,int productKey,int sn);
    public native int businessUp(String devId, String json, byte[] data, int subDevice);

    /** -------------------- 配网 -----------------------*/
    public native int   startWifiScanDevice(int timeout);
    public native int   stopWifiScanDevice();
    public native int   bindDeviceBySmartLink(String ssid, String bssid, String password, String pk,String ds, int timeout);


}
