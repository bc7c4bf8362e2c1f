/*
 * Bridges a TVSDK MediaPlayer to a native player object: the native side calls the underscore
 * methods, and events go back through the native methods together with m_nNativePointer. The
 * constructor builds the player, item config and QoS provider on the UI thread and registers the
 * listeners. _prepareVideo then resets per-item state, sets up heartbeat and ad settings, and
 * loads an HLS resource; StatusChangeEventListener calls prepareToPlay at INITIALIZED, and at
 * PREPARED it starts playback, track discovery and a 500 ms refresh timer. The timer copies
 * current time, seekable range and local time into volatile fields, which the getters return
 * without touching the player. Ad break listeners keep the in-break flag, break type, start time
 * and progress offsets that drive the reported time and MediaHeartbeat ad tracking. _stop resets
 * the player for reuse, _cleanup releases it, and the lifecycle listener detaches and reattaches
 * the surface and timer around activity pauses.
 */
package tv.milevex.tvsdk.player;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

import com.adobe.mediacore.ABRControlParameters;
import com.adobe.mediacore.AdBreakCompletedEventListener;
import com.adobe.mediacore.AdBreakPlaybackEvent;
import com.adobe.mediacore.AdBreakSkippedEventListener;
import com.adobe.mediacore.AdBreakStartedEventListener;
import com.adobe.mediacore.AdCompletedEventListener;
import com.adobe.mediacore.AdPlaybackEvent;
import com.adobe.mediacore.AdProgressEventListener;
import com.adobe.mediacore.AdResolutionCompleteEventListener;
import com.adobe.mediacore.AdStartedEventListener;
import com.adobe.mediacore.AudioUpdatedEventListener;
import com.adobe.mediacore.BufferControlParameters;
import com.adobe.mediacore.BufferEvent;
import com.adobe.mediacore.BufferPreparedEventListener;
import com.adobe.mediacore.BufferingBeginEventListener;
import com.adobe.mediacore.BufferingEndEventListener;
import com.adobe.mediacore.CaptionsUpdatedEventListener;
import com.adobe.mediacore.ContentFactory;
import com.adobe.mediacore.CustomAdPlaybackHandler;
import com.adobe.mediacore.CustomAdView;
import com.adobe.mediacore.DRMMetadataInfoEvent;
import com.adobe.mediacore.DRMMetadataInfoEventListener;
import com.adobe.mediacore.LoadInformationEvent;
import com.adobe.mediacore.LoadInformationEventListener;
import com.adobe.mediacore.MediaPlayer;
import com.adobe.mediacore.MediaPlayerEvent;
import com.adobe.mediacore.MediaPlayerException;
import com.adobe.mediacore.MediaPlayerItem;
import com.adobe.mediacore.MediaPlayerItemConfig;
import com.adobe.mediacore.MediaPlayerItemEvent;
import com.adobe.mediacore.MediaPlayerStatus;
import com.adobe.mediacore.MediaPlayerStatusChangeEvent;
import com.adobe.mediacore.MediaResource;
import com.adobe.mediacore.NotificationEvent;
import com.adobe.mediacore.NotificationEventListener;
import com.adobe.mediacore.PlayStartEventListener;
import com.adobe.mediacore.PlaybackRateEvent;
import com.adobe.mediacore.PlaybackRatePlayingEventListener;
import com.adobe.mediacore.PlaybackRateSelectedEventListener;
import com.adobe.mediacore.ProfileChangeEventListener;
import com.adobe.mediacore.ProfileEvent;
import com.adobe.mediacore.SeekBeginEventListener;
import com.adobe.mediacore.SeekEndEventListener;
import com.adobe.mediacore.SeekEvent;
import com.adobe.mediacore.SeekPositionAdjustedEventListener;
import com.adobe.mediacore.SizeAvailableEvent;
import com.adobe.mediacore.SizeAvailableEventListener;
import com.adobe.mediacore.StatusChangeEventListener;
import com.adobe.mediacore.TextFormat;
import com.adobe.mediacore.TextFormatBuilder;
import com.adobe.mediacore.TimedMetadataEvent;
import com.adobe.mediacore.TimedMetadataEventListener;
import com.adobe.mediacore.TimedMetadataInBackgroundEventListener;
import com.adobe.mediacore.TimelineEvent;
import com.adobe.mediacore.TimelineUpdatedEventListener;
import com.adobe.mediacore.Version;
import com.adobe.mediacore.drm.DRMManager;
import com.adobe.mediacore.drm.DRMMetadataInfo;
import com.adobe.mediacore.drm.DRMOperationCompleteListener;
import com.adobe.mediacore.info.AudioTrack;
import com.adobe.mediacore.info.ClosedCaptionsTrack;
import com.adobe.mediacore.info.Profile;
import com.adobe.mediacore.metadata.AdSignalingMode;
import com.adobe.mediacore.metadata.AuditudeSettings;
import com.adobe.mediacore.metadata.Metadata;
import com.adobe.mediacore.metadata.Notification;
import com.adobe.mediacore.metadata.TimedMetadata;
import com.adobe.mediacore.qos.DeviceInformation;
import com.adobe.mediacore.qos.LoadInformation;
import com.adobe.mediacore.qos.PlaybackInformation;
import com.adobe.mediacore.qos.QOSProvider;
import com.adobe.mediacore.timeline.Placement;
import com.adobe.mediacore.timeline.Timeline;
import com.adobe.mediacore.timeline.TimelineMarker;
import com.adobe.mediacore.timeline.advertising.Ad;
import com.adobe.mediacore.timeline.advertising.AdBreak;
import com.adobe.mediacore.timeline.advertising.AdBreakTimelineItem;
import com.adobe.mediacore.timeline.advertising.AuditudeResolver;
import com.adobe.mediacore.timeline.advertising.ContentResolver;
import com.adobe.mediacore.timeline.advertising.CustomAdHandler;
import com.adobe.mediacore.timeline.advertising.policy.AdPolicySelector;
import com.adobe.mediacore.timeline.generators.OpportunityGenerator;
import com.adobe.mediacore.utils.TimeRange;
import com.adobe.primetime.va.simple.MediaHeartbeat;
import com.adobe.primetime.va.simple.MediaHeartbeatConfig;
import com.adobe.primetime.va.simple.MediaObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import tv.milevex.tvsdk.adpolicy.AdobeTvsdkAdPolicySelector;
import tv.milevex.youiengine.CYIActivity;

/**
 * Implements the heartbeat delegate so that the MediaHeartbeat built in setupHeartbeat, which
 * receives this object, can pull QoS data and the playback position from getQoSObject and
 * getCurrentPlaybackTime.
 */
public class AdobeTvsdkPlayer implements MediaHeartbeat.MediaHeartbeatDelegate
{
	private static final String TAG = "AdobeTvsdkPlayer";

	/**
	 * Holds ABR settings from _setupAbrParameters until the next PREPARED status, where they
	 * become ABRControlParameters in initial, minimum, maximum order; policy holds an ABRPolicy
	 * ordinal, not a library value.
	 */
	public class AdaptiveBitRateParams
	{
		public int minBitRate;
		public int maxBitRate;
		public int initialBitRate;
		public int policy;
	}

	/**
	 * Stays null until _setupAbrParameters runs; while null, the PREPARED handler leaves the
	 * player's own ABR settings alone.
	 */
	private AdaptiveBitRateParams m_ABRParams = null;
	
	 //  Custom heartbeat information, used to fire analytics events.

	public class HeartbeatParams
	{
		public String trackingServer = "";
		public String jobId = "";
		public String publisher = "";
		public String playerName = "";
		public String channel = "";
		public String mediaName = "";
		public String mediaId = "";
		public boolean useSSL = false;
		/**
		 * Bounds the chapter markers built in setupHeartbeat and is the length reported at session
		 * start; _stop sets it to 0, which leaves no chapter markers until
		 * _setMediaHeartbeatVariables sets a positive value again.
		 */
		public double videoDurationSeconds = 10;
	}

	// Custom advertising information, used to fetch placements and enable ad breaks. 

	public class AuditudeParams
	{
		/**
		 * Kept as a number here and turned into a decimal string by setupAdvertising before it
		 * reaches AuditudeSettings.
		 */
		public long zoneId = 0;
		public String mediaId = "";
		public String domain = "";
		public String userAgent = "";
		/**
		 * Applied only when non-empty; with the default empty string, setupAdvertising never calls
		 * setCRSRulesJsonURL.
		 */
		public String crsRulesJsonUrl = "";
		public boolean isCRSEnabled = false;
		public boolean isFailoverEnabled = false;
		/**
		 * Both maps stay null until their setters run, and setupAdvertising skips a null map, so
		 * no targeting or custom parameters are sent unless they were given.
		 */
		public HashMap<String, String> targetingParametersMap;
		public HashMap<String, String> customParametersMap;
	}

	// QoS metrics, fetched via MediaQOSProvider and sent to native on request.
	public class QoSMetrics
	{
		/**
		 * Every field except nProfileChangeCount is overwritten by _getQoSMetrics from the
		 * provider's PlaybackInformation; each long value is cast to int.
		 */
		public int nAverageBitRatePerSec;
		public int nTimeToFailMs;
		public int nTimeToLoadMs;
		public int nTimeToStartMs;
		/**
		 * Not read from the QoS provider: the profile change listener increments it and
		 * _prepareVideo sets it back to 0 for each new item.
		 */
		public int nProfileChangeCount;
		public int nEmptyBufferCount;
		public int nDroppedFrameCount;
		public int nTotalBufferingTimeMs;
		public int nFrameRatePerSec;
		public int nBufferLengthSecs;
	}

	/**
	 * The ordinal of each value is what native receives as the status in
	 * nativeOnPlayerStateChanged, so reordering or inserting values changes the numbers native
	 * sees. Some values mirror MediaPlayerStatus; others, such as SEEK_START and BUFFER_COMPLETE,
	 * are sent from seek and buffering listeners.
	 */
	enum PlayerStatus
	{
		IDLE,
		INITIALIZED,
		PREPARING,
		PREPARED,
		READY,
		PLAYBACK_START,
		PLAYBACK_COMPLETE,
		PLAYING,
		PAUSED,
		SEEK_START,
		SEEK_COMPLETE,
		BUFFER_START,
		BUFFER_COMPLETE,
		PLAYBACK_ERROR,
		RELEASED,
		SUSPENDED
    }

	/**
	 * Selects a branch in trackHeartbeatEvent; each value maps to one MediaHeartbeat call there,
	 * and it is never sent to native.
	 */
	enum HeartbeatEvent
	{
		SESSION_START,
		SESSION_END,
		PLAY,
		PAUSE,
		SEEK_START,
		SEEK_COMPLETE,
		BUFFER_START,
		BUFFER_COMPLETE,
		CHAPTER_START,
		CHAPTER_COMPLETE,
		COMPLETE,
		BITRATE_CHANGE
	}

	/**
	 * The four CC_ enums are indexed by ordinal in _setCCTextStyle, so native passes plain ints
	 * that must stay in step with this declaration order; the static maps below turn each entry
	 * into its TextFormat counterpart.
	 */
	enum CC_FONT_SIZE
	{
		SMALL,
		MEDIUM,
		LARGE
	}

	enum CC_FONT_COLOR
	{
		WHITE,
		BLACK,
		RED,
		GREEN,
		BLUE,
		YELLOW,
		MAGENTA,
		CYAN
	}

	enum CC_FONT_STYLE
	{
		MONOSPACED_WITH_SERIFS,
		PROPORTIONAL_WITH_SERIFS,
		MONOSPACED_WITHOUT_SERIFS,
		PROPORTIONAL_WITHOUT_SERIFS,
		CASUAL,
		CURSIVE,
		SMALL_CAPITALS
	}

	enum CC_FONT_EFFECT
	{
		REGULAR,
		EMBOSSED,
		DEBOSSED,
		OUTLINE,
		DROP_SHADOW
	}

	/**
	 * Every CC_FONT_SIZE value has an entry; a missing entry would make TextFormatBuilder receive
	 * null, because _setCCTextStyle checks only the index range.
	 */
	static Map<CC_FONT_SIZE, TextFormat.Size> TEXT_FORMAT_SIZE_MAP = new HashMap<CC_FONT_SIZE, TextFormat.Size>();
	static
	{
		TEXT_FORMAT_SIZE_MAP.put(CC_FONT_SIZE.SMALL, TextFormat.Size.SMALL);
		TEXT_FORMAT_SIZE_MAP.put(CC_FONT_SIZE.MEDIUM, TextFormat.Size.MEDIUM);
		TEXT_FORMAT_SIZE_MAP.put(CC_FONT_SIZE.LARGE, TextFormat.Size.LARGE);
	}

	static Map<CC_FONT_COLOR, TextFormat.Color> TEXT_FORMAT_COLOR_MAP = new HashMap<CC_FONT_COLOR, TextFormat.Color>();
	static
	{
		// Only WHITE and CYAN map to the BRIGHT_ variants; the other colors map to the same-named
		// TextFormat colors.
		TEXT_FORMAT_COLOR_MAP.put(CC_FONT_COLOR.WHITE, TextFormat.Color.BRIGHT_WHITE);
		TEXT_FORMAT_COLOR_MAP.put(CC_FONT_COLOR.BLACK, TextFormat.Color.BLACK);
		TEXT_FORMAT_COLOR_MAP.put(CC_FONT_COLOR.RED, TextFormat.Color.RED);
		TEXT_FORMAT_COLOR_MAP.put(CC_FONT_COLOR.GREEN, TextFormat.Color.GREEN);
		TEXT_FORMAT_COLOR_MAP.put(CC_FONT_COLOR.BLUE, TextFormat.Color.BLUE);
		TEXT_FORMAT_COLOR_MAP.put(CC_FONT_COLOR.YELLOW, TextFormat.Color.YELLOW);
		TEXT_FORMAT_COLOR_MAP.put(CC_FONT_COLOR.MAGENTA, TextFormat.Color.MAGENTA);
		TEXT_FORMAT_COLOR_MAP.put(CC_FONT_COLOR.CYAN, TextFormat.Color.BRIGHT_CYAN);
	}

	static Map<CC_FONT_STYLE, TextFormat.Font> TEXT_FORMAT_STYLE_MAP = new HashMap<CC_FONT_STYLE, TextFormat.Font>();
	static
	{
		TEXT_FORMAT_STYLE_MAP.put(CC_FONT_STYLE.MONOSPACED_WITH_SERIFS, TextFormat.Font.MONOSPACED_WITH_SERIFS);
		TEXT_FORMAT_STYLE_MAP.put(CC_FONT_STYLE.PROPORTIONAL_WITH_SERIFS, TextFormat.Font.PROPORTIONAL_WITH_SERIFS);
		TEXT_FORMAT_STYLE_MAP.put(CC_FONT_STYLE.MONOSPACED_WITHOUT_SERIFS, TextFormat.Font.MONOSPACED_WITHOUT_SERIFS);
		TEXT_FORMAT_STYLE_MAP.put(CC_FONT_STYLE.PROPORTIONAL_WITHOUT_SERIFS, TextFormat.Font.PROPORTIONAL_WITHOUT_SERIFS);
		TEXT_FORMAT_STYLE_MAP.put(CC_FONT_STYLE.CASUAL, TextFormat.Font.CASUAL);
		TEXT_FORMAT_STYLE_MAP.put(CC_FONT_STYLE.CURSIVE, TextFormat.Font.CURSIVE);
		TEXT_FORMAT_STYLE_MAP.put(CC_FONT_STYLE.SMALL_CAPITALS, TextFormat.Font.SMALL_CAPITALS);
	}

	static Map<CC_FONT_EFFECT, TextFormat.FontEdge> TEXT_FORMAT_EFFECT_MAP = new HashMap<CC_FONT_EFFECT, TextFormat.FontEdge>();
	static
	{
		// Effect names differ from the library's edge names: REGULAR is DEFAULT, EMBOSSED is
		// RAISED, DEBOSSED is DEPRESSED, OUTLINE is UNIFORM and DROP_SHADOW is DROP_SHADOW_RIGHT.
		TEXT_FORMAT_EFFECT_MAP.put(CC_FONT_EFFECT.REGULAR, TextFormat.FontEdge.DEFAULT);
		TEXT_FORMAT_EFFECT_MAP.put(CC_FONT_EFFECT.EMBOSSED, TextFormat.FontEdge.RAISED);
		TEXT_FORMAT_EFFECT_MAP.put(CC_FONT_EFFECT.DEBOSSED, TextFormat.FontEdge.DEPRESSED);
		TEXT_FORMAT_EFFECT_MAP.put(CC_FONT_EFFECT.OUTLINE, TextFormat.FontEdge.UNIFORM);
		TEXT_FORMAT_EFFECT_MAP.put(CC_FONT_EFFECT.DROP_SHADOW, TextFormat.FontEdge.DROP_SHADOW_RIGHT);
	}

	/**
	 * Compared by ordinal with AdaptiveBitRateParams.policy at PREPARED; only CONSERVATIVE and
	 * AGGRESSIVE change the result, so NONE, MODERATE and any unknown number all end up as
	 * ABR_MODERATE.
	 */
	public enum ABRPolicy
	{
		ABR_POLICY_NONE,
		ABR_POLICY_CONSERVATIVE,
		ABR_POLICY_MODERATE,
		ABR_POLICY_AGGRESSIVE
	}

	/**
	 * Selected by ordinal in _setVideoScalingPolicy, so an int outside 0..2 throws
	 * ArrayIndexOutOfBoundsException there.
	 */
	public enum VideoScalingPolicy
	{
		SCALE_FILL,
		SCALE_STRETCH,
		SCALE_FIT
	}

	/**
	 * Native returns one of these ordinals from nativeGetBackgroundResumePolicy; the only one
	 * acted on in this class is ONRESUME_PAUSE_PLAYBACK, in releaseSurface.
	 */
	public enum VideoResumePolicy
	{
		ONRESUME_KEEP_STATE,
		ONRESUME_START_PLAYBACK,
		ONRESUME_PAUSE_PLAYBACK,
		ONRESUME_STOP_PLAYBACK
	}

	/**
	 * Used to convert both ways with long arithmetic; milliseconds to seconds truncates, so 2999
	 * ms becomes 2 s.
	 */
	private static final long SEC2MSEC = 1000;
	/**
	 * Window for matching an ad break's start to a known start time in trackHeartbeatAdBreakEvent:
	 * a gap under 5 seconds counts as the same break.
	 */
	private static final long AD_BREAK_TOL_SEC = 5;
	private static final long END_OF_VIDEO_SEEK_THRESHOLD = 2000;
	/**
	 * Keys looked up in error metadata both by the ERROR status branch and by the OPERATION_FAILED
	 * notification listener.
	 */
	private static final String NATIVE_ERROR_KEY = "NATIVE_ERROR";
	private static final String NATIVE_ERROR_CODE_KEY = "NATIVE_ERROR_CODE";
	/**
	 * The network-down pair is reported to native only when both name and code match and the last
	 * status was BUFFER_START.
	 */
	private static final String NETWORK_DOWN_ERROR_NAME = "NETWORK_DOWN";
	private static final String NETWORK_DOWN_ERROR_CODE = "44";
	/**
	 * Number of distinct local-time readings after which VerifyStillInAdBreak decides that a VOD
	 * ad break has ended.
	 */
	private static final int LOCAL_TIMES_WINDOW_SIZE = 10;
	/**
	 * Returned by _getAdvertisingId when the manufacturer check passes but the limit-ad-tracking
	 * setting is not 0.
	 */
	private static final String EMPTY_ADVERTISING_ID = "00000000-0000-0000-0000-000000000000";

	/**
	 * Seeded from the player's own buffer settings in the constructor and replaced by
	 * _setupBufferingParameters; applied at each PREPARED status unless its play buffer time
	 * exceeds the content duration.
	 */
	private BufferControlParameters m_InitialBufferingParams;

	/**
	 * Used instead of m_InitialBufferingParams at PREPARED when the play buffer time is longer
	 * than the content; for example, a 30000 ms play buffer with a 20000 ms clip selects these
	 * values.
	 */
	private BufferControlParameters m_ShortVideoBufferingParams = BufferControlParameters.createDual(1, 6000);
	/**
	 * Built once in the constructor and attached to the item config each time setupAdvertising
	 * runs.
	 */
	private ContentFactory m_AdvertisingFactory = null;

	/**
	 * Handle of the native counterpart, passed unchanged as the first argument of every native
	 * call.
	 */
	private long m_nNativePointer;
	private CYIActivity m_Activity;
	private FrameLayout m_PlayerFrame;
	/**
	 * Raw list of Long local times, sampled by VerifyStillInAdBreak and cleared at each ad break
	 * start, so it only counts readings from the current break.
	 */
	private LinkedList m_lLocalTimesMs = new LinkedList();
	/**
	 * Width over height of the video; stays 16:9 until SizeAvailableEventListener reports a size,
	 * and drives the SCALE_FILL and SCALE_FIT math.
	 */
	private float m_fVideoAspectRatio = 16.0f / 9;
    
    /**
     * Added in the constructor and again in _prepareVideo, and removed by _stop and _cleanup.
     */
    private CYILifecycleListener m_LifecycleListener = new CYILifecycleListener();
    
	private MediaPlayer m_MediaPlayer;
	private MediaPlayerItemConfig m_MediaPlayerItemConfig;
	private QOSProvider m_MediaQosProvider;
	private DeviceInformation m_DeviceInfo;

