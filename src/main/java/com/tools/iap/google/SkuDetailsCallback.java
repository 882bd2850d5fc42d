/*
 * Standalone SkuDetailsResponseListener that applies the same rules as the listener inside
 * QueryProductsTask. A non-empty details list is converted with BillingManager.toProductList and
 * given to querySuccess. Otherwise queryFailed gets code 1013 with the response code and debug
 * message when available, and the ids are logged.
 */
package com.tools.iap.google;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.tools.iap.IQueryCallback;
import com.tools.iap.datalog.IapDataLogger;

import java.util.Arrays;
import java.util.List;

public class SkuDetailsCallback implements SkuDetailsResponseListener {
    public final IQueryCallback callback;
    public final List productIds;
    public SkuDetailsCallback(BillingManager billing, IQueryCallback callback, List productIds) {
        this.callback = callback;
        this.productIds = productIds;
    }
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // A null or empty list is treated as failure whatever the response code says.
        if (skuDetailsList != null && skuDetailsList.size() > 0) {
            if (callback != null) {
                callback.querySuccess(BillingManager.toProductList(skuDetailsList));
            }
        } else {
            String msg;
            if (billingResult != null) {
                msg = "google query products failed, code => "+billingResult.getResponseCode()
                        +", msg => "+billingResult.getDebugMessage();
            } else {
                msg = "google query products failed";
            }
            // The callback may be null; the log event below is still written.
            if (callback != null) {
                callback.queryFailed(1013, msg);
            }
            // productIds must be non-null here, since toArray is called on it for the log entry.
            IapDataLogger.instance.logEvent("查询商品失败，"+msg, Arrays.toString(productIds.toArray()));
        }
    }
}
