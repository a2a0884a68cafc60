/*
 * Registers cloud-control message types with the shared ProtocolProcessor, whose tables hold all
 * the state, since this class keeps none. The one static register method maps each message-name
 * string from ProtocolConst to the class that represents it: twelve notify kinds and three
 * response kinds. It then pairs each of three request classes with the response class that answers
 * it. The name strings and the class pairs have to agree, and nothing in this method checks that
 * they do.
 */
package com.galdarix.uhome.control.cloud.json;

import com.galdarix.uhome.control.cloud.json.notify.BoardFOTAStatusNotify;
import com.galdarix.uhome.control.cloud.json.notify.CloudBusinessNotify;
import com.galdarix.uhome.control.cloud.json.notify.CloudStateNotify;
import com.galdarix.uhome.control.cloud.json.notify.CloudTraceCbNotify;
import com.galdarix.uhome.control.cloud.json.notify.DeviceAddNotify;
import com.galdarix.uhome.control.cloud.json.notify.DeviceBindNotify;
import com.galdarix.uhome.control.cloud.json.notify.DeviceDelNotify;
import com.galdarix.uhome.control.cloud.json.notify.DeviceUnbindNotify;
import com.galdarix.uhome.control.cloud.json.notify.InvalidTokenNotify;
import com.galdarix.uhome.control.cloud.json.notify.ResourceConnectStateNotify;
import com.galdarix.uhome.control.cloud.json.notify.ResourceDataNotify;
import com.galdarix.uhome.control.cloud.json.notify.ResourceEventNotify;
import com.galdarix.uhome.control.cloud.json.req.BoardFOTAReq;
import com.galdarix.uhome.control.cloud.json.req.FetchFotaStatusReq;
import com.galdarix.uhome.control.cloud.json.req.OpenBindTimeWindowReq;
import com.galdarix.uhome.control.cloud.json.resp.BoardFOTAResp;
import com.galdarix.uhome.control.cloud.json.resp.FetchFotaStatusResp;
import com.galdarix.uhome.control.cloud.json.resp.OpenBindTimeWindowResp;
import com.galdarix.uhome.usdk.base.json.ProtocolProcessor;

/**
 * Has no fields, so everything it sets up lives in ProtocolProcessor.
 */
public class ControlCloudProtocol {

    /**
     * Runs every registration in one pass, in this order: notify names, then response names, then
     * request/response checker pairs. Classes are passed as Class objects, so no message instances
     * are created here.
     */
    public static void register() {

        //Notify
        //云端业务通知
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_CLOUD_BUSINESS, CloudBusinessNotify.class);
        //云端状态通知
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_CLOUD_STATE, CloudStateNotify.class);
        //设备绑定
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_DEVICE_BIND, DeviceBindNotify.class);
        //设备解绑通知
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_DEVICE_UNBIND, DeviceUnbindNotify.class);
        //AccessToken无效
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_INVALID_TOKEN, InvalidTokenNotify.class);
        //设备添加通知
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_DEVICE_ADD, DeviceAddNotify.class);
        //设备删除通知
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_DEVICE_DEL, DeviceDelNotify.class);
        // 云端追踪消息通知
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_TRACE_CB, CloudTraceCbNotify.class);
        //Fota 升级状态通知。
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_FOTA_STATUS, BoardFOTAStatusNotify.class);
        //资源连接状态通知
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_RESOURCE_CONNECT_STATE, ResourceConnectStateNotify.class);
        //资源数据通知
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_RESOURCE_DATA, ResourceDataNotify.class);
        //资源事件通知
        ProtocolProcessor.registerProtocol(ProtocolConst.NOTIFY_RESOURCE_EVENT, ResourceEventNotify.class);

        //Response
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_BOARD_FOTA, BoardFOTAResp.class);
        // Only the response string is registered by name. The matching REQ_FETCH_FOTA_STATUS
        // constant is not used in this method, and the request side appears below only as a class
        // in a checker pair.
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_FETCH_FOTA_STATUS, FetchFotaStatusResp.class);
        ProtocolProcessor.registerProtocol(ProtocolConst.RESP_CLOUD_OPEN_USER_BIND_TIME_WINDOW, OpenBindTimeWindowResp.class);

        //Protocol
        ProtocolProcessor.registerProtocolChecker(BoardFOTAReq.class, BoardFOTAResp.class);
        // Each pair is given as the request class first and the response class second, following
        // the same order as the response registrations above.
        ProtocolProcessor.registerProtocolChecker(FetchFotaStatusReq.class, FetchFotaStatusResp.class);
        ProtocolProcessor.registerProtocolChecker(OpenBindTimeWindowReq.class, OpenBindTimeWindowResp.class);
    }
}