	/**
	 * Content duration in milliseconds without ad breaks, set at PREPARED and recomputed by
	 * fetchAdBreaks; _getVideoDuration overwrites it with one week for live items.
	 */
	private long m_nMediaDurationMs = 0;
	private long m_nTotalDurationMs = 0; // this is the total timeline duration, including ad breaks, etc...
	/**
	 * Target and origin of the last _seek; the origin comes from the timer-refreshed local time,
	 * and both are reported to native at seek begin.
	 */
	private long m_nSeekToPositionMs = 0;
	private long m_nSeekFromPositionMs = 0;
	/**
	 * Set by _seek on the UI thread and by the seek-begin event, and cleared on seek end or when
	 * seekToLocal throws; while set, _seek and _playVideo do nothing and _setCurrentTime reports
	 * the seek target.
	 */
	private boolean m_bIsSeeking = false;

	/**
	 * One-shot flag: _setupAuditude sets it and _prepareVideo clears it after calling
	 * setupAdvertising, so ad settings are rebuilt only for the first prepare after each
	 * _setupAuditude call.
	 */
	private boolean m_bIsAuditudeReady = false;
    
	private long m_nMediaStartTimeMs = 0;
    
	private String m_sMediaURL = "";
	private String m_sMediaDRMToken = "";
	private String m_sMediaId = "";
    
	/**
	 * True only when the ad policy allows both fast forward and rewind; when false, _seek refuses
	 * every request during an ad break.
	 */
	private boolean m_bAllowSeekDuringDuringAdBreak = false;
	private boolean m_bIsInAdBreak = false;
    /**
     * Set when a timed-metadata tag of TYPE CLOSED-CAPTIONS is seen and cleared by _prepareVideo;
     * while set, checkClosedCaptions reports nothing and fetchClosedCaptionsTracks asks native not
     * to redraw.
     */
    private boolean m_bCCAvailableMsgSent = false;

	private AuditudeSettings m_AuditudeSettings;
    /**
     * Decides whether the ad factory returns the custom ad handler and whether the custom ad view
     * is laid out, raised and checked on activity pause.
     */
    private boolean m_bIsCustomAdSupported = false;
    
    /**
     * Placement.Type ordinal reported to native at break start and on forced exit; it is only
     * updated when the ad policy selector has a current timeline item, otherwise the previous
     * value remains.
     */
    private int m_nCurrentAdBreakType = Placement.Type.PRE_ROLL.ordinal();
	/**
	 * Sum of the durations of the ads already completed in the current break, reset at break
	 * start; AdProgressEventListener adds it to the current ad's progress to give break-wide
	 * progress.
	 */
	private long m_nAdBreakCompletionMs = 0;
	/**
	 * Break duration and start, in whole seconds; the start comes from the policy selector's
	 * timeline item or stays 0. VerifyStillInAdBreak uses both for live items, and the start is
	 * matched against known breaks for heartbeat positions.
	 */
	private long m_nAdBreakDurationSec = 0;
	private long m_nAdBreakStartTimeSec = 0;
	/**
	 * 1-based break position sent to the heartbeat; reset to 0 by _prepareVideo.
	 */
	private long m_nAdBreakPosition = 0;
    
	/**
	 * Local start times in milliseconds of the known ad breaks, from fetchAdBreaks; null until a
	 * non-empty list arrives, and replaced only by a longer list.
	 */
	private ArrayList<Long> m_AdBreakStartTimes = null;
	/**
	 * 1-based ad counter within the current break: reset to 0 at break start and incremented on
	 * each ad start, so it is an ordinal rather than the library's ad id.
	 */
	private int m_nCurrentAdId = 0;
    
	private Handler m_Handler;
	/**
	 * AbsoluteLayout that holds m_PlayerFrame; it is inserted at index 0 of the activity's main
	 * layout, so the video sits beneath the other children.
	 */
	private AbsoluteLayout m_VideoPositionParent;
	/**
	 * Seconds between chapter markers; 0 disables chapter tracking at the next setupHeartbeat.
	 */
	private int m_nChapterHbRateSec = 5;
    
	/**
	 * Last positive volume on a 0..100 scale, kept across mute so that unmuting restores it.
	 */
	private int m_nCurrentVolume = 100;
	private boolean m_bIsMuted = false;
	private Timer m_PlayerUpdateTimer;
	private PlayerUpdateTimerTask m_PlayerUpdateTimerTask;
	/**
	 * One instance reused for the object's lifetime; _getQoSMetrics refreshes and returns this
	 * same object.
	 */
	QoSMetrics m_QoSMetrics = new QoSMetrics();
	private VideoScalingPolicy m_scalingPolicy = VideoScalingPolicy.SCALE_FIT;
    
	private int m_rectangleX = 0;  // last requested video rectangle
	private int m_rectangleY = 0;
	private int m_rectangleW = 0;
	private int m_rectangleH = 0;
    
	private HeartbeatParams m_HeartbeatParams = new HeartbeatParams();
	private AuditudeParams m_AuditudeParams = new AuditudeParams();
    
	/**
	 * Passed as context data with every ChapterStart heartbeat event and replaced wholesale by
	 * _setChapterHeartbeatVariables.
	 */
	private HashMap<String,String> m_HeartbeatChapterVideoVariablesMap = new HashMap<String,String>();
    /**
     * Consumed at session start: the standard "a.media." keys are moved out into a nested map, and
     * whatever remains is sent as custom video metadata.
     */
    private HashMap<String,String> m_HeartbeatVideoVariablesMap = new HashMap<String,String>();
        
	/**
	 * Tag names that ProcessTimedMetadataEvent forwards to native; null until the first
	 * _prepareVideo assigns it.
	 */
	private List<String> m_CustomHLSTagList;
    /**
     * Caption style that is built up by _setCCTextStyle and committed with setCCStyle when
     * captions are shown; _resetCCTextStyle rebuilds it with these same constructor values.
     */
    private TextFormatBuilder m_TextFormatBuilder = new TextFormatBuilder(TextFormat.Font.DEFAULT, TextFormat.Size.DEFAULT, TextFormat.FontEdge.DEFAULT, TextFormat.Color.DEFAULT.getValue(), TextFormat.Color.DEFAULT.getValue(), TextFormat.Color.DEFAULT.getValue(), TextFormat.Color.DEFAULT.getValue(), -1, -1, -1, "7.5%", "7.5%");
    /**
     * New empty Metadata for each prepared item, passed into its MediaResource.
     */
    private Metadata m_Metadata;
    
	/**
	 * Last status sent to native; the notification listener reads it to decide whether a
	 * network-down error is reported.
	 */
	private PlayerStatus m_ePlayerStatus = PlayerStatus.IDLE;
	
	/**
	 * The four volatile fields are written by the timer's runnable on the UI thread and read by
	 * getters called from other threads; volatile makes each new value visible to those readers.
	 */
	private volatile long m_nCurrentTimeMs = 0;
	private volatile TimeRange m_CurrentSeekableRange = null;
	private volatile long m_nCurrentAdBreakTimeMs = 0;
	private volatile long m_nCurrentLocalTimeMs = 0;

	/**
	 * Null when no tracking server was configured or after stopHeartbeat; every tracking method
	 * checks for null, so heartbeat calls become no-ops.
	 */
	private MediaHeartbeat m_Heartbeat;
	/**
	 * Chapter boundaries in seconds, starting at 1.0 and spaced m_nChapterHbRateSec apart; for
	 * example, a rate of 5 and a 20 s video give 1, 6, 11 and 16.
	 */
	private ArrayList<Double> m_ChapterMarkers;
	/**
	 * Index of the next chapter boundary to cross; -1 after a seek past the last marker, which
	 * stops chapter checks until the next setupHeartbeat.
	 */
	private int m_nChapterMarkerIndex;
    
	/**
	 * Handed to the library through the ad factory when custom ads are supported; it forwards
	 * custom ad lifecycle events to native and adds or removes the CustomAdView on the UI thread.
	 */
	private final CustomAdPlaybackHandler m_CustomAdPlaybackHandler = new CustomAdPlaybackHandler()
    {
        @Override
        public void onAdPlaying()
        {
            Log.d(TAG, "onCustomAdPlaying");
            nativeCustomAdIsPlaying(m_nNativePointer);
        }
        
        @Override
        public void onAdPaused()
        {
            Log.d(TAG, "onCustomAdPaused");
            nativeCustomAdIsPaused(m_nNativePointer);
        }
        
        @Override
        public void onAdFinished()
        {
            Log.d(TAG, "onCustomAdFinished");
            // Native hears about completion first; view removal and resuming main content are then
            // posted to the UI thread, because views may only be changed there.
            nativeCustomAdCompleted(m_nNativePointer);
            m_Activity.runOnUiThread(new Runnable()
             {
                 public void run()
                 {
                     CustomAdView customAdView = m_MediaPlayer.getCustomAdView();
                     // Removes the view only if it is still a child, so a finish after an error,
                     // or a repeated event, does not touch a view that is no longer attached.
                     if (customAdView != null && m_PlayerFrame.indexOfChild(customAdView) >= 0)
                     {
                         m_PlayerFrame.removeView(customAdView);
                     }
                     // Playback restarts whether or not a view was removed.
                     m_MediaPlayer.play();
                 }
             });

        }
        
        @Override
        public void onAdBegin()
        {
            Log.d(TAG, "onCustomAdBegin");
            m_Activity.runOnUiThread(new Runnable()
              {
                  public void run()
                  {
                      CustomAdView customAdView = m_MediaPlayer.getCustomAdView();
                      // Adds the view only when it is not already a child; adding a view that
                      // already has a parent throws IllegalStateException.
                      if (customAdView != null && m_PlayerFrame.indexOfChild(customAdView) < 0)
                      {
                          m_PlayerFrame.addView(customAdView);
                          customAdView.setPadding(0, 0, 0, 0);
                          customAdView.setInitialScale(100);
                          customAdView.bringToFront();
                      }
                      // Native is notified inside the runnable, so by then the ad view is attached
                      // and in front.
                      nativeCustomAdStarted(m_nNativePointer);
                  }
              });
        }
        
        @Override
        public void onAdError()
        {
            Log.d(TAG, "onCustomAdError - starting playback");
            // The library gives no error detail here, so native receives fixed text; the cleanup
            // that follows matches onAdFinished.
            nativeCustomAdError(m_nNativePointer, "unknown custom ad error");
            m_Activity.runOnUiThread(new Runnable()
             {
                 public void run()
                 {
                     CustomAdView customAdView = m_MediaPlayer.getCustomAdView();
                     if (customAdView != null && m_PlayerFrame.indexOfChild(customAdView) >= 0)
                     {
                         m_PlayerFrame.removeView(customAdView);
                     }
                     m_MediaPlayer.play();
                 }
             });
        }
        
        @Override
        public void onAdVideoFirstQuartile()
        {
            Log.d(TAG, "onCustomAdVideoFirstQuartile");
        }
        
        @Override
        public void onAdVideoMidpoint()
        {
            Log.d(TAG, "onCustomAdVideoMidpoint");
        }
        
        @Override
        public void onAdVideoThirdQuartile()
        {
            Log.d(TAG, "onCustomAdVideoThirdQuartlie");
        }
        
        @Override
        public void onAdClickThru(String url, boolean playerHandle)
        {
            Log.d(TAG, "onCustomAdClickThru with url: " + url);
            nativeCustomAdClickURL(m_nNativePointer, url);
        }
       
        @Override
        public void onAdProgress(float duration, float remaining)
        {
            Log.d(TAG, "onCustomAdProgress with remaining/duration: " + remaining + "/" + duration);
            int progressMs = 0;
            // Reports elapsed time in milliseconds only while remaining lies strictly between 0
            // and duration; for example, duration 30 and remaining 12 give (30-12)*1000 = 18000,
            // while remaining 0 or equal to duration reports 0.
            if (remaining > 0 && remaining < duration)
            {
                progressMs = (int)((duration-remaining)*SEC2MSEC);
            }
            nativeCustomAdProgress(m_nNativePointer, progressMs);
        }
    };

