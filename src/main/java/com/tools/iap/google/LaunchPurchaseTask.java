/*
 * Starts a purchase of one product once the billing connection attempt has ended, deciding from
 * the connectionFailed and setupResult state inherited from BillingTask.
 */
package com.tools.iap.google;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.tools.iap.PaymentInfo;

public class LaunchPurchaseTask extends BillingManager.BillingTask {
    public final BillingManager billing;
    public final Activity activity;
    public final PaymentInfo paymentInfo;
    public LaunchPurchaseTask(BillingManager billing, Activity activity, PaymentInfo paymentInfo) {
        // BillingTask is an inner class of BillingManager
        billing.super(null);
        this.billing = billing;
        this.activity = activity;
        this.paymentInfo = paymentInfo;
    }
    @Override
    public void run() {
        // A failed connection is checked before setupResult and is reported with code 1012.
        if (connectionFailed) {
            billing.notifyPayFailed(1012, "支付失败，无法连接到谷歌结算库");
        } else if (setupResult != null && setupResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Only an OK setup response goes on to launch the purchase flow.
            billing.launchPurchase(activity, paymentInfo.getProductId());
        } else {
            String msg;
            // Any other outcome becomes failure 1007, with the setup response code and debug
            // message added when a result exists.
            if (setupResult != null) {
                msg = "google IAP failed, code => "+setupResult.getResponseCode()+", msg => "+setupResult.getDebugMessage();
            } else {
                msg = "google IAP failed";
            }
            billing.notifyPayFailed(1007, msg);
        }
    }
}
