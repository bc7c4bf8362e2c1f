/*
 * Hosts the app's screen on top of CYIActivity and connects its native engine to Java-side
 * services. onCreate starts a background advertising-id lookup, registers a BelsarioBridge with
 * BelsarioRemoteAdapter, builds the Kochava, Helpshift, ComScore and geolocation bridges, and then
 * calls nativeOnCreate. onPause and onResume pause and resume the Belsario and location bridges
 * and release or take audio focus. onResume then reads the current intent for a deep link and
 * hands it to native code once. A flag written in onSaveInstanceState decides whether a recreated
 * activity starts the remote SDK, and the underscore-prefixed helpers run casting, orientation,
 * email and app-launch actions.
 */
package com.valdano.base;

import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Settings.Secure;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.krux.androidsdk.aggregator.KruxEventAggregator;

import java.util.List;

import tv.belsario.api.CastIconProxy;
import tv.belsario.api.BelsarioContext;
import tv.belsario.screen.api.Belsario;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.milevex.youiengine.CYIActivity;

public class ApplicationActivity extends CYIActivity {
    private final static String LOG_TAG = "ApplicationActivity";
    /**
     * Assigned early in onCreate. onPause, onResume, the cast click and the adapter methods all
     * dereference it, so they rely on onCreate having run first.
     */
    private BelsarioBridge m_belsarioBridge;
    private KochavaBridge m_kochavaBridge;
    private HelpshiftBridge m_helpshiftBridge;


    /**
     * Static, so it is shared by every instance and outlives a recreated activity within the same
     * process. Only _broadcastIntent writes it.
     */
    private static boolean s_bUserSignedIn = false;

    public static boolean IsSignedIn(){
        return s_bUserSignedIn;
    }

    /**
     * Lets _setBelsarioVideoAdapters detect a still-registered set and remove it before
     * registering a new one.
     */
    private boolean m_bIsBelsarioVideoAdapterSet = false;
    /**
     * Sticky: the OR-assignments in _playBelsario and _onBelsarioCastIconClicked keep it true once
     * any check passes, for the life of this instance.
     */
    private boolean m_bHasUpdatedPlayServices = false;
    private GeoLocationBridge m_geoLocationBridge;
    private BelsarioStopButtonAdapter m_belsarioStopButtonAdapter;

    private ComScoreBridge m_comScoreBridge;


    /* Krux */
    private static final String KRUX_ID_ANDROID = "YOUR_KRUX_CONFIG_ID";
    private static final String EMPTY_ADVERTISING_ID = "00000000-0000-0000-0000-000000000000";
    /**
     * Written on the main thread by fetchGoogleAdvertisingId's onPostExecute. It stays null until
     * the lookup finishes, and also if the lookup fails.
     */
    private static String googleAdvertisingId = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        // KruxEventAggregator initialize
        boolean isAAIDProvider = true;
        KruxEventAggregator.initialize(this, KRUX_ID_ANDROID, null, isAAIDProvider);

        // Fire-and-forget: onCreate does not wait, so googleAdvertisingId is usually still null
        // when the rest of onCreate runs.
        fetchGoogleAdvertisingId(getApplicationContext());

        // Setup callbacks for Belsario Remote SDK
        m_belsarioBridge = new BelsarioBridge();
        // The bridge is registered before any Belsario initialization below.
        BelsarioRemoteAdapter.GetInstance().SetBridge(m_belsarioBridge);

        // Initialize Belsario only when the activity is recreated from saved state and not running on a TV
        if(savedInstanceState != null && savedInstanceState.getBoolean(ACTIVITY_SAVED)) {
            // ACTIVITY_SAVED is only present after onSaveInstanceState ran, so a fresh launch
            // never reaches this block.
            runOnUiThread(new Runnable() {
                public void run() {
                    UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                    if(uiModeManager.getCurrentModeType() != Configuration.UI_MODE_TYPE_TELEVISION) {
                        BelsarioUtils.InitializeRemoteSDK();
                    }
                }
            });
        }

