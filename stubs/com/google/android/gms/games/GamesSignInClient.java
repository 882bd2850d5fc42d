// Stand-in for Play Games (a sign-in service, not rebuilt here); see PlayGames.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class GamesSignInClient {
    GamesSignInClient() {
        PlayGamesSdk.checkInitialized();
    }

    public Task<AuthenticationResult> signIn() {
        return isAuthenticated();
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return new Task<>(new AuthenticationResult(PlayGames.signedInPlayer() != null), true);
    }
}
