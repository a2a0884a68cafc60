/*
 * Native sender that RequestSubmitter calls for BLE configuration requests. send picks the native
 * entry point by the request's class and returns its result code. Construction creates a
 * ConfigNative, calls bleConfigInit and routes native packages to MessageCommunication, once
 * through the holder singleton. The private helpers replace each null string with an empty string
 * before the JNI call. They log only sn and two identifiers before and after the call, so password
 * and token reach native code without appearing in those lines.
 */
package com.galdarix.uhome.config.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.config.json.req.BleCfgSetSimpleParamReq;
import com.galdarix.uhome.config.json.req.BleConfigReq;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.messaging.MessageCommunication;
import com.galdarix.uhome.usdk.base.messaging.NativeSender;

public class BleConfigSender implements NativeSender {

    private static class InstanceHolder {
        private static BleConfigSender instance = new BleConfigSender();
    }

    public static BleConfigSender getInstance() {
        return BleConfigSender.InstanceHolder.instance;
    }

    private ConfigNative nativeConfig;

    /**
     * Native BLE init happens here, so the first getInstance call triggers bleConfigInit before
     * any configuration is started.
     */
    private BleConfigSender() {
        nativeConfig = new ConfigNative();
        nativeConfig.bleConfigInit();
        nativeConfig.setUserPackageReceive(MessageCommunication.getInstance());
    }

    private int startBleConfig(int sn, String bleDevId, String ssid, String bssid, String password, String token, String trace) {
        String txtBleDevId = bleDevId, txtSsid = ssid, txtBssid = bssid, txtPassword = password, txtToken = token, txtTrace = trace;
        // Each null becomes an empty string so the JNI call never receives null; a null bssid, for
        // example, is passed as "".
        if (null == bleDevId) {
            txtBleDevId = "";
        }
        if (null == ssid) {
            txtSsid = "";
        }
        if (null == bssid) {
            txtBssid = "";
        }
        if (null == password) {
            txtPassword = "";
        }
        if (null == token) {
            txtToken = "";
        }
        if (null == trace) {
            txtTrace = "";
        }
        uSDKLogger.d("CFG&BD", "BLE", "startBleConfig sn %d-%s-%s", sn, txtBleDevId, txtSsid);
        // The native return code is passed back unchanged through send to the submitter.
        int ret = nativeConfig.startBleConfig(sn, txtBleDevId, txtSsid, txtBssid, txtPassword, txtToken, txtTrace);
        uSDKLogger.d("CFG&BD", "BLE", "startBleConfig sn %d-%s-%s ret = %d", sn, txtBleDevId, txtSsid, ret);
        return ret;
    }

    /**
     * Same null-to-empty rule as startBleConfig; timeout is a primitive int and is passed through
     * as is.
     */
    private int startBleSimpleConfig(int sn, String module, String bleDevId, String devId, int timeout, String traceId) {
        String txtModule = module, txtBleDevId = bleDevId, txtDevId = devId, txtTracId = traceId;
        if (null == module) {
            txtModule = "";
        }
        if (null == bleDevId) {
            txtBleDevId = "";
        }
        if (null == devId) {
            txtDevId = "";
        }
        if (null == traceId) {
            txtTracId = "";
        }
        uSDKLogger.d("CFG&BD", "BLE", "startBleSimpleConfig sn %d-%s-%s", sn, txtBleDevId, txtDevId);
        int ret = nativeConfig.startBleSimpleConfig(sn, txtModule, txtBleDevId, txtDevId, timeout, txtTracId);
        uSDKLogger.d("CFG&BD", "BLE", "startBleSimpleConfig sn %d-%s-%s ret = %d", sn, txtBleDevId, txtDevId, ret);
        return ret;
    }

    /**
     * Called from BleConfigManager.stopIfRunning on the message thread; it stops all native BLE
     * configurations, not just the current one.
     */
    public void stopAllConfig() {
        uSDKLogger.d("CFG&BD", "BLE", "stopBleAllConfig start");
        nativeConfig.stopBleAllConfig();
        uSDKLogger.d("CFG&BD", "BLE", "stopBleAllConfig end");
    }

    @Override
    public int send(BasicReq req) {
        uSDKLogger.d("CFG&BD", "BLE", "sendReq %s", req);
        // -1 is returned for any other request type, and no native call is made.
        int ret = -1;
        // sn comes from the request and is forwarded as the first argument of either native call.
        int sn = req.getSn();
        if (req instanceof BleConfigReq) {
            BleConfigReq bleConfigReq = (BleConfigReq) req;
            String bleDevId = bleConfigReq.getBleDevId();
            String ssid = bleConfigReq.getSsid();
            String bssid = bleConfigReq.getBssid();
            String password = bleConfigReq.getPassword();
            String token = bleConfigReq.getToken();
            String traceId = bleConfigReq.getTraceId();
            ret = startBleConfig(sn, bleDevId, ssid, bssid, password, token, traceId);
        } else if (req instanceof BleCfgSetSimpleParamReq) {
            BleCfgSetSimpleParamReq simpleParamReq = (BleCfgSetSimpleParamReq) req;
            String module = simpleParamReq.getModule();
            String bleDevId = simpleParamReq.getBleDevId();
            String devId = simpleParamReq.getDevId();
            int timeout = simpleParamReq.getTimeout();
            String traceId = simpleParamReq.getTraceId();
            ret = startBleSimpleConfig(sn, module, bleDevId, devId, timeout, traceId);
        }
        return ret;
    }
}
