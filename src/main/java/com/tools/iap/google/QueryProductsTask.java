/*
 * Looks up in-app product details for a list of ids once the billing connection attempt has ended,
 * branching on the inherited connectionFailed and setupResult. A failed connection and a non-OK
 * setup both end in queryFailed with code 1013 and a log event. An OK setup sends an asynchronous
 * SKU details query. Its listener turns a non-empty result into products via
 * BillingManager.toProductList and calls querySuccess, or reports 1013 as well. The callback may
 * be null, and then failures are only recorded by the logger.
 */
package com.tools.iap.google;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.tools.iap.IQueryCallback;
import com.tools.iap.datalog.IapDataLogger;

import java.util.Arrays;
import java.util.List;

public class QueryProductsTask extends BillingManager.BillingTask {
    public final BillingManager billing;
    public final IQueryCallback callback;
    /**
     * Raw list that goes straight to setSkusList, so its elements must be product id strings; it
     * must also be non-null, because failure paths call toArray on it.
     */
    public final List productIds;
    public QueryProductsTask(BillingManager billing, IQueryCallback callback, List productIds) {
        // BillingTask is an inner class of BillingManager
        billing.super(null);
        this.billing = billing;
        this.callback = callback;
        this.productIds = productIds;
    }
    @Override
    public void run() {
        if (connectionFailed) {
            if (callback != null) {
                callback.queryFailed(1013, "无法连接到谷歌结算库");
            }
            // Arrays.toString writes the ids as one bracketed string, e.g. ids a and b give "[a,
            // b]".
            IapDataLogger.instance.logEvent("查询商品失败，无法连接到谷歌结算库", Arrays.toString(productIds.toArray()));
        } else if (setupResult != null && setupResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            // The INAPP type limits the query to one-time in-app products.
            params.setSkusList(productIds).setType(BillingClient.SkuType.INAPP);
            billing.billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    // A null or empty details list counts as failure even when the response code
                    // is OK.
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        if (callback != null) {
                            callback.querySuccess(BillingManager.toProductList(skuDetailsList));
                        }
                    } else {
                        String msg;
                        if (billingResult != null) {
                            // The message carries the query's response code and debug message for
                            // the callback and the log.
                            msg = "google query products failed, code => "+billingResult.getResponseCode()
                                    +", msg => "+billingResult.getDebugMessage();
                        } else {
                            msg = "google query products failed";
                        }
                        if (callback != null) {
                            callback.queryFailed(1013, msg);
                        }
                        IapDataLogger.instance.logEvent("查询商品失败，"+msg, Arrays.toString(productIds.toArray()));
                    }
                }
            });
        } else {
            // Setup finished without an OK code, so no query is sent and the setup result is used
            // for the message.
            String msg;
            if (setupResult != null) {
                msg = "google query products failed, code => "+setupResult.getResponseCode()
                        +", msg => "+setupResult.getDebugMessage();
            } else {
                msg = "google query products failed";
            }
            if (callback != null) {
                callback.queryFailed(1013, msg);
            }
            IapDataLogger.instance.logEvent("查询商品失败，"+msg, Arrays.toString(productIds.toArray()));
        }
    }
}
