/*
 * Connects the native engine to the AccessEnabler library in both directions. The engine calls the
 * private request methods. Each one builds its arguments on the calling thread, moves to the UI
 * thread with runOnUiThread, checks that the static enabler exists and forwards the call. The
 * library replies through the delegate methods. Most of these forward the reply to the engine
 * through CYITextureView.postToEngineQueue, but only while the activity has a texture view, and
 * they turn int statuses into booleans and metadata results into strings. The constructor creates
 * the enabler in a UI-thread runnable, so a request whose runnable runs before that one finds no
 * enabler and is dropped with a log.
 */
package tv.milevex.auth.login;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.adobe.adobepass.accessenabler.api.AccessEnablerException;
import com.adobe.adobepass.accessenabler.api.IAccessEnablerDelegate;
import com.adobe.adobepass.accessenabler.models.Event;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.adobepass.accessenabler.utils.SerializableNameValuePair;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import tv.milevex.youiengine.CYIActivity;
import tv.milevex.youiengine.CYITextureView;
import tv.milevex.youiengine.platform.CYIWebViewBridge;

/**
 * Acts as the AccessEnabler delegate for the enabler it creates, so every library reply for that
 * enabler lands in the overridden methods below.
 */
public class AdobePassBridge implements IAccessEnablerDelegate {
    /**
     * Shared by every instance and assigned asynchronously on the UI thread by the constructor. It
     * stays null if the factory throws; request methods then drop the request with a log.
     */
    private static AccessEnabler mAccessEnabler = null;

    /**
     * The activity is used both to reach the UI thread for requests and, through getTextureView,
     * to decide whether replies can be posted to the engine.
     */
    private CYIActivity mActivity;
    private CYIWebViewBridge mWebView;

    /**
     * Static, so every instance parses with the format object set by the most recent constructor.
     * The pattern reads year/month/day, then hour:minute:second, then a zone name and a numeric
     * zone offset.
     */
    private static SimpleDateFormat mSimpleDateFormat;
    private Handler handler;

    /**
     * Plain copy of one provider's id, logo URL and display name, handed to the native side as an
     * array in place of the library's own provider model.
     */
    private class Mvpd {
        String sProviderID;
        String sImageURL;
        String sDisplayName;
    }

