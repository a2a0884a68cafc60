/*
 * Read-only bind request carrying the device MAC, Wi-Fi credentials and a token for smart-link
 * binding, built only through its Builder because the constructor is private.
 */
package com.galdarix.uhome.usdk.smartdev.bind;

public class SmartLinkRequest extends BindRequest {

    private String mac;
    private String ssid;
    private String bssid;
    private String password;
    private String token;

    private SmartLinkRequest(Builder builder) {
        super(builder.traceNode, builder.timeout);
        this.mac = builder.mac;
        this.ssid = builder.ssid;
        this.bssid = builder.bssid;
        this.password = builder.password;
        this.token = builder.token;
    }

    public String getMac() {
        return mac;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public static final class Builder extends BindRequest.Builder<Builder> {


        private String token;
        private String ssid;
        private String bssid;
        private String password;
        private String mac;

        /**
         * Sets SSID, BSSID and password together; like every other builder field, any left unset
         * stays null in the built request.
         */
        public Builder withWifiCredentials(String ssid, String bssid, String password) {
            this.ssid = ssid;
            this.bssid = bssid;
            this.password = password;
            return this;
        }

        public Builder withMac(String mac) {
            this.mac = mac;
            return this;
        }

        public Builder withToken(String token) {
            this.token = token;
            return this;
        }

        /**
         * Each call makes a new request from the builder's current values, so one builder can
         * produce several requests; timeout and trace node come from the BindRequest builder.
         */
        public SmartLinkRequest build() {
            return new SmartLinkRequest(this);
        }

    }
}
