package com.tools.iap.google;

import android.app.Activity;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.tools.iap.IPayCallback;
import com.tools.iap.KeyHelper;
import com.tools.iap.datalog.IapDataLogger;
import com.tools.iap.request.RequestCallback;
import com.tools.iap.utils.PrefStore;

public class PurchaseOrderCallback implements RequestCallback {
    public final BillingManager billing;
    public final SkuDetails skuDetails;
    public final Activity activity;
    public PurchaseOrderCallback(BillingManager billing, SkuDetails skuDetails, Activity activity) {
        this.billing = billing;
        this.skuDetails = skuDetails;
        this.activity = activity;
    }
    @Override
    public void onFailed(int status, String msg, String orderInfo) {
        billing.notifyPayFailed(1014, msg);
    }
    @Override
    public void onSuccess(Object result) {
        // The result must be a String order id; any other type throws ClassCastException here.
        String orderId = (String) result;
        PrefStore prefStore = PrefStore.instance;
        String key = KeyHelper.buildKey(skuDetails.getSku()+billing.keySuffix);
        SharedPreferences.Editor editor = prefStore.preferences.edit();
        editor.putString(key, orderId);
        // apply queues the write in the background, and the order id is stored before the billing
        // flow is launched.
        editor.apply();
        BillingFlowParams billingFlowParams = null;
        try {
            billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .setObfuscatedAccountId(orderId)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        billing.billingClient.launchBillingFlow(activity, billingFlowParams);
        IPayCallback payCallback = billing.payCallback;
        // The pay callback is optional; without one the order id is only stored and logged.
        if (payCallback != null) {
            payCallback.onCreateOrder(orderId);
        }
        IapDataLogger.instance.logEvent("创建订单完成，开始购买，订单号："+orderId, skuDetails.getSku());
    }
}
