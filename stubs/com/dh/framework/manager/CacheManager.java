// Stand-in for the platform SDK's cache, which the host fills at login.
package com.dh.framework.manager;

import java.util.concurrent.ConcurrentHashMap;

public class CacheManager {
    private static final ConcurrentHashMap<String, String> VALUES = new ConcurrentHashMap<>();

    /** Gives "" for a key that is not set. */
    public static String getString(String key) {
        return VALUES.getOrDefault(key, "");
    }

    public static void putString(String key, String value) {
        VALUES.put(key, value);
    }
}
