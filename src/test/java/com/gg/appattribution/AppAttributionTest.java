package com.gg.appattribution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.installreferrer.api.InstallReferrerClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppAttributionTest {
    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        InstallReferrerClient.responseCode = InstallReferrerClient.InstallReferrerResponse.OK;
        InstallReferrerClient.referrer = "";
        AppAttribution.SetListener("AttrObj");
    }

    private static List<String> unityMessages(int atLeast) throws InterruptedException {
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("Unity").size() < atLeast; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void sendsTheKeptAdIdAndTheReferrer() throws Exception {
        InstallReferrerClient.referrer = "utm_source=test";
        AppAttribution.GetGAID();
        AppAttribution.GetGAID();
        AppAttribution.GetInstallReferrer();
        List<String> sent = unityMessages(3);
        assertTrue(sent.remove("AttrObj.onGetInstallReferrer(utm_source=test)"));
        assertTrue(sent.get(0).matches("AttrObj\\.onGetDeviceID\\([0-9a-f-]{36}\\)"));
        assertEquals(sent.get(0), sent.get(1));
    }

    @Test
    public void failedOrLostReferrerIsEmptyAndNoListenerHearsNothing() throws Exception {
        InstallReferrerClient.referrer = "utm_source=test";
        InstallReferrerClient.responseCode = InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE;
        AppAttribution.GetInstallReferrer();
        InstallReferrerClient.responseCode = InstallReferrerClient.InstallReferrerResponse.SERVICE_DISCONNECTED;
        AppAttribution.GetInstallReferrer();
        assertEquals(List.of("AttrObj.onGetInstallReferrer()", "AttrObj.onGetInstallReferrer()"), unityMessages(2));

        AppAttribution.SetListener(null);
        AppAttribution.GetInstallReferrer();
        AppAttribution.GetGAID();
        Thread.sleep(200);
        assertEquals(2, unityMessages(3).size());
    }
}
