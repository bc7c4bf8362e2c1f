/*
 * Adapts a video player reached through a bridge object to the VZBAdapter interface: play, pause
 * and seek are forwarded to the bridge, while playback facts pushed in by the caller (status
 * codes, position, duration, ad-break start and end) are cached in fields and read back through
 * getVideoStatus. Integer media and playback codes are mapped by ordinal through two local enums
 * into a PlaybackStatus. Once FAILED is set, status updates are ignored until
 * ResetVideoPlaybackStatus puts the status back to UNKNOWN. The bridge must be non-null before
 * play, pause or seek run, since each dereferences it.
 */
package com.valdano.base;

import tv.belsario.screen.api.adapter.VZBAdapter;
import tv.belsario.screen.api.messages.PlaybackStatus;
import tv.belsario.screen.api.messages.VideoStatus;

public class BelsarioVideoAdapter extends VZBAdapter
{
	private static final String TAG = "BelsarioVideoAdapter_java";
	
	public static final String BelsarioInitiatedBootKey = "IsBootBelsarioInitiated";
    
    /**
     * While true, getVideoStatus reports PAUSED_BY_AD instead of the cached playback status,
     * without changing that cached value.
     */
    private boolean m_bIsInAd;
    private int m_durationMs;
    private int m_positionMs;
    /**
     * One instance is reused, so every getVideoStatus call overwrites and returns the same object.
     */
    private VideoStatus m_videoStatus;
    /**
     * FAILED is sticky here: SetVideoPlaybackStatus leaves this field alone once it holds FAILED.
     */
    private PlaybackStatus m_ePlaybackStatus;
    private BelsarioBridge m_bridge;
    
    private static BelsarioVideoAdapter s_adapter = null;
    
    /**
     * Ordinals 0 to 3 are the integer media codes accepted by SetVideoPlaybackStatus, so
     * reordering these constants changes the mapping.
     */
    enum MEDIA_STATE 
    { 
        MEDIA_UNLOADED, 
        MEDIA_PREPARING, 
        MEDIA_READY,
        MEDIA_UNKNOWN_STATE
    }
    
    /**
     * Ordinals 0 to 3 are the integer playback codes accepted by SetVideoPlaybackStatus, so
     * reordering these constants changes the mapping.
     */
    enum PLAYBACK_STATE 
    { 
        PLAYBACK_PLAYING, 
        PLAYBACK_PAUSED, 
        PLAYBACK_BUFFERING,
        PLAYBACK_UNKNOWN_STATE
    }

	public BelsarioVideoAdapter(BelsarioBridge a_bridge)
	{
		super();
		
		m_bridge = null;
		m_videoStatus = new VideoStatus();
		
		Log.d(TAG, "BelsarioVideoAdapter()");
		
		// Starts from zero position and duration, UNKNOWN status and not in an ad.
		ResetVideoPlaybackStatus();
		SetBridge(a_bridge);
	}

	final public void SetBridge(BelsarioBridge a_bridge)
	{
		m_bridge = a_bridge;
	}
	
	@Override
	public void play() 
	{
		Log.d(TAG, "BelsarioVideoAdapter.play");		
		
		m_bridge.ResumeScreenVideo();
	}
	
	@Override
	public void pause() 
	{
		Log.d(TAG, "BelsarioVideoAdapter.pause");		
		
		m_bridge.PauseScreenVideo();
	}
	
	@Override
	public void seek(int position) 
	{
		Log.d(TAG, "BelsarioVideoAdapter.seek: " + position);		
		
		m_bridge.SeekScreenVideo(position);
	}
	
	@Override
	public void stop() 
	{

	}
	
	@Override
	public VideoStatus getVideoStatus() 
	{
		// The ad flag overrides the player state, so an ad break reports PAUSED_BY_AD even while
		// the cached status is PLAYING.
		if(!m_bIsInAd)
		{
			m_videoStatus.mPlaybackStatus = m_ePlaybackStatus;
		}
		else
		{
			m_videoStatus.mPlaybackStatus = PlaybackStatus.PAUSED_BY_AD;
		}
		
		m_videoStatus.mPosition = m_positionMs;
		m_videoStatus.mDuration = m_durationMs;
		
		return m_videoStatus;
	}	
	
	public void OnAdBreakStarted()
	{
		m_bIsInAd = true;
	}

	public void OnAdBreakEnded()
	{
		m_bIsInAd = false;
	}

    public void ResetVideoPlaybackStatus()
    {
        m_positionMs = 0;
        m_durationMs = 0;
        m_ePlaybackStatus = PlaybackStatus.UNKNOWN;
        m_bIsInAd = false;
	}

    /**
     * Example: (2, 1) gives MEDIA_READY and PLAYBACK_PAUSED, so PAUSED_BY_USER; (0, anything)
     * gives LOADING; (3, 0) or (2, 3) match no branch and leave the status unchanged.
     */
    public void SetVideoPlaybackStatus(int a_MediaState, int a_PlaybackState)
    {
        if(m_ePlaybackStatus != PlaybackStatus.FAILED)
        {
        	MEDIA_STATE eMediaState = MEDIA_STATE.MEDIA_UNKNOWN_STATE;
        	PLAYBACK_STATE ePlaybackState = PLAYBACK_STATE.PLAYBACK_UNKNOWN_STATE;

        	// Out-of-range codes such as -1 or 7 keep the UNKNOWN_STATE default instead of
        	// indexing past the array.
        	if(a_MediaState >= 0 && a_MediaState < MEDIA_STATE.values().length)
        		eMediaState = MEDIA_STATE.values()[a_MediaState];
        	
        	if(a_PlaybackState >= 0 && a_PlaybackState < PLAYBACK_STATE.values().length)
        			ePlaybackState = PLAYBACK_STATE.values()[a_PlaybackState];
        	
            boolean bIsLoading = (eMediaState == MEDIA_STATE.MEDIA_UNLOADED || eMediaState == MEDIA_STATE.MEDIA_PREPARING);
            
            if (bIsLoading)
            {
                m_ePlaybackStatus = PlaybackStatus.LOADING;
            }
            else if (eMediaState == MEDIA_STATE.MEDIA_READY)
            {
                if(ePlaybackState == PLAYBACK_STATE.PLAYBACK_BUFFERING)
                {
                    m_ePlaybackStatus = PlaybackStatus.BUFFERING;
                }
                else if(ePlaybackState == PLAYBACK_STATE.PLAYBACK_PAUSED)
                {
                    m_ePlaybackStatus = PlaybackStatus.PAUSED_BY_USER;
                }
                else if(ePlaybackState == PLAYBACK_STATE.PLAYBACK_PLAYING)
                {
                    m_ePlaybackStatus = PlaybackStatus.PLAYING;
                }
            }
        }
	}

    /**
     * After this call, SetVideoPlaybackStatus has no effect until ResetVideoPlaybackStatus runs.
     */
    public void SetVideoPlaybackFailed()
    {
        m_ePlaybackStatus = PlaybackStatus.FAILED;
	}

    public void OnVideoProgressSet(int a_positionMs)
    {
        m_positionMs = a_positionMs;
    }
    
    public void OnVideoDurationSet(int a_durationMs)
    {
        m_durationMs = a_durationMs;
    }

}
