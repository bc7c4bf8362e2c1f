/*
 * Connects Authentication to the picker screens through static state. init stores the application
 * context and registers the listener and the analytics listener. After that, each Authentication
 * event may start a screen and is then passed to every registered callback in turn. Screens are
 * started from the application context, so each intent carries FLAG_ACTIVITY_NEW_TASK. The login
 * WebView is kept here and handed to Authentication on every getWebView call. init must run before
 * any step method, because intents are built from the stored context.
 */
package com.valdano.android.adobe.ui;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.adobe.adobepass.accessenabler.models.Event;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.valdano.android.adobe.Authentication;
import com.valdano.android.adobe.AuthenticationCallbackListener;
import com.valdano.android.adobe.DarkPhase;
import com.valdano.android.adobe.Provider;
import com.valdano.android.adobe.ui.callbacks.ImplTveAuthenticationCallback;
import com.valdano.android.adobe.ui.utils.MvpdData;
import com.valdano.android.adobe.ui.utils.TvePickerAnalyticsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the picker's steps for {@link Authentication}: it is Authentication's callback listener,
 * opens the screen each event calls for, hands every event and the screens' analytics events on to
 * the registered callbacks, and holds the login web view that Authentication drives.
 */
public class TveAuthenticationManager {

    private static Context context;
    private static WebView webView;
    /**
     * Copy-on-write, so a callback may add or remove callbacks while an event is being delivered;
     * each loop walks the list as it stood when the loop began.
     */
    private static final List<ImplTveAuthenticationCallback> callbacks = new CopyOnWriteArrayList<ImplTveAuthenticationCallback>();

    /** Becomes Authentication's listener and the screens' analytics listener, opening screens from the app's context. */
    public static void init(Context appContext) {
        // Storing the application context means the stored context outlives any single activity.
        context = appContext.getApplicationContext();
        getAuth().setAuthenticationCallbackListener(listener);
        TvePickerAnalyticsHelper.getInstance().setAnalyticsListener(analyticsListener);
    }

    public static Authentication getAuth() {
        return Authentication.getInstance();
    }

    public static void addCallback(ImplTveAuthenticationCallback callback) {
        callbacks.add(callback);
    }

    public static void removeCallback(ImplTveAuthenticationCallback callback) {
        callbacks.remove(callback);
    }

    /** The login web view, made once and set up by Authentication (with the selected provider's zoom). */
    public static synchronized WebView getWebView(Context activityContext) {
        // Made once with the first caller's context; later calls reuse it and hand the same view
        // to Authentication again.
        if (webView == null) {
            webView = new WebView(activityContext);
        }
        getAuth().setWebView(webView);
        return webView;
    }

    public static void showStepPrimaryList() {
        context.startActivity(intent(TvePickerPrimaryListActivity.class));
    }

    public static void showStepHelp() {
        Intent intent = intent(TvePickerHelpActivity.class);
        // This is null until DarkPhase has loaded the helper config, so the help screen may get no
        // URL.
        intent.putExtra(TvePickerHelpActivity.TARGET_URL, DarkPhase.getHelpUrl());
        context.startActivity(intent);
    }

    /** A provider in dark phase gets its message; any other is selected, which brings its login page. */
    public static void showStepLogin(Provider provider) {
        if (provider.isInDarkPhase) {
            showStepDarkPhase(provider);
        } else {
            // No screen opens here; the login screen opens when Authentication calls navigateToUrl
            // on the listener below.
            getAuth().setSelectedProvider(provider.getMVPD());
        }
    }

    public static void showStepProviderNotFound() {
        context.startActivity(intent(TvePickerProviderNotFoundActivity.class));
    }

    private static void showStepDarkPhase(Provider provider) {
        Intent intent = intent(TvePickerDarkPhaseActivity.class);
        // Provider is Serializable, so this uses the Serializable overload of putExtra; the screen
        // reads it under the key "mvpd".
        intent.putExtra("mvpd", provider);
        context.startActivity(intent);
    }

