/*
 * Persists log packages to disk and restores them. savePackage writes one file per package, and
 * deletePackage removes it after a successful send. loadCachedPackages reads every file back,
 * deletes the expired ones and passes the rest to the PackageHandler through enqueueSilently, so
 * they are queued without being written again. cacheDir is set only when init gets a non-null
 * Context; without it, loadCachedPackages returns early.
 */
package com.tools.iap;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps log packages in the app cache directory so unsent ones survive a restart. Each file is
 * named with the Base64 of the package's cache name, which starts with "createdAt-lifetime-", and
 * holds the Base64 of {"gameID":…, "logs":"<json text>"}. All file work runs on worker.
 */
public class FileEventStore implements EventStore {
    /**
     * Weak, so this store does not keep the PackageHandler alive; packages loaded after it is gone
     * are dropped.
     */
    public WeakReference<PackageHandler> listenerRef;
    public TaskRunner worker;
    public File cacheDir;
    public DebugFlags config;

    public FileEventStore(Context context, PackageHandler handler) {
        this.worker = new NamedWorker("k");
        this.config = NetworkHub.getConfig();
        this.init(context, handler);
    }

    @Override
    public void init(Context context, PackageHandler handler) {
        this.listenerRef = new WeakReference<>(handler);
        if (context != null) {
            // This folder is under the app cache directory, which Android may clear when storage
            // runs low, so stored packages can vanish between runs.
            this.cacheDir = new File(context.getCacheDir() + File.separator + "ggEventLogCache");
            if (!this.cacheDir.exists()) {
                this.cacheDir.mkdirs();
            }
        }
    }

    @Override
    public void loadCachedPackages() {
        if (this.cacheDir == null) {
            if (config.debug) {
                Log.e("GGEventLog", "cacheDir is null");
            }
            return;
        }

        ((NamedWorker) worker).post(new Runnable() {

            @Override
            public void run() {
                File[] files = cacheDir.listFiles();
                for (File file : files) {
                    try {
                        // The name decodes to the cache name that savePackage writes, which starts
                        // with "createdAt-lifetime". Despite the variable names, the first field
                        // goes into playerId and the second into timestamp.
                        String cacheName = new String(Base64.decode(file.getName(), Base64.DEFAULT));
                        String[] info = cacheName.split("-");
                        long playerId = Long.parseLong(info[0]);
                        long timestamp = Long.parseLong(info[1]);
                        // Expiry is checked in seconds. With createdAt 1000, lifetime 600 and now
                        // 1700, 700 > 600, so the file is removed instead of being resent.
                        if (System.currentTimeMillis() / 1000 - playerId > timestamp) {
//                            如果是过期包，直接删了
                            file.delete();
                            continue;
                        }
                        // The contents are Base64 text. readLine drops line breaks, which Base64
                        // decoding does not need, so the joined string decodes the same.
                        BufferedReader br = new BufferedReader(new FileReader(file));
                        StringBuilder sbContent = new StringBuilder();
                        String line;
                        while ((line = br.readLine()) != null) {
                            sbContent.append(line);
                        }
                        br.close();
                        String cacheJson = new String(Base64.decode(sbContent.toString(), Base64.DEFAULT));
                        JSONObject jsonObject = new JSONObject(cacheJson);
                        String gameId = jsonObject.optString("gameID");
                        // logs was stored as JSON text inside the outer object, so it is parsed a
                        // second time below; every value comes back as a String through optString.
                        String logs = jsonObject.optString("logs");
                        HashMap<String, String> map = new HashMap<>();
                        JSONObject jobjLogs = new JSONObject(logs);
                        Iterator<String> iterator = jobjLogs.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String value = jobjLogs.optString(key);
                            map.put(key, value);
                        }
                        LogPackage ggLogEventPackage = new LogPackage(gameId, map, timestamp, playerId);
                        // Keeps the decoded name so that deletePackage rebuilds the same file name
                        // after a successful send.
                        ggLogEventPackage.cacheName = cacheName;
                        PackageHandler packageHandler = listenerRef.get();
                        if (packageHandler != null) {
                            packageHandler.enqueueSilently(ggLogEventPackage);
                        }
                    } catch (Exception e) {
                        // A bad file is only printed and skipped; the loop carries on with the
                        // rest and that file stays on disk.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void deletePackage(final LogPackage ggLogEventPackage) {
        ((NamedWorker) worker).post(new Runnable() {

            @Override
            public void run() {
                // Must use the same key as savePackage, or the file will not be found.
                String key = ggLogEventPackage.cacheName;
                // A missing file, for example one that was never saved, is ignored.
                File file = new File(cacheDir, Base64.encodeToString(key.getBytes(), Base64.DEFAULT));
                if (file.exists()) {
                    try {
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void savePackage(final LogPackage ggLogEventPackage) {
        // A null package is rejected before posting, because the task reads its cacheName and
        // logs.
        if (ggLogEventPackage == null) {
            if (config.debug) {
                Log.e("GGEventLog", "savePackage -> ggLogEventPackage is null");
            }
            return;
        }
        ((NamedWorker) worker).post(new Runnable() {

            @Override
            public void run() {
                String key = ggLogEventPackage.cacheName;
                // The file name is the same as in loadCachedPackages and deletePackage, the Base64
                // of cacheName, so packages sharing a cacheName share a file and the last write
                // wins.
                File file = new File(cacheDir, Base64.encodeToString(key.getBytes(), Base64.DEFAULT));
                try {
                    Map<String, String> data = ggLogEventPackage.logs;
                    JSONObject jsonObjectLogs = new JSONObject();
                    for (Map.Entry<String, String> entry : data.entrySet()) {
                        jsonObjectLogs.put(entry.getKey(), entry.getValue());
                    }
                    JSONObject jsonObjectContent = new JSONObject();
                    jsonObjectContent.put("gameID", ggLogEventPackage.gameId);
                    // Logs go in as a JSON string rather than a nested object; loadCachedPackages
                    // depends on this when it parses logs again.
                    jsonObjectContent.put("logs", jsonObjectLogs.toString());
                    // createNewFile does nothing if the file already exists; the stream below
                    // truncates and overwrites the file either way.
                    file.createNewFile();
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(Base64.encodeToString(jsonObjectContent.toString().getBytes(), Base64.DEFAULT).getBytes());
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
