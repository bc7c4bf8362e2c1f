package tv.milevex.youiengine.platform;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;

import tv.milevex.youiengine.CYIActivity;

/******************************************************
 *                                                    *
 *  CYI WebView Bridge                                *
 *                                                    *
 ******************************************************/

public class CYIWebViewBridge
{
    // Tag for log messages
    private static final String LOG_TAG = "CYIWebViewBridge";

    private WebView mWebView;
    /**
     * Holds the last URL reported as finished; onPageStarted resets it.
     */
    private String mLastResponseUrl = "";
    private ViewGroup mParentLayout;
    private CYIActivity mContext;

    private final CYIWebViewClient m_WebViewClient = new CYIWebViewClient();

    public CYIWebViewBridge(CYIActivity context, ViewGroup parentLayout)
    {
        Log.d(LOG_TAG, "Constructing CYIWebViewBridge...");
        mParentLayout = parentLayout;
        mContext = context;
        nativeSetup();
    }

    // WebViewClient which forwards page load and authentication events to native.
    private class CYIWebViewClient
            extends WebViewClient
    {
        // The handler which receives http authentication requests
        private HttpAuthHandler authHandler = null;

        // Proceed with the authentication specified by the user.
        public void authenticate(String userName, String password)
        {
            // The handler answers at most once. It is cleared afterwards, so later calls do
            // nothing until the next auth request.
            if (authHandler != null)
            {
                authHandler.proceed(userName, password);
                authHandler = null;
            }
        }

        // Cancels the authentication.
        public void cancelAuthentication()
        {
            if (authHandler != null)
            {
                authHandler.cancel();
                authHandler = null;
            }
        }

        // When the page we're visiting starts loading, get its details.
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Reset the mLastResponseUrl for this load.
            mLastResponseUrl = "";
            nativeSetLastRequestUrl(url);
            // The event is passed as an enum ordinal, so native code depends on the declaration
            // order of WebViewEvent.
            nativePostWebViewMessageEvent(WebViewEvent.LOAD_STARTED.ordinal());
            super.onPageStarted(view, url, favicon);
        }

        // When the page we're visiting finished loading, get its details.
        public void onPageFinished(WebView view, String url)
        {
            // A repeated finish for the same URL within one load is reported to native only once.
            if (!mLastResponseUrl.equals(url)) {
                mLastResponseUrl = url;
                nativeSetLastRequestUrl(url);
                nativePostWebViewMessageEvent(WebViewEvent.LOAD_FINISHED.ordinal());
            }
            super.onPageFinished(view, url);
        }

