/*
 * Registers with ProtocolProcessor the JSON keys of the noumenon module's replies, and pairs each
 * noumenon request class with the reply class it expects. All four replies map to control-module
 * classes, so callers read a noumenon reply through the same types as a control reply.
 */
package com.galdarix.uhome.control.noumenon.protocol;

import com.galdarix.uhome.control.base.json.resp.DeviceAttrReadResp;
import com.galdarix.uhome.control.base.json.resp.DeviceAttrWriteResp;
import com.galdarix.uhome.control.base.json.resp.DeviceConnectResp;
import com.galdarix.uhome.control.base.json.resp.DeviceOperResp;
import com.galdarix.uhome.control.noumenon.request.NoumenonDeviceAttrReadReq;
import com.galdarix.uhome.control.noumenon.request.NoumenonDeviceAttrWriteReq;
import com.galdarix.uhome.control.noumenon.request.NoumenonDeviceOperReq;
import com.galdarix.uhome.control.noumenon.request.NoumenonDeviceReq;
import com.galdarix.uhome.usdk.base.json.ProtocolProcessor;

/**
 * Registers the noumenon module's responses, like ControlBaseProtocol does for the control
 * module. The replies reuse the control response classes, because BaseControlService casts the
 * read, write and operation replies to them.
 */
public class NoumenonBootstrap {

    /**
     * Static and holds no state; each call repeats the same eight registrations.
     */
    public static void initialize() {
        // 设备连接/断开、读写属性、操作的响应
        ProtocolProcessor.registerProtocol("noumenon_device_resp", DeviceConnectResp.class);
        ProtocolProcessor.registerProtocol("noumenon_device_attr_read_resp", DeviceAttrReadResp.class);
        ProtocolProcessor.registerProtocol("noumenon_device_attr_write_resp", DeviceAttrWriteResp.class);
        // Operation replies are parsed into DeviceOperResp, so they carry its channel fields too.
        ProtocolProcessor.registerProtocol("noumenon_device_oper_resp", DeviceOperResp.class);

        // 注册 请求和响应关联
        ProtocolProcessor.registerProtocolChecker(NoumenonDeviceReq.class, DeviceConnectResp.class);
        // The connect request pairs with DeviceConnectResp, which is also the class used for
        // noumenon_device_resp.
        ProtocolProcessor.registerProtocolChecker(NoumenonDeviceAttrReadReq.class, DeviceAttrReadResp.class);
        ProtocolProcessor.registerProtocolChecker(NoumenonDeviceAttrWriteReq.class, DeviceAttrWriteResp.class);
        ProtocolProcessor.registerProtocolChecker(NoumenonDeviceOperReq.class, DeviceOperResp.class);
    }
}
