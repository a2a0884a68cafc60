// Stand-in for the Aliyun OSS Android SDK's OSSCredentialProvider (the storage server can't be had): source of the access credentials.
package com.alibaba.sdk.android.oss.common.auth;

public interface OSSCredentialProvider {
}
