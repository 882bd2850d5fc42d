package com.tools.iap.request;

/**
 * RequestExecutor calls both methods on the main thread through its Handler.
 */
public interface RequestCallback<T> {
    void onSuccess(T result);
    void onFailure(int code, String message, String response);
}
