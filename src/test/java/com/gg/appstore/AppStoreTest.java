/*
 * Runs the store-redirect helper inside a Robolectric activity that setUp publishes through
 * UnityPlayer.currentActivity before each test. goToAppStore takes no context, so that static
 * field is its only route to this activity. One test installs a package named com.android.vending
 * and expects true plus a VIEW intent on the details URL carrying id and referer. The other leaves
 * that package absent and expects false, no started activity and a toast.
 */
package com.gg.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStoreTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void opensThePlayListingWithTheReferrer() {
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        // Without this installed entry the helper takes the no-store branch that the second test
        // checks.
        shadowOf(activity.getPackageManager()).installPackage(play);

        assertTrue(AppStore.goToAppStore("a.b", "x"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=a.b&referer=x", started.getDataString());
    }

    @Test
    public void withoutPlayStoreShowsAToastAndStartsNothing() {
        assertFalse(AppStore.goToAppStore("a.b", null));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Google Play Store is not available on this device", ShadowToast.getTextOfLatestToast());
    }
}
