/*
 * Callback that reports a purchase outcome to Unity as a single String.
 */
package com.gg.nova.iap.unity.billing;

public interface XUnityPaymentListener {

    void onComplete(String result);
}
