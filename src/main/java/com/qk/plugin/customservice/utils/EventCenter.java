package com.qk.plugin.customservice.utils;

/**
 * One EventBus message: a chat event's result code and its payload.
 */
public class EventCenter<T> {
    private final T msg;
    private final int resultCode;

    public EventCenter(T msg, int resultCode) {
        this.msg = msg;
        this.resultCode = resultCode;
    }

    public T getMsg() {
        return msg;
    }

    public int getResultCode() {
        return resultCode;
    }
}
