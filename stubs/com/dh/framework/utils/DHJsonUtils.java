// Stand-in for the platform SDK's JSON helper.
package com.dh.framework.utils;

import com.google.gson.Gson;

public class DHJsonUtils {
    /** Gives null for empty or unparseable input. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return new Gson().fromJson(json, type);
        } catch (RuntimeException ex) {
            return null;
        }
    }
}
