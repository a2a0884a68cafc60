/*
 * Builds OkHttp requests (GET, form or JSON POST, JSON or form DELETE, raw byte POST) and runs
 * them on an OkHttpClient that getNewClient shares per distinct timeout and HttpDns setting. Each
 * request method fills a Request.Builder with the URL, optional headers and an optional body, then
 * hands it to one of two sendRequest paths. The asynchronous path enqueues the call and relays the
 * outcome to a NetworkCallback on the main thread through a Handler. The synchronous path blocks
 * and returns the Response. With HttpDns enabled, host names are resolved by HttpDnsResolver
 * instead of the system resolver.
 */
package com.galdarix.library.okhttp.api;

import android.os.Handler;
import android.os.Looper;

import com.galdarix.library.common.logger.uSDKLogger;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.galdarix.library.okhttp.httpdns.HttpDnsManager;
import com.galdarix.library.okhttp.httpdns.HttpDnsResolver;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求管理器
 */
public class NetworkManager {

    /**
     * Instances keyed by timeout and HttpDns flag, so callers asking for the same settings share
     * one OkHttpClient. Weak keys let the collector drop an entry once its key string is no longer
     * referenced elsewhere, after which getNewClient builds a new instance for that key.
     */
    private static final Map<String, NetworkManager> cacheInstances = new WeakHashMap<>();

    private Handler mDelivery;
    /**
     * Built once in the constructor; every request from this instance goes through it and inherits
     * its call timeout and Dns.
     */
    private OkHttpClient mOkHttpClient;

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * 获取默认网络请求管理器，启用HttpDns解析网址的IP
     *
     * @param timeout 请求超时时间
     * @param unit    时间单位
     * @return 返回网络请求管理工具类
     */
    public static NetworkManager getNewClient(long timeout, TimeUnit unit) {
        // HttpDns is on by default, so requests from this client resolve hosts through
        // HttpDnsResolver.
        return getNewClient(timeout, unit, true);
    }

    /**
     * 获取默认网络请求管理器
     *
     * @param timeout 请求超时时间
     * @param unit    时间单位
     * @return 返回网络请求管理工具类
     */
    public static NetworkManager getNewClient(long timeout, TimeUnit unit, boolean enableHttpDns) {
        // The timeout is normalised to milliseconds first. For example, 5 seconds and 5000
        // milliseconds both give the key "5000:1" with HttpDns on and "5000:0" with it off, so
        // they share one instance.
        String cacheKey = createCacheKey(unit.toMillis(timeout), enableHttpDns);

        // The lookup and insert happen under one lock so concurrent callers with the same key
        // never create two instances.
        synchronized (cacheInstances) {
            NetworkManager instance = cacheInstances.get(cacheKey);
            if (instance == null) {
                instance = new NetworkManager(timeout, unit, enableHttpDns);
                cacheInstances.put(cacheKey, instance);
            }
            return instance;
        }
    }

    /**
     * 创建缓存Key
     *
     * @param millis     time
     * @param httpDnsKey httpdns
     * @return String
     */
    private static String createCacheKey(long millis, boolean httpDnsKey) {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale, so equal settings
        // always produce equal keys.
        return String.format(Locale.ENGLISH, "%d:%d", millis, httpDnsKey ? 1 : 0);
    }

    /**
     * 构造函数
     *
     * @param timeout 请求超时时间
     * @param unit    时间单位
     */
    private NetworkManager(long timeout, TimeUnit unit, boolean enableHttpDns) {
        // callTimeout bounds the whole call, covering DNS, connect, write, read and redirects,
        // rather than a single phase.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().callTimeout(timeout, unit);

        if (enableHttpDns) {
            // Without this line OkHttp keeps its system Dns.
            builder.dns(new HttpDnsResolver());
        }

        mOkHttpClient = builder.build();
        // Callbacks posted here run on the main thread, so NetworkCallback.onResponse and onError
        // are always delivered there.
        mDelivery = new Handler(Looper.getMainLooper());
    }

    /**
     * Get个方式请求
     *
     * @param url        请求URL地址
     * @param params     请求头
     * @param myCallback 请求过程回调
     */
    public void get(String url, Map<String, String> params, NetworkCallback myCallback) {

        Request.Builder request = new Request.Builder();
        // 添加URL地址
        request.url(url);
        // 添加请求头
        if (params != null && !params.isEmpty()) {
            // Headers.of replaces any headers already on the builder, and OkHttp rejects null
            // names or values in the map.
            request.headers(Headers.of(params));
        }
        sendRequest(myCallback, request.build());
    }

