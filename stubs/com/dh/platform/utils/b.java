// Stand-in for the platform SDK's account store: the logged-in account's JSON.
package com.dh.platform.utils;

import android.content.Context;

import com.dh.framework.manager.CacheManager;

public class b {
    public static String p(Context context) {
        return CacheManager.getString("dh_loginResult");
    }
}
