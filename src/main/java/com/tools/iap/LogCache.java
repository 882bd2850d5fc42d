/*
 * Keeps pending log packages as files in the app cache so they outlive a restart. onEnqueue writes
 * a package as Base64-encoded JSON, in a file named from its cache name. onSent deletes that file.
 * onReady scans the folder, deletes expired files and hands the rest back to the dispatcher
 * through enqueueFirst. All file work for one instance goes through one SerialExecutor, so writes,
 * deletes and the scan run one at a time in submission order. The dispatcher is held only weakly;
 * while it is gone, found packages are skipped and their files remain.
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

public class LogCache implements QueueListener {
    /**
     * Shared debug switch from NetUtils; here it only decides whether errors are logged.
     */
    public DebugConfig settings;
    /**
     * Stays null when attach got a null context; onReady then only logs and returns.
     */
    public File cacheDir;

    // 持久层回调持有弱引用
    public WeakReference<EventDispatcher> callbackRef;
    // 存储队列
    public TaskExecutor taskExecutor;

    public LogCache(Context context, EventDispatcher logStoreCallback) {
        // One serial queue per cache instance, with thread names ending in k, so file tasks never
        // overlap.
        this.taskExecutor = new SerialExecutor("k");
        this.settings = NetUtils.getSettings();
        this.attach(context, logStoreCallback);
    }

    // 冷启动，初始化应用数据
    @Override
    public void attach(Context context, EventDispatcher logStoreCallback) {
        // The reference is replaced even when context is null, so a later attach can swap the
        // dispatcher without touching the folder.
        this.callbackRef = new WeakReference<>(logStoreCallback);
        if (context == null) return;
        // The path is the app cache directory plus a fixed subfolder; mkdirs also creates any
        // missing parent directories.
        cacheDir = new File(context.getCacheDir() + File.separator + "ggEventLogCache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    @Override
    public void onReady() {
        if (cacheDir == null) {
            if (settings.debugEnabled) {
                Log.println(Log.ERROR, "GGEventLog", "cacheDir is null");
            }
            return;
        }
        ((SerialExecutor) taskExecutor).execute(new Runnable() {

            @Override
            public void run() {
                File[] list = cacheDir.listFiles();
                for (File file : list) {
                    try {
                        // A file name is the Base64 of the package's cache name, which starts with
                        // "timestamp-expiry", both in seconds, e.g. "1000-60-".
                        String base64Key = new String(Base64.decode(file.getName(), Base64.DEFAULT));
                        // A name that is not Base64, or whose first two parts are not numbers,
                        // throws here; the catch below skips it and leaves the file in place.
                        String[] keySplits = base64Key.split("-");
                        long timestamp = Long.parseLong(keySplits[0]);
                        // The expiry test below works in whole seconds: with timestamp 1000 and
                        // expiry 60, the file is kept up to second 1060 and deleted from 1061 on.
                        long expiredTime = Long.parseLong(keySplits[1]);

                        // 未过期的本地缓存读取并重新入队列
                        if (System.currentTimeMillis() / 1000 - timestamp > expiredTime) {
                            // 文件已过期，删除
                            file.delete();
                        } else {
                            // 读取文本转换成Object对象，返回回调重新入队列
                            StringBuilder stringBuilder = new StringBuilder();
                            String line;
                            // Lines are joined with no separator, which removes the line breaks
                            // Base64.DEFAULT puts into the stored text; decoding does not need
                            // them.
                            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                                while ((line = reader.readLine()) != null) {
                                    stringBuilder.append(line);
                                }
                            }

                            String base64LogData = stringBuilder.toString();
                            // The content is Base64 of a JSON object whose logs entry is itself
                            // JSON text, so that entry is parsed a second time below.
                            JSONObject jsonObject = new JSONObject(new String(Base64.decode(base64LogData, Base64.DEFAULT)));
                            String gameId = jsonObject.optString("gameID");
                            String logsStr = jsonObject.optString("logs");

                            HashMap<String, String> logs = new HashMap<>();
                            JSONObject logsJson = new JSONObject(logsStr);
                            for (Iterator<String> it = logsJson.keys(); it.hasNext(); ) {
                                String key = it.next();
                                // optString turns every value into text, matching the String map
                                // that onEnqueue wrote.
                                String value = logsJson.optString(key);
                                logs.put(key, value);
                            }

                            LogPackage logPackage
                                    = new LogPackage(gameId, logs, expiredTime, timestamp);
                            // Restoring the original cache name lets onSent, or a later onEnqueue,
                            // derive the same file name for this package.
                            logPackage.cacheName = base64Key;
                            EventDispatcher callback = callbackRef.get();
                            // If the dispatcher has been collected, nothing is queued and the file
                            // waits for the next scan.
                            if (callback != null)
                                callback.enqueueFirst(logPackage);

                        }

                    } catch (Exception e) {
                        // Each file has its own try, so one unreadable file does not stop the scan
                        // of the others.
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    @Override
    public void onSent(final LogPackage logPackage) {
        ((SerialExecutor) taskExecutor).execute(new Runnable() {
            @Override
            public void run() {
                // The same name onEnqueue used: the package's own cache name.
                String key = logPackage.cacheName;
                File file = new File(cacheDir, Base64.encodeToString(key.getBytes(), Base64.DEFAULT));
                // A missing file, whether already removed or never written, is ignored.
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
    public void onEnqueue(final LogPackage logPackage) {
        // Checked on the caller's thread, so nothing is queued for a null package.
        if (logPackage == null) {
            if (settings.debugEnabled) {
                Log.println(Log.ERROR, "GGEventLog", "savePackage -> ggLogEventPackage is null");
            }
            return;
        }
        ((SerialExecutor) taskExecutor).execute(new Runnable() {
            @Override
            public void run() {
                String key = logPackage.cacheName;
                // A null cacheName throws here, outside the try, and SerialTask swallows the error
                // on the worker thread.
                File file = new File(cacheDir, Base64.encodeToString(key.getBytes(), Base64.DEFAULT));
                try {
                    //存入log内容
                    HashMap<String, String> logs = logPackage.logs;

                    JSONObject jsonObject = new JSONObject();
                    // A null logs map throws here; the catch below absorbs it before any file is
                    // created.
                    for (Map.Entry<String, String> entry : logs.entrySet()) {
                        jsonObject.put(entry.getKey(), entry.getValue());
                    }

                    JSONObject mainJson = new JSONObject();
                    mainJson.put("gameID", logPackage.gameId);
                    // logs is stored as text, not as a nested object, which is why onReady parses
                    // it twice.
                    mainJson.put("logs", jsonObject.toString());

                    // createNewFile does nothing for an existing file; the stream below truncates
                    // it, so a re-enqueued package overwrites its earlier copy.
                    file.createNewFile();
                    try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        // The file holds Base64 of the JSON text; both getBytes calls use the
                        // platform default charset.
                        fileOutputStream.write(Base64.encodeToString(mainJson.toString().getBytes(), Base64.DEFAULT).getBytes());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
