/*
 * Opens real-name verification as a WebDialog page built for the logged-in account, then passes
 * the page's result or load failure to the host callback after closing the dialog. The single
 * shared instance keeps no state, so each call is independent.
 */
package com.dh.platform.channel.tools;

import android.app.Activity;
import android.net.Uri;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.manager.CacheManager;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.utils.b;
import com.dh.server.DHUrl;

/**
 * Real-name authentication in China: the platform's page for the logged-in account, reporting
 * code 22 with result 0 when the page reports 0, and 1 otherwise.
 */
public class DHAntiAddictHelper {
    private static final DHAntiAddictHelper instance = new DHAntiAddictHelper();

    public static DHAntiAddictHelper getInstance() {
        return instance;
    }

    public void realNameAuth(Activity activity, final IDHSDKCallback callback) {
        // A null parse means no usable login, so the failure is reported before any dialog is
        // built.
        DHPlatformLoginResult loginResult = DHJsonUtils.fromJson(b.p(activity), DHPlatformLoginResult.class);
        if (loginResult == null) {
            callback.onDHSDKResult(22, 1, "请先登录帐号");
            return;
        }
        String url = Uri.parse(Utils.parseHost(DHUrl.loginCheckUrl(activity)) + "/realNameAuth/index.html").buildUpon()
                .appendQueryParameter("appid", CacheManager.getString("dh_appId"))
                .appendQueryParameter("userid", loginResult.accountid)
                .appendQueryParameter("token", loginResult.token)
                .build().toString();
        final WebDialog dialog = new WebDialog(activity, url);
        dialog.setMessageListener(new MessageListener() {
            @Override
            public void onSuccess(int result, String msg) {
                dialog.dismiss();
                // Any nonzero result, e.g. 2, is reported as 1 together with the page's message.
                callback.onDHSDKResult(22, result == 0 ? 0 : 1, msg);
            }

            @Override
            public void onFail(String error) {
                dialog.dismiss();
                callback.onDHSDKResult(22, 1, error);
            }
        });
        dialog.show();
    }
}
