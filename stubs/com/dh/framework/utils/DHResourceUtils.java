// Stand-in for the platform SDK's resource helper: resources by name in the context's package.
package com.dh.framework.utils;

import android.content.Context;

public class DHResourceUtils {
    public static int getLayout(String name, Context context) {
        return id(name, "layout", context);
    }

    public static int getId(String name, Context context) {
        return id(name, "id", context);
    }

    public static int getDrawable(String name, Context context) {
        return id(name, "drawable", context);
    }

    public static String getString(String name, Context context) {
        return context.getString(id(name, "string", context));
    }

    private static int id(String name, String type, Context context) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
