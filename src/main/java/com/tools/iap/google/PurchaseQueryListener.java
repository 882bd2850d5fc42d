/*
 * Handles a purchase query result: each returned purchase is delivered to the manager, and an
 * empty list is reported as a pay failure.
 */
package com.tools.iap.google;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public class PurchaseQueryListener implements PurchasesResponseListener {

    public final GoogleIapManager owner;

    public PurchaseQueryListener(GoogleIapManager googleIapManager) {
        this.owner = googleIapManager;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
        // The BillingResult is not checked; only the list decides the path.
        if(!purchases.isEmpty()) {
            for (Purchase purchase : purchases) {
                this.owner.deliverPurchase(purchase, true);
            }
        }else {
            // no pending purchases
            this.owner.notifyPayFailed(1007, "没有未完成的订单");
        }
    }
}
