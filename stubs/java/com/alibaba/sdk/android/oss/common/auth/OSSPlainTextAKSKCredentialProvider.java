// Stand-in for the Aliyun OSS Android SDK's OSSPlainTextAKSKCredentialProvider (the storage server can't be had): holds a plain access key pair, which the local store does not check.
package com.alibaba.sdk.android.oss.common.auth;

public class OSSPlainTextAKSKCredentialProvider implements OSSCredentialProvider {
    /**
     * Unread here, whereas the real SDK signs requests with these.
     */
    private final String accessKeyId;
    private final String accessKeySecret;

    public OSSPlainTextAKSKCredentialProvider(String accessKeyId, String accessKeySecret) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }
}
