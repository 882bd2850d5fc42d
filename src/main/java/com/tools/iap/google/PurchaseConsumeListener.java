/*
 * Handles Play's reply to a consume request for one purchase. Only on OK does it log and delete
 * both local order mappings that deliverPurchase reads; any other response leaves them in place.
 */
package com.tools.iap.google;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.tools.iap.KeyUtils;
import com.tools.iap.datalog.DataLog;
import com.tools.iap.utils.PreferencesHelper;

import java.util.ArrayList;

public class PurchaseConsumeListener implements ConsumeResponseListener {
    public final GoogleIapManager manager;
    public final Purchase purchase;

    public PurchaseConsumeListener(GoogleIapManager manager, Purchase purchase) {
        this.manager = manager;
        this.purchase = purchase;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String s) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            ArrayList<String> skuList = purchase.getSkus();
            String skuId = null;
            if (!skuList.isEmpty()) {
                skuId = skuList.get(0);
            }
            DataLog.instance.logEvent("消耗谷歌订单成功：" + purchase.getOrderId(), skuId);
            // The key has to be built as in deliverPurchase, KeyUtils.toKey(productId + uid), or
            // the entry is not removed.
            PreferencesHelper.instance.remove(KeyUtils.toKey(skuId + manager.uid));
            PreferencesHelper.instance.remove(purchase.getOrderId());
        }
    }
}
