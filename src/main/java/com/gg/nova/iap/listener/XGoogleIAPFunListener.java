/*
 * Contract for Google Play billing work: looking up products, starting a purchase from an
 * Activity, and querying, checking and consuming purchases.
 */
package com.gg.nova.iap.listener;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.gg.nova.iap.bean.XProductResult;

import java.util.List;

public interface XGoogleIAPFunListener {

    /**
     * Product details come back through completeListener instead of a return value.
     */
    void queryProduct(List<String> productIdList, XCompleteListener<XProductResult> completeListener);

    void makePayment (Activity activity, String productID, String payload);

    void queryPurchasesAsync();

    void checkOrder(final Purchase purchase);

    void consumeOrder(String packageName);

    void queryPurchasesWithCallBack(XQueryPurchaseListener  xQueryPurchaseListener);
}
