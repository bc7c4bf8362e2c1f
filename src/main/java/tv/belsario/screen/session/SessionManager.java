/*
 * Keeps one process-wide casting session that follows the app's activity lifecycle. init must run
 * first, because it registers the singleton for lifecycle callbacks and stores the app key. Only
 * after that do resume and pause events keep currentActivity current. onVideoCast reads that field
 * and passes it, with the video and start offset, to the adapter held by Belsario. The selected
 * video is a separate slot that callers set, read and clear; nothing here reads it when a cast
 * arrives.
 */
package tv.belsario.screen.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import tv.belsario.screen.api.Belsario;
import tv.belsario.screen.api.adapter.IAppAdapter;
import tv.belsario.screen.api.messages.VideoInfo;
import tv.belsario.utils.Logger;

/**
 * The screen's casting session. It tracks the app's resumed activity and the video selected for
 * playback, and hands a video cast to this screen to the app's IAppAdapter.
 */
public class SessionManager implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = SessionManager.class.getSimpleName();

    private static SessionManager instance;

    private Application application;
    private String appKey;
    private Activity currentActivity;
    private VideoInfo selectedVideo;

    /**
     * Creates the single instance on first use, and the lock keeps two first callers from each
     * building one.
     */
    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    private SessionManager() {
    }

    /**
     * Starts the session for the app key and begins tracking the application's activities. A
     * repeated init with the same application registers nothing twice.
     */
    public void init(Application application, String appKey, boolean autoConnect, boolean enableRemote) {
        Logger.d(TAG, "init appKey=" + appKey + " autoConnect=" + autoConnect + " enableRemote=" + enableRemote);
        // Compares by reference. A different Application is first unregistered from the old one,
        // so only one application ever feeds currentActivity.
        if (this.application != application) {
            if (this.application != null) {
                this.application.unregisterActivityLifecycleCallbacks(this);
            }
            this.application = application;
            application.registerActivityLifecycleCallbacks(this);
        }
        // The key is replaced on every call, even when the application is unchanged.
        this.appKey = appKey;
    }

    /**
     * A video cast to this screen: the app's adapter starts it in the current activity, which is
     * null when no activity of the app is resumed.
     */
    public void onVideoCast(VideoInfo video, int progressInMs) {
        Logger.d(TAG, "onVideoCast for " + appKey + ": " + video);
        IAppAdapter appAdapter = Belsario.getInstance().getAppAdapter();
        // The adapter comes from Belsario, not from init, so a cast that arrives before Belsario
        // is set up is logged and dropped.
        if (appAdapter == null) {
            Logger.w(TAG, "Video cast before Belsario.init, dropped");
            return;
        }
        appAdapter.start(currentActivity, video, progressInMs);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public VideoInfo getSelectedVideo() {
        return selectedVideo;
    }

    public void setSelectedVideo(VideoInfo video) {
        selectedVideo = video;
    }

    public void clearSelectedVideo() {
        selectedVideo = null;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Each resume overwrites the field, so it names the most recently resumed activity until
        // that activity pauses.
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears the field only when the pausing activity is the tracked one. If another activity
        // resumed first, its reference is kept.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
