/*
 * Forms one link of a chain of adapters: each playback, volume, caption and status call is logged
 * at verbose level and handed to the base adapter, and a subclass overrides a call to intercept
 * it, calling super to let it continue down. When base is null this link ends the chain, so
 * commands are dropped and queries return null or -1.0F. Listener getters and setters forward
 * without logging, so a listener set on any link is stored by the first adapter down the chain
 * that does not forward it, such as a plain VZBBaseAdapter.
 */
package tv.belsario.screen.api.adapter;

import tv.belsario.screen.api.messages.AdStatus;
import tv.belsario.screen.api.messages.VideoStatus;
import tv.belsario.utils.Logger;

public class VZBAdapter extends VZBBaseAdapter {

    private static final String TAG = VZBAdapter.class.getSimpleName();

    /**
     * The next adapter toward the end of the chain; Belsario rewrites it through setBase when it
     * inserts or removes links, and a removed link is left with null.
     */
    protected VZBBaseAdapter base = null;

    public VZBAdapter() {

    }

    /**
     * Lets a link be built already attached; Belsario's own insertion goes through setBase
     * instead.
     */
    public VZBAdapter(VZBBaseAdapter base) {
        this.base = base;
    }

    public VZBBaseAdapter getBase() {
        return base;
    }

    public void setBase(VZBBaseAdapter base) {
        this.base = base;
    }

    @Override
    public void ccOff() {
        if (base != null) {
            Logger.v(TAG, "CC_OFF      | " + this.getClass().getName());
            base.ccOff();
        }
    }

    @Override
    public void ccOn() {
        if (base != null) {
            Logger.v(TAG, "CC_ON       | " + this.getClass().getName());
            base.ccOn();
        }
    }

    @Override
    public AdStatus getAdStatus() {
        if (base != null) {
            Logger.v(TAG, "AD_STATUS    | " + this.getClass().getName());
            return base.getAdStatus();
        }
        return null;
    }

    @Override
    public IAdStatusListener getAdStatusListener() {
        // Unlike the command and status calls, listener getters are not logged.
        return (base == null) ? null : base.getAdStatusListener();
    }

    @Override
    public VideoStatus getVideoStatus() {
        if (base != null) {
            Logger.v(TAG, "VIDEO_STATUS | " + this.getClass().getName());
            return base.getVideoStatus();
        }
        return null;
    }

    @Override
    public IVideoStatusListener getVideoStatusListener() {
        return (base == null) ? null : base.getVideoStatusListener();
    }

    @Override
    public float getVolume() {
        if (base != null) {
            Logger.v(TAG, "GET_VOL      | " + this.getClass().getName());
            return base.getVolume();
        }
        // -1.0F matches what VZBBaseAdapter.getVolume returns, so a caller sees the same value
        // whether or not the chain ends here.
        return -1.0F;
    }

    @Override
    public IVolumeStatusListener getVolumeStatusListener() {
        return (base == null) ? null : base.getVolumeStatusListener();
    }

    @Override
    public void pause() {
        if (base != null) {
            Logger.v(TAG, "PAUSE        | " + this.getClass().getName());
            base.pause();
        }
    }

    @Override
    public void play() {
        if (base != null) {
            Logger.v(TAG, "PLAY         | " + this.getClass().getName());
            base.play();
        }
    }

    @Override
    public void seek(int value) {
        if (base != null) {
            Logger.v(TAG, "SEEK         | " + this.getClass().getName());
            base.seek(value);
        }
    }

    @Override
    public void setAdStatusListener(IAdStatusListener adStatusListener) {
        if (base != null) {
            // If base is null the listener is discarded, and the matching getter on this link then
            // returns null.
            base.setAdStatusListener(adStatusListener);
        }
    }

    @Override
    public void setMute() {
        if (base != null) {
            Logger.v(TAG, "SET_MUTE     | " + this.getClass().getName());
            base.setMute();
        }
    }

    @Override
    public void setVideoStatusListener(IVideoStatusListener videoStatusListener) {
        if (base != null) {
            base.setVideoStatusListener(videoStatusListener);
        }
    }

    @Override
    public void setVolume(float volume) {
        if (base != null) {
            Logger.v(TAG, "SET_VOL      | " + this.getClass().getName());
            base.setVolume(volume);
        }
    }

    @Override
    public void setVolumeStatusListener(
            IVolumeStatusListener volumeStatusListener) {
        if (base != null) {
            base.setVolumeStatusListener(volumeStatusListener);
        }
    }

    @Override
    public void stop() {
        if (base != null) {
            Logger.v(TAG, "STOP         | " + this.getClass().getName());
            base.stop();
        }
    }

}
