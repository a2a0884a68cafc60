// Stand-in for the Aliyun OSS Android SDK's OSSClient (the storage server can't be had): stores objects as files under the local folder named by the endpoint.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

public class OSSClient implements OSS {
    private final File folder;

    /**
     * @param endpoint a {@code file:} URI or a plain path of the folder holding the buckets;
     *                 a relative one resolves under {@code context.getFilesDir()}
     */
    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider,
                     ClientConfiguration conf) {
        if (endpoint.startsWith("file:/")) {
            folder = new File(URI.create(endpoint));
        } else {
            String path = endpoint.startsWith("file:") ? endpoint.substring("file:".length()) : endpoint;
            File file = new File(path);
            folder = file.isAbsolute() ? file : new File(context.getFilesDir(), path);
        }
    }

    @Override
    public void asyncPutObject(final PutObjectRequest request,
                               final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File source = new File(request.getUploadFilePath());
                if (!source.isFile() || !source.canRead()) {
                    callback.onFailure(request, new ClientException("cannot read " + source), null);
                    return;
                }
                try {
                    copy(source, objectFile(request.getBucketName(), request.getObjectKey()));
                } catch (IOException e) {
                    callback.onFailure(request, new ClientException(e.toString()), null);
                    return;
                }
                callback.onSuccess(request, new PutObjectResult());
            }
        }).start();
    }

    @Override
    public String presignPublicObjectURL(String bucketName, String objectKey) {
        // Gives a file: URI of the stored copy instead of a public HTTP URL.
        return objectFile(bucketName, objectKey).toURI().toString();
    }

    private File objectFile(String bucketName, String objectKey) {
        return new File(new File(folder, bucketName), objectKey);
    }

    private static void copy(File source, File target) throws IOException {
        File parent = target.getParentFile();
        if (!parent.mkdirs() && !parent.isDirectory()) {
            throw new IOException("cannot create " + parent);
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
