/*
 * Wraps an Android WebView for a native engine: commands from the engine are carried out on the UI
 * thread, and page events are reported back through native callbacks posted to the engine queue.
 * The constructor builds and configures the view on the UI thread, then hands it to native. Every
 * command except the pointer release runs on the UI thread, and the two navigation queries block
 * the caller until that thread answers. Posted callbacks do nothing once the native pointer has
 * been released to zero. The inner client keeps a pending HTTP auth request until native answers
 * or cancels it.
 */
package tv.milevex.youiengine.platform;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import tv.milevex.youiengine.CYIActivity;
import tv.milevex.youiengine.CYITextureView;

public class CYIWebViewController {
    private static final String LOG_TAG = "CYIWebView";

    /**
     * Assigned by the constructor's UI-thread runnable, so it is null until that runnable has run;
     * every later use also happens on the UI thread.
     */
    private WebView mWebView;
    private CYIActivity mActivity = null;
    /**
     * URL for which loading-finished was last reported. It is reset to empty at each page start.
     */
    private String mLastResponseUrl = "";

    /**
     * Handle to the native peer, passed to every callback. Zero means released, and each runnable
     * posted to the engine queue checks it there, just before calling native.
     */
    private long nativePointer = 0;

    /**
     * Created with the controller rather than on the UI thread, so _authenticate and
     * _cancelAuthentication can reach it before the view exists.
     */
    private final CYIWebViewClient mWebViewClient = new CYIWebViewClient();

