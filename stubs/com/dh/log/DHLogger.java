// Stand-in for the platform SDK's event logger.
package com.dh.log;

import android.util.Log;

public class DHLogger {
    public static void d(String tag, String code, String json) {
        Log.d(tag, code + " " + json);
    }

    public static void e(String tag, String code, String json) {
        Log.e(tag, code + " " + json);
    }
}
