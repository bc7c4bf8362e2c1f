/*
 * One call hands the app a cast video and the millisecond position to start it from.
 */
package tv.belsario.screen.api.adapter;

import android.app.Activity;

import tv.belsario.screen.api.messages.VideoInfo;

/**
 * Implemented by the app: starts playback of a video cast to this screen. currentActivity is the
 * app's resumed activity, or null when none is.
 */
public interface IAppAdapter {

    void start(Activity currentActivity, VideoInfo video, int progressInMs);
}
