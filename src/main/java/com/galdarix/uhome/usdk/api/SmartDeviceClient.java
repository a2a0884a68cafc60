/*
 * Wraps a SmartDevice built from device identity strings and exposes its pair, data and
 * status-query operations with uSDK callbacks. Each asynchronous call hands a lambda to the
 * SmartDevice. A static helper then converts the returned ErrorConst through
 * uSDKErrorConst.getErrorConst and calls the callback, or drops the result when the callback is
 * null. Requests coming from the device reach the app through a DeviceListener2 adapter that
 * setDeviceListener builds around a DeviceClient. Instances come only from Builder, since the
 * constructor is private.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.smart.api.BaseSmartRsp;
import com.galdarix.uhome.smart.api.SmartDevice;
import com.galdarix.uhome.smart.api.SmartDevicePair;
import com.galdarix.uhome.smart.api.SmartOpRsp;
import com.galdarix.uhome.smart.api.SmartReadRsp;
import com.galdarix.uhome.smart.api.interfaces.DeviceListener2;
import com.galdarix.uhome.usdk.api.interfaces.DeviceClient;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;

import java.util.List;

/**
 * 智能设备客户端.
 */
public class SmartDeviceClient {
    /**
     * Created once in the constructor and never replaced; every operation and getter delegates to
     * it.
     */
    private SmartDevice smartClient;
    /**
     * Holds the listener last given to smartClient: either the adapter built by setDeviceListener
     * or the one passed to setListener. It is null when none is set.
     */
    private DeviceListener2 listener;

    /**
     * The arguments pass straight through in this order, and null values are passed on unchanged.
     */
    private SmartDeviceClient(String mac, String uplusId, String swVersion, String hwVersion,
                              String swType, String hwType, String key) {
        smartClient = new SmartDevice(mac, uplusId, swVersion, hwVersion, swType, hwType, key);
    }


    /**
     * 发送配对列表
     *
     * @param pairs    配对列表
     * @param callback 成功为0,失败为其它
     */
    public void sendPairList(List<USmartPair> pairs, IuSDKCallback callback) {
        // The USmartPair list is converted to SmartDevice pairs before writing. The result arrives
        // later through the lambda, not as a return value.
        smartClient.writePairs(DeviceAndPairUtils.toSmartPairs(pairs),
                result -> notifySendPairListResult(callback, result));
    }

    /**
     * All of the notify helpers share this shape: translate the library error into a
     * uSDKErrorConst, and skip the call when no callback was given.
     */
    private static void notifySendPairListResult(IuSDKCallback callback, ErrorConst result) {
        if (callback != null) {
            callback.onCallback(uSDKErrorConst.getErrorConst(result));
        }
    }

    /**
     * 读取配对列表
     *
     * @param pairs    配对列表
     * @param callback 成功为0,失败为其它
     */
    public void clearPairList(List<USmartPair> pairs, IuSDKCallback callback) {
        // The converted pairs are handed to smartClient.readPairs, and its result is reported the
        // same way as for sendPairList.
        smartClient.readPairs(DeviceAndPairUtils.toSmartPairs(pairs),
                result -> notifyClearPairListResult(callback, result));
    }

    private static void notifyClearPairListResult(IuSDKCallback callback, ErrorConst result) {
        if (callback != null) {
            callback.onCallback(uSDKErrorConst.getErrorConst(result));
        }
    }

    /**
     * 发送数据
     *
     * @param tag      发送数据别名
     * @param data     发送数据
     * @param callback 成功为0,失败为其它
     */
    public void sendData(String tag, String data, IuSDKCallback callback) {
        // tag and data are passed as given; the callback receives the translated result of
        // sendCommand.
        smartClient.sendCommand(tag, data, errorConst -> notifySendDataResult(callback, errorConst));
    }

    private static void notifySendDataResult(IuSDKCallback callback, ErrorConst errorConst) {
        if (callback != null) {
            callback.onCallback(uSDKErrorConst.getErrorConst(errorConst));
        }
    }


    /**
     * 使用默认超时时间查询智能设备状态是否已经正常.
     * <br>
     *
     * @param callback 状态查询回调，回调中包含智能设备响应查询请求的应答结果
     */
    public void sendWithDefaultTimeout(IuSDKCallback callback) {
        // Uses a fixed default timeout of 15 seconds.
        sendWithTimeout(15, callback);
    }

    /**
     * 使用设定的超时时间查询智能设备状态是否已经正常.
     * <br>
     *
     * @param seconds  指定超时时间,单位为秒
     * @param callback 状态查询回调，回调中包含智能设备响应查询请求的应答结果
     */
    public void sendWithTimeout(int seconds, IuSDKCallback callback) {
        // seconds is passed unchanged to queryWithTimeout, and its translated result reaches the
        // callback.
        smartClient.queryWithTimeout(seconds, result -> notifyTimeoutResult(callback, result));
    }

    private static void notifyTimeoutResult(IuSDKCallback callback, ErrorConst result) {
        if (callback != null) {
            callback.onCallback(uSDKErrorConst.getErrorConst(result));
        }
    }


    /**
     * 获取设备MAC地址.
     *
     * @return 智能设备mac地址
     */
    public String getMac() {
        // Read from SmartDevice.getDevId(), not from a field kept in this class.
        return smartClient.getDevId();
    }

    /**
     * 获取设备uplusId.
     *
     * @return 智能设备uplusId
     */
    public String getUplusId() {
        return smartClient.getUplusId();
    }

    /**
     * 获取软件版本号.
     *
     * @return 软件版本号
     */
    public String getSwVersion() {
        return smartClient.getSwVersion();
    }

    /**
     * 获取硬件版本号.
     *
     * @return 硬件版本号
     */
    public String getHwVersion() {
        return smartClient.getHwVersion();
    }

