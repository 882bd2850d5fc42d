/*
 * Receives the result of a purchases query and passes each returned purchase to
 * billing.handlePurchase with the flag true. An empty list is reported as failure 1007, meaning no
 * unfinished orders.
 */
package com.tools.iap.google;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public class PurchasesQueryCallback implements PurchasesResponseListener {
    public final BillingManager billing;
    public PurchasesQueryCallback(BillingManager billing) {this.billing = billing;}
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        // billingResult is not read; only the list contents decide the branch, and the list must
        // be non-null.
        if (!list.isEmpty()) {
            for (Purchase item: list) {
                billing.handlePurchase(item, true);
            }
        } else {
            String msg = "没有未完成的订单";
            billing.notifyPayFailed(1007, msg);
        }
    }
}