	/**
	 * Create a new AdobeTvsdkPlayer object associated with the provided activity.
	 * 
	 * @param activity - the activity associated with this object.
	 * @param nativePointer - pointer to the native player counterpart.
	 */
	public AdobeTvsdkPlayer(CYIActivity activity, long nativePointer)
	{
		Log.d(TAG, "creating AdobeTvsdkPlayer...");
        this.m_Activity = activity;
        this.m_nNativePointer = nativePointer;
		
        this.m_Heartbeat = null;
		this.m_ChapterMarkers = new ArrayList<Double>();
		this.m_nChapterMarkerIndex = 0;

		this.m_Handler = new Handler(Looper.getMainLooper());

		// Player and config objects are created on the main UI thread
		this.m_Activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
            	// A new positioning layout is created with layout animations turned off, so later
            	// layout changes apply immediately.
            	m_VideoPositionParent = new AbsoluteLayout(m_Activity);
            	m_VideoPositionParent.setLayoutAnimation(null);
            	
            	// Guards creation so the player, item config, ad factory and listeners are set up
            	// only once per instance.
            	if (m_MediaPlayer == null)
                {
                	m_MediaPlayer = new MediaPlayer(m_Activity.getApplicationContext());
            		m_MediaPlayerItemConfig = new MediaPlayerItemConfig(m_Activity.getApplicationContext());
            		m_AdvertisingFactory = createCustomAdvertisingFactory();
            		// Listeners are registered before any resource is loaded, so the first
            		// STATUS_CHANGED event, which triggers prepareToPlay, is never missed.
            		AddEventListeners();

            		// Base subscription list: the two SCTE35 tags are saved to native by
            		// ProcessTimedMetadataEvent, and _subscribeToHLSTags later appends the
            		// caller's custom tags to this list.
            		final String[] tags = { "#EXT-OATCLS-SCTE35", "#EXT-X-SCTE35", "#EXT-X-CUE-OUT", "#EXT-X-ASSET" };
            		m_MediaPlayerItemConfig.setSubscribeTags(tags);

            		// Marks these tags as ad tags for the item config, separately from the general
            		// subscription list.
            		final String[] adTags = { "#EXT-X-CUE-OUT", "#EXT-X-ASSET" };
            		m_MediaPlayerItemConfig.setAdTags(adTags);
                }
           
                // Created only when missing; _stop drops the provider and _prepareVideo makes a
                // new one.
                if (m_MediaQosProvider == null)
                {
                	m_MediaQosProvider = new QOSProvider(m_Activity.getApplicationContext());
                    m_MediaQosProvider.attachMediaPlayer(m_MediaPlayer);
                    m_DeviceInfo = m_MediaQosProvider.getDeviceInformation();
                    // Captures the player's default buffer settings before any override, so
                    // PREPARED has a value even if _setupBufferingParameters is never called.
                    m_InitialBufferingParams = m_MediaPlayer.getBufferControlParameters();
                    DebugHeader();
                }

                // Registers for activity pause and resume so the surface and timer follow the
                // activity.
                m_Activity.addLifecycleListener(m_LifecycleListener);
            }
        });
	}
	
	/**
	 * Delegate callback: refreshes the shared QoSMetrics and converts the int fields to the long
	 * and double types createQoSObject takes.
	 */
	public MediaObject getQoSObject()
	{
		QoSMetrics qosMetrics = _getQoSMetrics();
	    return MediaHeartbeat.createQoSObject((long)qosMetrics.nAverageBitRatePerSec, (double)qosMetrics.nTimeToStartMs, (double)qosMetrics.nFrameRatePerSec, (long)qosMetrics.nDroppedFrameCount);
	}

	/**
	 * Delegate callback: converts the cached time to seconds with long division before boxing, so
	 * 12345 ms gives 12.0.
	 */
	public Double getCurrentPlaybackTime()
	{
		return new Double(m_nCurrentTimeMs/SEC2MSEC);
	}
	
	/**
	 * Detaches the video view chain in the reverse order of createAndAttachSurface but keeps
	 * m_PlayerFrame, so a later attach can reuse it; it first pauses playback when native's resume
	 * policy is ONRESUME_PAUSE_PLAYBACK.
	 */
	private void releaseSurface()
	{
    	Log.d(TAG, "releaseSurface...");
    	if (m_MediaPlayer != null && m_PlayerFrame != null)
		{
            // Pauses only when the player is PLAYING, so the pause call is not made from other
            // states.
            if (nativeGetBackgroundResumePolicy(m_nNativePointer) == VideoResumePolicy.ONRESUME_PAUSE_PLAYBACK.ordinal())
	        {
    			if(m_MediaPlayer.getStatus() == MediaPlayerStatus.PLAYING) {
	            	m_MediaPlayer.pause();
	            }
	        }
			
            // Removes from the inside out: player view from the frame, frame from the positioning
            // layout, then that layout from the main layout.
            m_PlayerFrame.removeView(m_MediaPlayer.getView());
            m_VideoPositionParent.removeView(m_PlayerFrame);
            ViewGroup parent = m_Activity.getMainLayout();
            parent.removeView(m_VideoPositionParent);
		}
	}
	
	/**
	 * Idempotent attach: if the frame is already inside the positioning layout, nothing is added.
	 * This lets both _prepareVideo and activity resume call it without adding views twice. It
	 * needs m_VideoPositionParent, which the constructor's runnable creates.
	 */
	private void createAndAttachSurface()
	{
    	Log.d(TAG, "createAndAttachSurface...");
		// The frame survives releaseSurface but not _cleanup, which sets it to null.
		if (m_PlayerFrame == null)
		{
			m_PlayerFrame = new FrameLayout(m_Activity);
		}
		
        if (m_VideoPositionParent.indexOfChild(m_PlayerFrame) < 0)
		{
        	m_VideoPositionParent.addView(m_PlayerFrame);
            ViewGroup parent = m_Activity.getMainLayout();
            // Index 0 keeps the video layer behind the UI already in the main layout.
            parent.addView(m_VideoPositionParent, 0);
	        if (m_MediaPlayer != null)
	        {
	            m_PlayerFrame.addView(m_MediaPlayer.getView());
	            // A custom ad view that is already a child and active is raised again, so it stays
	            // above the reattached player view.
	            if (m_bIsCustomAdSupported && m_MediaPlayer.getCustomAdView() != null)
	            {
                    CustomAdView customAdView = m_MediaPlayer.getCustomAdView();
	                if (m_PlayerFrame.indexOfChild(customAdView) >= 0 && customAdView.isActive())
	        		{
	                    customAdView.bringToFront();
	        		}
	            }
	        }
        }
	}

	/**
	 * Runs in two phases. On the calling thread it stores the request and resets per-item seek,
	 * ad, caption and QoS state. On the UI thread it ends any heartbeat session, subscribes the
	 * custom tags and, only when the player is IDLE or SUSPENDED, attaches the surface, sets up
	 * heartbeat and ads and loads the URL. In any other status nothing is loaded, and the stored
	 * state stays reset.
	 */
	public void _prepareVideo(final String url, final int startTimeMs, final String drmToken, final String mediaId, final String[] customHLSTags)
	{
        m_sMediaId = mediaId;
        m_sMediaURL = url;
        m_nMediaStartTimeMs = startTimeMs;
        m_sMediaDRMToken = drmToken;
        m_bIsInAdBreak = false;
        m_bIsSeeking = false;
        m_nCurrentTimeMs = 0;
        
        // Only the profile change count is reset; the other QoS fields are refreshed from the
        // provider.
        m_QoSMetrics.nProfileChangeCount = 0;
        m_ePlayerStatus = PlayerStatus.IDLE;
        m_bCCAvailableMsgSent = false;
        m_nAdBreakPosition = 0;
        // Cleared so that fetchAdBreaks stores the new item's break start times instead of keeping
        // the previous item's list.
        m_AdBreakStartTimes = null;

        Log.d(TAG, "Preparing video with url: " + m_sMediaURL + " at start time: "+ m_nMediaStartTimeMs/SEC2MSEC +" seconds" + ((m_sMediaDRMToken != null && !m_sMediaDRMToken.isEmpty()) ? " with token" : " without token"));

		m_Activity.runOnUiThread(new Runnable() 
		{
            public void run()
            {
                // Prior stuff needs to be cleaned up
            	stopHeartbeat();
                // Re-registers the lifecycle listener that _stop removed.
                m_Activity.addLifecycleListener(m_LifecycleListener);
            	// Setup custom hls tags
                m_CustomHLSTagList = Arrays.asList(customHLSTags);
                // Appends to the item config's subscription list; earlier subscriptions stay in
                // it.
                _subscribeToHLSTags(customHLSTags);
                // If the player is idle, load the new resource
                if( m_MediaPlayer != null && (m_MediaPlayer.getStatus() == MediaPlayerStatus.IDLE || m_MediaPlayer.getStatus() == MediaPlayerStatus.SUSPENDED))
                {
                	 // _stop drops the QoS provider; the new item gets a new one.
                	 if (m_MediaQosProvider == null)
                	 {
                	     m_MediaQosProvider = new QOSProvider(m_Activity.getApplicationContext());
                	     m_MediaQosProvider.attachMediaPlayer(m_MediaPlayer);
                	 }
                	 // The surface is attached before the resource is replaced, so the player view
                	 // is in the hierarchy when playback begins.
                	 createAndAttachSurface();
                	 // A new Metadata object per item, so nothing from the previous resource
                	 // carries over.
                	 m_Metadata = new Metadata();

                     // Reads HeartbeatParams at this point, so _setAnalyticsVariables and
                     // _setMediaHeartbeatVariables must be called before _prepareVideo to take
                     // effect for this item.
                     setupHeartbeat();
                     // Ad settings are applied only when _setupAuditude has run since the last
                     // prepare; otherwise the item config keeps the advertising setup it already
                     // had.
                     if(m_bIsAuditudeReady)
                     {
                    	 setupAdvertising();
                    	 m_bIsAuditudeReady = false;
                     }

                     // A URL that does not match Patterns.WEB_URL is reported as error 101000 and
                     // no resource is loaded, so no status events follow for this request.
                     if (!Patterns.WEB_URL.matcher(m_sMediaURL).matches())
                     {
                    	 issueBadURLError();
                     }
                     else
                     {
	                     // The resource type is fixed to HLS; replaceCurrentResource starts the
	                     // IDLE to INITIALIZED sequence handled by StatusChangeEventListener.
	                     MediaResource mediaResource = new MediaResource(m_sMediaURL,MediaResource.Type.HLS,m_Metadata);
	                     m_MediaPlayer.replaceCurrentResource(mediaResource, m_MediaPlayerItemConfig);
                     }
                 }
            }
        });
	}

	/**
	 * Resumes only from PAUSED or SUSPENDED; the first play after loading comes from the PREPARED
	 * branch of the status listener, so a call made before that has no effect.
	 */
	public void _playVideo()
	{
    	Log.d(TAG, "_playVideo...");
        m_Activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (m_MediaPlayer != null && (m_MediaPlayer.getStatus() == MediaPlayerStatus.PAUSED || m_MediaPlayer.getStatus() == MediaPlayerStatus.SUSPENDED))
                {
                    // A play issued during a seek is dropped rather than queued; the seek-end path
                    // does not restart playback itself.
                    if( !m_bIsSeeking )
                    {
                        m_MediaPlayer.play();
                    }
                }
            }
        });
	}

    /**
     * Pauses only from PLAYING; a MediaPlayerException from the library is logged and swallowed,
     * so native gets no error.
     */
    public void _pauseVideo()
	{
    	Log.d(TAG, "_pauseVideo...");
        m_Activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (m_MediaPlayer != null && m_MediaPlayer.getStatus() == MediaPlayerStatus.PLAYING)
                {
                	try
                	{
                		m_MediaPlayer.pause();
                	}
                	catch (MediaPlayerException ex)
                	{
                		Log.e(TAG, "Pause failed with exception: " + ex);
                	}
                }
            }
        });
	}
    
	/**
	 * Only stores the policy; it takes effect at the next _setVideoRectangle or size-available
	 * event.
	 */
	public void _setVideoScalingPolicy(int policy)
	{
		m_scalingPolicy = VideoScalingPolicy.values()[policy];
	}
    
	public int _getVideoScalingPolicy()
	{
		return m_scalingPolicy.ordinal();
	}
    
	/**
	 * Caches the rectangle so SizeAvailableEventListener can re-apply it when the video size
	 * arrives, then lays out the player view with the current scaling policy and any custom ad
	 * view stretched to the full rectangle.
	 */
	public void _setVideoRectangle(int x, int y, int w, int h)
	{
		m_rectangleX = x;
		m_rectangleY = y;
		m_rectangleW = w;
		m_rectangleH = h;

		final int X = x;
		final int Y = y;
		final int W = w;
		final int H = h;
		// The policy is captured on the calling thread, so a later _setVideoScalingPolicy does not
		// affect this already posted layout.
		final VideoScalingPolicy SCALING_POLICY = m_scalingPolicy;
        
        m_Activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
            	if(m_MediaPlayer != null && m_MediaPlayer.getView() != null)
            	{
                    setPlayerRectangle(X, Y, W, H, m_MediaPlayer.getView(), SCALING_POLICY);
            	}

            	if(m_bIsCustomAdSupported && m_MediaPlayer != null && m_MediaPlayer.getCustomAdView() != null)
            	{
                    setPlayerRectangle(X, Y, W, H, m_MediaPlayer.getCustomAdView(), VideoScalingPolicy.SCALE_STRETCH);
            	}
            }
        });
    }
	
	/**
	 * Returns milliseconds without ad breaks; for live items it first overwrites the stored value
	 * with one week, so that value remains until the next PREPARED or fetchAdBreaks.
	 */
	public long _getVideoDuration()
	{
		if(_isLive())
		{
		    // Return one week in milliseconds
		    m_nMediaDurationMs = DateUtils.WEEK_IN_MILLIS;	
		}
		return m_nMediaDurationMs;
	}

	/**
	 * Returns whole seconds, unlike _getVideoDuration, which returns milliseconds; for example, a
	 * stored 125400 ms total returns 125. Live items again use one week.
	 */
	public long _getTotalDuration()
	{
		if(_isLive())
		{
		    // Return one week in milliseconds
		    m_nTotalDurationMs = DateUtils.WEEK_IN_MILLIS;	
		}
		return m_nTotalDurationMs / SEC2MSEC;
	}

	/**
	 * Chapter boundaries are checked here rather than in the timer, so chapter heartbeat events
	 * fire only as often as native polls the current time.
	 */
	public long _getCurrentTime()
	{
		checkChapterTime();
		return m_nCurrentTimeMs;
	}

	/**
	 * Picks the time source by priority: an active seek reports the seek target, an ad break
	 * reports the break-wide progress, and normal playback reads the player. Outside PLAYING and
	 * PAUSED the value becomes 0. Runs on the UI thread from the timer task.
	 */
	private void _setCurrentTime()
	{
		if (m_MediaPlayer != null && (m_MediaPlayer.getStatus() == MediaPlayerStatus.PLAYING || m_MediaPlayer.getStatus() == MediaPlayerStatus.PAUSED))
		{
            if (m_bIsSeeking)
            {
            	m_nCurrentTimeMs = m_nSeekToPositionMs;
            }
            else if (m_bIsInAdBreak)
            {
            	// When the break is judged over, the code notifies completion itself instead of
            	// waiting for the library's completion event, and then switches to the player's
            	// local time.
            	if (VerifyStillInAdBreak())
            	{
                    m_nCurrentTimeMs = m_nCurrentAdBreakTimeMs;
            	}
            	else
            	{
                    Log.d(TAG, "Forcing exit of ad break");
                    NotifyAdBreakCompleted(m_nCurrentAdBreakType);
                    m_nCurrentTimeMs = m_MediaPlayer.getLocalTime();
            	}
            }
            else
            {
                // Live items use the player's current time and VOD items use local time, which is
                // measured on the content without ad breaks.
                m_nCurrentTimeMs = _isLive() ? m_MediaPlayer.getCurrentTime() : m_MediaPlayer.getLocalTime();
                Log.d(TAG, "Current time: " + m_nCurrentTimeMs);
            }
        }
		else
		{
			m_nCurrentTimeMs = 0;
		}
	}

	/**
	 * The range is refreshed only in PLAYING or PAUSED and stays null until then;
	 * _getSeekableRange reads it without a null check, so it must not be called before the first
	 * refresh.
	 */
	private void _setSeekableRange()
	{
		if (m_MediaPlayer != null && (m_MediaPlayer.getStatus() == MediaPlayerStatus.PLAYING || m_MediaPlayer.getStatus() == MediaPlayerStatus.PAUSED))
		{
			m_CurrentSeekableRange = m_MediaPlayer.getSeekableRange();
		}
	}

	/**
	 * Feeds m_nSeekFromPositionMs, so the seek origin reported to native can be up to one 500 ms
	 * timer period old.
	 */
	private void _setRawMediaTime()
	{
		if (m_MediaPlayer != null && (m_MediaPlayer.getStatus() == MediaPlayerStatus.PLAYING || m_MediaPlayer.getStatus() == MediaPlayerStatus.PAUSED))
		{
            m_nCurrentLocalTimeMs = m_MediaPlayer.getLocalTime();
        }
	}

	/**
	 * Heuristic end-of-break test, called every 500 ms while in a break. For VOD, it records each
	 * distinct local time it sees and gives up on the break once 10 distinct values are stored;
	 * the list is cleared at break start. For live, it compares local seconds with the break's
	 * start plus duration. With no list or no player, it returns true.
	 */
	private boolean VerifyStillInAdBreak()
	{
    	boolean bIsInAdBreak = true;
    	if (m_lLocalTimesMs != null && m_MediaPlayer != null)
    	{
    	    long nLocalTime = m_MediaPlayer.getLocalTime();
    		if(!_isLive())
    		{	
    	    	// Long values from the list compare by value, so repeated readings of the same
    	    	// local time add nothing.
    	    	if (m_lLocalTimesMs.isEmpty() || !m_lLocalTimesMs.contains(nLocalTime))
                {
    	        	Log.d(TAG, "Adding local time " + nLocalTime);
                    m_lLocalTimesMs.add(nLocalTime);
                }
    		
    	        // Exactly the tenth distinct reading ends the break; by then
    	        // NotifyAdBreakCompleted has cleared the flag, so this test is not reached again
    	        // in that break.
    	        if (m_lLocalTimesMs.size() == LOCAL_TIMES_WINDOW_SIZE)
    	        {
    	    	    bIsInAdBreak = false;
    	        }
            }
            else
            {
                // For example, a break starting at 120 s with 30 s duration ends once local time
                // exceeds 150 s; a reading of 150 s still counts as inside the break.
                if (nLocalTime/SEC2MSEC > m_nAdBreakDurationSec + m_nAdBreakStartTimeSec)
                {
                	bIsInAdBreak = false;
                }
            }
    	}
    	return bIsInAdBreak;
    }

	/**
	 * Shared completion path for both the library's AD_BREAK_COMPLETE event and the forced exit in
	 * _setCurrentTime: it clears the flag, ends the heartbeat break, stamps the policy selector's
	 * last-watched time and informs native.
	 */
	private void NotifyAdBreakCompleted(final int adBreakType)
    {
        m_bIsInAdBreak = false;
        trackHeartbeatAdBreakEvent(null, false);
        AdobeTvsdkAdPolicySelector.SetLastAdBreakWatchedTime();
        nativeAdBreakCompleted(m_nNativePointer, adBreakType);
    }

	/**
	 * Both guards run on the calling thread: seeks are refused inside an ad break unless the ad
	 * policy allows both directions, and while another seek is running. The origin and target are
	 * stored before posting. On the UI thread the seek is issued only in PLAYING, PAUSED or
	 * COMPLETE; in other states the request is dropped without notice.
	 */
	public void _seek(final long positionMs)
	{
		if( m_bIsInAdBreak && (m_bAllowSeekDuringDuringAdBreak == false) )
		{
    		Log.d(TAG, "_seek is forbidden when in ad break");
    		return;
		}
		else if ( m_bIsSeeking )
		{
		    Log.d(TAG, "_seek is forbidden while a seek is in progress");
		    return;
		}

    	Log.d(TAG, "_seek to " + positionMs);
        
		// Origin comes from the timer-refreshed local time, not a fresh player read.
		m_nSeekFromPositionMs = m_nCurrentLocalTimeMs;
		m_nSeekToPositionMs = positionMs;

		m_Activity.runOnUiThread(new Runnable()
		{
            public void run()
            {
                if (m_MediaPlayer != null && (m_MediaPlayer.getStatus() == MediaPlayerStatus.PLAYING || m_MediaPlayer.getStatus() == MediaPlayerStatus.PAUSED || m_MediaPlayer.getStatus() == MediaPlayerStatus.COMPLETE))
				{
                	// The flag and reported time switch to the target before seekToLocal, so timer
                	// updates show the destination while the seek is in flight.
                	m_bIsSeeking = true;
                	m_nCurrentTimeMs = m_nSeekToPositionMs;
                	
                	try
                    {
                		// Seeks on the local timeline, in the same time base as positions reported
                		// by _getCurrentTime for VOD.
                		m_MediaPlayer.seekToLocal(m_nSeekToPositionMs);
                    }
                	catch (MediaPlayerException ex)
        			{
                		Log.e(TAG, "Seek failed with exception: " + ex);
        				
        				// seek failed, we are unable to flag on seek end: continue play
        				m_bIsSeeking = false;
        				// On failure no seek-end event will clear the flag, so it is cleared here
        				// and playback resumed through _playVideo, which posts another UI
        				// runnable.
        				_playVideo();
        			}
                }
            }
        });
	}

	/**
	 * Goes through _seek, so the ad-break and seek-in-progress guards also apply to live-point
	 * requests.
	 */
	public void _seekToLivePoint()
	{
		// The player's live point, as in prepareToPlay for live items.
		_seek(MediaPlayer.LIVE_POINT);
	}

	/**
	 * Returns [begin, duration] in whole seconds, each truncated; for example, begin 61500 ms and
	 * duration 3600900 ms give [61, 3600].
	 */
	public int[] _getSeekableRange()
	{
        return new int[] {(int)(m_CurrentSeekableRange.getBegin()/SEC2MSEC), (int)(m_CurrentSeekableRange.getDuration()/SEC2MSEC)};
	}
	
	/**
	 * Soft stop for reuse: stops the timer and ends the heartbeat session, clears per-media
	 * heartbeat variables and the lifecycle listener, then on the UI thread detaches QoS, removes
	 * the surface and resets the player. The MediaPlayer and its listeners stay alive for the next
	 * _prepareVideo.
	 */
	public void _stop()
	{
        Log.d(TAG, "_stop...");
		// The timer goes first so no refresh runnable queries the player while it is being reset.
		stopPlayerUpdateTimer();
		stopHeartbeat();

        // Media variables are cleared when playback stops, so they must be set again before the
        // next item is prepared.
        m_HeartbeatParams.mediaName = "";
        m_HeartbeatParams.mediaId = "";
        // With duration 0, setupHeartbeat builds no chapter markers, because the first marker
        // (1.0) is not below 0.
        m_HeartbeatParams.videoDurationSeconds = 0;
        m_HeartbeatVideoVariablesMap = new HashMap<String, String>();
        m_Activity.removeLifecycleListener(m_LifecycleListener);
		
		// The provider is captured and the field nulled at once, so the posted runnable detaches
		// this instance, even if a _prepareVideo posted afterwards creates a new provider before
		// or after it runs.
		final QOSProvider qosProvider = m_MediaQosProvider;
	   	m_MediaQosProvider = null;

		m_Activity.runOnUiThread(new Runnable()
	    {
	        public void run()
	        {
	            if (qosProvider != null)
	            {
	                qosProvider.detachMediaPlayer();
	            }    

	            // releaseSurface may pause first under ONRESUME_PAUSE_PLAYBACK before the reset
	            // below.
	            releaseSurface();
	            if (m_MediaPlayer != null)
	            {
	            	// After reset, _prepareVideo's IDLE check can load the next resource.
	            	m_MediaPlayer.reset();
	            }
	        }
	    });
    }
    
	/**
	 * Final teardown: after it runs, m_MediaPlayer is null and only the constructor creates a
	 * player, so later prepare, play or seek calls do nothing. Views are emptied, QoS detached,
	 * and listeners removed before the player is released.
	 */
	public void _cleanup()
	{
		Log.d(TAG, "_cleanup...");
        m_Activity.removeLifecycleListener(m_LifecycleListener);

		m_Activity.runOnUiThread(new Runnable()
		{
            public void run()
            {
            	stopHeartbeat();

                // The frame is dropped entirely here, unlike releaseSurface, so any later attach
                // would create a new FrameLayout.
                if (m_PlayerFrame != null)
                {
                    m_PlayerFrame.removeAllViews();
                    m_VideoPositionParent.removeView(m_PlayerFrame);
                    m_PlayerFrame = null;
                }
                
                if (m_MediaQosProvider != null)
                {
                    m_MediaQosProvider.detachMediaPlayer();
                    m_MediaQosProvider = null;
                }
                
                if (m_MediaPlayer != null)
                {
                    // Listeners are removed before release so no callback reaches this object for
                    // a released player.
                    RemoveEventListeners();
                    
                    m_MediaPlayer.release();
                    m_MediaPlayer = null;
                }
            }
		});
    }

	/**
	 * True only when the player exists, is in a queryable state and reports PAUSED.
	 */
	private boolean _isPaused()
	{
		return ((m_MediaPlayer != null) && isMediaPlayerStateValid() && (m_MediaPlayer.getStatus() == MediaPlayerStatus.PAUSED));
	}
    
	/**
	 * Avoids repeating the maker in the model string; for example, manufacturer "Maker" with model
	 * "Maker Tab" gives "MAKER TAB", and model "Tab" gives "MAKER TAB".
	 */
	private String _getDeviceModel()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check uses startsWith with case-sensitive strings, so "maker Tab" under "Maker" is
        // still prefixed.
        if (model.startsWith(manufacturer))
        {
           return model.toUpperCase();
        }
        else
        {
           return manufacturer.toUpperCase() + " " + model.toUpperCase();
        }
    }
	
	private String _getDeviceVersion()
    {
        return Build.VERSION.RELEASE;
    }
	
	private String _getDeviceId()
    {
        return Settings.Secure.getString(m_Activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    
	/**
	 * For devices whose manufacturer string equals the one checked, it reads the platform's ad
	 * settings: only a limit-ad-tracking value of exactly 0 reads advertising_id, and any other
	 * value keeps the placeholder id. Other devices return the ANDROID_ID from _getDeviceId
	 * instead.
	 */
	private String _getAdvertisingId()
    {
        String sDeviceId = EMPTY_ADVERTISING_ID;
        if (Build.MANUFACTURER.equals("Amazon"))
        {
            // Default 2 is used when the setting is absent; any non-zero value counts as limited,
            // so a missing setting keeps the placeholder id.
            int limitAdTrackingInt = Settings.Secure.getInt(m_Activity.getContentResolver(), "limit_ad_tracking", 2);
            boolean limitAdTracking = (limitAdTrackingInt == 0) ? false : true;
            if (limitAdTracking == false)
            {
                sDeviceId = Settings.Secure.getString(m_Activity.getContentResolver(), "advertising_id");
            }
        }
        else
        {
            sDeviceId = _getDeviceId();
        }
        
        return sDeviceId;
    }

	/**
	 * Stores the ad configuration without applying it; the ready flag makes the next _prepareVideo
	 * build AuditudeSettings from these values once.
	 */
	private void _setupAuditude(long zoneId, String mediaId, String domain, String userAgent, String crsRulesJsonUrl, boolean bCRSEnabled, boolean bFailoverEnabled )
	{
        m_AuditudeParams.zoneId = zoneId;
        m_AuditudeParams.mediaId = mediaId;
        m_AuditudeParams.domain = domain;
        m_AuditudeParams.userAgent = userAgent;
        m_AuditudeParams.isCRSEnabled = bCRSEnabled;
        m_AuditudeParams.crsRulesJsonUrl = crsRulesJsonUrl;
        m_AuditudeParams.isFailoverEnabled = bFailoverEnabled;
        // Set last, after all fields are stored.
        m_bIsAuditudeReady = true;
    }
    
	/**
	 * keys and values are parallel arrays: values needs at least keys.length entries or the loop
	 * throws ArrayIndexOutOfBoundsException, a repeated key keeps its last value, and each call
	 * replaces the whole map.
	 */
	private void _setTargetingParameters(String[] keys, String[] values)
    {
    	m_AuditudeParams.targetingParametersMap = new HashMap<String,String>();
    	for (int i=0; i<keys.length; i++)
    	{
        	m_AuditudeParams.targetingParametersMap.put(keys[i], values[i]);
    	}
    }
    
	private void _setCustomParameters(String[] keys, String[] values)
    {
		m_AuditudeParams.customParametersMap = new HashMap<String,String>();
    	for (int i=0; i<keys.length; i++)
    	{
        	m_AuditudeParams.customParametersMap.put(keys[i], values[i]);
    	}
    }

	/**
	 * Only stores the values; they reach MediaHeartbeatConfig at the next setupHeartbeat, that is,
	 * the next _prepareVideo.
	 */
	private void _setAnalyticsVariables(String trackingServer, String jobId, String publisher, String playerName, String channel)
	{
		Log.d(TAG, "_setAnalyticsVariables: " + trackingServer + "/" + jobId + "/" + publisher + "/" + playerName + "/" + channel);
        m_HeartbeatParams.trackingServer = trackingServer;
        m_HeartbeatParams.jobId = jobId;
        m_HeartbeatParams.publisher = publisher;
        m_HeartbeatParams.playerName = playerName;
        m_HeartbeatParams.channel = channel;
        // SSL is inferred from the URL scheme instead of being passed separately.
        m_HeartbeatParams.useSSL = trackingServer.startsWith("https://");
    }
    
	/**
	 * Read by setupHeartbeat during _prepareVideo and by the session-start heartbeat, so it must
	 * be called before each prepare; _stop blanks these values.
	 */
	private void _setMediaHeartbeatVariables(String mediaName, String mediaId, int mediaDurationSec)
	{
		Log.d(TAG,"_setMediaHeartbeatVariables: "+ mediaName +"/"+ mediaId +"/"+ mediaDurationSec);

		m_HeartbeatParams.mediaName = mediaName;
        m_HeartbeatParams.mediaId = mediaId;
        m_HeartbeatParams.videoDurationSeconds = mediaDurationSec;
	}
    
	/**
	 * Each call replaces the previous map entirely; the same parallel-array rules as
	 * _setTargetingParameters apply.
	 */
	private void _setChapterHeartbeatVariables(String[] keys, String[] values)
	{
		HashMap<String,String> heartbeatVariables = new HashMap<String,String>();
    	for (int i=0; i<keys.length; i++)
    	{
    		heartbeatVariables.put(keys[i], values[i]);
    	}

    	m_HeartbeatChapterVideoVariablesMap = heartbeatVariables;
    }

	/**
	 * Replaced wholesale; the map is later changed in place by session start, which removes the
	 * standard keys from it.
	 */
	private void _setVideoHeartbeatVariables(String[] keys, String[] values)
	{
		HashMap<String,String> heartbeatVariables = new HashMap<String,String>();
    	for (int i=0; i<keys.length; i++)
    	{
    		heartbeatVariables.put(keys[i], values[i]);
    	}

    	m_HeartbeatVideoVariablesMap = heartbeatVariables;
    }
    
	/**
	 * Works only in a queryable player state. Enabling selects the first track flagged as default,
	 * if any, and commits the pending caption style before showing captions. Disabling only hides
	 * them and keeps the selected track.
	 */
	private void _setClosedCaptionEnabled(final boolean bSet)
	{
        final MediaPlayer.Visibility setting = bSet ? MediaPlayer.Visibility.VISIBLE : MediaPlayer.Visibility.INVISIBLE;
        m_Activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (isMediaPlayerStateValid())
                {
                	// When no track is flagged as default, the current selection is kept and
                	// captions are still made visible.
                	if (bSet)
                    {
                        MediaPlayerItem currentItem = m_MediaPlayer.getCurrentItem();
                        if (currentItem != null && currentItem.hasClosedCaptions())
                        {
                            final List<ClosedCaptionsTrack> ccTracks = currentItem.getClosedCaptionsTracks();
                            for (final ClosedCaptionsTrack currentTrack : ccTracks)
                            {
                                if (currentTrack.isDefault())
                                {
                                    // Set the default track as the "active" track.
                                    currentItem.selectClosedCaptionsTrack(currentTrack);
                                    break;
                                }
                            }
                        }
                    }
                
                    // setting is VISIBLE exactly when bSet is true, so this branch runs together
                    // with the track selection above.
                    if (setting == MediaPlayer.Visibility.VISIBLE)
                    {
                        // Commit style update before making captions visible
                        m_MediaPlayer.setCCStyle(m_TextFormatBuilder.toTextFormat());
                    }
                    m_MediaPlayer.setCCVisibility(setting);
                }
            }
		});
	}

    /**
     * Each style index is an ordinal into its CC_ enum and is applied only when within
     * 0..length-1; a negative or too large value keeps the current setting. Opacities are applied
     * when non-negative, with no upper bound checked. The style is sent to the player at once only
     * while captions are visible.
     */
    private void _setCCTextStyle(final int fontStyle, final int fontSize, final int fontEdge,
                                 final int fontColor, final int backgroundColor, final int fillColor, final int edgeColor,
                                 final int fontOpacity, final int backgroundOpacity, final int fillOpacity)
    {
        m_Activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // The map lookups return a value because every enum constant has a map entry.
                if ((fontStyle >= 0) && fontStyle < CC_FONT_STYLE.values().length)
                {
                    m_TextFormatBuilder.setFont(TEXT_FORMAT_STYLE_MAP.get(CC_FONT_STYLE.values()[fontStyle]));
                }
                if ((fontSize >= 0) && fontSize < CC_FONT_SIZE.values().length)
                {
                    m_TextFormatBuilder.setSize(TEXT_FORMAT_SIZE_MAP.get(CC_FONT_SIZE.values()[fontSize]));
                }
                if ((fontEdge >= 0) && fontEdge < CC_FONT_EFFECT.values().length)
                {
                    m_TextFormatBuilder.setFontEdge(TEXT_FORMAT_EFFECT_MAP.get(CC_FONT_EFFECT.values()[fontEdge]));
                }
                if ((fontColor >= 0) && fontColor < CC_FONT_COLOR.values().length)
                {
                    m_TextFormatBuilder.setFontColor(TEXT_FORMAT_COLOR_MAP.get(CC_FONT_COLOR.values()[fontColor]).getValue());
                }
                if ((backgroundColor >= 0) && backgroundColor < CC_FONT_COLOR.values().length)
                {
                    m_TextFormatBuilder.setBackgroundColor(TEXT_FORMAT_COLOR_MAP.get(CC_FONT_COLOR.values()[backgroundColor]).getValue());
                }
                if ((fillColor >= 0) && fillColor < CC_FONT_COLOR.values().length)
                {
                    m_TextFormatBuilder.setFillColor(TEXT_FORMAT_COLOR_MAP.get(CC_FONT_COLOR.values()[fillColor]).getValue());
                }
                if ((edgeColor >= 0) && edgeColor < CC_FONT_COLOR.values().length)
                {
                    m_TextFormatBuilder.setEdgeColor(TEXT_FORMAT_COLOR_MAP.get(CC_FONT_COLOR.values()[edgeColor]).getValue());
                }

                // Negative opacity means "leave unchanged", matching the convention for the index
                // arguments above.
                if (fontOpacity >= 0)
                {
                    m_TextFormatBuilder.setFontOpacity(fontOpacity);
                }

                if (backgroundOpacity >= 0)
                {
                    m_TextFormatBuilder.setBackgroundOpacity(backgroundOpacity);
                }
                
                if (fillOpacity >= 0)
                {
                    m_TextFormatBuilder.setFillOpacity(fillOpacity);
                }
            
                // While captions are hidden the builder only accumulates, and the style is
                // committed when captions are next shown.
                if (isMediaPlayerStateValid() && m_MediaPlayer.getCCVisibility() == MediaPlayer.Visibility.VISIBLE)
                {
                    // If the captions are visible, then update the preview -- otherwise the TextFormatBuilder will
                    // be used as needed in _selectClosedCaptionsTrack()
                    m_MediaPlayer.setCCStyle(m_TextFormatBuilder.toTextFormat());
                }
            }
        });
    }

    /**
     * Rebuilds the builder with the same default values used at field initialisation and pushes it
     * to the player only if captions are visible.
     */
    private void _resetCCTextStyle()
    {
        m_Activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
        
                m_TextFormatBuilder = new TextFormatBuilder(TextFormat.Font.DEFAULT, TextFormat.Size.DEFAULT, TextFormat.FontEdge.DEFAULT, TextFormat.Color.DEFAULT.getValue(), TextFormat.Color.DEFAULT.getValue(), TextFormat.Color.DEFAULT.getValue(), TextFormat.Color.DEFAULT.getValue(), -1, -1, -1, "7.5%", "7.5%");

                if (isMediaPlayerStateValid() && m_MediaPlayer.getCCVisibility() == MediaPlayer.Visibility.VISIBLE)
                {
                    // If the captions are visible, then update the preview -- otherwise the TextFormatBuilder will
                    // be used as needed in _selectClosedCaptionsTrack()
                    m_MediaPlayer.setCCStyle(m_TextFormatBuilder.toTextFormat());
                }
			}
		});
	}

	private void _setVolume(final float fVolume)
	{
    	Log.d(TAG, "_setVolume: " + fVolume);
        m_Activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Volume is scaled from 0 to 1 onto 0 to 100, so 0.5 gives 50. Zero or negative
                // values are ignored, so the last positive level is kept for unmuting; while muted
                // the level is only kept.
                if (m_MediaPlayer != null && fVolume > 0)
                {
                	// Cast truncates and nothing clamps the top end: 0.333 gives 33, while 1.5
                	// gives 150 and is passed on as is.
                	m_nCurrentVolume = (int)(fVolume*100);
                	m_MediaPlayer.setVolume(m_bIsMuted ? 0 : m_nCurrentVolume);
                }
            }
		});
	}

	/**
	 * Stored on the UI thread, where the PREPARED handler reads it; changes apply to the next
	 * prepared item, not to one already playing.
	 */
	private void _setupAbrParameters(final int nMinBitRate, final int nMaxBitRate, final int nInitialBitRate, final int nPolicy)
	{
		m_Activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
            	// Created lazily, so m_ABRParams stays null until the first call and PREPARED
            	// applies no ABR settings before then.
            	if (m_ABRParams == null)
            	{
                    m_ABRParams = new AdaptiveBitRateParams();
            	}
            	
            	m_ABRParams.minBitRate = nMinBitRate;
            	m_ABRParams.maxBitRate = nMaxBitRate;
            	m_ABRParams.initialBitRate = nInitialBitRate;
            	m_ABRParams.policy = nPolicy;
            }
		});
	}
	
	private void _setupBufferingParameters(final int nInitialBufferTimeMs, final int nPlayBufferTimeMs)
	{
		m_Activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
            	// Replaces the seed taken from the player; used at the next PREPARED status.
            	m_InitialBufferingParams = BufferControlParameters.createDual(nInitialBufferTimeMs, nPlayBufferTimeMs);
            }
		});
	}

	/**
	 * The policy selector values are set through static setters, so they are shared by every
	 * selector the ad factory creates. Fast forward and rewind are folded into one flag that is
	 * true only when both are allowed. The values take effect when the selector and _seek next
	 * read them.
	 */
	private void _setupAdPolicy(final boolean bPlayPreRoll, final boolean bAllowFastForward, final boolean bAllowRewind, final boolean bAllowSkipAfterWatched, final int nAdTrapDurationSec, final int nAdForgivenessSec)
	{
		AdobeTvsdkAdPolicySelector.SetPlayPreRoll(bPlayPreRoll);		
		AdobeTvsdkAdPolicySelector.SetSkipAfterWatched(bAllowSkipAfterWatched);
		AdobeTvsdkAdPolicySelector.SetAdForgivenessSec(nAdForgivenessSec);
		AdobeTvsdkAdPolicySelector.SetTrapDurationSec(nAdTrapDurationSec);
		// Allowing only one seek direction still blocks every seek during ad breaks.
		m_bAllowSeekDuringDuringAdBreak = bAllowFastForward && bAllowRewind;
	}

	/**
	 * nID is an index into the item's audio track list, matching the ids fetchAudioTracks sends to
	 * native. It is ignored when there is only one track, when nID is out of range, or when that
	 * track is already selected. nID must not be negative, because get would throw
	 * IndexOutOfBoundsException.
	 */
	private void _selectAudioTrack(final int nID)
	{
		m_Activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
            	if (isMediaPlayerStateValid() && m_MediaPlayer.getCurrentItem() != null)
                {
                    final MediaPlayerItem currentItem = m_MediaPlayer.getCurrentItem();
                    List<AudioTrack> audioTracks = currentItem.getAudioTracks();
                    if (audioTracks != null)
                    {
                        // With a single track there is nothing to switch, so even nID 0 does
                        // nothing.
                        if (nID < audioTracks.size() && audioTracks.size() > 1)
                        {
                            AudioTrack audioTrack = audioTracks.get(nID);
                            // Native is told about the new id only when the selection actually
                            // changes.
                            if (audioTrack != null && audioTrack != currentItem.getSelectedAudioTrack())
                            {
                                m_MediaPlayer.getCurrentItem().selectAudioTrack(audioTrack);
                                nativeActiveAudioTrackId(m_nNativePointer, nID);
                            }
                        }
                    }
                }
            }
		});
	}

	/**
	 * nID indexes the item's caption track list, matching the ids from fetchClosedCaptionsTracks.
	 * Selecting a track also commits the pending style and forces captions visible, even if they
	 * were disabled. Unlike the audio version it does not skip the track that is already selected.
	 */
	private void _selectClosedCaptionsTrack(final int nID)
	{
		m_Activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
            	if (isMediaPlayerStateValid() && m_MediaPlayer.getCurrentItem() != null)
                {
                    final MediaPlayerItem currentItem = m_MediaPlayer.getCurrentItem();
                    List<ClosedCaptionsTrack> ccTracks = currentItem.getClosedCaptionsTracks();
                    if (ccTracks != null)
                    {
                        // Only the upper bound is checked, so nID must not be negative.
                        if (nID < ccTracks.size())
                        {
                            ClosedCaptionsTrack ccTrack = ccTracks.get(nID);
                            if (ccTrack != null)
                            {
                                Log.d(TAG, "_selectClosedCaptionsTrack() title: " + ccTrack.getName());

                                m_MediaPlayer.getCurrentItem().selectClosedCaptionsTrack(ccTrack);
                                nativeActiveClosedCaptionsTrackId(m_nNativePointer, nID);
                                // Style is committed before visibility so the first rendered
                                // captions already use it.
                                m_MediaPlayer.setCCStyle(m_TextFormatBuilder.toTextFormat());
                                m_MediaPlayer.setCCVisibility(MediaPlayer.Visibility.VISIBLE);
                            }
                        }
                    }
                }
            }
        });
	}

	/**
	 * Copies the provider's playback information into the shared QoSMetrics, but only in a
	 * queryable player state with a provider attached. Otherwise the previous values are returned
	 * unchanged, for example after _stop drops the provider.
	 */
	public QoSMetrics _getQoSMetrics()
	{
		if (isMediaPlayerStateValid() && m_MediaQosProvider != null && m_MediaQosProvider.getPlaybackInformation() != null)
		{
			PlaybackInformation playbackInfo = m_MediaQosProvider.getPlaybackInformation();
			
			// Each value is truncated to int by the casts.
			m_QoSMetrics.nAverageBitRatePerSec = (int)playbackInfo.getBitRate();
			m_QoSMetrics.nTimeToFailMs = (int)playbackInfo.getTimeToFail();
			m_QoSMetrics.nTimeToLoadMs = (int)playbackInfo.getTimeToLoad();
			m_QoSMetrics.nTimeToStartMs = (int)playbackInfo.getTimeToStart();

			m_QoSMetrics.nEmptyBufferCount = (int)playbackInfo.getEmptyBufferCount();
			m_QoSMetrics.nDroppedFrameCount = (int)playbackInfo.getDroppedFrameCount();
			m_QoSMetrics.nTotalBufferingTimeMs = (int)playbackInfo.getBufferingTime();
			m_QoSMetrics.nFrameRatePerSec = (int)playbackInfo.getFrameRate();
			m_QoSMetrics.nBufferLengthSecs = (int)playbackInfo.getBufferLength();
		}
		
		return m_QoSMetrics;
	}

	/**
	 * With no player or no current item the content counts as VOD, so duration and time getters
	 * fall back to VOD behavior before loading.
	 */
	private boolean _isLive()
	{
		return (m_MediaPlayer != null && m_MediaPlayer.getCurrentItem() != null) ? m_MediaPlayer.getCurrentItem().isLive() : false;
	}
	
	public String _getVersion()
	{
		return Version.getVersion();
	}
	
	/**
	 * Merges rather than replaces: a non-empty tags array is appended to the existing subscription
	 * list, a null or empty one leaves it untouched, and when the config has no list yet tags is
	 * set as given. Duplicates are not filtered. Requires the item config, which the constructor's
	 * runnable creates.
	 */
	public void _subscribeToHLSTags(final String[] tags)
	{
		String[] currentHLSTags = m_MediaPlayerItemConfig.getSubscribeTags();
		if(currentHLSTags != null)
		{
		    if(tags != null && tags.length > 0)
		    {
		        List<String> hlsTagList = new ArrayList<String>(Arrays.asList(currentHLSTags));
		        hlsTagList.addAll(Arrays.asList(tags));
		        m_MediaPlayerItemConfig.setSubscribeTags(hlsTagList.toArray(new String[0]));
		    }
		}
		else
		{
		    // Reached only when the config has no list yet, and tags may be null here.
		    m_MediaPlayerItemConfig.setSubscribeTags(tags);
		}
	}
	
	public boolean _isMuted()
	{
		return m_bIsMuted;
	}
	
	/**
	 * The flag changes on the calling thread, so _isMuted reflects the request at once while the
	 * volume change is posted to the UI thread.
	 */
	public void _mute(final boolean bMute)
    {
    	Log.d(TAG, "_mute: " + bMute);
    	m_bIsMuted = bMute;
        m_Activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (m_MediaPlayer != null)
                {
                	// Unmuting restores m_nCurrentVolume, the last positive level from _setVolume,
                	// defaulting to 100.
                	m_MediaPlayer.setVolume(bMute == true ? 0 : m_nCurrentVolume);
                }
            }
        });
    }
    
	/**
	 * Affects factory, layout and pause handling from the next read on; the handler list is
	 * fetched by the library through the ad factory.
	 */
	private void _setCustomAdSupported(boolean bEnabled)
	{
        m_bIsCustomAdSupported = bEnabled;
    }

	private void _setChapterHeartbeatRate(int nChapterHbRateSec)
	{
	    // Negative rates are clamped to 0, which disables chapter markers at the next
	    // setupHeartbeat.
	    m_nChapterHbRateSec = nChapterHbRateSec < 0 ? 0 : nChapterHbRateSec;
    }

	/**
	 * Logged once, when the constructor creates the QoS provider; the device lines are skipped if
	 * no device information was returned.
	 */
	private void DebugHeader()
	{
        Log.d(TAG, "/////////////////////////////////////////////");
        if (m_DeviceInfo != null)
        {
            Log.d(TAG, "Version: " + Version.getVersion() + " - " + Version.getDescription());
            Log.d(TAG, "ID: " + m_DeviceInfo.getId());
            Log.d(TAG, "OS: " + m_DeviceInfo.getOS() + ", SDK: " + m_DeviceInfo.getSDK());
            Log.d(TAG, "Resolution: " + m_DeviceInfo.getWidthPixels() + "x" + m_DeviceInfo.getHeightPixels());
            Log.d(TAG, "Device model: " + _getDeviceModel());
            Log.d(TAG, "Device version: " + _getDeviceVersion());
            Log.d(TAG, "Device id: " + _getDeviceId());
        }
        Log.d(TAG, "/////////////////////////////////////////////");
    }

	// Set player to a custom rectangle
	public void setPlayerRectangle(final int x, final int y, final int width, final int height, final View videoView, VideoScalingPolicy scalingPolicy)
    {
        // A zero height makes this float division infinite, or NaN when width is also 0, with no
        // exception, and the scaling branches then size the view from those values.
        float requestedAspectRatio = (float)width/(float)height;
        // Apply scaling
        int realw=0, realh=0;
        // With the policy and the video and target aspect ratios, SCALE_FILL covers the rectangle
        // and may overflow it, SCALE_FIT stays inside it and may letterbox, and SCALE_STRETCH
        // ignores the aspect ratio.
        switch(scalingPolicy) {
            case SCALE_FILL:
            {
                // Example: a 1000x500 target (2.0) with 16:9 video (about 1.778) takes this branch
                // and gives 1000x562, which overflows vertically; a video wider than the target
                // instead matches the height.
                if (m_fVideoAspectRatio <= requestedAspectRatio)   // video is narrower than the target: fill the width
                {
                    realw = width;
                    realh = (int)((float)width / m_fVideoAspectRatio);
                }
                else    // apply height to fit
                {
                    realw = (int)(m_fVideoAspectRatio * (float)height);
                    realh = height;
                }
                break;
            }
            case SCALE_STRETCH:
            {
                realw = width;
                realh = height;
                break;
            }
            case SCALE_FIT:
            {
                // Example: the same 1000x500 target with 16:9 video gives 888x500, with bars at
                // the sides; a video wider than the target instead matches the width.
                if (m_fVideoAspectRatio <= requestedAspectRatio)   // video is narrower than the target: fit the height
                {
                    realw = (int)(m_fVideoAspectRatio * (float)height);
                    realh = height;
                }
                else    // apply width to fit
                {
                    realw = width;
                    realh = (int)((float)width / m_fVideoAspectRatio);
                }
                break;
            }
        }
        // Calculate starting point
        int realx = x + (width - realw)/2;
        // Centering: the offsets are half the difference between the requested and computed size,
        // so with SCALE_FILL they become negative and the overflow is split evenly, for example
        // y-31 for a 562-tall view in a 500-tall slot.
        int realy = y + (height - realh)/2;
        
        // Margins carry the position, so the layout params assume the view sits in a FrameLayout
        // parent such as m_PlayerFrame.
        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(realw, realh);
        videoParams.leftMargin = realx;
        videoParams.topMargin = realy;
        
        // A null view leaves nothing to lay out; the size and position are still computed.
        if (videoView != null)
        {
        	videoView.setLayoutParams(videoParams);
        }
    }
    
	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	/**
	 * Encodes each byte as two uppercase hex digits, high nibble first; for example, bytes {0x0A,
	 * 0xFF} give "0AFF".
	 */
	public static String bytesToHex(byte[] bytes)
    {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++)
        {
            // Masking with 0xFF turns the signed byte into 0..255, so a negative byte such as -1
            // does not yield a negative index.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

	/**
	 * Tells native whether the current item has any caption track, but only while no
	 * CLOSED-CAPTIONS metadata tag has been seen for this item. It can report false when the item
	 * has captions but an empty track list.
	 */
	private void checkClosedCaptions()
    {
        if (isMediaPlayerStateValid() && !m_bCCAvailableMsgSent)
        {
        	boolean bIsCCAvailable = false;
            MediaPlayerItem currentItem = m_MediaPlayer.getCurrentItem();
            // The loop that follows only tests for a non-empty list: it sets the flag on its first
            // element and stops.
            if (currentItem != null && currentItem.hasClosedCaptions())
            {
                final List<ClosedCaptionsTrack> ccTracks = currentItem.getClosedCaptionsTracks();
                for (final ClosedCaptionsTrack currentTrack : ccTracks)
                {
                	bIsCCAvailable = true;
                	break;
                }
            }
            // Sent on every call while the gate is open, including a false result.
            nativeOnClosedCaptionsAvailability(m_nNativePointer, bIsCCAvailable);
        }
    }

	/**
	 * The states in which item and track queries are made; IDLE, PREPARING, ERROR, SUSPENDED,
	 * RELEASED and seeking states fail this test.
	 */
	private boolean isMediaPlayerStateValid()
    {
        boolean bState = false;
        if (m_MediaPlayer != null)
        {
            if (m_MediaPlayer.getStatus() == MediaPlayerStatus.PLAYING
                || m_MediaPlayer.getStatus() == MediaPlayerStatus.PAUSED
                || m_MediaPlayer.getStatus() == MediaPlayerStatus.COMPLETE
                || m_MediaPlayer.getStatus() == MediaPlayerStatus.PREPARED
                || m_MediaPlayer.getStatus() == MediaPlayerStatus.INITIALIZED )
            {
                bState = true;
            }
            else
            {
                bState = false;
            }
        }
        return bState;
    }

	//////////
    // Heartbeat Management
    private void stopHeartbeat()
    {
        // Sends COMPLETE and then SESSION_END before dropping the heartbeat; once the field is
        // null, later tracking calls do nothing until setupHeartbeat builds a new one.
        if (m_Heartbeat != null)
        {
        	trackHeartbeatEvent(HeartbeatEvent.COMPLETE);
        	trackHeartbeatEvent(HeartbeatEvent.SESSION_END);

        	m_Heartbeat = null;
        }
    }

    /**
     * Builds a MediaHeartbeat only when a tracking server is set; otherwise m_Heartbeat stays
     * null, since _prepareVideo has just stopped the old one. It also rebuilds the chapter markers
     * from the current rate and video duration. The session itself starts later, at the
     * INITIALIZED status.
     */
    private void setupHeartbeat()
    {
    	Log.d(TAG, "Setting up heartbeat: ");
    	Log.d(TAG, "    trackingServer: " + m_HeartbeatParams.trackingServer);
    	Log.d(TAG, "    publisher:      " + m_HeartbeatParams.publisher);
    	Log.d(TAG, "    channel:        " + m_HeartbeatParams.channel);
    	Log.d(TAG, "    playerName:     " + m_HeartbeatParams.playerName);
    	Log.d(TAG, "    mediaName:      " + m_HeartbeatParams.mediaName);
    	Log.d(TAG, "    mediaId:        " + m_HeartbeatParams.mediaId);
    	Log.d(TAG, "    mediaDuration:  " + m_HeartbeatParams.videoDurationSeconds);
        Log.d(TAG, "    useSSL:         " + m_HeartbeatParams.useSSL);

    	// An empty or null server disables all heartbeat tracking for the item.
    	if (m_HeartbeatParams.trackingServer != null && !m_HeartbeatParams.trackingServer.isEmpty())
    	{
            MediaHeartbeatConfig config = new MediaHeartbeatConfig();
            config.trackingServer = m_HeartbeatParams.trackingServer;
            config.channel = m_HeartbeatParams.channel;
            config.ovp = m_HeartbeatParams.publisher;
            config.playerName = m_HeartbeatParams.playerName;
            config.ssl = m_HeartbeatParams.useSSL;
            config.debugLogging = false;
        
            // Passing this object makes it the delegate that supplies QoS and playback time.
            m_Heartbeat = new MediaHeartbeat(this, config);

            // Markers and index are reset together so checkChapterTime starts from the first
            // boundary.
            m_ChapterMarkers.clear();
            m_nChapterMarkerIndex = 0;
        
            if (m_nChapterHbRateSec > 0)
            {
            	Log.d(TAG, "Chapter heartbeat rate is " + m_nChapterHbRateSec + " seconds");
                // Markers start at 1.0 s and stop before the duration; for example, rate 5 and
                // duration 12 give 1 and 6, and a duration of 1 or less gives none.
                for (double marker = 1.0, intervalSize = m_nChapterHbRateSec; marker < m_HeartbeatParams.videoDurationSeconds; marker += intervalSize)
                {
                    m_ChapterMarkers.add(marker);
                }
            }
            else
            {
            	Log.d(TAG, "Chapter heartbeat rate is zero - no chapters created");                	
            }
        }
    }
    
    /**
     * Returns the index of the first chapter marker strictly after playtimeSeconds, or -1 when
     * none is; for example, markers 1, 6, 11, 16 and time 7.5 give 2 (marker 11), and time 6.0
     * also gives 2.
     */
    private int GetNextMarkerIndex(double playtimeSeconds)
    {
        int index = -1;
        for (Double marker : m_ChapterMarkers)
        {
        	// indexOf finds the right position because markers strictly increase and are therefore
        	// distinct.
        	if (marker > playtimeSeconds)
            {
                index = m_ChapterMarkers.indexOf(marker);
                break;
            }
        }
        return index;
    }

    //////////
    // Ads Management
    private void setupAdvertising()
    {
        // Rebuilt on every call and kept in a field, because the live opportunity generator
        // created by the ad factory reads m_AuditudeSettings.
        m_AuditudeSettings = new AuditudeSettings();
        Metadata targetingParameters = new Metadata();
        Metadata customParameters = new Metadata();
        
        Log.d(TAG, "Setting up advertising: ");
        Log.d(TAG, "    zoneId:            " + m_AuditudeParams.zoneId);
        Log.d(TAG, "    mediaId:           " + m_AuditudeParams.mediaId);
        Log.d(TAG, "    domain:            " + m_AuditudeParams.domain);
        Log.d(TAG, "    isCRSEnabled:      " + ( m_AuditudeParams.isCRSEnabled ? "true" : "false"));
        Log.d(TAG, "    isFailoverEnabled: " + ( m_AuditudeParams.isFailoverEnabled ? "true" : "false"));
        Log.d(TAG, "    userAgent:         " + m_AuditudeParams.userAgent);
        Log.d(TAG, "    crsRulesJsonUrl:   " + m_AuditudeParams.crsRulesJsonUrl);

        // Zone id goes in as a decimal string; the media id fills both the default and the current
        // media id.
        m_AuditudeSettings.setZoneId(Long.toString(m_AuditudeParams.zoneId));
        m_AuditudeSettings.setDefaultMediaId(m_AuditudeParams.mediaId);
        m_AuditudeSettings.setMediaId(m_AuditudeParams.mediaId);
        m_AuditudeSettings.setDomain(m_AuditudeParams.domain);
        m_AuditudeSettings.setCreativeRepackagingEnabled(m_AuditudeParams.isCRSEnabled);
        // Repackaged creatives are requested as HLS playlists, the same type as the main content.
        m_AuditudeSettings.setCreativeRepackagingFormat("application/x-mpegURL");
        
        // An empty rules URL leaves the setting unset instead of passing an empty string.
        if (!m_AuditudeParams.crsRulesJsonUrl.isEmpty()){
            m_AuditudeSettings.setCRSRulesJsonURL(m_AuditudeParams.crsRulesJsonUrl);
        }
        
        m_AuditudeSettings.setFallbackOnInvalidCreative(m_AuditudeParams.isFailoverEnabled);
        m_AuditudeSettings.setUserAgent(m_AuditudeParams.userAgent);
        // Ad loading is delayed, and ad resolution completion is reported later through
        // AdResolutionCompleteEventListener.
        m_AuditudeSettings.setDelayAdLoading(true);

        // Keys are copied into library Metadata objects; a null map leaves targeting or custom
        // parameters unset.
        if (m_AuditudeParams.targetingParametersMap != null)
        {
            for(Map.Entry<String, String> param : m_AuditudeParams.targetingParametersMap.entrySet())
            {
            	Log.d(TAG, "    " + param.getKey() + ":" + param.getValue());
                targetingParameters.setValue(param.getKey(), param.getValue());
            }
            m_AuditudeSettings.setTargetingInfo(targetingParameters);
        }

        if (m_AuditudeParams.customParametersMap != null)
        {
            for(Map.Entry<String, String> param : m_AuditudeParams.customParametersMap.entrySet())
            {
            	Log.d(TAG, "    " + param.getKey() + ":" + param.getValue());
                customParameters.setValue(param.getKey(), param.getValue());
            }
            m_AuditudeSettings.setCustomParameters(customParameters);
        }

        // Signaling mode, ad metadata and factory are all set on the shared item config, which the
        // next replaceCurrentResource uses.
        m_MediaPlayerItemConfig.setAdSignalingMode(AdSignalingMode.DEFAULT);
        m_MediaPlayerItemConfig.setAdvertisingMetadata(m_AuditudeSettings);
        m_MediaPlayerItemConfig.setAdvertisingFactory(m_AdvertisingFactory);
    }

    //////////
	// Native Methods
    native void nativeOnPlayerStateChanged( long nativePointer, boolean isPlaying, int status );
    /**
     * Errors are sent as a single string in the form "[code] name".
     */
    native void nativeOnPlayerError( long nativePointer, String errorMessage );
    /**
     * isBeginEvent distinguishes begin from end; positions are local-timeline milliseconds.
     */
    native void nativeOnSeekEvent( long nativePointer, boolean isBeginEvent, long fromLocalPos, long toLocalPos );
    /**
     * Height comes before width in this signature.
     */
    native void nativeOnVideoSizeChanged( long nativePointer, int height, int width );
    native void nativeOnSubscribedTagReceived( long nativePointer, String name, String value, long timeMs );
    /**
     * Called both from checkClosedCaptions and when a CLOSED-CAPTIONS metadata tag arrives.
     */
    native void nativeOnClosedCaptionsAvailability( long nativePointer, boolean isAvailable );
	native void nativeActiveAudioTrackId(long nativePointer, int id);
	native void nativeActiveClosedCaptionsTrackId(long nativePointer, int id);
    native void nativeSaveSCTE35Message(long nativePointer, int timeMsec, String data);
	/**
	 * ids are list indices; nSelectedID is Integer.MAX_VALUE when no track matched the selected
	 * one.
	 */
	native void nativeUpdateAudioTracks( long nativePointer, int[] ids, String[] titles, int nSelectedID);
	/**
	 * bIsRedrawNeeded is false once a CLOSED-CAPTIONS metadata tag has been reported for the item.
	 */
	native void nativeUpdateClosedCaptionsTracks( long nativePointer, int[] ids, int[] types, String[] titles, boolean[] isAvailable, int nSelectedID, boolean bIsRedrawNeeded);
    /**
     * Start times and durations in whole seconds, with the content duration in seconds excluding
     * breaks.
     */
    native void nativeUpdateAdBreaks(long m_nNativePointer, int[] timeArray, int[] durArray, int duration);
    
    /**
     * breakType is a Placement.Type ordinal; start and duration are whole seconds.
     */
    native void nativeAdBreakStarted( long nativePointer, int breakType, int adCount, int startTimeSec, int durationSec );
    native void nativeAdBreakCompleted( long nativePointer, int breakType );
	native void nativeAdStarted( long nativePointer, int adId );
    native void nativeAdCompleted( long nativePointer, int adId );
    native void nativeAdBreakProgress( long nativePointer, int timeMs );
    native void nativeAdResolutionCompleted( long nativePointer );
    /**
     * Returns a VideoResumePolicy ordinal.
     */
    native int  nativeGetBackgroundResumePolicy( long nativePointer );

    /**
     * Custom ad callbacks, driven by m_CustomAdPlaybackHandler.
     */
    native void nativeCustomAdStarted(long nativePointer);
    native void nativeCustomAdCompleted(long nativePointer);
    native void nativeCustomAdError(long nativePointer, String errorMsg);
    native void nativeCustomAdProgress(long nativePointer, int timeMs);
    native void nativeCustomAdClickURL(long nativePointer, String url);
    native void nativeCustomAdIsPaused(long nativePointer);
    native void nativeCustomAdIsPlaying(long nativePointer);

    //////////
	// Listeners 
    private final DRMOperationCompleteListener m_DRMOperationCompleteListener = new DRMOperationCompleteListener()
    {
    	// Both DRM callbacks only log, so DRM failures reach native only through the player's own
    	// error status.
    	public void onDRMOperationComplete()
    	{
    		Log.d( TAG, "DRMOperationCompleteListener::onDRMOperationComplete" );
    	}
    	
    	public void onDRMError(int major, int minor, String errorString, String errorServerUrl)
    	{
    		Log.d( TAG, "DRMOperationCompleteListener::onDRMError - url: " + errorServerUrl + " error:" + errorString );
    	}
    };

    /**
     * When the stream's DRM metadata arrives and a token was given to _prepareVideo, the token is
     * sent as an authentication token to the metadata's server URL; with no token, only a log
     * entry is written.
     */
    private final DRMMetadataInfoEventListener m_DRMMetadataInfoEventListener = new DRMMetadataInfoEventListener()
    {
    	public void onDRMMetadataInfo(DRMMetadataInfoEvent event)
    	{
    		if( event != null && m_MediaPlayer != null )
    		{
    			DRMMetadataInfo drmMetadataInfo = event.getDRMMetadataInfo();
    			if( drmMetadataInfo != null && drmMetadataInfo.getDRMMetadata() != null )
    			{
	    			Log.d( TAG, "DRMMetadataInfoEventListener::onDRMMetadataInfo - DRM server url = " + drmMetadataInfo.getDRMMetadata().getServerUrl());
	
	    			// If a token exists then set it
	    			if(m_sMediaDRMToken != null && !m_sMediaDRMToken.isEmpty())
	    			{
	    				DRMManager drmManager = m_MediaPlayer.getDRMManager();
	    				// The token string becomes bytes with String.getBytes, which uses the
	    				// platform default charset.
	    				drmManager.setAuthenticationToken(drmMetadataInfo.getDRMMetadata(), drmMetadataInfo.getDRMMetadata().getServerUrl(), m_sMediaDRMToken.getBytes(), m_DRMOperationCompleteListener);
	    			}
	    			else
	    			{
	    				Log.d( TAG, "DRM token does not exist" );
	    			}
    			}
    		}
    	}
    };
    
    /**
     * Processes only TAG metadata, and only once the playback range has a positive duration; tags
     * that pass go through the same ProcessTimedMetadataEvent path as the foreground listener.
     */
    private final TimedMetadataInBackgroundEventListener m_TimedMetadataInBackgroundEventListener = new TimedMetadataInBackgroundEventListener()
	{
		@Override
		public void onTimedMetadata (TimedMetadataEvent event)
		{
			if( event != null )
			{
				TimedMetadata metadata = event.getTimedMetadata();
				if( metadata != null )
				{
					TimedMetadata.Type type = metadata.getType();

			    	// Reads m_MediaPlayer directly, so the event must not arrive after _cleanup
			    	// has set it to null.
			    	if (type.equals(TimedMetadata.Type.TAG) && m_MediaPlayer.getPlaybackRange() != null && m_MediaPlayer.getPlaybackRange().getDuration() > 0)
			    	{
			    		Log.d(TAG, "TimedMetadataInBackgroundEventListener::onTimedMetadata...");

			    		// Save SCTE35 messages and forward subscribed tags...
			    		ProcessTimedMetadataEvent(metadata);
			    	}
				}
			}
		}
	};
    
    /**
     * Diagnostic only: logs the type of each load.
     */
    private final LoadInformationEventListener m_LoadInformationEventListener = new LoadInformationEventListener()
    {
    	public void onLoadInformation( LoadInformationEvent event )
    	{
    		if( event != null )
    		{
    			LoadInformation loadInfo = event.getLoadInfomation();
    			
    			if( loadInfo != null )
    			{
    				Log.d( TAG, "LoadInformationEventListener::onLoadInformation: " + loadInfo.getType());
    			}
    		}
    	}
    };

    /**
     * Scans an OPERATION_FAILED notification's metadata for an error name and code and forwards
     * only the network-down pair, and only while the last reported status is BUFFER_START. Every
     * other notification is just logged.
     */
    private final NotificationEventListener m_NotificationEventListener = new NotificationEventListener()
    {
    	public void onNotification( NotificationEvent event )
        {
    		if( event != null )
    		{
    			Notification notification = event.getNotification();
    			if( notification != null )
    			{
    				Metadata metadata = notification.getMetadata();
    				Log.d( TAG, "NotificationEventListener::onNotification - code: " + notification.getCode() + " type: " + notification.getType() + " data: " + metadata );
    	            // Metadata that is null or empty is logged and otherwise ignored.
    	            if( metadata != null && !metadata.isEmpty() )
    	            {
    	            	Set<String> keys = metadata.keySet();

    	            	if(keys != null)
    	            	{
	    	            	Iterator<String> iter = keys.iterator();
	    	            	
	    	            	// Fetch error code and error name then send them to native...
	    	            	String errorName = "";
	    	            	String errorCode = "";
	    	    			while (iter.hasNext()) 
	    	    			{
	    	    				String key = iter.next();
	    	    		    	String value = metadata.getValue(key);
	    	    		    	Log.d( TAG, "NotificationEventListener::onNotification - key: " + key + " value: " + value);
	    	    		    	
	    	    		    	// If a key appears more than once in the iteration, the last value
	    	    		    	// seen wins.
	    	    		    	if ( key.equals(NATIVE_ERROR_KEY))
	    	    		    	{
	    	    		    		errorName = value;
	    	    		    	}
	    	    		    	else if (key.equals(NATIVE_ERROR_CODE_KEY))
	    	    		    	{
	    	    		    		errorCode = value;
	    	    		    	}
	    	    			}
	    	    			
	    	    			if(errorName != null && !errorName.isEmpty() && errorCode != null && !errorCode.isEmpty())
	    	    			{
	    	    				// All three conditions must hold; a network-down notification
	    	    				// outside buffering is not reported here.
	    	    				if (errorName.equals(NETWORK_DOWN_ERROR_NAME) && errorCode.equals(NETWORK_DOWN_ERROR_CODE) && m_ePlayerStatus == PlayerStatus.BUFFER_START)
	    		    			{
	    	    					// The code is appended to the "1060" prefix, so the constants
	    	    					// above produce "[106044] NETWORK_DOWN".
	    	    					String _errorMessage = "[1060" + errorCode + "] " + errorName;
	    	    					nativeOnPlayerError( m_nNativePointer, _errorMessage );
	    		    			}
	    	    			}
    	            	}
    	            }
    			}
    		}
    	}
    };
    
    /**
     * Marks a seek in progress for seeks started here and for seeks the player starts itself. With
     * an event, it reports SEEK_START, the stored origin and target, and a heartbeat SeekStart;
     * with a null event, only the flag changes.
     */
    private final SeekBeginEventListener m_SeekBeginEventListener = new SeekBeginEventListener()
    {
    	public void onSeekBegin( SeekEvent event )
    	{
    		// Set before the null check so _seek and _playVideo are blocked even without event
    		// details.
    		m_bIsSeeking = true;
        	
    		if( event != null )
    		{
    			Log.d( TAG, "SeekBeginEventListener::onSeekBegin: actual: " + event.getActualPosition() + " desired: " + event.getDesiredPosition() );
    			nativeOnPlayerStateChanged( m_nNativePointer, false, PlayerStatus.SEEK_START.ordinal() );
    			// The positions come from the last _seek, so a seek the player starts by itself
    			// reports that earlier request's values.
    			nativeOnSeekEvent( m_nNativePointer, true, m_nSeekFromPositionMs, m_nSeekToPositionMs );
    			trackHeartbeatEvent(HeartbeatEvent.SEEK_START);
    		}
    	}
    };
    
    /**
     * Clears the seek flag, reports SEEK_COMPLETE with the actual landing position, sends a
     * heartbeat SeekComplete and re-aims the chapter index at the next boundary after the landing
     * point.
     */
    private final SeekEndEventListener m_SeekEndEventListener = new SeekEndEventListener()
    {
    	public void onSeekEnd( SeekEvent event )
    	{
    		// Cleared before the null check, so a null event still unblocks _seek and _playVideo.
    		m_bIsSeeking = false;
        	
    		if( event != null )
    		{
    			Log.d( TAG, "SeekEndEventListener::onSeekEnd: actual: " + event.getActualPosition() + " desired: " + event.getDesiredPosition() );

    			nativeOnPlayerStateChanged(m_nNativePointer, false, PlayerStatus.SEEK_COMPLETE.ordinal());
    			// The end event reports where the player actually landed, which may differ from
    			// the requested target.
    			nativeOnSeekEvent(m_nNativePointer, false, m_nSeekFromPositionMs, event.getActualPosition());

            	// Send heart beat
            	trackHeartbeatEvent(HeartbeatEvent.SEEK_COMPLETE);

            	// Find the index of the next chapter and report correctly on chapter transitions and seeks
            	double currentTime = (event.getActualPosition() / 1000.0);
                // Example: landing at 12.0 s with markers 1, 6, 11, 16 gives index 3, so the next
                // chapter event fires at 16 s; landing after the last marker gives -1 and stops
                // chapter events.
                m_nChapterMarkerIndex = GetNextMarkerIndex(currentTime);
                
            	Log.d( TAG, "Seek end event at time " + event.getActualPosition() );
    		}
    	}
    };

    /**
     * Diagnostic only: logs how the player adjusted a requested seek position.
     */
    private final SeekPositionAdjustedEventListener m_SeekPositionAdjustedEventListener = new SeekPositionAdjustedEventListener()
    {
    	public void onPositionAdjusted( SeekEvent event )
    	{
    		if( event != null )
    		{
    			Log.d( TAG, "SeekPositionAdjustedEventListener::onPositionAdjusted: actual: " + event.getActualPosition() + " desired: " + event.getDesiredPosition() );
    		}
    	}
    };

    /**
     * Routes a timed-metadata tag. The two SCTE35 tag names have their payload saved to native
     * with the time in seconds. Names in m_CustomHLSTagList are flattened and forwarded, and a
     * TYPE of CLOSED-CAPTIONS is reported as caption availability. Other names are ignored. The
     * custom branch needs m_CustomHLSTagList from _prepareVideo and non-null metadata.
     */
    private void ProcessTimedMetadataEvent(TimedMetadata timedMetadata)
    {
		String name = timedMetadata.getName(), key, value;
		long time = timedMetadata.getTime();

		if (name.equals("#EXT-OATCLS-SCTE35") || name.equals("#EXT-X-SCTE35"))
		{
			if (timedMetadata.getMetadata() != null)
			{
				// The two tag formats keep their payload under different keys: CUE for
				// #EXT-X-SCTE35 and DATA for #EXT-OATCLS-SCTE35.
				key = name.equals("#EXT-X-SCTE35") ? "CUE" : "DATA";

				// A message at time 0 or below, or without the payload key, is only logged and not
				// saved.
				if (time > 0 && timedMetadata.getMetadata().getValue(key) != null)
				{
					Log.d(TAG, "SCTE35 metadata : " + name + ", key: " + key + ", value: " + timedMetadata.getMetadata().getValue(key) + ", " + String.valueOf(time) + " msec" );
					// Time is truncated to whole seconds and narrowed to int.
					nativeSaveSCTE35Message(m_nNativePointer, (int)(time / SEC2MSEC), timedMetadata.getMetadata().getValue(key));
				}
				else
				{
					Log.d(TAG, "SCTE35 metadata invalid : " + name + ", key: " + key + ", value: " + timedMetadata.getMetadata().getValue(key) + ", " + String.valueOf(time) + " msec");
				}
			}
			else
			{
				Log.d(TAG, "SCTE35 metadata is empty!");
			}
		}

		// handle other tags/metadata here...
		else if(m_CustomHLSTagList.contains(name))
		{
			// Flattens the attributes into "key=value," pairs with a trailing comma, in key-set
			// order; for example, ID=7 and TYPE=X give "ID=7,TYPE=X," or the reverse order.
			String metaValues = "";
			Set<String> keys = timedMetadata.getMetadata().keySet();
			for( String _key : keys)
			{
				metaValues += _key + "=" + timedMetadata.getMetadata().getValue(_key) + ",";
			}
			// Time is sent in whole seconds.
			nativeOnSubscribedTagReceived( m_nNativePointer, name, metaValues, time / SEC2MSEC );
			
			// Look for CC
			value = timedMetadata.getMetadata().getValue("TYPE");
        	// The attribute is compared case-sensitively with "CLOSED-CAPTIONS".
        	boolean bIsClosedCaptionsMetaDataTag = value != null && value.equals("CLOSED-CAPTIONS");
            
            if (bIsClosedCaptionsMetaDataTag)
            {
            	Log.d(TAG, "Found " + name + " of type: " + value);
                // Setting the flag first closes the gate in checkClosedCaptions and makes later
                // track updates tell native not to redraw.
                m_bCCAvailableMsgSent = true;
                nativeOnClosedCaptionsAvailability(m_nNativePointer, true);
            }
        }
	}

	/**
	 * Foreground counterpart of the background listener: every non-null metadata item is
	 * processed, with no type or playback-range check.
	 */
	private final TimedMetadataEventListener m_TimedMetadataEventListener = new TimedMetadataEventListener()
    {
        public void onTimedMetadata(TimedMetadataEvent event)
        {
            if (event != null)
            {
                TimedMetadata metadata = event.getTimedMetadata();
                if (metadata != null)
                {					
					Log.d( TAG, "TimedMetadataEventListener::onTimedMetadata: " + metadata.getName() + "/" + metadata.getTime() + "/" );

					// Save SCTE35 messages and forward subscribed tags...
					ProcessTimedMetadataEvent(metadata);
                }
            }
        }
    };

	/**
	 * Advances at most one chapter per call: when the current time reaches the next marker it
	 * sends ChapterComplete, then ChapterStart for that marker, then moves the index on. Example:
	 * with markers 1, 6, 11, a jump from 2 s to 12 s fires once, at 6, and the marker at 11 is
	 * handled on the next poll. Nothing happens during ad breaks or once the index is -1 or past
	 * the end.
	 */
	private void checkChapterTime()
	{
		double dCurrentTimeSecs = (m_nCurrentTimeMs / 1000.0);
		// The range check also keeps trackHeartbeatEvent's CHAPTER_START lookup inside the list.
		if (m_nChapterMarkerIndex != -1 && m_nChapterMarkerIndex < m_ChapterMarkers.size() && !m_bIsInAdBreak)
        {
        	if (dCurrentTimeSecs >= m_ChapterMarkers.get(m_nChapterMarkerIndex))
            {
                // The order matters: CHAPTER_START reads the marker at the current index, so the
                // increment must come after it.
                trackHeartbeatEvent(HeartbeatEvent.CHAPTER_COMPLETE);
                trackHeartbeatEvent(HeartbeatEvent.CHAPTER_START);
                m_nChapterMarkerIndex++;
            }
        }
	}

    /**
     * Diagnostic only; ad break positions are refreshed by fetchAdBreaks after ad resolution
     * instead.
     */
    private final TimelineUpdatedEventListener m_TimelineUpdatedEventListener = new TimelineUpdatedEventListener()
    {
        public void onTimelineUpdated(TimelineEvent event)
        {
            Log.d(TAG, "TimelineUpdatedEventListener::onTimelineUpdated...");
        }
    };

    /**
     * On caption changes, it first reports availability, unless a CLOSED-CAPTIONS tag already did,
     * and then sends the full track list.
     */
    private final CaptionsUpdatedEventListener m_CaptionsUpdatedEventListener = new CaptionsUpdatedEventListener()
    {
        public void onCaptionsUpdated(MediaPlayerItemEvent event)
        {
        	Log.d(TAG, "CaptionsUpdatedEventListener::onCaptionsUpdated...");
			checkClosedCaptions();
            fetchClosedCaptionsTracks();
        }
    };
    
    /**
     * Diagnostic only; audio tracks are sent to native once, at PREPARED.
     */
    private final AudioUpdatedEventListener m_AudioUpdatedEventListener = new AudioUpdatedEventListener()
    {
        public void onAudioUpdated(MediaPlayerItemEvent event)
        {
        	Log.d(TAG, "AudioUpdatedEventListener::onAudioUpdated...");
        }
    };

    /**
     * Diagnostic only.
     */
    private final BufferPreparedEventListener m_BufferPreparedEventListener = new BufferPreparedEventListener()
    {
        public void onBufferPrepared()
        {
        	Log.d(TAG, "BufferPreparedEventListener::onBufferingPrepared...");
        }
    };

    /**
     * Records BUFFER_START as the last status so the notification listener knows a network-down
     * error happened during buffering; then it informs native and the heartbeat.
     */
    private final BufferingBeginEventListener m_BufferingBeginEventListener = new BufferingBeginEventListener()
    {
        public void onBufferingBegin(BufferEvent event)
        {
        	Log.d(TAG, "BufferingBeginEventListener::onBufferingBegin...");
        	m_ePlayerStatus = PlayerStatus.BUFFER_START;
        	nativeOnPlayerStateChanged(m_nNativePointer, false, PlayerStatus.BUFFER_START.ordinal());
            trackHeartbeatEvent(HeartbeatEvent.BUFFER_START);
        }
    };

    /**
     * Reports BUFFER_COMPLETE to native and the heartbeat, then starts playback if the player is
     * still in PREPARED.
     */
    private final BufferingEndEventListener m_BufferingEndEventListener = new BufferingEndEventListener()
    {
        public void onBufferingEnd(BufferEvent event)
        {
        	Log.d(TAG, "BufferingEndEventListener::onBufferingEnd...");

        	// Native is notified before the stored status changes, the reverse of the order in the
        	// begin listener.
        	nativeOnPlayerStateChanged(m_nNativePointer, false, PlayerStatus.BUFFER_COMPLETE.ordinal());
        	m_ePlayerStatus = PlayerStatus.BUFFER_COMPLETE;
        	
        	trackHeartbeatEvent(HeartbeatEvent.BUFFER_COMPLETE);
        	
        	m_Activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    // Only PREPARED triggers play here; other states are left as they are.
                    if (m_MediaPlayer.getStatus() == MediaPlayerStatus.PREPARED)
                    {
                    	m_MediaPlayer.play();
                    }
                }
            });
        }
    };

    /**
     * Diagnostic only.
     */
    private final PlayStartEventListener m_PlayStartEventListener = new PlayStartEventListener()
    {
        public void onPlayStart()
        {
        	Log.d(TAG, "PlayStartEventListener::onPlayStart...");
        }
    };

    /**
     * Tells native the new video size, recomputes the aspect ratio and re-applies the last
     * requested rectangle with the current scaling policy. When the reported size is zero, the
     * player frame's width-to-height ratio is used instead. Example: 1920x1080 gives about 1.778.
     */
    private final SizeAvailableEventListener m_SizeAvailableEventListener = new SizeAvailableEventListener()
    {
        public void onSizeAvailable(SizeAvailableEvent event)
        {
        	if (event != null && m_MediaPlayer != null && m_MediaPlayer.getView() != null)
        	{
        		float fHeight = event.getHeight();
        		float fWidth = event.getWidth();
            
        		Log.d(TAG, "SizeAvailableEventListener::onSizeAvailable...h: " + fHeight + " w: " + fWidth);
        		// Native receives the raw values in height, width order, including zeros.
        		nativeOnVideoSizeChanged(m_nNativePointer, event.getHeight(), event.getWidth());

        		// The fallback sets the ratio to the frame's own ratio, so SCALE_FIT then fills
        		// the rectangle.
        		if (fWidth == 0 || fHeight == 0)
        		{
        			fWidth = (float)m_PlayerFrame.getWidth()/m_PlayerFrame.getHeight();
        			fHeight = 1;
        		}
        	
        		// Affects every later setPlayerRectangle call, including those from
        		// _setVideoRectangle.
        		m_fVideoAspectRatio = fWidth/fHeight;
        	
        		// update current rect setting
        		setPlayerRectangle(m_rectangleX, m_rectangleY, m_rectangleW, m_rectangleH, m_MediaPlayer.getView(), m_scalingPolicy);
            }
        }
    };

    /**
     * Both rate listeners only log the rate; native is not informed.
     */
    private final PlaybackRateSelectedEventListener m_PlaybackRateSelectedEventListener = new PlaybackRateSelectedEventListener()
    {
        public void onRateSelected(PlaybackRateEvent event)
        {
        	if (event != null)
        	{
        		float fRate = event.getRate();
        		Log.d(TAG, "PlaybackRateSelectedEventListener::onRateSelected - Playback rate of " + fRate + " was selected");
        	}
        }
    };

    /**
     * Diagnostic only.
     */
    private final PlaybackRatePlayingEventListener m_PlaybackRatePlayingEventListener = new PlaybackRatePlayingEventListener()
    {
        public void onRatePlaying(PlaybackRateEvent event)
        {
        	if (event != null)
        	{
        		float fRate = event.getRate();
        		Log.d(TAG, "PlaybackRatePlayingEventListener::onRatePlaying - rate changed to " + fRate );
        	}
        }
    };

    /**
     * Counts each profile switch in the shared QoS metrics, since the provider's playback
     * information does not supply this count, and sends a BitrateChange heartbeat event; a null
     * profile still counts.
     */
    private final ProfileChangeEventListener m_ProfileChangeEventListener = new ProfileChangeEventListener()
    {
        public void onProfileChanged(ProfileEvent event)
        {
        	if (event != null)
        	{
        		Profile profile = event.getProfile();

        		if (profile != null)
            	{
            		Log.d(TAG, "ProfileChangeEventListener::onProfileChanged - Profile changed to " + profile);
            	}
        		
        		m_QoSMetrics.nProfileChangeCount++;
        		trackHeartbeatEvent(HeartbeatEvent.BITRATE_CHANGE);
        	}
        }
    };

	/**
	 * Moves an entry between maps: the key is removed from fromMap and put under toKey in toMap,
	 * and nothing happens when fromKey is absent. A present key with a null value is moved as
	 * null.
	 */
	private void moveToMap(HashMap<String, String> fromMap, String fromKey, Map<String, String> toMap, String toKey)
	{
		if (fromMap.containsKey(fromKey))
		{
			toMap.put(toKey, fromMap.remove(fromKey));
		}
	}

    /**
     * Starts or ends a heartbeat ad break. For a start, the break's position is chosen: with no
     * known start times the counter just increments, otherwise the position is that of the first
     * known start within AD_BREAK_TOL_SEC of the current break start. If none matches, the
     * previous position is reused. A start with a null break does nothing; an end is sent whatever
     * the break argument.
     */
    private void trackHeartbeatAdBreakEvent(AdBreak adBreak, boolean bIsStartEvent)
	{
    	if (m_Heartbeat != null)
    	{
    		if (bIsStartEvent && adBreak != null)
            {
    			Log.d(TAG, "trackHeartbeatAdBreakEvent()");

    			// Before fetchAdBreaks has delivered start times, breaks are numbered in the order
    			// they play: 1, 2, 3.
    			if (m_AdBreakStartTimes == null)
    			{
    			    m_nAdBreakPosition++;
    			}
    			else if (m_AdBreakStartTimes != null && m_AdBreakStartTimes.size() > 0)
    			{
        			for(int k=0; k<m_AdBreakStartTimes.size(); k++)
        			{
        				// Example: known starts of 0, 600000 and 1200000 ms and a break starting
        				// at 598 s give |598-600| = 2 < 5, so position 2.
        				if ( Math.abs( m_nAdBreakStartTimeSec - m_AdBreakStartTimes.get(k)/SEC2MSEC ) < AD_BREAK_TOL_SEC)
    				    {
    				   	    m_nAdBreakPosition = k+1;
    					    break;
    				    }
            	    }
    			}

				Log.d(TAG, "creating ad break heartbeat object at time: " + m_nAdBreakStartTimeSec + " and position: " + m_nAdBreakPosition);

				// The break start is sent in seconds as a double; the name is fixed for all
				// breaks.
				MediaObject adBreakInfo = MediaHeartbeat.createAdBreakObject("ad_break", m_nAdBreakPosition, (double)m_nAdBreakStartTimeSec);
				m_Heartbeat.trackEvent(MediaHeartbeat.Event.AdBreakStart, adBreakInfo, null);
            }
    		else if (!bIsStartEvent)
            {
    			// The complete event carries no break object.
    			m_Heartbeat.trackEvent(MediaHeartbeat.Event.AdBreakComplete, null, null);
            }
    	}
	}

    /**
     * Starts or ends a heartbeat ad. For a start, the ad's 1-based position is found by matching
     * ids in the break's iterator; if no id matches, the position ends one past the last ad and an
     * error is logged, but the event is still sent.
     */
    private void trackHeartbeatAdEvent(Ad ad, AdBreak adBreak, boolean bIsStartEvent)
    {
    	if(m_Heartbeat != null)
    	{
    		if (bIsStartEvent && ad != null && adBreak != null)
			{
				Log.d(TAG, "trackHeartbeatAdEvent()");

				// Long division happens before the cast, so the duration is whole seconds: 15500
				// ms becomes 15.0.
				double fAdDurationSec = (double)(ad.getDuration()/SEC2MSEC);

				boolean bFound = false;
				long nAdPosition = 1;
				// Positions count from 1 and rise for each ad before the match, so the second ad
				// gets 2.
				Iterator<Ad> adIterator = adBreak.getAdsIterator();
				while (adIterator.hasNext())
				{
					Ad next = adIterator.next();
					if (next.getId().equals(ad.getId()))
					{
						bFound = true;
						break;
					}
					nAdPosition++;
				}
				
				if (!bFound)
				{
					Log.e(TAG, "trackHeartbeatAdEvent(): Ad not found within ad break");
				}
				
				// The ad's own id is used for the heartbeat, not the m_nCurrentAdId counter sent
				// to native.
				MediaObject adInfo = MediaHeartbeat.createAdObject("ad", ad.getId(), nAdPosition, fAdDurationSec);
				m_Heartbeat.trackEvent(MediaHeartbeat.Event.AdStart, adInfo, null);
			}
    		else if (!bIsStartEvent)
			{
				m_Heartbeat.trackEvent(MediaHeartbeat.Event.AdComplete, null, null);
			}
    	}
    }

	/**
	 * Translates a HeartbeatEvent into the matching MediaHeartbeat call; with no heartbeat every
	 * event is dropped.
	 */
	private void trackHeartbeatEvent(HeartbeatEvent event)
	{
		if (m_Heartbeat != null)
		{
			switch(event)
			{
				case SESSION_START:
				{
					// The stream type comes from the current item at this moment, "live" or "vod",
					// along with the name, id and duration from HeartbeatParams.
					MediaObject mediaInfo = MediaHeartbeat.createMediaObject(m_HeartbeatParams.mediaName, m_HeartbeatParams.mediaId, m_HeartbeatParams.videoDurationSeconds, (_isLive() == true ? "live" : "vod") );
					
					// Pulls each known standard key out of the video variables into a nested map
					// under media_standard_content_metadata. Because the keys are removed, a
					// second session start from the same map would carry no standard keys.
					Map<String, String> standardVideoMetadata = new HashMap<String,String>();
					moveToMap(m_HeartbeatVideoVariablesMap, "a.media.show",       standardVideoMetadata, "a.media.show");
					moveToMap(m_HeartbeatVideoVariablesMap, "a.media.season",     standardVideoMetadata, "a.media.season");
					moveToMap(m_HeartbeatVideoVariablesMap, "a.media.episode",    standardVideoMetadata, "a.media.episode");
					moveToMap(m_HeartbeatVideoVariablesMap, "a.media.asset",      standardVideoMetadata, "a.media.asset");
					moveToMap(m_HeartbeatVideoVariablesMap, "a.media.genre",      standardVideoMetadata, "a.media.genre");
					moveToMap(m_HeartbeatVideoVariablesMap, "a.media.airDate",    standardVideoMetadata, "a.media.airDate");
					moveToMap(m_HeartbeatVideoVariablesMap, "a.media.digitalDate",standardVideoMetadata, "a.media.digitalDate");
					moveToMap(m_HeartbeatVideoVariablesMap, "a.media.rating",     standardVideoMetadata, "a.media.rating");
					moveToMap(m_HeartbeatVideoVariablesMap, "a.media.originator", standardVideoMetadata, "a.media.originator");
					moveToMap(m_HeartbeatVideoVariablesMap, "a.media.network",    standardVideoMetadata, "a.media.network");
					moveToMap(m_HeartbeatVideoVariablesMap, "a.media.type",       standardVideoMetadata, "a.media.type");
					moveToMap(m_HeartbeatVideoVariablesMap, "a.media.adLoad",     standardVideoMetadata, "a.media.adLoad");
					moveToMap(m_HeartbeatVideoVariablesMap, "a.media.pass.mvpd",  standardVideoMetadata, "a.media.pass.mvpd");
					moveToMap(m_HeartbeatVideoVariablesMap, "a.media.pass.auth",  standardVideoMetadata, "a.media.pass.auth");
					moveToMap(m_HeartbeatVideoVariablesMap, "a.media.dayPart",    standardVideoMetadata, "a.media.dayPart");
					moveToMap(m_HeartbeatVideoVariablesMap, "a.media.feed",       standardVideoMetadata, "a.media.feed");
					moveToMap(m_HeartbeatVideoVariablesMap, "a.media.format",     standardVideoMetadata, "a.media.format");
					
					mediaInfo.setValue("media_standard_content_metadata", standardVideoMetadata);
					
					// The video variable map passed here holds only the keys that were not moved
					// out above.
					m_Heartbeat.trackSessionStart(mediaInfo, m_HeartbeatVideoVariablesMap);
					break;
				}

				case SESSION_END:
				{
					m_Heartbeat.trackSessionEnd();
					break;
				}

				case PLAY:
				{
					m_Heartbeat.trackPlay();
					break;
				}

				case PAUSE:
				{
					m_Heartbeat.trackPause();
					break;
				}

				case SEEK_START:
				{
					m_Heartbeat.trackEvent(MediaHeartbeat.Event.SeekStart, null, null);
					break;
				}

				case SEEK_COMPLETE:
				{
					m_Heartbeat.trackEvent(MediaHeartbeat.Event.SeekComplete, null, null);
					break;
				}

				case BUFFER_START:
				{
					m_Heartbeat.trackEvent(MediaHeartbeat.Event.BufferStart, null, null);
					break;
				}

				case BUFFER_COMPLETE:
				{
					m_Heartbeat.trackEvent(MediaHeartbeat.Event.BufferComplete, null, null);
					break;
				}

				case CHAPTER_START:
				{
					// Chapter start time is whole seconds from the cached current time; the marker
					// at the current index is the chapter position argument.
					long currentTimeSecs = m_nCurrentTimeMs / SEC2MSEC;
					MediaObject chapterDataInfo = MediaHeartbeat.createChapterObject(m_HeartbeatParams.mediaName, currentTimeSecs, m_HeartbeatParams.videoDurationSeconds, m_ChapterMarkers.get(m_nChapterMarkerIndex));
					m_Heartbeat.trackEvent(MediaHeartbeat.Event.ChapterStart, chapterDataInfo, m_HeartbeatChapterVideoVariablesMap);   
					break;
				}

				case CHAPTER_COMPLETE:
				{
					m_Heartbeat.trackEvent(MediaHeartbeat.Event.ChapterComplete, null, null);
					break;
				}

				case COMPLETE:
				{
					m_Heartbeat.trackComplete();
					break;
				}
	
				case BITRATE_CHANGE:
				{
					m_Heartbeat.trackEvent(MediaHeartbeat.Event.BitrateChange, null, null);
					break;
				}
			}
		}
	}
    
    /**
     * At each break start it records the break's duration, start second and type from the policy
     * selector's current timeline item, counts the ads, and informs native and the heartbeat. It
     * then resets the per-break progress state and marks the player as in a break. The reset and
     * flag also happen when the event has no break.
     */
    private final AdBreakStartedEventListener m_AdBreakStartedEventListener = new AdBreakStartedEventListener()
    {
        public void onAdBreakStarted(AdBreakPlaybackEvent event)
        {
        	AdBreak adBreak = event.getAdBreak();
        	
            if (adBreak != null)
            {
        		int adCount = 0;
            	// The cast applies to the millisecond value before the division, so the result is
            	// whole seconds.
            	m_nAdBreakDurationSec = (int)adBreak.getDuration()/SEC2MSEC;
            	m_nAdBreakStartTimeSec = 0;
            	m_nCurrentAdId = 0;

            	Placement.Type adBreakType = Placement.Type.PRE_ROLL;
            	// Start time and type come from the policy selector, not from the event; without a
            	// current item the start stays 0 and the stored type keeps its previous value.
            	AdBreakTimelineItem adBreakItem = AdobeTvsdkAdPolicySelector.GetCurrentAdBreakTimelineItem();
            	if(adBreakItem != null)
            	{
            		adBreakType = adBreakItem.getPlacementType(); 
            		m_nCurrentAdBreakType =  adBreakType.ordinal();
            		m_nAdBreakStartTimeSec = adBreakItem.getLocalRange().getBegin()/SEC2MSEC;
            	}
            	
            	// The ads are iterated only to count them.
            	Iterator<Ad> adIter = adBreak.getAdsIterator();
        		if ( adIter != null )
        		{
        		    while( adIter.hasNext() )
        			{
        		    	adIter.next();
        		    	adCount++;
        			}
        		}

        		Log.d(TAG, "AdBreakStartedEventListener::onAdBreakStarted (" + adBreakType + ") - duration: " + m_nAdBreakDurationSec + ", ad count: " + adCount);
		        // Native gets the stored type, which can differ from the logged PRE_ROLL default
		        // when the selector had no item.
		        nativeAdBreakStarted(m_nNativePointer, m_nCurrentAdBreakType, adCount, (int)m_nAdBreakStartTimeSec, (int)m_nAdBreakDurationSec);

                trackHeartbeatAdBreakEvent(adBreak, true);
            }
            
            // Progress offsets and the VOD end-of-break sampling restart for this break.
            m_nAdBreakCompletionMs = 0;
            m_bIsInAdBreak = true;
            m_lLocalTimesMs.clear();
        }
    };
    
    /**
     * Clears the in-break flag only: native and the heartbeat are not told about skipped breaks.
     */
    private final AdBreakSkippedEventListener m_AdBreakSkippedEventListener = new AdBreakSkippedEventListener()
    {
        public void onAdBreakSkipped(AdBreakPlaybackEvent event)
        {
        	if(event != null)
        	{
        		AdBreak adBreak = event.getAdBreak();
        		if( adBreak != null )
        		{
        	       	Log.d(TAG, "AdBreakSkippedEventListener::onAdBreakSkipped Ad Break has been skipped! " + adBreak.toString() );
        		}
        	}

            // Cleared even for a null event.
            m_bIsInAdBreak = false;
        }
    };

    /**
     * Finishes the break through NotifyAdBreakCompleted using the policy selector's current
     * placement type, or PRE_ROLL when there is none. The flag is cleared again afterwards for
     * null events and breaks.
     */
    private final AdBreakCompletedEventListener m_AdBreakCompletedEventListener = new AdBreakCompletedEventListener()
    {
        public void onAdBreakCompleted( AdBreakPlaybackEvent event )
        {
        	if (event != null)
        	{
                AdBreak adBreak = event.getAdBreak();
    	        if( adBreak != null )
    	        {
            	 	
                	Placement.Type adBreakType = Placement.Type.PRE_ROLL;
                	AdBreakTimelineItem adBreakItem = AdobeTvsdkAdPolicySelector.GetCurrentAdBreakTimelineItem();
                	if (adBreakItem != null)
                	{
                		adBreakType = adBreakItem.getPlacementType();
                	}
                	
                	NotifyAdBreakCompleted(adBreakType.ordinal() );
        	       	Log.d(TAG, "AdBreakCompletedEventListener::onAdBreakCompleted (" + adBreakType + ")");
        		}
        	}

        	// Covers the null-event and null-break cases, where NotifyAdBreakCompleted was not
        	// called.
        	m_bIsInAdBreak = false;
        }
    };

    /**
     * Numbers each ad within the current break from 1 and reports that number to native, then
     * starts the heartbeat ad.
     */
    private final AdStartedEventListener m_AdStartedEventListener = new AdStartedEventListener()
    {
        public void onAdStarted(AdPlaybackEvent event)
        {
        	if (event != null)
            {
        		Ad ad = event.getAd();
        		if(ad != null)
        		{
            		m_nCurrentAdId++;
            		Log.d(TAG, "onAdStart - ad id " + m_nCurrentAdId + "true id: " + ad.getId());

        		    // notify client
        	        nativeAdStarted(m_nNativePointer, m_nCurrentAdId);
    		
        	        trackHeartbeatAdEvent(ad, event.getAdBreak(), true);
        	    }
            }
        }
    };
    
    /**
     * Reports completion with the same counter value as the matching start, then adds the ad's
     * duration to the break offset so progress for the next ad continues from there.
     */
    private final AdCompletedEventListener m_AdCompletedEventListener = new AdCompletedEventListener()
    {
        public void onAdCompleted(AdPlaybackEvent event)
        {
        	if (event != null) 
        	{
        		Ad ad = event.getAd();              
        		if(ad != null)
        		{
            		Log.d(TAG, "onAdComplete - ad id " + m_nCurrentAdId + "true id: " + ad.getId());

            		// notify client
        	        nativeAdCompleted(m_nNativePointer, m_nCurrentAdId);
    		
        	        // Example: two 15000 ms ads completed give an offset of 30000 for the third
        	        // ad.
        	        m_nAdBreakCompletionMs += ad.getDuration();

        	        trackHeartbeatAdEvent(ad, event.getAdBreak(), false);
        		}
        	}        	
        }
    };

    /**
     * Converts per-ad progress into break-wide milliseconds and sends it to native;
     * _setCurrentTime also reports this value as the current time during breaks.
     */
    private final AdProgressEventListener m_AdProgressEventListener = new AdProgressEventListener()
	{
		@Override
		public void onAdProgress(AdPlaybackEvent adPlaybackEvent)
		{
			if (adPlaybackEvent != null)
            {
				Ad ad = adPlaybackEvent.getAd();
				if (ad != null)
				{
		        	double progress = adPlaybackEvent.getProgress();
                	// Treats getProgress as a percentage of the current ad: with 30000 ms
                	// completed, a 15000 ms ad at 40 gives 0.4*15000 + 30000 = 36000.
                	m_nCurrentAdBreakTimeMs = (long)((progress/100)*ad.getDuration()) + m_nAdBreakCompletionMs;
                	nativeAdBreakProgress(m_nNativePointer, (int)m_nCurrentAdBreakTimeMs);
				}
            }
		}	
	};

    /**
     * After ad resolution it refreshes the ad break list and then tells native that resolution
     * finished.
     */
    private final AdResolutionCompleteEventListener m_AdResolutionCompleteEventListener = new AdResolutionCompleteEventListener()
    {
        public void onAdResolutionComplete()
        {
        	Log.d(TAG, "Ad resolution is complete");

        	// Automatically discover available ads
        	fetchAdBreaks();

        	// fetchAdBreaks posts its work to the UI thread, so when this listener runs off the UI
        	// thread, native may receive this call before the updated break list.
        	nativeAdResolutionCompleted(m_nNativePointer);
        }
    };
    
    // Sends the ad break start times and durations (in seconds) and the media duration without ads to native.
    private void fetchAdBreaks()
    {
    	// Requires a queryable player state; in any other state neither break list nor duration is
    	// sent.
    	m_Activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
            	if(m_MediaPlayer != null)
            	{
            		if (isMediaPlayerStateValid())
	                {
	                    TimeRange playbackRange = m_MediaPlayer.getPlaybackRange();
	                    Timeline<TimelineMarker> timeline = m_MediaPlayer.getTimeline();
	                        
	                    Log.d(TAG, "Media begin time: " + playbackRange.getBegin() );
	                    Log.d(TAG, "Media end time: " + playbackRange.getEnd() );
	                    Log.d(TAG, "Media duration: " + playbackRange.getDuration() );
	                        
	                    // Without a timeline, native receives empty arrays and the stored
	                    // duration.
	                    if (timeline != null)
	                    {
	                        Iterator<TimelineMarker> iterator = timeline.timelineMarkers();
	                        ArrayList<Long> timeList = new ArrayList<Long>();
	                        ArrayList<Long> durationList = new ArrayList<Long>();
	                        while (iterator.hasNext())
	                        {
	                            final TimelineMarker item = iterator.next();
	                            // Zero-duration markers are dropped, so only markers with a length
	                            // become ad breaks.
	                            if (item.getDuration() != 0)
	                            {
	                            	Log.d(TAG, "fetchAdBreaks () - duration: " + item.getDuration() + ", start time: " + item.getTime());

	                            	// Marker times are converted to the local timeline before
	                            	// being stored.
	                            	long markerTime = timeline.convertToLocalTime(item.getTime());
	                            	timeList.add(markerTime);
	                            	durationList.add(item.getDuration());
	                            }
	                            else
	                            {
	                            	Log.d(TAG, "fetchAdBreaks () - excluding duration: " + item.getDuration() + ", start time: " + item.getTime());
	                            }
	                        }
	                        
	                        int[] timeArray = new int[timeList.size()];
	                        int[] durArray = new int[durationList.size()];
	                        for(int i=0; i<timeList.size(); i++)
	                        {
	                        	// Times and durations are truncated to whole seconds; for example,
	                        	// a break at 61500 ms lasting 30900 ms is sent as 61 and 30.
	                        	timeArray[i] = (int)(timeList.get(i)/SEC2MSEC);
	                        	durArray[i] = (int)(durationList.get(i)/SEC2MSEC);
	                        	Log.d(TAG, "fetchAdBreak () [seconds] - duration: " + durArray[i] + ", start time: " + timeArray[i]);
	                        }
	                        
	                        // Converts the playback range's duration to local time, excluding ad
	                        // breaks, and overwrites the duration set at PREPARED.
	                        m_nMediaDurationMs = timeline.convertToLocalTime(playbackRange.getDuration());// recalculate media duration with ad break excluded
	                        Log.d(TAG, "recalculated media duration without ad breaks : " + m_nMediaDurationMs);
	
	                        // Native gets the content duration in whole seconds.
	                        nativeUpdateAdBreaks(m_nNativePointer, timeArray, durArray, (int)(m_nMediaDurationMs/SEC2MSEC));
	                        
	                        // Remember ad break start times
	                        if(m_AdBreakStartTimes == null && timeList.size() > 0)
	                        {
	                        	// The first non-empty list is kept; a later list replaces it only
	                        	// when it has more entries, so a shorter refresh does not shrink
	                        	// the known start times.
	                        	m_AdBreakStartTimes = timeList;
	                        }
	                        else if (m_AdBreakStartTimes != null && m_AdBreakStartTimes.size() < timeList.size())
	                        {
	                        	m_AdBreakStartTimes = timeList;
	                        }
	                        
	                    }
	                    else
	                    {
	                    	nativeUpdateAdBreaks(m_nNativePointer, new int[0], new int[0], (int)(m_nMediaDurationMs/SEC2MSEC));
	                    }
	                }
            	}
            }
        });
    }

    //////////
	// Media Control

    private class PlayerUpdateTimerTask extends TimerTask
	{
	    @Override
		public void run()
	    {
            // Runs on the Timer thread: it only checks state there and posts the actual reads to
            // the UI thread, so the player is queried from the UI thread.
            if (m_MediaPlayer != null && m_MediaPlayer.getCurrentItem() != null && isMediaPlayerStateValid() && m_Activity != null)
            {
                m_Activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                		// Order matters: _setCurrentTime may force an ad break exit based on the
                		// previous local time, before _setRawMediaTime refreshes it.
                		_setCurrentTime();
                		_setSeekableRange();
                		_setRawMediaTime();
                    }
                });
            }
	    }

	}

    /**
     * Restarts the 500 ms refresh with no initial delay. Any old task is cancelled and a new Timer
     * created, because a cancelled java.util.Timer cannot schedule tasks again. Called at PREPARED
     * and on activity resume.
     */
    private void startPlayerUpdateTimer()
	{
	    // Cancelling the old task prevents two tasks posting updates during a restart.
	    if (m_PlayerUpdateTimerTask != null)
	    {
	        m_PlayerUpdateTimerTask.cancel();
	    }

	    m_PlayerUpdateTimerTask = new PlayerUpdateTimerTask();
	    if (m_PlayerUpdateTimer == null)
	    {
	        m_PlayerUpdateTimer = new Timer();
	    }
	    else
	    {
	        m_PlayerUpdateTimer.cancel();
	        m_PlayerUpdateTimer = new Timer();
	    }
	    // Fixed-delay schedule: the first run is immediate, then every 500 ms after the previous
	    // run.
	    m_PlayerUpdateTimer.schedule(m_PlayerUpdateTimerTask, 0, 500);
	}

    /**
     * Cancels and drops both the task and the timer, so startPlayerUpdateTimer builds new ones.
     */
    private void stopPlayerUpdateTimer()
	{
	    if (m_PlayerUpdateTimerTask != null)
	    {
	        m_PlayerUpdateTimerTask.cancel();
	        m_PlayerUpdateTimerTask = null;
	    }
	    
	    if (m_PlayerUpdateTimer != null)
	    {
	        m_PlayerUpdateTimer.cancel();
	        m_PlayerUpdateTimer = null;
	    }
	}
    
    /**
     * Central state machine: it maps each library status to a PlayerStatus, runs the side effects
     * for that status, stores the result and reports it to native. INITIALIZED prepares the item
     * and starts the heartbeat session; PREPARED applies buffer and ABR settings, plays, computes
     * durations, fetches tracks and starts the timer; ERROR reports and resets; RELEASED stops the
     * heartbeat. Unhandled statuses return without any report.
     */
    private final StatusChangeEventListener m_StatusChangeEventListener = new StatusChangeEventListener()
    {
        public void onStatusChanged(MediaPlayerStatusChangeEvent event)
        {
        	if (event != null)
            {
                MediaPlayerStatus playerStatus = event.getStatus();
                Metadata eventMetadata = event.getMetadata();
                // Replaced in every handled branch.
                PlayerStatus message = PlayerStatus.IDLE;
		        
		        Log.d(TAG, "StatusChangeEventListener::onStatusChanged - status changed to: " + playerStatus.toString());

		        switch(playerStatus)
                {
	                case IDLE:
	                	message = PlayerStatus.IDLE;
	                	break;
	                	
                    case INITIALIZED:
                        message = PlayerStatus.INITIALIZED;

                        // Live items are prepared at the live point (the same value
                        // _seekToLivePoint passes). VOD items are prepared at the start time given
                        // to _prepareVideo.
                        if( _isLive() )
                        {
                            // Live items are prepared at the live point, and VOD items at the
                            // start time given to _prepareVideo.
                            m_MediaPlayer.prepareToPlay(MediaPlayer.LIVE_POINT);
                        }
                        else
                        {
                        	m_MediaPlayer.prepareToPlay(m_nMediaStartTimeMs);
                        }

                        // The session starts right after prepareToPlay, using the heartbeat and
                        // media variables set up in _prepareVideo.
                        trackHeartbeatEvent(HeartbeatEvent.SESSION_START);
                        
                        break;
                    
                    case PREPARING:
                        message = PlayerStatus.PREPARING;
                        break;

                    case PREPARED:
                        message = PlayerStatus.PREPARED;
                        if( m_MediaPlayer != null )
                        {
                        	// Example: a 4000 ms clip with a 10000 ms play buffer time uses the
                        	// short-video parameters; a one-hour item uses the configured ones.
                        	long currentVideoLengthMs = m_MediaPlayer.getPlaybackRange().getDuration();
                        	if (m_InitialBufferingParams.getPlayBufferTime() > currentVideoLengthMs)
                        	{
                             	m_MediaPlayer.setBufferControlParameters(m_ShortVideoBufferingParams);
                        	}
                        	else
                        	{
                                m_MediaPlayer.setBufferControlParameters(m_InitialBufferingParams);
                        	}

                            // Play is called before ABR parameters are applied.
                            m_MediaPlayer.play();

                            if( m_ABRParams != null )
                            {
	                            // Any policy number other than conservative or aggressive,
	                            // including NONE, becomes ABR_MODERATE.
	                            ABRControlParameters.ABRPolicy abrPolicy = ABRControlParameters.ABRPolicy.ABR_MODERATE;
	                            if( m_ABRParams.policy == ABRPolicy.ABR_POLICY_CONSERVATIVE.ordinal() )
	                            {
	                            	abrPolicy = ABRControlParameters.ABRPolicy.ABR_CONSERVATIVE;
	                            }
	                            else if( m_ABRParams.policy == ABRPolicy.ABR_POLICY_AGGRESSIVE.ordinal() )
	                            {
	                            	abrPolicy = ABRControlParameters.ABRPolicy.ABR_AGGRESSIVE;
	                            }
	                            // Bitrates are passed as initial, minimum, maximum; the remaining
	                            // arguments are fixed.
	                            m_MediaPlayer.setABRControlParameters(new ABRControlParameters(m_ABRParams.initialBitRate, m_ABRParams.minBitRate, m_ABRParams.maxBitRate, abrPolicy, 0, Integer.MAX_VALUE, Integer.MAX_VALUE, 1.0));
                            }
                            
                            // Durations are computed in a posted runnable, so for a short time
                            // after PREPARED the duration getters may still return values from the
                            // previous item.
                            m_Activity.runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
                                	Timeline<TimelineMarker> timeline = m_MediaPlayer.getTimeline();
                                	
                            		// Total duration is the playback range, ad breaks included.
                            		m_nTotalDurationMs = m_MediaPlayer.getPlaybackRange().getDuration();
                            		long localMediaDuration = m_nTotalDurationMs;
                    				if (timeline != null)
                    				{
                    					// convert global duration to local if possible...
                    					localMediaDuration = timeline.convertToLocalTime(m_nTotalDurationMs);
                    				}
                    		
                    				// A non-positive local conversion falls back to the total
                    				// duration.
                    				if (localMediaDuration > 0)
                    				{
                    					m_nMediaDurationMs = localMediaDuration;
                    					Log.d(TAG, "Video duration (local): " + m_nMediaDurationMs + " (global): " + m_nTotalDurationMs);
                    				}
                    				else
                    				{
                    					m_nMediaDurationMs = m_nTotalDurationMs;
                    					Log.d(TAG, "Video duration (total time): " + m_nMediaDurationMs);
                    				}
                                }
                            });

                            // Track lists and profiles are posted to the UI thread; the timer then
                            // starts feeding time updates.
                            fetchAudioTracks();
                            fetchClosedCaptionsTracks();
                            fetchProfiles();
                            startPlayerUpdateTimer();
                        }
                        break;
                    
                    case PLAYING:
                        message = PlayerStatus.PLAYING;
                        trackHeartbeatEvent(HeartbeatEvent.PLAY);
                        break;
                    
                    case PAUSED :
                        message = PlayerStatus.PAUSED;
                        trackHeartbeatEvent(HeartbeatEvent.PAUSE);
                        break;
                    
                    // The player's COMPLETE is reported to native as PLAYBACK_COMPLETE, and the
                    // heartbeat gets COMPLETE.
                    case COMPLETE:
                    	message = PlayerStatus.PLAYBACK_COMPLETE;
                        trackHeartbeatEvent(HeartbeatEvent.COMPLETE);
                        break;
	
                    // Builds "[code] name" from the error metadata, with code "0" and an empty
                    // name when keys are missing, reports it, then resets the player on the UI
                    // thread. _prepareVideo only loads when the player is IDLE or SUSPENDED.
                    case ERROR:
                    	message = PlayerStatus.PLAYBACK_ERROR;
                		String errorCode = "0";
                		String errorName = "";
                       
                        if (eventMetadata != null)
                        {
                            Set<String> keys = eventMetadata.keySet();
                            for (String key : keys)
                            {
                                String value = eventMetadata.getValue(key);
                                Log.e(TAG, "Error key : " + key + " Error value : " + value);
                                
                                if ( key.equals(NATIVE_ERROR_KEY))
                                {
                                	errorName = value;
                                }
                                else if (key.equals(NATIVE_ERROR_CODE_KEY))
                                {
                                	errorCode = value;
                                }
                            }
                        }
                            
                            // Send native error code and message here...
                        	String _errorMessage = "[" + errorCode + "] " + errorName;
                        	// The error is sent before the PLAYBACK_ERROR state, which is reported
                        	// after the switch.
                        	nativeOnPlayerError( m_nNativePointer, _errorMessage );

                            if( m_MediaPlayer != null && m_Activity != null )
                            {
	                            m_Activity.runOnUiThread(new Runnable()
	                            {
				                    public void run()
				                    {
				                    	m_MediaPlayer.reset();
				                    }
	                            });
                            }
                        break;
                    
                    case SUSPENDED:
                    	message = PlayerStatus.SUSPENDED;
                    	break;

	                // The player's SEEKING status is reported to native as SEEK_START.
	                case SEEKING:
	                    message = PlayerStatus.SEEK_START;
	                    break;
                     
                    // Ends the heartbeat session on the UI thread once the player reports it was
                    // released.
                    case RELEASED:
                        message = PlayerStatus.RELEASED;
                        m_Activity.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                stopHeartbeat();
                            }
                        });
                        break;
                    
                    // Returns early, so an unknown status neither changes m_ePlayerStatus nor
                    // reaches native.
                    default:
                        Log.d(TAG, "StatusChangeEventListener::onStatusChanged  - Unhandled status: " + playerStatus.toString() );
                        return;
                }
                
                m_ePlayerStatus = message;
                // isPlaying is true only for PLAYING; every other status reports false.
                nativeOnPlayerStateChanged( m_nNativePointer, message == PlayerStatus.PLAYING, message.ordinal() );
            }
        }
    };
    
    /**
     * Sends the item's audio tracks to native with list indices as ids, so the ids match
     * _selectAudioTrack. The selected track's index is sent, or Integer.MAX_VALUE when none
     * matches; a null list sends empty arrays with selection 0. This check excludes only ERROR,
     * IDLE and RELEASED, which is wider than isMediaPlayerStateValid.
     */
    private void fetchAudioTracks()
    {
        m_Activity.runOnUiThread(new Runnable()
		{
            public void run()
            {
                if (m_MediaPlayer != null && m_MediaPlayer.getCurrentItem() != null && (m_MediaPlayer.getStatus() != MediaPlayerStatus.ERROR && m_MediaPlayer.getStatus() != MediaPlayerStatus.IDLE && m_MediaPlayer.getStatus() != MediaPlayerStatus.RELEASED))
                {
                    MediaPlayerItem currentItem = m_MediaPlayer.getCurrentItem();
                    List<AudioTrack> audioTracks = currentItem.getAudioTracks();
                    if (audioTracks != null)
                    {
                    	// Local class pairing each index with a display title; a null or empty
                    	// name becomes "Unknown".
                    	class AudioTrackInfo
                    	{
                    		AudioTrackInfo(int id, String title)
                    		{
                    			_id = id;
                    			_title = title;
                    			if(_title == null || _title.isEmpty())
                    			{
                    				_title = "Unknown";
                    			}
                    		}
                    		int    _id;
                    		String _title;
                    	}
                    	
                    	ArrayList<AudioTrackInfo> trackList = new ArrayList<AudioTrackInfo>();
                	    int id=0;
                	    int selectedId = Integer.MAX_VALUE;
					    for (final AudioTrack audioTrack : audioTracks)
					    {
						    // Selection is found by reference equality with the item's selected
						    // track.
						    boolean bIsSelectedTrack = audioTrack == currentItem.getSelectedAudioTrack();
						    if (bIsSelectedTrack)
						    {
							    selectedId = id;
						    }
						    Log.d(TAG, "fetchAudioTracks() id: " + id + ", title: " + audioTrack.getName() + ", is selected: " + bIsSelectedTrack);
						    trackList.add(new AudioTrackInfo(id++, audioTrack.getName()));
					    }
					    
					    int[] idArray = new int[trackList.size()];
					    String[] titleArray = new String[trackList.size()];
					    for(int i=0; i<trackList.size(); i++)
					    {
					    	idArray[i] = trackList.get(i)._id;
					    	titleArray[i] = trackList.get(i)._title;
					    }

                        //notify of audio track
					    nativeUpdateAudioTracks(m_nNativePointer, idArray, titleArray, selectedId);
                    }
                    else
                    {
                    	// An item with no audio list clears native's list.
                    	nativeUpdateAudioTracks(m_nNativePointer, new int[0], new String[0], 0);
                    }
                }
                else
                {
                	Log.d(TAG, "fetchAudioTracks has been cancelled due to player being null or invalid state ");
                }
            }
        });
    }

    /**
     * Sends the item's caption tracks to native with list indices as ids, matching
     * _selectClosedCaptionsTrack, along with each track's service type value. Every track is
     * marked valid. The redraw flag is true unless a CLOSED-CAPTIONS tag was already reported. An
     * item without captions sends empty arrays with redraw true; a null list sends nothing.
     */
    private void fetchClosedCaptionsTracks()
    {
        m_Activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
            	if (isMediaPlayerStateValid() && m_MediaPlayer.getCurrentItem() != null)
                {
                    MediaPlayerItem currentItem = m_MediaPlayer.getCurrentItem();
                    if (currentItem != null && currentItem.hasClosedCaptions())
                    {
                        List<ClosedCaptionsTrack> ccTracks = currentItem.getClosedCaptionsTracks();
                        if (ccTracks != null)
                        {
                        	// Local class bundling the parallel values; a null or empty name
                        	// becomes "Unknown".
                        	class ClosedCaptionsTrackInfo
                        	{
                        		ClosedCaptionsTrackInfo(int id, int type, boolean isValid, String title)
                        		{
                        			_id = id;
                        			_type = type;
                        			_isValid = isValid;
                        			_title = title;
                        			if(_title == null || _title.isEmpty())
                        			{
                        				_title = "Unknown";
                        			}
                        		}
                        		int     _id;
                        		int     _type;
                        		String  _title;
                        		boolean _isValid;
                        	}
                        	
                        	ArrayList<ClosedCaptionsTrackInfo> tracksList = new ArrayList<ClosedCaptionsTrackInfo>();
                    	    int id=0;
                    	    // Integer.MAX_VALUE means no track is selected.
                    	    int selectedId = Integer.MAX_VALUE;
						    for (final ClosedCaptionsTrack ccTrack : ccTracks)
						    {
							    boolean bIsSelectedTrack = ccTrack == currentItem.getSelectedClosedCaptionsTrack();
							    // Stores the numeric value of the service type for native.
							    int type = ccTrack.getServiceType().getValue();
							    if( bIsSelectedTrack )
							    {
								    selectedId = id;
							    }
							    Log.d(TAG, "fetchClosedCaptionsTracks() id: " + id + ", title: " + ccTrack.getName() + ", is selected: " + bIsSelectedTrack);
							    tracksList.add(new ClosedCaptionsTrackInfo(id++, type, true, ccTrack.getName()));
						    }
						    
						    int[] idArray = new int[tracksList.size()];
						    int[] typeArray = new int[tracksList.size()];
						    String[] titleArray = new String[tracksList.size()];
						    boolean[] isValidArray = new boolean[tracksList.size()];
						    for(int i=0; i<tracksList.size(); i++)
						    {
						    	idArray[i] = tracksList.get(i)._id;
						    	typeArray[i] = tracksList.get(i)._type;
						    	titleArray[i] = tracksList.get(i)._title;
						    	isValidArray[i] = tracksList.get(i)._isValid;
						    }
						    
                            //notify of subtitle track
							nativeUpdateClosedCaptionsTracks(m_nNativePointer, idArray, typeArray, titleArray, isValidArray, selectedId, (!m_bCCAvailableMsgSent));
                        }
                    }
                    else
                    {
                    	// Captions absent: native's list is cleared and a redraw is asked for.
                    	nativeUpdateClosedCaptionsTracks(m_nNativePointer, new int[0], new int[0], new String[0], new boolean[0], 0, true);
                    }
                }
            }
        });
    }
    
    /**
     * Diagnostic only: logs the bitrate of each profile of the current item.
     */
    private void fetchProfiles()
    {
        m_Activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (isMediaPlayerStateValid() && m_MediaPlayer.getCurrentItem() != null)
                {
                    MediaPlayerItem currentItem = m_MediaPlayer.getCurrentItem();
                    if (currentItem != null && currentItem.getProfiles() != null)
                    {
                    	final List<Profile> profiles = currentItem.getProfiles();
                        for (final Profile profile : profiles)
					    {
                        	if(profile != null)
                        	{
                        		Log.d(TAG, "fetchProfiles() bitrate: " + profile.getBitRate());
                        	}
                        	
						}
                    }
                }
            }
        });
    }
    
    /**
     * Reports a fixed URL error to native in the same "[code] description" form used for player
     * errors; no status change follows.
     */
    private void issueBadURLError()
	{
	   	final String errorCode = "101000";
	    final String errorDescription = "URL error";
	    String _errorMessage = "[" + errorCode + "] " + errorDescription;
	    nativeOnPlayerError( m_nNativePointer, _errorMessage );
	}

	///////////
	// Factory for custom advertising management
	private ContentFactory createCustomAdvertisingFactory()
    {
        Log.d(TAG, "Creating custom ad factory...");
        // The factory the item config uses for ad content. Opportunity generators and resolvers
        // are created only for live items; VOD items get null lists. Every item gets a new
        // AdobeTvsdkAdPolicySelector, and the custom ad handler is offered only when custom ads
        // are supported.
        return new ContentFactory()
        {
            @Override
            public List<OpportunityGenerator> retrieveGenerators(MediaPlayerItem item)
	        {
	        	Log.d(TAG, "retrieveGenerators...");
	        	List<OpportunityGenerator> list = null;
	        	// _isLive reads the player's current item rather than the item argument.
	        	if(_isLive())
	        	{
	                list = new ArrayList<OpportunityGenerator>();
	                // The generator reads m_AuditudeSettings, which setupAdvertising fills, so
	                // that field is null for a live item if _setupAuditude was never called.
	                list.add(new CustomPlacementOpportunityGenerator(m_MediaPlayer, m_AuditudeSettings));
	        	}
	        	return list;
            }

            @Override
            public AdPolicySelector retrieveAdPolicySelector(MediaPlayerItem mediaPlayerItem)
	        {
	        	Log.d(TAG, "retrieveAdPolicySelector...");
            	// Each selector shares the static policy values set by _setupAdPolicy.
            	return new AdobeTvsdkAdPolicySelector();
            }

            @Override
            public List<ContentResolver> retrieveResolvers(MediaPlayerItem item)
	        {
	        	Log.d(TAG, "retrieveResolvers...");
	        	List<ContentResolver> list = null;
	        	// As with the generators, resolvers are returned only for live items.
	        	if(_isLive())
	        	{
	                Log.d(TAG, "Creating auditude content resolver");  
	                list = new ArrayList<ContentResolver>();
	                list.add(new AuditudeResolver());
	        	}
	        	return list;
            }
			
            @Override
            public List<CustomAdHandler> retrieveCustomAdPlaybackHandlers(MediaPlayerItem item)
	        {
            	List<CustomAdHandler> list = null;
            	// A null list means no custom ad handling for the item.
            	if (m_bIsCustomAdSupported)
            	{
		        	Log.d(TAG, "retrieveCustomAdPlaybackHandlers...");
		            list = new ArrayList<CustomAdHandler>();
		            list.add(m_CustomAdPlaybackHandler); 
            	}
	        	return list;
            }
        };
    }

	//
	// Media Player Event Listeners
	private void AddEventListeners()
    {
        // Registers every listener once, from the constructor's runnable; RemoveEventListeners
        // mirrors each line, so a listener added here must also be removed there.
        if (m_MediaPlayer != null)
        {
        	// Status and ad events
            m_MediaPlayer.addEventListener(MediaPlayerEvent.STATUS_CHANGED, m_StatusChangeEventListener);
            m_MediaPlayer.addEventListener(MediaPlayerEvent.AD_BREAK_START, m_AdBreakStartedEventListener);
            m_MediaPlayer.addEventListener(MediaPlayerEvent.AD_BREAK_SKIPPED, m_AdBreakSkippedEventListener);
            m_MediaPlayer.addEventListener(MediaPlayerEvent.AD_BREAK_COMPLETE, m_AdBreakCompletedEventListener);
            m_MediaPlayer.addEventListener(MediaPlayerEvent.AD_START, m_AdStartedEventListener);
            m_MediaPlayer.addEventListener(MediaPlayerEvent.AD_COMPLETE, m_AdCompletedEventListener);
            m_MediaPlayer.addEventListener(MediaPlayerEvent.AD_PROGRESS, m_AdProgressEventListener);
            m_MediaPlayer.addEventListener(MediaPlayerEvent.AD_RESOLUTION_COMPLETE, m_AdResolutionCompleteEventListener);
            
            m_MediaPlayer.addEventListener(MediaPlayerEvent.PROFILE_CHANGED, m_ProfileChangeEventListener);
            
            m_MediaPlayer.addEventListener(MediaPlayerEvent.RATE_PLAYING, m_PlaybackRatePlayingEventListener);
            m_MediaPlayer.addEventListener(MediaPlayerEvent.RATE_SELECTED, m_PlaybackRateSelectedEventListener);
            
            m_MediaPlayer.addEventListener(MediaPlayerEvent.SIZE_AVAILABLE, m_SizeAvailableEventListener);
            
            // Buffering
            m_MediaPlayer.addEventListener(MediaPlayerEvent.BUFFER_PREPARED, m_BufferPreparedEventListener);
            m_MediaPlayer.addEventListener(MediaPlayerEvent.BUFFERING_BEGIN, m_BufferingBeginEventListener);
            m_MediaPlayer.addEventListener(MediaPlayerEvent.BUFFERING_END, m_BufferingEndEventListener);

            // Playback, audio, captions and timeline
            m_MediaPlayer.addEventListener(MediaPlayerEvent.PLAY_START, m_PlayStartEventListener);
            m_MediaPlayer.addEventListener(MediaPlayerEvent.AUDIO_TRACK_UPDATED, m_AudioUpdatedEventListener);
            m_MediaPlayer.addEventListener(MediaPlayerEvent.CAPTIONS_UPDATED, m_CaptionsUpdatedEventListener);
            m_MediaPlayer.addEventListener(MediaPlayerEvent.TIMELINE_UPDATED, m_TimelineUpdatedEventListener);
            m_MediaPlayer.addEventListener(MediaPlayerEvent.TIMED_METADATA_AVAILABLE, m_TimedMetadataEventListener);
            
            // Seek
            m_MediaPlayer.addEventListener(MediaPlayerEvent.SEEK_BEGIN, m_SeekBeginEventListener);
            m_MediaPlayer.addEventListener(MediaPlayerEvent.SEEK_END, m_SeekEndEventListener);
            m_MediaPlayer.addEventListener(MediaPlayerEvent.SEEK_POSITION_ADJUSTED, m_SeekPositionAdjustedEventListener);
            
            // Notifications
            m_MediaPlayer.addEventListener(MediaPlayerEvent.OPERATION_FAILED, m_NotificationEventListener);
            
            // Info for debugging, etc..
            m_MediaPlayer.addEventListener(MediaPlayerEvent.LOAD_INFORMATION_AVAILABLE, m_LoadInformationEventListener);
            
            // Timed Metadata
            m_MediaPlayer.addEventListener(MediaPlayerEvent.TIMED_METADATA_ADDED_IN_BACKGROUND, m_TimedMetadataInBackgroundEventListener);
            
            // DRM Metadata
            m_MediaPlayer.addEventListener(MediaPlayerEvent.DRM_METADATA, m_DRMMetadataInfoEventListener);
        }
    }

	/**
	 * Used only by _cleanup, before release; each removal pairs with a registration in
	 * AddEventListeners.
	 */
	private void RemoveEventListeners()
    {
        if (m_MediaPlayer != null)
        {
        	// Status and ad events
            m_MediaPlayer.removeEventListener(MediaPlayerEvent.STATUS_CHANGED, m_StatusChangeEventListener);
            m_MediaPlayer.removeEventListener(MediaPlayerEvent.AD_BREAK_START, m_AdBreakStartedEventListener);
            m_MediaPlayer.removeEventListener(MediaPlayerEvent.AD_BREAK_SKIPPED, m_AdBreakSkippedEventListener);
            m_MediaPlayer.removeEventListener(MediaPlayerEvent.AD_BREAK_COMPLETE, m_AdBreakCompletedEventListener);
            m_MediaPlayer.removeEventListener(MediaPlayerEvent.AD_START, m_AdStartedEventListener);
            m_MediaPlayer.removeEventListener(MediaPlayerEvent.AD_COMPLETE, m_AdCompletedEventListener);
            m_MediaPlayer.removeEventListener(MediaPlayerEvent.AD_PROGRESS, m_AdProgressEventListener);
            m_MediaPlayer.removeEventListener(MediaPlayerEvent.AD_RESOLUTION_COMPLETE, m_AdResolutionCompleteEventListener);
            
            m_MediaPlayer.removeEventListener(MediaPlayerEvent.PROFILE_CHANGED, m_ProfileChangeEventListener);

            m_MediaPlayer.removeEventListener(MediaPlayerEvent.RATE_PLAYING, m_PlaybackRatePlayingEventListener);
            m_MediaPlayer.removeEventListener(MediaPlayerEvent.RATE_SELECTED, m_PlaybackRateSelectedEventListener);
            m_MediaPlayer.removeEventListener(MediaPlayerEvent.SIZE_AVAILABLE, m_SizeAvailableEventListener);
            
            // Buffering
            m_MediaPlayer.removeEventListener(MediaPlayerEvent.BUFFER_PREPARED, m_BufferPreparedEventListener);
            m_MediaPlayer.removeEventListener(MediaPlayerEvent.BUFFERING_BEGIN, m_BufferingBeginEventListener);
            m_MediaPlayer.removeEventListener(MediaPlayerEvent.BUFFERING_END, m_BufferingEndEventListener);

            // Playback, audio, captions and timeline
            m_MediaPlayer.removeEventListener(MediaPlayerEvent.PLAY_START, m_PlayStartEventListener);
            m_MediaPlayer.removeEventListener(MediaPlayerEvent.AUDIO_TRACK_UPDATED, m_AudioUpdatedEventListener);
            m_MediaPlayer.removeEventListener(MediaPlayerEvent.CAPTIONS_UPDATED, m_CaptionsUpdatedEventListener);
            m_MediaPlayer.removeEventListener(MediaPlayerEvent.TIMELINE_UPDATED, m_TimelineUpdatedEventListener);
            m_MediaPlayer.removeEventListener(MediaPlayerEvent.TIMED_METADATA_AVAILABLE, m_TimedMetadataEventListener);

            // Seek
            m_MediaPlayer.removeEventListener(MediaPlayerEvent.SEEK_BEGIN, m_SeekBeginEventListener);
            m_MediaPlayer.removeEventListener(MediaPlayerEvent.SEEK_END, m_SeekEndEventListener);
            m_MediaPlayer.removeEventListener(MediaPlayerEvent.SEEK_POSITION_ADJUSTED, m_SeekPositionAdjustedEventListener);

            // Notifications
            m_MediaPlayer.removeEventListener(MediaPlayerEvent.OPERATION_FAILED, m_NotificationEventListener);
            
            // Info for debugging, etc..
            m_MediaPlayer.removeEventListener(MediaPlayerEvent.LOAD_INFORMATION_AVAILABLE, m_LoadInformationEventListener);
        
            // Timed Metadata
            m_MediaPlayer.removeEventListener(MediaPlayerEvent.TIMED_METADATA_ADDED_IN_BACKGROUND, m_TimedMetadataInBackgroundEventListener);
            
            // DRM Metadata
            m_MediaPlayer.removeEventListener(MediaPlayerEvent.DRM_METADATA, m_DRMMetadataInfoEventListener);
        }
    }

    //////////
	// Lifecycle listener
    class CYILifecycleListener implements CYIActivity.LifecycleListener
    {
    	/**
    	 * On activity pause, the surface is detached unless custom ads are supported and a custom
    	 * ad view is active or absent; the refresh timer stops in every case.
    	 */
    	public void onActivityPaused()
        {
            Log.d(TAG, "Activity is pausing.");
            // With custom ads enabled, the surface is released only when a custom ad view exists
            // and is inactive, so an active custom ad keeps its view attached.
            if( !m_bIsCustomAdSupported || ((m_MediaPlayer.getCustomAdView() != null) && (m_MediaPlayer.getCustomAdView().isActive() == false)))
            {
            	releaseSurface();
            }
            stopPlayerUpdateTimer();
        }
    	
    	/**
    	 * On resume, the surface is reattached if it is missing and the timer restarted; the timer
    	 * task itself checks whether there is anything to refresh.
    	 */
    	public void onActivityResumed()
        {
            Log.d(TAG, "Activity is resuming.");
            createAndAttachSurface();
            startPlayerUpdateTimer();
        }
    }
}
