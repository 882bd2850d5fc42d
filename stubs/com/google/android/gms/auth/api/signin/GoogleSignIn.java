// Stand-in for Google sign-in (a sign-in service, not rebuilt here). The sign-in screen is the
// intent from GoogleSignInClient.getSignInIntent (action ACTION_SIGN_IN); a run plays that screen
// and hands its result intent to the activity: extras id, idToken, email, displayName, photoUrl for
// a signed-in account, or statusCode (GoogleSignInStatusCodes) and statusMessage when it did not
// sign in. A signed-in account is kept, for the process, as the last signed-in one until signOut.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    static GoogleSignInAccount lastSignedIn;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedIn;
    }
}
