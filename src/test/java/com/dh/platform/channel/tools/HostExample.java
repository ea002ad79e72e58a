package com.dh.platform.channel.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dh.framework.manager.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Plays the host's part: caches a login as the SDK does, calls the plug-in with -Dparam (an
 * execExtended JSON, or realNameAuth) and prints each callback and the dialog that opened.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() {
        // Without -Dparam the realNameAuth path runs; any other value goes to execExtended as is,
        // e.g. -Dparam={"event_type":"showUserAgreement"}.
        String param = System.getProperty("param", "realNameAuth");
        CacheManager.putString("dh_appId", "1001");
        CacheManager.putString("dh_loginResult", "{\"accountid\":\"42\",\"account\":\"player\",\"token\":\"tk\"}");
        CacheManager.putString("gameUserInfo", "{\"areaId\":\"7\",\"roleId\":\"r1\",\"roleName\":\"Hero\"}");
        CacheManager.putString("dh_loginCheckUrl", "http://127.0.0.1:8080/Wbsrv/LoginCheck.ashx");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("host calls: " + param);
        if (param.equals("realNameAuth")) {
            DHPlatform2tools.getInstance().realNameAuth(activity, HostExample::print);
        } else {
            DHPlatform2tools.getInstance().execExtended(activity, param, HostExample::print);
        }
        // A single pass lets fragment transactions and posted work run before anything is printed.
        shadowOf(Looper.getMainLooper()).idle();

        // Each fragment is listed by class name, plus the URL it loaded when its view is a
        // WebView.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            System.out.println("opened: " + fragment.getClass().getSimpleName() + page(fragment.getView()));
        }
        // Only the newest plain dialog is inspected, so at most one WebDialog or AlertDialog line
        // is printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof WebDialog) {
            System.out.println("opened: WebDialog" + page(((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)));
        } else if (dialog instanceof AlertDialog) {
            System.out.println("opened: AlertDialog " + shadowOf((AlertDialog) dialog).getTitle());
        }
    }

    private static void print(int code, int result, String data) {
        System.out.println("callback: code=" + code + " result=" + result + " data=" + data);
    }

    private static String page(View view) {
        // Any view that is not a WebView adds nothing after the class name.
        return view instanceof WebView ? " " + shadowOf((WebView) view).getLastLoadedUrl() : "";
    }
}
