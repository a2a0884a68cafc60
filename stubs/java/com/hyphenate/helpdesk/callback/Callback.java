// Stand-in for the Hyphenate kefu SDK's Callback (the chat service can't be had): result listener for chat calls.
package com.hyphenate.helpdesk.callback;

public interface Callback {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
