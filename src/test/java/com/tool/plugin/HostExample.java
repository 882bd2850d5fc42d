package com.tool.plugin;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host: it launches the app as Android would, through MainActivity's
 * lifecycle, and prints what the app logs, each UnitySendMessage among it (tag "Unity").
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        app.get().checkNotificationState();
        shadowOf(Looper.getMainLooper()).idle();
        app.pause().stop().destroy();
    }
}
