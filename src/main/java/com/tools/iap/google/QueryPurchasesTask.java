/*
 * Pending task that queries owned INAPP purchases for PurchaseQueryListener after setup returns
 * OK; on disconnect billingResult stays null, so it does nothing.
 */
package com.tools.iap.google;

import com.android.billingclient.api.BillingClient;

public class QueryPurchasesTask extends GoogleIapManager.PendingTask {

    public final GoogleIapManager manager;

    public QueryPurchasesTask(GoogleIapManager manager) {
        // The qualified super call supplies the enclosing manager that the inner PendingTask class
        // needs.
        manager.super();
        this.manager = manager;
    }

    @Override
    public void run() {
        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            manager.billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchaseQueryListener(manager));
        }
    }
}
