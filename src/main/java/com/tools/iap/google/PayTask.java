/*
 * Decides from the inherited serviceDisconnected and billingResult fields whether to start the
 * purchase for the payment's product or to report a pay failure.
 */
package com.tools.iap.google;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.tools.iap.PaymentInfo;

public class PayTask extends GoogleIapManager.PendingTask {

    public final GoogleIapManager owner;

    public final Activity activity;
    public final PaymentInfo payInfo;

    public PayTask(GoogleIapManager googleIapManager, Activity activity, PaymentInfo payInfo) {
        // PendingTask is an inner class of GoogleIapManager, so it is constructed on that
        // instance.
        googleIapManager.super();
        this.owner = googleIapManager;
        this.activity = activity;
        this.payInfo = payInfo;
    }

    @Override
    public void run() {
        if (serviceDisconnected) {
            this.owner.notifyPayFailed(1012,"支付失败，无法连接到谷歌结算库");
        }else {
            // A missing result and any non-OK code both fail with 1007; when a result exists its
            // code and debug message are appended, e.g. "google IAP failed, code => 3, msg =>
            // ...".
            if (billingResult == null || (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)) {
                String message = "google IAP failed";
                if (billingResult != null) {
                    message += (", code => " + billingResult.getResponseCode() + ", msg => " + billingResult.getDebugMessage());
                }

                this.owner.notifyPayFailed(1007, message);
            }else {
                this.owner.startPurchase(this.activity, this.payInfo.getProductId());
            }
        }
    }
}
