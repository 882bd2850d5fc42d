// Stand-in for the Play install-referrer service (a Play service, not rebuilt here). A run sets
// what it answers: responseCode for the connection (OK by default) and referrer (empty when unset);
// a responseCode of SERVICE_DISCONNECTED drops the connection instead. Answers arrive on the main
// looper, as the service's do.
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InstallReferrerClient {
    public static int responseCode = InstallReferrerResponse.OK;
    public static String referrer = "";

    public static class InstallReferrerResponse {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
    }

    public static class Builder {
        Builder(Context context) {
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    private boolean connected;

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(InstallReferrerStateListener listener) {
        final int code = responseCode;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (code == InstallReferrerResponse.SERVICE_DISCONNECTED) {
                listener.onInstallReferrerServiceDisconnected();
                return;
            }
            connected = code == InstallReferrerResponse.OK;
            listener.onInstallReferrerSetupFinished(code);
        });
    }

    public ReferrerDetails getInstallReferrer() {
        if (!connected) {
            throw new IllegalStateException("Service not connected");
        }
        return new ReferrerDetails(referrer);
    }

    public void endConnection() {
        connected = false;
    }
}
