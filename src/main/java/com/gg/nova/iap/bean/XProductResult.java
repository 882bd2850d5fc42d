package com.gg.nova.iap.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class XProductResult extends XResult {
    private List<XProduct> products = new ArrayList<>();

    public XProductResult(int code, String msg) {
        super(code, msg);
    }

    public void setProducts(List<XProduct> products) {
        this.products = products;
    }

    @Override
    public String toString() {
        try {
            JSONArray data = new JSONArray();
            for (XProduct product : products) {
                data.put(product.toJson());
            }
            return new JSONObject().put("data", data).put("code", code).put("msg", message).toString();
        } catch (JSONException e) {
            return super.toString();
        }
    }
}
