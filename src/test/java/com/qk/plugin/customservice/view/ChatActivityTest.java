/*
 * Drives the customer-service chat screen end to end. setUp calls
 * MainActivity.showSingleCustomService, captures the intent it starts and builds ChatActivity from
 * it, with a local GameServer for downloads and uploads. Page messages are injected through
 * QKCustomService.postMessage under numeric codes. Effects are read from native state (views,
 * clipboard, window colour, vibrator, notifications, files, started pickers) or from the last
 * JavaScript evaluated on the service's web view. tearDown destroys the screen, stops the server
 * and releases the service's page.
 */
package com.qk.plugin.customservice.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;

import com.qk.plugin.customservice.QKCustomService;
import com.qk.plugin.customservice.utils.QKResourceUtil;
import com.tool.plugin.MainActivity;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /** The media types of picked items: content://picked/image/N and content://picked/video/N. */
    public static class PickedMedia extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return uri.getPath().startsWith("/video") ? "video/mp4" : "image/png";
        }

        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    private ActivityController<ChatActivity> screen;
    private ChatActivity chat;
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = new GameServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The uid u1 passed here appears again in the loaded URL.
        main.showSingleCustomService(4, "u1", "Ann");
        shadowOf(Looper.getMainLooper()).idle();
        // The activity that call started is built here explicitly, since Robolectric does not
        // launch it.
        Intent open = shadowOf(main).getNextStartedActivity();
        // Storage permission is granted so saves under external storage can go ahead.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen = Robolectric.buildActivity(ChatActivity.class, open).setup();
        chat = screen.get();
    }

    @After
    public void tearDown() {
        screen.destroy();
        server.stop();
        // As a new process would, the next test starts without the page.
        QKCustomService.getInstance().onDestroy(chat);
    }

    private View view(String name) {
        // Views are found by resource name through QKResourceUtil.
        return chat.findViewById(QKResourceUtil.getID(chat, name));
    }

    private ShadowWebView page() {
        // The web view comes from the service singleton; every JavaScript assertion reads its
        // shadow.
        return shadowOf(QKCustomService.getInstance().getWebView());
    }

    /**
     * Idles and sleeps 10 ms per round, up to 500 rounds, and returns on timeout without failing.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Posts a message as the page would, then runs whatever it queued on the main looper.
     */
    private void pageSends(int code, String json) throws Exception {
        QKCustomService.getInstance().postMessage(code, json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chatOpensLoadsShowsErrorReconnectsAndCloses() throws Exception {
        // The first load uses the service URL, which carries the uid from setUp.
        assertEquals(QKCustomService.URL, page().getLastLoadedUrl());
        assertTrue(QKCustomService.URL.contains("uid=u1") && QKCustomService.URL.contains("appId=YOUR_ZH_CN_APP_ID"));
        assertEquals(View.VISIBLE, view("load_page").getVisibility());
        // Code 161 hides the loading overlay.
        pageSends(161, "{}");
        assertEquals(View.GONE, view("load_page").getVisibility());

        // Without a 161 after the reconnect, the error page is showing once 30 s of looper time
        // have passed.
        view("tv_reconnect").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.VISIBLE, view("error_page").getVisibility());
        // The close control finishes the activity.
        view("close_container").performClick();
        assertTrue(chat.isFinishing());
    }

    @Test
    public void reconnectLoadsAgainUntilThePageReportsLoaded() throws Exception {
        // The web view finishes a load that failed: the page never sends 161.
        page().getWebViewClient().onPageFinished(QKCustomService.getInstance().getWebView(), QKCustomService.URL);
        // A reconnect after a load that never sent 161 shows the loading overlay and keeps the
        // close control visible.
        view("tv_reconnect").performClick();
        assertEquals(View.VISIBLE, view("load_page").getVisibility());
        assertEquals(View.VISIBLE, view("close_container").getVisibility());

        // Once 161 has arrived, a reconnect hides the close control.
        pageSends(161, "{}");
        view("tv_reconnect").performClick();
        assertEquals(View.GONE, view("close_container").getVisibility());
    }

    @Test
    public void pageEventsBecomeNativeActions() throws Exception {
        // Code 168 copies data.text to the clipboard.
        pageSends(168, "{\"data\":{\"text\":\"order 77\"}}");
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("order 77", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Code 183 sets the navigation bar colour from a, r, g and b; the change is not immediate,
        // so the test waits for it.
        pageSends(183, "{\"a\":255,\"r\":10,\"g\":20,\"b\":30}");
        await(() -> chat.getWindow().getNavigationBarColor() == Color.argb(255, 10, 20, 30));
        assertEquals(Color.argb(255, 10, 20, 30), chat.getWindow().getNavigationBarColor());

        // Code 186 with type 1 succeeds at once for a data URI. A server URL succeeds only after
        // the file is saved under customsdk in external storage.
        pageSends(186, "{\"type\":\"1\",\"src\":\"data:image/png;base64,aGVsbG8=\"}");
        assertTrue(page().getLastEvaluatedJavascript().contains("setMediaSuccess"));
        pageSends(186, "{\"type\":\"1\",\"src\":\"" + server.baseUrl() + "files/pic.jpg\"}");
        File saved = new File(Environment.getExternalStorageDirectory(), "customsdk/pic.jpg");
        await(() -> saved.isFile() && page().getLastEvaluatedJavascript().contains("setMediaSuccess"));
        assertTrue(saved.isFile());

        // Code 184 vibrates for 500 ms.
        pageSends(184, "{\"data\":\"ding\",\"stopVoice\":\"1\"}");
        await(() -> shadowOf((Vibrator) chat.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals(500, shadowOf((Vibrator) chat.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // A process entry with cached importance makes the app look backgrounded, so code 171
        // posts a notification whose text is msg.
        ActivityManager.RunningAppProcessInfo inBackground = new ActivityManager.RunningAppProcessInfo();
        inBackground.processName = chat.getPackageName();
        inBackground.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) chat.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(inBackground));
        pageSends(171, "{\"title\":\"Support\",\"msg\":\"We answered\",\"id\":\"m1\"}");
        NotificationManager notifications = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("We answered", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        // Code 185 after a loaded page shows the loading overlay again.
        pageSends(161, "{}");
        pageSends(185, "{}");
        await(() -> view("load_page").getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, view("load_page").getVisibility());

        // Code 175 with type image opens the system image picker.
        pageSends(175, "{\"type\":\"image\",\"api\":\"" + server.baseUrl() + "upload\"}");
        assertEquals(MediaStore.ACTION_PICK_IMAGES, shadowOf(chat).getNextStartedActivityForResult().intent.getAction());

        // Code 163 finishes the activity.
        pageSends(163, "{}");
        assertTrue(chat.isFinishing());
    }

    private void picks(String kind, byte[] content) {
        Uri picked = Uri.parse("content://picked/" + kind + "/100" + kind.length());
        // Supplies the bytes the resolver returns for that URI, then answers the latest picker
        // with it.
        shadowOf(chat.getContentResolver()).registerInputStreamSupplier(picked, () -> new java.io.ByteArrayInputStream(content));
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void pickedImagesAndVideosReachThePage() throws Exception {
        Robolectric.setupContentProvider(PickedMedia.class, "picked");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A picked image reaches the page as JPEG data in a selectImage call, with slashes escaped
        // in the JSON.
        pageSends(175, "{\"type\":\"image\",\"api\":\"" + server.baseUrl() + "upload\"}");
        picks("image", png.toByteArray());
        await(() -> String.valueOf(page().getLastEvaluatedJavascript()).contains("selectImage"));
        assertTrue(page().getLastEvaluatedJavascript().contains("data:image\\/jpeg;base64,"));

        // A picked video is uploaded once to the server's upload path, and the page gets
        // uploadVideoSuccess with the escaped files/upload-1 URL.
        pageSends(175, "{\"type\":\"video\"}");
        picks("video", new byte[20000]);
        await(() -> String.valueOf(page().getLastEvaluatedJavascript()).contains("uploadVideoSuccess"));
        assertTrue(page().getLastEvaluatedJavascript().contains(server.baseUrl().replace("/", "\\/") + "files\\/upload-1"));
        assertEquals(1, server.received.stream().filter(r -> r.path.endsWith("/upload")).count());

        // With the server answering 500, the upload reports uploadVideoFail.
        server.errorStatus = 500;
        pageSends(175, "{\"type\":\"video\"}");
        picks("video", new byte[20000]);
        await(() -> String.valueOf(page().getLastEvaluatedJavascript()).contains("uploadVideoFail"));
        assertTrue(page().getLastEvaluatedJavascript().contains("uploadVideoFail"));
    }

    @Test
    public void nativeNoticesReachThePage() throws Exception {
        // Height 840 reaches the page through setInputArea, and hiding the keyboard sends
        // keyboardHide.
        chat.onSoftKeyBoardChangeListener.keyBoardShow(840);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("callJsFunc({\"action\":\"setInputArea\",\"params\":{\"height\":840}})", page().getLastEvaluatedJavascript());
        chat.onSoftKeyBoardChangeListener.keyBoardHide(840);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("callJsFunc({\"action\":\"keyboardHide\"})", page().getLastEvaluatedJavascript());
        // A connectivity broadcast sends networdenable; with no active network it sends
        // networkdisable.
        chat.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("callJsFunc({\"action\":\"networdenable\"})", page().getLastEvaluatedJavascript());
        shadowOf((ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        chat.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("callJsFunc({\"action\":\"networkdisable\"})", page().getLastEvaluatedJavascript());
        // Back is forwarded to the page as onBackButtonClick instead of finishing; code 174 then
        // finishes.
        chat.onBackPressed();
        assertEquals("onBackButtonClick()", page().getLastEvaluatedJavascript());
        pageSends(174, "{}");
        assertTrue(chat.isFinishing());
    }

    @Test
    public void downloadFailuresTellThePage() throws Exception {
        // An encoded ../ in the file name must report setMediaFail and create no file at the
        // storage root.
        pageSends(186, "{\"type\":\"1\",\"src\":\"" + server.baseUrl() + "files/..%2Fescape.jpg\"}");
        await(() -> String.valueOf(page().getLastEvaluatedJavascript()).contains("setMediaFail"));
        assertTrue(page().getLastEvaluatedJavascript().contains("setMediaFail"));
        assertTrue(!new File(Environment.getExternalStorageDirectory(), "escape.jpg").exists());
        // A data-URI success comes first, so the setMediaFail awaited next can only come from the
        // download on the stopped server.
        pageSends(186, "{\"type\":\"1\",\"src\":\"data:image/png;base64,aGVsbG8=\"}");
        server.stop();
        pageSends(186, "{\"type\":\"1\",\"src\":\"" + server.baseUrl() + "files/late.jpg\"}");
        await(() -> String.valueOf(page().getLastEvaluatedJavascript()).contains("setMediaFail"));
        assertTrue(page().getLastEvaluatedJavascript().contains("setMediaFail"));
    }
}
