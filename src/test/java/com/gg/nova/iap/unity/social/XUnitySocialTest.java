/*
 * Exercises the Unity social bridge for three provider numbers. Provider 1 opens the Google
 * sign-in screen, 2 uses Play Games sign-in and a player lookup driven by the playgames.signin and
 * playgames.player properties, and 3 gives no answer. setUp publishes an activity through
 * UnityPlayer.currentActivity and initialises XSocial with it. Results are JSON strings parsed
 * into results in arrival order. The Google flow is finished by handing a result intent to
 * XSocial.onActivityResult with request code 9001, as the sign-in screen would.
 */
package com.gg.nova.iap.unity.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.gg.nova.iap.XSocial;
import com.gg.nova.iap.bean.XAppConfig;
import com.gg.nova.iap.utils.XLoadConfigUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XUnitySocialTest {
    private final List<JSONObject> results = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        XSocial.getInstance().init(activity);
    }

    @After
    public void tearDown() {
        // Clearing both properties keeps a signed-in player from carrying into the next test.
        System.clearProperty("playgames.player");
        System.clearProperty("playgames.signin");
    }

    /**
     * Fails the test with the raw text if a result is not valid JSON.
     */
    private void collect(String result) {
        try {
            results.add(new JSONObject(result));
        } catch (Exception e) {
            throw new AssertionError(result, e);
        }
    }

    /**
     * Five idle rounds, because some flows post further work to the main looper from work that was
     * itself posted.
     */
    private static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Checks that the bridge launched the sign-in intent under request code 9001, then answers it
     * with RESULT_OK and the given extras.
     */
    private void googleScreenAnswers(Intent data) {
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, screen.requestCode);
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, screen.intent.getAction());
        XSocial.getInstance().onActivityResult(activity, 9001, Activity.RESULT_OK, data);
        idle();
    }

    @Test
    public void googleSignInGivesTheAccountAndSignOutForgetsIt() throws Exception {
        XUnitySocial.authorize(1, this::collect);
        idle();
        // These extras become the result fields userID, idToken, email, name and imageUrl.
        googleScreenAnswers(new Intent().putExtra("id", "u1").putExtra("idToken", "tok").putExtra("email", "ann@example.com")
                .putExtra("displayName", "Ann").putExtra("photoUrl", "https://example.com/ann.png"));
        JSONObject account = results.get(0).getJSONObject("data");
        assertEquals(0, results.get(0).getInt("code"));
        assertEquals("u1", account.getString("userID"));
        assertEquals("tok", account.getString("idToken"));
        assertEquals("ann@example.com", account.getString("email"));
        assertEquals("Ann", account.getString("name"));
        assertEquals("https://example.com/ann.png", account.getString("imageUrl"));
        // Authorisation for provider 1 holds until cancelAuthorization clears it.
        assertTrue(XUnitySocial.isAuthorized(1));
        XUnitySocial.cancelAuthorization(1);
        idle();
        assertFalse(XUnitySocial.isAuthorized(1));
    }

    @Test
    public void playGamesGivesTheSignedInPlayerOrFails() throws Exception {
        // With neither property set, provider 2 fails with 51201.
        XUnitySocial.authorize(2, this::collect);
        idle();
        assertEquals(51201, results.get(0).getInt("code"));
        // The value is an ID and a name separated by a colon; sign-in alone supplies userID p9.
        System.setProperty("playgames.signin", "p9:Cy");
        XUnitySocial.authorize(2, this::collect);
        idle();
        assertEquals("p9", results.get(1).getJSONObject("data").getString("userID"));
        System.clearProperty("playgames.signin");
        System.setProperty("playgames.player", "p7:Bo");
        // With only playgames.player set, the lookup supplies userID p7, name Bo and an imageUrl
        // ending in /p7.
        XUnitySocial.authorize(2, this::collect);
        idle();
        JSONObject player = results.get(2).getJSONObject("data");
        assertEquals("p7", player.getString("userID"));
        assertEquals("Bo", player.getString("name"));
        assertTrue(player.getString("imageUrl").endsWith("/p7"));
        assertTrue(XUnitySocial.isAuthorized(2));
        // Provider 3 adds no result, so the count stays at 3 and it is never authorised.
        XUnitySocial.authorize(3, this::collect);
        idle();
        assertEquals(3, results.size());
        assertFalse(XUnitySocial.isAuthorized(3));

        // The player signs out after the sign-in and before the player lookup.
        XUnitySocial.authorize(2, this::collect);
        // This runnable is queued behind the work authorize has already posted, so idling runs
        // that work first and the property disappears between the two steps.
        new Handler(Looper.getMainLooper()).post(() -> System.clearProperty("playgames.player"));
        idle();
        assertEquals(51201, results.get(3).getInt("code"));
    }

    @Test
    public void googleFailuresAndConfigBranches() throws Exception {
        XUnitySocial.authorize(1, this::collect);
        idle();
        // Status 12501 maps to 51102, status 12500 to 51101 carrying its message, and a null
        // result intent to the message login failed.
        googleScreenAnswers(new Intent().putExtra("statusCode", 12501));
        XUnitySocial.authorize(1, this::collect);
        idle();
        googleScreenAnswers(new Intent().putExtra("statusCode", 12500).putExtra("statusMessage", "no network"));
        XUnitySocial.authorize(1, this::collect);
        idle();
        googleScreenAnswers(null);
        assertEquals(51102, results.get(0).getInt("code"));
        assertEquals(51101, results.get(1).getInt("code"));
        assertEquals("no network", results.get(1).getString("msg"));
        assertEquals("login failed", results.get(2).getString("msg"));

        XLoadConfigUtil config = XLoadConfigUtil.getInstance();
        // The bundled config still holds its placeholder client ID.
        assertTrue(config.loadConfigFile(activity).contains("YOUR_GOOGLE_WEB_CLIENT_ID"));
        // A Google block with only enable parses with an empty client ID and Play Games off; text
        // that is not JSON parses to null.
        XAppConfig bare = config.parserAppConfig("{\"google\":{\"enable\":true}}");
        assertTrue(bare.isGoogleEnable());
        assertEquals("", bare.getGoogleClientID());
        assertFalse(bare.isPlayGamesEnable());
        assertNull(config.parserAppConfig("not json"));
        // A config without a client ID and no config at all both fail provider 1 with 51101, and
        // no sign-in screen is launched.
        config.setAppConfig(bare);
        XUnitySocial.authorize(1, this::collect);
        config.setAppConfig(null);
        XUnitySocial.authorize(1, this::collect);
        idle();
        assertEquals(51101, results.get(3).getInt("code"));
        assertEquals(51101, results.get(4).getInt("code"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
