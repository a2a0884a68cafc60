/*
 * Registers with ProtocolProcessor every message type this module understands. The first block
 * maps each message name from ProtocolConst to the class it should be deserialised into; the
 * second pairs each request class with the response class expected for it. There are three
 * notification names and thirteen response names, and each of the thirteen response classes also
 * appears in exactly one request pairing. register has to run before any of these messages arrive,
 * since the mapping decides which class the incoming data becomes.
 */
package com.galdarix.uhome.control.base.json;

import com.galdarix.uhome.control.base.json.notify.DeviceAlarmNotify;
import com.galdarix.uhome.control.base.json.notify.DeviceAttrNotify;
import com.galdarix.uhome.control.base.json.notify.DeviceStateNotify;
import com.galdarix.uhome.control.base.json.req.CloudBindDeviceReq;
import com.galdarix.uhome.control.base.json.req.CloudGetDeviceInfoReq;
import com.galdarix.uhome.control.base.json.req.DeviceAttrReadReq;
import com.galdarix.uhome.control.base.json.req.DeviceAttrWriteReq;
import com.galdarix.uhome.control.base.json.req.DeviceBindInfoReq;
import com.galdarix.uhome.control.base.json.req.DeviceConnectReq;
import com.galdarix.uhome.control.base.json.req.DeviceDisconnectReq;
import com.galdarix.uhome.control.base.json.req.DeviceOperReq;
import com.galdarix.uhome.control.base.json.req.DeviceSetGatewayReq;
import com.galdarix.uhome.control.base.json.req.DeviceStateReq;
import com.galdarix.uhome.control.base.json.req.GetCloudCacheAlarmReq;
import com.galdarix.uhome.control.base.json.req.GetCloudCachePropertyReq;
import com.galdarix.uhome.control.base.json.req.NetworkQualityReq;
import com.galdarix.uhome.control.base.json.resp.CloudBindDeviceResp;
import com.galdarix.uhome.control.base.json.resp.CloudGetDeviceInfoResp;
import com.galdarix.uhome.control.base.json.resp.DeviceAttrReadResp;
import com.galdarix.uhome.control.base.json.resp.DeviceAttrWriteResp;
import com.galdarix.uhome.control.base.json.resp.DeviceBindInfoResp;
import com.galdarix.uhome.control.base.json.resp.DeviceConnectResp;
import com.galdarix.uhome.control.base.json.resp.DeviceDisconnectResp;
import com.galdarix.uhome.control.base.json.resp.DeviceOperResp;
import com.galdarix.uhome.control.base.json.resp.DeviceSetGatewayResp;
import com.galdarix.uhome.control.base.json.resp.DeviceStateResp;
import com.galdarix.uhome.control.base.json.resp.GetCloudCacheAlarmResp;
import com.galdarix.uhome.control.base.json.resp.GetCloudCachePropertyResp;
import com.galdarix.uhome.control.base.json.resp.NetworkQualityResp;
import com.galdarix.uhome.usdk.base.json.ProtocolProcessor;

/**
 * 类似java web的servlet 机制<br/>
 * 所有的协议需要被注册<br/>
 * 该工具管理协议的反序列化<br/>
 */
public class ControlBaseProtocol {

    /**
     * Static and stateless here; all effect lives in ProtocolProcessor's registries. A new message
     * type needs a constant in ProtocolConst, an entry in the name block and, for a response, a
     * request pairing below.
     */
    public static void register() {
        // Notifications arrive unsolicited, so they get a name-to-class mapping but no request
        // pairing. The notify handlers cast to DeviceAlarmNotify, DeviceAttrNotify and
        // DeviceStateNotify, so the classes registered under these three names must stay in step
        // with those casts or the handlers throw ClassCastException.
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_DEVICE_ALARM, DeviceAlarmNotify.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_DEVICE_ATTR, DeviceAttrNotify.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_DEVICE_STATE, DeviceStateNotify.class);

        // Each response name is bound to its own Resp class; binding two names to one class or one
        // name to two classes would make the parsed type depend on ProtocolProcessor's handling of
        // duplicates.
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DEVICE_CONNECT, DeviceConnectResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DEVICE_DISCONNECT, DeviceDisconnectResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DEVICE_OPER, DeviceOperResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DEVICE_ATTR_READ, DeviceAttrReadResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DEVICE_ATTR_WRITE, DeviceAttrWriteResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DEVICE_SET_GATEWAY, DeviceSetGatewayResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DEVICE_BIND_INFO, DeviceBindInfoResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DEVICE_GET_NETWORK_QUALITY, NetworkQualityResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DEVICE_GET_CACHE_PROPERTY, GetCloudCachePropertyResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DEVICE_GET_CACHE_ALARM, GetCloudCacheAlarmResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_CLOUD_BIND_DEVICE, CloudBindDeviceResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_CLOUD_GET_DEVICE_INFO, CloudGetDeviceInfoResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_DEVICE_GET_STATE, DeviceStateResp.class);
        // 注册 请求和响应关联
        ProtocolProcessor.registerProtocolChecker(DeviceConnectReq.class, DeviceConnectResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceDisconnectReq.class, DeviceDisconnectResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceOperReq.class, DeviceOperResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceAttrReadReq.class, DeviceAttrReadResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceAttrWriteReq.class, DeviceAttrWriteResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceSetGatewayReq.class, DeviceSetGatewayResp.class);
        ProtocolProcessor.registerProtocolChecker(DeviceBindInfoReq.class, DeviceBindInfoResp.class);
        ProtocolProcessor.registerProtocolChecker(NetworkQualityReq.class, NetworkQualityResp.class);
        ProtocolProcessor.registerProtocolChecker(GetCloudCacheAlarmReq.class, GetCloudCacheAlarmResp.class);
        ProtocolProcessor.registerProtocolChecker(GetCloudCachePropertyReq.class, GetCloudCachePropertyResp.class);
        ProtocolProcessor.registerProtocolChecker(CloudBindDeviceReq.class, CloudBindDeviceResp.class);
        ProtocolProcessor.registerProtocolChecker(CloudGetDeviceInfoReq.class, CloudGetDeviceInfoResp.class);
        // Last pairing; the cloud-cache, cloud-bind and state entries appear here in a different
        // order from the name block, which does not matter since each call is independent.
        ProtocolProcessor.registerProtocolChecker(DeviceStateReq.class, DeviceStateResp.class);
    }

}
