/*
 * Requests runtime permissions and blocks the calling thread until the user answers.
 * requestPermissions drops the permissions already granted, registers a callback under a fresh
 * sequence number, and starts ShadowActivity with the remaining permissions and that number.
 * ShadowActivity asks the system, takes the callback back through removeCallback, and calls it;
 * the callback fills the result and releases a latch. The caller waits on that latch, so it must
 * not be the main thread, because ShadowActivity needs that thread to run.
 */
package com.galdarix.library.common.util.permissions;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.galdarix.library.common.logger.uSDKLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 同步等待结果的权限申请模块
 * 通过引入ShadowActivity避免总是需要在应用入口Activity回调onRequestPermissionsResult
 */
public class PermissionManager {

    /**
     * Pending callbacks keyed by sequence number; each entry is removed when ShadowActivity
     * delivers its result.
     */
    private ConcurrentHashMap<Integer, PermissionCallback> callbacks = new ConcurrentHashMap<>();
    private AtomicInteger sequence = new AtomicInteger(1);

    private PermissionManager() {
    }

    public static PermissionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Numbers run from 2 to Integer.MAX_VALUE: the counter starts at 1 and is incremented before
     * use, and once it reaches MAX_VALUE it is set back to 1, so the next number is 2 again.
     */
    private int nextSequence() {
        if (sequence.get() == Integer.MAX_VALUE) {
            sequence.set(1);
        }
        return sequence.incrementAndGet();
    }

    /**
     * Filter not granted permissions from permissions.
     */
    private String[] filterNotGranted(Context context, String[] permissions) {
        // Keeps the input order; for example, with [A, B] where only A is granted, the result is
        // [B].
        List<String> notGrantedPermissions = new ArrayList<>(permissions.length);
        for (String permission : permissions) {
            if (!checkPermission(context, permission)) {
                notGrantedPermissions.add(permission);
            }
        }

        return notGrantedPermissions.toArray(new String[0]);
    }

    /**
     * 请求权限,该接口同步等待结果
     *
     * @param context     上下文
     * @param permissions 权限列表
     * @return 权限申请结果
     */
    public PermissionGrantResult requestPermissions(Context context, String... permissions) {
        // An empty permission list or a null context is rejected with an IllegalArgumentException.
        if (context == null || permissions.length == 0) {
            uSDKLogger.e("invalid param(context=%s,permissions=%s) when request permission,so skip process", context, permissions);
            throw new IllegalArgumentException("Invalid param when request permissions.");
        }

        PermissionGrantResult result = new PermissionGrantResult();
        // 6.0以下默认为所有权限已授权
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            result.setAllGranted(true);
        } else {
            // 过滤已经授权的权限
            String[] checkedPermissions = filterNotGranted(context, permissions);
            if (0 == checkedPermissions.length) {
                uSDKLogger.d("no permissions need to be granted");
                result.setAllGranted(true);
            } else {
                // The wait has no timeout; it ends only when ShadowActivity delivers the result or
                // the thread is interrupted.
                CountDownLatch latch = new CountDownLatch(1);
                PermissionCallback callback = (isGranted, notGranted, failedGranted) ->
                        onGrantResult(result, latch, isGranted, notGranted, failedGranted);
                sendPermissionRequest(context, checkedPermissions, callback);
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    // On interrupt the result is returned as it stands, with allGranted false and
                    // both arrays null, and the interrupt flag is restored.
                    uSDKLogger.d("requestPermission get excp %s", e);
                    Thread.currentThread().interrupt();
                }
            }
        }

        return result;
    }

    /**
     * Runs on ShadowActivity's thread; all three fields are set before countDown, so the waiting
     * caller sees them once await returns.
     */
    private static void onGrantResult(PermissionGrantResult result, CountDownLatch latch,
                                      boolean isGrant, String[] notGranted, String[] failedGranted) {
        result.setAllGranted(isGrant);
        result.setNotGranted(notGranted);
        result.setFailedGranted(failedGranted);
        latch.countDown();
    }

    private void sendPermissionRequest(Context context, String[] checkedPermissions,
                                       PermissionCallback callback) {
        // The callback is stored before the activity starts, so it is already in place when the
        // result arrives.
        int sequence = nextSequence();
        callbacks.put(sequence, callback);
        Intent intent = new Intent(context, ShadowActivity.class);
        intent.putExtra("permissions", checkedPermissions);
        intent.putExtra("sn", sequence);
        // Needed because the context may be an application context rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 判断是否已授权(注意该API需要API 23及以上)
     *
     * @param context    app context
     * @param permission permission field name
     * @return true if granted else false
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Called by ShadowActivity; the entry is removed rather than read, so each callback fires at
     * most once.
     */
    protected PermissionCallback removeCallback(int sequence) {
        return callbacks.remove(sequence);
    }

    /**
     * 清除所有回调并重置请求序号
     */
    public void clearCallbacks() {
        // The next sequence number handed out after this is 2.
        callbacks.clear();
        sequence.set(1);
    }

    /**
     * Holder class, so the singleton is created on the first getInstance call, with thread safety
     * given by class initialization.
     */
    private static final class InstanceHolder {
        public static final PermissionManager INSTANCE = new PermissionManager();
    }
}
