/*
 * Callback that gives Unity the billing initialization outcome as a single String.
 */
package com.gg.nova.iap.unity.billing;

public interface XUnityInitListener {

    void onComplete(String result);
}
