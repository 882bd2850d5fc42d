/*
 * Samples four values from a helper at a fixed rate into a JSON buffer and hands the buffer out as
 * text. d starts sampling and sets a deadline and a sample cap, the task stops itself through e
 * when either is passed, and b drains the buffer. The instance is a lazily built singleton and the
 * sampling flag is static, so a call to d while sampling is already on returns at once.
 */
package com.netease.mobsec.e;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class d_2 {
    private static d_2 i = null;
    /**
     * d wraps e under the key "data". Appends and b's read both happen under the instance lock.
     */
    JSONObject d = null;
    JSONArray e = null;
    h_2 c;
    private Context a;
    /**
     * f is an absolute time in ms, and g is the count above which sampling stops.
     */
    private long f = 0;
    private int g = 0;
    private final b_2 b;
    private ScheduledFuture<?> h = null;
    private static volatile boolean j = false;
    private static final ScheduledExecutorService k =
            Executors.newSingleThreadScheduledExecutor();

    private d_2(Context context) {
        this.a = context;
        if (c == null) {
            c = new h_2(context);
        }
        this.b = new b_2(context);
    }

    /**
     * Double-checked lock: the first caller's context is kept, and later contexts are ignored.
     */
    public static d_2 a(Context context) {
        if (i == null) {
            synchronized (d_2.class) {
                if (i == null) {
                    i = new d_2(context);
                }
            }
        }
        return i;
    }

    /**
     * Replaces both buffers with empty ones, dropping any samples not yet read.
     */
    private void c() {
        try {
            d = null;
            e = null;
            e = new JSONArray();
            d = new JSONObject();
        } catch (Exception ex) {
        }
    }

    /**
     * Returns "" unless at least one sample exists, also after e() has stopped sampling. After
     * building the text it resets the buffers, so each sample is returned once.
     */
    public synchronized String b() {
        String ss = "";
        if (d == null || e == null || e.length() <= 0) {
            return ss;
        }
        try {
            d.put("data", e);
        } catch (JSONException ex) {
        }
        ss = d.toString();
        c();
        return ss;
    }

    public void d() {
        if (j) {
            return;
        }
        // Zero from the config means unset, and the defaults are 10 samples, 300000 ms (five
        // minutes) to the deadline and 1000 ms between samples.
        int count = b.w();
        long flushInterval = b.v();
        long sampleInterval = b.x();
        if (count == 0) {
            count = 10;
        }
        if (flushInterval == 0) {
            flushInterval = 300000;
        }

        if (sampleInterval == 0) {
            sampleInterval = 1000;
        }
        g = count;
        j = true;
        f = System.currentTimeMillis() + flushInterval;

        if (c == null) {
            c = new h_2(a);
        }
        // c.b() here and c.a() in e mark the start and end of the helper's active period.
        c.b();

        c();
        try {
            h =
                    k.scheduleAtFixedRate(
                            new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (!j) {
                                            return;
                                        }
                                        // When the deadline or the cap is passed, e cancels
                                        // further runs, but the current run still goes on and may
                                        // take one more sample.
                                        if (System.currentTimeMillis() > f
                                                || e.length() > g) {
                                            d_2.this.e();
                                        }
                                        String ac = c.c();
                                        String gr = c.d();
                                        String or = c.f();
                                        String li = c.e();
                                        JSONObject data = new JSONObject();
                                        // A sample is kept only if all four values are non-empty,
                                        // and otherwise the run adds nothing.
                                        if (!(ac.length() > 0
                                                && gr.length() > 0
                                                && or.length() > 0
                                                && li.length() > 0)) {
                                            return;
                                        }
                                        long now = System.currentTimeMillis();
                                        data.put("ac", ac);
                                        data.put("gr", gr);
                                        data.put("or", or);
                                        data.put("li", li);
                                        data.put("st", now);
                                        // Locked because b may read and reset the buffers from
                                        // another thread.
                                        synchronized (d_2.this) {
                                            e.put(data);
                                            d.put("data", e);
                                        }
                                    } catch (Exception ex) {
                                    }
                                }
                            },
                            0,
                            sampleInterval,
                            TimeUnit.MILLISECONDS);
        } catch (Exception ex) {
        }
    }

    /**
     * Cancels the schedule with interruption, releases the helper through c.a() and clears the
     * flag so d can start a new run. Samples already buffered stay for b.
     */
    public void e() {
        if (h != null) {
            h.cancel(true);
            h = null;
        }
        if (c != null) {
            c.a();
        }

        j = false;
    }
}
