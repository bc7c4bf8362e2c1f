/*
 * Names each playback state and splits pauses by cause: user, ad or unknown.
 */
package tv.belsario.screen.api.messages;

/**
 * Playback status of a cast video, as reported in VideoStatus.
 */
public enum PlaybackStatus {
    UNKNOWN,
    LOADING,
    BUFFERING,
    PLAYING,
    PAUSED_BY_USER,
    PAUSED_BY_AD,
    PAUSED_BY_UNKNOWN,
    FAILED
}
