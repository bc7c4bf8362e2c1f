/*
 * A single callback that receives the ad status after it changes.
 */
package tv.belsario.screen.api.adapter;

import tv.belsario.screen.api.messages.AdStatus;

/**
 * Told of a change in the cast video's ad status.
 */
public interface IAdStatusListener {

    void onAdStatusChanged(AdStatus status);
}
