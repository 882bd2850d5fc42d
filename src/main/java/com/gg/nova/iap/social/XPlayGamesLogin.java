/*
 * Signs the player into Play Games services and returns their profile through a callback. init
 * initializes the Play Games SDK for the activity before authorize is used. authorize starts
 * sign-in and, on an authenticated result, fetches the current player to fill an XAccount with ID,
 * display name and icon URI. Every outcome goes to the listener passed to authorize: success,
 * cancel, or failure for an unauthenticated sign-in, a failed player lookup or an exception while
 * starting; isAuthorized reports a flag that only authorize sets.
 */
package com.gg.nova.iap.social;

import android.app.Activity;

import com.gg.nova.iap.bean.XAccount;
import com.gg.nova.iap.bean.XAccountResult;
import com.gg.nova.iap.bean.XAppConfig;
import com.gg.nova.iap.bean.XLoginResultCode;
import com.gg.nova.iap.listener.XCompleteListener;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;

public class XPlayGamesLogin {

    /**
     * Client from the latest authorize call; replaced each time authorize runs.
     */
    private GamesSignInClient gamesSignInClient;

    private static volatile XPlayGamesLogin xPlayGamesLogin;

    /**
     * Set true once a sign-in reports authenticated and never set back to false in this class, so
     * it stays true for the life of the instance.
     */
    private boolean isLogin = false;

    private XAppConfig xAppConfig;

    private XPlayGamesLogin() {
    }

    public static XPlayGamesLogin getInstance() {
        if (xPlayGamesLogin == null) {
            synchronized (XPlayGamesLogin.class) {
                if (xPlayGamesLogin == null) {
                    xPlayGamesLogin = new XPlayGamesLogin();
                }
            }
        }
        return xPlayGamesLogin;
    }

    public void init(Activity activity) {
        PlayGamesSdk.initialize(activity);
    }

    public void authorize(Activity activity, XCompleteListener<XAccountResult> completeListener) {

        try {

            gamesSignInClient = PlayGames.getGamesSignInClient(activity);
            // The outcome is taken from the task that signIn returns, so it is read only after
            // the sign-in screen has closed.
            gamesSignInClient
                    .signIn()
                    .addOnCompleteListener(
                            signInTask -> {
                                // Needs both a successful task and an authenticated result; a task
                                // that succeeds but is not authenticated falls to the else branch.
                                boolean isAuthenticated =
                                        (signInTask.isSuccessful()
                                                && signInTask.getResult().isAuthenticated());
                                if (isAuthenticated) {
                                    // Set before the player lookup, so isAuthorized returns true
                                    // even if that lookup then fails and the listener gets a
                                    // failure.
                                    isLogin = true;
                                    XAccount xAccount = new XAccount();
                                    PlayGames.getPlayersClient(activity)
                                            .getCurrentPlayer()
                                            .addOnCompleteListener(task -> {
                                                // A failed player lookup is reported as a failed
                                                // login.
                                                if (!task.isSuccessful()) {
                                                    if (completeListener != null) {
                                                        completeListener.onComplete(new XAccountResult(XLoginResultCode.X_PLAY_GAMES_LOGIN_FAILED.code, "login failed"));
                                                    }
                                                    return;
                                                }
                                                xAccount.setUserID(task.getResult().getPlayerId());
                                                // No email is taken from the player, so it is stored
                                                // as an empty string.
                                                xAccount.setEmail("");
                                                xAccount.setName(task.getResult().getDisplayName());
                                                // String.valueOf turns a null icon URI into the text
                                                // "null" rather than an empty string.
                                                xAccount.setImageUrl(String.valueOf(task.getResult().getIconImageUri()));
                                                if (completeListener != null) {
                                                    XAccountResult aXResult = new XAccountResult(XLoginResultCode.X_LOGIN_SUCCESS.code, XLoginResultCode.X_LOGIN_SUCCESS.msg);
                                                    aXResult.setXAccount(xAccount);
                                                    completeListener.onComplete(aXResult);
                                                }
                                            });

                                }else {

                                    // Only a cancelled task maps to X_PLAY_GAMES_LOGIN_CANCELED;
                                    // any other unauthenticated outcome is reported as a failure.
                                    if (signInTask.isCanceled()) {
                                        if (completeListener != null) {
                                            completeListener.onComplete(new XAccountResult(XLoginResultCode.X_PLAY_GAMES_LOGIN_CANCELED.code, "login cancel"));
                                        }
                                    }else {
                                        if (completeListener != null) {
                                            completeListener.onComplete(new XAccountResult(XLoginResultCode.X_PLAY_GAMES_LOGIN_FAILED.code, "login failed"));
                                        }
                                    }
                                }
                            });
        } catch (Exception e) {
            // Catches only exceptions thrown while starting sign-in; errors inside the later
            // callbacks are not caught here.
            e.printStackTrace();
            if (completeListener != null) {
                completeListener.onComplete(new XAccountResult(XLoginResultCode.X_PLAY_GAMES_LOGIN_FAILED.code, "login failed"));
            }
        }
    }

    /**
     * Ignores the activity and returns the cached flag instead of asking the SDK.
     */
    public boolean isAuthorized(Activity activity) {
        return isLogin;
    }

}
