/*
 * Bind parameters for a camera-scanned QR bind: Wi-Fi ssid, password and an uplusID, set through a
 * fluent Builder and exposed only by getters. No value is normalized or defaulted, so unset fields
 * stay null.
 */
package com.galdarix.uhome.usdk.bind;

public class CameraQRCodeBindInfo extends BindInfo{

    private String ssid;
    private String password;
    private String uplusID;

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public String getUplusID() {
        return uplusID;
    }

    /**
     * Builder for CameraQRCodeBindInfo.
     */
    public static final class Builder extends BindInfo.BindInfoBuilder<Builder> {

        private String ssid;
        private String password;
        private String uplusID;

        public Builder() {}

        /**
         * Copies every field, the trace node and timeout included.
         */
        public Builder(CameraQRCodeBindInfo qrCodeBindInfo) {
            ssid = qrCodeBindInfo.ssid;
            password = qrCodeBindInfo.password;
            uplusID = qrCodeBindInfo.uplusID;
            mTimeout = qrCodeBindInfo.getTimeout();
            mCsNode = qrCodeBindInfo.getAppCsNode();
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder ssid(String ssid) {
            this.ssid = ssid;
            return this;
        }

        public Builder uplusID(String uplusID) {
            this.uplusID = uplusID;
            return this;
        }

        public CameraQRCodeBindInfo build() {
            return new CameraQRCodeBindInfo(this);
        }
    }

    private CameraQRCodeBindInfo(Builder builder) {
        // Trace node and timeout go to BindInfo, and the three strings are copied as given.
        super(builder.mCsNode, builder.mTimeout);
        this.ssid = builder.ssid;
        this.password = builder.password;
        this.uplusID = builder.uplusID;
    }


}
