/*
 * Contract for a social sign-in provider that is set up with an Activity, authorizes with an
 * asynchronous account result, and can check or revoke authorization.
 */
package com.gg.nova.iap.listener;

import android.app.Activity;
import android.content.Intent;

import com.gg.nova.iap.bean.XAccountResult;

public interface XSocialFunListener {

    void init(Activity activity);

    void authorize(Activity activity, XCompleteListener<XAccountResult> completeListener);

    void cancelAuthorization(Activity activity);

    boolean isAuthorized(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
