/*
 * Callback that receives the list of Google Play Purchase objects a purchase query found.
 */
package com.gg.nova.iap.listener;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface XQueryPurchaseListener {

    void onComplete(List<Purchase> purchases);
}
