// Stand-in for the Aliyun OSS Android SDK's ServiceException (the storage server can't be had): a server-side failure, never raised by the local store.
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {
}
