/*
 * Builds a fragment whose entire view is a JavaScript-enabled WebView loading the "url" argument.
 * newInstance is the entry point, because the URL travels only in the arguments bundle, which
 * survives the fragment being recreated.
 */
package com.dh.platform.channel.tools.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dh.platform.widget.splash.BaseDialogFragment;

/**
 * Shows a page in a WebView; links open in the same view.
 */
public class WebviewDialog extends BaseDialogFragment {
    public static WebviewDialog newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        WebviewDialog dialog = new WebviewDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(mActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Needs the bundle set by newInstance; a fragment made with the bare constructor has no
        // arguments here.
        webView.loadUrl(getArguments().getString("url"));
        return webView;
    }
}
