// Stand-in for Play Games (a sign-in service, not rebuilt here). Nobody is signed in unless a run
// names a player with the system property playgames.player, as "id:display name". A player named
// by playgames.signin signs in on the sign-in screen, and is signed in once that screen closes.
package com.google.android.gms.games;

import android.app.Activity;

public class PlayGames {
    static Player signedInPlayer() {
        String named = System.getProperty("playgames.player");
        if (named == null || !named.contains(":")) {
            return null;
        }
        String[] parts = named.split(":", 2);
        return new Player(parts[0], parts[1]);
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }
}
