/*
 * Request that gives a BLE device the router credentials it needs: SSID, BSSID, password, token
 * and trace id, addressed by the device id. Three setters validate their input and throw
 * IllegalArgumentException on bad values. The device id must be non-null and is stored
 * upper-cased. The SSID must be 1 to 32 chars. The password must be at most 64 chars, and null
 * becomes "". The BSSID, token and trace id are stored unchecked. buildJson nests the annotated
 * fields under ble_config_req.
 */
package com.galdarix.uhome.config.json.req;

import android.text.TextUtils;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.uhome.config.json.ProtocolConst;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class BleConfigReq extends BasicReq {

    @JsonKey(name = "bleDevId")
    private String bleDevId;
    @JsonKey(name = "ssid")
    private String ssid;
    @JsonKey(name = "bssid")
    private String bssid;
    @JsonKey(name = "password")
    private String password;
    @JsonKey(name = "token")
    private String token;
    @JsonKey(name = "traceId")
    private String traceId;

    public BleConfigReq() {
    }

    @Override
    public String buildJson() {
        JsonObject object = new JsonObject();
        object.put(ProtocolConst.REQ_BLE_CONFIG, JsonHelper.toJson(this));
        return object.toJsonString();
    }

    public String getBleDevId() {
        return bleDevId;
    }

    public void setBleDevId(String bleDevId) {
        if (bleDevId == null) {
            throw new IllegalArgumentException("BleConfigReq bleDevId is null");
        }
        // Upper-cases before storing, so "ab12cd" is kept as "AB12CD".
        this.bleDevId = bleDevId.toUpperCase();
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        // TextUtils.isEmpty is true for both null and "", so either one throws here.
        if (TextUtils.isEmpty(ssid)) {
            throw new IllegalArgumentException("ssid should not be null");
        }
        // String.length counts UTF-16 chars, not encoded bytes: a 32-char name passes and a
        // 33-char one throws.
        if (ssid.length() > 32) {
            throw new IllegalArgumentException("ssid length Illegal : " + ssid);
        }
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String pwd) {
        if(pwd == null) {
            // Null is turned into "" rather than rejected, so the length check below never sees
            // null and the field is never null after this setter runs.
            pwd = "";
        }
        if (pwd.length() > 64) {
            throw new IllegalArgumentException("password length Illegal : " + pwd);
        }
        this.password = pwd;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    @Override
    public String toString() {
        return "BleConfigReq{" +
                "bleDevId=" + bleDevId +
                ", ssid=" + ssid +
                ", bssid=" + bssid +
                ", password=" + password +
                ", token=" + token +
                ", traceId=" + traceId +
                '}';
    }
}
