// Stand-in for the Aliyun OSS Android SDK's PutObjectResult (the storage server can't be had): the result of a finished upload.
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
}
