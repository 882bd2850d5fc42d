/*
 * Product query step that reads the inherited connection state. It fails with 1013 when
 * disconnected, or when the result is missing or not OK. Otherwise it asks the billing client for
 * in-app product details of skus. The asynchronous response is handled inline with the same
 * success and failure rules as SkuQueryListener. Every failure path also logs an event through
 * DataLog with the product list.
 */
package com.tools.iap.google;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.tools.iap.IQueryCallback;
import com.tools.iap.datalog.DataLog;

import java.util.Arrays;
import java.util.List;

public class SkuQueryTask extends GoogleIapManager.PendingTask {

    public final GoogleIapManager owner;
    public final IQueryCallback callback;
    public final List skus;

    public SkuQueryTask(
            GoogleIapManager googleIapManager,
            IQueryCallback queryCallback,
            List skus
    ) {
        // Inner-class superclass, so it is constructed on the manager instance.
        googleIapManager.super();

        this.owner = googleIapManager;
        this.callback = queryCallback;
        this.skus = skus;
    }

    @Override
    public void run() {
        // The disconnect check comes before billingResult, so it decides the outcome even when a
        // result is set.
        if (serviceDisconnected) {
            if(this.callback != null) {
                this.callback.queryFailed(1013,
                        "无法连接到谷歌结算库");
            }

            // log
            DataLog.instance.logEvent("查询商品失败，无法连接到谷歌结算库",
                    Arrays.toString(this.skus.toArray()));
        }else {
            // A null result is treated like a non-OK code; the message then carries no code part.
            if (billingResult == null || (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)) {
                String message = "google query products failed";
                if(billingResult != null) {
                    message += (", code => " + billingResult.getResponseCode() + ", msg => "+billingResult.getDebugMessage());
                }

                if(this.callback != null) {
                    this.callback.queryFailed(1013,
                            message);
                }

                // log
                DataLog.instance.logEvent("查询商品失败，"+ message,
                        Arrays.toString(this.skus.toArray()));
            }else {
                SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                // Only the in-app product type is requested.
                builder.setSkusList(skus).setType(BillingClient.SkuType.INAPP);
                owner.billingClient.querySkuDetailsAsync(builder.build(),
                        new SkuDetailsResponseListener() {
                            // Here billingResult is this callback's parameter, which hides the
                            // task's field of the same name.
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                // A null or empty list fails even when the query result is OK.
                                if(skuDetailsList != null && skuDetailsList.size()>0) {
                                    if(callback != null) {
                                        callback.querySuccess(GoogleIapManager.toGoogleProducts(skuDetailsList));
                                    }
                                }else {
                                    String message = "google query products failed";
                                    if(billingResult != null) {
                                        message += (", code => " + billingResult.getResponseCode() + ", msg => "+billingResult.getDebugMessage());
                                    }

                                    // callback and skus are the task's final fields, captured by
                                    // this anonymous listener.
                                    if(callback != null) {
                                        callback.queryFailed(1013,
                                                message);
                                    }

                                    // log
                                    DataLog.instance.logEvent("查询商品失败，"+ message,
                                            Arrays.toString(skus.toArray()));
                                }
                            }
                        });
            }
        }
    }
}
