/*
 * Shows the system permission dialog for the permissions carried in its launch intent and reports
 * the answer back to PermissionManager. The intent's sequence number is used as the request code,
 * so onRequestPermissionsResult receives it as requestCode and finishWithResult can find the
 * matching callback. The activity finishes after each result.
 */
package com.galdarix.library.common.util.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity used to invoke requestPermissions()
 * 该Activity唯一目的在于获取权限,在申请完毕后主动finish
 */
@TargetApi(Build.VERSION_CODES.M)
public class ShadowActivity extends Activity {

    /**
     * 权限已授予时的结果值
     */
    private static final int PERMISSION_GRANTED = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped when the activity is recreated from saved state, so the same request is not sent
        // twice.
        if (savedInstanceState == null) {
            requestFromIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        requestFromIntent(intent);
    }

    private void requestFromIntent(Intent intent) {
        String[] permissions = intent.getStringArrayExtra("permissions");
        // The sequence number is read from the same intent as the permission list, including a
        // new intent that comes in through onNewIntent.
        int sequence = intent.getIntExtra("sn", 0);
        if (permissions != null) {
            requestPermissions(permissions, sequence);
        } else {
            // Without a permission list, the waiting caller is still released, with false and null
            // arrays.
            finishWithResult(sequence, false, null, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as when the request is interrupted, counts as failure.
        boolean isSuccess = grantResults.length > 0;
        List<String> notGranted = new ArrayList<>();
        List<String> failedGranted = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PERMISSION_GRANTED) {
                isSuccess = false;
                // After a denial, no rationale to show means the system will not prompt again, so
                // the permission goes to failedGranted; otherwise it goes to notGranted.
                if (!shouldShowRequestPermissionRationale(permissions[i])) {
                    failedGranted.add(permissions[i]);
                } else {
                    notGranted.add(permissions[i]);
                }
            }
        }
        finishWithResult(requestCode, isSuccess, notGranted.toArray(new String[0]), failedGranted.toArray(new String[0]));
    }

    private void finishWithResult(int requestCode, boolean isSuccess, String[] notGranted, String[] failedGranted) {
        // When no callback is found, for example after clearCallbacks or with sequence 0, the
        // activity still finishes.
        PermissionCallback callback = PermissionManager.getInstance().removeCallback(requestCode);
        if (callback != null) {
            callback.onPermissionGrant(isSuccess, notGranted, failedGranted);
        }
        finish();
    }
}