    public CYIWebViewController(CYIActivity activity, final long pointer) {
        nativePointer = pointer;
        mActivity = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView = new WebView(mActivity);
                mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Android 6.0 and later use a hardware layer; older versions use a software layer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
                } else {
                    mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
                }
                mWebView.setWebViewClient(mWebViewClient);
                WebSettings settings = mWebView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                // Pages are always fetched from the network rather than served from the HTTP
                // cache.
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                settings.setDomStorageEnabled(true);
                settings.setUseWideViewPort(true);
                // Native gets the view on the engine thread, only after every setting above has
                // been applied. The check covers a pointer released between posting and running.
                CYITextureView.postToEngineQueue(new Runnable() {
                    @Override
                    public void run() {
                        if (nativePointer != 0) {
                            nativeNotifyViewAvailable(nativePointer, mWebView);
                        }
                    }
                });
            }
        });
    }

    private void _loadUrl(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(url);
            }
        });
    }

    private void _loadFile(final String filePath) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("file:///" + filePath);
            }
        });
    }

    private void _loadHTML(final String html) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no base URL, the HTML string is loaded as UTF-8 text/html, and there is no
                // history URL.
                mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            }
        });
    }

    private void _navigateBack() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.goBack();
            }
        });
    }

    private void _navigateForward() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.goForward();
            }
        });
    }

    /**
     * Blocks the calling thread until the UI thread has run the query. If any exception comes from
     * get, such as an interrupt, the method returns false.
     */
    private boolean _canNavigateBack() {
        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return mWebView.canGoBack();
            }
        });
        // A FutureTask is a Runnable, so it can be posted as is. Called on the UI thread,
        // runOnUiThread runs it at once, so get does not wait.
        mActivity.runOnUiThread(futureResult);
        boolean result = false;
        try {
            result = futureResult.get();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same blocking pattern as _canNavigateBack, but it queries forward history.
     */
    private boolean _canNavigateForward() {
        FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return mWebView.canGoForward();
            }
        });
        mActivity.runOnUiThread(futureResult);
        boolean result = false;
        try {
            result = futureResult.get();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void _clearCache() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All cookies held by the shared CookieManager are removed, not only this view's.
                // clearCache(true) then also deletes disk-cached files.
                CookieSyncManager.createInstance(mActivity);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                if (mWebView != null) {
                    mWebView.clearCache(true);
                }
            }
        });
    }

    /**
     * Does nothing if no auth request is pending when the runnable runs.
     */
    private void _authenticate(final String username, final String password) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebViewClient.authenticate(username, password);
            }
        });
    }

    private void _cancelAuthentication() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebViewClient.cancelAuthentication();
            }
        });
    }

    /**
     * Runs on the caller's thread. From then on, callbacks already queued on the engine queue see
     * zero and skip native.
     */
    private void _releaseNativePointer() {
        nativePointer = 0;
    }

    private class CYIWebViewClient extends WebViewClient {
        /**
         * Set by onReceivedHttpAuthRequest. It is cleared by authenticate or cancelAuthentication,
         * so each request is answered at most once.
         */
        private HttpAuthHandler authHandler = null;
        /**
         * Set when native cancels an auth request and cleared at every page start. While set, a
         * page finish is reported as cancelled instead of finished.
         */
        private boolean bAuthenticationCancelled = false;

        public void authenticate(String username, String password) {
            if (authHandler != null) {
                authHandler.proceed(username, password);
                authHandler = null;
            }
        }

        public void cancelAuthentication() {
            if (authHandler != null) {
                bAuthenticationCancelled = true;
                authHandler.cancel();
                authHandler = null;
            }
        }

        @Override
        public void onPageStarted(WebView webView, final String url, Bitmap favicon) {
            // Clearing it lets the finish for this load be reported, even when the URL matches the
            // previous page.
            CYIWebViewController.this.mLastResponseUrl = "";
            bAuthenticationCancelled = false;
            CYITextureView.postToEngineQueue(new Runnable() {
                @Override
                public void run() {
                    if (nativePointer != 0) {
                        nativeNotifyLoadingStarted(nativePointer, url);
                    }
                }
            });

            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public void onPageFinished(WebView webView, final String url) {
            // onPageFinished can fire more than once for one URL. mLastResponseUrl is set here, on
            // the UI thread with the resets in onPageStarted, once native is to be told, so
            // repeats without a new onPageStarted are dropped.
            if (!CYIWebViewController.this.mLastResponseUrl.equals(url)) {
                // On this path mLastResponseUrl is not updated, so a repeated finish for the same
                // URL reports cancelled again.
                if (bAuthenticationCancelled) {
                    CYITextureView.postToEngineQueue(new Runnable() {
                        @Override
                        public void run() {
                            if (nativePointer != 0) {
                                nativeNotifyLoadingCancelled(nativePointer);
                            }
                        }
                    });
                } else {
                    mLastResponseUrl = url;
                    CYITextureView.postToEngineQueue(new Runnable() {
                        @Override
                        public void run() {
                            if (nativePointer != 0) {
                                nativeNotifyLoadingFinished(nativePointer);
                            }
                        }
                    });
                }
            }
            super.onPageFinished(webView, url);
        }

        /**
         * Reports only the description to native. Errors are not de-duplicated the way page
         * finishes are.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, final String description, String failingUrl) {
            CYITextureView.postToEngineQueue(new Runnable() {
                @Override
                public void run() {
                    if (nativePointer != 0) {
                        nativeNotifyLoadingErrorOccurred(nativePointer, description);
                    }
                }
            });
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * A mailto: URL is parsed into an Intent and opened by another activity, and true stops
         * the WebView from loading it. Any other URL, or a mailto: URL that fails to parse or
         * finds no activity, returns false, so the WebView loads it itself.
         */
        @Override
        public  boolean shouldOverrideUrlLoading(WebView view, final String url) {
            boolean bShouldOverrideURLLoading = false;
            if (MailTo.isMailTo(url)) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    view.getContext().startActivity(intent);
                    bShouldOverrideURLLoading = true;
                } catch (URISyntaxException e) {
                    Log.e(LOG_TAG, "Failed parse  MailTo URI: " + url + " is a malformed URI.");
                } catch (ActivityNotFoundException e) {
                    Log.e(LOG_TAG, "Failed to find an activity to open MailTo URI:" + url + ".");
                }
            }
            return bShouldOverrideURLLoading;
        }

        /**
         * super is not called, so the request stays pending until native answers through
         * _authenticate or _cancelAuthentication. A second request before that replaces the stored
         * handler.
         */
        @Override
        public void onReceivedHttpAuthRequest(WebView view,
                                              HttpAuthHandler handler, final String host, final String realm) {
            authHandler = handler;
            CYITextureView.postToEngineQueue(new Runnable() {
                @Override
                public void run() {
                    if (nativePointer != 0) {
                        nativeNotifyAuthRequired(nativePointer, host, realm);
                    }
                }
            });
        }
    }

    /**
     * Each callback takes the native pointer first. They are called only from engine-queue
     * runnables, after the zero check.
     */
    native void nativeNotifyViewAvailable(long pointer, View view);
    native void nativeNotifyLoadingStarted(long pointer, String url);
    native void nativeNotifyLoadingCancelled(long pointer);
    native void nativeNotifyLoadingFinished(long pointer);
    native void nativeNotifyLoadingErrorOccurred(long pointer, String errorDescription);
    native void nativeNotifyAuthRequired(long pointer, String host, String realm);
}
