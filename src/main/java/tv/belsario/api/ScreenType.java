/*
 * Screen kinds that a video is cast to, and one nested streaming protocol.
 */
package tv.belsario.api;

/**
 * Kind of screen device a video is cast to, and the streaming protocols a stream can be sent in.
 */
public enum ScreenType {
    FIRE_TV,
    CHROMECAST;

    public enum Protocol {
        HLS
    }
}
