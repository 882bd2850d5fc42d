/*
 * Carries an enable flag and a client ID for each of Google and Play Games; the constructor sets
 * all four and the getters only read them.
 */
package com.gg.nova.iap.bean;

public final class XAppConfig {
    boolean googleEnable;
    String googleClientID;
    boolean playGamesEnable;
    String playGamesClientID;

    /**
     * No checks are made here, so a null client ID is stored as given.
     */
    public XAppConfig(boolean googleEnable, String googleClientID, boolean playGamesEnable, String playGamesClientID) {
        this.googleEnable = googleEnable;
        this.googleClientID = googleClientID;
        this.playGamesEnable = playGamesEnable;
        this.playGamesClientID = playGamesClientID;
    }

    public boolean isGoogleEnable() {
        return googleEnable;
    }

    public String getGoogleClientID() {
        return googleClientID;
    }

    public boolean isPlayGamesEnable() {
        return playGamesEnable;
    }

    public String getPlayGamesClientID() {
        return playGamesClientID;
    }
}
