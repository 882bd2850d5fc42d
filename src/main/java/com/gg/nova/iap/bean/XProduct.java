package com.gg.nova.iap.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product as the shop shows it: amount, currency and its symbol, name, detail and id.
 */
public class XProduct {
    private String amount;
    private String currency;
    private String symbol;
    private String detail;
    private String name;
    private String productId;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("amount", amount).put("currency", currency).put("symbol", symbol)
                .put("detail", detail).put("name", name).put("productId", productId);
    }
}
