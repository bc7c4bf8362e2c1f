/*
 * Opens each picker screen under Robolectric with the provider data PickerData serves. It checks
 * what each screen lists and which screen or result each button leads to. offered runs the
 * Authentication steps that hand providers to the screens and consumes the launch they cause, so
 * nextStarted then sees only launches a screen makes itself. Lists are read back through names,
 * which prints providers by display name and section headers in brackets. The recorder confirms
 * analytics and status events.
 */
package com.valdano.android.adobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.valdano.android.adobe.PickerData.Recorder;
import com.valdano.android.adobe.ui.R;
import com.valdano.android.adobe.ui.TveAuthenticationManager;
import com.valdano.android.adobe.ui.TvePickerDarkPhaseActivity;
import com.valdano.android.adobe.ui.TvePickerHelpActivity;
import com.valdano.android.adobe.ui.TvePickerLoginActivity;
import com.valdano.android.adobe.ui.TvePickerLoginSuccessActivity;
import com.valdano.android.adobe.ui.TvePickerPrimaryListActivity;
import com.valdano.android.adobe.ui.TvePickerProviderNotFoundActivity;
import com.valdano.android.adobe.ui.TvePickerSearchActivity;
import com.valdano.android.adobe.ui.utils.MvpdData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PickerScreensTest {

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Points the intent at the screen and runs setup, which takes the activity through create,
     * start and resume so that its views exist.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static String names(ListAdapter adapter) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Items that are not providers are section letters, printed in brackets, for example
            // [A].
            Object item = adapter.getItem(i);
            names.append(item instanceof Provider ? ((Provider) item).getDisplayName() : "[" + item + "]").append(',');
        }
        return names.toString();
    }

    /** Recorder with the providers offered, as Authentication hands them to the screens. */
    private static Recorder offered() throws Exception {
        Recorder recorder = PickerData.ready();
        Authentication.getInstance().getAuthentication();
        recorder.await("providers:");
        // Consumes the primary list launch that getAuthentication causes, so it does not answer a
        // later nextStarted.
        nextStarted();
        return recorder;
    }

    /** Primary list: the primary providers of the user's country in order; a pick opens its login page or dark-phase message; Help; Back closes. */
    @Test
    public void primaryListShowsTheCountrysProviders() throws Exception {
        Recorder recorder = offered();
        TvePickerPrimaryListActivity list = open(TvePickerPrimaryListActivity.class, new Intent());
        // The grid may appear after setup, so the looper is pumped until the grid exists.
        PickerData.until(() -> list.findViewById(R.id.providersPrimarylist) != null);
        AdapterView<?> grid = list.findViewById(R.id.providersPrimarylist);
        // Geo says CA, so only providers whose countries include CA are listed, ordered by
        // primaryOrder: Bravo 1, Charlie 3, Echo 4. Alpha and Delta are US only.
        assertEquals("Bravo TV,Charlie Fiber,Echo Net,", names((ListAdapter) grid.getAdapter()));
        assertEquals(View.VISIBLE, list.findViewById(R.id.btnMoreProviders).getVisibility());
        recorder.await("analytics:PickerView{country=CA}");

        // Position 2 is Echo, which is in dark phase, so its message screen opens instead of a
        // login page.
        grid.performItemClick(null, 2, 2);
        assertEquals(TvePickerDarkPhaseActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Position 1 is Charlie, which starts its login page and closes the list.
        grid.performItemClick(null, 1, 1);
        assertTrue(recorder.await("url:").contains("mvpd=Charlie"));
        assertEquals(TvePickerLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(list.isFinishing());

        list.findViewById(R.id.btnProvidersHelp).performClick();
        // The help address is the one from the helper answer.
        assertEquals(PickerData.url("/help.html"), nextStarted().getStringExtra(TvePickerHelpActivity.TARGET_URL));
        list.onBackPressed();
        // Back counts as a cancelled login and closes the picker.
        recorder.await("status:0:LOGIN_CANCELLED");
        recorder.await("analytics:PickerClose");
    }

    /** Search: all providers under A-Z sections, filtered by prefix; a pick opens its login page; the two buttons. */
    @Test
    public void searchFiltersProvidersUnderSections() throws Exception {
        Recorder recorder = offered();
        TvePickerSearchActivity search = open(TvePickerSearchActivity.class, new Intent());
        AdapterView<?> list = search.findViewById(R.id.providersSearchlist);
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        // Shows all five offered providers, each after a header for its first letter; Foxtrot is
        // never offered.
        assertEquals("[A],Alpha Cable,[B],Bravo TV,[C],Charlie Fiber,[D],Delta Satellite,[E],Echo Net,", names(adapter));
        ((EditText) search.findViewById(R.id.providerSearch)).setText("ch");
        // Filtering may finish later. The two rows are the C header and Charlie Fiber, so the
        // lowercase text matched a capitalised name.
        PickerData.until(() -> adapter.getCount() == 2);
        assertEquals("[C],Charlie Fiber,", names(adapter));
        // Headers are disabled, so they cannot be picked.
        assertFalse(adapter.isEnabled(0));

        // Position 1 is Charlie, under the C header.
        list.performItemClick(null, 1, 1);
        assertTrue(recorder.await("url:").contains("mvpd=Charlie"));
        // Takes the login launch, so the next check sees the launch made by the button.
        nextStarted();
        search.findViewById(R.id.viewTopTvProviders).performClick();
        assertEquals(TvePickerPrimaryListActivity.class.getName(), nextStarted().getComponent().getClassName());
        search.findViewById(R.id.dontSeeMyTvProvider).performClick();
        assertEquals(TvePickerProviderNotFoundActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Search without provider data, as after a process restart: an empty list. */
    @Test
    public void searchWithoutProviderDataShowsNone() throws Exception {
        PickerData.ready();
        // With the stored providers cleared, the search list has no rows at all, not even headers.
        new MvpdData().setSerializedData(null);
        TvePickerSearchActivity search = open(TvePickerSearchActivity.class, new Intent());
        assertEquals(0, ((AdapterView<?>) search.findViewById(R.id.providersSearchlist)).getAdapter().getCount());
    }

    /** Login: the login page in the manager's web view, shown when loaded; on redirect the success step with the provider. */
    @Test
    public void loginScreenShowsThePageAndMovesOnWhenSignedIn() throws Exception {
        Recorder recorder = PickerData.ready();
        // Selecting Alpha queues the login screen's intent, which is then opened directly.
        Authentication.getInstance().setSelectedProvider("Alpha");
        TvePickerLoginActivity login = open(TvePickerLoginActivity.class, nextStarted());
        WebView webView = TveAuthenticationManager.getWebView(login);
        assertEquals(login.getIntent().getStringExtra("url"), shadowOf(webView).getLastLoadedUrl());
        // The manager's shared web view is reused and attached inside the screen's container.
        assertEquals(login.findViewById(R.id.providerLoginView), webView.getParent());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // First a page off the sign-in server, then the redirect, as in AuthenticationTest.login.
        client.onPageFinished(webView, "https://login.provider.test/form");
        client.shouldOverrideUrlLoading(webView, "adobepass://android.app");
        recorder.await("hide");
        // The success step is started for a result, so it is read from the activity's own queue
        // rather than the application's.
        Intent success = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(TvePickerLoginSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("Alpha", ((Provider) success.getSerializableExtra("mvpd")).getMVPD());

        login.findViewById(R.id.btnTopProviders).performClick();
        assertEquals(TvePickerPrimaryListActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    /** Success saves the provider and reports it; dark phase shows its message; not found and help close. */
    @Test
    public void successDarkPhaseNotFoundAndHelpScreens() throws Exception {
        Recorder recorder = PickerData.ready();
        // A provider built by hand with a dark-phase message, so these screens need no earlier
        // selection.
        Provider echo = new Provider("Echo");
        echo.setDarkPhaseMessage("Echo Net has left.");

        Activity success = open(TvePickerLoginSuccessActivity.class, new Intent().putExtra("mvpd", echo));
        // The success screen stores the provider id under the provider key in the default
        // preferences.
        assertEquals("Echo", PreferenceManager.getDefaultSharedPreferences(success).getString("provider", null));
        recorder.await("analytics:MvpdSignInSuccess{mvpd=Echo}");
        success.findViewById(R.id.watchNow).performClick();
        assertTrue(success.isFinishing());

        Activity dark = open(TvePickerDarkPhaseActivity.class, new Intent().putExtra("mvpd", echo));
        assertEquals("Echo Net has left.", ((TextView) dark.findViewById(R.id.txtDarkMessage)).getText().toString());
        dark.findViewById(R.id.btnOkBack).performClick();
        // OK on the dark-phase screen cancels, with LoadPicker set to true in the result intent.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dark).getResultCode());
        assertTrue(shadowOf(dark).getResultIntent().getBooleanExtra("LoadPicker", false));

        Activity notFound = open(TvePickerProviderNotFoundActivity.class, new Intent());
        recorder.await("analytics:MvpdNotFound");
        notFound.findViewById(R.id.btnBackToProviders).performClick();
        assertTrue(notFound.isFinishing());

        Activity help = open(TvePickerHelpActivity.class, new Intent().putExtra(TvePickerHelpActivity.TARGET_URL, "http://127.0.0.1/h"));
        WebView page = help.findViewById(R.id.webviewHelp);
        assertEquals("http://127.0.0.1/h", shadowOf(page).getLastLoadedUrl());
        // The help screen hides its own help button.
        assertEquals(View.INVISIBLE, help.findViewById(R.id.btnProvidersHelp).getVisibility());
        help.findViewById(R.id.btnProvidersClose).performClick();
        assertTrue(help.isFinishing());
        // Without a target address, the help screen finishes at once.
        assertTrue(open(TvePickerHelpActivity.class, new Intent()).isFinishing());
    }
}
