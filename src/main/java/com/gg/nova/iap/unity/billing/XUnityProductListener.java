/*
 * Callback that returns product query results to Unity as a single String.
 */
package com.gg.nova.iap.unity.billing;

public interface XUnityProductListener {
    void onComplete(String result);
}
