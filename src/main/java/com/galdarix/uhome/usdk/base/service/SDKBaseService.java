/*
 * Singleton entry point for base SDK work on top of SDKBaseNativeService. init starts the native
 * layer, then makes the SDK and OTA directories and queues background copies of bundled assets
 * into them, while the returned ErrorConst reflects only the native result. The request methods
 * each build a request object, attach the native service as its sender, and hand it to
 * RequestSubmitter with a handler that casts the reply to the matching response type and reports
 * through the caller's callback. init takes its Context from ServiceConfig.
 */
package com.galdarix.uhome.usdk.base.service;

import android.content.Context;
import android.content.res.AssetManager;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.thread.AsyncExecutor;
import com.galdarix.library.common.util.StringUtil;
import com.galdarix.uhome.usdk.base.api.ErrorCallback;
import com.galdarix.uhome.usdk.base.api.ErrorConst;
import com.galdarix.uhome.usdk.base.api.ICallback;
import com.galdarix.uhome.usdk.base.api.ProtocolType;
import com.galdarix.uhome.usdk.base.api.uSDKError;
import com.galdarix.uhome.usdk.base.utils.CallbackUtils;
import com.galdarix.uhome.usdk.base.utils.DirectoryProvider;
import com.galdarix.uhome.usdk.base.utils.RespConverter;
import com.galdarix.uhome.usdk.base.json.BasicResp;
import com.galdarix.uhome.usdk.base.json.req.DeviceGetProtocolTypeReq;
import com.galdarix.uhome.usdk.base.json.req.ModuleStartReq;
import com.galdarix.uhome.usdk.base.json.req.SetLogLevelReq;
import com.galdarix.uhome.usdk.base.json.resp.DeviceGetProtocolTypeResp;
import com.galdarix.uhome.usdk.base.json.resp.ModuleStartResp;
import com.galdarix.uhome.usdk.base.json.resp.SetLogLevelResp;
import com.galdarix.uhome.usdk.base.messaging.RequestSubmitter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SDKBaseService {

    public static SDKBaseService getInstance() {
        return SDKBaseServiceHolder.instance;
    }

    /**
     * Protected so a subclass can send through the same native service; it holds the shared
     * singleton, not a private instance.
     */
    protected SDKBaseNativeService nativeService;

    protected SDKBaseService() {
        nativeService = SDKBaseNativeService.getInstance();
    }

    public ErrorConst init() {
        uSDKLogger.d("SDKBaseService init");

        // Native init comes first and its code alone decides the result; directory and copy
        // failures are only logged.
        int ret = nativeService.init();
        createSdkDir(ServiceConfig.getInstance().getContext());
        createOtaDir(ServiceConfig.getInstance().getContext());
        uSDKLogger.d("SDKBaseService init : ret %d", ret);

        return ErrorConst.getErrorConstById(ret);
    }

    public ErrorConst unInit() {
        uSDKLogger.d("SDKBaseService unInit");

        int ret = nativeService.unInit();
        uSDKLogger.d("SDKBaseService unInit : ret %d", ret);

        return ErrorConst.getErrorConstById(ret);
    }

    private void createSdkDir(Context context) {
        File dir = DirectoryProvider.getSdkDir(context);
        // A copy is queued only when the directory already exists or mkdirs has just made it; it
        // runs on AsyncExecutor, so init returns without waiting for the file I/O.
        if (!dir.exists() && !dir.mkdirs()) {
            uSDKLogger.e("create SDK file dir failed");
        } else {
            AsyncExecutor.executeRunnable(() -> copyProfilesInBackground(context));
        }
    }

    private void copyProfilesInBackground(Context context) {
        copyProfiles(context);
    }

    private void createOtaDir(Context context) {
        File dir = DirectoryProvider.getSdkSubDir(context, "ota_pkg");
        if (!dir.exists() && !dir.mkdirs()) {
            uSDKLogger.e("create SDK OTA file dir failed");
        } else {
            AsyncExecutor.executeRunnable(() -> copyOtaPackagesInBackground(context));
        }
    }

    private void copyOtaPackagesInBackground(Context context) {
        copyOtaPackages(context);
    }

    /**
     * Copies each entry listed under the com.galdarix.uhome.usdk asset folder flat into the SDK
     * directory; a failed listing is logged as a warning and nothing is copied, and a null listing
     * is skipped.
     */
    private void copyProfiles(Context context) {
        AssetManager assManager = context.getAssets();
        File targetDir = DirectoryProvider.getSdkDir(context);

        try {
            String[] assets = assManager.list("com.galdarix.uhome.usdk");
            if (assets != null) {
                for (String each : assets) {
                    copyAssetFile(assManager, targetDir, "com.galdarix.uhome.usdk", each);
                }
            }
        } catch (IOException e) {
            uSDKLogger.w("copyProFile error -> %s", e);
        }
    }

    /**
     * Same as copyProfiles, for the ota_pkg asset folder into the ota_pkg subdirectory.
     */
    private void copyOtaPackages(Context context) {
        AssetManager assManager = context.getAssets();
        File targetDir = DirectoryProvider.getSdkSubDir(context, "ota_pkg");

        try {
            String[] assets = assManager.list("ota_pkg");
            if (assets != null) {
                for (String each : assets) {
                    copyAssetFile(assManager, targetDir, "ota_pkg", each);
                }
            }
        } catch (IOException e) {
            uSDKLogger.w("copyOTAFile error -> %s", e);
        }
    }

    private void copyAssetFile(AssetManager assManager, File targetDir, String assetPath, String fileName) {
        File targetFile = new File(targetDir, fileName);
        // A file that already exists is kept as it is, so later init calls copy only what is
        // missing.
        if (targetFile.exists()) {
            uSDKLogger.d("copy file:%s done, file already exists", fileName);
            return;
        }

        uSDKLogger.d("begin to copy file:%s", fileName);
        // Try-with-resources closes both streams on every path, before the catch block runs.
        try (InputStream is = assManager.open(String.format("%s/%s", assetPath, fileName));
             OutputStream os = new FileOutputStream(targetFile))
        {
            byte[] buffer = new byte[512];
            int length;
            // Copies in chunks of up to 512 bytes until read returns -1; for example, a 1300-byte
            // asset might take reads of 512, 512 and 276.
            while (-1 != (length = is.read(buffer))) {
                os.write(buffer, 0, length);
            }
            os.flush();

            uSDKLogger.d("copy file:%s done.", targetFile.getAbsolutePath());
        } catch (Exception e) {
            uSDKLogger.w("copy  Exception exp:%e", e);
            // Deletes the partial file so the exists check above does not treat it as complete on
            // the next init.
            if (targetFile.exists() && !targetFile.delete()) {
                uSDKLogger.w("delete partial file:%s failed", fileName);
            }
        }
    }

    /**
     * Starts the native module.
     * @param callback receives the start result
     */
    public void startModule(ErrorCallback callback) {
        // All three fields are read from ServiceConfig at call time; profileSavePath uses its file
        // directory.
        ModuleStartReq reqBody = new ModuleStartReq();
        reqBody.setClientId(ServiceConfig.getInstance().getClientId());
        reqBody.setProfileUrl(ServiceConfig.getInstance().getProfileUrl());
        reqBody.setProfileSavePath(ServiceConfig.getInstance().getFileDir());
        reqBody.setNativeSender(nativeService);

        RequestSubmitter.getInstance().send(reqBody, response -> onModuleStarted(callback, response));
    }

    /**
     * Expects the reply to this request to be a ModuleStartResp, since any other type throws
     * ClassCastException. The errNo is mapped to an ErrorConst and passed to the callback whether
     * it means success or failure.
     */
    private static void onModuleStarted(ErrorCallback callback, BasicResp response) {
        ModuleStartResp resp = (ModuleStartResp) response;
        ErrorConst errCons = ErrorConst.getErrorConstById(resp.getErrNo());
        CallbackUtils.simpleCallback(callback, errCons);
    }

    /**
     * 设置uSDK日志级别
     *
     * @param level 级别
     */
    public void setLogLevel(int level, ErrorCallback callback) {
        SetLogLevelReq reqBody = new SetLogLevelReq();
        reqBody.setLogLevel(level);
        reqBody.setNativeSender(nativeService);

        RequestSubmitter.getInstance().send(reqBody, response -> onLogLevelSet(callback, response));
    }

    /**
     * Same mapping as onModuleStarted, for a SetLogLevelResp.
     */
    private static void onLogLevelSet(ErrorCallback callback, BasicResp repo) {
        SetLogLevelResp resp = (SetLogLevelResp) repo;
        ErrorConst errCons = ErrorConst.getErrorConstById(resp.getErrNo());
        CallbackUtils.simpleCallback(callback, errCons);
    }

    /**
     * Calls straight into native code on the caller's thread and logs the handle before returning
     * it.
     */
    public long getProfileHandle() {
        uSDKLogger.d("SDKBaseService getProfileHandle");

        long handle = nativeService.getProfileHandle();
        uSDKLogger.d("SDKBaseService getProfileHandle : handle %d", handle);

        return handle;
    }

    /**
     * 获取设备协议类型
     *
     * @param uplusId uplusId
     * @param callback 回调
     */
    public void getProtocolType(String uplusId, ICallback<ProtocolType> callback) {
        // An id that StringUtil treats as null or blank fails at once through the callback with
        // ERR_USDK_DEVICE_UPLUSID_INVALID, and nothing is sent.
        if (StringUtil.isNullOrBlank(uplusId)) {
            uSDKLogger.w("getProtocolType uplusId is null");
            CallbackUtils.failureCallback(callback,
                    ErrorConst.ERR_USDK_DEVICE_UPLUSID_INVALID.toError());
            return;
        }

        DeviceGetProtocolTypeReq reqBody = new DeviceGetProtocolTypeReq();
        reqBody.setUplusId(uplusId);
        reqBody.setNativeSender(nativeService);
        RequestSubmitter.getInstance().send(reqBody, response -> onProtocolTypeResult(callback, response));
    }

    /**
     * The cast happens before the errNo check, so the reply must be a DeviceGetProtocolTypeResp
     * even on failure. On RET_USDK_OK a protocol type of 1 yields APP_PROT_STD, and any other
     * value, such as 0 or 2, yields APP_PROT_SIXID; otherwise RespConverter builds the error from
     * the reply.
     */
    private static void onProtocolTypeResult(ICallback callback, BasicResp response) {
        DeviceGetProtocolTypeResp resp = (DeviceGetProtocolTypeResp) response;
        if (response.getErrNo() == ErrorConst.RET_USDK_OK.getErrorId()) {
            ProtocolType provType = resp.getDeviceProtocolType() == 1
                    ? ProtocolType.APP_PROT_STD
                    : ProtocolType.APP_PROT_SIXID;
            CallbackUtils.successCallback(callback, provType);
        } else {
            uSDKError error = RespConverter.toError(response);
            CallbackUtils.failureCallback(callback, error);
        }
    }

    private static class SDKBaseServiceHolder {
        private static SDKBaseService instance = new SDKBaseService();
    }
}
