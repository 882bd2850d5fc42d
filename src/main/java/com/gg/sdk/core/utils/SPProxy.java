package com.gg.sdk.core.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The process-wide key-value store that NetworkUtil keeps resolved host addresses in.
 */
public class SPProxy {
    private static final SPProxy defaultSP = new SPProxy();
    private final Map<String, String> values = new ConcurrentHashMap<>();

    public static SPProxy getDefaultSP() {
        return defaultSP;
    }

    public String getString(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }
}
