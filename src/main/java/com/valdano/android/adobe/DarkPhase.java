/*
 * Loads the provider helper config and applies it. parseDarkPhaseConfig fetches the JSON, stores
 * the help page URL and flags the matching providers as in dark phase, then tells the one
 * registered listener through complete. All state is static and shared by the whole app, so the
 * listener must be set before parsing. The helper URL is only stored here; the caller passes the
 * URL to parse.
 */
package com.valdano.android.adobe;

import android.util.Log;

import com.valdano.android.utils.NetworkClient;
import com.valdano.android.utils.NetworkClientCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The provider helper config named by the provider config's "mvpdHelper" URL: the providers in their
 * dark phase, each with the message shown to its users, and the picker's help page:
 * {"helpUrl": "...", "darkPhase": [{"mvpd": "id", "message": "..."}]}.
 */
public class DarkPhase
{
    private static final String TAG = "DarkPhase";

    /** Told when the helper config has been applied to the providers, or could not be. */
    public interface OnParseDarkPhaseComplete
    {
        void onParseDarkPhaseComplete();
    }

    /**
     * Kept for callers to read back; parseDarkPhaseConfig takes its URL as an argument and does
     * not read this field.
     */
    private static String mvpdHelperUrl;
    private static String helpUrl;
    private static OnParseDarkPhaseComplete listener;

    public static void setOnParseDarkPhaseCompleteListener(OnParseDarkPhaseComplete onParseDarkPhaseComplete)
    {
        listener = onParseDarkPhaseComplete;
    }

    public static void setMvpdHelperUrl(String url)
    {
        mvpdHelperUrl = url;
    }

    public static String getMvpdHelperUrl()
    {
        return mvpdHelperUrl;
    }

    /** The help page named by the helper config, null before it is loaded. */
    public static String getHelpUrl()
    {
        return helpUrl;
    }

    /**
     * Fetches the helper config and marks the listed providers as in dark phase with their message;
     * the listener is told when done. Without a URL, or when the fetch fails, the providers stay as
     * they are.
     */
    public static void parseDarkPhaseConfig(String url, final List<Provider> providers)
    {
        // With no URL there is nothing to apply, but the listener is still told, so the caller's
        // flow continues as after a fetch.
        if (url == null || url.isEmpty())
        {
            complete();
            return;
        }
        new NetworkClient().get(url, new NetworkClientCallback()
        {
            public void onSuccess(String content)
            {
                try
                {
                    JSONObject config = new JSONObject(content);
                    // When the key is absent this gives null, which replaces any help URL from an
                    // earlier parse.
                    helpUrl = config.optString("helpUrl", null);
                    JSONArray dark = config.optJSONArray("darkPhase");
                    // Each entry is matched case-insensitively against every provider, so "abc"
                    // marks a provider "ABC". A missing message becomes an empty string, and flags
                    // are only ever set here, never cleared.
                    for (int i = 0; dark != null && i < dark.length(); i++)
                    {
                        JSONObject entry = dark.getJSONObject(i);
                        for (Provider provider : providers)
                        {
                            if (provider.getMVPD().equalsIgnoreCase(entry.getString("mvpd")))
                            {
                                provider.isInDarkPhase = true;
                                provider.setDarkPhaseMessage(entry.optString("message", ""));
                            }
                        }
                    }
                } catch (JSONException e)
                {
                    // A parse error, such as an entry without "mvpd", ends the loop at that entry;
                    // providers marked before it stay marked.
                    Log.e(TAG, "dark phase config parse failed", e);
                }
                complete();
            }

            public void onFailure(Throwable error, String content)
            {
                Log.e(TAG, "dark phase config download failed", error);
                complete();
            }
        });
    }

    private static void complete()
    {
        if (listener != null)
        {
            listener.onParseDarkPhaseComplete();
        }
    }
}
