/*
 * Request that sends SoftAP configuration to a device. It carries the uplusId, router SSID and
 * password, main gateway domain and port, country, security type, trace id, token and BSSID. Every
 * String getter except getSsid returns "" in place of a null field; getSsid returns null until
 * setSsid is called. Only two setters validate. The SSID must be 1 to 32 chars, and the gateway
 * port must not be negative. All other values are stored unchecked. buildJson serialises the
 * JsonKey-annotated fields with JsonHelper under the softap_config_req key.
 */
package com.galdarix.uhome.config.json.req;

import android.text.TextUtils;

import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.uhome.config.json.ProtocolConst;
import com.galdarix.uhome.usdk.base.json.BasicReq;

public class SoftapConfigReq extends BasicReq {

    @JsonKey(name = "uplusId")
    private String uplusId;
    @JsonKey(name = "ssid")
    private String ssid;	//路由器ssid
    @JsonKey(name = "password")
    private String password;	//路由器密码
    @JsonKey(name = "mainGatewayDomain")
    private String mainGatewayDomain;
    /**
     * Defaults to 0 when setMainGatewayPort is never called.
     */
    @JsonKey(name = "mainGatewayPort")
    private int mainGatewayPort;
    @JsonKey(name = "country")
    private String country;	//国家缩写
    /**
     * An int code with no range check in setSecurity; unset, it is 0.
     */
    @JsonKey(name = "security")
    private int security;	//加密方式
    @JsonKey(name = "traceId")
    private String traceId;
    @JsonKey(name = "token")
    private String token;
    @JsonKey(name = "bssid")
    private String bssid;

    public String getUplusId() {
        // The getter maps null to "" but leaves the field null, so toString still prints null for
        // an unset value.
        return uplusId == null ? "" : uplusId;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    public String getPassword() {
        return password == null ? "" : password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSsid() {
        // Unlike the other String getters, this one returns null when unset.
        return ssid;
    }

    public void setSsid(String ssid) {
        // TextUtils.isEmpty covers both null and "", so an empty SSID throws just like a null one.
        if (TextUtils.isEmpty(ssid)) {
            throw new IllegalArgumentException("apSid should not be null");
        }
        // Counts chars rather than bytes, so a 32-char SSID passes and a 33-char one throws.
        if (ssid.length() > 32) {
            throw new IllegalArgumentException("ssid length Illegal : " + ssid);
        }
        this.ssid = ssid;
    }

    public String getMainGatewayDomain() {
        return mainGatewayDomain == null ? "" : mainGatewayDomain;
    }

    public void setMainGatewayDomain(String mainGatewayDomain) {
        this.mainGatewayDomain = mainGatewayDomain;
    }

    public int getMainGatewayPort() {
        return mainGatewayPort;
    }

    public void setMainGatewayPort(int mainGatewayPort) {
        // Only negatives throw: -1 is refused, while 0 and 8080 are stored as given, with no upper
        // bound checked.
        if (mainGatewayPort < 0) {
            throw new IllegalArgumentException("mainGatewayPort : " + mainGatewayPort);
        }
        this.mainGatewayPort = mainGatewayPort;
    }

    public int getSecurity() {
        return security;
    }

    public void setSecurity(int security) {
        this.security = security;
    }

    public String getCountry() {
        return country == null ? "" : country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getTraceId() {
        return traceId == null ? "" : traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getToken() {
        return token == null ? "" : token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBssid() {
        return bssid == null ? "" : bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    @Override
    public String buildJson() {
        JsonObject object = new JsonObject();
        object.put(ProtocolConst.REQ_SOFTAP_CONFIG, JsonHelper.toJson(this));
        return object.toJsonString();
    }

    @Override
    public String toString() {
        return "SoftapConfigReq{" +
                "sn=" + getSn() +
                ", uplusId=" + uplusId +
                ", ssid=" + ssid +
                ", password=" + password +
                ", mainGatewayDomain=" + mainGatewayDomain +
                ", mainGatewayPort=" + mainGatewayPort +
                ", country=" + country +
                ", security=" + security +
                ", traceId=" + traceId +
                ", token=" + token +
                ", bssid=" + bssid +
                "} ";
    }
}
