/*
 * Mutable holder for one purchase's details: product id, price and currency text, a user id, a
 * region key, a count and a client message. The fields are public, so the getters and setters are
 * a second way to reach the same values.
 */
package com.tools.iap;

public class PaymentInfo {
    public String productId;
    public String price;
    public String uid;
    public String rid;
    public String currency;
    public String clientBindMsg;
    public int count;

    public String getUid() {
        return uid;
    }

    /**
     * The region key is kept in the field rid, under a different name from its getter and setter.
     */
    public String getRegionKey() {
        return rid;
    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Returns 0 until setCount is called.
     */
    public int getCount() {
        return count;
    }

    public String getClientBindMsg() {
        return clientBindMsg;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setRegionKey(String rid) {
        this.rid = rid;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setClientBindMsg(String clientBindMsg) {
        this.clientBindMsg = clientBindMsg;
    }

}
