/*
 * A single callback that receives the new volume level.
 */
package tv.belsario.screen.api.adapter;

/**
 * Told of a change in the screen's volume (0 to 1).
 */
public interface IVolumeStatusListener {

    void onVolumeChanged(float volume);
}
