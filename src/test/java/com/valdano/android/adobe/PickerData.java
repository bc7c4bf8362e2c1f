/*
 * Supplies what the Authentication tests need without a network. It provides an HTTP server on the
 * loopback interface, started on first use, that serves the bytes in the files map by request
 * path. It also provides a providers file for the sign-in service, a generated signing keystore
 * and a Recorder that turns callbacks into strings. serve fills the map and resets the
 * Authentication singleton and the registered callback; ready also sets the requestor and waits
 * for the config. until pumps the main looper, so callbacks posted to it are delivered while a
 * test waits.
 */
package com.valdano.android.adobe;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adobe.adobepass.accessenabler.models.MetadataKey;
import com.adobe.adobepass.accessenabler.models.MetadataStatus;
import com.sun.net.httpserver.HttpServer;
import com.valdano.android.adobe.ui.TveAuthenticationManager;
import com.valdano.android.adobe.ui.callbacks.ImplTveAuthenticationCallback;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * Test data for the picker: a loopback server with the provider config (five providers in two
 * countries, Echo in dark phase, one more not shown on Android), the helper and geo answers and a
 * logo; the sign-in service's providers file; a password-less signing keystore; and a callback that
 * records what reaches the registered callbacks.
 */
public class PickerData {

    /**
     * A concurrent map, because server threads read it while tests change it, as when a test
     * removes the config to force a 404.
     */
    public static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static String base;
    private static byte[] keystore;
    /**
     * The recorder registered by the last serve, kept so that the next serve can unregister it.
     */
    private static Recorder current;

