/*
 * Carries one outgoing request as plain mutable fields, filled by setters and read by the
 * transport. The setters store the given references, so a header map the caller changes later
 * changes the request too. Nothing here checks the method name or that the timeout is positive.
 */
package com.galdarix.uhome.account.model;

import java.util.Map;

/**
 * One HTTP request as the transport sends it: URL, headers, JSON body, method name ("GET",
 * "POST" or "DELETE"), whether it is HTTPS, and the timeout in seconds.
 */
public class ReqModel {

    private String url;
    private Map<String, String> headers;
    private String bodys;
    private boolean https;
    private String requestType;
    /**
     * Zero until set, since long fields default to 0.
     */
    private long timeout;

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

    public String getBodys() {
        return bodys;
    }

    public void setBodys(String bodys) {
        this.bodys = bodys;
    }

    public boolean getHttps() {
        return https;
    }

    public void setHttps(boolean https) {
        this.https = https;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
