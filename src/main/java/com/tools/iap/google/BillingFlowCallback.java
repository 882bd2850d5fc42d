/*
 * Callback for the order step of a purchase. On failure it reports a pay failure through the
 * manager. On success it stores the order id, launches the Google Play billing flow for the
 * product with that id attached, notifies the manager's callback and logs the event.
 */
package com.tools.iap.google;

import android.app.Activity;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.tools.iap.KeyUtils;
import com.tools.iap.datalog.DataLog;
import com.tools.iap.request.RequestCallback;
import com.tools.iap.utils.PreferencesHelper;

public class BillingFlowCallback implements RequestCallback<String> {

    public final GoogleIapManager owner;
    public final SkuDetails skuDetails;
    public final Activity activity;

    public BillingFlowCallback(
            GoogleIapManager googleIapManager,
            SkuDetails skuDetails,
            Activity activity
    ) {
        this.owner = googleIapManager;
        this.skuDetails = skuDetails;
        this.activity = activity;
    }

    @Override
    public void a(int i, String s, String data) {
        // Passes the message s on with code 1014; data is not used.
        this.owner.notifyPayFailed(1014, s);
    }

    @Override
    public void a(String s) {
        String orderId = s;
        // store the order id under a key derived from product and user
        PreferencesHelper helper = PreferencesHelper.instance;
        // The key is built from the product id plus the user id; for example, sku "coins" and uid
        // "7" give toKey("coins7").
        String key = KeyUtils.toKey(this.skuDetails.getSku() + this.owner.uid);
        SharedPreferences.Editor editor = helper.preferences.edit();
        editor.putString(key, orderId);
        editor.apply();

        BillingFlowParams params = null;
        try {
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            builder.setSkuDetails(skuDetails).setObfuscatedAccountId(orderId);
            params = builder.build();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // launch pay
        this.owner.billingClient.launchBillingFlow(
                this.activity,
                params);

        // The manager's callback is optional; the event is logged whether or not it is set.
        if (this.owner.callback != null) this.owner.callback.onCreateOrder(orderId);

        DataLog.instance.logEvent("创建订单完成，开始购买，订单号："+s, this.skuDetails.getSku());
    }
}
