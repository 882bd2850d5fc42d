/*
 * Keeps log packages as files in the app cache directory so that unsent logs survive a restart,
 * and replays them into a package handler. Each package becomes one file. Its name is the Base64
 * of "requestTime-expirationTime", and its content is the Base64 of a JSON object holding gameID
 * and the logs map stored as a JSON string. savePackage writes a file, deletePackage removes the
 * file with the same derived name, and loadPackages drops expired files and enqueues the rest. All
 * file work is deferred to the scheduler, and attach must have supplied a context before any file
 * can be located.
 */
package com.gg.sdk.event.log;

import android.content.Context;
import android.util.Base64;

import com.gg.sdk.core.scheduler.IThreadScheduler;
import com.gg.sdk.core.scheduler.ThreadSchedulerImp;
import com.gg.sdk.event.log.contract.ILogPackageCache;
import com.gg.sdk.event.log.contract.ILogPackageHandler;
import com.gg.sdk.event.log.util.LogEventLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class FileLogPackageCache implements ILogPackageCache {


    /**
     * Held weakly so the cache does not keep the handler alive; once it is cleared, loadPackages
     * still reads files but enqueues nothing.
     */
    private WeakReference<ILogPackageHandler> listener;
    /**
     * Null until attach receives a non-null context; loadPackages returns early while it is null.
     */
    private File cacheDir;
    private IThreadScheduler scheduler;
    private LogEventLogger logger;


    public FileLogPackageCache(final Context context, final ILogPackageHandler listener) {
        this.scheduler = new ThreadSchedulerImp("a");
        this.logger = LogEventComponents.getLogger();
        attach(context, listener);
    }

    @Override
    public void attach(final Context context, final ILogPackageHandler listener) {
        // The handler is replaced on every call, even when the context is null, so a later attach
        // can rebind the handler without changing the directory.
        this.listener = new WeakReference<>(listener);
        if (context != null) {
            final File cacheDir = new File(context.getCacheDir() + File.separator + "ggEventLogCache");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            this.cacheDir = cacheDir;
        }
    }



    @Override
    public void deletePackage(final GGLogEventPackage pkg) {
        if (pkg == null) {
            logger.log("deletePackage -> ggLogEventPackage is null");
            return;
        }
        scheduler.add(new Runnable() {
            @Override
            public void run() {
                // the file name is the Base64 of "requestTime-expirationTime"
                final String fileName = pkg.getRequestTime() + "-" + pkg.getExpirationTime();
                // The name must be derived exactly as savePackage derives it, or the file written
                // for this package is never found; for example, request time 1000 and lifetime 600
                // give "1000-600" before encoding.
                String encodeFileName = Base64.encodeToString(fileName.getBytes(), Base64.DEFAULT);
                File packageFile = new File(cacheDir, encodeFileName);
                if (packageFile.exists()) {
                    try {
                        packageFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void loadPackages() {
        if (cacheDir == null) {
            logger.log("cacheDir is null");
            return;
        }
        scheduler.add(new Runnable() {
            @Override
            public void run() {
                // Each file is handled inside its own try, so one unreadable or foreign file does
                // not stop the others from being replayed.
                for (File packageFile : cacheDir.listFiles()) {
                    try {
                        final String fileNameDecode = new String(Base64.decode(packageFile.getName(), Base64.DEFAULT));
                        // Splitting on "-" yields the request time in seconds first and the
                        // allowed lifetime in seconds second.
                        final String[] fileNames = fileNameDecode.split("-");
                        final long requestTimeSecond = Long.parseLong(fileNames[0]);
                        final long expirationTime = Long.parseLong(fileNames[1]);
                        // Age is counted in whole seconds. With request time 1000 and lifetime
                        // 600, at 1700 the age of 700 exceeds 600 and the file is deleted; at 1500
                        // the age of 500 keeps it.
                        final long currentTimeSecond = System.currentTimeMillis() / 1000;
                        if (currentTimeSecond - requestTimeSecond > expirationTime) { //已过期
                            packageFile.delete();
                        } else {
                            //未过期，发送再次重试
                            BufferedReader in = new BufferedReader(new FileReader(packageFile));
                            StringBuilder sb = new StringBuilder();
                            String s = null;
                            // Lines are joined with no separator because Base64.DEFAULT wraps the
                            // encoded text across lines when it is written.
                            while ((s = in.readLine()) != null) {
                                sb.append(s);
                            }
                            in.close();
                            String encodedStr = sb.toString();
                            String encoded = new String(Base64.decode(encodedStr, Base64.DEFAULT));
                            JSONObject body = new JSONObject(encoded);
                            String gameId = body.optString("gameID");
                            String logs = body.optString("logs");
                            HashMap<String, String> logMap = new HashMap<>();
                            // logs was stored as a string inside the outer object, so it is parsed
                            // a second time to rebuild the map.
                            JSONObject jsonLogs = new JSONObject(logs);
                            Iterator<String> keys = jsonLogs.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                logMap.put(key, jsonLogs.optString(key));
                            }
                            // The package keeps its original request time and lifetime, so it maps
                            // back to the same file name and deletePackage can remove that file
                            // after a successful resend.
                            final GGLogEventPackage pkg = new GGLogEventPackage(gameId, logMap, expirationTime, requestTimeSecond);
                            ILogPackageHandler listener = FileLogPackageCache.this.listener.get();
                            if (listener != null) {
                                // enqueue only adds to the in-memory queue, so the file is not
                                // written again while it is pending.
                                listener.enqueue(pkg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }



    @Override
    public void savePackage(final GGLogEventPackage pkg) {
        if (pkg == null) {
            logger.log("savePackage -> ggLogEventPackage is null");
            return;
        }
        scheduler.add(new Runnable() {
            @Override
            public void run() {
                final String fileName = pkg.getRequestTime() + "-" + pkg.getExpirationTime();
                String encodeFileName = Base64.encodeToString(fileName.getBytes(), Base64.DEFAULT);
                File packageFile = new File(cacheDir, encodeFileName);
                try {

                    HashMap<String, String> map = pkg.getLogs();
                    JSONObject logs = new JSONObject();
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        logs.put(entry.getKey(), entry.getValue());
                    }
                    JSONObject o = new JSONObject();
                    o.put("gameID", pkg.getGameId());
                    o.put("logs", logs.toString());
                    // If a package with the same request time and lifetime already has a file, the
                    // output stream truncates it and this package replaces it.
                    packageFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(packageFile);
                    // The whole JSON text is Base64-encoded before writing, which matches the
                    // decoding in loadPackages.
                    String enCodeStr = Base64.encodeToString(o.toString().getBytes(), Base64.DEFAULT);
                    fos.write(enCodeStr.getBytes());
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
