package com.gg.nova.iap.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A result code (0 is success) and its message; subclasses add their data.
 */
public class XResult {
    protected int code;
    protected String message;

    public XResult(int code, String msg) {
        this.code = code;
        this.message = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("code", code).put("msg", message).toString();
        } catch (JSONException e) {
            return "{\"code\":" + code + ", \"msg\":\"" + message + "\"}";
        }
    }
}
