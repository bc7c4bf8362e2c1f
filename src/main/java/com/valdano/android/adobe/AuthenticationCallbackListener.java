/*
 * Declares the events Authentication reports to its listener; TveAuthenticationManager implements
 * it, opens screens for some events and passes each one on to the registered callbacks.
 */
package com.valdano.android.adobe;

import com.adobe.adobepass.accessenabler.models.Event;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;

import java.util.ArrayList;

/** Receives what {@link Authentication} learns from the sign-in service, the config and its login page. */
public interface AuthenticationCallbackListener
{
    /** 1 when the requestor is set, 0 when it failed. */
    void setRequestorComplete(int status);

    /** One of Authentication's STATUS_MVPD_CONFIG_* values. */
    void setMvpdConfigStatus(int status);

    /** The providers to pick from, with their config details. */
    void displayProviderDialog(ArrayList<Provider> providers);

    /** The login page to show. */
    void navigateToUrl(String url);

    /** The selected provider, or null when there is none. */
    void selectedProvider(Provider provider);

    void onSendTrackingData(Event event, ArrayList<String> parameters);

    /**
     * TveAuthenticationManager treats status 1 as signed in and then asks for the selected
     * provider.
     */
    void setAuthenticationStatus(int status, String errorCode);

    void setToken(String token, String resourceId);

    void tokenRequestFailed(String resourceId, String errorCode, String errorDescription);

    /** The resources of a checkPreauthorizedResources request that the user may watch. */
    void preauthorizedResources(ArrayList<String> resourceIds);

    /**
     * Reports the status of a metadata value, named by its key.
     */
    void setMetadataStatus(MetadataKey key, MetadataStatus status);

    /**
     * Load progress of the login page, shown in the web view that TveAuthenticationManager
     * supplies.
     */
    void onWebviewProgressChanged(int progress);

    /** The login page has loaded: show it. */
    void showWebView();

    /** The login is over: hide the login page. */
    void hideWebView();
}
