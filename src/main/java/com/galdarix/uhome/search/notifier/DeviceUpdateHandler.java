/*
 * Handles device add and update notifications: cloud packets only refresh a known device's bind
 * time, while ble or local packets go further. handleBleUpdate decides whether a ble packet is
 * consumed as a device-found event, dropped, or allowed to update stored device data. When it
 * returns false, handleNotify fetches the DeviceInfo from DeviceManager, copies fields chosen by
 * module, and posts it through SearchManager.
 */
package com.galdarix.uhome.search.notifier;

import android.text.TextUtils;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.search.json.notify.DeviceUpdateNotify;
import com.galdarix.uhome.usdk.base.api.DeviceInfo;
import com.galdarix.uhome.usdk.base.api.DeviceManager;
import com.galdarix.uhome.usdk.base.api.DeviceType;
import com.galdarix.uhome.usdk.base.json.BasicNotify;
import com.galdarix.uhome.usdk.base.notify.NotifyHandler;

/**
 * description: 设备更新消息
 */
public class DeviceUpdateHandler extends NotifyHandler {

    /**
     * Returns true when the packet has been fully dealt with, either posted or dropped, and false
     * when handleNotify should still update DeviceInfo; non-ble modules always return false. For
     * example, ble with configurable=1, accessoryWifi=0 and bdAddress set posts found and delete
     * for that address and returns true, while accessoryWifi=1 with selfBind=0 returns true
     * without posting.
     */
    private boolean handleBleUpdate(DeviceUpdateNotify pkt) {
        String module = pkt.getModule();

        if ("ble".equalsIgnoreCase(module)) {
            if (pkt.getConfigurable() == 1 || pkt.getTriggerConfigurable() == 1) {
                String device;
                if (pkt.getAccessoryWifi() == 1) {
                    device = pkt.getWifiMac();
                    if (pkt.getSelfBind() != 1) {
                        uSDKLogger.w("SelfBound != 1, so give up %s", pkt);
                        return true;
                    }
                } else {
                    device = pkt.getBdAddress();
                }

                // Covers both null and empty ids, in the MAC branch and in the BD address branch.
                if (TextUtils.isEmpty(device)) {
                    uSDKLogger.w("devId is empty, so give up %s", pkt);
                    return true;
                }

                // The found event is posted before the delete with reason 6 for the same id, and
                // both go through SearchManager's dispatch.
                SearchManager.getInstance().postDeviceFound(device, pkt.getBleDevId(), pkt.getName(), pkt.getTypeMain(), pkt.getTypeMinor(), pkt.getProductCode(), pkt.getAccessoryWifi(), pkt.getRssi(), pkt.getTriggerConfigurable());
                SearchManager.getInstance().postDeviceDelete(module, device, 6);
                return true;
            }

            // Controllable devices get delete reason 9 and then fall through with false, so their
            // DeviceInfo is also updated by the caller.
            if (pkt.getControllable() == 1) {
                if (pkt.getAccessoryWifi() == 1) {
                    // Only Wi-Fi accessory devices need a valid local key; plain BLE devices post
                    // the delete regardless.
                    if (pkt.getLocalkeyValid() != 1) {
                        uSDKLogger.w("isLocalkeyValid != 1, so give up %s", pkt);
                        return true;
                    }
                } else {
                    uSDKLogger.d("isLocalkeyValid == 1,but AccessoryWifi ==1 ,can not give up %s", pkt);
                }
                SearchManager.getInstance().postConfigDeviceDelete(pkt.getDevId(), 9);
            }
        }

        return false;
    }

    @Override
    protected void handleNotify(BasicNotify msg) {
        DeviceUpdateNotify pkt = (DeviceUpdateNotify) msg;

        // 云端消息只更新绑定时间
        if ("cloud".equals(pkt.getModule())) {
            DeviceInfo realInfo = DeviceManager.getInstance().getDevice(pkt.getDevId());
            if (realInfo != null) {
                realInfo.setBindTimestamp(pkt.getBindTimestamp());
            }
        }

        // A cloud packet ends here after its timestamp update, as does any module other than ble
        // or local.
        if (!("ble".equalsIgnoreCase(pkt.getModule()) || "local".equalsIgnoreCase(pkt.getModule()))) {
            return;
        }

        uSDKLogger.d("SEARCH", "LO", "notify search device update msg %s", new Object[]{pkt});

        String module = pkt.getModule();

        boolean isBle = "ble".equalsIgnoreCase(module);

        // A ble packet with all three flags at 0 has nothing for either path and is discarded.
        if (isBle && pkt.getConfigurable() == 0 && pkt.getControllable() == 0 && pkt.getTriggerConfigurable() == 0) {
            uSDKLogger.d("SEARCH", "LO", "notify (getConfigurable and getControllable and triggerConfigurable) == 0", new Object[0]);
            return;
        }

        // 处理ble
        if (handleBleUpdate(pkt)) {
            uSDKLogger.d("SEARCH", "LO", "notify to config business", new Object[0]);
            return;
        }

        // 更新设备信息
        DeviceInfo info = DeviceManager.getInstance().getDevice(isBle ? pkt.getBleDevId() : pkt.getDevId());

        // The lookup used bleDevId for ble and devId for local; a miss is logged as an error and
        // the update is dropped.
        if (info == null) {
            uSDKLogger.e("SEARCH", "LO", "notify a illegal device update msg %s", new Object[]{pkt});
            return;
        }

        info.setModule(pkt.getModule());
        info.setDevId(pkt.getDevId());

        // For ble, only the ble id and the accessory flag are written. The local branch copies
        // network, version and state fields, stores devId as the Wi-Fi MAC and turns busy and
        // supportNetworkQuality into booleans with a test of greater than 0.
        if (isBle) {
            info.setBleDevId(pkt.getBleDevId());
            info.setAccessoryWifi(pkt.getAccessoryWifi());
        } else {
            info.setWifiMac(pkt.getDevId());
            info.setUplusId(pkt.getUplusId());
            info.setIpv4(pkt.getIp4hostAddress());
            info.setIpv6(pkt.getIp6hostAddress());
            info.setPort(pkt.getPort());
            info.setSharedPort(pkt.getSharedPort());
            info.setSoftwareType(pkt.getSoftwareType());
            info.setBusy(pkt.getBusy() > 0);
            info.setSupportNetworkQuality(pkt.getSupportNetworkQuality() > 0);
            info.setSmartlinkSeed(pkt.getSmartlinkSeed());
            info.setConfigMode(pkt.getConfigMode());
            info.setHardwareVer(pkt.getHardwareVer());
            info.setSoftwareVer(pkt.getSoftwareVer());
            info.setBindTimestamp(pkt.getBindTimestamp());
        }

        // Written for both modules, so a ble update also overwrites these four values.
        info.setProductCode(pkt.getProductCode());
        info.setProtocol(DeviceType.parseType(pkt.getProtocol()));
        info.setProtocolVers(pkt.getProtocolVers());
        info.setSecurityVersionName(pkt.getSecurityVersionName());

        // module is the packet's own value, here "ble" or "local" in any letter case.
        SearchManager.getInstance().postDeviceInfo(module, info);
    }
}