    /**
     * Post方式提交json数据
     *
     * @param url        请求URL地址
     * @param params     请求头
     * @param myCallback 请求过程回调
     */
    public void postJson(String url, Map<String, String> params, String jsonBody, NetworkCallback myCallback) {

        Request.Builder request = new Request.Builder();
        // 添加URL地址
        request.url(url);
        // 添加请求头
        if (params != null && !params.isEmpty()) {
            request.headers(Headers.of(params));
        }
        // 添加请求体
        if (jsonBody != null) {
            // With a null jsonBody no method is set, so the request is sent as a GET.
            request.post(RequestBody.create(JSON, jsonBody));
        }
        sendRequest(myCallback, request.build());
    }

    /**
     * POST方式提交表单数据
     *
     * @param url        请求URL地址
     * @param params     请求头
     * @param myCallback 请求过程回调
     */
    public void post(String url, Map<String, String> params, Map<String, String> body, NetworkCallback myCallback) {

        Request.Builder request = new Request.Builder();
        // 添加URL地址
        request.url(url);
        // 添加请求头
        if (params != null && !params.isEmpty()) {
            request.headers(Headers.of(params));
        }
        // 添加请求体
        if (body != null) {
            // Each map entry becomes one form field. An empty map still yields a POST with an
            // empty form body.
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entity : body.entrySet()) {
                builder.add(entity.getKey(), entity.getValue());
            }
            FormBody requestBody = builder.build();
            request.post(requestBody);
        }
        sendRequest(myCallback, request.build());
    }

    /**
     * 提交protobuffer数据
     *
     * @param url         请求URL地址
     * @param headers     请求头
     * @param body        请求体
     * @param contentType 实体内容类型
     * @param myCallback  请求过程回调
     */
    public void postProtobuffer(String url, Map<String, String> headers, byte[] body, MediaType contentType, NetworkCallback myCallback) {
        Request.Builder request = new Request.Builder();
        // 添加URL地址
        request.url(url);
        // 添加请求头
        if (headers != null && !headers.isEmpty()) {
            request.headers(Headers.of(headers));
        }
        // 添加请求体
        if (body != null) {
            // contentType is passed through unchanged and may be null. A null body leaves the
            // request as a GET.
            request.post(RequestBody.create(contentType, body));
        }
        sendRequest(myCallback, request.build());
    }

    /**
     * 提交protobuffer数据
     *
     * @param url         请求URL地址
     * @param headers     请求头
     * @param body        请求体
     * @param contentType 实体内容类型
     */
    public Response postProtobuffer(String url, Map<String, String> headers, byte[] body, MediaType contentType) {
        Request.Builder request = new Request.Builder();
        // 添加URL地址
        request.url(url);
        // 添加请求头
        if (headers != null && !headers.isEmpty()) {
            request.headers(Headers.of(headers));
        }
        // 添加请求体
        if (body != null) {
            request.post(RequestBody.create(contentType, body));
        }
        // Blocks the calling thread. The result is null if the call failed with an IOException,
        // otherwise the caller owns the Response and must close it.
        return sendRequest(request.build());
    }

    /**
     * Unlike the other overloads, this one takes a raw OkHttp Callback: it is invoked on OkHttp's
     * dispatcher thread, not the main thread, and it must close the response itself.
     */
    public void postProtobuffer(String url, Map<String, String> headers, byte[] body, MediaType contentType, Callback callback) {
        Request.Builder builder = new Request.Builder()
                .url(url);
        if (headers != null && headers.size() > 0) {
            builder.headers(Headers.of(headers));
        }
        Request request;
        // A null or zero-length body logs an error and returns without sending anything, and the
        // callback is never called.
        if (body == null || body.length == 0) {
            uSDKLogger.e("Post proto buffer data empty!");
            return;
        } else {
            request = builder.post(RequestBody.create(contentType, body))
                    .build();
        }
        // 3.创建Call
        Call call = mOkHttpClient.newCall(request);
        // 4.发送异步请求
        call.enqueue(callback);
    }

    /**
     * Delete方式提交json数据
     *
     * @param url        请求URL地址
     * @param params     请求头
     * @param jsonBody   请求body内容 json对象
     * @param myCallback 请求过程回调
     */
    public void deleteJson(String url, Map<String, String> params, String jsonBody, NetworkCallback myCallback) {
        Request.Builder request = new Request.Builder();
        // 添加URL地址
        request.url(url);
        // 添加请求头
        if (params != null && !params.isEmpty()) {
            request.headers(Headers.of(params));
        }
        // 添加请求体
        if (jsonBody != null) {
            // A null jsonBody sets no method, so the request goes out as a GET rather than a
            // DELETE.
            request.delete(RequestBody.create(JSON, jsonBody));
        }
        sendRequest(myCallback, request.build());
    }

    /**
     * Delete方式提交表单数据
     *
     * @param url        请求URL地址
     * @param params     请求头
     * @param body       请求body内容
     * @param myCallback 请求过程回调
     */
    public void delete(String url, Map<String, String> params, Map<String, String> body, NetworkCallback myCallback) {
        Request.Builder request = new Request.Builder();
        // 添加URL地址
        request.url(url);
        // 添加请求头
        if (params != null && !params.isEmpty()) {
            request.headers(Headers.of(params));
        }
        // 添加请求体
        if (body != null) {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entity : body.entrySet()) {
                builder.add(entity.getKey(), entity.getValue());
            }
            FormBody requestBody = builder.build();
            // Only reached when body is non-null; an empty map sends a DELETE with an empty form
            // body.
            request.delete(requestBody);
        }
        sendRequest(myCallback, request.build());
    }

    public Response getIpByHost(String host) {
        // The HttpDns query goes to the backup host over https. The queried name travels in
        // ws_domain, and ws_ret_type asks for a JSON reply.
        String url = HttpDnsManager.backupHost;
        HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme("https")
                .host(url)
                .addQueryParameter("ws_domain", host)
                .addQueryParameter("ws_ret_type", "json")
                .build();
        uSDKLogger.d("HttpDns httpUrl<%s>", httpUrl);
        Request request = new Request.Builder()
                .url(httpUrl)
                .get()
                .build();
        // Synchronous, so this blocks until the reply arrives or the client's call timeout
        // expires. It returns null on IOException.
        return sendRequest(request);
    }

    /**
     * 请求结果处理
     *
     * @param myCallback 自己实现的请求回调接口
     * @param request    okhttp3请求
     */
    private void sendRequest(final NetworkCallback myCallback, Request request) {

        // 3.创建Call
        Call call = mOkHttpClient.newCall(request);
        // 4.发送异步请求
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures reach onError with a null response, so the callback must handle
                // that.
                sendFailResultCallback(null, e, myCallback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A call cancelled after its response arrived is reported as an error, not a
                    // success.
                    if (call.isCanceled()) {
                        sendFailResultCallback(response, new Exception("request canceled"), myCallback);
                        return;
                    }
                    // Any status outside 200 to 299 goes to onError with the status code in the
                    // message; the response is still passed along.
                    if (!response.isSuccessful()) {
                        int errorCode = response.code();
                        sendFailResultCallback(response, new Exception("request failed,error code is " + errorCode), myCallback);
                        return;
                    }

                    // With no callback there is nothing to parse; the finally block still closes
                    // the body.
                    if (null == myCallback) {
                        return;
                    }
                    // Parsing runs here on OkHttp's background thread, before the body is closed
                    // in finally. The main-thread callbacks therefore receive a Response whose
                    // body is already closed and must use the parsed object instead. Any exception
                    // thrown while parsing is routed to onError.
                    Object object = myCallback.parseNetworkResponse(response);
                    sendSuccessResultCallback(response, object, myCallback);

                } catch (Exception e) {
                    sendFailResultCallback(response, e, myCallback);
                } finally {
                    // Closing the body releases the connection whatever path was taken above.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        };
        call.enqueue(callback);
    }

    /**
     * 请求结果处理
     *
     * @param request okhttp3请求
     */
    private Response sendRequest(Request request) {

        // 3.创建Call
        Call call = mOkHttpClient.newCall(request);
        // 4.发送同步请求
        Response response = null;
        try {
            // execute() blocks the current thread until the response or a failure arrives.
            response = call.execute();
        } catch (IOException e) {
            uSDKLogger.e("HttpDns exception<%s>", e.toString());
            e.printStackTrace();
        }
        return response;
    }

    /**
     * 请求失败结果回调
     */
    private void sendFailResultCallback(final Response response, final Exception e, final NetworkCallback myCallback) {
        if (null != myCallback) {
            // Posting to the main-thread Handler decouples the callback from OkHttp's thread. A
            // null callback silently drops the result.
            mDelivery.post(() -> myCallback.onError(response, e));
        }
    }

    /**
     * 请求成功结果回调
     */
    private void sendSuccessResultCallback(final Response response, final Object object, final NetworkCallback myCallback) {
        if (null != myCallback) {
            // Delivered on the main thread after parseNetworkResponse has already run on the
            // background thread.
            mDelivery.post(() -> myCallback.onResponse(response, object));
        }
    }
}
