/*
 * Callback that receives a finished social authorization as a single string.
 */
package com.gg.nova.iap.unity.social;

public interface XUnityLoginListener {
    void onComplete(String account);
}
