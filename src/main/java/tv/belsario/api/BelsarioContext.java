/*
 * A process-wide singleton. The app sets it up with init and setUiConfig, and later code reads the
 * smart play adapter, the UI settings and the cast icon model from it. smartPlay routes a video by
 * the cast icon's connected device. With a device, two chained adapter callbacks collect metadata,
 * then stream info, before the device is told to play. Without one, the adapter may play the video
 * locally. Failures at either step are only logged, and nothing is reported back to the caller.
 */
package tv.belsario.api;

import android.app.Activity;
import android.app.Application;

import tv.belsario.devices.model.screen.DeviceInstance;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * The remote (phone) SDK's entry point: keeps the app's smart play adapter and UI settings, owns
 * the cast icon, and plays a video on the connected screen or on the phone itself.
 */
public class BelsarioContext {

    private static final String TAG = BelsarioContext.class.getSimpleName();

    private static BelsarioContext instance;

    private Application application;
    private String appKey;
    private ISmartPlayAdapter smartPlayAdapter;
    private LayoutsConfig uiConfig;
    /**
     * Built with the singleton, so the proxy joins device discovery the first time getInstance
     * runs, even before init.
     */
    private final CastIconProxy castIconProxy = new CastIconProxy();

    /**
     * Created lazily under the class lock, so concurrent first calls get the same instance.
     */
    public static synchronized BelsarioContext getInstance() {
        if (instance == null) {
            instance = new BelsarioContext();
        }
        return instance;
    }

    private BelsarioContext() {
    }

    /**
     * Each call replaces all three fields. Nothing stops a second init.
     */
    public void init(Application application, String appKey, ISmartPlayAdapter smartPlayAdapter) {
        Logger.d(TAG, "init " + appKey);
        this.application = application;
        this.appKey = appKey;
        this.smartPlayAdapter = smartPlayAdapter;
    }

    public void setUiConfig(LayoutsConfig uiConfig) {
        this.uiConfig = uiConfig;
    }

    public LayoutsConfig getUiConfig() {
        return uiConfig;
    }

    public ISmartPlayAdapter getSmartPlayAdapter() {
        return smartPlayAdapter;
    }

    /** Never null, also before init and on screens. */
    public CastIconProxy getCastIconProxy() {
        return castIconProxy;
    }

    /**
     * With a connected screen the video's metadata and stream info are asked of the adapter and
     * the video is cast from progressMs. Without one, and with the UI setting on, the adapter
     * plays it on the phone, auto playing.
     */
    public void smartPlay(Activity activity, final Object video, final long progressMs) {
        // Before init there is no adapter, so the request is dropped with a warning instead of
        // throwing.
        if (smartPlayAdapter == null) {
            Logger.w(TAG, "smartPlay before init, dropped");
            return;
        }
        // The device is captured here. If it disconnects while the callbacks run, play is still
        // sent to this instance.
        final DeviceInstance device = castIconProxy.getConnectedDevice();
        if (device != null) {
            smartPlayAdapter.getMetadataFromVideo(video, new ICommandCallback<VideoMetadata>() {
                @Override
                public void onSuccess(final VideoMetadata metadata) {
                    // Stream info is asked for only after metadata arrives, and for this device's
                    // screen type, so both are ready when play is called.
                    smartPlayAdapter.getStreamingInfoFromVideo(video, device.getScreenType(), new ICommandCallback<VideoStreamInfo>() {
                        @Override
                        public void onSuccess(VideoStreamInfo streamInfo) {
                            Logger.d(TAG, "casting " + streamInfo + " to " + device.getFriendlyName());
                            device.play(metadata, streamInfo, progressMs);
                        }

                        @Override
                        public void onFailure(BelsarioError error) {
                            Logger.w(TAG, "no stream info: " + error);
                        }
                    });
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.w(TAG, "no metadata: " + error);
                }
            });
        } else if (uiConfig != null && uiConfig.shouldSmartPlayInvokePlayOnLocalDevice()) {
            smartPlayAdapter.playOnLocalDevice(activity, video, progressMs, true);
        }
    }
}
