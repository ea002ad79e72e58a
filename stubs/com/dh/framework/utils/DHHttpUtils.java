// Stand-in for the platform SDK's HTTP client: a form POST on a worker thread, answered on the main looper.
package com.dh.framework.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dh.framework.callback.DHHttpCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class DHHttpUtils {
    public static void post(Context context, String url, Map<String, String> params, DHHttpCallBack<String> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                Uri.Builder form = new Uri.Builder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    form.appendQueryParameter(param.getKey(), param.getValue());
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    main.post(() -> callback.onFailure(null, code, "HTTP " + code));
                    return;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    in.transferTo(body);
                }
                main.post(() -> callback.onSuccess(body.toString(StandardCharsets.UTF_8)));
            } catch (Exception ex) {
                main.post(() -> callback.onFailure(ex, -1, String.valueOf(ex.getMessage())));
            }
        }).start();
    }
}
