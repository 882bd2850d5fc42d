// Stand-in for Play Games (a sign-in service, not rebuilt here); see PlayGames.
package com.google.android.gms.games;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

public class GamesSignInClient {
    GamesSignInClient() {
        PlayGamesSdk.checkInitialized();
    }

    /** Shows the sign-in screen to a player who is not signed in; see PlayGames. */
    public Task<AuthenticationResult> signIn() {
        String onScreen = System.getProperty("playgames.signin");
        if (PlayGames.signedInPlayer() != null || onScreen == null) {
            return isAuthenticated();
        }
        new Handler(Looper.getMainLooper()).post(() -> System.setProperty("playgames.player", onScreen));
        return new Task<>(new AuthenticationResult(true), true);
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return new Task<>(new AuthenticationResult(PlayGames.signedInPlayer() != null), true);
    }
}
