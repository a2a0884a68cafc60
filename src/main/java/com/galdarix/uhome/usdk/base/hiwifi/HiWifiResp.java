/*
 * Mapped from the reply's JSON through the JsonKey names. There are no setters, and the int fields
 * stay 0 unless the mapping fills them.
 */
package com.galdarix.uhome.usdk.base.hiwifi;

import com.galdarix.library.json.annotation.JsonKey;

/**
 * Reply of the router's open API: code 0 is success; app_code and app_data are the router app's
 * own result and its JSON data.
 */
public class HiWifiResp {

    @JsonKey(name = "code")
    private int code;

    @JsonKey(name = "app_code")
    private int appCode;

    /**
     * app_data holds JSON as a string, and the caller parses it.
     */
    @JsonKey(name = "app_data")
    private String appData;

    public int getCode() {
        return code;
    }

    public int getAppCode() {
        return appCode;
    }

    public String getAppData() {
        return appData;
    }
}
