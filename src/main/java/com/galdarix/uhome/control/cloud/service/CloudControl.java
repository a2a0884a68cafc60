/*
 * Gives the SDK one shared entry point to the native cloud layer. A lazily created singleton wraps
 * a CloudControlNative and forwards to it user lifecycle calls (create, start, stop, delete),
 * device login and logout, and the state query. As a NativeSender, it turns each BasicReq into
 * JSON with buildJson and passes the string to devControl. The constructor registers
 * MessageCommunication as the receiver for native packages.
 */
package com.galdarix.uhome.control.cloud.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.messaging.MessageCommunication;
import com.galdarix.uhome.usdk.base.json.BasicReq;
import com.galdarix.uhome.usdk.base.messaging.NativeSender;
import com.galdarix.uhome.usdk.base.service.SDKBaseService;

public class CloudControl implements NativeSender{

    private CloudControlNative nativeCloud = new CloudControlNative();

    /**
     * The holder class defers creating the instance until getInstance first runs, and JVM class
     * initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        private static CloudControl INSTANCE = new CloudControl();
    }

    public static CloudControl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private CloudControl() {
        nativeCloud.setUserPackageReceive(MessageCommunication.getInstance());
    }

    /**
     * Argument order differs from userCreate: the profile handle from SDKBaseService is put first,
     * rootCA moves before clientId, token fills the key parameter and domain fills userName.
     */
    public int createUser(String clientId, int rootCA, String token, String domain, int port) {
        return nativeCloud.userCreate(SDKBaseService.getInstance().getProfileHandle(), rootCA, clientId, token, domain,
                port);
    }

    public void deleteUser() {
        nativeCloud.userDelete();
    }

    public int loginDevice(String devId, String uplusId) {
        return nativeCloud.devLogin(devId, uplusId);
    }

    public int logoutDevice(String devId) {
        return nativeCloud.devLogout(devId);
    }

    public int startUser() {
        return nativeCloud.userStart();
    }

    public int stopUser() {
        return nativeCloud.userStop();
    }

    public long getHandle() {
        return nativeCloud.getHandle();
    }

    @Override
    public int send(BasicReq request) {
        // The JSON is built before logging, so the debug log shows exactly the string handed to
        // devControl.
        String json = request.buildJson();
        uSDKLogger.d("CTL", "CLOUD", "CloudControl send req <%s>", json);
        return nativeCloud.devControl(json);
    }

    public int getCaeCloudState() {
        return nativeCloud.caeCloudState();
    }
}
