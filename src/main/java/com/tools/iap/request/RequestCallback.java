/*
 * Callback pair: one a takes a parsed result, the other an error code, a message and raw data.
 */
package com.tools.iap.request;

public interface RequestCallback<T> {
    void a(T result);
    void a(int code, String message, String response);
}
