// Stand-in for the Aliyun OSS Android SDK's ClientException (the storage server can't be had): a local failure such as an unreadable file.
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {
    public ClientException(String message) {
        super(message);
    }
}
