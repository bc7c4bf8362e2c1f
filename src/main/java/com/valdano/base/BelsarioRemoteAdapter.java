package com.valdano.base;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.api.CastIconProxy;
import tv.belsario.api.CastingState;
import tv.belsario.api.ISmartPlayAdapter;
import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoMetadata;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.api.BelsarioContext;
import tv.belsario.utils.ICommandCallback;

/**
 * Single shared link between the Belsario SDK and BelsarioBridge. SmartPlay requests and cast icon
 * state changes reach the bridge only after SetBridge. Before that they are logged or dropped.
 */
public class BelsarioRemoteAdapter implements ISmartPlayAdapter, CastIconProxy.CastIconStateListener {
	public interface InitListener {
		// signals that the remote sdk initialized
		public void onInitialized();

		// signals that we're ready to deep link
		public void onReadyForDeepLink();
	}

	private static final String TAG = "BelsarioRemoteAdapter_java";

	private BelsarioBridge m_bridge = null;
	private boolean m_bIsInitialized;
	private InitListener m_initListener;
	private Intent m_deepLinkIntent;

	private static BelsarioRemoteAdapter s_adapter = null;

	/**
	 * Created on first use. The SDK, the bridge and the cast icon listener all share this one
	 * instance.
	 */
	public static BelsarioRemoteAdapter GetInstance() {
		if (s_adapter == null)
			s_adapter = new BelsarioRemoteAdapter();
		return s_adapter;
	}

	public void SetInitListener(InitListener initListener) {
		m_initListener = initListener;
	}

	public final void SetDeepLinkIntent(Intent intent) {
		m_deepLinkIntent = intent;
	}

	public final Intent GetDeepLinkIntent() {
		return m_deepLinkIntent;
	}

	public final boolean IsDeepLinkQueued() {
		return m_deepLinkIntent != null;
	}

	public void OnDataReady() {
		if (m_initListener != null) {
			// The flag is set only when a listener is registered, so without one IsInitialized
			// stays false.
			m_bIsInitialized = true;
			m_initListener.onInitialized();
		}
	}

	public void OnInfoReceived() {
		if (m_initListener != null) {
			// The listener is told first, then the native deep-link flow starts. This requires
			// SetBridge to have run.
			m_initListener.onReadyForDeepLink();
			m_bridge.DeepLinkFlowStarted();
		}
	}

	public boolean IsInitialized() {
		return m_bIsInitialized;
	}

	public final void SetBridge(BelsarioBridge bridge) {
		Log.d(TAG, "SetBridge: " + bridge);
		m_bridge = bridge;

		// Replays the current cast state, because onStateChange dropped any change reported before
		// a bridge was set.
		if (BelsarioContext.getInstance().getCastIconProxy() != null) {
			onStateChange(BelsarioContext.getInstance().getCastIconProxy().getCastState());
		}
	}

	/*
	 * Step 1a (Deep Link block)
	 * 
	 * Make a request for the stream url by contentId, so that it is ready by the
	 * time onReadyForDeepLink is called
	 */
	public void GetInfoBeforeDeepLink(String videoId) {
		if (m_bridge != null)
			m_bridge.GetInfoBeforeDeepLink(videoId);
		else
			Log.e(TAG, "GetInfoBeforeDeepLink: bridge is null");
	}

	/*
	 * Step 1b
	 * 
	 * Return the meta-data and stream url for the provided content id.
	 */
	@Override
	public void getVideoInfoByGUID(final String contentId, ICommandCallback<Object> completionCallback) {
		if (m_bridge != null) {
			Log.d(TAG, "getVideoInfoByGUID: " + contentId);
			// The callback must be set before requesting. If cached info answers it at once, the
			// native request is skipped.
			m_bridge.SetCallback(completionCallback);
			m_bridge.RequestVideoInfo(contentId);
		} else
			Log.e(TAG, "getVideoInfoByGUID: bridge is null");
	}

