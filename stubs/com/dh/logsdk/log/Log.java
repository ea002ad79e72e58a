// Stand-in for the platform SDK's log.
package com.dh.logsdk.log;

public class Log {
    private static final String TAG = "DHSDK";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
