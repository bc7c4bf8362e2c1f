/*
 * A mutable holder of one video's description: ids, display text, stream and token strings, and
 * preview, preroll, call-to-action and live flags. Every field starts null, false or 0 until a
 * setter runs. Nothing checks or links the values, so readers must cope with missing ones. The
 * franchise field doubles as the subtitle. toString prints only the id, title, type and a few
 * flags, and leaves URLs and tokens out of the log line.
 */
package com.valdano.base;

/**
 * The app's video, as the engine describes it for casting: filled by BelsarioBridge and
 * ApplicationActivity._playBelsario and read by BelsarioRemoteAdapter.
 */
public class TurnerBelsarioVideoMetadata {
	/**
	 * Strings stay null until set. Getters return them as stored, with no defaults.
	 */
	private String m_guid;
	private String m_title;
	private String m_imageURL;
	private String m_streamURL;
	private String m_mediaToken;
	private String m_franchise;
	private String m_showId;
	private String m_season;
	private String m_episode;
	private String m_videoType;
	private String m_mvpd;
	private String m_mediaId;
	private String m_adobeToken;
	private String m_adobeHashId;
	private String m_aspenId;
	private String m_lander;
	/**
	 * The booleans default to false. An untouched holder is a non-preview, non-live video with
	 * preroll ads allowed and no call to action.
	 */
	private boolean m_bUsePreviewContent;
	private boolean m_bIsPreview;
	private boolean m_bDisablePrerollAd;
	private boolean m_bShowCallToAction;
	private boolean m_bIsLive;
	/**
	 * 0 until set. Nothing in this class ties it to the preview flags.
	 */
	private long m_previewDuration;

	public String getGUID() {
		return m_guid;
	}

	public void setGUID(String value) {
		m_guid = value;
	}

	public String getTitle() {
		return m_title;
	}

	public void setTitle(String value) {
		m_title = value;
	}

	public String getImageURL() {
		return m_imageURL;
	}

	public void setImageURL(String value) {
		m_imageURL = value;
	}

	public String getStreamURL() {
		return m_streamURL;
	}

	public void setStreamURL(String value) {
		m_streamURL = value;
	}

	public String getMediaToken() {
		return m_mediaToken;
	}

	public void setMediaToken(String value) {
		m_mediaToken = value;
	}

	public String getFranchise() {
		return m_franchise;
	}

	public void setFranchise(String value) {
		m_franchise = value;
	}

	public String getShowId() {
		return m_showId;
	}

	public void setShowId(String value) {
		m_showId = value;
	}

	public String getSeason() {
		return m_season;
	}

	public void setSeason(String value) {
		m_season = value;
	}

	public String getEpisode() {
		return m_episode;
	}

	public void setEpisode(String value) {
		m_episode = value;
	}

	public String getVideoType() {
		return m_videoType;
	}

	public void setVideoType(String value) {
		m_videoType = value;
	}

	public String getMVPD() {
		return m_mvpd;
	}

	public void setMVPD(String value) {
		m_mvpd = value;
	}

	public String getMediaId() {
		return m_mediaId;
	}

	public void setMediaId(String value) {
		m_mediaId = value;
	}

	public String getAdobeToken() {
		return m_adobeToken;
	}

	public void setAdobeToken(String value) {
		m_adobeToken = value;
	}

	public String getAdobeHashId() {
		return m_adobeHashId;
	}

	public void setAdobeHashId(String value) {
		m_adobeHashId = value;
	}

	public String getAspenId() {
		return m_aspenId;
	}

	public void setAspenId(String value) {
		m_aspenId = value;
	}

	public String getLander() {
		return m_lander;
	}

	public void setLander(String value) {
		m_lander = value;
	}

	public boolean isUsePreviewContent() {
		return m_bUsePreviewContent;
	}

	public void setUsePreviewContent(boolean value) {
		m_bUsePreviewContent = value;
	}

	public boolean isPreview() {
		return m_bIsPreview;
	}

	/**
	 * The setter names do not mirror the getter names here and for the preroll flag (setIsPreview
	 * and isPreview). Callers must use these exact names.
	 */
	public void setIsPreview(boolean value) {
		m_bIsPreview = value;
	}

	public boolean isDisablePrerollAd() {
		return m_bDisablePrerollAd;
	}

	public void setIsDisablePrerollAd(boolean value) {
		m_bDisablePrerollAd = value;
	}

	public boolean isShowCallToAction() {
		return m_bShowCallToAction;
	}

	public void setShowCallToAction(boolean value) {
		m_bShowCallToAction = value;
	}

	public boolean isLive() {
		return m_bIsLive;
	}

	public void setLive(boolean value) {
		m_bIsLive = value;
	}

	public long getPreviewDuration() {
		return m_previewDuration;
	}

	public void setPreviewDuration(long value) {
		m_previewDuration = value;
	}

	/**
	 * The franchise (the show) is the line shown under the title.
	 */
	public String getSubtitle() {
		// There is no separate subtitle field, so setFranchise also changes what getSubtitle
		// returns.
		return m_franchise;
	}

	@Override
	public String toString() {
		// Unset fields print as null. The title is quoted so empty or spaced titles stay visible.
		return "TurnerBelsarioVideoMetadata [" + m_guid + " \"" + m_title + "\" type=" + m_videoType + " live=" + m_bIsLive
				+ " preview=" + m_bIsPreview + " lander=" + m_lander + "]";
	}
}