    /**
     * Builds the web view bridge and the date format on the calling thread. Enabler creation is
     * left to a UI-thread runnable, so the constructor returns before mAccessEnabler is set.
     */
    public AdobePassBridge(CYIActivity activity, long nativePointer) {
        Log.d("AdobePassBridge", "creating AdobePassBridge");
        mActivity = activity;
        mWebView = new CYIWebViewBridge(activity, activity.getMainLayout());
        mSimpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z Z");

        // Inside the anonymous Runnable, this refers to the runnable, so the bridge is captured
        // here for setDelegate.
        final AdobePassBridge bridge = this;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // create the Access Enabler instance for the current activity
                try {
                    Log.d("AdobePassBridge", "creating access enabler library");
                    Context context = activity;
                    // If the factory throws, the assignment is skipped and the static field keeps
                    // its previous value. That is null on first use, or an enabler from an earlier
                    // construction.
                    mAccessEnabler = AccessEnabler.Factory.getInstance(context);
                    Log.d("AdobePassBridge", "mAccessEnabler=" + mAccessEnabler);
                } catch (AccessEnablerException ex) {
                    Log.e("AdobePassBridge", "Failed to initialize the AccessEnabler library.");
                }

                // set callback delegate
                if (mAccessEnabler != null) {
                    // From here on, library callbacks are delivered to this bridge's delegate
                    // methods.
                    mAccessEnabler.setDelegate(bridge);
                    Log.d("AdobePassBridge", "delegate is set : " + AdobePassBridge.this);
                } else {
                    Log.e("AdobePassBridge", "Failed to configure AccessEnabler library.");
                }
            }
        });
    }

    /**
     * Works in two phases. First, the signature is computed on the caller's thread, and any
     * exception there reports failure at once. Then the setRequestor call is queued on the UI
     * thread. An empty or null sAuthServerURL leaves the list empty, which selects the
     * two-argument overload. A non-empty one produces a one-element list and the three-argument
     * overload.
     */
    private void SetRequestor(final String sRequestorID, String sKeyStoreName, String sKeyStorePass,
            String sAuthServerURL) {
        /**
         * Set the requestor ID with a signature generated from the given keystore. If an authentication server URL is
         * given, it is passed as the endpoint to use.
         */
        final ArrayList<String> spUrls = new ArrayList<String>();
        if (!TextUtils.isEmpty(sAuthServerURL)) {
            spUrls.add(sAuthServerURL);
        }

        // methods require the final element in order to use them inside a Runnable.

        try {
            // Both keystore loading and signing happen here, outside the runnable, so any failure
            // from either is caught by the catch below rather than on the UI thread.
            final SigningUtil signingUtil = SigningUtil.getInstance(mActivity, sKeyStoreName, sKeyStorePass);
            final String finalsRequestorID = sRequestorID;
            final String finalSignedRequestorID = signingUtil.generateSignature(sRequestorID);
            Log.d("AdobePassBridge", "Signed requestor ID generated");
            final ArrayList<String> finalSpUrls = spUrls;

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Unlike the other requests, a missing enabler here is still reported to the
                    // engine: status 0 becomes false in setRequestorComplete, so the engine is not
                    // left waiting.
                    if (!hasAccessEnabler("SetRequestor")) {
                        setRequestorComplete(0);
                        return;
                    }
                    if (finalSpUrls.isEmpty()) {
                        mAccessEnabler.setRequestor(finalsRequestorID, finalSignedRequestorID);
                        Log.d("AdobePassBridge", "SetRequestor: called successfully for requestor '"
                                + finalsRequestorID);
                    } else {
                        mAccessEnabler.setRequestor(finalsRequestorID, finalSignedRequestorID, finalSpUrls);
                        Log.d("AdobePassBridge", "SetRequestor: called successfully for requestor '"
                                + finalsRequestorID + "' using endpoint : " + finalSpUrls.get(0));
                    }
                }
            });
        } catch (Exception e) {
            // Any exception from signing setup sends false straight to the native side from the
            // calling thread, with no UI-thread hop and no texture-view check.
            Log.e("AdobePassBridge", "SetRequestor: exception occurred " + e.getMessage());
            nativeSetRequestorComplete(false);
        }
    }

    private String GetRedirectURL() {
        // Percent-decodes the library's redirect URL constant before returning it.
        return URLDecoder.decode(AccessEnabler.ADOBEPASS_REDIRECT_URL);
    }

    private String GetServerURL() {
        return "adobe.com";
    }

    private String GetClientVersion() {
        // Returns "unknown" while the enabler is not yet created or if the factory failed.
        return (mAccessEnabler != null) ? mAccessEnabler.getVersion() : "unknown";
    }

    /**
     * Only queues the library call. The outcome comes back through setAuthenticationStatus.
     */
    private void CheckAuthentication() {
        /**
         * Check authentication status for all the known authentication endpoints
         *
         */
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!hasAccessEnabler("CheckAuthentication")) {
                    return;
                }
                mAccessEnabler.checkAuthentication();
                Log.d("AdobePassBridge", "CheckAuthentication: called successfully");
            }
        });
    }

    /**
     * Builds the key on the caller's thread. The user_metadata_name argument is read back in
     * setMetadataStatus and becomes the key string the engine receives.
     */
    private void GetMetadata(String sMetadata) {
        /**
         * Get user metadata with the given name
         */
        // method requires the final element in order to use them inside a Runnable.
        final MetadataKey key = new MetadataKey(MetadataKey.USER_METADATA);
        key.addArgument(new SerializableNameValuePair("user_metadata_name", sMetadata));

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!hasAccessEnabler("GetMetadata")) {
                    return;
                }
                mAccessEnabler.getMetadata(key);
                Log.d("AdobePassBridge", "GetMetadata: called successfully");
            }
        });
    }

    /**
     * This key has no argument. setMetadataStatus reports it under the fixed key "authN", with the
     * result converted to a millisecond timestamp.
     */
    private void GetAuthNMetadata() {
        /**
         * Get authN metadata for selected provider
         */
        // method requires the final element in order to use them inside a Runnable.
        final MetadataKey key = new MetadataKey(MetadataKey.TTL_AUTHN);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!hasAccessEnabler("GetAuthNMetadata")) {
                    return;
                }
                mAccessEnabler.getMetadata(key);
                Log.d("AdobePassBridge", "GetAuthNMetadata: called successfully");
            }
        });
    }

    /**
     * The resource_id argument is what setMetadataStatus later sends to the engine as the key, so
     * the engine can match the reply to this resource.
     */
    private void GetAuthZMetadata(String sResource) {
        /**
         * Get authZ metadata for the given resource
         */
        // method requires the final element in order to use them inside a Runnable.
        final MetadataKey key = new MetadataKey(MetadataKey.TTL_AUTHZ);
        key.addArgument(new SerializableNameValuePair("resource_id", sResource));

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!hasAccessEnabler("GetAuthZMetadata")) {
                    return;
                }
                mAccessEnabler.getMetadata(key);
                Log.d("AdobePassBridge", "GetAuthZMetadata: called successfully");
            }
        });
    }

    /**
     * The array is wrapped into a new ArrayList only on the UI thread. An empty array sends an
     * empty list, and the outcome arrives through preauthorizedResources.
     */
    private void CheckPreauthorizedResources(String[] sResources) {
        /**
         * Checks against pre-authorized resources and calls preauthorizedResources on complete
         */
        // method requires the final element in order to use them inside a Runnable.
        final String[] finalResources = sResources;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!hasAccessEnabler("CheckPreauthorizedResources")) {
                    return;
                }
                mAccessEnabler.checkPreauthorizedResources(new ArrayList<String>(Arrays.asList(finalResources)));
                Log.d("AdobePassBridge", "CheckPreauthorizedResources: called successfully");
            }
        });
    }

    /**
     * Only starts the library flow. Its results return through the delegate callbacks such as
     * displayProviderDialog, navigateToUrl and setAuthenticationStatus.
     */
    private void GetAuthentication() {
        /**
         * Launches provider selection dialog to initiate authentication
         **/
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!hasAccessEnabler("GetAuthentication")) {
                    return;
                }
                mAccessEnabler.getAuthentication();
                Log.d("AdobePassBridge", "GetAuthentication: called successfully");
            }
        });
    }

    /**
     * Queues the token request. Any result reaches the engine only through the delegate methods
     * below.
     */
    private void GetAuthenticationToken() {
        /**
         * Requests the authentication token
         **/
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!hasAccessEnabler("GetAuthenticationToken")) {
                    return;
                }
                mAccessEnabler.getAuthenticationToken();
                Log.d("AdobePassBridge", "GetAuthenticationToken: called successfully");
            }
        });
    }

    /**
     * The resource id travels unchanged to the library. Replies through setToken or
     * tokenRequestFailed carry a resource id that the engine can match against it.
     */
    private void GetAuthorization(String sResource) {
        /**
         * @param sResource (required) resource ID for getting authorization
         */
        // method requires the final element in order to use them inside a Runnable.
        final String sFinalResource = sResource;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!hasAccessEnabler("GetAuthorization")) {
                    return;
                }
                mAccessEnabler.getAuthorization(sFinalResource);
                Log.d("AdobePassBridge", "GetAuthorization: called successfully");
            }
        });
    }

    /**
     * The ids sent to the engine by displayProviderDialog come from the library's provider getId,
     * so one of them can be passed back here.
     */
    private void SetSelectedProvider(String sProviderID) {
        /**
         * @param sProviderID (required) selected provider ID
         */
        // method requires the final element in order to use them inside a Runnable.
        final String sFinalProviderID = sProviderID;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!hasAccessEnabler("SetSelectedProvider")) {
                    return;
                }
                mAccessEnabler.setSelectedProvider(sFinalProviderID);
                Log.d("AdobePassBridge", "SetSelectedProvider: called successfully for " + sFinalProviderID);
            }
        });
    }

    /**
     * The library answers through selectedProvider, which may report null when no provider is set.
     */
    private void GetSelectedProvider() {
        /**
         * Requests the current provider
         */
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!hasAccessEnabler("GetSelectedProvider")) {
                    return;
                }
                mAccessEnabler.getSelectedProvider();
                Log.d("AdobePassBridge", "GetSelectedProvider: called successfully");
            }
        });
    }

    /**
     * Only queues the library logout call. Any status change comes back through the delegate
     * callbacks.
     */
    private void Logout() {
        /**
         * Log user out
         */
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!hasAccessEnabler("Logout")) {
                    return;
                }
                mAccessEnabler.logout();
                Log.d("AdobePassBridge", "Logout: called successfully");
            }
        });
    }

    /** False, with a log, when the factory failed and no enabler can take the request. */
    private static boolean hasAccessEnabler(String sRequest) {
        // Reads the static field at the moment the runnable runs, not when the request was made,
        // so a request can succeed if the factory runnable ran first.
        if (mAccessEnabler == null) {
            Log.e("AdobePassBridge", sRequest + ": no AccessEnabler, request dropped");
            return false;
        }
        return true;
    }

    // Implement IAccessEnablerDelegate interface
    @Override
    public void preauthorizedResources(ArrayList<String> resources) {
        // Each posting callback checks for a texture view first. Without one, the reply is dropped
        // silently and nothing is queued for the engine.
        if (mActivity.getTextureView() != null) {
            // The list is copied into an array before posting because the native side takes
            // String[].
            final String[] finalResources = resources.toArray(new String[resources.size()]);
            Log.d("AdobePassBridge", "posting nativePreauthorizedResources");
            CYITextureView.postToEngineQueue(new Runnable() {
                @Override
                public void run() {
                    nativePreauthorizedResources(finalResources);
                }
            });
        }
    }

    @Override
    public void displayProviderDialog(ArrayList<com.adobe.adobepass.accessenabler.models.Mvpd> mvpds) {
        Log.d("AdobePassBridge", "displayProviderDialog: called successfully");
        // The array length follows the list size, so an empty provider list still reaches the
        // engine as an empty array.
        Mvpd myMvpds[] = new Mvpd[mvpds.size()];

        // copy the results
        for (int i = 0; i < mvpds.size(); i++) {
            myMvpds[i] = new Mvpd();
            myMvpds[i].sProviderID = mvpds.get(i).getId();
            myMvpds[i].sImageURL = mvpds.get(i).getLogoUrl();
            myMvpds[i].sDisplayName = mvpds.get(i).getDisplayName();
        }

        Log.d("AdobePassBridge", "calling nativeDisplayProviders");
        // Unlike the posting callbacks, this call goes to the native side directly on the
        // callback's thread, with no texture-view check.
        nativeDisplayProviders(myMvpds);
    }

    @Override
    public void selectedProvider(com.adobe.adobepass.accessenabler.models.Mvpd mvpd) {
        if (mvpd == null) {
            // No provider is signed in: the engine gets no id, logo or name.
            Log.d("AdobePassBridge", "calling nativeSelectedProvider with no provider");
            // Three nulls tell the engine that no provider is selected. They are passed through
            // directly on the callback's thread.
            nativeSelectedProvider(null, null, null);
            return;
        }
        Log.d("AdobePassBridge", "calling nativeSelectedProvider with " + mvpd.getDisplayName());
        nativeSelectedProvider(mvpd.getId(), mvpd.getLogoUrl(), mvpd.getDisplayName());
    }

    @Override
    public void tokenRequestFailed(final String resourceId, final String errorCode, final String errorDescription) {
        if (mActivity.getTextureView() != null) {
            final String finalResourceId = resourceId;
            final String finalErrorCode = errorCode;
            final String finalErrorDescription = errorDescription;
            Log.d("AdobePassBridge", "posting nativeTokenRequestFailed");
            CYITextureView.postToEngineQueue(new Runnable() {
                @Override
                public void run() {
                    nativeTokenRequestFailed(finalResourceId, finalErrorCode, finalErrorDescription);
                }
            });
        }
    }

    @Override
    public void setToken(final String token, final String resourceId) {
        if (mActivity.getTextureView() != null) {
            final String finalToken = token;
            final String finalResourceId = resourceId;
            Log.d("AdobePassBridge", "posting nativeSetToken");
            CYITextureView.postToEngineQueue(new Runnable() {
                @Override
                public void run() {
                    nativeSetToken(finalToken, finalResourceId);
                }
            });
        }
    }

    @Override
    public void setAuthenticationStatus(int status, final String errorCode) {
        // Status 1 maps to true and any other value to false: for example, 0 reaches the engine as
        // false, with errorCode passed unchanged.
        Log.e("AdobePassBridge", "setAuthenticationStatus: called successfully, status=" + status + ", error="
                + errorCode);
        if (mActivity.getTextureView() != null) {
            final int finalStatus = status;
            final String finalErrorCode = errorCode;
            Log.d("AdobePassBridge", "posting nativeSetAuthenticationStatus");
            CYITextureView.postToEngineQueue(new Runnable() {
                @Override
                public void run() {
                    nativeSetAuthenticationStatus((finalStatus == 1), finalErrorCode);
                }
            });
        }
    }

    @Override
    public void setRequestorComplete(int status) {
        Log.d("AdobePassBridge", "setRequestorComplete: called successfully, status=" + status);
        if (mActivity.getTextureView() != null) {
            final int finalStatus = status;
            Log.d("AdobePassBridge", "posting nativeSetRequestorComplete");
            CYITextureView.postToEngineQueue(new Runnable() {
                @Override
                public void run() {
                    // Only status 1 is success. The 0 sent by SetRequestor when there is no
                    // enabler arrives here as false.
                    nativeSetRequestorComplete((finalStatus == 1));
                }
            });
        }
    }

    @Override
    public void setMetadataStatus(MetadataKey key, MetadataStatus result) {
        Log.d("AdobePassBridge", "setMetadataStatus: called successfully, key=" + key);
        if (mActivity.getTextureView() != null) {
            final MetadataKey finalKey = key;
            final MetadataStatus finalResult = result;
            Log.d("AdobePassBridge", "posting nativeSetMetadataStatus");
            CYITextureView.postToEngineQueue(new Runnable() {
                @Override
                public void run() {
                    // The defaults mean an unknown key or a missing result reaches the engine as
                    // false, with empty metadata and an empty key.
                    String sMetaData = "";
                    String sKey = "";
                    boolean bResult = false;

                    // The key codes match those built in GetAuthNMetadata, GetAuthZMetadata
                    // and GetMetadata. Any other code reports false with empty metadata and an
                    // empty key.
                    switch (finalKey.getKey()) {
                        // A TTL result is converted with toString and then parsed into
                        // milliseconds since the epoch. A string that does not match the date
                        // pattern becomes "0" while the result flag stays true.
                        case MetadataKey.TTL_AUTHN:
                            sKey = "authN";
                            bResult = ((finalResult != null) && (finalResult.getSimpleResult() != null));
                            if (bResult == true) {
                                sMetaData = finalResult.getSimpleResult()
                                        .toString();
                                sMetaData = String.valueOf(convertFormattedDateToTimestamp(sMetaData));
                            }
                            break;
                        case MetadataKey.TTL_AUTHZ:
                            // Uses the resource id stored on the key by GetAuthZMetadata as the
                            // key string, so replies for different resources stay distinct.
                            sKey = finalKey.getArgument("resource_id");
                            bResult = ((finalResult != null) && (finalResult.getSimpleResult() != null));
                            if (bResult == true) {
                                sMetaData = finalResult.getSimpleResult()
                                        .toString();
                                sMetaData = String.valueOf(convertFormattedDateToTimestamp(sMetaData));
                            }
                            break;
                        case MetadataKey.USER_METADATA:
                            // The user metadata result is sent as its toString text, with no date
                            // conversion.
                            sKey = finalKey.getArgument("user_metadata_name");
                            bResult = ((finalResult != null) && (finalResult.getUserMetadataResult() != null));
                            if (bResult == true) {
                                sMetaData = finalResult.getUserMetadataResult()
                                        .toString();
                            }
                            break;
                        default:
                            break;
                    }
                    Log.d("AdobePassBridge", "setMetadataStatus : result=" + bResult + " sMetadata=" + sMetaData
                            + " sKey=" + sKey + " metaresult=" + String.valueOf(finalResult));
                    // Runs on the engine queue, so the engine receives the flag, the metadata text
                    // and the key together in one call.
                    nativeSetMetadataStatus(bResult, sMetaData, sKey);
                }
            });
        }
    }

    /**
     * Returns epoch milliseconds from the shared static format. The result is 0 for any parse
     * failure, including a null input.
     */
    private long convertFormattedDateToTimestamp(String formattedDate) {
        /**
         * simpleDateFortmat.parse() will throw an exception when bad time string is provided, in which case 0 is
         * returned.
         */
        long l = 0;
        try {
            // parse throws on text that does not match the pattern. The broad catch then leaves l
            // at its initial 0.
            Date d = mSimpleDateFormat.parse(formattedDate);
            l = d.getTime();
        } catch (Exception e) {
            // do nothing
        }
        return l;
    }

    @Override
    public void navigateToUrl(final String url) {
        // Forwards the library's URL request to the engine queue unchanged, and only when a
        // texture view exists.
        if (mActivity.getTextureView() != null) {
            final String finalUrl = url;
            Log.d("AdobePassBridge", "posting nativeNavigateToURL");
            CYITextureView.postToEngineQueue(new Runnable() {
                @Override
                public void run() {
                    nativeNavigateToURL(finalUrl);
                }
            });
        }
    }

    @Override
    public void sendTrackingData(Event event, ArrayList<String> data) {
        // Only logs the event name. The tracking data list is not forwarded to the engine.
        Log.d("AdobePassBridge", "sendTrackingData for event " + event.toString());
    }

    /**
     * The native methods below are implemented on the engine side. Most are invoked from
     * engine-queue runnables, but nativeDisplayProviders and nativeSelectedProvider are called on
     * the callback thread.
     */
    private native void nativeSetRequestorComplete(boolean bSuccess);
    private native void nativeDisplayProviders(Mvpd[] mvpds);
    private native void nativeSelectedProvider(String id, String logoUrl, String displayName);
    private native void nativeTokenRequestFailed(String resourceId, String errorCode, String errorDescription);
    private native void nativeSetToken(String token, String resourceId);
    private native void nativeSetAuthenticationStatus(boolean bStatus, String errorCode);
    private native void nativePreauthorizedResources(String[] sResources);
    private native void nativeSetMetadataStatus(boolean bResult, String sMetadata, String sKey);
    private native void nativeNavigateToURL(String url);
    private native void nativeCleanUp();

} // class
