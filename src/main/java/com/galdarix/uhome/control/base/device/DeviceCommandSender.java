/*
 * Declares two device commands whose results come back only through callbacks. One passes address,
 * gateway, token and security data, reporting through an ErrorCallback.
 */
package com.galdarix.uhome.control.base.device;

import com.galdarix.uhome.control.base.api.DeviceBindInfoListener;
import com.galdarix.uhome.trace.api.TraceNode;
import com.galdarix.uhome.usdk.base.api.DeviceType;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;

public interface DeviceCommandSender {

    void setDeviceGatewayAndPort(String devId, String uplusId, String ip, int port, String gateway,
                                 int gatewayPort, String token, String security, DeviceType protocolType, ErrorCallback callback);

    /**
     * The result reaches onDeviceBindInfoGet as an ErrorConst plus the bind code string.
     */
    void getDeviceBindInfo(String uplusId, String devId, int cmdRqp, String reqBody, String rspVstr, DeviceType deviceType,
                            boolean journalRecord, TraceNode traceNode, DeviceBindInfoListener deviceBindInfoListener);
}