	/*
	 * Step 2
	 * 
	 * Extract metadata from the video object returned as a result of step 1.
	 */
	@Override
	public void getMetadataFromVideo(Object video, ICommandCallback<VideoMetadata> completionCallback) {

		Log.i(TAG, "getMetadataFromVideo");

		try {
			// step.1 cast your video object
			final TurnerBelsarioVideoMetadata turnerVideoMetadata = (TurnerBelsarioVideoMetadata) video;

			// step.2 create and populate belsarioVideoMetadata with fields needed
			// for the remote
			VideoMetadata belsarioVideoMetadata = new VideoMetadata();

			belsarioVideoMetadata.setGUID(turnerVideoMetadata.getGUID());
			belsarioVideoMetadata.setTitle(turnerVideoMetadata.getTitle());
			belsarioVideoMetadata.setSubtitle(turnerVideoMetadata.getSubtitle());
			belsarioVideoMetadata.setImageURL(turnerVideoMetadata.getImageURL());
			belsarioVideoMetadata.setLive(turnerVideoMetadata.isLive());

			// JSONObject.put removes the key for a null value, so missing fields are absent rather
			// than JSON null.
			JSONObject contentMetadata = new JSONObject() {{
				put("franchise", turnerVideoMetadata.getFranchise());
				put("title", turnerVideoMetadata.getTitle());
				put("showId", turnerVideoMetadata.getShowId());
        put("season", turnerVideoMetadata.getSeason());
				put("episode", turnerVideoMetadata.getEpisode());
				put("videoType", turnerVideoMetadata.getVideoType());
			}};

			JSONObject customMetadata = new JSONObject() {{
				put("contentMetadata", contentMetadata);
			}};
			belsarioVideoMetadata.setCustomMetadata(customMetadata);

			// step.3 return belsario video metadata via onSuccess with completion
			// handler
			Log.d(TAG, "*** VideoMetadata \n\n\tguid           = " + belsarioVideoMetadata.getGUID() + "\n\ttitle          = "
					+ belsarioVideoMetadata.getTitle() + "\n\tsubtitle       = " + belsarioVideoMetadata.getSubtitle()
					+ "\n\timageURL       = " + belsarioVideoMetadata.getImageURL() + "\n\tcustomMetadata = "
					+ belsarioVideoMetadata.getCustomMetadata().toString());

			completionCallback.onSuccess(belsarioVideoMetadata);

		} catch (JSONException e) {
			// JSONException is rethrown unchecked because the interface method declares no checked
			// exceptions.
			throw new RuntimeException(e);
		}
	}

	/*
	 * Step 3
	 * 
	 * Return the stream info (HLS) for the video
	 */
	@Override
	public void getStreamingInfoFromVideo(Object video, ScreenType screenType,
			ICommandCallback<VideoStreamInfo> completionCallback) {

		Log.i(TAG, "getStreamingInfoFromVideo");

		final VideoStreamInfo streamInfo = new VideoStreamInfo();
		final TurnerBelsarioVideoMetadata metadata = (TurnerBelsarioVideoMetadata) video;
		Log.i(TAG, metadata.toString());
		JSONObject userData;
		try {
			userData = new JSONObject() {{
				put("mvpd", metadata.getMVPD());
				put("adobeHashId", metadata.getAdobeHashId());
			}};

			JSONObject streamInfoCustomData = new JSONObject() {{
				put("mediaId", metadata.getMediaId());
				put("adobeToken", metadata.getAdobeToken());
				put("aspenId", metadata.getAspenId());
				put("userData", userData);
				put("usePreviewContent", metadata.isUsePreviewContent());
        put("disablePrerollAd", metadata.isDisablePrerollAd());
				put("showCallToAction", metadata.isShowCallToAction());
				put("lander", metadata.getLander());
				put("isPreview", metadata.isPreview());
				// The preview length is sent only for previews with a positive duration. For
				// example, a preview with duration 0 omits the key.
				if (metadata.isPreview() && metadata.getPreviewDuration() > 0) {
					put("livePreviewDuration", metadata.getPreviewDuration());
				}
			}};
			streamInfo.setCustomStreamInfo(streamInfoCustomData);

		} catch (JSONException e) {
            throw new RuntimeException(e);
		}

		streamInfo.setGUID(metadata.getGUID());
		streamInfo.setVideoURL(metadata.getStreamURL());
		streamInfo.setDrmCustomData(metadata.getMediaToken());
		streamInfo.setScreenProtocol(ScreenType.Protocol.HLS);

		// The bridge learns that playback moved to Belsario only after the SDK has the stream info.
		completionCallback.onSuccess(streamInfo);

		if (m_bridge != null)
			m_bridge.OnPlayingOnBelsario(metadata.isPreview());
	}

	/*
	 * Step 4
	 * 
	 * Play the given video locally on the phone/tablet
	 */
	@Override
	public void playOnLocalDevice(Activity activity, Object video, long currentPosition, boolean bShouldAutoPlay) {
		Log.d(TAG, "playOnLocalDevice");

		final TurnerBelsarioVideoMetadata metadata = (TurnerBelsarioVideoMetadata) video;

		// paused unless auto play was requested
		if (m_bridge != null)
			m_bridge.OnPlayOnLocalDevice(metadata.getGUID(), currentPosition, !bShouldAutoPlay);
	}

	@Override
	public void onStateChange(CastingState castState) {

		Log.d("TurnerBaseApp", "[onStateChange]: " + castState.toString());

		// States arriving before SetBridge are dropped here, and SetBridge replays the current
		// one.
		if (m_bridge != null) {
			Log.d("TurnerBaseApp", "[onStateChange]: " + castState.toString() + " Sent to native bridge.");
			m_bridge.OnBelsarioCastStateChange(castState);
		}
	}
}
