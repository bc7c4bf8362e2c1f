/*
 * Exercises the Java side of the engine's platform views under Robolectric: CYIAndroidProxyView,
 * CYIWebViewController and CYIWebViewBridge. Each test starts the engine with EngineRun.launch and
 * makes a view as the engine would. It invokes the view's underscore methods by name through
 * EngineRun.call and runs posted work with EngineRun.idle. It then checks either Android view
 * state through Robolectric shadows or the native calls EngineRun records as "Class.method(args)"
 * strings, matched by prefix. Private fields are read with the field helper, and HTTP
 * authentication prompts are faked with AuthRequest. tearDown finishes the engine after every
 * test.
 */
package tv.milevex.youiengine.platform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tv.milevex.youiengine.EngineRun.call;
import static tv.milevex.youiengine.EngineRun.calls;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import tv.milevex.youiengine.CYIActivity;
import tv.milevex.youiengine.CYITextureView;
import tv.milevex.youiengine.EngineRun;

@RunWith(RobolectricTestRunner.class)
public class PlatformViewsTest
{
    /** An HTTP authentication request as the web view hands it over; records the answer. */
    static class AuthRequest extends HttpAuthHandler
    {
        /**
         * Answers are kept in call order, and tests compare the whole list, so a second answer to
         * the same prompt would show up as an extra entry.
         */
        final List<String> answers = new ArrayList<String>();
        @Override public void proceed(String user, String password) { answers.add(user + ":" + password); }
        @Override public void cancel() { answers.add("cancel"); }
    }

    @After
    public void tearDown()
    {
        EngineRun.finish();
    }

    /**
     * Field.toString ends in "DeclaringClass.fieldName", so the loop climbs the superclasses until
     * one declares a field whose text holds "." + name. This reaches private fields declared by a
     * superclass, such as WebView's mProvider.
     */
    private static Object field(Object target, String name) throws Exception
    {
        Class<?> c = target.getClass();
        while (!Arrays.asList(c.getDeclaredFields()).toString().contains("." + name))
            c = c.getSuperclass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    @Test
    public void proxyViewShowsAPlatformViewAndReportsTouchesAndFrames() throws Exception
    {
        final CYIActivity activity = EngineRun.launch();
        // The engine makes the proxy on its own thread and may renew its texture at once.
        final Object[] made = new Object[2];
        // Any throw on the engine thread is caught into made[1], so the test thread can assert on
        // it instead of losing it.
        CYITextureView.processEngineQueue(new Runnable() { public void run() {
            try {
                made[0] = EngineRun.create(CYIAndroidProxyView.class, activity, 42L);
                call(made[0], "_updateSurfaceTextureHandle");
            } catch (Throwable t) {
                made[1] = t;
            }
        }});
        assertNull(made[1]);
        EngineRun.idle();
        CYIAndroidProxyView proxy = (CYIAndroidProxyView) made[0];
        // Two queries for pointer 42: one made while the proxy is created, plus the explicit
        // _updateSurfaceTextureHandle.
        assertEquals(2, calls("CYIAndroidProxyView.nativeGetTextureHandle(42)").size());
        // The proxy is placed as the first child of the activity's platform views layout.
        assertSame(proxy, ((ViewGroup) field(activity, "mPlatformViewsLayout")).getChildAt(0));

        View content = new View(activity);
        call(proxy, "_setPlatformView", content);
        // Per the asserts below, 10 and 20 become the container's translation X and Y, and 300
        // becomes its layout width.
        call(proxy, "_setViewRectangle", 10, 20, 300, 200);
        EngineRun.idle();
        FrameLayout container = (FrameLayout) field(proxy, "mContainer");
        assertSame(container, content.getParent());
        assertEquals(300, container.getLayoutParams().width);
        assertEquals(10f, container.getTranslationX(), 0);
        assertEquals(20f, container.getTranslationY(), 0);
        call(proxy, "_setVisibility", false);
        EngineRun.idle();
        // Hiding gives GONE, not INVISIBLE.
        assertEquals(View.GONE, container.getVisibility());

        long now = SystemClock.uptimeMillis();
        // A touch at (15, 25) inside the placed rectangle is reported to the engine with no
        // arguments.
        proxy.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 15, 25, 0));
        assertEquals(Arrays.asList("CYIAndroidProxyView.nativeOnTouchOccurred()"), calls("CYIAndroidProxyView.nativeOnTouchOccurred"));

