/*
 * Lists login outcomes as code and message pairs: 0 is success, 511xx codes are Google and 512xx
 * are Play Games, ending 01 for failure and 02 for cancel.
 */
package com.gg.nova.iap.bean;

public enum XLoginResultCode {
    X_LOGIN_SUCCESS(0, "Success."),
    X_GOOGLE_LOGIN_FAILED(51101, "Google login failed."),
    X_GOOGLE_LOGIN_CANCELED(51102, "Google login canceled."),
    X_PLAY_GAMES_LOGIN_FAILED(51201, "Play Games login failed"),
    X_PLAY_GAMES_LOGIN_CANCELED(51202, "Play Games login canceled");

    public int code;
    public String msg;

    private XLoginResultCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
