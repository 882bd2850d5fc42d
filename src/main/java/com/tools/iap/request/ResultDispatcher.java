/*
 * Runnable that RequestExecutor posts to the main thread to pass one stored result to the
 * callback's one-argument a.
 */
package com.tools.iap.request;

public class ResultDispatcher<T> implements Runnable {
    public final RequestCallback<T> callback;
    public final T result;
    public ResultDispatcher(RequestExecutor requestExecutor, RequestCallback<T> callback, T object) {
        this.callback = callback;
        this.result = object;
    }
    @Override
    public void run() {
        callback.a(result);
    }
}
