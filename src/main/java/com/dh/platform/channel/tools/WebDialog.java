package com.dh.platform.channel.tools;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a page that reports its result through window.dhsdk.onResult(result, msg). A failed page
 * load reports onFail.
 */
public class WebDialog extends Dialog {
    private final WebView webView;
    private MessageListener messageListener;

    public WebDialog(Activity activity, String url) {
        super(activity);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "dhsdk");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    messageListener.onFail(String.valueOf(error.getDescription()));
                }
            }
        });
        webView.loadUrl(url);
        setContentView(webView);
    }

    public void setMessageListener(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    /** Called by the page on a JavaBridge thread; the listener runs on the UI thread. */
    @JavascriptInterface
    public void onResult(final int result, final String msg) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                messageListener.onSuccess(result, msg);
            }
        });
    }
}
