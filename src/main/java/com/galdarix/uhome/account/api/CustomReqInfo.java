/*
 * Plain mutable holder of one custom request; AccountManager.sendCustomRequest reads every field,
 * adding these headers to its common ones and printing the body as JSON.
 */
package com.galdarix.uhome.account.api;

import java.util.Map;

/**
 * A request to any cloud URL sent through uAccount.sendCustomRequest: URL, extra headers, body,
 * method, timeout in seconds and the user token.
 */
public class CustomReqInfo {

    private String url;
    /**
     * Put after the common headers, so a name used by both keeps this value; null adds nothing.
     */
    private Map<String, String> headers;
    /**
     * Printed by JsonHelper.toJson; a null body gives no request body text.
     */
    private Map<String, Object> body;
    /**
     * POST unless set; the enum's name, POST or GET, is what the request carries.
     */
    private HttpRequestType requestType = HttpRequestType.POST;
    /**
     * Seconds, the same 15 the account requests use.
     */
    private long timeout = 15;
    /**
     * Sent as the access token header in place of the session token; a null or empty token sends
     * no such header.
     */
    private String token;
    private boolean https;
    /**
     * True for the openapi hosts, false (the default) for the UWS hosts.
     */
    private boolean notUwsType;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, Object> getBody() {
        return body;
    }

    public void setBody(Map<String, Object> body) {
        this.body = body;
    }

    public HttpRequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(HttpRequestType requestType) {
        this.requestType = requestType;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isHttps() {
        return https;
    }

    public void setHttps(boolean https) {
        this.https = https;
    }

    public boolean isNotUwsType() {
        return notUwsType;
    }

    /**
     * True also adds the appKey header to the request.
     */
    public void setNotUwsType(boolean notUwsType) {
        this.notUwsType = notUwsType;
    }
}
