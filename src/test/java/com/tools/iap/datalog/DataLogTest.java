package com.tools.iap.datalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tools.iap.EventQueue;
import com.tools.iap.NetUtils;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DataLogTest {
    private final DataLog log = DataLog.instance;
    private Activity activity;
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        freshStart();
    }

    /** A fresh start of the process: the log pipeline's singletons are made anew. */
    private void freshStart() throws Exception {
        server = new GameServer();
        for (Field field : NetUtils.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.set(null, null);
            }
        }
        log.started = false;
        log.appId = server.baseUrl();
        log.gameId = "g9";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private File[] cached() {
        File[] files = new File(activity.getCacheDir(), "ggEventLogCache").listFiles();
        return files == null ? new File[0] : files;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void eventsArePostedInOrderAndTheirCacheFilesDeleted() throws Exception {
        log.init(activity);
        log.logEvent("pay start", "gem_small");
        log.logEvent("pay end", "gem_small");
        await(() -> server.received.size() == 2 && cached().length == 0);
        JSONObject first = new JSONObject(server.received.get(0).body);
        assertEquals("pay start", first.getString("event_msg"));
        assertEquals("gem_small", first.getString("productid"));
        assertEquals("iap_log", first.getString("event_type"));
        assertEquals("g9", first.getString("game_id"));
        assertTrue(first.has("event_time") && first.has("client_time"));
        assertEquals("pay end", new JSONObject(server.received.get(1).body).getString("event_msg"));
        assertEquals(0, cached().length);
    }

    @Test
    public void notStartedOrEmptyGameIdSendsNothingAndAFailedSendIsResentOnTheNextStart() throws Exception {
        log.logEvent("too early", "gem_small");
        log.gameId = "null";
        log.init(activity);
        log.logEvent("no game", "gem_small");
        log.gameId = "";
        log.init(activity);
        log.logEvent("no game", "gem_small");
        Thread.sleep(300);
        assertTrue(server.received.isEmpty());

        log.gameId = "g9";
        log.init(activity);
        server.stop();
        log.logEvent("server down", "gem_small");
        log.logEvent("still down", "gem_small");
        await(() -> cached().length == 2);
        assertEquals(2, cached().length);

        // A new start with the collector up re-sends the cached events and removes their files.
        // Restored events wait in the queue for the next send, so the next event follows the
        // restore.
        freshStart();
        log.init(activity);
        await(() -> NetUtils.logCallback instanceof EventQueue && ((EventQueue) NetUtils.logCallback).queue.size() == 2);
        log.logEvent("collector up", "gem_small");
        await(() -> server.received.size() == 3 && cached().length == 0);
        assertTrue(server.received.stream().anyMatch(r -> r.body.contains("server down")));
        assertTrue(server.received.stream().anyMatch(r -> r.body.contains("still down")));
        assertEquals(0, cached().length);
    }
}
