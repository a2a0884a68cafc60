/*
 * Request that starts a board firmware upgrade on one device. BasicDeviceReq carries the device
 * fields, and the setters fill the package URL, digest, key, their algorithm names, the two
 * timeouts and the trace id. buildJson serializes everything under one wrapper key. No value is
 * checked before it is sent.
 */
package com.galdarix.uhome.control.cloud.json.req;

import com.galdarix.library.json.JsonHelper;
import com.galdarix.library.json.JsonObject;
import com.galdarix.library.json.annotation.JsonKey;
import com.galdarix.uhome.control.base.json.req.BasicDeviceReq;

/**
 * Starts a board firmware upgrade (FOTA) of one device: the package URL, its digest and key with
 * their algorithms, the upgrade timeout, plus the request timeout and trace id.
 */
public class BoardFOTAReq extends BasicDeviceReq {
    /**
     * timeout is the request's own limit and fotaTimeout is the limit for the upgrade; both are
     * plain ints sent as set, so an unset one goes out as 0.
     */
    @JsonKey(name = "timeout")
    private int timeout;
    @JsonKey(name = "traceId")
    private String traceId;
    @JsonKey(name = "fotaTimeout")
    private int fotaTimeout;
    @JsonKey(name = "url")
    private String url;
    @JsonKey(name = "digestAlg")
    private String digestAlg;
    @JsonKey(name = "digest")
    private String digest;
    @JsonKey(name = "keyAlg")
    private String keyAlg;
    @JsonKey(name = "key")
    private String key;

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public int getFotaTimeout() {
        return fotaTimeout;
    }

    public void setFotaTimeout(int fotaTimeout) {
        this.fotaTimeout = fotaTimeout;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    @Override
    public String buildJson() {
        JsonObject root = new JsonObject();
        // JsonHelper.serialize turns every @JsonKey field, the key and digest strings included,
        // into the inner object; the result is a single-key JSON object named
        // device_start_board_fota_req.
        root.put("device_start_board_fota_req", JsonHelper.serialize(this));
        return root.toJsonString();
    }
}
