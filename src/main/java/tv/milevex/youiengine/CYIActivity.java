/*
 * Hosts a native engine inside an Android activity. It loads the engine's library, forwards
 * lifecycle, surface, memory, orientation, back-button and dream events to native code, and hands
 * most native calls to CYITextureView's engine queue rather than calling them directly. While the
 * activity is started and a surface is available, a Handler-driven loop renders about 60 frames
 * per second; the flag mPauseUpdates and the handler reference mUpdateTimer decide whether each
 * pass renders and whether the loop goes on. A hidden one-pixel edit text takes soft-keyboard
 * input for the engine, and a layout beneath the engine view holds platform proxy views that are
 * updated every frame. It also shows or hides the status and navigation bars, and re-hides the
 * navigation bar on older APIs.
 */
package tv.milevex.youiengine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import tv.milevex.youiengine.platform.CYIAndroidProxyView;

/**
 * Implements the TextureView surface listener itself, so the engine view's surface callbacks
 * arrive here and become native surface calls.
 */
public class CYIActivity extends Activity implements TextureView.SurfaceTextureListener {
    private final static String LOG_TAG = "CYIActivity";
    private final static long MAX_FRAME_RATE = 60;
    /**
     * Integer division gives 1000 / 60 = 16 ms, the shortest time one pass of the update loop may
     * take before it is reposted.
     */
    private final static long MIN_FRAME_TIME_MS = 1000/MAX_FRAME_RATE;
    /**
     * Delay before the navigation bar is hidden again on APIs below KitKat, and after each user
     * interaction while a hide is pending.
     */
    private final static long NAV_BAR_LEGACY_AUTO_HIDE_MS = 3000;
    /**
     * Bundle key for the opaque byte array that native code returns on save; onCreate passes it
     * back to nativeOnCreate.
     */
    private final static String KEY_NATIVE_SAVED_STATE = "tv.milevex:native_state";
    /**
     * Manifest meta-data key on this activity that names the native library to load.
     */
    public static final String META_DATA_LIB_NAME = "tv.milevex.lib_name";

    /**
     * Static, so the asset copy runs at most once per process, not once per activity instance;
     * both copyAssets overloads set it before copying.
     */
    private static boolean mAssetsCopied = false;

    /**
     * Root content view; the platform views layout sits at index 0 and the edit text and engine
     * view are added above it in onResume.
     */
    private FrameLayout mMainLayout;
    /**
     * Holds only CYIAndroidProxyView children, which are updated on every rendered frame.
     */
    private FrameLayout mPlatformViewsLayout;
    private CYITextureView mYouiEngineView;
    /**
     * One pixel wide and tall and shifted off the corner, so it can hold focus and receive
     * input-method text without being seen.
     */
    private CYIEditText mEditText;
    private final CYIConfiguration mConfiguration = new CYIConfiguration();
    /**
     * Non-null only while the text selection menu is shown.
     */
    private ActionMode mActionMode = null;
    /**
     * A set, so adding the same listener twice has no extra effect; the order in which listeners
     * are called is not defined.
     */
    private Set<LifecycleListener> mLifecycleListeners = new HashSet<LifecycleListener>();
    /**
     * Both fields default to false, so the first onResume hides the status and navigation bars
     * unless the application asked for them to be visible.
     */
    boolean mNavigationBarVisible;
    boolean mStatusBarVisible;
    private KeyboardResultReceiver mKBResultReceiver;
    private InputMethodManager mImManager;
    /**
     * Written on the UI thread by the keyboard methods; they use it to ignore repeated show or
     * hide requests.
     */
    private boolean mKeyboardShown = false;
    private String mCurrentKeyboardText = "";
    /**
     * DPI cache filled on the first call to getDPIValues and reused for the life of this activity
     * instance.
     */
    float[] mDPI;

    /**
     * Created in onResume when missing and nulled in onDestroy.
     */
    private CYITextureView.CYISurfaceThread mYouiEngineViewThread;

    /**
     * True when called by the update loop; the surface callback passes false for the two updates
     * it runs right after creation.
     */
    protected native void nativeUpdate(boolean fromTimer);

    /**
     * Records the last known orientation, so onConfigurationChanged informs native code only when
     * portrait and landscape actually swap.
     */
    class CYIConfiguration
    {
        boolean mIsPortrait;
    }

    /**
     * Called on the UI thread from onResume and onPause; onPause calls listeners before it queues
     * the native pause.
     */
    public interface LifecycleListener {
        public void onActivityResumed();
        public void onActivityPaused();
    }

    public void addLifecycleListener(LifecycleListener listener) {
        mLifecycleListeners.add(listener);
    }

    public void removeLifecycleListener(LifecycleListener listener) {
        mLifecycleListeners.remove(listener);
    }

