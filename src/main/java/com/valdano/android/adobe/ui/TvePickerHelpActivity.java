/*
 * Shows a help page in a JavaScript-enabled WebView at the URL passed in the extra targetUrl. The
 * header highlights no step, the help button is hidden, and close is rebound to a listener that
 * only finishes. That skips the base class's provider clearing and analytics. Back walks the
 * WebView history before leaving the screen.
 */
package com.valdano.android.adobe.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

public class TvePickerHelpActivity extends TvePickerBaseActivity {

    public static final String TARGET_URL = "targetUrl";

    private WebView webView;

    protected OnClickListener onCloseListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cvp_help);
        // 0 matches no step constant, so the step bar is hidden.
        setUpHeader(0);

        (((Button) findViewById(R.id.btnProvidersHelp))).setVisibility(View.INVISIBLE);
        ((Button) findViewById(R.id.btnProvidersClose)).setOnClickListener(onCloseListener);

        webView = (WebView)findViewById(R.id.webviewHelp);

        String targetUrl = getIntent().getStringExtra(TARGET_URL);
        // Without a URL there is nothing to show, so the screen closes at once.
        if (targetUrl == null) {
            finish();
        }
        else {
            webView.getSettings().setJavaScriptEnabled(true);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to an external browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(targetUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back first pops pages from the WebView history. Only on the first page does it fall
        // through to the default key handling.
        if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            handled = true;
        }
        else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
