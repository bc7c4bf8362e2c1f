/*
 * Runs AdobePassBridge's sign-in requests against a launched app, calling them by reflection as
 * the engine does and reading from the recorder the answers the bridge sends to the engine.
 * Keystores are made once per class with the JDK keytool. Before each test, a two-provider list is
 * written and named through a system property, the app is launched, the keystores are copied into
 * its files directory and a new bridge is built. Requests follow a fixed order, which signIn
 * replays for tests that need a signed-in user: SetRequestor, GetAuthentication,
 * SetSelectedProvider, the login page's redirect, then GetAuthenticationToken. After each test,
 * the property is cleared and the activity is torn down so that its engine thread stops.
 */
package tv.milevex.auth.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.valdano.base.ApplicationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import enginestub.EngineRecorder;
import testsupport.AppStart;
import tv.milevex.youiengine.CYIActivity;
import tv.milevex.youiengine.EngineRun;

/** The engine's sign-in jobs, run from the app's start through AdobePassBridge as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class AdobePassBridgeTest {
    /**
     * Keystore file names as the engine passes them to SetRequestor.
     */
    private static final String KEYSTORE = "adobepass.p12";
    private static final String EXPIRED_KEYSTORE = "expired.p12";
    /**
     * Store and key password for both keystores.
     */
    private static final String PASS = "storepass";
    /**
     * One day in milliseconds, 86,400,000; the long literal keeps products such as 7 * DAY in long
     * arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Temporary directory, set once per class, that holds the keystores and the provider list.
     */
    private static File sKeyStoreDir;

    private ApplicationActivity activity;
    private AdobePassBridge bridge;

    /** The test's own keystores, made once with keytool: a valid key and one whose certificate expired. */
    @BeforeClass
    public static void makeKeyStores() throws Exception {
        sKeyStoreDir = Files.createTempDirectory("adobepass").toFile();
        keytool(KEYSTORE);
        // This certificate starts ten days back and is valid for one day, so it ended nine days
        // ago.
        keytool(EXPIRED_KEYSTORE, "-startdate", "-10d", "-validity", "1");
    }

    private static void keytool(String name, String... extra) throws Exception {
        // The alias requestor is the one whose certificate later verifies the signature.
        List<String> command = new ArrayList<>(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-keyalg", "RSA", "-keysize", "2048", "-storetype", "PKCS12", "-alias", "requestor",
                "-dname", "CN=requestor", "-storepass", PASS, "-keypass", PASS,
                "-keystore", new File(sKeyStoreDir, name).getPath()));
        command.addAll(Arrays.asList(extra));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The output is drained before waiting, so keytool cannot stall on a full pipe.
        process.getInputStream().readAllBytes();
        // A nonzero exit fails the whole class setup.
        assertEquals(0, process.waitFor());
    }

    @Before
    public void setUp() throws Exception {
        File providers = new File(sKeyStoreDir, "providers.txt");
        // alpha offers live and movie while beta offers only live; the authorization tests rely on
        // beta lacking movie.
        Files.write(providers.toPath(), Arrays.asList(
                "# two providers",
                "alpha|Alpha TV|http://localhost/alpha.png|live,movie",
                "beta|Beta Cable|http://localhost/beta.png|live"));
        // Set before launch, so the access enabler built during launch reads this list.
        System.setProperty(AccessEnabler.PROVIDERS_PROPERTY, providers.getPath());
        activity = AppStart.launch();
        // Copied into the app's files directory so that SetRequestor can name them.
        for (String name : new String[] {KEYSTORE, EXPIRED_KEYSTORE}) {
            Files.copy(new File(sKeyStoreDir, name).toPath(), new File(activity.getFilesDir(), name).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        bridge = newBridge();
    }

    /** Ends the activity as the system would, so that its engine thread stops. */
    @After
    public void tearDown() {
        // Cleared so the next test starts without the property.
        System.clearProperty(AccessEnabler.PROVIDERS_PROPERTY);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
    }

    /** Creates the bridge as the engine does. */
    private AdobePassBridge newBridge() throws Exception {
        // The public constructor that takes the activity and the native pointer 1.
        AdobePassBridge created = AdobePassBridge.class.getConstructor(CYIActivity.class, long.class)
                .newInstance(activity, 1L);
        // Runs whatever the constructor queued before the test calls the bridge.
        AppStart.idle();
        return created;
    }

    /** Calls a bridge method as the engine does; returns its result. */
    private Object invoke(String name, Object... args) throws Exception {
        Object result = EngineRun.call(bridge, name, args);
        // Idles so that the main-looper and engine-queue work the call started has run.
        AppStart.idle();
        return result;
    }

    /**
     * Calls a bridge request and returns the sign-in calls that reached the engine. Earlier tests'
     * engine threads share the engine queue, so an answer may land after idle(): it is waited for.
     */
    private List<String> call(String name, Object... args) throws Exception {
        // Cleared first so that only this request's answers are collected.
        EngineRecorder.clear();
        invoke(name, args);
        List<String> calls = new ArrayList<>();
        // Stops at the first pass that finds an answer, or after two seconds with an empty list,
        // which the tests use to show that a request was dropped.
        for (long end = System.currentTimeMillis() + 2000; calls.isEmpty() && System.currentTimeMillis() < end; ) {
            AppStart.idle();
            for (String call : EngineRecorder.calls()) {
                // Other engine calls, such as the web view bridge's, are left out.
                if (call.startsWith("AdobePassBridge.")) {
                    calls.add(call);
                }
            }
        }
        return calls;
    }

    private static String only(List<String> calls) {
        // The recorded list serves as the failure message.
        assertEquals(calls.toString(), 1, calls.size());
        return calls.get(0);
    }

    /** Sets the requestor, picks the provider and logs in through the web view's redirect. */
    private void signIn(String provider) throws Exception {
        // Each step must answer exactly once, and each later step depends on the earlier ones.
        assertEquals("AdobePassBridge.nativeSetRequestorComplete(true)",
                only(call("SetRequestor", "requestor", KEYSTORE, PASS, "")));
        assertEquals("AdobePassBridge.nativeDisplayProviders([2])", only(call("GetAuthentication")));
        String navigate = only(call("SetSelectedProvider", provider));
        // The greedy capture takes everything up to the last parenthesis, which is the whole login
        // URL.
        Matcher url = Pattern.compile("AdobePassBridge\\.nativeNavigateToURL\\((.*)\\)").matcher(navigate);
        assertTrue(navigate, url.matches());
        // The URL names the requestor and the picked provider.
        assertTrue(url.group(1), url.group(1).contains("/authenticate/saml?requestor_id=requestor&mvpd=" + provider));

        // The engine shows the login page in the bridge's web view; its redirect ends the login.
        Field webViewBridgeField = AdobePassBridge.class.getDeclaredField("mWebView");
        webViewBridgeField.setAccessible(true);
        Object webViewBridge = webViewBridgeField.get(bridge);
        // _loadUrl is private on the web view bridge and is reached by reflection, as the engine
        // calls it.
        Method loadUrl = webViewBridge.getClass().getDeclaredMethod("_loadUrl", String.class);
        loadUrl.setAccessible(true);
        loadUrl.invoke(webViewBridge, url.group(1));
        AppStart.idle();
        Field webViewField = webViewBridge.getClass().getDeclaredField("mWebView");
        webViewField.setAccessible(true);
        WebView webView = (WebView) webViewField.get(webViewBridge);
        // The inner WebView really navigated to the login URL.
        assertEquals(url.group(1), webView.getUrl());
        // Fires the page-load callbacks so the bridge's client sees the login page as loaded.
        Shadows.shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        // Cleared so the redirect's own calls can be checked.
        EngineRecorder.clear();
        // Loading the decoded redirect URL ends the login; the web view bridge reports that URL to
        // the engine, and it must equal the value GetRedirectURL returns.
        webView.loadUrl(URLDecoder.decode(AccessEnabler.ADOBEPASS_REDIRECT_URL, "UTF-8"));
        AppStart.idle();
        assertTrue(EngineRecorder.calls().toString(), EngineRecorder.calls()
                .contains("CYIWebViewBridge.nativeSetLastRequestUrl(" + invoke("GetRedirectURL") + ")"));
        // Fetching the token then reports the user as authenticated.
        assertEquals("AdobePassBridge.nativeSetAuthenticationStatus(true, null)",
                only(call("GetAuthenticationToken")));
    }

    @Test
    public void setRequestorSignsWithTheEngineNamedKeystore() throws Exception {
        assertEquals("AdobePassBridge.nativeSetRequestorComplete(true)",
                only(call("SetRequestor", "requestor", KEYSTORE, PASS, "sp.localhost")));
        // A wrong password or an expired certificate fails before the service is asked.
        assertEquals("AdobePassBridge.nativeSetRequestorComplete(false)",
                only(call("SetRequestor", "requestor", KEYSTORE, "wrong", "")));
        assertEquals("AdobePassBridge.nativeSetRequestorComplete(false)",
                only(call("SetRequestor", "requestor", EXPIRED_KEYSTORE, PASS, "")));

        // The signature is the requestor id signed with the keystore's private key.
        String signature = SigningUtil.getInstance(activity, KEYSTORE, PASS).generateSignature("requestor");
        // The check uses the certificate's public key from the same keystore, with SHA256withRSA
        // over the UTF-8 bytes of the id.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(Files.newInputStream(new File(sKeyStoreDir, KEYSTORE).toPath()), PASS.toCharArray());
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(keyStore.getCertificate("requestor"));
        verifier.update("requestor".getBytes("UTF-8"));
        // The signature comes back Base64 encoded.
        assertTrue(verifier.verify(Base64.getDecoder().decode(signature)));
    }

    @Test
    public void redirectServerAndClientVersion() throws Exception {
        assertEquals("adobepass://android.app", invoke("GetRedirectURL"));
        assertEquals("adobe.com", invoke("GetServerURL"));
        // The client version is the one held by the access enabler the factory returns.
        assertEquals(AccessEnabler.Factory.getInstance(activity).getVersion(), invoke("GetClientVersion"));
    }

    @Test
    public void getAuthenticationSignsInThroughTheLoginPage() throws Exception {
        assertEquals("AdobePassBridge.nativeSetRequestorComplete(true)",
                only(call("SetRequestor", "requestor", KEYSTORE, PASS, "")));
        // Before sign-in, the check fails with NOT_AUTHENTICATED.
        assertEquals("AdobePassBridge.nativeSetAuthenticationStatus(false, NOT_AUTHENTICATED)",
                only(call("CheckAuthentication")));
        signIn("alpha");
        // After signIn, the same check succeeds.
        assertEquals("AdobePassBridge.nativeSetAuthenticationStatus(true, null)", only(call("CheckAuthentication")));
        // A cancelled pick reports the failure.
        assertEquals("AdobePassBridge.nativeSetAuthenticationStatus(false, LOGIN_CANCELLED)",
                only(call("SetSelectedProvider", (Object) null)));
    }

    @Test
    public void selectedProviderBeforeAndAfterSignIn() throws Exception {
        // With no provider picked, all three fields are null.
        assertEquals("AdobePassBridge.nativeSelectedProvider(null, null, null)", only(call("GetSelectedProvider")));
        signIn("beta");
        // The id, logo and display name come from beta's line in the provider list.
        assertEquals("AdobePassBridge.nativeSelectedProvider(beta, http://localhost/beta.png, Beta Cable)",
                only(call("GetSelectedProvider")));
    }

    @Test
    public void authorizationGivesTokenOrFailure() throws Exception {
        // Before sign-in, live is refused with NOT_AUTHENTICATED.
        assertTrue(only(call("GetAuthorization", "live"))
                .startsWith("AdobePassBridge.nativeTokenRequestFailed(live, NOT_AUTHENTICATED, "));
        signIn("beta");
        // beta lists live, so a token of 36 hex and dash characters comes back with the resource
        // name.
        assertTrue(only(call("GetAuthorization", "live")).matches("AdobePassBridge\\.nativeSetToken\\([0-9a-f-]{36}, live\\)"));
        // movie is not in beta's list, so the request fails with NOT_AUTHORIZED.
        assertTrue(only(call("GetAuthorization", "movie"))
                .startsWith("AdobePassBridge.nativeTokenRequestFailed(movie, NOT_AUTHORIZED, "));
    }

    @Test
    public void preauthorizedResourcesReachTheEngine() throws Exception {
        // The String[] below is cast to Object so that it travels as one argument instead of being
        // spread into the varargs.
        signIn("beta");
        assertEquals("AdobePassBridge.nativePreauthorizedResources([1])",
                only(call("CheckPreauthorizedResources", (Object) new String[] {"live", "movie"})));
    }

    @Test
    public void metadataTtlsAndUserMetadata() throws Exception {
        signIn("alpha");
        // Taken before the requests; each expiry is then checked against it to within a minute.
        long now = System.currentTimeMillis();
        // Authorizes movie first so that its metadata exists; alpha lists movie.
        call("GetAuthorization", "movie");
        // The authN expiry must be near now plus seven days, or 604,800,000 ms.
        assertTtl(only(call("GetAuthNMetadata")), "authN", now + 7 * DAY);
        // The movie expiry must be near now plus one day.
        assertTtl(only(call("GetAuthZMetadata", "movie")), "movie", now + DAY);
        // live was not authorized in this test, so its metadata request fails with an empty value.
        assertEquals("AdobePassBridge.nativeSetMetadataStatus(false, , live)", only(call("GetAuthZMetadata", "live")));
        // userID comes back as a 36-character id.
        assertTrue(only(call("GetMetadata", "userID"))
                .matches("AdobePassBridge\\.nativeSetMetadataStatus\\(true, [0-9a-f-]{36}, userID\\)"));
    }

    private static void assertTtl(String call, String key, long expected) {
        // Captures the number before the key, which must lie within 60,000 ms of the expected
        // expiry.
        Matcher ttl = Pattern.compile("AdobePassBridge\\.nativeSetMetadataStatus\\(true, (\\d+), " + key + "\\)")
                .matcher(call);
        assertTrue(call, ttl.matches());
        assertTrue(call, Math.abs(Long.parseLong(ttl.group(1)) - expected) < 60_000);
    }

    @Test
    public void logoutSignsOut() throws Exception {
        signIn("alpha");
        // Logout reports the user as signed out with no error, and a later check sees
        // NOT_AUTHENTICATED.
        assertEquals("AdobePassBridge.nativeSetAuthenticationStatus(false, null)", only(call("Logout")));
        assertEquals("AdobePassBridge.nativeSetAuthenticationStatus(false, NOT_AUTHENTICATED)",
                only(call("CheckAuthentication")));
    }

    @Test
    public void failedFactoryDropsRequests() throws Exception {
        // A line without fields leaves the provider list unreadable.
        Files.write(Paths.get(System.getProperty(AccessEnabler.PROVIDERS_PROPERTY)), Arrays.asList("no fields"));
        Field enabler = AdobePassBridge.class.getDeclaredField("mAccessEnabler");
        enabler.setAccessible(true);
        // The access enabler is held in a static field; clearing it makes the next bridge build it
        // again from the unreadable list.
        enabler.set(null, null);
        bridge = newBridge();
        // With no enabler, the version reads unknown.
        assertEquals("unknown", invoke("GetClientVersion"));
        assertEquals("AdobePassBridge.nativeSetRequestorComplete(false)",
                only(call("SetRequestor", "requestor", KEYSTORE, PASS, "")));
        // Both requests are dropped: call waits its full two seconds and returns nothing.
        assertEquals(0, call("GetAuthentication").size());
        assertEquals(0, call("GetSelectedProvider").size());
    }
}
