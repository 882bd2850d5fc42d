/*
 * Robolectric tests for MainActivity, the Unity plugin activity. Each test starts from a freshly
 * set-up activity and calls its public methods directly. It checks what they return, what intents
 * they start through the shadow activity, and what they log. Messages meant for Unity are read
 * back from the log under tag "Unity" in the order they were written, so an expected list also
 * fixes call order. Some tests first change the fake device before calling the method under test:
 * through a shadow ViewRootImpl with a cutout, through shadow Build values, through the shadow
 * package manager's rationale and resolve tables, or through registered content-resolver streams.
 */
package com.tool.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.ViewRootImpl;
import android.view.WindowInsets;

import com.facebook.share.widget.ShareDialog;
import com.gg.nova.iap.utils.XLoadConfigUtil;
import com.qk.plugin.customservice.QKCustomService;
import com.qk.plugin.customservice.view.ChatActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Permissions are passed as one pipe-separated string, which the activity's permission methods
     * take as is. The test splits it with "\\|" because String.split treats its argument as a
     * regular expression, and a bare pipe would match the empty string.
     */
    private static final String CAMERA_AND_AUDIO = "android.permission.CAMERA|android.permission.RECORD_AUDIO";
    private MainActivity activity;

    /** A screen with a display cutout: the insets are 10 left, 20 top, 30 right, 40 bottom. */
    @Implements(value = ViewRootImpl.class, isInAndroidSdk = false)
    public static class CutoutScreen extends ShadowViewRootImpl {
        @Implementation
        protected WindowInsets getWindowInsets(boolean forceConstruct) {
            // The forceConstruct flag is ignored, so every insets query sees the same cutout. The
            // four safe-inset getters are expected to report its sides one to one.
            DisplayCutout cutout = new DisplayCutout(Insets.of(10, 20, 30, 40), null, null, null, null);
            return new WindowInsets.Builder().setDisplayCutout(cutout).build();
        }
    }

    @Before
    public void setUp() {
        // setup() moves the activity through create, start and resume, so anything the activity
        // does on launch has already happened when a test begins.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the messages logged under tag "Unity", oldest first; every message the activity
     * sends to Unity is checked through this list.
     */
    private static List<String> unity() {
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void startRunsTheLifecycleKeepsAssetsAndReadsTheConfig() {
        // After launch the activity is Unity's current activity and keeps an asset manager. It has
        // also parsed the bundled config, whose client id is still the placeholder value, and
        // built the customer-service web view.
        assertSame(activity, UnityPlayer.currentActivity);
        assertNotNull(AssetsHelper.assetManager);
        assertEquals("YOUR_GOOGLE_WEB_CLIENT_ID", XLoadConfigUtil.getInstance().getAppConfig().getGoogleClientID());
        assertNotNull(QKCustomService.getInstance().getWebView());
    }

    @Test
    public void assetReadsAndMissingAsset() throws Exception {
        // The expected bytes come from the source asset folder, read relative to the working
        // directory, so the test must run from the module root.
        byte[] config = Files.readAllBytes(Paths.get("src/main/assets/XSDKConfig.json"));
        assertEquals(config.length, activity.getAssetLength("XSDKConfig.json"));
        assertTrue(activity.existFile("XSDKConfig.json"));
        assertArrayEquals(config, activity.getAssetData("XSDKConfig.json"));
        // A missing asset is not an error: its length is 0, existence is false and data is null.
        assertEquals(0, activity.getAssetLength("missing.bin"));
        assertFalse(activity.existFile("missing.bin"));
        assertNull(activity.getAssetData("missing.bin"));
    }

    @Test
    public void expansionFileEntriesAreRead() throws Exception {
        // With no expansion file on storage, the lookup returns null rather than failing.
        assertNull(MainActivity.getObbFileData(activity, "data.bin"));
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.renvavia.affairsgp");
        folder.mkdirs();
        // The archive is named main.<version>.<package>.obb inside Android/obb/<package>, and the
        // entry is stored under assets/. The lookup is still given only the bare name data.bin.
        File obb = new File(folder, "main.17273437.com.renvavia.affairsgp.obb");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("assets/data.bin"));
            zip.write("level-1".getBytes());
        }
        assertEquals("level-1", new String(MainActivity.getObbFileData(activity, "data.bin").readAllBytes()));
        // An entry missing from an existing archive also yields null.
        assertNull(MainActivity.getObbFileData(activity, "other.bin"));
    }

    @Test
    public void deviceFacts() throws Exception {
        assertEquals(Locale.getDefault().getCountry(), activity.getCountry());
        assertTrue(activity.getAvailableInternalSpaceSize() >= 0);
        assertTrue(activity.getAvailableMemorySize() >= 0);
        assertEquals(Build.VERSION.SDK_INT, activity.getSDKVersionInt());
        // On the default shadow screen there is no cutout, so isNotch is false and every safe
        // inset is 0.
        assertFalse(activity.isNotch());
        assertEquals(0, activity.getSafeInsetLeft());
        assertEquals(0, activity.getSafeInsetTop());
        assertEquals(0, activity.getSafeInsetRight());
        assertEquals(0, activity.getSafeInsetBottom());

        ShadowBuild.setHardware("qcom");
        ShadowBuild.setBoard("sdm845");
        // Expected value: the last line of the host's /proc/cpuinfo that contains Hardware, cut to
        // its final whitespace-separated word, so "Hardware : X" gives "X". With no such line it
        // is "board-" followed by the board set above.
        String hardware = Files.readAllLines(Paths.get("/proc/cpuinfo")).stream().filter(l -> l.contains("Hardware"))
                .reduce((a, b) -> b).map(l -> l.trim().replaceAll(".*\\s", "")).orElse("board-sdm845");
        assertEquals(hardware, activity.getCpuInfo());
        // Changing the hardware value must not change the result, so getCpuInfo is not expected to
        // follow Build.HARDWARE.
        ShadowBuild.setHardware("other");
        assertEquals(hardware, activity.getCpuInfo());
    }

    @Test
    @Config(shadows = CutoutScreen.class)
    public void notchAndTheFourSafeInsets() {
        // With CutoutScreen installed, the activity reads the cutout and its four sides from the
        // window insets.
        assertTrue(activity.isNotch());
        assertEquals(10, activity.getSafeInsetLeft());
        assertEquals(20, activity.getSafeInsetTop());
        assertEquals(30, activity.getSafeInsetRight());
        assertEquals(40, activity.getSafeInsetBottom());
    }

    @Test
    public void systemPagesAndBrowser() {
        activity.goToAppSettingPage();
        // Both settings pages are opened for a result, so they are read from the for-result queue.
        // The app page carries the package as a package: URI, and the notification page carries it
        // as EXTRA_APP_PACKAGE.
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.renvavia.affairsgp", settings.getDataString());
        activity.goToAppNotificationPage();
        Intent notifications = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.getAction());
        assertEquals("com.renvavia.affairsgp", notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // The plain started-activity queue is drained too, so the browser checks below see only
        // what openBrowser starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the two pages were started for a result
        }

        activity.openBrowser("https://example.com/news");
        // No activity resolves the view intent yet, so openBrowser starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/news"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Registering a resolver for exactly this intent makes the second call start it, with the
        // URL as its data.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        activity.openBrowser("https://example.com/news");
        assertEquals("https://example.com/news", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void notificationStateGoesToUnity() {
        // The shadow manager has notifications enabled by default. The first check therefore
        // reports true, and the second, after disabling, reports false.
        activity.checkNotificationState();
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        activity.checkNotificationState();
        assertEquals(List.of("AndroidMessageManagerBehaviour.getAndroidNotificationStateCallback(true)",
                "AndroidMessageManagerBehaviour.getAndroidNotificationStateCallback(false)"), unity());
    }

    @Test
    public void permissionsAreRequestedAndAnswered() {
        String[] both = CAMERA_AND_AUDIO.split("\\|");
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        // Expected states: -1 while any permission lacks a rationale flag (first neither has one,
        // then only camera), 0 once every one has it, and 1 once all are granted.
        assertEquals(-1, activity.getPermissionState(CAMERA_AND_AUDIO));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(both[0], true);
        assertEquals(-1, activity.getPermissionState(CAMERA_AND_AUDIO));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(both[1], true);
        assertEquals(0, activity.getPermissionState(CAMERA_AND_AUDIO));

        // Both permissions go into one request, in the order they appear in the string.
        activity.requestJavaPermissions(CAMERA_AND_AUDIO, 12001);
        assertArrayEquals(both, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Result 12001 with all granted sends true, and 12001 with one denied sends false. Result
        // 11999 sends nothing, and 12003 with an empty grant array sends false, matching the
        // expected Unity list below.
        activity.onRequestPermissionsResult(12001, both, new int[] {granted, granted});
        activity.onRequestPermissionsResult(12001, both, new int[] {granted, denied});
        activity.onRequestPermissionsResult(11999, both, new int[] {granted, granted});
        activity.onRequestPermissionsResult(12003, both, new int[0]);
        assertFalse(activity.checkIsPermissionAllGranted(CAMERA_AND_AUDIO));
        // Grants are given on the application shadow; after that, the all-granted check passes and
        // the state becomes 1.
        shadowOf(activity.getApplication()).grantPermissions(both);
        assertTrue(activity.checkIsPermissionAllGranted(CAMERA_AND_AUDIO));
        assertEquals(1, activity.getPermissionState(CAMERA_AND_AUDIO));
        // With everything already granted, requesting again answers Unity at once with 12002|true,
        // and no result callback is involved.
        activity.requestJavaPermissions(CAMERA_AND_AUDIO, 12002);
        assertEquals(List.of("AndroidMessageManagerBehaviour.setAndroidPermissionsResult(12001|true)",
                "AndroidMessageManagerBehaviour.setAndroidPermissionsResult(12001|false)",
                "AndroidMessageManagerBehaviour.setAndroidPermissionsResult(12003|false)",
                "AndroidMessageManagerBehaviour.setAndroidPermissionsResult(12002|true)"), unity());
    }

    @Test
    public void sharingLinksMessengerAndPictures() {
        activity.shareLink("Play with me");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // shareLink wraps a text intent in a chooser, and the text travels as EXTRA_TEXT of the
        // wrapped intent.
        assertEquals("Play with me", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // With activity checking on, intents that resolve to no activity are not simply recorded.
        // shareMessenger is expected to start nothing and to log under tag "NovaPlugin" that the
        // app is absent.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.shareMessenger("https://example.com/invite", null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowLog.getLogsForTag("NovaPlugin").stream().anyMatch(l -> l.msg.equals("Messenger app is not installed.")));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 bitmap compressed to PNG gives real image bytes to save and share.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        ShadowContentResolver media = shadowOf(activity.getContentResolver());
        // Ids 0 to 2 all map to the same buffer, so the written bytes land in gallery whichever of
        // these ids the insert returns.
        for (int id = 0; id <= 2; id++) {
            media.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), gallery);
        }
        // With the flag false, the picture is saved to the gallery under the given display name.
        // With the flag true, it goes to a share dialog holding one photo. Null bytes fail to
        // save.
        assertTrue(activity.sharePicture(png.toByteArray(), "a.png", false));
        assertArrayEquals(png.toByteArray(), gallery.toByteArray());
        assertEquals("a.png", media.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertTrue(activity.sharePicture(png.toByteArray(), "a.png", true));
        assertEquals(1, ShareDialog.lastShown.photos.size());
        assertFalse(activity.saveImageToGallery(null, "b.png"));
    }

    @Test
    public void customServiceOpensTheChat() {
        activity.showSingleCustomService(4, "u1", "Ann");
        // The chat launch runs through the main looper, so the looper is idled before checking the
        // started activity. The service URL then carries the configured app id and the user id.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(ChatActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(QKCustomService.URL.contains("appId=YOUR_ZH_CN_APP_ID"));
        assertTrue(QKCustomService.URL.contains("uid=u1"));
    }

}
