/*
 * Receives a product query's result: an array of GoogleProduct, or an error code and message.
 */
package com.tools.iap;

public interface IQueryCallback {
    /**
     * 查询ok
     */
    void querySuccess(GoogleProduct[] products);

    /**
     * 查询fail
     */
    void queryFailed(int errorCode, String errorMsg);
}
