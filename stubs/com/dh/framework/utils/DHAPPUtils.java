// Stand-in for the platform SDK's app helper.
package com.dh.framework.utils;

import android.content.Context;

public class DHAPPUtils {
    /** True when the configuration's locale is China's. */
    public static boolean isChina(Context context) {
        return "CN".equals(context.getResources().getConfiguration().getLocales().get(0).getCountry());
    }
}
