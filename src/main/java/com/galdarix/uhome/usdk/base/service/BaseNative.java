/*
 * Base for JNI bridges: initializing the class loads the all-in-one native library, and native
 * code hands messages back through callback, which decodes them and forwards the text to one
 * JsonReceiver.
 */
package com.galdarix.uhome.usdk.base.service;

import android.text.TextUtils;
import android.util.Base64;

import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.uhome.usdk.base.channel.JsonReceiver;

public abstract class BaseNative {

    static {
        System.loadLibrary("all-in-one");
    }

    /**
     * Only one receiver is held; setting another replaces it, and while it is null decoded
     * messages are logged and dropped.
     */
    private JsonReceiver mPackageReceive;

    public void setUserPackageReceive(JsonReceiver cb) {
        this.mPackageReceive = cb;
    }


    // Called from native code with a Base64 encoded message
    public void callback(String base64Msg) {
        String str = null;
        try {
            byte[] bytes = base64Msg.getBytes();
            str = new String(Base64.decode(bytes, Base64.NO_WRAP));
        } catch (Exception e) {
            uSDKLogger.e("ignore");
        }
        // Covers both a failed decode, which leaves str null, and a message that decodes to
        // nothing.
        if (TextUtils.isEmpty(str)) {
            return;
        }
        uSDKLogger.d(getLogMainModule(), getLogSubModule(), "%s get msg:%s",
                getClass().getSimpleName(), str);
        if (mPackageReceive != null) {
            mPackageReceive.onReceive(str);
        }
    }

    protected String getLogMainModule() {
        return null;
    }

    protected String getLogSubModule() {
        return null;
    }
}
