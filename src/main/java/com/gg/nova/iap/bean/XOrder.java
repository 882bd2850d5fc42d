package com.gg.nova.iap.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One payment: what was bought, the developer payload, and Play's order data once it is paid.
 */
public class XOrder {
    private String productId;
    private String payload;
    private String transactionId;
    private String currency;
    private String amount;
    private String signature;
    private String jsonData;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("productId", productId).put("payload", payload)
                    .put("transactionId", transactionId).put("currency", currency).put("amount", amount)
                    .put("signature", signature).put("jsonData", jsonData).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
