// Stand-in for the Weex SDK's WXModule (the JS host is not served): base of the JS-callable modules.
package com.taobao.weex.common;

import android.content.Intent;

import com.taobao.weex.WXSDKInstance;

public abstract class WXModule {

    public WXSDKInstance mWXSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onActivityDestroy() {
    }
}
