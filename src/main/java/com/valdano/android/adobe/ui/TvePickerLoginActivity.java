/*
 * Step two of the picker: hosts the shared login WebView from TveAuthenticationManager and loads
 * the extra "url" on every resume. A callback, registered in onCreate and removed in onDestroy,
 * drives the rest. A progress dialog shown at the end of onCreate stays up until showWebView
 * reveals the page or hideWebView closes it. When hideWebView fires with a known provider, the
 * success screen opens with request code 10. Any result from it finishes this screen, with
 * RESULT_OK for request 10. Cookies are cleared on entry, and the bottom controls hide while the
 * soft keyboard is open.
 */
package com.valdano.android.adobe.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.valdano.android.adobe.Authentication;
import com.valdano.android.adobe.Provider;
import com.valdano.android.adobe.ui.callbacks.ImplTveAuthenticationCallback;

/**
 *
 * The steps for signing into your provider
 *
 */
@SuppressWarnings("deprecation")
public class TvePickerLoginActivity extends TvePickerBaseActivity {

    private static final String TAG = TvePickerLoginActivity.class.getSimpleName();
    private FrameLayout frame;
    private WebView loginWebView;
    private ProgressDialog progressDialog;
    private Authentication authentication;

    //callback for authentication
    ImplTveAuthenticationCallback callback = new ImplTveAuthenticationCallback() {

        @Override
        public void showWebView() {
            super.showWebView();
            Log.i(TAG, "Show Web View Called");
            Handler h = new Handler(TvePickerLoginActivity.this.getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {
                    // The web view is revealed only by the call that still finds the dialog
                    // showing; later showWebView calls change nothing.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        loginWebView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @Override
        public void hideWebView() {
            super.hideWebView();
            Log.i(TAG, "Hide Web View Called");
            Handler h = new Handler(TvePickerLoginActivity.this.getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // If setProvider never delivered a provider, hideWebView only dismisses the
                    // dialog and stays on this step.
                    if(TvePickerLoginActivity.this.provider != null) {
                        //On success goto success page
                        Intent intent = new Intent(TvePickerLoginActivity.this, TvePickerLoginSuccessActivity.class);
                        intent.putExtra("mvpd", TvePickerLoginActivity.this.provider);
                        // Request code 10 is the value onActivityResult checks to report success.
                        startActivityForResult(intent, 10);
                    }
                }
            });

        }

        @Override
        public void setProvider(Provider mvpd) {
            // The parent receives the provider of this call. The field is replaced only
            // by a non-null value, so null never clears it.
            super.setProvider(mvpd);
            if(mvpd != null) {
                TvePickerLoginActivity.this.provider = mvpd;
            }
        }
    };

    /**
     * Holds the last non-null provider from the callback. It is read on the main thread when
     * hideWebView starts the success screen.
     */
    private Provider provider;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.cvp_provider_login);
        setUpHeader(STEP_TWO);

        // The login page starts without cookies from earlier sessions. On Lollipop and later,
        // removeAllCookies(null) is also called, with no completion callback.
        CookieManager.getInstance().removeAllCookie();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            CookieManager.getInstance().removeAllCookies(null);
        }

        // Paired with removeCallback in onDestroy.
        TveAuthenticationManager.addCallback(callback);

        RelativeLayout bottomControlBar = (RelativeLayout) findViewById(R.id.bottom_control_bar_login);

        frame = (FrameLayout) findViewById(R.id.providerLoginView);
        loginWebView = TveAuthenticationManager.getWebView(this);

        // A View can have only one parent, and addView throws IllegalStateException otherwise. The
        // shared web view is therefore detached from any earlier container first.
        if(loginWebView.getParent() != null) {
            ((ViewGroup) loginWebView.getParent()).removeView(loginWebView);
        }

        frame.addView(loginWebView);

        //append a mobile token to the Nexus 7 user agent
        if( loginWebView.getSettings().getUserAgentString().indexOf( "Nexus 7" ) >= 0 ) {
            loginWebView.getSettings().setUserAgentString(loginWebView.getSettings().getUserAgentString() + " Mobile/9B206");
        }

        //Set 'View Providers' button listener
        final Button btnTopProviders = (Button) findViewById(R.id.btnTopProviders);
        btnTopProviders.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // View Providers clears the selection, asks the manager for the primary provider
                // list, and ends this step.
                TveAuthenticationManager.getAuth().setSelectedProvider(null);
                TveAuthenticationManager.showStepPrimaryList();
                finish();
            }
        });

        final View root = findViewById(R.id.providerLogin);
        // The gap between the root view height and the visible frame bottom approximates the
        // keyboard height, and it is rechecked on every layout pass. For example, a height of 2000
        // with r.bottom 1200 gives 800, which is over 300 (15%), so the controls hide. With
        // r.bottom 1950 the gap is 50 and they show.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                int screenHeight = root.getRootView().getHeight();

                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight > screenHeight * 0.15) {
                    btnTopProviders.setVisibility(View.GONE);
                    bottomControlBar.setVisibility(View.GONE);
                } else {
                    btnTopProviders.setVisibility(View.VISIBLE);
                    bottomControlBar.setVisibility(View.VISIBLE);
                }
            }

        });

        TveAuthenticationManager.getAuth().getSelectedProvider();

        // The dialog is dismissed only from the callback, never on a timeout.
        progressDialog = ProgressDialog.show(TvePickerLoginActivity.this, "In progress", "Loading your provider's login page...");
    }

    @Override
    public void onResume() {
        super.onResume();

        // The URL is reloaded on every resume, including after onPause stopped loading and after
        // returning from the success screen.
        Intent intent = getIntent();

        String targetUrl = intent.getStringExtra("url");
        loginWebView.loadUrl(targetUrl);
    }

    @Override
    public void onPause() {
        super.onPause();
        loginWebView.stopLoading();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the manager stops calling into this destroyed activity.
        TveAuthenticationManager.removeCallback(callback);
    }

    /**
     * Any returning child ends this step. Only request 10 sets RESULT_OK with an empty intent;
     * otherwise the result is left as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == 10) {
            setResult(RESULT_OK, new Intent());
        }

        finish();
    }
}
