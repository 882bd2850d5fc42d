/*
 * Runs a Google account sign-in from an Activity and reports the outcome to one callback.
 * authorize reads the client ID from the loaded app config, builds sign-in options asking for an
 * ID token, email and profile, and launches the sign-in screen. The host Activity must then
 * forward its onActivityResult here, where the returned intent becomes an XAccount or a failure or
 * cancel code. The listener given to authorize is kept in a field and used by that later call, so
 * a second authorize before the result arrives replaces the one that is notified.
 */
package com.gg.nova.iap.social;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.gg.nova.iap.bean.XAccount;
import com.gg.nova.iap.bean.XAccountResult;
import com.gg.nova.iap.bean.XAppConfig;
import com.gg.nova.iap.bean.XLoginResultCode;
import com.gg.nova.iap.listener.XCompleteListener;
import com.gg.nova.iap.utils.XLoadConfigUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.safedk.android.utils.Logger;

public class XGoogleLogin {

    /**
     * Single shared instance, created lazily by getInstance; volatile so the double-checked lock
     * hands other threads a fully built object.
     */
    private static volatile XGoogleLogin xGoogleLogin;

    /**
     * Request code sent with the sign-in Intent and matched in onActivityResult; results carrying
     * any other request code are ignored.
     */
    private static final int RC_SIGN_IN = 9001;

    private String webClientID = null;

    private XAppConfig xAppConfig;

    /**
     * Callback saved by authorize and fired by onActivityResult, which runs later and is given no
     * listener of its own.
     */
    private XCompleteListener<XAccountResult> signInCompleteListener = null;

    private XGoogleLogin() {
    }

    public static XGoogleLogin getInstance() {
        if (xGoogleLogin == null) {
            synchronized (XGoogleLogin.class) {
                if (xGoogleLogin == null) {
                    xGoogleLogin = new XGoogleLogin();
                }
            }
        }
        return xGoogleLogin;
    }

    public void authorize(Activity activity, XCompleteListener<XAccountResult> completeListener) {

        // Stored before any check, so it stays in place even when the config checks below fail.
        this.signInCompleteListener = completeListener;
        xAppConfig = XLoadConfigUtil.getInstance().getAppConfig();
        if (xAppConfig != null) {
            webClientID = xAppConfig.getGoogleClientID();
            // A null or empty client ID skips the launch and reports X_GOOGLE_LOGIN_FAILED
            // straight away instead of opening the sign-in screen.
            if (!TextUtils.isEmpty(webClientID)) {
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(webClientID)
                        .requestEmail()
                        .requestProfile()
                        .build();
                GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                // The outcome comes back through the Activity's onActivityResult with this request
                // code, which must then call onActivityResult here.
                safedk_Activity_startActivityForResult(activity, signInIntent, RC_SIGN_IN);
            } else {
                Log.i("xSocial==", "webClientID is null");
                if (completeListener != null) {
                    completeListener.onComplete(new XAccountResult(XLoginResultCode.X_GOOGLE_LOGIN_FAILED.code, "xAppConfig is null"));
                }
            }
        } else {
            if (completeListener != null) {
                completeListener.onComplete(new XAccountResult(XLoginResultCode.X_GOOGLE_LOGIN_FAILED.code, "xAppConfig is null"));
            }
        }
    }

    public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            String errMsg = "";
            // Three outcomes: success with an account gives X_LOGIN_SUCCESS plus the account, a
            // cancelled status gives X_GOOGLE_LOGIN_CANCELED with the status text, and anything
            // else, including a null result, gives X_GOOGLE_LOGIN_FAILED.
            if (result != null && result.isSuccess()) {
                if (result.getSignInAccount() != null) {
                    String idToken = result.getSignInAccount().getIdToken();
                    String userId = result.getSignInAccount().getId();
                    String email = result.getSignInAccount().getEmail();
                    String name = result.getSignInAccount().getDisplayName();
                    // The photo URL is optional, so imageUrl stays an empty string rather than
                    // null when the account has none.
                    String imageUrl = "";
                    if (result.getSignInAccount().getPhotoUrl() != null) {
                        imageUrl = result.getSignInAccount().getPhotoUrl().toString();
                    }

                    XAccount xAccount = new XAccount();
                    xAccount.setUserID(userId);
                    xAccount.setIdToken(idToken);
                    xAccount.setEmail(email);
                    xAccount.setName(name);
                    xAccount.setImageUrl(imageUrl);
                    if (signInCompleteListener != null) {
                        XAccountResult aXResult = new XAccountResult(XLoginResultCode.X_LOGIN_SUCCESS.code, XLoginResultCode.X_LOGIN_SUCCESS.msg);
                        aXResult.setXAccount(xAccount);
                        signInCompleteListener.onComplete(aXResult);
                    }
                } else {
                    if (signInCompleteListener != null) {
                        signInCompleteListener.onComplete(new XAccountResult(XLoginResultCode.X_GOOGLE_LOGIN_FAILED.code, "result is null"));
                    }
                }
            } else if (result != null && result.getStatus().getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                if (signInCompleteListener != null) {
                    signInCompleteListener.onComplete(new XAccountResult(XLoginResultCode.X_GOOGLE_LOGIN_CANCELED.code, result.getStatus().toString()));
                }
            } else {
                // Uses the status message when there is one; a null result or a null or empty
                // message falls back to "login failed".
                if (result != null) {
                    errMsg = result.getStatus().getStatusMessage();
                }
                if (errMsg == null || errMsg.isEmpty()) {
                    errMsg = "login failed";
                }
                if (signInCompleteListener != null) {
                    signInCompleteListener.onComplete(new XAccountResult(XLoginResultCode.X_GOOGLE_LOGIN_FAILED.code, errMsg));
                }
            }
        }
    }

    public void cancelAuthorization(Activity activity) {
        // Signs out through a client built with the games sign-in options; the completion callback
        // is empty, so the caller is not told when sign-out finishes.
        GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        signInClient
                .signOut()
                .addOnCompleteListener(
                        activity,
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {

                            }
                        });
    }

    public boolean isAuthorized(Activity activity) {

        // Counts as signed in whenever the sign-in client has a cached last account, without
        // checking its token or scopes.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);

        return account != null;
    }

    /**
     * Starts the activity for a result unless the intent is null; in that case nothing launches
     * and the stored listener never hears back.
     */
    public static void safedk_Activity_startActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
