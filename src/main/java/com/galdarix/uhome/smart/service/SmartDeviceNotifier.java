/*
 * Builds the JSON responses and notifications for a device and hands them, Base64-encoded, to the
 * noumenon sender from a background task. sendReqAck drives connection state. On connect it marks
 * the device connected, acknowledges, reports CONNECTING then CONNECTED, and pushes the property
 * and alarm tables fetched through the device's listener. On disconnect it acknowledges and then
 * unmarks the device. Every send passes through sendJsonsToUsdk, which drops messages for devices
 * outside the connected set, so that set must change before sending on connect and after sending
 * on disconnect.
 */
package com.galdarix.uhome.smart.service;

import android.text.TextUtils;

import com.galdarix.library.json.JsonObject;
import com.galdarix.library.json.JsonArray;
import com.galdarix.library.common.thread.AsyncExecutor;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.smart.api.BaseSmartRsp;
import com.galdarix.uhome.smart.api.SmartDevice;
import com.galdarix.uhome.smart.api.SmartDeviceManager;
import com.galdarix.uhome.smart.api.SmartDevicePair;
import com.galdarix.uhome.smart.api.SmartOpRsp;
import com.galdarix.uhome.smart.api.SmartReadRsp;
import com.galdarix.uhome.smart.api.interfaces.DeviceListener2;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SmartDeviceNotifier {

    /**
     * Accepted values for the type argument of sendReqAck; any other value is logged and otherwise
     * ignored.
     */
    public final static int TYPE_CONNECT = 0;
    public final static int TYPE_DISCONNECT = 1;

    private static final String STATE_CONNECTING = "CONNECTING";
    private static final String STATE_OFFLINE = "OFFLINE";
    private static final String STATE_CONNECTED = "CONNECTED";
    /** The module that the noumenon control service takes notifies from. */
    private static final String MODULE_NOUMENON = "noumenon";

    /**
     * Gate for all outgoing messages, checked on the calling thread before the background task is
     * scheduled. Repeated connects for one id leave a single entry because it is a set.
     */
    private Set<String> connectedDevIds = new HashSet<>();

    private static class NotifierHolder {
        private static SmartDeviceNotifier instance = new SmartDeviceNotifier();
    }

    public static SmartDeviceNotifier getInstance() {
        return NotifierHolder.instance;
    }

    private SmartDeviceNotifier() {
    }


    //type : 0 = 上线；1 = 离线
    public void sendReqAck(String devId, String shortDevId, int sn, int type) {
        uSDKLogger.d("AckService sendReqAck devId = %s,sn = %d, type = %d", devId, sn, type);

        switch (type) {
            case TYPE_CONNECT:
                // Added first so the acknowledgement and state notifications below pass the
                // connected check instead of being dropped.
                connectedDevIds.add(devId);
                sendDeviceResp(devId, sn);
                sendDeviceStates(devId);
                SmartDevice device = SmartDeviceManager.getInstance().getDevice(devId);
                if (device != null) {
                    DeviceListener2 listener = device.getDeviceListener();
                    if (listener != null) {
                        // Queries the device through its listener with the short id and the
                        // incoming sn. The returned pair lists become the initial attribute table
                        // and alarm table. The alarm query runs only after the attribute notify
                        // has been queued.
                        SmartOpRsp opRsp = listener.sendPairsRequest(shortDevId, sn, "getAllProperty", null);
                        sendAttrNotify(devId, opRsp.getPairList());

                        SmartOpRsp alarmRsp = listener.sendPairsRequest(shortDevId, sn, "getAllAlarm", null);
                        sendAlarmNotify(devId, alarmRsp.getPairList());
                    }
                }
                break;
            case TYPE_DISCONNECT:
                // Acknowledge before removal; removing first would make sendJsonsToUsdk discard
                // this response.
                sendDeviceResp(devId, sn);
                connectedDevIds.remove(devId);
                break;
            default:
                break;
        }
    }

    /**
     * 设备上下线响应
     */
    private void sendDeviceResp(String devId, int sn) {
        JsonObject body = new JsonObject();
        JsonObject data = new JsonObject();
        data.put("errNo", 0);
        data.put("sn", sn);
        data.put("devId", devId);
        // Every message this class builds carries an empty subDev array.
        data.put("subDev", new JsonArray());
        body.put("noumenon_device_resp", data);
        sendJson(devId, body.toJsonString());
    }


    /**
     * 设备在线状态通知
     */
    public void sendDeviceStates(String devId) {
        // Both states travel in one list handled by one background task, so CONNECTING is always
        // forwarded before CONNECTED.
        ArrayList<String> jsons = new ArrayList<>(2);
        jsons.add(buildDeviceState(devId, STATE_CONNECTING));
        jsons.add(buildDeviceState(devId, STATE_CONNECTED));
        sendJsonsToUsdk(devId, jsons);
    }

    private String buildDeviceState(String devId, String state) {
        JsonObject body = new JsonObject();
        JsonObject data = new JsonObject();
        data.put("module", MODULE_NOUMENON);
        data.put("devId", devId);
        data.put("state", state);
        data.put("errNo", 0);
        data.put("subDev", new JsonArray());
        body.put("device_state_notify", data);
        return body.toJsonString();
    }

    /**
     * 设备属性读响应
     */
    public void sendAttrReadResp(String devId, String name, SmartReadRsp readResp) {
        JsonObject body = new JsonObject();
        JsonObject data = new JsonObject();
        data.put("sn", readResp.getReqSn());
        data.put("errNo", readResp.getResult());
        data.put("devId", devId);
        data.put("name", name);
        data.put("value", readResp.getValue());
        data.put("subDev", new JsonArray());
        body.put("noumenon_device_attr_read_resp", data);
        sendJson(devId, body.toJsonString());
    }


    /**
     * 设备属性写响应
     */
    public void sendAttrWriteResp(String devId, BaseSmartRsp writeResp) {
        JsonObject body = new JsonObject();
        JsonObject data = new JsonObject();
        data.put("sn", writeResp.getReqSn());
        data.put("errNo", writeResp.getResult());
        data.put("devId", devId);
        data.put("subDev", new JsonArray());
        body.put("noumenon_device_attr_write_resp", data);
        sendJson(devId, body.toJsonString());
    }


    /**
     * 设备操作响应
     */
    public void sendOperResp(String devId, String op, SmartOpRsp opResp) {
        JsonObject body = new JsonObject();
        JsonObject data = new JsonObject();
        data.put("sn", opResp.getReqSn());
        data.put("devId", devId);
        data.put("errNo", opResp.getResult());
        data.put("subDev", new JsonArray());
        body.put("noumenon_device_oper_resp", data);
        sendJson(devId, body.toJsonString());

        // The two table-fetching operations also publish their result table, so getAllProperty or
        // getAllAlarm produce a response plus a notify. Any other operation name, or an empty one,
        // produces only the response.
        if (!TextUtils.isEmpty(op)) {
            if ("getAllProperty".equals(op)) {
                sendAttrNotify(devId, opResp.getPairList());
            } else if ("getAllAlarm".equals(op)) {
                sendAlarmNotify(devId, opResp.getPairList());
            }
        }
    }

    /**
     * 设备属性表NOTIFY
     */
    public void sendAttrNotify(String devId, List<SmartDevicePair> pairList) {
        JsonObject body = new JsonObject();
        JsonObject data = new JsonObject();
        data.put("module", MODULE_NOUMENON);
        data.put("devId", devId);
        // A null list leaves out the attrs key entirely, while an empty list yields an empty attrs
        // array.
        if (null != pairList) {
            JsonArray attrs = new JsonArray();
            JsonObject tmp = null;
            for (SmartDevicePair pair : pairList) {
                tmp = new JsonObject();
                tmp.put("name", pair.getName());
                tmp.put("value", pair.getValue());
                attrs.add(tmp);
            }
            data.put("attrs", attrs);
        }
        data.put("subDev", new JsonArray());
        body.put("device_attr_notify", data);
        sendJson(devId, body.toJsonString());
    }

    public void onDeviceData(String devId, String type, String data) {
    }

    /**
     * 设备告警表NOTIFY
     */
    public void sendAlarmNotify(String devId, List<SmartDevicePair> pairList) {
        JsonObject body = new JsonObject();
        JsonObject data = new JsonObject();
        data.put("module", MODULE_NOUMENON);
        data.put("devId", devId);
        // Same rule as for attributes: null omits alarms, an empty list gives an empty array.
        if (null != pairList) {
            JsonArray alarms = new JsonArray();
            JsonObject tmp = null;
            for (SmartDevicePair pair : pairList) {
                tmp = new JsonObject();
                tmp.put("name", pair.getName());
                tmp.put("value", pair.getValue());
                alarms.add(tmp);
            }
            data.put("alarms", alarms);
        }
        data.put("subDev", new JsonArray());
        body.put("device_alarm_notify", data);
        sendJson(devId, body.toJsonString());
    }

    public void onAlarmsUpdate(String devId, List<SmartDevicePair> pairList) {
    }

    /**
     * 发送单条通知数据
     */
    private void sendJson(String devId, String json) {
        // Wraps a single message so it takes the same connected check and background path as batch
        // sends.
        ArrayList<String> jsons = new ArrayList<>(1);
        jsons.add(json);
        sendJsonsToUsdk(devId, jsons);
    }

    /**
     * 通过反射调用回调接口，以Base64编码传递通知数据；设备未连接时不发送
     */
    private void sendJsonsToUsdk(final String devId, final ArrayList<String> jsons) {
        // Messages for a device not marked connected are logged and discarded, not queued for
        // later.
        if (!connectedDevIds.contains(devId)) {
            uSDKLogger.e("sendJsonToUSDK <%s>Not Connected!!", devId);
            return;
        }

        //在后台任务中执行
        new AsyncExecutor<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The sender class and its methods are looked up by name on every send. If the
                    // class, getInstance or forwardCallback(String) is absent, the exception is
                    // caught, logged, and nothing from this batch is sent.
                    Class jNativeClazz = Class.forName("com.galdarix.uhome.control.noumenon.service.NoumenonNativeSender");
                    Method m = jNativeClazz.getMethod("getInstance");
                    // getInstance is static, so it is invoked with a null receiver.
                    Object jNative = m.invoke(null);

                    m = jNativeClazz.getMethod("forwardCallback", new Class[]{String.class});
                    // An exception from one invocation ends the loop, so later messages in the
                    // same batch are not forwarded.
                    for (String json : jsons) {
                        //转成base64
                        String b64Json = new String(android.util.Base64.encode(json.getBytes(), android.util.Base64.NO_WRAP));
                        // Each message is turned into platform-default-charset bytes and
                        // Base64-encoded with NO_WRAP, so the text has no line breaks. For
                        // example, "{}" becomes "e30=". The emptiness check only skips an empty
                        // message.
                        if (!TextUtils.isEmpty(b64Json)) {
                            m.invoke(jNative, new Object[]{b64Json});
                            uSDKLogger.d("sendJsonToUSDK <%s> to <%s> success!", b64Json, devId);
                        }
                    }
                } catch (Exception e) {
                    uSDKLogger.e("sendJsonToUSDK <%s>", e.getMessage());
                }

                // The task yields no result; success or failure of forwarding is visible only in
                // the log.
                return null;
            }
        }.execute();
    }

}
