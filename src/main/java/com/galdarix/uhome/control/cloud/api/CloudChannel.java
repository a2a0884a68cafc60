/*
 * Holds one cloud channel's connection details for a device (channel id, address, port, password,
 * native handle) and the resource names subscribed through it. Only unsubscribeResource reaches
 * the service, and it goes through the shared CloudControlService singleton using this channel's
 * devId.
 */
package com.galdarix.uhome.control.cloud.api;

import com.galdarix.uhome.control.cloud.service.CloudControlService;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;

import java.util.ArrayList;

public class CloudChannel {
    private String devId;
    private String channelId;
    private String addr;
    private int port;
    private String password;
    private long handle;
    /**
     * Nothing here creates this list, so setResNameList must supply one before addResource or
     * removeResource is called.
     */
    private ArrayList<String> resNameList;

    /**
     * Passes the device id, not the channel id, so the service identifies the subscription by
     * device and resource name.
     */
    public void unsubscribeResource(String resName, ErrorCallback callback) {
        CloudControlService service = CloudControlService.getInstance();
        service.unsubscribeResource(devId, resName, callback);
    }

    /**
     * Synchronized on the channel so concurrent add and remove calls do not interleave. Duplicates
     * are kept, and removeResource drops only the first match.
     */
    public synchronized void addResource(String resName) {
        resNameList.add(resName);
    }

    public synchronized void removeResource(String resName) {
        resNameList.remove(resName);
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public ArrayList<String> getResNameList() {
        return resNameList;
    }

    public void setResNameList(ArrayList<String> resNameList) {
        this.resNameList = resNameList;
    }

    public long getHandle() {
        return handle;
    }

    public void setHandle(long handle) {
        this.handle = handle;
    }
}
