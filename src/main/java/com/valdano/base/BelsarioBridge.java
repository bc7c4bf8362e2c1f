/*
 * Connects Belsario casting to a native player through JNI. Public methods forward playback
 * commands and view events into native code along with the stored native pointer, and the
 * underscore methods are called back from native code. A video info result is paired with the
 * SDK's completion callback through m_callback and m_cachedMetadata, so whichever of the two
 * arrives second completes the exchange. Playback and ad progress coming from native code go to
 * the adapters set by setBelsarioVideoAdapter, and are dropped while none are set.
 */
package com.valdano.base;

import java.util.List;

import tv.belsario.api.CastIconProxy;
import tv.belsario.api.CastingState;
import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class BelsarioBridge {
	private static final String TAG = "BelsarioBridge_java";

	/**
	 * Native counterpart address handed over by _init, and 0 until then. RequestVideoInfo,
	 * ViewDidAppear and ViewDidDisappear check for 0, while the other forwarding methods pass it
	 * on as is.
	 */
	private long m_nativePointer;

	/**
	 * Single-use completion callback for the next video info result; it is cleared after a success
	 * and left in place after a failure.
	 */
	private ICommandCallback<Object> m_callback;

	private BelsarioVideoAdapter m_belsarioVideoAdapter; // Video Adapter interface usage.
	private BelsarioAdAdapter m_belsarioAdAdapter; // Ad Adapter interface usage.

	/**
	 * Metadata that arrived while no callback was set; the next SetCallback receives it and then
	 * drops it, so it is delivered at most once.
	 */
	private TurnerBelsarioVideoMetadata m_cachedMetadata;

	private CastIconProxy m_castIconProxy;

	// JNI entry points
	private native void nativeOnCreate();

	private native void nativeOnPlayOnDevice(long nativePointer, String videoGUID, long progressMs, boolean isPaused);

	private native void nativeOnPlayingOnBelsario(long nativePointer, boolean isPreview);

	private native void nativeOnBelsarioCastStateChange(long nativePointer, int castState);
	
	private native void nativeResumeScreenVideo(long nativePointer);
	
	private native void nativePauseScreenVideo(long nativePointer);
	
	private native void nativeSeekScreenVideo(long nativePointer, long progressMs);
	
	private native void nativeStopScreenVideo(long nativePointer);

	private native void nativeRequestVideoInfo(long nativePointer, String videoGUID);

	private native void nativeDeepLinkFlowStarted(long nativePointer);

	private native void nativeViewDidAppear(long nativePointer);

	private native void nativeViewDidDisappear(long nativePointer);


	public final void OnPlayOnLocalDevice(String videoGUID, long uProgressMs, boolean bIsPaused) {
		nativeOnPlayOnDevice(m_nativePointer, videoGUID, uProgressMs, bIsPaused);
	}

	public final void OnPlayingOnBelsario(boolean bIsPreview) {
		nativeOnPlayingOnBelsario(m_nativePointer, bIsPreview);
	}
	
	public final void OnBelsarioCastStateChange(CastingState state) {
		// Native code receives the enum ordinal, so the order of the CastingState constants is the
		// code it decodes; for example, the first constant arrives as 0.
		nativeOnBelsarioCastStateChange(m_nativePointer, state.ordinal());
	}
	
	public final void ResumeScreenVideo() {
		Log.d(TAG, "BelsarioBridge::ResumeScreenVideo");
		nativeResumeScreenVideo(m_nativePointer);
	}

	public final void PauseScreenVideo() {
		Log.d(TAG, "BelsarioBridge::PauseScreenVideo");
		nativePauseScreenVideo(m_nativePointer);		
	}
	
	public final void SeekScreenVideo(int position) {
		Log.d(TAG, "BelsarioBridge::SeekScreenVideo; position: " + (long)position);
		// The int position is widened to long for the native call without changing its value; for
		// example, 90000 becomes 90000L.
		nativeSeekScreenVideo(m_nativePointer, (long) (position));		
	}
	
	public final void StopScreenVideo() {
		Log.d(TAG, "BelsarioBridge::StopScreenVideo");
		nativeStopScreenVideo(m_nativePointer);		
	}

	public final void RequestVideoInfo(String videoGUID) {
		// A native request is sent only while a callback is pending; getVideoInfoByGUID sets one
		// just before calling here.
		if (m_callback != null) {
			Log.d(TAG, "RequestVideoInfo: " + videoGUID);

			// request video info
			if (m_nativePointer != 0) {
				nativeRequestVideoInfo(m_nativePointer, videoGUID);
			} else {
				Log.e(TAG, "Not initialized");
			}

		}
	}

	public final void GetInfoBeforeDeepLink(String videoGUID) {
		// Unlike RequestVideoInfo, this requests even with no callback set, so the result is
		// cached and triggers OnInfoReceived, ready for a later SetCallback.
		nativeRequestVideoInfo(m_nativePointer, videoGUID);
	}
	
	public void DeepLinkFlowStarted() {
		nativeDeepLinkFlowStarted(m_nativePointer);
	}

	public void ViewDidAppear() {
		if (m_nativePointer != 0)
			nativeViewDidAppear(m_nativePointer);
	}

	public void ViewDidDisappear() {
		if (m_nativePointer != 0)
			nativeViewDidDisappear(m_nativePointer);
	}

	public void SetCallback(ICommandCallback<Object> callback) {
		// With cached data, the callback runs at once and is not stored, so a following
		// RequestVideoInfo sends no native request unless an earlier callback is still pending.
		if (m_cachedMetadata != null) {
			// if had cached the metadata, invoke completion callback with it
			callback.onSuccess(m_cachedMetadata);

			// Clearing the cache keeps the same metadata from reaching a second callback.
			m_cachedMetadata = null;
		} else {
			m_callback = callback;
		}
	}

	@SuppressWarnings("unused")
	private void _init(long nativePointer) {

		Log.d(TAG, "_init");

		m_nativePointer = nativePointer;
	}

	@SuppressWarnings("unused")
	private String[] _GetCastTargets() {

		// Returns the allowed screen devices to native code. An empty list, or no cast icon proxy,
		// gives an empty array.
		if (m_castIconProxy == null)
			return new String[0];
		List<String> scanResult = m_castIconProxy.getAllowedScreenDevices();
		return scanResult.toArray(new String[scanResult.size()]);

	}

	@SuppressWarnings("unused")
	private void _onDataReady() {

		BelsarioRemoteAdapter.GetInstance().OnDataReady();
	};

	@SuppressWarnings("unused")
	private void _onVideoInfoRequestFailed() {

		Log.d(TAG, "_onVideoInfoRequestFailed");

		if (m_callback != null) {
			// The callback is kept after a failure, so a later success still reaches it.
			m_callback.onFailure(BelsarioError.newError("Error"));
		}
	}

	@SuppressWarnings("unused")
	private void _onVideoInfoRequestSucceeded(String GUID, String Title, String ImageURL,
		String streamUrl, String mediaToken, String Franchise, String showId, String season, 
		String episode, String videoType, String MVPD, String mediaId, 
		String adobeToken, String adobeHashId, String aspenId,
		boolean usePreviewContent, boolean isPreview, boolean disablePrerollAd, boolean showCallToAction,
		boolean isLive, long previewDuration, String lander) {

		// Native code passes each field as its own argument, and each one is copied one to one
		// into a fresh metadata object.
		final TurnerBelsarioVideoMetadata metadata = new TurnerBelsarioVideoMetadata();
		metadata.setGUID(GUID);
		metadata.setTitle(Title);
		metadata.setImageURL(ImageURL);
		metadata.setStreamURL(streamUrl);
		metadata.setMediaToken(mediaToken);
		metadata.setFranchise(Franchise);
		metadata.setShowId(showId);
		metadata.setSeason(season);
		metadata.setEpisode(episode);
		metadata.setVideoType(videoType);
		metadata.setMVPD(MVPD);
		metadata.setMediaId(mediaId);
		metadata.setAdobeToken(adobeToken);
		metadata.setAdobeHashId(adobeHashId);
		metadata.setAspenId(aspenId);
		metadata.setUsePreviewContent(usePreviewContent);
		metadata.setIsPreview(isPreview);
		metadata.setIsDisablePrerollAd(disablePrerollAd);
		metadata.setShowCallToAction(showCallToAction);
		metadata.setLive(isLive);
		metadata.setPreviewDuration(previewDuration);
		metadata.setLander(lander);

		Log.d(TAG, "_onVideoInfoRequestSucceeded: " + metadata);

		if (m_callback != null) {
			// if callback has been set by the time data is received, invoke the
			// completion callback
			m_callback.onSuccess(metadata);

			// Clearing makes the callback single-use; a result that arrives without a new
			// SetCallback is cached instead.
			m_callback = null;
		} else {
			// if callback has not been set yet, but the data is ready, cache
			// it. will be sent down once callback is set
			m_cachedMetadata = metadata;

			// Only the caching path notifies the remote adapter, which then tells its init
			// listener that deep linking can proceed and starts the deep link flow in native code.
			BelsarioRemoteAdapter.GetInstance().OnInfoReceived();
		}
	};

	public BelsarioBridge() {
		nativeOnCreate();

		m_castIconProxy = BelsarioContext.getInstance().getCastIconProxy();
		// Without a proxy no listener is registered; the SDK gives one also before init and on TVs.
		if (m_castIconProxy != null) {

			// Cast state changes go to the shared BelsarioRemoteAdapter, which forwards them here
			// once SetBridge has run.
			m_castIconProxy.addStateChangeListener(BelsarioRemoteAdapter.GetInstance());

		}

	}

	@SuppressWarnings("unused")
	private boolean _isDeepLinkQueued() {
		return BelsarioRemoteAdapter.GetInstance().IsDeepLinkQueued();
	}

	public CastIconProxy getCastIconProxy() {
		return m_castIconProxy;
	}

	public void setBelsarioVideoAdapter(BelsarioVideoAdapter belsarioVideoAdapter, BelsarioAdAdapter belsarioAdAdapter) {
		// Both adapters are set and cleared together; native playback and ad events that arrive
		// while an adapter is null are dropped by the null checks below.
		m_belsarioVideoAdapter = belsarioVideoAdapter;
		m_belsarioAdAdapter = belsarioAdAdapter;
	}

	public void removeBelsarioVideoAdapter() {
		m_belsarioVideoAdapter = null;
		m_belsarioAdAdapter = null;
	}

	// JNI lets us callback into java with these methods
	@SuppressWarnings("unused")
	private void _setVideoPlaybackStatus(int mediaState, int playbackState) {
		if (m_belsarioVideoAdapter != null) {
			m_belsarioVideoAdapter.SetVideoPlaybackStatus(mediaState, playbackState);
		}
	}

	@SuppressWarnings("unused")
	private void _setVideoPlaybackStatusFailed() {
		if (m_belsarioVideoAdapter != null) {
			m_belsarioVideoAdapter.SetVideoPlaybackFailed();
		}
	}

	@SuppressWarnings("unused")
	private void _setVideoProgress(int videoProgressMs) {
		if (m_belsarioVideoAdapter != null) {
			m_belsarioVideoAdapter.OnVideoProgressSet(videoProgressMs);
		}
	}

	@SuppressWarnings("unused")
	private void _setVideoDuration(int videoDurationMs) {
		if (m_belsarioVideoAdapter != null) {
			m_belsarioVideoAdapter.OnVideoDurationSet(videoDurationMs);
		}
	}

	@SuppressWarnings("unused")
	private void _setAdBreakProgress(int adBreakProgressMs) {
		if (m_belsarioAdAdapter != null) {
			m_belsarioAdAdapter.OnAdBreakProgressSet(adBreakProgressMs);
		}
	}

	@SuppressWarnings("unused")
	private void _setAdDuration(int adDurationMs) {
		if (m_belsarioAdAdapter != null) {
			m_belsarioAdAdapter.OnAdDurationSet(adDurationMs);
		}
	}

	@SuppressWarnings("unused")
	private void _onAdBreakStarted() {

		Log.d(TAG, "_onAdBreakStarted()");

		// Ad break start and end go to both adapters, the video adapter first.
		if (m_belsarioVideoAdapter != null) {
			m_belsarioVideoAdapter.OnAdBreakStarted();
		}

		if (m_belsarioAdAdapter != null) {
			m_belsarioAdAdapter.OnAdBreakStarted();
		}
	}

	@SuppressWarnings("unused")
	private void _onAdBreakEnded() {

		Log.d(TAG, "_onAdBreakEnded()");

		if (m_belsarioVideoAdapter != null) {
			m_belsarioVideoAdapter.OnAdBreakEnded();
		}

		if (m_belsarioAdAdapter != null) {
			m_belsarioAdAdapter.OnAdBreakEnded();
		}
	}

	@SuppressWarnings("unused")
	private void _onAdStarted() {
		if (m_belsarioAdAdapter != null) {
			m_belsarioAdAdapter.OnAdStarted();
		}
	}

	@SuppressWarnings("unused")
	private void _onAdEnded() {
		if (m_belsarioAdAdapter != null) {
			m_belsarioAdAdapter.OnAdEnded();
		}
	}

}