    /**
     * 获取软件类型码.
     *
     * @return 软件类型码
     */
    public String getSwType() {
        return smartClient.getSwType();
    }

    /**
     * 获取硬件类型码.
     *
     * @return 硬件类型码
     */
    public String getHwType() {
        return smartClient.getHwType();
    }

    /**
     * 设备密钥.
     *
     * @return 设备密钥
     */
    public String getKey() {
        return smartClient.getKey();
    }

    /**
     * 返回所依赖的智能设备客户端
     *
     * @return 设备客户端
     */
    public SmartDevice getSmartClient() {
        // Exposes the wrapped SmartDevice itself, so calls made on it skip the callback
        // translation done here.
        return smartClient;
    }

    /**
     * 请求接口回调
     *
     * @return listenerDevice Listener
     */
    public DeviceListener2 getListener() {
        return listener;
    }

    /**
     * Stores the listener and installs it on smartClient. The null branch casts so that the
     * DeviceListener2 overload of setDeviceListener is chosen. This method and setDeviceListener
     * write the same field, so getListener returns whichever was set last.
     */
    protected void setListener(DeviceListener2 listener) {
        this.listener = listener;
        if (listener == null) {
            smartClient.setDeviceListener((DeviceListener2) null);
        } else {
            smartClient.setDeviceListener(this.listener);
        }
    }

    /**
     * 设置设备请求接口回调
     *
     * @param deviceListener 设备请求接口回调
     */
    public void setDeviceListener(DeviceClient deviceListener) {
        // A null DeviceClient clears both the field and the SmartDevice's listener.
        if (deviceListener == null) {
            listener = null;
            smartClient.setDeviceListener((DeviceListener2) null);
        } else {
            // Adapter from DeviceListener2 to DeviceClient. Each callback is forwarded with its
            // arguments, wrapped responses are unwrapped with getResponse, and a null response
            // from the DeviceClient is returned as null.
            this.listener = new DeviceListener2() {
                @Override
                public SmartReadRsp readValue(String deviceId, int sn, String name) {
                    USmartReadResponse response = deviceListener.queryInfo(deviceId, sn, name);
                    return response == null ? null : response.getResponse();
                }

                @Override
                public BaseSmartRsp sendRequest(String deviceId, int sn, String name, String operation) {
                    SmartResponse response = deviceListener.sendRequest(deviceId, sn, name, operation);
                    return response == null ? null : response.getResponse();
                }

                @Override
                public SmartOpRsp sendPairsRequest(String deviceId, int sn, String name, List<SmartDevicePair> pairs) {
                    // The pairs are converted from SmartDevicePair to the app-side type before the
                    // DeviceClient sees them.
                    USmartOpResponse response = deviceListener.sendBatchRequest(deviceId, sn, name,
                            DeviceAndPairUtils.toPairs(pairs));
                    return response == null ? null : response.getResponse();
                }

                @Override
                public void sendRawData(String deviceId, String tag, byte[] data) {
                    deviceListener.sendData(deviceId, tag, data);
                }

                @Override
                public void writeValue(String deviceId, int err, int sn) {
                    // writeValue is delivered to the DeviceClient as setDeviceStatus, carrying err
                    // and sn.
                    deviceListener.setDeviceStatus(deviceId, err, sn);
                }

                @Override
                public void notifyStatus(String deviceId, int sn, int result) {
                    // notifyStatus is delivered as updateDeviceStatus, carrying sn and result.
                    deviceListener.updateDeviceStatus(deviceId, sn, result);
                }
            };

            // Installed only after the adapter is complete, and kept in listener so that
            // getListener returns it.
            smartClient.setDeviceListener(this.listener);
        }
    }

    /**
     * The type Builder.
     */
    public static class Builder {
        /**
         * Fields left unset stay null and reach the SmartDevice constructor as null.
         */
        private String mac;
        private String uplusId;
        private String hwVersion;
        private String swVersion;
        private String hwType;
        private String swType;
        private String key;

        /**
         * Mac builder.
         *
         * @param deviceId the mac
         * @return the builder
         */
        public Builder setMac(String deviceId) {
            // The value is stored as mac even though the parameter is named deviceId.
            this.mac = deviceId;
            return this;
        }

        /**
         * uplusId builder.
         *
         * @param uplusId the uplus id
         * @return the builder
         */
        public Builder setUplusId(String uplusId) {
            this.uplusId = uplusId;
            return this;
        }

        /**
         * 软件version builder.
         *
         * @param swVersion the sw version
         * @return the builder
         */
        public Builder setSwVersion(String swVersion) {
            this.swVersion = swVersion;
            return this;
        }

        /**
         * 硬件version builder.
         *
         * @param hwVersion the hw version
         * @return the builder
         */
        public Builder setHwVersion(String hwVersion) {
            this.hwVersion = hwVersion;
            return this;
        }

        /**
         * 软件type builder.
         *
         * @param swType the sw type
         * @return the builder
         */
        public Builder setSwType(String swType) {
            this.swType = swType;
            return this;
        }

        /**
         * 硬件type builder.
         *
         * @param hwType the hw type
         * @return the builder
         */
        public Builder setHwType(String hwType) {
            this.hwType = hwType;
            return this;
        }

        /**
         * 密钥 builder.
         *
         * @param key the key
         * @return the builder
         */
        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        /**
         * 构建 SmartDeviceClient.
         *
         * @return the smart device client
         */
        public SmartDeviceClient build() {
            // Each call creates a new client and SmartDevice from the current field values, so one
            // builder can produce several clients.
            return new SmartDeviceClient(mac, uplusId, swVersion, hwVersion, swType, hwType, key);
        }

    }

}
