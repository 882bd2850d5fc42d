// Stand-in for Google sign-in (a sign-in service, not rebuilt here); see GoogleSignIn.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.SignInApi;

public class Auth {
    public static final SignInApi GoogleSignInApi = new SignInApi();
}
