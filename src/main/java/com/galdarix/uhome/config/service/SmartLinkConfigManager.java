/*
 * Starts and stops smart-link configuration synchronously, returning a uSDKError instead of using
 * callbacks. A status slot guarded by the instance lock allows one run at a time. A successful
 * start keeps the slot claimed, and stopSmartLink releases it when the native stop returns 0.
 */
package com.galdarix.uhome.config.service;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.config.json.ConfigProtocol;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.DirectoryProvider;

import java.util.List;

public class SmartLinkConfigManager {

    /**
     * Upper bound applied to txtimeout; smaller values, including zero or negative ones, pass
     * through unchanged.
     */
    private static final int MAX_TIMEOUT_SECONDS = 60;

    private SmartLinkStatus status;
    private SmartConfigSender sender = SmartConfigSender.getInstance();

    /**
     * 智联配置状态
     */
    private enum SmartLinkStatus {
        //配网未开始
        SMART_LINK_STATUS_NOT_STARTED,
        //请求服务器
        SMART_LINK_STATUS_REQUEST_SERVER
    }


    private synchronized SmartLinkStatus getStatus() {
        return status;
    }

    private synchronized void setStatus(SmartLinkStatus mConfigStatus) {
        this.status = mConfigStatus;
    }

    private static class InstanceHolder {

        private static SmartLinkConfigManager INSTANCE = new SmartLinkConfigManager();

    }

    public static SmartLinkConfigManager getInstance() { return SmartLinkConfigManager.InstanceHolder.INSTANCE; }


    private SmartLinkConfigManager() {

        // Protocol registration happens once, because the singleton is created once.
        ConfigProtocol.registerSmartlink();
        setStatus(SmartLinkStatus.SMART_LINK_STATUS_NOT_STARTED);

    }

    /**
     * 一键配置设备
     * @param ssid wifi名称
     * @param bssid bssid
     * @param password wifi密码
     * @param devId 设备ID
     * @param uplusIdList uplus ID列表
     * @param isSecurity 是否加密
     * @param seedId 秘钥seed
     * @param txtimeout 超时时间
     * @return uSDKError对象
     */
    public uSDKError configDeviceBySmartLink(String ssid, String bssid, String password, String devId,
                                           List<String> uplusIdList, boolean isSecurity, int seedId, int txtimeout) {

        uSDKError error;

        // The check and the claim are atomic, so concurrent callers cannot both start. The second
        // caller gets ERR_USDK_DEVICE_CONFIG_IN_PROGRESS without reaching the native layer.
        synchronized (this) {
            if ( getStatus() != SmartLinkStatus.SMART_LINK_STATUS_NOT_STARTED) {

                uSDKLogger.e("CFG&BD", "SMLK",
                        "SmartLink error, error id is <%d>",
                        ErrorConst.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS.getErrorId());

                error = ErrorConst.ERR_USDK_DEVICE_CONFIG_IN_PROGRESS.toError();
                return error;
            }
            setStatus(SmartLinkStatus.SMART_LINK_STATUS_REQUEST_SERVER);
        }

        uSDKLogger.i("CFG&BD", "SMLK", "configDeviceBySmartLink begin......");
        //如果timeout大于MAX_TIMEOUT_SECONDS，则等于MAX_TIMEOUT_SECONDS
        int limitedTimeout = txtimeout > MAX_TIMEOUT_SECONDS ? MAX_TIMEOUT_SECONDS : txtimeout;
        // txtimeout was clamped just above: 90 becomes 60, while 45 stays 45. The id list is
        // filtered before being passed on, and the security flag becomes 1 or 0.
        int ret = sender.startSmartConfig(ssid, bssid, password, devId,
                DirectoryProvider.filterIdList(uplusIdList),
                isSecurity ? 1 : 0,
                seedId, limitedTimeout);
        uSDKLogger.i("CFG&BD", "SMLK", "configDeviceBySmartLink end ......ret = %d", ret);

        error = ErrorConst.RET_USDK_OK.toError();
        // Any nonzero native result maps to ERR_INTERNAL with the raw code in the description; for
        // example, -3 gives "ret = -3".
        if (ret != 0) {
            error = ErrorConst.ERR_INTERNAL.toError();
            error.setDescription("ret = " + ret);
        }

        // Only a failed start releases the slot here. After a success, status stays claimed until
        // stopSmartLink.
        if(!error.isSameAs(ErrorConst.RET_USDK_OK)){
            setStatus(SmartLinkStatus.SMART_LINK_STATUS_NOT_STARTED);
        }

        return error;

    }

    /**
     * 停止一键配置
     * @return uSDKError对象
     */
    public uSDKError stopSmartLink() {

        uSDKError error;

        // With nothing running, the stop succeeds without a native call. Otherwise the native
        // return code is mapped to an error, and only 0 releases the slot.
        if (getStatus() == SmartLinkStatus.SMART_LINK_STATUS_NOT_STARTED) {
            error = ErrorConst.RET_USDK_OK.toError();
        } else {
            int ret = sender.stopSmartConfig();
            if(ret == 0){
                setStatus(SmartLinkStatus.SMART_LINK_STATUS_NOT_STARTED);
            }
            error = ErrorConst.getErrorConstById(ret).toError();
        }
        return error;
    }
}
