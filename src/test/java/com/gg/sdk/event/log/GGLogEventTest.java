/*
 * Sends event maps through GGLogEvent to a local GameServer. It checks the posted body, the
 * success or failure callback and the ggEventLogCache directory under the app cache. Each test
 * starts with a new server and with every static field of GGLogEventFactory nulled, so
 * createInstance builds fresh singletons; tearDown stops the server. One test drives
 * LogPackageCache directly with a recording queue manager to check restore, age filtering and
 * deletion.
 */
package com.gg.sdk.event.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.gg.sdk.event.log.callback.IGGEventLogCallback;
import com.gg.sdk.event.log.interfaces.LogEventListener;
import com.gg.sdk.event.log.interfaces.LogEventQueueManager;
import com.gg.sdk.core.network.ResponseData;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GGLogEventTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write because callbacks may be added from worker threads while the test thread reads
     * the list.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = new GameServer();
        resetFactory();
    }

    /** A fresh start of the process: the factory's singletons are made anew. */
    private static void resetFactory() throws IllegalAccessException {
        // Reflection reaches the private static fields; each is set to null so that the next
        // createInstance builds them again.
        for (java.lang.reflect.Field field : GGLogEventFactory.class.getDeclaredFields()) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private GGLogEvent instance(String gameId) {
        return instance(gameId, server.baseUrl());
    }

    private GGLogEvent instance(String gameId, String baseUrl) {
        return GGLogEvent.createInstance(new GGLogEventConfig.Builder().setContext(app).setBaseUrl(baseUrl)
                .setGameId(gameId).setCallback(new IGGEventLogCallback() {
                    public void onEventLogSuccess(String gameId, String body) {
                        // Records whether success arrived on the main looper's thread; the first
                        // test expects main=true.
                        results.add("success " + gameId + " " + body + " main=" + (Looper.myLooper() == Looper.getMainLooper()));
                    }

                    public void onEventLogFailed(String gameId, String body, String error) {
                        results.add("failed " + gameId + " " + body + " " + error);
                    }
                }).build());
    }

    /**
     * Idles the main looper and sleeps 10 ms per round, up to 500 rounds (about five seconds), and
     * stops once the condition holds. On timeout it returns silently, so the assertions that
     * follow do the failing.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private File[] cached() {
        // A missing directory lists as null, which counts as no cached files.
        File[] files = new File(app.getCacheDir(), "ggEventLogCache").listFiles();
        return files == null ? new File[0] : files;
    }

    /**
     * Returns a new HashMap on each call; the cache test matches restored logs against it by
     * equals.
     */
    private static HashMap<String, String> login() {
        return new HashMap<>(Map.of("event", "login", "uid", "42"));
    }

    @Test
    public void logEventPostsJsonAndReportsSuccessOnTheMainThread() throws Exception {
        instance("g1").logEvent(login());
        // Waits for both the callback and the cache file's removal, since a sent event's file is
        // deleted only after success.
        await(() -> results.size() == 1 && cached().length == 0);
        assertEquals(1, server.received.size());
        JSONObject body = new JSONObject(server.received.get(0).body);
        assertEquals("login", body.getString("event"));
        assertEquals("42", body.getString("uid"));
        // client_time is added to the posted body besides the caller's fields.
        assertTrue(body.has("client_time"));
        assertEquals("success g1 " + server.received.get(0).body + " main=true", results.get(0));
        assertEquals(0, cached().length);
    }

    @Test
    public void errorAnswerOrNoServerReportsFailureAndKeepsTheCacheFile() throws Exception {
        // A 500 answer counts as failure, and the event's cache file stays.
        server.errorStatus = 500;
        instance("g1").logEvent(login());
        await(() -> results.size() == 1);
        assertTrue(results.get(0).startsWith("failed g1 {"));
        assertEquals(1, cached().length);
        // With the server stopped the send fails as well, and the cache still holds files.
        server.stop();
        instance("g1").logEvent(login());
        await(() -> results.size() == 2);
        assertTrue(results.get(1).startsWith("failed g1 {"));
        assertTrue(cached().length > 0);

        // A later start restores what the cache kept and re-sends it with the next event.
        server = new GameServer();
        resetFactory();
        GGLogEvent restarted = instance("g1");
        // Gives the restarted instance time to load the cached events before the next one is
        // logged.
        Thread.sleep(300);
        restarted.logEvent(new HashMap<>(Map.of("event", "logout")));
        // Both the restored login and the new logout must reach the server, after which the cache
        // is empty.
        await(() -> server.received.size() >= 2 && cached().length == 0);
        assertTrue(server.received.stream().anyMatch(r -> r.body.contains("login")));
        assertTrue(server.received.stream().anyMatch(r -> r.body.contains("logout")));
        assertEquals(0, cached().length);
    }

    @Test
    public void withoutABaseUrlEachEventFailsAndStaysCached() throws Exception {
        // With an empty base URL each event fails without a request, and both stay cached as
        // separate files.
        GGLogEvent log = instance("g1", "");
        log.logEvent(login());
        log.logEvent(new HashMap<>(Map.of("event", "logout")));
        await(() -> results.size() == 2);
        assertTrue(results.get(0).startsWith("failed g1 {"));
        assertTrue(results.get(1).startsWith("failed g1 {"));
        assertEquals(2, cached().length);
        assertTrue(server.received.isEmpty());
    }

    @Test
    public void cacheRestoresUnexpiredEventsAndDeletesExpiredOnes() throws Exception {
        List<LogEvent> restored = new CopyOnWriteArrayList<>();
        // Only enqueue records anything; restored events reach the receiver through it.
        LogEventQueueManager receiver = new LogEventQueueManager() {
            public void enqueue(LogEvent event) {
                restored.add(event);
            }

            public void init(GGLogEventConfig config, LogEventListener listener) {
            }

            public void addEvent(LogEvent event) {
            }

            public void flush() {
            }

            public void onResponse(ResponseData response) {
            }
        };
        // Timestamps are in seconds. The two events saved 100 s ago are restored and the one saved
        // 30000 s ago is not, so two files remain.
        long now = System.currentTimeMillis() / 1000;
        LogPackageCache cache = new LogPackageCache(app, receiver);
        cache.save(new LogEvent("g1", login(), 25200L, now - 100));
        cache.save(new LogEvent("g1", new HashMap<>(Map.of("event", "logout")), 25200L, now - 100));
        cache.save(new LogEvent("g1", login(), 25200L, now - 30000));
        await(() -> cached().length == 3);
        // A second cache over the same directory acts as a restart: start reads the files back
        // into the receiver.
        new LogPackageCache(app, receiver).start();
        await(() -> restored.size() == 2 && cached().length == 2);
        assertEquals(2, cached().length);
        LogEvent first = restored.stream().filter(e -> e.getLogs().equals(login())).findFirst().get();
        assertEquals("g1", first.getGameId());
        assertEquals(now - 100, first.getTimestamp());
        assertTrue(restored.stream().anyMatch(e -> "logout".equals(e.getLogs().get("event"))));

        // Deleting one of two events saved in the same second leaves the other's file.
        cache.delete(first);
        // Waits until one file is left, then sleeps to confirm the survivor is not removed late.
        await(() -> cached().length == 1);
        Thread.sleep(100);
        assertEquals(1, cached().length);
    }

    @Test
    public void emptyGameIdOrEmptyMapSendsNothing() throws Exception {
        // An empty game ID, the string null and an empty map each send nothing and trigger no
        // callback.
        instance("").logEvent(login());
        instance("null").logEvent(login());
        instance("g1").logEvent(new HashMap<>());
        Thread.sleep(300);
        // With a condition that never holds, await just idles for its full five seconds, so any
        // late send or callback would show up.
        await(() -> false);
        assertTrue(server.received.isEmpty());
        assertTrue(results.isEmpty());
    }
}
