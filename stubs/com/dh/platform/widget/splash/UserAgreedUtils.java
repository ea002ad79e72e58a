// Stand-in for the platform SDK's user agreement pages: a plain dialog naming the document.
package com.dh.platform.widget.splash;

import android.app.Activity;
import android.app.AlertDialog;

public class UserAgreedUtils {
    private static final String[] DOCUMENTS = {"用户服务协议", "个人信息保护政策"};
    private final Activity activity;

    private UserAgreedUtils(Activity activity) {
        this.activity = activity;
    }

    public static UserAgreedUtils getInstance(Activity activity) {
        return new UserAgreedUtils(activity);
    }

    /** 0 is the user agreement, 1 the privacy policy. */
    public void showLinkDialogByIndex(int index) {
        new AlertDialog.Builder(activity).setTitle(DOCUMENTS[index]).setPositiveButton(android.R.string.ok, null).show();
    }
}
