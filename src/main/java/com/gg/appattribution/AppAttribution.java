/*
 * Fetches two attribution values and hands each to a Unity game object as a string through
 * UnityPlayer.UnitySendMessage. SetListener must be called first, because both lookups read the
 * shared static _goName when their result arrives, and a null name drops the result. GetGAID reads
 * the advertising ID on a background AsyncTask and sends it to onGetDeviceID. GetInstallReferrer
 * connects to the Play install referrer service and sends its answer to onGetInstallReferrer.
 * Every failure path sends an empty string rather than an error.
 */
package com.gg.appattribution;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

public class AppAttribution {

    /**
     * Name of the receiving Unity game object. It is read only when a result arrives, so changing
     * it also redirects lookups already in flight.
     */
    private static String _goName;

    public static void SetListener(String name) {
        _goName = name;
    }

    public static void GetGAID() {
        final Context context = UnityPlayer.currentActivity.getApplicationContext();
        Log.d("Attr", "GetGAID");
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Starts empty so that any exception from the ad-ID lookup yields "" instead of
                // failing the task.
                String gaid = "";
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    gaid = adInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return gaid;
            }

            @Override
            protected void onPostExecute(String gaid) {
                // A null ID from the lookup is turned into "" so the Unity side always receives a
                // string.
                if (gaid == null) {
                    gaid = "";
                }
                Log.d("Attr", "gaid: " + gaid);
                if (_goName != null) {
                    UnityPlayer.UnitySendMessage(_goName, "onGetDeviceID", gaid);
                }
            }
        };

        task.execute();
    }

    public static void GetInstallReferrer() {
        final Context context = UnityPlayer.currentActivity.getApplicationContext();

        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                String installReferrer = "";
                try {
                    // Only OK fills the referrer; any other response code falls through and sends
                    // the initial empty string.
                    switch (responseCode) {
                        case InstallReferrerResponse.OK:
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            installReferrer = response.getInstallReferrer();
                            break;
                    }
                    if (_goName != null) {
                        UnityPlayer.UnitySendMessage(_goName, "onGetInstallReferrer", installReferrer);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (_goName != null) {
                        UnityPlayer.UnitySendMessage(_goName, "onGetInstallReferrer", "");
                    }
                } finally {
                    // Runs after either send path, so the client is closed once per setup
                    // callback.
                    referrerClient.endConnection();
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // A dropped service connection also reports an empty referrer, so the receiver
                // cannot tell it apart from a missing one.
                if (_goName != null) {
                    UnityPlayer.UnitySendMessage(_goName, "onGetInstallReferrer", "");
                }
            }
        });
    }
}
