/*
 * Holds the reply to a device firmware version check, mapped from JSON by @JsonKey names: the
 * device model, an error number, a version string and a nested Firmware block. Firmware lists the
 * image size, version, description and timeout, a digest with its algorithm, a download URL, and a
 * key with its algorithm. Every field has package-private access, so code in the same package can
 * read the fields directly as well as through the getters and setters.
 */
package com.galdarix.uhome.control.cloud.json.resp;

import com.galdarix.library.json.annotation.JsonKey;

public class DevCheckFWVerResp {
    @JsonKey(name = "model")
    String model;
    @JsonKey(name = "errNo")
    int errNo;
    /**
     * The top-level vers maps the root key "vers", while Firmware.vers maps "vers" inside the
     * firmware object; the two are read independently.
     */
    @JsonKey(name = "vers")
    String vers;
    /**
     * Maps the JSON object under "firmware", whose own fields bind by the key names declared in
     * Firmware.
     */
    @JsonKey(name = "firmware")
    Firmware firmware;

    /**
     * Firmware is a static nested class, so the JSON parser can build it without an enclosing
     * DevCheckFWVerResp.
     */
    public static class Firmware {
        /**
         * size and timeout are plain ints, so each reads 0 until a value is set.
         */
        @JsonKey(name = "size")
        int size;
        @JsonKey(name = "vers")
        String vers;
        @JsonKey(name = "desc")
        String desc;
        @JsonKey(name = "timeout")
        int timeout;
        /**
         * digestAlg and digest are kept as plain strings; this class neither checks nor applies
         * them.
         */
        @JsonKey(name = "digestAlg")
        String digestAlg;
        @JsonKey(name = "digest")
        String digest;
        @JsonKey(name = "url")
        String url;
        /**
         * keyAlg and key are likewise stored as strings only, with no processing here.
         */
        @JsonKey(name = "keyAlg")
        String keyAlg;
        @JsonKey(name = "key")
        String key;

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public String getVers() {
            return vers;
        }

        public void setVers(String vers) {
            this.vers = vers;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public int getTimeout() {
            return timeout;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        public String getDigestAlg() {
            return digestAlg;
        }

        public void setDigestAlg(String digestAlg) {
            this.digestAlg = digestAlg;
        }

        public String getDigest() {
            return digest;
        }

        public void setDigest(String digest) {
            this.digest = digest;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getKeyAlg() {
            return keyAlg;
        }

        public void setKeyAlg(String keyAlg) {
            this.keyAlg = keyAlg;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }

    /**
     * errNo is an int field, so it reads 0 until a value is set.
     */
    public int getErrNo() {
        return errNo;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVers() {
        return vers;
    }

    public void setVers(String vers) {
        this.vers = vers;
    }

    public Firmware getFirmware() {
        return firmware;
    }

    public void setFirmware(Firmware firmware) {
        this.firmware = firmware;
    }
}
