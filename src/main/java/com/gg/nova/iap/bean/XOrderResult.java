package com.gg.nova.iap.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class XOrderResult extends XResult {
    private XOrder order;

    public XOrderResult(int code, String msg) {
        super(code, msg);
    }

    public XOrder getOrder() {
        return order;
    }

    public void setOrder(XOrder order) {
        this.order = order;
    }

    @Override
    public String toString() {
        JSONObject result = new JSONObject();
        try {
            // The order's toString() output is parsed back so "data" nests as an object. org.json
            // drops the key when the value is null.
            result.put("data", order == null ? null : new JSONObject(order.toString()));
            result.put("code", code);
            result.put("msg", message);
            return result.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // Used when the order text is not valid JSON, and keeps the same three keys,
            // with that text as a quoted string.
            return "{\"data\":" + JSONObject.quote(String.valueOf(order)) + ", \"code\":" + code + ", \"msg\":" + JSONObject.quote(message) + "}";
        }
    }
}
