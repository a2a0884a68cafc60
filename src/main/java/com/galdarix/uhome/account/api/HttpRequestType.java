/*
 * The two methods a custom request can use; name() is what is sent.
 */
package com.galdarix.uhome.account.api;

/**
 * HTTP method of a {@link CustomReqInfo}.
 */
public enum HttpRequestType {
    GET, POST
}