    /**
     * Logs the event and forwards it straight to native code, without the engine queue.
     */
    public void onDreamStarted() {
        Log.i(LOG_TAG, "Device started dreaming.");
        nativeOnDreamStarted();
    }

    public void onDreamStopped() {
        Log.i(LOG_TAG, "Device stopped dreaming.");
        nativeOnDreamStopped();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(LOG_TAG, "You.i Engine's activity created");

        String libname = "";

        try {
            // The activity's own manifest entry is needed for both the library name and the
            // configChanges bits checked below.
            ActivityInfo ai = getPackageManager().getActivityInfo(
                    getIntent().getComponent(), PackageManager.GET_META_DATA);

            if (ai.metaData != null) {
                String ln = ai.metaData.getString(META_DATA_LIB_NAME);
                if (ln != null) libname = ln;
            }

            // Warn about configuration changes the activity does not declare it handles
            int config = ai.configChanges;
            // Each check masks one configChanges bit; when it is missing, Android recreates the
            // activity on that change instead of calling onConfigurationChanged, so only a warning
            // is logged here.
            if((config & ActivityInfo.CONFIG_ORIENTATION) != ActivityInfo.CONFIG_ORIENTATION) {
                Log.w(LOG_TAG, "Activity not configured to handle orientation changes, add 'orientation' to 'android:configChanges' in the activity tag corresponding to CYIActivity in AndroidManifest.xml.");
            }
            if((config & ActivityInfo.CONFIG_SCREEN_SIZE) != ActivityInfo.CONFIG_SCREEN_SIZE) {
                Log.w(LOG_TAG, "Activity not configured to handle screen size changes, add 'screenSize' to 'android:configChanges' in the activity tag corresponding to CYIActivity in AndroidManifest.xml.");
            }
            if((config & ActivityInfo.CONFIG_SCREEN_LAYOUT) != ActivityInfo.CONFIG_SCREEN_LAYOUT) {
                Log.w(LOG_TAG, "Activity not configured to handle screen layout changes, add 'screenLayout' to 'android:configChanges' in the activity tag corresponding to CYIActivity in AndroidManifest.xml.");
            }
            if((config & ActivityInfo.CONFIG_KEYBOARD) != ActivityInfo.CONFIG_KEYBOARD) {
                Log.w(LOG_TAG, "Activity not configured to handle keyboard type changes, add 'keyboard' to 'android:configChanges' in the activity tag corresponding to CYIActivity in AndroidManifest.xml.");
            }
            if((config & ActivityInfo.CONFIG_KEYBOARD_HIDDEN) != ActivityInfo.CONFIG_KEYBOARD_HIDDEN) {
                Log.w(LOG_TAG, "Activity not configured to handle keyboard availability changes, add 'keyboardHidden' to 'android:configChanges' in the activity tag corresponding to CYIActivity in AndroidManifest.xml.");
            }

            // Only logs when the permission is denied; the external storage path is still passed
            // to native code below.
            String permission = "android.permission.WRITE_EXTERNAL_STORAGE";
            int res = checkCallingOrSelfPermission(permission);

            if (res == PackageManager.PERMISSION_DENIED)
            {
                Log.e(LOG_TAG, "Missing WRITE_EXTERNAL_STORAGE permission, please check the manifest file.");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Lookup of this activity's own component failed; startup cannot go on without its
            // manifest data.
            throw new RuntimeException("Error getting activity information for the You.i Engine application", e);
        }

        // Native methods are bound only once this library is loaded, so it must come before the
        // queued nativeOnCreate.
        if (libname.length() != 0) {
            System.loadLibrary(libname);
        } else {
            Log.e(LOG_TAG, "Library "+libname+" not found; check the manifest file");
        }

        // Window features must be requested before setContentView; the overlay mode lets the text
        // selection action bar draw over the content.
        getWindow().requestFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        mMainLayout = new FrameLayout(this);
        setContentView(mMainLayout);

        mMainLayout.setBackgroundColor(Color.BLACK);
        mPlatformViewsLayout = new FrameLayout(this);
        // Index 0 places the platform views below the edit text and engine view added later; the
        // engine view is not opaque, so these views show through its transparent areas.
        mMainLayout.addView(mPlatformViewsLayout, 0);

        // Retrieve the saved state
        byte[] nativeSavedState = null;
        // On a fresh start there is no bundle, so native code receives null; after recreation it
        // gets the bytes stored by onSaveInstanceState.
        if (savedInstanceState != null) nativeSavedState = savedInstanceState.getByteArray(KEY_NATIVE_SAVED_STATE);
        final byte[] savedState = nativeSavedState;
        // Native creation is queued with the files dir, external storage dir, SDK level, app
        // version, assets and saved state.
        CYITextureView.processEngineQueue(new Runnable() {
            public void run() {
                boolean loaded = nativeOnCreate(
                        getFilesDir().toString(),
                        Environment.getExternalStorageDirectory().toString(),
                        Build.VERSION.SDK_INT,
                        getAppVersion(), getAssets(), savedState);
                // A false result shows a non-cancelable error dialog whose OK button finishes the
                // activity.
                if(loaded == false)
                {
                    final String errorTitle = "Error loading";
                    final String errorMessage = "You.i Engine failed to load. Check device logs for details.";
                    displayErrorAlertDialog(errorTitle, errorMessage);
                }
            }});


        // Registers a dream broadcast receiver with this activity.
        CYIDreamBroadcastReceiver.registerDreamBroadcastReceiver(this);

        // With a null Handler the receiver's results are not posted to a given thread; the
        // keyboard methods it calls move their work onto the UI thread.
        mKBResultReceiver = new KeyboardResultReceiver(null);
        mImManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        // Sets the starting orientation that onConfigurationChanged compares against.
        mConfiguration.mIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // The copy is posted to this thread's looper, so it runs after onCreate returns, and only
        // while no copy has run yet in this process.
        if ( !mAssetsCopied)
        {
            Handler copyAssetsHandler = new Handler();
            copyAssetsHandler.post(new Runnable() {
                @Override
                public void run() {
                    copyAssets(
                            getFilesDir().toString(),
                            Environment.getExternalStorageDirectory().toString(),
                            getAssets());
                }
            });
        }

        // Makes the hardware volume keys adjust the media stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        super.onCreate(savedInstanceState);
    }

    /**
     * Static entry point that sets the process-wide flag and forwards its arguments to the native
     * copy.
     */
    public static void copyAssets(final String internalDataPath, final String externalDataPath, final AssetManager assetMgr, final String versionName)
    {
        mAssetsCopied = true;
        nativeCopyAssets(internalDataPath, externalDataPath, assetMgr, versionName);
    }

    /**
     * Forwards this activity's files dir, external storage dir, asset manager and app version to
     * the native copy.
     */
    protected void copyAssets(String internalDataPath, String externalDataPath, AssetManager assetMgr)
    {
        mAssetsCopied = true;
        nativeCopyAssets(getFilesDir().toString(),
                Environment.getExternalStorageDirectory().toString(),
                getAssets(),
                getAppVersion());
    }

    private native boolean nativeOnCreate(String fileDir, String externalFileDir, int sdkVersion, String appVersion, AssetManager assetManager, byte[] savedState);
    private native void nativeOnWindowFocusChanged(boolean hasFocus);
    private native void nativeOnPause();
    private native void nativeOnResume();
    private native void nativeOnStart();
    private native void nativeOnStop();
    private native void nativeOnDestroy();
    private native void nativeOnLowMemory(int memoryLevel);
    private native byte[] nativeOnSaveInstanceState();
    private native void nativeOnOrientationChanged(boolean isPortrait);
    private native boolean nativeSurfaceCreated(Surface s, float dpiX, float dpiY);
    private native void nativeSurfaceDestroyed();
    private native void nativeSurfaceChanged(Surface s, int width, int height, float dpiX, float dpiY);
    private native void nativeSurfaceRedrawNeeded(Surface s);
    private native static void nativeCopyAssets(String internalDataPath, String externalDataPath, AssetManager assetManager, String appVersion);
    private native void nativeOnDreamStarted();
    private native void nativeOnDreamStopped();
    private native boolean nativeOnBackPressed();

    /**
     * Returns "0" when the package lookup fails; otherwise the manifest's versionName.
     */
    private String getAppVersion() {
        String versionName = "0";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "You.i Engine package not found");
        }
        return versionName;
    }

    @Override
    protected void onStart() {
        Log.i(LOG_TAG, "You.i Engine's activity started");
        // Clears the pause set by onStop so the restarted loop renders again.
        mPauseUpdates = false;
        nativeOnStart();
        super.onStart();
        // Only creates a handler and posts a task when none is running, so calling it again while
        // the loop runs does nothing.
        createUpdateTimer();
    }

    @Override
    protected void onResume() {
        Log.i(LOG_TAG, "You.i Engine's activity resumed");
        // Re-applies the last requested bar visibility when the activity comes back to the front.
        setStatusBarVisibility(mStatusBarVisible);
        setNavigationBarVisibility(mNavigationBarVisible);

        // The view and edit text are built once per activity instance and kept across pause and
        // resume.
        if (mYouiEngineView == null) {
            mYouiEngineView = new CYITextureView(this);
            mYouiEngineView.setOpaque(false);
            mYouiEngineView.setFocusableInTouchMode(true);
            mYouiEngineView.requestFocus();
            mEditText = new CYIEditText(this, mYouiEngineView);
            mEditText.setFocusableInTouchMode(true);
            // Translation of -1 in both axes moves the one-pixel edit text off the visible area
            // while it can still take focus and input.
            mEditText.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
            mEditText.setTranslationX(-1);
            mEditText.setTranslationY(-1);
        }
        // A new render thread is started on the first resume and after onDestroy has cleared the
        // old one.
        if(mYouiEngineViewThread == null) {
            mYouiEngineViewThread = mYouiEngineView.new CYISurfaceThread();
            mYouiEngineViewThread.setRunning(true);
            mYouiEngineViewThread.start();
        }
        // Re-attaches the thread to the view on every resume, including when an existing thread is
        // kept.
        mYouiEngineView.setThread(mYouiEngineViewThread);

        for (LifecycleListener listener : mLifecycleListeners)
            listener.onActivityResumed();

        // The engine view is attached only on the first resume; the edit text is added first so
        // the engine view is drawn above it.
        if (mMainLayout.indexOfChild(mYouiEngineView) < 0 ) {
            mMainLayout.addView(mEditText);
            mMainLayout.addView(mYouiEngineView);
        }

        // Set on every resume; onDestroy clears it.
        mYouiEngineView.setSurfaceTextureListener(this);

        CYITextureView.processEngineQueue(new Runnable() {
            public void run() {
                nativeOnResume();
            }});
        super.onResume();
    }

    /**
     * Subclasses can override to perform additional initialization
     * after Surface has been created and the You.i Engine is ready to run
     */
    protected void _onBootCompleted() {
    }

    /**
     * Cached after the first call, so later display changes do not change the values returned.
     */
    float[] getDPIValues()
    {
        if(mDPI == null) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            float x_dpi = dm.xdpi;
            float y_dpi = dm.ydpi;
            // Example: if xdpi reads 0, densityDpi is used for both axes, say 320; only if that is
            // below 1 as well does the code fall to DENSITY_TV on a television or DENSITY_DEFAULT
            // elsewhere.
            if(Math.abs(x_dpi) < 1e-9f || Math.abs(y_dpi) < 1e-9f) {
                // Fall back to the density bucket, then to a fixed value, when the reported DPI is unusable
                x_dpi = y_dpi = dm.densityDpi;
                if(Math.abs(x_dpi) < 1.0f || Math.abs(y_dpi) < 1.0f) {
                    UiModeManager modeMgr = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                    if (modeMgr.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                        x_dpi = y_dpi = DisplayMetrics.DENSITY_TV;
                    } else {
                        x_dpi = y_dpi = DisplayMetrics.DENSITY_DEFAULT;
                    }
                }
            }

            mDPI = new float[] {x_dpi, y_dpi};
        }

        return mDPI;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height)
    {
        Log.i(LOG_TAG, "onSurfaceTextureAvailable(" + width + "x" + height + ")");

        // The Surface wrapper is stored on the view so the size-change callback can reuse the same
        // Surface.
        mYouiEngineView.mSurface = new Surface(surfaceTexture);
        final Surface surface = mYouiEngineView.mSurface;
        mYouiEngineViewThread.setSurfaceReady(true);
        mYouiEngineView.resume();
        CYITextureView.processEngineQueue(new Runnable() {
            public void run() {
                // The queued work skips everything if the Surface is no longer valid by the time
                // it runs.
                if (surface.isValid()) {
                    float[] dpi = getDPIValues();
                    float x_dpi = dpi[0];
                    float y_dpi = dpi[1];
                    boolean surfaceCreated = nativeSurfaceCreated(surface, x_dpi, y_dpi);

                    // Subclass hook called after native surface creation, whatever its result.
                    trySetBootCompleted();

                    if (!surfaceCreated) {
                        final String errorTitle = "Error loading";
                        final String errorMessage = "You.i Engine surface could not be created. Check device logs for details.";
                        displayErrorAlertDialog(errorTitle, errorMessage);
                    }

                    // Two updates run at once, outside the timer loop, before the boot-completed
                    // hook.
                    nativeUpdate(false);
                    nativeUpdate(false);

                    _onBootCompleted();
                }
            }});
        // Renders again after onSurfaceTextureDestroyed paused the updates.
        mPauseUpdates = false;
        createUpdateTimer();
    }

    /**
     * Empty here; subclasses override it, and it runs from the queued surface-creation work.
     */
    protected void trySetBootCompleted()
    {
        // Do nothing. This method is subclassed.
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, final int width, final int height)
    {
        Log.d(LOG_TAG, "onSurfaceTextureSizeChanged(" + width + "x" + height + ")");
        // Reads the Surface stored when the texture became available and passes the new size with
        // the cached DPI.
        final Surface surface = mYouiEngineView.mSurface;
        CYITextureView.processEngineQueue(new Runnable() {
            public void run() {
                if (surface.isValid()) {
                    float[] dpi = getDPIValues();
                    float x_dpi = dpi[0];
                    float y_dpi = dpi[1];
                    nativeSurfaceChanged(surface, width, height, x_dpi, y_dpi);

                    // _onBootCompleted runs after every size change as well as after creation, so
                    // overrides must handle being called more than once.
                    _onBootCompleted();
                }
            }});
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture)
    {
        Log.d(LOG_TAG, "onSurfaceTextureDestroyed");
        // The loop keeps reposting but skips rendering until a new surface is available or onStart
        // clears the flag.
        mPauseUpdates = true;
        CYITextureView.processEngineQueue(new Runnable() {
            public void run() {
                nativeSurfaceDestroyed();
            }});
        // Returning true lets the TextureView release the SurfaceTexture itself after this
        // callback.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture)
    {
    }


    @Override
    protected void onPause() {
        Log.i(LOG_TAG, "You.i Engine's activity paused");

        // Listeners are told before the native pause is queued.
        for (LifecycleListener listener : mLifecycleListeners)
            listener.onActivityPaused();

        CYITextureView.processEngineQueue(new Runnable() {
            public void run() {
                nativeOnPause();
            }});

        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.i(LOG_TAG, "You.i Engine's activity stopped");
        // Pausing and resetting the timer together stop rendering and end the loop; onStart
        // creates a new loop.
        mPauseUpdates = true;
        resetUpdateTimer();
        CYITextureView.processEngineQueue(new Runnable() {
            public void run() {
                nativeOnStop();
            }});
        super.onStop();
    }

    @Override
    public void onLowMemory() {
        Log.w(LOG_TAG, "You.i Engine's activity low memory warning");
        CYITextureView.processEngineQueue(new Runnable() {
            public void run() {
                // A system low-memory call is sent as the most severe trim level, so native code
                // sees the same scale as onTrimMemory.
                nativeOnLowMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
            }});
    }

    @Override
    public void onTrimMemory(final int level) {
        Log.w(LOG_TAG, "You.i Engine's activity trim memory warning: "+level);
        CYITextureView.processEngineQueue(new Runnable() {
            public void run() {
                nativeOnLowMemory(level);
            }});
    }

    @Override
    protected void onDestroy() {
        Log.i(LOG_TAG, "You.i Engine's activity destroyed");
        // The native surface is destroyed before the engine itself, both in one queued task.
        CYITextureView.processEngineQueue(new Runnable() {
            public void run() {
                nativeSurfaceDestroyed();
                nativeOnDestroy();
            }});

        // The thread is nulled so the next onResume creates a fresh one. Before the first
        // onResume there is no thread or view yet.
        if (mYouiEngineViewThread != null) {
            mYouiEngineViewThread.setRunning(false);
            mYouiEngineView.setThread(null);
            mYouiEngineView.setSurfaceTextureListener(null);
            mYouiEngineViewThread.setSurfaceReady(false);
            mYouiEngineViewThread = null;
        }
        // Cancels any pending navigation-bar hide; a cancelled Timer cannot schedule again, so
        // this happens only when the activity ends.
        mNavigationAutoHideTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        Log.i(LOG_TAG, "You.i Engine's activity requested to save state");
        super.onSaveInstanceState(outState);
        // The native state is stored only when it is not null; onCreate reads it back under the
        // same key.
        byte[] state = nativeOnSaveInstanceState();
        if (state != null) outState.putByteArray(KEY_NATIVE_SAVED_STATE, state);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.i(LOG_TAG, "You.i Engine's activity configuration changed");
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Only an orientation change reaches native code; other configuration changes are logged
        // and passed to the superclass.
        if (isPortrait != mConfiguration.mIsPortrait)
        {
            nativeOnOrientationChanged(isPortrait);
            mConfiguration.mIsPortrait = isPortrait;
        }
        super.onConfigurationChanged(newConfig);
    }

    public ViewGroup getMainLayout()
    {
        return mMainLayout;
    }

    public CYITextureView getTextureView()
    {
        return mYouiEngineView;
    }

    public void pasteText(String text)
    {
        Log.i(LOG_TAG, "You.i Engine's activity requested to paste text");
        mEditText.pasteText(text);
    }

    /**
     * Requires an active action mode; _hideSelectionMenu checks for null before calling it.
     */
    public void clearActionMode()
    {
        mActionMode.finish();
        mActionMode = null;
    }

    private void setSoftKeyboardShown(boolean isShown) {
        mKeyboardShown = isShown;
    }

    public boolean isSoftKeyboardShown() {
        return mKeyboardShown;
    }

    /**
     * Can be called from any thread; the dialog is built and shown on the UI thread.
     */
    void displayErrorAlertDialog(final String title, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder error = new AlertDialog.Builder(CYIActivity.this);
                error.setTitle(title);
                error.setMessage(message);
                // Not cancelable, so the only way out is OK, which finishes the activity.
                error.setCancelable(false);
                error.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        finish();
                    }
                });
                error.show();
            }
        });
    }

    void showKeyboard()
    {
        // Uses the edit text's current maximum length for the keyboard request.
        int maxCharacters = mEditText.getMaxCharacters();
        _showKeyboard(maxCharacters);
    }

    void _showKeyboard(final int maxCharacters)
    {
        UiModeManager modeMgr = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // TV devices use SHOW_FORCED and other devices SHOW_IMPLICIT; the UI mode is read on the
        // calling thread before the work moves to the UI thread.
        final int showKeyboardFlag = (modeMgr.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Acts only while the keyboard is not flagged as shown, so a second request before
                // it hides is ignored.
                if (mImManager != null && !mKeyboardShown)
                {
                    // The flag is set at once, before the delayed request, so another request in
                    // that window also gets ignored.
                    mKeyboardShown = true;

                    mEditText.setMaxCharacters(maxCharacters);
                    mEditText.requestFocus();

                    // Show the soft keyboard after a short delay
                    mEditText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The result code goes to mKBResultReceiver, which keeps the flag in
                            // step with what the input method reports.
                            mImManager.showSoftInput(mEditText, showKeyboardFlag, mKBResultReceiver);

                        }
                    }, 100);
                }
            }
        });

    }

    void _hideKeyboard()
    {
        UiModeManager modeMgr = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // On a television flag 0 hides the keyboard however it was shown; elsewhere
        // HIDE_IMPLICIT_ONLY is used.
        final int hideKeyboardFlag = (modeMgr.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) ? 0 : InputMethodManager.HIDE_IMPLICIT_ONLY;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mImManager != null && mKeyboardShown)
                {
                    mKeyboardShown = false;
                    // The hide result also goes to the receiver; since the flag is already false,
                    // a reported hidden state does not trigger another hide.
                    mImManager.hideSoftInputFromWindow(mEditText.getWindowToken(), hideKeyboardFlag, mKBResultReceiver);
                    onKeyboardHidden();
                }
            }
        });
    }

    void onKeyboardHidden()
    {
        // Gives focus back to the engine view, taking it from the edit text.
        mYouiEngineView.requestFocus();
    }

    void _resetKeyboard()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Makes the input method start a fresh input session on the edit text.
                mImManager.restartInput(mEditText);
            }
        });
    }

    boolean _isHardwareKeyboardAvailable()
    {
        Configuration config = getResources().getConfiguration();
        // True only when a hardware keyboard is present and not hidden.
        return config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
    }

    boolean _setSelection(int start, int end)
    {
        final int finalStart = start;
        final int finalEnd = end;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEditText.setSelectionFromNative(finalStart, finalEnd);
            }
        });

        // Returns true at once; the selection is applied later on the UI thread.
        return true;
    }

    void _setCurrentText(String currentText, int newCursorPosition)
    {
        final String finalCurrentText = currentText;
        final int finalNewCursorPosition = newCursorPosition;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEditText.setCurrentText(finalCurrentText, finalNewCursorPosition);
            }
        });
    }

    /**
     * Reads the edit text directly on the calling thread, not through runOnUiThread.
     */
    String getCurrentText()
    {
        return mEditText.getText().toString();
    }

    void _showSelectionMenu(boolean textSelected)
    {
        final CYIActivity activity = this;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Starts a menu only when none is shown, so repeated calls do not stack action
                // modes.
                if (mActionMode == null) {
                    mActionMode = startActionMode(new CYITextMenuCallback(activity));
                }
            }
        });
    }

    void _hideSelectionMenu()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Finishes the menu only when one is shown.
                if (mActionMode != null)
                    clearActionMode();
            }
        });
    }

    // Keeps the keyboard state in sync with the results reported by the input method
    private class KeyboardResultReceiver extends ResultReceiver
    {
        /**
         * Built with a null handler in onCreate.
         */
        public KeyboardResultReceiver(Handler handler)
        {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData)
        {
            // Example: the user closes the keyboard while the flag is true; the result is hidden,
            // so _hideKeyboard clears the flag and refocuses the engine view, and its own hidden
            // result then finds the flag false and stops.
            if (resultCode == InputMethodManager.RESULT_HIDDEN || resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN)
            {
                if (isSoftKeyboardShown())
                {
                    // _hideKeyboard clears the flag itself; it acts only while the flag is set.
                    CYIActivity.this._hideKeyboard();
                }
            }
            else if (resultCode == InputMethodManager.RESULT_SHOWN || resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN)
            {
                if (!isSoftKeyboardShown())
                {
                    // _showKeyboard sets the flag itself; it acts only while the flag is clear.
                    CYIActivity.this.showKeyboard();
                }
            }
        }
    }

    /**
     * Checked by each loop pass inside the lock; set by onStop and by surface destruction, cleared
     * by onStart and by surface availability.
     */
    boolean mPauseUpdates;
    /**
     * One pass of the render loop: the handler runs this, it queues the real work through
     * postToEngineQueue, and that work posts this task again.
     */
    private class UpdateTimerTask implements Runnable {
        @Override
        public void run() {
            CYITextureView.postToEngineQueue(new Runnable() {
                @Override
                public void run() {
                    // The lock makes the null check, the update and the repost one step with
                    // respect to createUpdateTimer and resetUpdateTimer.
                    synchronized(mUpdateTimerLock)
                    {
                        // After resetUpdateTimer has cleared the handler, the queued pass returns
                        // here without reposting, which ends the loop.
                        if (mUpdateTimer == null) return;
                        if (mYouiEngineView != null && !mPauseUpdates) {
                            long timeBeforeUpdateMs = SystemClock.elapsedRealtime();
                            updatePlatformViews();
                            nativeUpdate(true);
                            long timeAfterUpdateMs = SystemClock.elapsedRealtime();
                            long consumedTimedMs = (timeAfterUpdateMs - timeBeforeUpdateMs);
                            // Example: an update taking 5 ms sleeps 11 ms to reach 16 ms; one
                            // taking 20 ms does not sleep at all.
                            if (MIN_FRAME_TIME_MS > consumedTimedMs) {
                                long remainingTimeToSleepMs = MIN_FRAME_TIME_MS - consumedTimedMs;
                                SystemClock.sleep(remainingTimeToSleepMs);
                            }
                        }
                        // The task is reposted even while paused, so rendering resumes as soon as
                        // the flag is cleared.
                        mUpdateTimer.post(mUpdateTask);
                    }
                }
            });
        }
    }

    /**
     * Runs on the Timer thread, so it posts the view change to the UI thread.
     */
    private class NavigationHideTimerTask extends TimerTask
    {
        public void run()
        {
            // Hides the navigation bar again only when the window still exists.
            runOnUiThread(new Runnable() {
                public void run() {
                    Window w = getWindow();
                    if(w != null) {
                        View decorView = w.getDecorView();
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                }
            });
        }
    }

    /**
     * The handler also serves as the loop's "running" marker: non-null while the loop should keep
     * going.
     */
    Handler          mUpdateTimer;
    UpdateTimerTask  mUpdateTask;
    NavigationHideTimerTask  mNavHideTask;
    Object          mUpdateTimerLock = new Object();
    /**
     * Creating the task outside the lock is harmless because only a missing handler leads to a
     * post.
     */
    public void createUpdateTimer()
    {
        if(mUpdateTask == null) {
            mUpdateTask = new UpdateTimerTask();
        }

        synchronized(mUpdateTimerLock) {
            if(mUpdateTimer == null) {
                // The no-argument Handler binds to the calling thread's looper; the callers here
                // are the lifecycle and surface callbacks.
                mUpdateTimer = new Handler();
                mUpdateTimer.post(mUpdateTask);
            }
        }
    }

    /**
     * Clearing the handler under the lock makes the next pass stop at its null check.
     */
    public void resetUpdateTimer()
    {
        synchronized(mUpdateTimerLock) {
            if(mUpdateTimer != null) {
                mUpdateTimer.removeCallbacksAndMessages(mUpdateTask);
            }
            mUpdateTimer = null;
        }

        // Dropping the task makes the next createUpdateTimer build a new one.
        mUpdateTask = null;
    }

    /**
     * Views added here are updated on each rendered frame by updatePlatformViews.
     */
    public void addPlatformView(CYIAndroidProxyView platformView) {
        mPlatformViewsLayout.addView(platformView);
    }

    public void removePlatformView(CYIAndroidProxyView platformViewToRemove) {
        mPlatformViewsLayout.removeView(platformViewToRemove);
    }

    /** Updates the platform views with the current engine state */
    public void updatePlatformViews() {
        // Runs on each loop pass before nativeUpdate(true); any child that is not a proxy view is
        // only logged.
        for(int i = 0; i < mPlatformViewsLayout.getChildCount(); i++) {
            View view = mPlatformViewsLayout.getChildAt(i);
            if (view instanceof CYIAndroidProxyView) {
                CYIAndroidProxyView proxyView = (CYIAndroidProxyView)view;
                proxyView.update();
            } else {
                Log.w(LOG_TAG, "Platform view layout contains a " +
                        "view that is not a platform view! This should not happen.");
            }
        }
    }

    /**
     * A single Timer thread holds the delayed navigation-bar hides.
     */
    Timer mNavigationAutoHideTimer = new Timer();

    /**
     * Lets the engine handle the back press first; falls back to the
     * default behavior when the application does not handle it.
     */
    @Override
    public void onBackPressed() {
        Log.i(LOG_TAG, "You.i Engine received a back button pressed event");

        // The engine decides first; only an unhandled press falls through to the default behavior.
        CYITextureView.processEngineQueue(new Runnable() {
            public void run() {
                final boolean handled = nativeOnBackPressed();
                if (!handled) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(LOG_TAG, "Application did not handle the back button pressed event");
                            // Calls the Activity's own back handling on the UI thread, skipping
                            // this override and so avoiding a second trip to the engine.
                            CYIActivity.super.onBackPressed();
                        }
                    });

                } else {
                    Log.i(LOG_TAG, "Application handled the back button pressed event");
                }
            }
        });
    }

    /**
     * Shows/hides the status bar, depending on passed boolean param `statusBarVisible`.
     *
     * @param statusBarVisible True if the status bar should be visible, false otherwise
     */
    public void setStatusBarVisibility(final boolean statusBarVisible) {
        // The field is updated on the UI thread so onResume can apply the latest requested value.
        Log.i(LOG_TAG, "Application requested to change the status bar visibility: " + statusBarVisible);
        runOnUiThread(new Runnable() {
            public void run() {
                mStatusBarVisible = statusBarVisible;
                Window w = getWindow();
                if(w != null) {
                    // The flags are set in opposite pairs, so the status bar's state does not
                    // depend on any flag left from an earlier call.
                    if(mStatusBarVisible) {
                        w.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        w.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    } else {
                        w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        w.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    }
                }
            }
        });
    }

    /**
     * Hides/shows the navigation bar, depending on passed boolean param `navigationBarVisible`
     *
     * @param navigationBarVisible True if the navigation bar should be visible, false otherwise
     */
    public void setNavigationBarVisibility(final boolean navigationBarVisible) {
        Log.i(LOG_TAG, "Application requested to change the navigation bar visibility: " + navigationBarVisible);
        runOnUiThread(new Runnable() {
            public void run() {
                mNavigationBarVisible = navigationBarVisible;
                Window w = getWindow();
                if(w != null) {
                    View decorView = w.getDecorView();
                    // Below KitKat the system clears HIDE_NAVIGATION on user interaction, so
                    // hiding also installs a listener that hides the bar again later, and showing
                    // removes that listener and any pending hide.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        if (mNavigationBarVisible) {
                            decorView.setOnSystemUiVisibilityChangeListener(null);
                            if (mNavHideTask != null) {
                                mNavHideTask.cancel();
                                mNavHideTask = null;
                            }
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        } else {
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                            decorView.setOnSystemUiVisibilityChangeListener(navBarListener);
                        }
                    } else {
                        if (mNavigationBarVisible) {
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                        } else {
                            // From KitKat on, immersive sticky mode keeps the bar hidden after a
                            // swipe reveals it, so no listener or timer is needed.
                            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                        }
                    }
                }
            }
        });
    }

    /**
     * Below API 19, hides the navigation bar again a few seconds after
     * it has been shown.
     */
   private View.OnSystemUiVisibilityChangeListener navBarListener = new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // A cleared HIDE_NAVIGATION bit means the bar became visible; when the application
            // wants it hidden, one hide is scheduled 3 s later, replacing any pending one.
            if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                if(!mNavigationBarVisible) {
                    if (mNavHideTask != null) {
                        mNavHideTask.cancel();
                        mNavHideTask = null;
                    }
                    mNavHideTask = new NavigationHideTimerTask();
                    // Scheduling sets mNavHideTask, which onUserInteraction uses to restart the
                    // countdown.
                    mNavigationAutoHideTimer.schedule(mNavHideTask, NAV_BAR_LEGACY_AUTO_HIDE_MS);
                }
            } else {
                if (mNavHideTask != null) {
                    mNavHideTask.cancel();
                    mNavHideTask = null;
                }
                // Removes cancelled tasks from the Timer's queue once the bar is hidden again.
                mNavigationAutoHideTimer.purge();
            }
        }
    };

    /**
     * On non-immersive lean back operation, UI is hidden after 3 seconds
     * of inactivity. Taking any action resets the timer.
     */
    @Override
    public void onUserInteraction() {
        // Example: with the bar shown and a hide pending, a touch at 2 s cancels it and schedules
        // a new hide 3 s after that touch; with nothing pending it does nothing.
        if (!mNavigationBarVisible && mNavHideTask != null) {
            mNavHideTask.cancel();
            mNavHideTask = null;

            mNavHideTask = new NavigationHideTimerTask();
            mNavigationAutoHideTimer.schedule(mNavHideTask, NAV_BAR_LEGACY_AUTO_HIDE_MS);
        }
    }
}
