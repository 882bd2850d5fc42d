/*
 * Checks the static device-info helpers against the Robolectric application: Build fields, version
 * code and name, Android ID, package name and channel name. It then runs the asynchronous Google
 * ID lookup once from the main thread and once from a worker thread, and expects both to give the
 * same answer.
 */
package com.gg.device.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsDeviceAppAndChannelFacts() {
        // The ID is written before getAndroidId runs, so the expected value a1b2 is known; the key
        // constant comes from Settings.Secure.
        Settings.System.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals(Build.BRAND, DeviceInfoUtil.getBrand());
        assertEquals(Build.MODEL, DeviceInfoUtil.getModel());
        assertEquals(Build.VERSION.RELEASE, DeviceInfoUtil.getDeviceVersion());
        // These literals must match the app under test; nothing here derives them, so they change
        // whenever that app's version, package or channel changes.
        assertEquals("17273437", DeviceInfoUtil.getAppVersionCode(context));
        assertEquals("2.6001.9261738", DeviceInfoUtil.getAppVersionName(context));
        assertEquals("a1b2", DeviceInfoUtil.getAndroidId(context));
        assertEquals("com.renvavia.affairsgp", DeviceInfoUtil.getPackageName(context));
        assertEquals("googleplay", DeviceInfoUtil.getChannelName(context));
    }

    @Test
    public void googleIdAnswersOnAndOffTheMainThread() throws Exception {
        CompletableFuture<String> onMain = new CompletableFuture<>();
        DeviceInfoUtil.getGoogleId(context, onMain::complete);
        // The callback may come through the main looper, which Robolectric runs only when idled.
        // The loop therefore idles and sleeps 10 ms up to 500 times, about five seconds, stopping
        // once the future completes.
        for (int i = 0; i < 500 && !onMain.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        CompletableFuture<String> offMain = new CompletableFuture<>();
        // This call runs on a fresh thread and nothing idles the main looper while the test waits
        // below. Its result must therefore arrive without the main looper's help within five
        // seconds.
        new Thread(() -> DeviceInfoUtil.getGoogleId(context, offMain::complete)).start();
        assertFalse(onMain.get(1, TimeUnit.SECONDS).isEmpty());
        // Both paths must yield the same non-empty ID.
        assertEquals(onMain.get(), offMain.get(5, TimeUnit.SECONDS));
    }
}
