// Stand-in for Google sign-in (a sign-in service, not rebuilt here); see GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class SignInApi {
    /** Null without a result intent; a result with an account is kept as the last signed-in one. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        if (data.hasExtra("id")) {
            GoogleSignInAccount account = GoogleSignInAccount.from(data);
            GoogleSignIn.lastSignedIn = account;
            return new GoogleSignInResult(account, new Status(0, null));
        }
        return new GoogleSignInResult(null, new Status(data.getIntExtra("statusCode", GoogleSignInStatusCodes.SIGN_IN_FAILED),
                data.getStringExtra("statusMessage")));
    }
}