        // Initialize kochava bridge
        m_kochavaBridge = new KochavaBridge(getApplicationContext());

        // Initialize Helpshift bridge
        m_helpshiftBridge = new HelpshiftBridge(getApplication(), this);

        m_comScoreBridge = new ComScoreBridge();

        m_geoLocationBridge = new GeoLocationBridge(this);

        // Called after every bridge field is assigned, so anything it triggers sees them non-null.
        nativeOnCreate();

        Log.d(LOG_TAG, "onCreate() end");
    }

    /**
     * Both orientation helpers post to the UI thread, so they can be called from any thread; the
     * request itself is applied there.
     */
    private void _orientLandscape(){
        runOnUiThread( new Runnable(){
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
    }

    private void _orientPortrait(){
        runOnUiThread( new Runnable(){
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
    }

    @Override
    protected void onPause()
    {
        Log.d(LOG_TAG, "onPause()");
        super.onPause();

        // Mirrors onResume in reverse: Belsario is told the view disappeared, and location updates
        // pause.
        m_belsarioBridge.ViewDidDisappear();
        m_geoLocationBridge.Pause();

        AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        if (am != null)
        {
            // Uses the same null listener that onResume passed to requestAudioFocus, so it
            // releases that request.
            am.abandonAudioFocus(null);
        }
        Log.d(LOG_TAG, "onPause() end");
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        Log.v(LOG_TAG, "onDestroy() end");
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        Log.d(LOG_TAG, "onNewIntent : " + intent.toString() + " : " + intent.getAction());
        super.onNewIntent(intent);

        // Set the activity's "current" intent
        setIntent(intent);
    }

    @Override
    protected void _onBootCompleted() {

    }

    @Override
    protected void onResume()
    {
        Log.d(LOG_TAG, "onResume()");
        super.onResume();

        m_belsarioBridge.ViewDidAppear();
        m_geoLocationBridge.Resume();

        // request audio focus
        AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        if (am != null)
        {
            // Asks for lasting focus on the music stream. A denial is only logged; the rest of
            // onResume still runs.
            int result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            if( result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED )
            {
                Log.e(LOG_TAG, "Failed to request audio focus!");
            }
        }
        // Runs after the bridges resume, so any deep link is handled with Belsario already told the
        // view appeared.
        handleBelsarioIntent();
        Log.d(LOG_TAG, "onResume() end");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by onCreate when the activity is recreated, to decide whether to start the
        // remote SDK.
        outState.putBoolean(ACTIVITY_SAVED, true);
    }

    /**
     * Returns this package's versionName. If the lookup throws NameNotFoundException, the message
     * is logged and the initial value is returned.
     */
    String _getAppVersion()
    {
        String appVersion = "";
        Context ctx = getApplicationContext();
        PackageManager manager = ctx.getPackageManager();
        String name = ctx.getPackageName();
        try
        {
            appVersion = manager.getPackageInfo(name, 0).versionName;
        }
        catch (NameNotFoundException e)
        {
            Log.e(LOG_TAG, e.getMessage());
        }
         return appVersion;
    }

    /**
     * Avoids repeating the maker, and startsWith is case-sensitive. Manufacturer "abc" with model
     * "abc 5" gives "ABC 5", and with model "Z5" gives "ABC Z5". Manufacturer "ABC" with model
     * "abc 5" gives "ABC ABC 5".
     */
    String _getDeviceType()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        if (model.startsWith(manufacturer)) {
            return model.toUpperCase();
        } else {
            return manufacturer.toUpperCase() + " " + model.toUpperCase();
        }
    }

    /**
     * Reads the ANDROID_ID value from the secure settings of the given context.
     */
    private static String _getDeviceId(Context context) {
        return Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);

    }

    /**
     * Until the background fetch stores a non-null id, this returns EMPTY_ADVERTISING_ID. A call
     * made right after onCreate will usually get that fallback.
     */
    private static String _getIdentifierForAdvertisers(){
        String advertisingId = EMPTY_ADVERTISING_ID;
        if(googleAdvertisingId != null){
            advertisingId = googleAdvertisingId;
        }
        return advertisingId;
    }

    /**
     * getAdvertisingIdInfo runs in doInBackground because Play services forbids calling it on the
     * main thread. Any exception is printed and leaves advertId null. onPostExecute stores
     * whatever came back, null included. Each call starts a new task, and the last one to finish
     * sets the static field.
     */
    private static void fetchGoogleAdvertisingId(final Context context) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            String advertId = null;

            @Override
            protected String doInBackground(Void... unused) {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    advertId = adInfo.getId();
                } catch (Exception  e) {
                    e.printStackTrace();
                }
                return advertId;
            }

            @Override
            protected void onPostExecute(String id) {
                googleAdvertisingId = id;
            }
        };
        task.execute();
    }


    /**
     * For isFireTV devices, a missing limit_ad_tracking setting makes getInt return the default 2.
     * For other devices, this returns ANDROID_ID and ignores googleAdvertisingId.
     */
    private static String _getAdvertisingId(Context context) {
        Log.d(LOG_TAG, "calling getAdvertisingId");
        String adIdentifier;

        if (TurnerBaseUtils.isFireTV()) {
            int lmtFlag = Settings.Secure.getInt(context.getContentResolver(),
                    "limit_ad_tracking", 2);
            // 0 = tracking allowed, report advertising_id
            // 2 = setting missing, report device id
            // otherwise = tracking limited, report empty advertising id
            if (lmtFlag == 0) {
                Log.d(LOG_TAG, "getting getAdvertisingId");
                adIdentifier = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
            } else if (lmtFlag == 2) {
                Log.d(LOG_TAG, "missing getAdvertisingId");
                adIdentifier = _getDeviceId(context);
            } else {
                Log.d(LOG_TAG, "empty getAdvertisingId");
                adIdentifier = EMPTY_ADVERTISING_ID;
            }

        } else {
            Log.d(LOG_TAG, "default getAdvertisingId");
            adIdentifier = _getDeviceId(context);
        }
        return adIdentifier;
    }

    /**
     * moveTaskToBack(true) sends the whole task to the background without finishing the activity,
     * so it stays alive for a later return.
     */
    void _closeApp()
    {
        runOnUiThread(new Runnable() {
            public void run() {
                moveTaskToBack(true);
            }
        });
    }

    /**
     * The flag is stored before the broadcast is sent, so IsSignedIn already reports the new value
     * to anything the broadcast reaches.
     */
    void _broadcastIntent(Context context, boolean bUserSignedIn){
        s_bUserSignedIn = bUserSignedIn;
        CustomIntentBroadcaster.broadcast(context);
    }

    void _playBelsario(String GUID, String title, String imageURL, String streamURL, String mediaToken,
                     String franchise, String showId, String season, String episode, String videoType,
                     String mvpd, String mediaId, String adobeToken, String adobeHashId,
                     String aspenId, boolean bUsePreviewContent, boolean bPreview,
                     boolean bDisablePrerollAd, boolean bShowCallToAction, boolean bIsLive,
                     long nPreviewDuration, long nProgressMs, String lander) {

        m_bHasUpdatedPlayServices |= TurnerBaseUtils.checkAndUpdatePlayServices(this);

        // On isFireTV devices, playback proceeds even when the Play services check failed.
        // Elsewhere, a failed check only logs and nothing plays.
        if(!m_bHasUpdatedPlayServices && !TurnerBaseUtils.isFireTV()) {
            Log.e(LOG_TAG, "Play services is out of date!");
        } else {
            TurnerBelsarioVideoMetadata belsarioMetadata = new TurnerBelsarioVideoMetadata();
            belsarioMetadata.setGUID(GUID);
            belsarioMetadata.setTitle(title);
            belsarioMetadata.setImageURL(imageURL);
            belsarioMetadata.setStreamURL(streamURL);
            belsarioMetadata.setMediaToken(mediaToken);
            belsarioMetadata.setFranchise(franchise);
            belsarioMetadata.setShowId(showId);
            belsarioMetadata.setSeason(season);
            belsarioMetadata.setEpisode(episode);
            belsarioMetadata.setVideoType(videoType);
            belsarioMetadata.setMVPD(mvpd);
            belsarioMetadata.setMediaId(mediaId);
            belsarioMetadata.setAdobeToken(adobeToken);
            belsarioMetadata.setAdobeHashId(adobeHashId);
            belsarioMetadata.setAspenId(aspenId);
            belsarioMetadata.setUsePreviewContent(bUsePreviewContent);
            belsarioMetadata.setIsPreview(bPreview);
            belsarioMetadata.setIsDisablePrerollAd(bDisablePrerollAd);
            belsarioMetadata.setShowCallToAction(bShowCallToAction);
            belsarioMetadata.setLive(bIsLive);
            belsarioMetadata.setPreviewDuration(nPreviewDuration);
            belsarioMetadata.setLander(lander);

            // nProgressMs is not set on the metadata; it goes to smartPlay as a separate argument.
            BelsarioContext.getInstance().smartPlay(this, belsarioMetadata, nProgressMs);
        }
    }

    /**
     * Returns true once startActivity returns, which means a chooser (with an empty title) opened,
     * not that a message was sent. Only ActivityNotFoundException is caught and yields false.
     */
    boolean _openEmail(String addr, String subject, String message)
    {
        boolean bDidHandle = false;

        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/plain");
        email.putExtra(Intent.EXTRA_EMAIL, new String[] { addr });
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, message);

        try
        {
            startActivity(Intent.createChooser(email, ""));
            bDidHandle = true;
        }
        catch (ActivityNotFoundException nf)
        {
        }

        return bDidHandle;
    }

    void _onBelsarioCastIconClicked() {

        m_bHasUpdatedPlayServices |= TurnerBaseUtils.checkAndUpdatePlayServices(this);

        // Unlike _playBelsario, there is no Fire TV exemption here, so the click needs a passing
        // Play services check.
        if(m_bHasUpdatedPlayServices) {
            CastIconProxy castIconProxy = m_belsarioBridge.getCastIconProxy();
            // A null proxy from the bridge drops the click silently.
            if (castIconProxy != null) {
                castIconProxy.performClick(this);
            }
        } else {
            Log.e(LOG_TAG, "Play services is out of date!");
        }
    }

    /**
     * The argument is parsed as a URI and opened with ACTION_VIEW. The result is false only when
     * no activity handles it; other exceptions from startActivity propagate.
     */
    boolean _openApp(String sActivityName)
    {
        boolean bDidHandle = false;

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sActivityName));

        try
        {
            startActivity(intent);
            bDidHandle = true;
        }
        catch (ActivityNotFoundException nf)
        {

        }

        return bDidHandle;
    }

    /**
     * Resolves the same ACTION_VIEW intent that _openApp builds. A non-empty match list, such as
     * one activity, gives true.
     */
    boolean _isAppInstalled(String sActivityName)
    {
        Context ctx = getApplicationContext();
        PackageManager pm = ctx.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sActivityName));

        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
        return activities.size() > 0;
    }

    private void _setBelsarioVideoAdapters(String guid, String imageURL, boolean isLive) {
        if(m_bIsBelsarioVideoAdapterSet) {
            Log.d(LOG_TAG, "_setBelsarioVideoAdapters() called before _removeBelsarioVideoAdapters(). Removing adapters first...");
            // Removing first keeps Belsario from holding two video, ad or stop-button adapters at
            // once.
            _removeBelsarioVideoAdapters();
        }

        Log.d(LOG_TAG, "_setBelsarioVideoAdapters()");

        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setGUID(guid);
        videoInfo.setImageURL(imageURL);
        videoInfo.setLive(isLive);

        BelsarioVideoAdapter belsarioVideoAdapter = new BelsarioVideoAdapter(m_belsarioBridge);
        BelsarioAdAdapter belsarioAdAdapter = new BelsarioAdAdapter();
        // Kept in a field because _removeBelsarioVideoAdapters must pass this same instance to
        // removeAdapter.
        m_belsarioStopButtonAdapter = new BelsarioStopButtonAdapter(m_belsarioBridge);

        // The bridge receives the adapters before Belsario registers them, so the bridge already
        // holds them when the registration calls below run.
        m_belsarioBridge.setBelsarioVideoAdapter(belsarioVideoAdapter, belsarioAdAdapter);

        Belsario.getInstance().setVideoAdapter(this, videoInfo, belsarioVideoAdapter);
        Belsario.getInstance().setAdAdapter(belsarioAdAdapter);
        Belsario.getInstance().addAdapter(m_belsarioStopButtonAdapter);


        // Set last, after every adapter is registered with Belsario.
        m_bIsBelsarioVideoAdapterSet = true;
    }

    private void _removeBelsarioVideoAdapters() {
        Log.d(LOG_TAG, "_removeBelsarioVideoAdapters()");

        Belsario.getInstance().removeVideoAdapter();
        Belsario.getInstance().removeAdAdapter();
        Belsario.getInstance().removeAdapter(m_belsarioStopButtonAdapter);
        // Cleared so a later removal cannot pass this stale instance again.
        m_belsarioStopButtonAdapter = null;
        // The bridge drops its adapter references after Belsario does, the reverse of the order in
        // _setBelsarioVideoAdapters.
        m_belsarioBridge.removeBelsarioVideoAdapter();

        m_bIsBelsarioVideoAdapterSet = false;
    }

    private void handleBelsarioIntent() {
        final Intent intent = getIntent();
        final Bundle bundle = intent.getExtras();
        // The boot flag takes precedence: with IsBootBelsarioInitiated present, the guid and other
        // extras are not read.
        if( intent.getExtras() != null && intent.getExtras().containsKey("IsBootBelsarioInitiated")) {
            Log.d(LOG_TAG, "Disabling promo images on boot");
            nativeExpectDeepLink();
        } else if (bundle != null && !bundle.containsKey("duplicate")) {
            // getExtras returns a copy, so the local bundle does not change. The next
            // getIntent().getExtras() does contain the key, so a later onResume with the same
            // intent skips this branch.
            intent.putExtra("duplicate", true); // so we don't handle this again

            String guid = null;
            // These defaults apply when a key is missing. Extras holding only guid "g1" produce
            // nativeBelsarioScreenRequested("g1", -1, null, true, null).
            int progressInMs = -1;
            String mediaToken = null;
            boolean isPreview = true;
            String lander = null;

            if (bundle.containsKey("guid")) {
                guid = bundle.getString("guid");
            }

            if (bundle.containsKey("progressInMs")) {
                progressInMs = bundle.getInt("progressInMs");
            }

            if (bundle.containsKey("mediaToken")) {
                mediaToken = bundle.getString("mediaToken");
            }

            if (bundle.containsKey("isPreview")) {
                isPreview = bundle.getBoolean("isPreview");
            }

            if (bundle.containsKey("lander")) {
                lander = bundle.getString("lander");
            }

            // Without a guid nothing is sent, but the intent is still marked duplicate, so it is
            // not read again.
            if (guid != null){
                nativeBelsarioScreenRequested(guid, progressInMs, mediaToken, isPreview, lander);
            }
        }
    }

    private native void nativeExpectDeepLink();

    private native void nativeOnCreate();

    private native void nativeSurfaceResized(int width, int height);

    private native void nativeBelsarioScreenRequested(String guid, int progressInMs, String mediaToken, boolean isPreview, String lander);


    /**
     * A compile-time constant, so declaring it after its uses in onCreate and onSaveInstanceState
     * is fine.
     */
    private static final String ACTIVITY_SAVED = "ActivitySaved";
}
