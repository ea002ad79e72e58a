// Stand-in for the platform SDK's server addresses: the host caches the login check URL.
package com.dh.server;

import android.content.Context;

import com.dh.framework.manager.CacheManager;

public class DHUrl {
    public static String loginCheckUrl(Context context) {
        return CacheManager.getString("dh_loginCheckUrl");
    }
}
