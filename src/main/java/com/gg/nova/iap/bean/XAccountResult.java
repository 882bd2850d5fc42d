package com.gg.nova.iap.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class XAccountResult extends XResult {
    private XAccount xAccount;

    public XAccountResult(int code, String msg) {
        super(code, msg);
    }

    public XAccount getXAccount() {
        return xAccount;
    }

    public void setXAccount(XAccount xAccount) {
        this.xAccount = xAccount;
    }

    @Override
    public String toString() {
        JSONObject result = new JSONObject();
        try {
            // The account's toString() output is parsed back so "data" nests as an object.
            // org.json drops the key when the value is null.
            result.put("data", xAccount == null ? null : new JSONObject(xAccount.toString()));
            result.put("code", code);
            result.put("msg", message);
            return result.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // Used when the account text is not valid JSON, and keeps the same three keys,
            // with that text as a quoted string.
            return "{\"data\":" + JSONObject.quote(String.valueOf(xAccount)) + ", \"code\":" + code + ", \"msg\":" + JSONObject.quote(message) + "}";
        }
    }
}