    private static Intent intent(Class<?> screen) {
        Intent intent = new Intent(context, screen);
        // Needed to start an activity from the application context, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Forwards the screens' analytics events, which TvePickerAnalyticsHelper delivers here after
     * init, to each callback.
     */
    private static final TvePickerAnalyticsHelper.AnalyticsListener analyticsListener = new TvePickerAnalyticsHelper.AnalyticsListener() {
        @Override
        public void onAnalyticsEvent(String eventType, Map<String, String> valueMap) {
            for (ImplTveAuthenticationCallback callback : callbacks) {
                callback.onAnalyticsEvent(eventType, valueMap);
            }
        }
    };

    /**
     * Authentication's listener. Each method may start a screen first, then forwards the event
     * unchanged to every callback in registration order.
     */
    private static final AuthenticationCallbackListener listener = new AuthenticationCallbackListener() {

        @Override
        public void setRequestorComplete(int status) {
            for (ImplTveAuthenticationCallback callback : callbacks) {
                callback.setRequestorComplete(status);
            }
        }

        @Override
        public void setMvpdConfigStatus(int status) {
            for (ImplTveAuthenticationCallback callback : callbacks) {
                callback.setMvpdConfigStatus(status);
            }
        }

        /** The providers go to the primary list, serialized, and the list opens. */
        @Override
        public void displayProviderDialog(ArrayList<Provider> providers) {
            // Serialized copies go to MvpdData for the list screen, while the callbacks receive
            // the original objects. Later changes to those objects therefore do not reach the
            // stored strings.
            ArrayList<String> serialized = new ArrayList<String>();
            for (Provider provider : providers) {
                serialized.add(provider.serialize());
            }
            new MvpdData().setSerializedData(serialized);
            showStepPrimaryList();
            for (ImplTveAuthenticationCallback callback : callbacks) {
                callback.displayProviderDialog(providers);
            }
        }

        /** The login page opens in the login screen. */
        @Override
        public void navigateToUrl(String url) {
            Intent intent = intent(TvePickerLoginActivity.class);
            intent.putExtra("url", url);
            // The URL goes to the login screen under the key "url"; the callbacks are told after
            // the screen has been started.
            context.startActivity(intent);
            for (ImplTveAuthenticationCallback callback : callbacks) {
                callback.navigateToUrl(url);
            }
        }

        /** A provider in dark phase gets its message screen. */
        @Override
        public void selectedProvider(Provider provider) {
            // Null means no provider is selected, and it is still passed on. A provider that is
            // not in dark phase opens nothing here.
            if (provider != null && provider.isInDarkPhase) {
                showStepDarkPhase(provider);
            }
            for (ImplTveAuthenticationCallback callback : callbacks) {
                callback.selectedProvider(provider);
            }
        }

        @Override
        public void onSendTrackingData(Event event, ArrayList<String> parameters) {
            for (ImplTveAuthenticationCallback callback : callbacks) {
                callback.onSendTrackingData(event, parameters);
            }
        }

        /** Once signed in, the selected provider is asked for, so that the callbacks learn it. */
        @Override
        public void setAuthenticationStatus(int status, String errorCode) {
            for (ImplTveAuthenticationCallback callback : callbacks) {
                callback.setAuthenticationStatus(status, errorCode);
            }
            if (status == 1) {
                // The answer comes back through selectedProvider, so it reaches the callbacks
                // after they have received the status; ImplTveAuthenticationCallback stores it
                // with setProvider.
                getAuth().getSelectedProvider();
            }
        }

        @Override
        public void setToken(String token, String resourceId) {
            for (ImplTveAuthenticationCallback callback : callbacks) {
                callback.setToken(token, resourceId);
            }
        }

        @Override
        public void tokenRequestFailed(String resourceId, String errorCode, String errorDescription) {
            for (ImplTveAuthenticationCallback callback : callbacks) {
                callback.tokenRequestFailed(resourceId, errorCode, errorDescription);
            }
        }

        @Override
        public void preauthorizedResources(ArrayList<String> resourceIds) {
            for (ImplTveAuthenticationCallback callback : callbacks) {
                callback.preauthorizedResources(resourceIds);
            }
        }

        @Override
        public void setMetadataStatus(MetadataKey key, MetadataStatus status) {
            for (ImplTveAuthenticationCallback callback : callbacks) {
                callback.setMetadataStatus(key, status);
            }
        }

        @Override
        public void onWebviewProgressChanged(int progress) {
            for (ImplTveAuthenticationCallback callback : callbacks) {
                callback.onWebviewProgressChanged(progress);
            }
        }

        @Override
        public void showWebView() {
            for (ImplTveAuthenticationCallback callback : callbacks) {
                callback.showWebView();
            }
        }

        @Override
        public void hideWebView() {
            for (ImplTveAuthenticationCallback callback : callbacks) {
                callback.hideWebView();
            }
        }
    };
}
