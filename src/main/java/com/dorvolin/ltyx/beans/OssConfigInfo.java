/*
 * Plain holder for four object-storage settings, filled through its setters and read back through
 * its getters; it does no checking, so any field may still be null when read.
 */
package com.dorvolin.ltyx.beans;

/**
 * OSS settings sent from JS.
 */
public class OssConfigInfo {

    private String accessKeyId;
    /**
     * Kept in memory exactly as given and returned unchanged by its getter.
     */
    private String accessKeySecret;
    private String bucket;
    private String endpoint;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }
}
