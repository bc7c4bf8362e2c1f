/*
 * A single callback that receives the video status after it changes.
 */
package tv.belsario.screen.api.adapter;

import tv.belsario.screen.api.messages.VideoStatus;

/**
 * Told of a change in the cast video's status.
 */
public interface IVideoStatusListener {

    void onVideoStatusChanged(VideoStatus status);
}
