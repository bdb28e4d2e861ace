/*
 * Shows a given dialog while a WebView page loads and dismisses it when loading finishes. With a
 * null dialog, it only passes both events on to WebViewClient.
 */
package com.alsania.view;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DialogWebViewClient extends WebViewClient {
    private Dialog dialog = null;

    public DialogWebViewClient(Dialog dialog) {
        super();

        this.dialog = dialog;
    }

    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (dialog != null) {
            // Shown before the superclass call, and dismissed again in onPageFinished after the
            // superclass call there.
            dialog.show();
        }
        super.onPageStarted(view, url, favicon);
    }
}
