// Stand-in for the platform SDK's helper that adds the account's token to a URL.
package com.dh.platform.utils;

import android.app.Activity;
import android.net.Uri;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.platform.entities.DHPlatformLoginResult;

import org.json.JSONException;
import org.json.JSONObject;

public class e {
    public interface a {
        void onSuccess(int result, String msg);

        void onFail(String error);
    }

    /** Gives onSuccess(1, url with token) for jsonstring {"url":...}, onFail without a login or a url. */
    public static void a(Activity activity, String jsonstring, a callback) {
        DHPlatformLoginResult login = DHJsonUtils.fromJson(b.p(activity), DHPlatformLoginResult.class);
        if (login == null) {
            callback.onFail("not logged in");
            return;
        }
        String url;
        try {
            url = new JSONObject(jsonstring).optString("url");
        } catch (JSONException ex) {
            url = "";
        }
        if (DHTextUtils.isEmpty(url)) {
            callback.onFail("no url");
            return;
        }
        callback.onSuccess(1, Uri.parse(url).buildUpon().appendQueryParameter("token", login.token).build().toString());
    }
}
