// Stand-in for the platform SDK's text helper.
package com.dh.framework.utils;

public class DHTextUtils {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
