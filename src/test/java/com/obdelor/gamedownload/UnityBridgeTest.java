/*
 * Tests the download bridge and its service binder against Robolectric's DownloadManager. A shadow
 * copies each query row into a MatrixCursor so every numeric column can be read with getInt or
 * getLong, as on a device. setUp builds an activity, takes the shadow manager and installs a
 * CompletionReceiver callback that records started and completed download IDs. One test follows
 * enqueue, progress sums, removal and the completion broadcast; the other checks that the binder
 * enqueues its list.
 */
package com.obdelor.gamedownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnityBridgeTest.IntCursorDownloadManager.class)
public class UnityBridgeTest {
    /** Robolectric's download cursor answers getInt for the status alone; a device answers it for every number column. */
    @Implements(DownloadManager.class)
    public static class IntCursorDownloadManager extends ShadowDownloadManager {
        /**
         * Each cursor handed out is kept so the test can check that all of them were closed.
         */
        static final List<Cursor> given = new ArrayList<>();

        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            String[] columns = {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_DESCRIPTION, DownloadManager.COLUMN_STATUS,
                    DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES};
            MatrixCursor result = new MatrixCursor(columns);
            // The base shadow's cursor supplies the rows. Each column is read with a getter it
            // answers and written into the copy.
            Cursor c = super.query(query);
            while (c.moveToNext()) {
                result.addRow(new Object[] {c.getLong(c.getColumnIndex(columns[0])), c.getString(c.getColumnIndex(columns[1])),
                        c.getInt(c.getColumnIndex(columns[2])), c.getLong(c.getColumnIndex(columns[3])),
                        c.getLong(c.getColumnIndex(columns[4]))});
            }
            // Only the copies are recorded, since those are the cursors the bridge receives.
            given.add(result);
            return result;
        }
    }

    private final List<Long> started = new ArrayList<>();
    private final List<Long> completed = new ArrayList<>();
    private Activity activity;
    private ShadowDownloadManager downloads;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        CompletionReceiver.setCallback(new CompletionReceiver.Callback() {
            public void OnDownloadCompleted(long downloadId) {
                completed.add(downloadId);
            }

            public void OnStartDownload(long downloadId, String remoteLink) {
                started.add(downloadId);
            }
        });
    }

    @Test
    public void bridgeEnqueuesSumsProgressRemovesAndHearsCompletion() {
        UnityBridge bridge = new UnityBridge();
        // Init takes the activity; SetDownloadInfo then stores two URLs with their target paths.
        bridge.Init(activity);
        bridge.SetDownloadInfo(new String[] {"http://localhost/a.bin", "http://localhost/b.bin"},
                new String[] {"/sdcard/a.bin", "/sdcard/b.bin"});
        // Two calls on the stored pair plus one call with its own list enqueue three requests in
        // all, so the stored files are not enqueued twice.
        bridge.StartDownload();
        bridge.StartDownload();
        bridge.StartDownload(new String[] {"http://localhost/c.bin"}, new String[] {"/sdcard/c.bin"});
        assertEquals(3, started.size());
        assertEquals(3, downloads.getRequestCount());
        // Requests carry the description GameDlcDownloads.
        assertEquals("GameDlcDownloads", shadowOf(downloads.getRequest(started.get(0))).getDescription());

        // Bytes so far are summed over all requests: 300 first, then 1000 + 50 = 1050.
        shadowOf(downloads.getRequest(started.get(0))).setBytesSoFar(300);
        bridge.UpdateProgress();
        assertEquals(300, bridge.GetTotalDownloaded());
        shadowOf(downloads.getRequest(started.get(0))).setBytesSoFar(1000);
        shadowOf(downloads.getRequest(started.get(1))).setBytesSoFar(50);
        bridge.UpdateProgress();
        assertEquals(1050, bridge.GetTotalDownloaded());
        // 750 is 1050 minus the previous sum of 300; reading it again without new progress gives
        // 0.
        assertEquals(750, bridge.GetTotalDelta());
        assertEquals(0, bridge.GetTotalDelta());
        // One progress entry per request, three in all.
        assertEquals(3, bridge.GetProgress().length);

        // With the first request marked successful, RemoveAllDownloads leaves exactly one of the
        // three requests.
        shadowOf(downloads.getRequest(started.get(0))).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        bridge.RemoveAllDownloads();
        assertEquals(1, downloads.getRequestCount());

        // The broadcast is addressed to this package and names the first download; after idling,
        // the receiver has reported only that ID.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(activity.getPackageName())
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, started.get(0)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(started.get(0)), completed);
        // Every cursor the shadow produced must have been closed.
        assertTrue(IntCursorDownloadManager.given.stream().allMatch(Cursor::isClosed));
    }

    @Test
    public void serviceBinderEnqueuesItsList() {
        // The service is built on its own. Its onBind result is cast to DownloadBinder, which
        // takes the same URL and path arrays as the bridge.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service.onBind(new Intent());
        binder.InitDownloadList(new String[] {"http://localhost/d.bin"}, new String[] {"/sdcard/d.bin"});
        binder.StartDownload();
        // The shared callback records that single start.
        assertEquals(1, started.size());
        assertTrue(downloads.getRequest(started.get(0)) != null);
    }
}