        // On an error when receiving a page, dispatch hooks indicating the cause of error.
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            nativeSetLastRequestUrl(failingUrl);
            nativePostWebViewMessageEvent(WebViewEvent.LOAD_ERROR.ordinal());
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        // If an Email client exists, respond properly when starting management of email requests.
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // false lets the WebView load the URL itself. true is returned only when a mailto
            // activity was started.
            boolean bShouldOverrideURLLoading = false;
            if ( MailTo.isMailTo( url ) )
            {
                try {
                    // A mailto URL that cannot be parsed, or that no app can handle, is only
                    // logged and then loads in the WebView.
                    Intent intent = Intent.parseUri( url, Intent.URI_INTENT_SCHEME );
                    view.getContext().startActivity(intent);
                    bShouldOverrideURLLoading = true;
                } catch ( URISyntaxException e ) {
                    Log.e(LOG_TAG, "Failed parse  MailTo URI: " + url + " is a malformed URI.");
                } catch ( ActivityNotFoundException e ) {
                    Log.e( LOG_TAG, "Failed to find an activity to open MailTo URI:" + url + "." );
                }
            }
            return bShouldOverrideURLLoading;
        }

        // Keeps the http authentication handler and asks the engine for the authentication details.
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
        {
            // The handler is kept until the engine calls _authenticate or _cancelAuthentication.
            this.authHandler = handler;
            nativeAuthenticationRequired(host, realm);
        }
    };

    // Creates and configures the web view if it does not exist yet.
    private void initWebView()
    {
        Log.d(LOG_TAG, "Initializing WebView...");
        if (mWebView == null)
        {
            Log.d(LOG_TAG, "Creating WebView...");
            mWebView = new WebView(mContext) {
                @Override
                public boolean onKeyUp(int key, KeyEvent event) {
                    boolean bHandled;
                    // If back button is hit, go back in history, or dismiss the webview when there is none.
                    if (key == KeyEvent.KEYCODE_BACK) {

                        // Back walks the history first and dismisses the view only when no history
                        // is left.
                        if ( canGoBack() )
                            goBack();
                        else {
                            // Cleanup is posted to the UI thread, so the view is destroyed after
                            // this handler returns and after DISMISSED is sent.
                            _stopWebView();
                            nativePostWebViewMessageEvent(WebViewEvent.DISMISSED.ordinal());
                        }
                        bHandled = true;
                    } else
                        bHandled = super.onKeyUp(key, event);
                    return bHandled;
                }
            };
            mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // resumeTimers undoes the pauseTimers from cleanupWebView. Those timers apply to every
            // WebView in the process.
            mWebView.onResume();
            mWebView.resumeTimers();

            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setCacheMode( WebSettings.LOAD_NO_CACHE );
            settings.setDomStorageEnabled( true );
            settings.setUseWideViewPort( true );

            // This client forwards page and auth events to native code for as long as the view
            // exists.
            mWebView.setWebViewClient(m_WebViewClient);
            // We don't want a ghost webview laying around invisibly so toggle to gone
            mWebView.setVisibility(View.GONE);
        }
    }

    // Removes the webview from the parent layout and destroys it.
    private void cleanupWebView() {
        Log.d(LOG_TAG, "Cleaning up WebView...");
        if (mWebView != null) {
            // The view is detached from its parent before destroy, as WebView requires.
            mParentLayout.removeView(mWebView);
            mWebView.setVisibility(View.GONE);
            // Removing the client stops native callbacks during teardown.
            mWebView.setWebViewClient(null);

            mWebView.onPause();
            mWebView.pauseTimers();
            mWebView.destroy();
            mWebView = null;
        }
    }

    public void _authenticate(String userName, String password)
    {
        m_WebViewClient.authenticate(userName, password);
    }

    public void _cancelAuthentication()
    {
        m_WebViewClient.cancelAuthentication();
    }

    // Will start the webview and add a reference to it in the parent layout.
    // The webview is only made visible if native reports it as visible.
    void _startWebView()
    {
        Log.d(LOG_TAG, "Starting WebView...");
        mContext.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // Only add the webview if we're not already showing it
                if ( mParentLayout.indexOfChild( mWebView ) < 0 ) {
                    mParentLayout.addView( mWebView );
                    mParentLayout.bringChildToFront(mWebView);
                    // The view is shown only if native code reports it as visible.
                    if ( nativeIsWebViewVisible() )
                        mWebView.setVisibility( View.VISIBLE );
                    else
                        mWebView.setVisibility( View.GONE );
                }
            }
        } );
    }

    // Shuts the web view down and cleans it up
    void _stopWebView()
    {
        Log.d(LOG_TAG, "Stopping WebView...");
        mContext.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                cleanupWebView();
            }
        } );
    }

    // Shows the web view by modifying it so its not gone but possible visible to the user
    void _showWebView()
    {
        mContext.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if (mWebView!=null)
                    mWebView.setVisibility(View.VISIBLE);
            }
        } );
    }

    // Hides the web view explicitly from the user.
    void _hideWebView()
    {
        mContext.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                if (mWebView!=null)
                    mWebView.setVisibility(View.GONE);
            }
        } );
        // The keyboard is hidden at once on the calling thread, not after the posted hide.
        _hideKeyboard();
    }

    // Loads the given url on the UI thread, creating the web view first if needed.
    void _loadUrl(final String url)
    {
        Log.d(LOG_TAG, "_loadUrl: " + url);
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view is created lazily here but is not added to the layout; _startWebView
                // adds it.
                initWebView();
                mWebView.loadUrl(url);
            }
        } );
    }

    // Loads html into the web view, shielding clients from having to write files to load data.
    void _loadHtml(final String html)
    {
        mContext.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                initWebView();
                // With a null base URL, the HTML is loaded without an origin for relative links.
                mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            }
        } );
    }

    // Hides the currently displaying soft keyboard
    private void _hideKeyboard()
    {
        // Read once: the UI thread may clear mWebView meanwhile.
        WebView webView = mWebView;
        if (webView!=null) {
            InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow( webView.getWindowToken(), 0);
        }
    }

    // Removes all cookies and clears the web view cache.
    private void _clearData()
    {
        mContext.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // The cookie sync manager is created before CookieManager is used.
                CookieSyncManager.createInstance( mContext );
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                if ( mWebView != null )
                    mWebView.clearCache(true);
            }
        } );
    }

    // Calls into native for authentication and other post events.
    private native void nativePostWebViewMessageEvent(int event);
    private native void nativeAuthenticationRequired(String host, String realm);
    private native boolean nativeIsWebViewVisible();
    private native void nativeSetup();
    private native void nativeSetLastRequestUrl(String url);

    /**
     * Only append new values here: the ordinals are sent to native code, so reordering changes
     * their meaning.
     */
    enum WebViewEvent {
        LOAD_STARTED,
        LOAD_FINISHED,
        LOAD_ERROR,
        DISMISSED;
    };
};
