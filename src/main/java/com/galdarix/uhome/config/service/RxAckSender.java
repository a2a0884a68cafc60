/*
 * Singleton NativeSender that turns a NoPasswordRxAckReq into a call to ConfigNative.startRxAck
 * and exposes the matching stop. NoPasswordConfigManager attaches it to each request through
 * setNativeSender.
 */
package com.galdarix.uhome.config.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.config.exception.ConfigException;
import com.galdarix.uhome.config.json.req.NoPasswordRxAckReq;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.messaging.MessageCommunication;
import com.galdarix.uhome.usdk.base.messaging.NativeSender;

public class RxAckSender implements NativeSender {

    private static class InstanceHolder {

        private static RxAckSender INSTANCE = new RxAckSender();

    }

    public static RxAckSender getInstance() { return RxAckSender.InstanceHolder.INSTANCE; }

    private RxAckSender() {
        // nativeConfig is declared below, but instance field initializers run before the
        // constructor body, so it is already set here. Incoming packets are routed to
        // MessageCommunication.
        nativeConfig.setUserPackageReceive(MessageCommunication.getInstance());
    }

    private ConfigNative nativeConfig = new ConfigNative();

    /**
     * 监听设备请求
     * @param sn 请求序号
     * @param devId 设备ID
     * @param typeId 设备类型ID
     * @param timeout 超时时间
     * @return 原生接口返回值
     */
    public int startRxAck(int sn, String devId, String typeId, int timeout){

        // The native call receives empty strings instead of null for devId and typeId.
        if (devId == null) {
            devId = "";
        }
        if (typeId == null) {
            typeId = "";
        }

        uSDKLogger.d("CFG&BD", "NOPWD", "startRxAck(%d,%s,%s,%d).", sn, devId, typeId, timeout);
        int ret = nativeConfig.startRxAck(sn, devId, typeId, timeout);
        uSDKLogger.d("CFG&BD", "NOPWD", "startRxAck(%d,%s,%s,%d) ret %d", sn, devId, typeId, timeout, ret);

        return ret;
    }

    /**
     * 停止监听
     */
    public int stopRxAck(){
        uSDKLogger.d("CFG&BD", "NOPWD", "stopRxAck().");
        int ret = nativeConfig.stopRxAck();
        uSDKLogger.d("CFG&BD", "NOPWD", "stopRxAck() ret %d", ret);
        return ret;
    }

    @Override
    public int send(BasicReq request) {
        // Return values: the native result on success; error number 2 from ConfigException for a
        // null or foreign request type; 0 if any other exception is caught and logged.
        int result = 0;
        try {
            if(request == null){
                throw new ConfigException(2,"null request type");
            }else if(!(request instanceof NoPasswordRxAckReq)){
                throw new ConfigException(2,"wrong request type");
            }else{
                NoPasswordRxAckReq req = (NoPasswordRxAckReq) request;
                result = startRxAck(req.getSn(), req.getDevId(), req.getTypeId(), req.getTimeout());
            }

        } catch (ConfigException e) {
            e.logError();
            result = e.getErrorNum();
        } catch (Exception e){//通用异常单独处理
            uSDKLogger.w("sendReq excp -> %s", e);
        }

        return result;
    }
}
