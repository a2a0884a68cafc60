package com.galdarix.library.common.util.permissions;

/**
 * Activity申请权限结果回调
 */
public interface PermissionCallback {
    /**
     * 权限结果回调
     *
     * @param isGranted       只要有一个权限申请失败,即为false,否则为true
     * @param notGranted      权限申请失败,但下次申请时会弹框的权限集合
     * @param failedGranted   权限申请失败,下次申请时不再弹框的权限集合
     */
    void onPermissionGrant(boolean isGranted, String[] notGranted, String[] failedGranted);
}
