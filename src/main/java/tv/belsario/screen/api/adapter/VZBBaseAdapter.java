package tv.belsario.screen.api.adapter;

import tv.belsario.screen.api.messages.AdStatus;
import tv.belsario.screen.api.messages.VideoStatus;

/**
 * An implementation of a base adapter for Belsario. Used by Belsario to get status
 * (eg. video) and control video playback (eg. play and pause)
 * 
 */
public class VZBBaseAdapter {

	/**
	 * Tail of the adapter chain. Controls do nothing and status getters return null, or -1 for
	 * volume, until a subclass overrides them. Listeners set through any VZBAdapter above end up
	 * stored here.
	 */
	private static final String TAG = VZBBaseAdapter.class.getSimpleName();

	private IVideoStatusListener videoStatusListener;
	private IAdStatusListener adStatusListener;
	private IVolumeStatusListener volumeStatusListener;

	/**
	 * Use this API to implement the closed captions off feature
	 * 
	 */
	public void ccOff() {
	}

	/**
	 * Use this API to implement the closed captions on feature
	 * 
	 */
	public void ccOn() {
	}

	/**
	 * Use this API to get the AdStatus. This is used by Belsario to get the
	 * ad status of the playback
	 * 
	 */
	public AdStatus getAdStatus() {
		return null;
	}

	public IAdStatusListener getAdStatusListener() {
		return adStatusListener;
	}

	/**
	 * Use this API to get the VideoStatus. This is used by Belsario to get the
	 * video status of the playback
	 * 
	 */
	public VideoStatus getVideoStatus() {
		return null;
	}

	public IVideoStatusListener getVideoStatusListener() {
		return videoStatusListener;
	}

	/**
	 * Use this API to get the volume. This is used by Belsario to get the
	 * volume status of the playback
	 * 
	 */
	public float getVolume() {
		// -1 means no volume is known.
		return -1;
	}

	public IVolumeStatusListener getVolumeStatusListener() {
		return volumeStatusListener;
	}

	public void pause() {

	}

	public void play() {

	}

	public void seek(int value) {

	}

	public void setAdStatusListener(IAdStatusListener adStatusListener) {
		this.adStatusListener = adStatusListener;
	}

	public void setMute() {

	}

	public void setVideoStatusListener(IVideoStatusListener videoStatusListener) {
		this.videoStatusListener = videoStatusListener;
	}

	public void setVolume(float volume) {

	}

	public void setVolumeStatusListener(
			IVolumeStatusListener volumeStatusListener) {
		this.volumeStatusListener = volumeStatusListener;
	}

	public void stop() {

	}

}
