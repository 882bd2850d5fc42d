// Stand-in for Play Games (a sign-in service, not rebuilt here); see PlayGames.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {
    public Task<Player> getCurrentPlayer() {
        Player player = PlayGames.signedInPlayer();
        return new Task<>(player, player != null);
    }
}
