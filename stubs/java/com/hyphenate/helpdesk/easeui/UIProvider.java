// Stand-in for the Hyphenate kefu EaseUI UIProvider (the vendor's chat UI can't be had): remembers the application context it was initialised with.
package com.hyphenate.helpdesk.easeui;

import android.content.Context;

public class UIProvider {
    private static final UIProvider INSTANCE = new UIProvider();

    private Context appContext;

    private UIProvider() {
    }

    public static UIProvider getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
