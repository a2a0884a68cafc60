/*
 * Registers the JSON messages of each configuration mode (smartlink, SoftAP, no-password and BLE)
 * with the shared ProtocolProcessor. Each method does two things. It maps response and notify keys
 * from ProtocolConst to the classes that represent them. It also pairs each request class with a
 * response class through registerProtocolChecker. The four methods touch disjoint sets of keys, so
 * a caller can enable just the modes it uses, and calling one never affects another.
 */
package com.galdarix.uhome.config.json;

import com.galdarix.uhome.config.json.notify.BleConfigProcessNotify;
import com.galdarix.uhome.config.json.req.BleCfgSetSimpleParamReq;
import com.galdarix.uhome.config.json.req.BleConfigReq;
import com.galdarix.uhome.config.json.req.ConfigGetSmartlinkErrNoReq;
import com.galdarix.uhome.config.json.req.NoPasswordRxAckReq;
import com.galdarix.uhome.config.json.req.SoftapConfigReq;
import com.galdarix.uhome.config.json.req.SoftapGetConfigInfoReq;
import com.galdarix.uhome.config.json.resp.BleCfgSetSimpleParamResp;
import com.galdarix.uhome.config.json.resp.BleConfigResp;
import com.galdarix.uhome.config.json.resp.ConfigGetSmartlinkErrNoResp;
import com.galdarix.uhome.config.json.resp.NoPasswordRxAckResp;
import com.galdarix.uhome.config.json.resp.SoftapConfigResp;
import com.galdarix.uhome.config.json.resp.SoftapGetConfigInfoResp;
import com.galdarix.uhome.usdk.base.json.ProtocolProcessor;

public class ConfigProtocol {

    public static void registerSmartlink() {
        // Binds the response key to its class, so an incoming config_get_smartlink_errno_resp
        // message is tied to ConfigGetSmartlinkErrNoResp.
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_SMARTLINK_ERRINFO_GET, ConfigGetSmartlinkErrNoResp.class);
        ProtocolProcessor.registerProtocolChecker(ConfigGetSmartlinkErrNoReq.class, ConfigGetSmartlinkErrNoResp.class);
    }

    public static void registerSoftAP() {
        // SoftAP has two request/response exchanges, the info query and the config itself, so two
        // keys and two checker pairs are registered.
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_SOFTAP_APLIST_GET, SoftapGetConfigInfoResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_SOFTAP_CONFIG, SoftapConfigResp.class);
        ProtocolProcessor.registerProtocolChecker(SoftapGetConfigInfoReq.class, SoftapGetConfigInfoResp.class);
        ProtocolProcessor.registerProtocolChecker(SoftapConfigReq.class, SoftapConfigResp.class);
    }

    public static void registerNoPassword() {
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_NO_PASS_RX_ACK, NoPasswordRxAckResp.class);
        ProtocolProcessor.registerProtocolChecker(NoPasswordRxAckReq.class, NoPasswordRxAckResp.class);
    }

    public static void registerBle() {
        // The progress notify is registered by key only, with no checker pairing, because no
        // request class is tied to it here.
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_BLE_CONFIG_PROGRESS, BleConfigProcessNotify.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_BLE_CONFIG, BleConfigResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_CFG_SET_SIMPLE_PARAM, BleCfgSetSimpleParamResp.class);
        ProtocolProcessor.registerProtocolChecker(BleConfigReq.class, BleConfigResp.class);
        ProtocolProcessor.registerProtocolChecker(BleCfgSetSimpleParamReq.class, BleConfigResp.class);
    }
}
