// Stand-in for the platform SDK's channel base class.
package com.dh.platform;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.platform.entities.DHPlatformPayInfo;

public abstract class IDHPlatformUnion {
    public abstract String sdkVersion();

    public abstract void pay(Activity activity, DHPlatformPayInfo payInfo, IDHSDKCallback callback);

    public abstract void realNameAuth(Activity activity, IDHSDKCallback callback);

    public abstract void execExtended(Activity activity, String param, IDHSDKCallback callback);

    /** Forgets the cached login and reports code 4, result 0. */
    public void logout(Activity activity, IDHSDKCallback callback) {
        CacheManager.putString("dh_loginResult", "");
        callback.onDHSDKResult(4, 0, "logout success");
    }
}
