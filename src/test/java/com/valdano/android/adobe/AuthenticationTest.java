/*
 * Drives Authentication end to end under Robolectric, against PickerData's loopback server, and
 * records callbacks through its Recorder. Each test starts from PickerData.ready or serve, which
 * resets the singleton and registers a fresh recorder, so no state carries over between tests. The
 * login helper takes a provider from selection through the login page to the redirect that
 * completes sign-in, and a later test builds on it. Assertions read recorder events by prefix, and
 * read launched screens from the shadow application's queue of started intents.
 */
package com.valdano.android.adobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.valdano.android.adobe.PickerData.Recorder;
import com.valdano.android.adobe.ui.TveAuthenticationManager;
import com.valdano.android.adobe.ui.TvePickerLoginActivity;
import com.valdano.android.adobe.ui.TvePickerPrimaryListActivity;
import com.valdano.android.adobe.ui.utils.MvpdData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {

    /**
     * Takes the next launch from Robolectric's queue of started activities, so each call consumes
     * one launch.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Set the requestor, then get authentication: the config's providers, dark phase marked, open the primary list. */
    @Test
    public void setRequestorLoadsConfigAndOffersItsProviders() throws Exception {
        Recorder recorder = PickerData.ready();
        Authentication auth = Authentication.getInstance();
        assertTrue(auth.isRequestorSet());
        assertEquals("TNT", auth.getDisplayName());

        auth.checkAuthentication();
        assertEquals("status:0:NOT_AUTHENTICATED", recorder.await("status:"));
        auth.getAuthentication();
        // Foxtrot is absent because its config sets Android to false. Delta also has false, but it
        // carries an extra visible attribute and is kept. Echo is marked dark from the helper
        // answer.
        assertEquals("providers:Alpha,Bravo,Charlie,Delta,Echo(dark),", recorder.await("providers:"));
        // The five offered providers are also stored in MvpdData for the picker screens.
        assertEquals(5, MvpdData.getSerializedData().size());
        assertEquals(TvePickerPrimaryListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** A keystore that cannot sign fails the requestor; a config that cannot be fetched is reported unavailable. */
    @Test
    public void badKeystoreAndMissingConfigAreReported() throws Exception {
        Recorder recorder = PickerData.serve();
        // With the config file removed, the server answers 404 for it.
        PickerData.files.remove("/mvpd.xml");
        // Three bytes do not form a readable keystore, so the requestor fails with status 0.
        PickerData.setRequestor(new byte[] {1, 2, 3});
        assertEquals("requestor:0", recorder.await("requestor:"));
        // The config is still fetched and reported unavailable, even though the requestor failed.
        assertEquals("config:" + Authentication.STATUS_MVPD_CONFIG_UNAVAILABLE, recorder.await("config:"));
        assertFalse(Authentication.getInstance().isRequestorSet());
    }

    /** Select a provider: its login page opens; the page is shown when off the sign-in server, hidden on redirect. */
    @Test
    public void selectedProviderLogsInThroughTheLoginPage() throws Exception {
        Recorder recorder = PickerData.ready();
        login(recorder, "Alpha");
        assertEquals("selected:Alpha", recorder.await("selected:"));
        assertTrue(recorder.events.contains("show"));
        assertTrue(recorder.events.contains("hide"));
    }

    static void login(Recorder recorder, String mvpd) throws Exception {
        Authentication.getInstance().getSelectedProvider();
        assertEquals("selected:null", recorder.await("selected:"));
        // Events are cleared here, so the show and hide events the callers check come only from
        // this login.
        recorder.events.clear();
        Authentication.getInstance().setSelectedProvider(mvpd);
        // substring(4) drops the "url:" prefix, which leaves the address passed to navigateToUrl.
        String url = recorder.await("url:").substring(4);
        Intent login = nextStarted();
        assertEquals(TvePickerLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(url, login.getStringExtra("url"));

        WebView webView = TveAuthenticationManager.getWebView(RuntimeEnvironment.getApplication());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A page that finishes on the sign-in server itself, at the same address over https, does
        // not show the web view.
        client.onPageFinished(webView, url.replace("http://", "https://"));
        assertFalse(recorder.events.contains("show"));
        // A page on another host shows the web view; the adobepass redirect then completes login
        // with status 1 and a null error code.
        client.onPageFinished(webView, "https://login.provider.test/form");
        client.shouldOverrideUrlLoading(webView, "adobepass://android.app");
        assertEquals("status:1:null", recorder.await("status:"));
    }

    /** After login: token, authorization, preauthorized resources, metadata, logout. */
    @Test
    public void signedInUserGetsTokensAndMetadataUntilLogout() throws Exception {
        Recorder recorder = PickerData.ready();
        login(recorder, "Bravo");
        Authentication auth = Authentication.getInstance();
        auth.getAuthorization("live");
        // The prefix "token" would also match tokenFailed events, but none exist yet at this
        // point.
        assertEquals("token:live", recorder.await("token"));
        auth.checkAuthorization("movie");
        // Bravo's line in the providers file lists only live, so movie is refused.
        assertEquals("tokenFailed:movie:NOT_AUTHORIZED", recorder.await("tokenFailed"));
        auth.checkPreauthorizedResources(new ArrayList<>(Arrays.asList("live", "movie")));
        assertEquals("preauthorized:[live]", recorder.await("preauthorized:"));
        auth.getMetadata(new MetadataKey(MetadataKey.TTL_AUTHN));
        // Only the form of the result is checked: four digits and then a slash.
        assertTrue(recorder.await("metadata:0:").matches("metadata:0:\\d{4}/.*"));

        recorder.events.clear();
        auth.logout();
        assertEquals("status:0:null", recorder.await("status:"));
        auth.getAuthenticationToken();
        // Since the clear, the events still include status:0:null, which await would return first
        // for "status:". The longer prefix selects the NOT_AUTHENTICATED event instead.
        assertEquals("status:0:NOT_AUTHENTICATED", recorder.await("status:0:N"));
    }
}
