/*
 * Holds the outcome of one PermissionManager.requestPermissions call: whether every requested
 * permission is granted, the permissions refused this time, and those refused with no further
 * prompt to be shown. Both arrays stay null when no dialog was needed or the wait was interrupted.
 */
package com.galdarix.library.common.util.permissions;

import java.util.Arrays;

/**
 * 权限申请结果
 */
public class PermissionGrantResult {
    private boolean allGranted;
    private String[] notGranted;
    private String[] failedGranted;

    public boolean isAllGranted() {
        return allGranted;
    }

    public void setAllGranted(boolean allGranted) {
        this.allGranted = allGranted;
    }

    public String[] getNotGranted() {
        return notGranted;
    }

    public void setNotGranted(String[] notGranted) {
        this.notGranted = notGranted;
    }

    public String[] getFailedGranted() {
        return failedGranted;
    }

    public void setFailedGranted(String[] failedGranted) {
        this.failedGranted = failedGranted;
    }

    @Override
    public String toString() {
        return "PermissionGrantResult{" +
                "allGranted=" + allGranted +
                ", notGranted=" + Arrays.toString(notGranted) +
                ", failedGranted=" + Arrays.toString(failedGranted) +
                '}';
    }
}
