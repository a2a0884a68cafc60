// Stand-in for RxPermissions 0.9 (not served): request() emits whether every permission is already granted; it shows no dialog (the runtime-permission prompt is the system's).
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.concurrent.Callable;

import io.reactivex.Observable;

public class RxPermissions {

    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String permission : permissions) {
                    if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
                return true;
            }
        });
    }
}
