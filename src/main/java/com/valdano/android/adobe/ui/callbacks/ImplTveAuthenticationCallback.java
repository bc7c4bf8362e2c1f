/*
 * A base class for picker callbacks. Every method of both listener interfaces has an empty body
 * except selectedProvider, which stores the provider, so a subclass overrides only the events it
 * needs. An instance receives nothing until it is registered with
 * TveAuthenticationManager.addCallback.
 */
package com.valdano.android.adobe.ui.callbacks;

import com.adobe.adobepass.accessenabler.models.Event;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.valdano.android.adobe.AuthenticationCallbackListener;
import com.valdano.android.adobe.Provider;
import com.valdano.android.adobe.ui.utils.TvePickerAnalyticsHelper;

import java.util.ArrayList;
import java.util.Map;

/**
 * A receiver of the picker's sign-in events and analytics events, registered with
 * TveAuthenticationManager.addCallback; each event does nothing until overridden. A selected
 * provider is kept through setProvider.
 */
public class ImplTveAuthenticationCallback implements AuthenticationCallbackListener,
        TvePickerAnalyticsHelper.AnalyticsListener {

    /**
     * The last provider given by selectedProvider or setProvider; null before then, or when no
     * provider was selected.
     */
    private Provider provider;

    /** Keeps the selected provider. */
    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    /**
     * A subclass that overrides this without calling super no longer stores the provider.
     */
    @Override
    public void selectedProvider(Provider provider) {
        setProvider(provider);
    }

    @Override
    public void setRequestorComplete(int status) {
    }

    @Override
    public void setMvpdConfigStatus(int status) {
    }

    @Override
    public void displayProviderDialog(ArrayList<Provider> providers) {
    }

    @Override
    public void navigateToUrl(String url) {
    }

    @Override
    public void onSendTrackingData(Event event, ArrayList<String> parameters) {
    }

    /**
     * After status 1, TveAuthenticationManager asks Authentication for the selected provider,
     * which then arrives through selectedProvider.
     */
    @Override
    public void setAuthenticationStatus(int status, String errorCode) {
    }

    @Override
    public void setToken(String token, String resourceId) {
    }

    @Override
    public void tokenRequestFailed(String resourceId, String errorCode, String errorDescription) {
    }

    @Override
    public void preauthorizedResources(ArrayList<String> resourceIds) {
    }

    @Override
    public void setMetadataStatus(MetadataKey key, MetadataStatus status) {
    }

    @Override
    public void onWebviewProgressChanged(int progress) {
    }

    @Override
    public void showWebView() {
    }

    @Override
    public void hideWebView() {
    }

    /**
     * Called with the screens' analytics events, which TveAuthenticationManager forwards to each
     * registered callback.
     */
    @Override
    public void onAnalyticsEvent(String eventType, Map<String, String> valueMap) {
    }
}