        // With texture presentation on, each draw of the container is a new frame for the engine.
        call(proxy, "_toggleTexturePresentation", true);
        EngineRun.idle();
        // One draw of the container into a 300 by 200 bitmap produces exactly one
        // nativeTextureUpdated(42) once the queue is idled.
        container.draw(new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
        EngineRun.idle();
        assertEquals(Arrays.asList("CYIAndroidProxyView.nativeTextureUpdated(42)"), calls("CYIAndroidProxyView.nativeTextureUpdated"));

        call(proxy, "_cleanup");
        EngineRun.idle();
        // After cleanup the proxy no longer has a parent.
        assertNull(proxy.getParent());
    }

    @Test
    public void webViewControllerLoadsNavigatesAuthenticatesAndReportsToTheEngine() throws Exception
    {
        CYIActivity activity = EngineRun.launch();
        CYIWebViewController controller = EngineRun.create(CYIWebViewController.class, activity, 7L);
        EngineRun.idle();
        // The view is announced only after idle, with pointer 7 and the web view as an object
        // argument.
        assertEquals(1, calls("CYIWebViewController.nativeNotifyViewAvailable(7, object)").size());
        WebView webView = (WebView) field(controller, "mWebView");

        call(controller, "_loadUrl", "https://web.test/a");
        EngineRun.idle();
        assertEquals("https://web.test/a", shadowOf(webView).getLastLoadedUrl());
        call(controller, "_loadFile", "data/page.html");
        EngineRun.idle();
        assertEquals("file:///data/page.html", shadowOf(webView).getLastLoadedUrl());
        call(controller, "_loadHTML", "<p>hi</p>");
        EngineRun.idle();
        // HTML text is loaded through loadDataWithBaseURL, not loadUrl.
        assertEquals("<p>hi</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);

        // call returns the method's boxed result, hence the comparison against false and then true
        // once the shadow can go back.
        assertEquals(false, call(controller, "_canNavigateBack"));
        shadowOf(webView).setCanGoBack(true);
        assertEquals(true, call(controller, "_canNavigateBack"));
        call(controller, "_navigateBack");
        call(controller, "_clearCache");
        EngineRun.idle();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertTrue(shadowOf(webView).wasClearCacheCalled());

        // Page events as the web view reports them; a repeated finish is sent once.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, "https://web.test/b", null);
        client.onPageFinished(webView, "https://web.test/b");
        EngineRun.idle();
        // A second finish for the same page, after the first was sent, adds no second
        // nativeNotifyLoadingFinished to the expected list.
        client.onPageFinished(webView, "https://web.test/b");
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://web.test/c");
        AuthRequest auth = new AuthRequest();
        client.onReceivedHttpAuthRequest(webView, auth, "web.test", "members");
        EngineRun.idle();
        // Answers the pending prompt from the line before, which the auth handler records as
        // "ann:pw".
        call(controller, "_authenticate", "ann", "pw");
        AuthRequest refused = new AuthRequest();
        client.onReceivedHttpAuthRequest(webView, refused, "web.test", "members");
        call(controller, "_cancelAuthentication");
        EngineRun.idle();
        // This finish follows the cancelled prompt. The expected list ends in
        // nativeNotifyLoadingCancelled and holds no finish for it.
        client.onPageFinished(webView, "https://web.test/d");
        EngineRun.idle();
        assertEquals(Arrays.asList("ann:pw"), auth.answers);
        assertEquals(Arrays.asList("cancel"), refused.answers);
        // The expected order is started, finished, error text, two auth prompts, cancelled. The
        // nativeNotifyViewAvailable entry is stripped by the helper.
        assertEquals(Arrays.asList(
                "CYIWebViewController.nativeNotifyLoadingStarted(7, https://web.test/b)",
                "CYIWebViewController.nativeNotifyLoadingFinished(7)",
                "CYIWebViewController.nativeNotifyLoadingErrorOccurred(7, no host)",
                "CYIWebViewController.nativeNotifyAuthRequired(7, web.test, members)",
                "CYIWebViewController.nativeNotifyAuthRequired(7, web.test, members)",
                "CYIWebViewController.nativeNotifyLoadingCancelled(7)"),
                callsExceptViewAvailable());

        // A mailto link opens an email app instead of loading.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:help@web.test"));
        // The mailto link starts an activity whose data is the link itself. A true return means
        // the web view does not load it, while the https link returns false.
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:help@web.test", email.getDataString());
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://web.test/e"));

        // Once the engine lets go of the controller, no event reaches it.
        call(controller, "_releaseNativePointer");
        client.onPageStarted(webView, "https://web.test/f", null);
        EngineRun.idle();
        // Both prefixes are summed, so the check fails whether the event was sent with pointer 0
        // or with the old pointer 7.
        assertEquals(0, calls("CYIWebViewController.nativeNotifyLoadingStarted(0").size() + calls("CYIWebViewController.nativeNotifyLoadingStarted(7, https://web.test/f").size());
    }

    @Test
    public void webViewControllerEventsThatWaitForTheEngineStayTrue() throws Exception
    {
        CYIActivity activity = EngineRun.launch();
        // The engine lets go of a controller before the engine thread announces its view.
        CountDownLatch engine = EngineRun.holdEngine();
        // The latch from holdEngine is counted down only after the release. The release is
        // therefore made before the engine thread can announce this controller's view.
        Object released = EngineRun.create(CYIWebViewController.class, activity, 8L);
        call(released, "_releaseNativePointer");
        engine.countDown();
        EngineRun.idle();
        // No announcement at all: the release made before the engine thread ran wins over the
        // queued announcement.
        assertEquals(0, calls("CYIWebViewController.nativeNotifyViewAvailable").size());

        // A page finishes twice and loads again before the engine thread gets to it; then the
        // reload finishes: one finish for each load.
        CYIWebViewController controller = EngineRun.create(CYIWebViewController.class, activity, 7L);
        EngineRun.idle();
        WebView webView = (WebView) field(controller, "mWebView");
        WebViewClient client = shadowOf(webView).getWebViewClient();
        engine = EngineRun.holdEngine();
        client.onPageStarted(webView, "https://web.test/a", null);
        client.onPageFinished(webView, "https://web.test/a");
        client.onPageFinished(webView, "https://web.test/a");
        // While the engine is held, the sequence is started, finished, finished, started. The
        // expected result keeps started and finished, drops the duplicate finish, and keeps the
        // second start.
        client.onPageStarted(webView, "https://web.test/a", null);
        engine.countDown();
        EngineRun.idle();
        client.onPageFinished(webView, "https://web.test/a");
        EngineRun.idle();
        String started = "CYIWebViewController.nativeNotifyLoadingStarted(7, https://web.test/a)";
        String finished = "CYIWebViewController.nativeNotifyLoadingFinished(7)";
        // Four calls: the held sequence yields started, finished, started, and the finish sent
        // after the release completes the second load.
        assertEquals(Arrays.asList(started, finished, started, finished), callsExceptViewAvailable());
    }

    private static List<String> callsExceptViewAvailable()
    {
        List<String> found = calls("CYIWebViewController.nativeNotify");
        // removeAll drops every nativeNotifyViewAvailable entry and leaves the others in recorded
        // order.
        found.removeAll(calls("CYIWebViewController.nativeNotifyViewAvailable"));
        return found;
    }

    @Test
    public void webViewBridgeStartsShowsHidesAndStops() throws Exception
    {
        CYIActivity activity = EngineRun.launch();
        ViewGroup layout = (ViewGroup) activity.getMainLayout();
        CYIWebViewBridge bridge = new CYIWebViewBridge(activity, layout);
        // The bridge calls nativeSetup from its constructor, since no idle runs before this check.
        assertEquals(Arrays.asList("CYIWebViewBridge.nativeSetup()"), calls("CYIWebViewBridge.nativeSetup"));

        call(bridge, "_loadUrl", "https://login.test/start");
        EngineRun.idle();
        WebView webView = (WebView) field(bridge, "mWebView");
        assertEquals("https://login.test/start", shadowOf(webView).getLastLoadedUrl());
        // Loading a URL does not attach the web view. Only _startWebView adds it to the layout
        // given to the constructor.
        assertNull(webView.getParent());
        call(bridge, "_startWebView");
        EngineRun.idle();
        assertSame(layout, webView.getParent());
        assertEquals(View.VISIBLE, webView.getVisibility());
        call(bridge, "_hideWebView");
        EngineRun.idle();
        assertEquals(View.GONE, webView.getVisibility());
        call(bridge, "_showWebView");
        EngineRun.idle();
        assertEquals(View.VISIBLE, webView.getVisibility());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, "https://login.test/form", null);
        client.onPageFinished(webView, "https://login.test/form");
        client.onPageFinished(webView, "https://login.test/form");
        client.onReceivedError(webView, WebViewClient.ERROR_TIMEOUT, "timeout", "https://login.test/slow");
        AuthRequest auth = new AuthRequest();
        client.onReceivedHttpAuthRequest(webView, auth, "login.test", "tv");
        call(bridge, "_authenticate", "bob", "pw");
        // The second answer comes after the prompt was already answered, so the handler records
        // only "bob:pw".
        call(bridge, "_authenticate", "bob", "again");
        assertEquals(Arrays.asList("bob:pw"), auth.answers);
        // Started, finished and error become message events 0, 1 and 2. Each is preceded by the
        // URL it concerns, and the error uses the failing URL /slow. The repeated finish is
        // dropped. subList(2, 9) skips the first two recorded bridge calls, the first of them
        // nativeSetup.
        assertEquals(Arrays.asList(
                "CYIWebViewBridge.nativeSetLastRequestUrl(https://login.test/form)",
                "CYIWebViewBridge.nativePostWebViewMessageEvent(0)",
                "CYIWebViewBridge.nativeSetLastRequestUrl(https://login.test/form)",
                "CYIWebViewBridge.nativePostWebViewMessageEvent(1)",
                "CYIWebViewBridge.nativeSetLastRequestUrl(https://login.test/slow)",
                "CYIWebViewBridge.nativePostWebViewMessageEvent(2)",
                "CYIWebViewBridge.nativeAuthenticationRequired(login.test, tv)"),
                calls("CYIWebViewBridge.native").subList(2, 9));

        // A key pressed and released reaches the page's provider as one press and one release.
        Object provider = field(webView, "mProvider");
        List<String> keys = new ArrayList<String>();
        Class<?> viewDelegate = Class.forName("android.webkit.WebViewProvider$ViewDelegate");
        // The delegate proxy records each method name, and its handler returns the boolean from
        // keys.add.
        Object delegate = Proxy.newProxyInstance(viewDelegate.getClassLoader(), new Class<?>[] { viewDelegate }, (p, m, a) -> keys.add(m.getName()));
        // Swaps WebView's private provider for a proxy that forwards every method to the real
        // provider except getViewDelegate, which returns the recording delegate, so the key calls
        // land in keys.
        ReflectionHelpers.setField(webView, "mProvider", Proxy.newProxyInstance(viewDelegate.getClassLoader(), provider.getClass().getInterfaces(),
                (p, m, a) -> m.getName().equals("getViewDelegate") ? delegate : m.invoke(provider, a)));
        webView.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        webView.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(Arrays.asList("onKeyDown", "onKeyUp"), keys);
        // Restores the real provider, so the back key below goes through the normal path.
        ReflectionHelpers.setField(webView, "mProvider", provider);

        // Back with no history left dismisses the web view.
        webView.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        EngineRun.idle();
        // Index 9 is the entry right after the seven checked above: back with no history posts
        // message event 3, detaches the view and destroys it.
        assertEquals("CYIWebViewBridge.nativePostWebViewMessageEvent(3)", calls("CYIWebViewBridge.native").get(9));
        assertNull(webView.getParent());
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }
}
