/*
 * Static helpers around an anti-cheat SDK: registering it, reading two device identifiers fetched
 * in the background, reading click-hook data, and routing HTTP calls to one of two transports. c
 * must run first for i and d to return anything, because the fields are filled only by its thread.
 * Until then, or when a value fails its format check, both return "".
 */
package com.netease.htprotect.poly;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.netease.htprotect.d.b_2;
import com.netease.mobsec.InitCallback;
import com.netease.mobsec.WatchMan;
import com.netease.mobsec.WatchManConf;
import com.netease.mobsec.sdk.oaid.OaidHelper;
import com.netease.mobsec.xt.ClickHelper;

import java.util.HashMap;
import java.util.concurrent.FutureTask;

public class a_2 {
    private static volatile String b;
    private static volatile String a;

    /**
     * The init result is only logged, and callers are not told of a failure.
     */
    public static void a(Context context, String anticheatId, boolean collectApkInfo, boolean collectSensor) {
        WatchManConf conf = new WatchManConf();
        conf.setCollectApk(collectApkInfo);
        conf.setCollectSensor(collectSensor);
        WatchMan.init(context, anticheatId, conf, new InitCallback() {
            @Override
            public final void onResult(int code, String msg) {
                Log.e("anti-cheat", "Register, code = " + code + " msg = " + msg);
            }
        });
    }

    /**
     * Runs the task on a new thread but blocks on get() with no timeout of its own, so timeoutMs
     * limits the call only if the task honours it. Any failure, including an interruption, returns
     * "".
     */
    public static String b(int timeoutMs) {
        try {
            FutureTask future = new FutureTask<>(new a_2$2(timeoutMs));
            new Thread(future).start();
            return (String) future.get();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void c(Context context) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // The fields are volatile, so i and d can see these values from other threads once
                // they are written.
                a_2.b = OaidHelper.getOaid(context);
                a_2.a = com.netease.htprotect.a.a_2.a(context);
            }
        }).start();
    }

    public static String i() {
        boolean valid;
        String oaid = a_2.b;
        // Rejects values shorter than 16 characters or starting with eight zeros. For example,
        // "00000000abcdef12" returns "".
        if (TextUtils.isEmpty(oaid) || oaid.length() < 16 || oaid.startsWith("00000000")) {
            valid = false;
        } else {
            valid = true;
        }
        if (valid) {
            return a_2.b;
        }
        return "";
    }

    public static String d() {
        boolean valid;
        String uuid = a_2.a;
        // Accepts only the 36-character 8-4-4-4-12 hex form. The length test just skips the regex
        // for values of the wrong size.
        if (TextUtils.isEmpty(uuid) || uuid.length() != 36 ||
                !uuid.matches("^[0-9A-Fa-f]{8}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{12}$")) {
            valid = false;
        } else {
            valid = true;
        }

        if (valid) {
            return a_2.a;
        }
        return "";
    }

    public static int e() {
        return ClickHelper.get().startHook();
    }

    public static String f() {
        return ClickHelper.get().getClickInfos();
    }


    public static byte[] g(byte[] data, String url, HashMap<String, String> headers, int mode, int timeoutMs) {
        // Mode 1 selects b_2.a, and any other value selects b_2.b.
        if (mode == 1) {
            return b_2.a(data, url, headers, timeoutMs);
        }
        return b_2.b(data, url, headers, timeoutMs);
    }

    public static byte[] h(String url, HashMap<String, String> headers, int mode, int timeoutMs) {
        if (mode == 1) {
            return b_2.a(url, headers, timeoutMs);
        }
        return b_2.b(url, headers, timeoutMs);
    }
}
