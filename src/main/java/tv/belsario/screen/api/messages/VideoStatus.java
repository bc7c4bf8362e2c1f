package tv.belsario.screen.api.messages;

/**
 * Current status of a cast video, includes playback status, duration and position
 * 
 */
public class VideoStatus {
	
	/** Playback status of the cast video */
	public PlaybackStatus mPlaybackStatus;
    /** Duration of the cast video in milliseconds */
	public int mDuration;		// ms
    /** Position of the cast video in milliseconds */
	public int mPosition;		// ms
	/** GUID of the current video that is playing */
	public String mGUID;
	
	/** Copy constructor
	 * 
	 * @param status VideoStatus object whose properties are used to construct
	 */
	public VideoStatus (VideoStatus status) { 
		mPlaybackStatus = status.mPlaybackStatus;
		mDuration = status.mDuration;
		mPosition = status.mPosition;
		mGUID = status.mGUID;
	}

	/**
	 * -1 for duration and position means not yet known, and playback status starts as UNKNOWN.
	 */
	public VideoStatus() {
		mPlaybackStatus = PlaybackStatus.UNKNOWN;
		mDuration = -1;
		mPosition = -1;
		mGUID = "";
	}
	
	/**
	 * Holds this instance's lock while copying, so the four fields change together for any reader
	 * that also synchronizes on it. The source status is not locked.
	 */
	public void copyFrom(VideoStatus status) {
		
		synchronized(this) {
		
			mPlaybackStatus = status.mPlaybackStatus;
			mDuration = status.mDuration;
			mPosition = status.mPosition;
			mGUID = status.mGUID;
		}
	}
	
	public String toString() {
		return "VideoStatus [" + mGUID + " Status=" + mPlaybackStatus.toString() + " du=" + mDuration + " po=" + mPosition 
					+ "]";
		
	}
	
}
