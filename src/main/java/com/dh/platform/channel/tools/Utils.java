package com.dh.platform.channel.tools;

import android.net.Uri;

public class Utils {
    /**
     * Gives "scheme://host[:port]" of url, or "" when it has no scheme or host.
     */
    public static String parseHost(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getHost() == null) {
            return "";
        }
        return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() == -1 ? "" : ":" + uri.getPort());
    }
}
