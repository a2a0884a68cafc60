/*
 * Singleton NativeSender wrapping ConfigNative's smart-config start and stop calls.
 * startSmartConfig normalizes its arguments and picks a local IP only while the Wi-Fi hotspot is
 * enabled. It logs the call with the password masked and then passes everything to native code.
 * send does nothing and returns 0.
 */
package com.galdarix.uhome.config.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.library.common.util.NetworkUtils;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.messaging.NativeSender;
import com.galdarix.uhome.usdk.base.messaging.MessageCommunication;
import com.galdarix.uhome.usdk.base.service.ServiceConfig;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

public class SmartConfigSender implements NativeSender {

    private static class InstanceHolder {

        private static SmartConfigSender INSTANCE = new SmartConfigSender();

    }

    public static SmartConfigSender getInstance() { return InstanceHolder.INSTANCE; }

    private SmartConfigSender() {
        // Field initializers, including nativeConfig below, run before this body, so the receiver
        // can be set here.
        nativeConfig.setUserPackageReceive(MessageCommunication.getInstance());
    }

    private ConfigNative nativeConfig = new ConfigNative();

    /**
     * 开启智联配置
     * @param ssid wifi名称
     * @param bssid bssid
     * @param password wifi密码
     * @param devId 设备ID
     * @param uplusIdList uplus ID列表
     * @param security 是否加密
     * @param seedId 秘钥seed
     * @param txtimeout 超时时间
     * @return 0代表成功
     */
    int startSmartConfig(String ssid, String bssid, String password, String devId, List<String> uplusIdList,
                             int security, int seedId, int txtimeout){

        // Null strings become empty, so the native layer never receives null for these four
        // arguments.
        if (ssid == null) {
            ssid = "";
        }
        if (bssid == null) {
            bssid = "";
        }
        if (password == null) {
            password = "";
        }
        if (devId == null) {
            devId = "";
        }

        Object[] uplusIds;
        // A null or empty list becomes a zero-length String array; otherwise toArray yields an
        // Object array of the ids.
        if(CollectionUtil.isNullOrEmpty(uplusIdList)){
            uplusIds = new String[0];
        }else{
            uplusIds = uplusIdList.toArray();
        }

        String localIp;
        // When the hotspot is off, localIp stays empty. When it is on, getWifiApIp may still
        // return empty if no matching address is found.
        if (NetworkUtils.checkWifiApEnabled(ServiceConfig.getInstance().getContext())) {
            localIp = getWifiApIp();
        }else{
            localIp = "";
        }

        // The password argument is replaced by a masked literal, so the real password never
        // reaches the log.
        uSDKLogger.d("CFG&BD", "SMLK", "startSmartConfig(" +
                "\n ssid = %s," +
                "\n bssid = %s," +
                "\n password = %s," +
                "\n devId = %s," +
                "\n typeIdList = %s," +
                "\n security = %d," +
                "\n seedId = %d," +
                "\n txtimeout = %d," +
                "\n localIp = %s).", ssid, bssid, "******", devId, joinUplusIds(uplusIds), security, seedId,
                txtimeout, localIp);
        int ret = nativeConfig.startSmartConfig(ssid, bssid, password, devId, localIp, uplusIds, security,
                seedId, txtimeout);
        uSDKLogger.d("CFG&BD", "SMLK", "startSmartConfig %s ret %d", devId, ret);

        return ret;
    }

    /**
     * Builds a log-only string that joins ids with "|". For example, ["a","b"] gives "a|b", while
     * an empty array or null gives "".
     */
    private String joinUplusIds(Object[] uplusIds){
        final String result;
        if(uplusIds == null){
            result = "";
        }else{
            StringBuilder ret = new StringBuilder();
            for(Object uplus : uplusIds){
                if(ret.length() > 0){
                    ret.append("|");
                }
                ret.append(uplus);
            }
            result = ret.toString();
        }
        return result;
    }

    /**
     * Scans every address of every interface, skipping loopback and link-local ones. It returns
     * the fixed literal below only when some interface actually holds it; otherwise, or on any
     * exception, it returns "".
     */
    private String getWifiApIp() {

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        if (inetAddress.getHostAddress() != null) {
                            // The address is a hard-coded constant; it is matched against
                            // interface addresses, not discovered from them.
                            final String ret = "192.168.43.1";
                            if (inetAddress.getHostAddress().equals(ret)) {
                                return ret;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            uSDKLogger.e("CFG&BD", "SMLK", "get my wifi ap ip fail -> %s", e);
        }

        return "";
    }

    /**
     * 停止智联配置
     * @return 0代表成功
     */
    public int stopSmartConfig(){
        uSDKLogger.d("CFG&BD", "SMLK", "stopSmartConfig().");
        int ret = nativeConfig.stopSmartConfig();
        uSDKLogger.d("CFG&BD", "SMLK", "stopSmartConfig() ret %d", ret);
        return ret;
    }

    /**
     * No request goes through this sender's send path, so it reports 0 without reading the
     * request.
     */
    @Override
    public int send(BasicReq request) {
        /* 无需处理 */
        return 0;
    }
}