    public static String url(String path) {
        if (base == null) {
            try {
                // Port 0 lets the system pick a free port, which is read back below to build base.
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", exchange -> {
                    byte[] body = files.get(exchange.getRequestURI().getPath());
                    // A missing path gets 404 with length -1, meaning no body; a known path gets
                    // 200 with its exact length.
                    exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        if (body != null) out.write(body);
                    }
                });
                server.start();
                base = "http://127.0.0.1:" + server.getAddress().getPort();
                File providers = File.createTempFile("providers", ".txt");
                // Each line gives a provider id, its name and, in the last field, its resources:
                // Alpha has live and movie, Bravo and Echo have live, and the rest have none.
                Files.write(providers.toPath(), ("Alpha|Alpha Cable||live,movie\nBravo|Bravo TV||live\n"
                        + "Charlie|Charlie Fiber||\nDelta|Delta Satellite||\nEcho|Echo Net||live\nFoxtrot|Foxtrot||\n")
                        .getBytes(StandardCharsets.UTF_8));
                System.setProperty("adobepass.providers", providers.getPath());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return base + path;
    }

    /**
     * Builds one provider element. For Delta, the system argument closes the Android attribute and
     * adds another, which gives Android="false" visible="all".
     */
    static String mvpd(String id, String system, String name, String country, String order) {
        return "<mvpd id=\"" + id + "\" Android=\"" + system + "\" displayName=\"" + name + "\" country=\"" + country
                + "\" primaryOrder=\"" + order + "\"><picker url=\"" + url("/logo.png") + "\"/><screen zoom=\"far\"/></mvpd>";
    }

    /** Serves the test data and a fresh Authentication whose events reach the returned recorder. */
    public static Recorder serve() throws Exception {
        // The config holds the brand and display name, the geo and helper addresses, and six
        // providers whose order values set the primary list; Delta's order is empty.
        files.put("/mvpd.xml", ("<mvpdConfig brand=\"tnt\" displayName=\"TNT\"><geo url=\"" + url("/geo") + "\"/>"
                + "<mvpdHelper url=\"" + url("/helper") + "\"/>"
                + mvpd("Alpha", "true", "Alpha Cable", "US", "2") + mvpd("Bravo", "true", "Bravo TV", "US,CA", "1")
                + mvpd("Charlie", "true", "Charlie Fiber", "CA", "3") + mvpd("Delta", "false\" visible=\"all", "Delta Satellite", "US", "")
                + mvpd("Echo", "true", "Echo Net", "CA", "4") + mvpd("Foxtrot", "false", "Foxtrot", "US", "5")
                + "</mvpdConfig>").getBytes(StandardCharsets.UTF_8));
        // The helper answer holds the help page address and one dark-phase entry, whose message is
        // shown for Echo.
        files.put("/helper", ("{\"helpUrl\":\"" + url("/help.html") + "\",\"darkPhase\":[{\"mvpd\":\"Echo\","
                + "\"message\":\"Echo Net has left.\"}]}").getBytes(StandardCharsets.UTF_8));
        // The geo answer places the user in CA, and the primary list shows the providers for that
        // country.
        files.put("/geo", "{\"country\":\"CA\"}".getBytes(StandardCharsets.UTF_8));
        files.put("/logo.png", Files.readAllBytes(new File("src/main/res/drawable/cvp_border.png").toPath()));
        // Clears the private singleton field by reflection, so getInstance builds a fresh
        // Authentication for each test.
        Field instance = Authentication.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        TveAuthenticationManager.init(RuntimeEnvironment.getApplication());
        // Unregisters the previous recorder before adding the new one, so old recorders receive no
        // more events.
        TveAuthenticationManager.removeCallback(current);
        current = new Recorder();
        TveAuthenticationManager.addCallback(current);
        return current;
    }

    /** Sets the requestor with the test config and waits until the config is in. */
    public static Recorder ready() throws Exception {
        Recorder recorder = serve();
        setRequestor(keystore());
        // Status 1 on both events means the requestor was set and the config was loaded.
        recorder.await("requestor:1");
        recorder.await("config:1");
        return recorder;
    }

    public static void setRequestor(byte[] keystore) throws Exception {
        Authentication.getInstance().setRequestor(RuntimeEnvironment.getApplication(), "tnt", url("/mvpd.xml"),
                "phone", "TNT", "sp.test", new ByteArrayInputStream(keystore));
    }

    /** A PKCS12 keystore without password holding a new RSA key and its certificate. */
    public static byte[] keystore() throws Exception {
        if (keystore == null) {
            File file = new File(Files.createTempDirectory("ks").toFile(), "k.p12");
            String keytool = System.getProperty("java.home") + "/bin/keytool";
            // keytool from the JDK running the tests makes an RSA key with a CN=test certificate
            // under a store password; waitFor blocks until that process exits.
            new ProcessBuilder(keytool, "-genkeypair", "-alias", "signer", "-keyalg", "RSA", "-dname", "CN=test",
                    "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", "secret1")
                    .inheritIO().start().waitFor();
            KeyStore in = KeyStore.getInstance("PKCS12");
            in.load(new FileInputStream(file), "secret1".toCharArray());
            KeyStore out = KeyStore.getInstance("PKCS12");
            // load(null, null) creates an empty store for the entry to be copied into.
            out.load(null, null);
            out.setKeyEntry("signer", in.getKey("signer", "secret1".toCharArray()), new char[0], in.getCertificateChain("signer"));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The entry and the store both use a zero-length password array, so these bytes open
            // with no password.
            out.store(bytes, new char[0]);
            // Cached, so keytool runs only once per test process.
            keystore = bytes.toByteArray();
        }
        return keystore;
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of 10 ms sleep come to about 10 s. On timeout the method returns quietly and
        // the caller's own assertion reports the failure.
        for (int i = 0; i < 1000; i++) {
            // Idling runs everything posted to the main looper, so callbacks sent there arrive
            // before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
    }

    /** Records the events as text, e.g. "status:1:null", "selected:Alpha". */
    public static class Recorder extends ImplTveAuthenticationCallback {
        /**
         * Tests read the list directly, for example with contains and clear, while add guards its
         * writes with the list's lock.
         */
        public final List<String> events = new ArrayList<>();

        void add(String event) {
            synchronized (events) {
                events.add(event);
            }
        }

        /** The first event starting with the prefix, waiting up to 10 s while the main looper runs. */
        public String await(String prefix) throws InterruptedException {
            // A one-element array, because the lambda cannot assign a local variable.
            String[] found = new String[1];
            until(() -> {
                synchronized (events) {
                    for (String event : events) {
                        if (event.startsWith(prefix)) found[0] = event;
                        // Stops at the first match in the list, so an older event wins over a
                        // newer one with the same prefix.
                        if (found[0] != null) return true;
                    }
                }
                return false;
            });
            synchronized (events) {
                // The message lists the events, so it is built under the lock the callbacks add under.
                assertNotNull(prefix + " in " + events, found[0]);
            }
            return found[0];
        }

        @Override public void setRequestorComplete(int status) { add("requestor:" + status); }
        @Override public void setMvpdConfigStatus(int status) { add("config:" + status); }
        @Override public void displayProviderDialog(ArrayList<Provider> providers) {
            StringBuilder ids = new StringBuilder("providers:");
            // Every id ends with a comma, with (dark) before it for dark-phase providers, so the
            // text always ends with a comma.
            for (Provider provider : providers) ids.append(provider.getMVPD()).append(provider.isInDarkPhase ? "(dark)," : ",");
            add(ids.toString());
        }
        @Override public void navigateToUrl(String url) { add("url:" + url); }
        @Override public void selectedProvider(Provider provider) { add("selected:" + (provider == null ? null : provider.getMVPD())); }
        @Override public void setAuthenticationStatus(int status, String errorCode) { add("status:" + status + ":" + errorCode); }
        @Override public void setToken(String token, String resourceId) { add("token:" + resourceId); }
        @Override public void tokenRequestFailed(String resourceId, String code, String description) { add("tokenFailed:" + resourceId + ":" + code); }
        @Override public void preauthorizedResources(ArrayList<String> ids) { add("preauthorized:" + ids); }
        @Override public void setMetadataStatus(MetadataKey key, MetadataStatus status) { add("metadata:" + key.getKey() + ":" + status.getSimpleResult()); }
        @Override public void showWebView() { add("show"); }
        @Override public void hideWebView() { add("hide"); }
        /**
         * The values map prints in its toString form, for example
         * analytics:PickerView{country=CA}.
         */
        @Override public void onAnalyticsEvent(String type, Map<String, String> values) { add("analytics:" + type + values); }
    }
}
