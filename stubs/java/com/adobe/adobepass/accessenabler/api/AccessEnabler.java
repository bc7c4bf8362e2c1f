/* Stand-in for Adobe Pass AccessEnabler: a local sign-in service (requestor, providers, authN/authZ tokens, metadata), no network. */
package com.adobe.adobepass.accessenabler.api;

import android.content.Context;

import com.adobe.adobepass.accessenabler.models.Event;
import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.adobe.adobepass.accessenabler.models.Mvpd;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Keeps the requestor, the providers, the selected provider and the tokens of one app, and answers
 * each request at once through the delegate. A provider is signed in when, after it was selected and
 * its login URL handed out, the token fetch that follows the login page's redirect is asked for.
 * <p>
 * The providers are read by the factory from the file named by the system property
 * {@link #PROVIDERS_PROPERTY}, one a line: {@code id|display name|logo URL|resource,resource}
 * (the resources the provider authorizes); blank lines and lines starting with '#' are skipped.
 * Without the property there are no providers.
 */
public class AccessEnabler
{
    /** The login page redirects here when the login is done (URL-encoded). */
    public static final String ADOBEPASS_REDIRECT_URL = "adobepass%3A%2F%2Fandroid.app";

    /** System property naming the providers file. */
    public static final String PROVIDERS_PROPERTY = "adobepass.providers";

    /**
     * getVersion always returns this fixed text in this stub, while the Adobe Pass library reports
     * its own release.
     */
    static final String VERSION = "1.0.0";
    static final String DEFAULT_SERVER_URL = "http://localhost";
    static final String LOGIN_PATH = "/authenticate/saml";
    /**
     * Tokens here get fixed lifetimes, seven days for authentication and one day for
     * authorization, where Adobe Pass takes each token's expiry from its servers.
     */
    static final long AUTHN_TTL_MILLIS = 7L * 24 * 60 * 60 * 1000;
    static final long AUTHZ_TTL_MILLIS = 24L * 60 * 60 * 1000;
    /** The TTL text: a date, a zone name and a numeric offset. */
    static final String TTL_FORMAT = "yyyy/MM/dd HH:mm:ss z Z";

    static final String ERROR_REQUESTOR_NOT_SET = "REQUESTOR_NOT_SET";
    static final String ERROR_NOT_AUTHENTICATED = "NOT_AUTHENTICATED";
    static final String ERROR_UNKNOWN_PROVIDER = "UNKNOWN_PROVIDER";
    static final String ERROR_LOGIN_CANCELLED = "LOGIN_CANCELLED";
    static final String ERROR_NOT_AUTHORIZED = "NOT_AUTHORIZED";

    private final List<Mvpd> providers;
    private final Map<String, Set<String>> entitlements;
    private IAccessEnablerDelegate delegate;

    private String requestorId;
    private String serverUrl = DEFAULT_SERVER_URL;
    /** Selected and sent to its login page, not signed in yet. */
    private Mvpd pendingProvider;
    /** Signed in: the provider, the user and the authentication token's expiry. */
    private Mvpd selectedProvider;
    private String userId;
    private long authNExpiry;
    /** Authorization tokens and their expiries by resource. */
    private final Map<String, String> authZTokens = new HashMap<String, String>();
    private final Map<String, Long> authZExpiries = new HashMap<String, Long>();

    public static class Factory
    {
        /** A new service for the app of the context, with the providers of the providers file. */
        public static AccessEnabler getInstance(Context context) throws AccessEnablerException
        {
            if (context == null)
            {
                throw new AccessEnablerException("No context");
            }
            List<Mvpd> providers = new ArrayList<Mvpd>();
            Map<String, Set<String>> entitlements = new HashMap<String, Set<String>>();
            String file = System.getProperty(PROVIDERS_PROPERTY);
            if (file != null)
            {
                readProviders(file, providers, entitlements);
            }
            return new AccessEnabler(providers, entitlements);
        }

        private static void readProviders(String file, List<Mvpd> providers, Map<String, Set<String>> entitlements)
                throws AccessEnablerException
        {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)))
            {
                String line;
                while ((line = reader.readLine()) != null)
                {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#"))
                    {
                        continue;
                    }
                    String[] fields = line.split("\\|", -1);
                    if (fields.length < 3 || fields[0].trim().isEmpty())
                    {
                        throw new AccessEnablerException("Bad provider line in " + file + ": " + line);
                    }
                    Mvpd mvpd = new Mvpd(fields[0].trim(), fields[1].trim(), fields[2].trim());
                    Set<String> resources = new HashSet<String>();
                    if (fields.length > 3 && !fields[3].trim().isEmpty())
                    {
                        for (String resource : fields[3].split(","))
                        {
                            resources.add(resource.trim());
                        }
                    }
                    providers.add(mvpd);
                    entitlements.put(mvpd.getId(), resources);
                }
            } catch (IOException e)
            {
                throw new AccessEnablerException("Cannot read providers from " + file + ": " + e.getMessage());
            }
        }
    }

    private AccessEnabler(List<Mvpd> providers, Map<String, Set<String>> entitlements)
    {
        this.providers = providers;
        this.entitlements = entitlements;
    }

    public void setDelegate(IAccessEnablerDelegate delegate)
    {
        this.delegate = delegate;
    }

    public String getVersion()
    {
        return VERSION;
    }

    public void setRequestor(String requestorId, String signedRequestorId)
    {
        setRequestor(requestorId, signedRequestorId, new ArrayList<String>());
    }

    /** Accepts a requestor with a signature in Base64; the first URL, if any, serves its login pages. */
    public void setRequestor(String requestorId, String signedRequestorId, ArrayList<String> urls)
    {
        // A requestor is accepted only on a non-empty id and a signature that decodes as Base64,
        // with no server involved, unlike Adobe Pass, which checks the requestor with its servers.
        boolean accepted = requestorId != null && !requestorId.isEmpty() && isBase64(signedRequestorId);
        if (accepted)
        {
            this.requestorId = requestorId;
            serverUrl = DEFAULT_SERVER_URL;
            if (urls != null && !urls.isEmpty() && urls.get(0) != null && !urls.get(0).isEmpty())
            {
                serverUrl = urls.get(0).contains("://") ? urls.get(0) : "http://" + urls.get(0);
            }
        }
        delegate.setRequestorComplete(accepted ? 1 : 0);
    }

    private static boolean isBase64(String text)
    {
        if (text == null || text.isEmpty())
        {
            return false;
        }
        try
        {
            Base64.getDecoder().decode(text);
            return true;
        } catch (IllegalArgumentException e)
        {
            return false;
        }
    }

    private boolean isAuthenticated()
    {
        return selectedProvider != null && System.currentTimeMillis() < authNExpiry;
    }

    public void checkAuthentication()
    {
        if (requestorId == null)
        {
            delegate.setAuthenticationStatus(0, ERROR_REQUESTOR_NOT_SET);
        } else if (isAuthenticated())
        {
            track(true);
            delegate.setAuthenticationStatus(1, null);
        } else
        {
            delegate.setAuthenticationStatus(0, ERROR_NOT_AUTHENTICATED);
        }
    }

    /** Signed in: reports it; a provider selected: its login page; else offers the providers. */
    public void getAuthentication()
    {
        if (requestorId == null)
        {
            delegate.setAuthenticationStatus(0, ERROR_REQUESTOR_NOT_SET);
        } else if (isAuthenticated())
        {
            delegate.setAuthenticationStatus(1, null);
        } else if (pendingProvider != null)
        {
            delegate.navigateToUrl(loginUrl(pendingProvider));
        } else
        {
            delegate.displayProviderDialog(new ArrayList<Mvpd>(providers));
        }
    }

    /** A provider id sends its login page; null cancels the login. */
    public void setSelectedProvider(String providerId)
    {
        if (providerId == null)
        {
            pendingProvider = null;
            delegate.setAuthenticationStatus(0, ERROR_LOGIN_CANCELLED);
            return;
        }
        Mvpd mvpd = findProvider(providerId);
        if (requestorId == null)
        {
            delegate.setAuthenticationStatus(0, ERROR_REQUESTOR_NOT_SET);
        } else if (mvpd == null)
        {
            delegate.setAuthenticationStatus(0, ERROR_UNKNOWN_PROVIDER);
        } else
        {
            pendingProvider = mvpd;
            delegate.navigateToUrl(loginUrl(mvpd));
        }
    }

    private Mvpd findProvider(String providerId)
    {
        for (Mvpd mvpd : providers)
        {
            if (mvpd.getId().equals(providerId))
            {
                return mvpd;
            }
        }
        return null;
    }

    private String loginUrl(Mvpd mvpd)
    {
        try
        {
            return serverUrl + LOGIN_PATH + "?requestor_id=" + URLEncoder.encode(requestorId, "UTF-8")
                    + "&mvpd=" + URLEncoder.encode(mvpd.getId(), "UTF-8") + "&redirect_url=" + ADOBEPASS_REDIRECT_URL;
        } catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** After the login page's redirect: signs the pending provider in; else reports the current status. */
    public void getAuthenticationToken()
    {
        if (pendingProvider != null)
        {
            selectedProvider = pendingProvider;
            pendingProvider = null;
            userId = UUID.randomUUID().toString();
            authNExpiry = System.currentTimeMillis() + AUTHN_TTL_MILLIS;
            authZTokens.clear();
            authZExpiries.clear();
            track(false);
            delegate.setAuthenticationStatus(1, null);
        } else
        {
            checkAuthentication();
        }
    }

    private void track(boolean fromStoredToken)
    {
        delegate.sendTrackingData(new Event(Event.TYPE_AUTHENTICATION), new ArrayList<String>(Arrays.asList(
                "true", selectedProvider.getId(), userId, String.valueOf(fromStoredToken))));
    }

    public void getSelectedProvider()
    {
        delegate.selectedProvider(isAuthenticated() ? selectedProvider : null);
    }

    /** A token when the signed-in provider authorizes the resource, else a failure. */
    public void getAuthorization(String resourceId)
    {
        if (!isAuthenticated())
        {
            delegate.tokenRequestFailed(resourceId, ERROR_NOT_AUTHENTICATED, "No provider is signed in");
        } else if (!entitlements.get(selectedProvider.getId()).contains(resourceId))
        {
            delegate.tokenRequestFailed(resourceId, ERROR_NOT_AUTHORIZED,
                    selectedProvider.getDisplayName() + " does not authorize " + resourceId);
        } else
        {
            Long expiry = authZExpiries.get(resourceId);
            if (expiry == null || expiry <= System.currentTimeMillis())
            {
                // The token is a random UUID made locally and reused until it expires, where Adobe
                // Pass obtains authorization tokens from its servers.
                authZTokens.put(resourceId, UUID.randomUUID().toString());
                authZExpiries.put(resourceId, System.currentTimeMillis() + AUTHZ_TTL_MILLIS);
            }
            delegate.setToken(authZTokens.get(resourceId), resourceId);
        }
    }

    public void checkAuthorization(String resourceId)
    {
        getAuthorization(resourceId);
    }

    /** The resources of the list that the signed-in provider authorizes. */
    public void checkPreauthorizedResources(ArrayList<String> resources)
    {
        ArrayList<String> authorized = new ArrayList<String>();
        if (isAuthenticated())
        {
            for (String resource : resources)
            {
                if (entitlements.get(selectedProvider.getId()).contains(resource))
                {
                    authorized.add(resource);
                }
            }
        }
        delegate.preauthorizedResources(authorized);
    }

    /** TTLs as {@link #TTL_FORMAT} text, user metadata "userID" and "mvpd"; null where there is none. */
    public void getMetadata(MetadataKey key)
    {
        Object simple = null;
        Object user = null;
        if (isAuthenticated())
        {
            switch (key.getKey())
            {
                case MetadataKey.TTL_AUTHN:
                    simple = formatTtl(authNExpiry);
                    break;
                case MetadataKey.TTL_AUTHZ:
                    Long expiry = authZExpiries.get(key.getArgument("resource_id"));
                    if (expiry != null && expiry > System.currentTimeMillis())
                    {
                        simple = formatTtl(expiry);
                    }
                    break;
                case MetadataKey.USER_METADATA:
                    String name = key.getArgument("user_metadata_name");
                    if ("userID".equals(name))
                    {
                        user = userId;
                    } else if ("mvpd".equals(name))
                    {
                        user = selectedProvider.getId();
                    }
                    break;
                default:
                    break;
            }
        }
        delegate.setMetadataStatus(key, new MetadataStatus(simple, user));
    }

    private static String formatTtl(long time)
    {
        SimpleDateFormat format = new SimpleDateFormat(TTL_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(time));
    }

    /** Drops the provider and every token, then reports the signed-out status. */
    public void logout()
    {
        selectedProvider = null;
        pendingProvider = null;
        userId = null;
        authNExpiry = 0;
        authZTokens.clear();
        authZExpiries.clear();
        delegate.setAuthenticationStatus(0, null);
    }
}
