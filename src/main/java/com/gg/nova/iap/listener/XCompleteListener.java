/*
 * Generic callback that passes one asynchronous result of type T back to the caller.
 */
package com.gg.nova.iap.listener;

/**
 * 消息回调
 *
 */
public interface XCompleteListener<T> {

    void onComplete(T result);

}
