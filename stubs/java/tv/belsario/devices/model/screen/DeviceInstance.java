/* Stand-in for the casting SDK's screen device (a TV the phone casts to): no network; a small status machine that keeps the video cast to it. */
package tv.belsario.devices.model.screen;

import android.os.Handler;
import android.os.Looper;

import tv.belsario.api.CastingState;
import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoMetadata;
import tv.belsario.api.VideoStreamInfo;

public class DeviceInstance {

    /** Told of each connection state the device goes through. */
    public interface ConnectionListener {
        void onConnectionStateChanged(DeviceInstance device, CastingState state);
    }

    private final String friendlyName;
    private final ScreenType screenType;
    private CastingState state = CastingState.NOT_CONNECTED;
    private ConnectionListener listener;
    private VideoMetadata metadata;
    private VideoStreamInfo streamInfo;
    private long positionMs;

    public DeviceInstance(String friendlyName, ScreenType screenType) {
        this.friendlyName = friendlyName;
        this.screenType = screenType;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public ScreenType getScreenType() {
        return screenType;
    }

    public CastingState getState() {
        return state;
    }

    /** CONNECTING at once, CONNECTED when the main looper next runs. */
    public void connect(ConnectionListener connectionListener) {
        listener = connectionListener;
        setState(CastingState.CONNECTING);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (state == CastingState.CONNECTING) {
                    setState(CastingState.CONNECTED);
                }
            }
        });
    }

    public void disconnect() {
        setState(CastingState.NOT_CONNECTED);
        listener = null;
    }

    /** Takes the video while connected; returns whether it did. */
    public boolean play(VideoMetadata videoMetadata, VideoStreamInfo videoStreamInfo, long startPositionMs) {
        if (state != CastingState.CONNECTED) {
            return false;
        }
        metadata = videoMetadata;
        streamInfo = videoStreamInfo;
        positionMs = startPositionMs;
        return true;
    }

    public VideoMetadata getMetadata() {
        return metadata;
    }

    public VideoStreamInfo getStreamInfo() {
        return streamInfo;
    }

    public long getPositionMs() {
        return positionMs;
    }

    private void setState(CastingState newState) {
        state = newState;
        if (listener != null) {
            listener.onConnectionStateChanged(this, newState);
        }
    }
}
