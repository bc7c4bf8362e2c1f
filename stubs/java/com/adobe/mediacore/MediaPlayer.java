/* Stand-in for Adobe TVSDK's player: a small status machine that loads a stream description (a small HLS playlist), plays it on the clock with its ad breaks and fires the listeners registered. */
package com.adobe.mediacore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.adobe.mediacore.drm.DRMManager;
import com.adobe.mediacore.info.AudioTrack;
import com.adobe.mediacore.info.ClosedCaptionsTrack;
import com.adobe.mediacore.info.Profile;
import com.adobe.mediacore.metadata.Metadata;
import com.adobe.mediacore.metadata.TimedMetadata;
import com.adobe.mediacore.timeline.Opportunity;
import com.adobe.mediacore.timeline.Placement;
import com.adobe.mediacore.timeline.Timeline;
import com.adobe.mediacore.timeline.TimelineMarker;
import com.adobe.mediacore.timeline.advertising.Ad;
import com.adobe.mediacore.timeline.advertising.AdBreak;
import com.adobe.mediacore.timeline.advertising.AdBreakTimelineItem;
import com.adobe.mediacore.timeline.advertising.AuditudeResolver;
import com.adobe.mediacore.timeline.advertising.ContentResolver;
import com.adobe.mediacore.timeline.advertising.policy.AdBreakPolicy;
import com.adobe.mediacore.timeline.advertising.policy.AdBreakWatchedPolicy;
import com.adobe.mediacore.timeline.advertising.policy.AdPolicyInfo;
import com.adobe.mediacore.timeline.advertising.policy.AdPolicySelector;
import com.adobe.mediacore.timeline.generators.OpportunityGenerator;
import com.adobe.mediacore.utils.NumberUtils;
import com.adobe.mediacore.utils.TimeRange;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaPlayer
{
    public enum Visibility
    {
        VISIBLE, INVISIBLE
    }

    private static final String TAG = "MediaPlayer";
    private static final long TICK_MS = 250;
    /** The position that stands for the live point, in prepareToPlay and seekToLocal. */
    public static final long LIVE_POINT = -2;
    private static final String ATTRIBUTE = "([A-Z0-9-]+)=(\"[^\"]*\"|[^,\"]*)";
    private static final Pattern ATTRIBUTE_LIST = Pattern.compile(ATTRIBUTE + "(," + ATTRIBUTE + ")*");
    private static final Pattern ATTRIBUTE_ONE = Pattern.compile(ATTRIBUTE);

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<MediaPlayerEvent, List<EventListener>> listeners = new EnumMap<MediaPlayerEvent, List<EventListener>>(MediaPlayerEvent.class);
    private final View view;
    private final DRMManager drmManager = new DRMManager();
    private MediaPlayerStatus status = MediaPlayerStatus.IDLE;
    private MediaPlayerItem item;
    private BufferControlParameters bufferControlParameters = BufferControlParameters.createDual(2000, 30000);
    private Profile profile;
    private int volume = 100;
    private Visibility ccVisibility = Visibility.INVISIBLE;
    private TextFormat ccStyle;

    /** The item's ad breaks in timeline order, and what found them. */
    private final List<AdBreakTimelineItem> adBreaks = new ArrayList<AdBreakTimelineItem>();
    private List<OpportunityGenerator> generators = new ArrayList<OpportunityGenerator>();
    private List<ContentResolver> resolvers = new ArrayList<ContentResolver>();
    private AdPolicySelector policySelector;
    private boolean adBreaksAdded;

    /** The playhead (timeline ms, ads included) and the clock it last moved at. */
    private long position;
    private long clockAt;
    private long loadedAt;
    private boolean started;
    private AdBreakTimelineItem playingBreak;
    private AdBreakPolicy playingPolicy;
    private int playingAd;
    private long resumeAt = -1;
    private final Runnable tick = this::tick;

    public MediaPlayer(Context context)
    {
        this.context = context;
        view = new SurfaceView(context);
    }

    public void addEventListener(MediaPlayerEvent event, EventListener listener)
    {
        List<EventListener> list = listeners.get(event);
        if (list == null)
        {
            list = new ArrayList<EventListener>();
            listeners.put(event, list);
        }
        list.add(listener);
    }

    public void removeEventListener(MediaPlayerEvent event, EventListener listener)
    {
        List<EventListener> list = listeners.get(event);
        if (list != null)
        {
            list.remove(listener);
        }
    }

    /** Hands an event to its listeners on the main thread, after the events fired before it. */
    private void fire(final MediaPlayerEvent event, final Consumer<EventListener> call)
    {
        handler.post(() -> {
            List<EventListener> list = listeners.get(event);
            if (list != null)
            {
                for (EventListener listener : new ArrayList<EventListener>(list))
                {
                    call.accept(listener);
                }
            }
        });
    }

    private void setStatus(MediaPlayerStatus newStatus, Metadata metadata)
    {
        Log.d(TAG, status + " -> " + newStatus);
        status = newStatus;
        final MediaPlayerStatusChangeEvent event = new MediaPlayerStatusChangeEvent(newStatus, metadata);
        fire(MediaPlayerEvent.STATUS_CHANGED, l -> ((StatusChangeEventListener) l).onStatusChanged(event));
    }

    public MediaPlayerStatus getStatus()
    {
        return status;
    }

    public View getView()
    {
        // No video is ever drawn on this surface, since no segment is decoded, whereas TVSDK
        // renders the stream into its view.
        return view;
    }

    /** Custom ads are not played by this stand-in, so there is no custom ad view. */
    public CustomAdView getCustomAdView()
    {
        return null;
    }

    public MediaPlayerItem getCurrentItem()
    {
        return item;
    }

    public DRMManager getDRMManager()
    {
        return drmManager;
    }

    /** Loads the stream description: INITIALIZED, or ERROR (with the load error, or none for what is no playlist). */
    public void replaceCurrentResource(MediaResource resource, MediaPlayerItemConfig config)
    {
        clear();
        setStatus(MediaPlayerStatus.INITIALIZING, null);
        int code = 0;
        String playlist = null;
        try
        {
            // The playlist is fetched on the calling thread and parsed before this method returns,
            // whereas TVSDK loads in the background; listeners still hear of each status change
            // later, because fire posts the events to the main looper.
            HttpURLConnection connection = (HttpURLConnection) new URL(resource.url).openConnection();
            code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK)
            {
                try (InputStream in = connection.getInputStream())
                {
                    playlist = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            connection.disconnect();
        }
        catch (IOException e)
        {
            Log.w(TAG, "load failed: " + e);
        }
        if (playlist == null)
        {
            Metadata error = new Metadata();
            error.setValue("NATIVE_ERROR", "PLAYLIST_LOAD_FAILED");
            error.setValue("NATIVE_ERROR_CODE", String.valueOf(code));
            setStatus(MediaPlayerStatus.ERROR, error);
            return;
        }
        if (!playlist.startsWith("#EXTM3U"))
        {
            setStatus(MediaPlayerStatus.ERROR, null);
            return;
        }
        item = parse(playlist, config);
        loadedAt = SystemClock.elapsedRealtime();
        setStatus(MediaPlayerStatus.INITIALIZED, null);
    }

    /** Reads the playlist: segments, end, variants, audio and caption tracks, and the subscribed tags. */
    private static MediaPlayerItem parse(String playlist, MediaPlayerItemConfig config)
    {
        MediaPlayerItem item = new MediaPlayerItem(config, !playlist.contains("#EXT-X-ENDLIST"));
        List<String> subscribed = config.getSubscribeTags() == null ? Collections.<String>emptyList() : Arrays.asList(config.getSubscribeTags());
        long time = 0;
        long id = 0;
        // Only the tags below are read, and no media segment is ever fetched or decoded, whereas
        // TVSDK downloads and plays the segments the playlist lists.
        for (String line : playlist.split("\\r?\\n"))
        {
            line = line.trim();
            int colon = line.indexOf(':');
            String name = colon < 0 ? line : line.substring(0, colon);
            String value = colon < 0 ? "" : line.substring(colon + 1);
            Metadata attributes = attributes(value);
            if (name.equals("#EXTINF"))
            {
                time += (long) (Double.parseDouble(value.split(",")[0]) * 1000);
            }
            else if (name.equals("#EXT-X-TARGETDURATION"))
            {
                item.targetDuration = NumberUtils.parseNumber(value, 0) * 1000;
            }
            else if (name.equals("#EXT-X-STREAM-INF"))
            {
                String[] size = (attributes.containsKey("RESOLUTION") ? attributes.getValue("RESOLUTION") : "0x0").split("x");
                item.profiles.add(new Profile((int) NumberUtils.parseNumber(attributes.getValue("BANDWIDTH"), 0),
                        Integer.parseInt(size[0]), Integer.parseInt(size[1])));
            }
            else if (name.equals("#EXT-X-MEDIA"))
            {
                String type = attributes.getValue("TYPE");
                boolean isDefault = "YES".equals(attributes.getValue("DEFAULT"));
                String instream = String.valueOf(attributes.getValue("INSTREAM-ID"));
                if ("AUDIO".equals(type))
                {
                    item.audioTracks.add(new AudioTrack(attributes.getValue("NAME"), isDefault));
                }
                else if ("CLOSED-CAPTIONS".equals(type) || "SUBTITLES".equals(type))
                {
                    ClosedCaptionsTrack.ServiceType service = "SUBTITLES".equals(type) ? ClosedCaptionsTrack.ServiceType.WEBVTT
                            : instream.startsWith("SERVICE") ? ClosedCaptionsTrack.ServiceType.CEA708 : ClosedCaptionsTrack.ServiceType.CEA608;
                    item.ccTracks.add(new ClosedCaptionsTrack(attributes.getValue("NAME"), service, isDefault));
                }
            }
            if (subscribed.contains(name))
            {
                item.timedMetadata.add(new TimedMetadata(TimedMetadata.Type.TAG, time, ++id, name, attributes));
            }
        }
        item.duration = time;
        item.selectDefaultTracks();
        return item;
    }

    /** A tag's KEY=VALUE list; any other value is kept whole under DATA. */
    private static Metadata attributes(String value)
    {
        Metadata metadata = new Metadata();
        if (ATTRIBUTE_LIST.matcher(value).matches())
        {
            Matcher matcher = ATTRIBUTE_ONE.matcher(value);
            while (matcher.find())
            {
                metadata.setValue(matcher.group(1), matcher.group(2).replace("\"", ""));
            }
        }
        else if (!value.isEmpty())
        {
            metadata.setValue("DATA", value);
        }
        return metadata;
    }

    /** Prepares to play from a content time (or the live point): places the ad breaks, then PREPARED. */
    public void prepareToPlay(long startPosition)
    {
        if (item == null)
        {
            throw new MediaPlayerException("no item to prepare");
        }
        // Preparing finishes within this call, status PREPARED included, with no real media
        // buffered between the buffering events, whereas TVSDK prepares in the background.
        setStatus(MediaPlayerStatus.PREPARING, null);
        fire(MediaPlayerEvent.BUFFERING_BEGIN, l -> ((BufferingBeginEventListener) l).onBufferingBegin(new BufferEvent()));
        long start = startPosition == LIVE_POINT ? (item.live ? livePoint() : 0) : startPosition;
        if (configureAds(start))
        {
            fire(MediaPlayerEvent.AD_RESOLUTION_COMPLETE, l -> ((AdResolutionCompleteEventListener) l).onAdResolutionComplete());
        }
        position = toTimeline(start);
        profile = item.profiles.isEmpty() ? null : item.profiles.get(0);
        setStatus(MediaPlayerStatus.PREPARED, null);
        fire(MediaPlayerEvent.BUFFERING_END, l -> ((BufferingEndEventListener) l).onBufferingEnd(new BufferEvent()));
        if (profile != null)
        {
            final ProfileEvent profileEvent = new ProfileEvent(profile);
            final SizeAvailableEvent sizeEvent = new SizeAvailableEvent(profile.getHeight(), profile.getWidth());
            fire(MediaPlayerEvent.PROFILE_CHANGED, l -> ((ProfileChangeEventListener) l).onProfileChanged(profileEvent));
            fire(MediaPlayerEvent.SIZE_AVAILABLE, l -> ((SizeAvailableEventListener) l).onSizeAvailable(sizeEvent));
        }
        for (TimedMetadata tag : item.timedMetadata)
        {
            final TimedMetadataEvent tagEvent = new TimedMetadataEvent(tag);
            fire(MediaPlayerEvent.TIMED_METADATA_AVAILABLE, l -> ((TimedMetadataEventListener) l).onTimedMetadata(tagEvent));
        }
        if (item.hasClosedCaptions())
        {
            final MediaPlayerItemEvent captionsEvent = new MediaPlayerItemEvent(item);
            fire(MediaPlayerEvent.CAPTIONS_UPDATED, l -> ((CaptionsUpdatedEventListener) l).onCaptionsUpdated(captionsEvent));
        }
    }

    /** Asks the app's ad factory for generators, resolvers and policy; true if ad breaks were placed. */
    private boolean configureAds(long start)
    {
        ContentFactory factory = item.getConfig().advertisingFactory;
        if (factory == null)
        {
            return false;
        }
        policySelector = factory.retrieveAdPolicySelector(item);
        List<ContentResolver> itemResolvers = factory.retrieveResolvers(item);
        resolvers = itemResolvers != null ? itemResolvers : Collections.<ContentResolver>singletonList(new AuditudeResolver());
        List<OpportunityGenerator> itemGenerators = factory.retrieveGenerators(item);
        generators = itemGenerators != null ? itemGenerators : new ArrayList<OpportunityGenerator>();
        adBreaksAdded = false;
        for (OpportunityGenerator generator : generators)
        {
            generator.configure(item, context, this::resolve, item.getConfig().adSignalingMode, start, getPlaybackRange());
        }
        if (itemGenerators == null)
        {
            // Without generators of the app's own, the item's ad cues with a DURATION are the placements.
            List<String> adTags = Arrays.asList(item.getConfig().adTags);
            for (TimedMetadata tag : item.timedMetadata)
            {
                if (adTags.contains(tag.getName()) && tag.getMetadata().containsKey("DURATION"))
                {
                    long duration = NumberUtils.parseNumber(tag.getMetadata().getValue("DURATION"), 0) * 1000;
                    Placement.Type type = tag.getTime() == 0 ? Placement.Type.PRE_ROLL : Placement.Type.MID_ROLL;
                    resolve(new Opportunity(String.valueOf(tag.getId()), new Placement(type, tag.getTime(), duration, Placement.Mode.DEFAULT),
                            item.getConfig().getAdvertisingMetadata(), null));
                }
            }
        }
        return adBreaksAdded;
    }

    /** Places the first ad break a resolver finds for the opportunity; one break per content time. */
    private void resolve(Opportunity opportunity)
    {
        long localTime = opportunity.getPlacement().getTime();
        for (AdBreakTimelineItem adBreak : adBreaks)
        {
            if (adBreak.getLocalRange().getBegin() == localTime)
            {
                return;
            }
        }
        for (ContentResolver resolver : resolvers)
        {
            AdBreak adBreak = resolver.resolve(opportunity);
            if (adBreak != null)
            {
                adBreaks.add(new AdBreakTimelineItem(adBreak, opportunity.getPlacement().getType(), localTime));
                layout();
                adBreaksAdded = true;
                return;
            }
        }
    }

    /** Orders the breaks by content time and sets each one's timeline time. */
    private void layout()
    {
        adBreaks.sort(Comparator.comparingLong(adBreak -> adBreak.getLocalRange().getBegin()));
        long adTime = 0;
        for (AdBreakTimelineItem adBreak : adBreaks)
        {
            adBreak.setTime(adBreak.getLocalRange().getBegin() + adTime);
            adTime += adBreak.getDuration();
        }
    }

    /** Content time to timeline time: a break at that very time comes first. */
    private long toTimeline(long localTime)
    {
        long time = localTime;
        for (AdBreakTimelineItem adBreak : adBreaks)
        {
            if (adBreak.getLocalRange().getBegin() < localTime)
            {
                time += adBreak.getDuration();
            }
        }
        return time;
    }

    /** A live stream grows with the clock from its loaded window; play starts three segments from its end. */
    private long liveEdge()
    {
        return item.duration + SystemClock.elapsedRealtime() - loadedAt;
    }

    private long livePoint()
    {
        return liveEdge() - 3 * item.targetDuration;
    }

    public void play()
    {
        if (status == MediaPlayerStatus.PREPARED || status == MediaPlayerStatus.PAUSED || status == MediaPlayerStatus.SUSPENDED)
        {
            setStatus(MediaPlayerStatus.PLAYING, null);
            if (!started)
            {
                started = true;
                fire(MediaPlayerEvent.PLAY_START, l -> ((PlayStartEventListener) l).onPlayStart());
            }
            // The playhead follows the elapsed clock alone, in steps of TICK_MS, with no buffering
            // or stalls, whereas TVSDK's playhead follows the media it has actually decoded.
            clockAt = SystemClock.elapsedRealtime();
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }

    public void pause()
    {
        if (status == MediaPlayerStatus.PLAYING)
        {
            advance();
            handler.removeCallbacks(tick);
            setStatus(MediaPlayerStatus.PAUSED, null);
        }
    }

    private void tick()
    {
        if (status == MediaPlayerStatus.PLAYING)
        {
            advance();
            if (status == MediaPlayerStatus.PLAYING)
            {
                handler.postDelayed(tick, TICK_MS);
            }
        }
    }

    /** Moves the playhead by the time passed, through the ad break playing or into the one it reaches. */
    private void advance()
    {
        long now = SystemClock.elapsedRealtime();
        long next = position + now - clockAt;
        clockAt = now;
        if (playingBreak != null)
        {
            playAdBreak(next);
            return;
        }
        for (AdBreakTimelineItem adBreak : adBreaks)
        {
            if (adBreak.getTime() >= position && adBreak.getTime() <= next)
            {
                position = adBreak.getTime();
                startAdBreak(adBreak);
                return;
            }
        }
        position = next;
        if (!item.live && position >= getPlaybackRange().getEnd())
        {
            position = getPlaybackRange().getEnd();
            setStatus(MediaPlayerStatus.COMPLETE, null);
        }
        else if (item.live && !generators.isEmpty())
        {
            // A live stream brings new cues as it goes: the generators look again.
            adBreaksAdded = false;
            for (OpportunityGenerator generator : generators)
            {
                generator.update(position, getPlaybackRange());
            }
            if (adBreaksAdded)
            {
                fire(MediaPlayerEvent.AD_RESOLUTION_COMPLETE, l -> ((AdResolutionCompleteEventListener) l).onAdResolutionComplete());
            }
        }
    }

    private static List<Ad> ads(AdBreak adBreak)
    {
        List<Ad> ads = new ArrayList<Ad>();
        for (Iterator<Ad> iterator = adBreak.getAdsIterator(); iterator.hasNext(); )
        {
            ads.add(iterator.next());
        }
        return ads;
    }

    /** The policy decides: a skipped break leaves the timeline, any other starts playing. */
    private void startAdBreak(AdBreakTimelineItem adBreak)
    {
        AdPolicyInfo info = new AdPolicyInfo(Collections.singletonList(adBreak), position, position);
        AdBreakPolicy policy = policySelector != null ? policySelector.selectPolicyForAdBreak(info) : AdBreakPolicy.PLAY;
        final AdBreakPlaybackEvent event = new AdBreakPlaybackEvent(adBreak.getAdBreak());
        if (policy == AdBreakPolicy.SKIP)
        {
            adBreaks.remove(adBreak);
            layout();
            fire(MediaPlayerEvent.AD_BREAK_SKIPPED, l -> ((AdBreakSkippedEventListener) l).onAdBreakSkipped(event));
            return;
        }
        playingBreak = adBreak;
        playingPolicy = policy;
        playingAd = 0;
        final AdPlaybackEvent adEvent = new AdPlaybackEvent(adBreak.getAdBreak(), ads(adBreak.getAdBreak()).get(0), 0);
        fire(MediaPlayerEvent.AD_BREAK_START, l -> ((AdBreakStartedEventListener) l).onAdBreakStarted(event));
        fire(MediaPlayerEvent.AD_START, l -> ((AdStartedEventListener) l).onAdStarted(adEvent));
    }

    /** Plays the break up to the timeline time next: ad progress, ad ends and starts, the break's end. */
    private void playAdBreak(long next)
    {
        final AdBreakTimelineItem adBreak = playingBreak;
        final AdBreak ads = adBreak.getAdBreak();
        List<Ad> list = ads(ads);
        position = Math.min(next, adBreak.getTime() + adBreak.getDuration());
        long into = position - adBreak.getTime();
        long adStart = 0;
        for (int i = 0; i < playingAd; i++)
        {
            adStart += list.get(i).getDuration();
        }
        while (playingAd < list.size() && into >= adStart + list.get(playingAd).getDuration())
        {
            final AdPlaybackEvent done = new AdPlaybackEvent(ads, list.get(playingAd), 100);
            fire(MediaPlayerEvent.AD_COMPLETE, l -> ((AdCompletedEventListener) l).onAdCompleted(done));
            adStart += list.get(playingAd).getDuration();
            playingAd++;
            if (playingAd < list.size())
            {
                final AdPlaybackEvent begun = new AdPlaybackEvent(ads, list.get(playingAd), 0);
                fire(MediaPlayerEvent.AD_START, l -> ((AdStartedEventListener) l).onAdStarted(begun));
            }
        }
        if (playingAd < list.size())
        {
            Ad ad = list.get(playingAd);
            final AdPlaybackEvent progress = new AdPlaybackEvent(ads, ad, (into - adStart) * 100.0 / ad.getDuration());
            fire(MediaPlayerEvent.AD_PROGRESS, l -> ((AdProgressEventListener) l).onAdProgress(progress));
            return;
        }
        playingBreak = null;
        final AdBreakPlaybackEvent event = new AdBreakPlaybackEvent(ads);
        fire(MediaPlayerEvent.AD_BREAK_COMPLETE, l -> ((AdBreakCompletedEventListener) l).onAdBreakCompleted(event));
        AdPolicyInfo info = new AdPolicyInfo(Collections.singletonList(adBreak), position, position);
        if (policySelector == null || policySelector.selectWatchedPolicyForAdBreak(info) != AdBreakWatchedPolicy.NEVER)
        {
            adBreak.setWatched(true);
        }
        if (playingPolicy == AdBreakPolicy.REMOVE_AFTER_PLAY)
        {
            adBreaks.remove(adBreak);
            layout();
            position = adBreak.getTime();
            if (resumeAt > position)
            {
                resumeAt -= adBreak.getDuration();
            }
        }
        if (resumeAt >= 0)
        {
            position = resumeAt;
            resumeAt = -1;
        }
    }

    /** Seeks to a content time (or the live point); ad breaks passed over play first if the policy says so. */
    public void seekToLocal(long localPosition)
    {
        if (item == null)
        {
            throw new MediaPlayerException("no item to seek in");
        }
        if (status == MediaPlayerStatus.PLAYING)
        {
            advance();
        }
        final long desired = localPosition;
        final long from = getLocalTime();
        fire(MediaPlayerEvent.SEEK_BEGIN, l -> ((SeekBeginEventListener) l).onSeekBegin(new SeekEvent(from, desired)));
        TimeRange seekable = getSeekableRange();
        long target = localPosition == LIVE_POINT && item.live ? toTimeline(livePoint()) : toTimeline(localPosition);
        // The seek lands at once, with nothing buffered between SEEK_BEGIN and SEEK_END, whereas
        // TVSDK completes a seek in the background.
        target = Math.max(seekable.getBegin(), Math.min(target, seekable.getEnd()));
        playingBreak = null;
        resumeAt = -1;
        List<AdBreakTimelineItem> passed = new ArrayList<AdBreakTimelineItem>();
        for (AdBreakTimelineItem adBreak : adBreaks)
        {
            if (adBreak.getTime() >= position && adBreak.getTime() < target)
            {
                passed.add(adBreak);
            }
        }
        if (!passed.isEmpty() && policySelector != null)
        {
            List<AdBreakTimelineItem> toPlay = policySelector.selectAdBreaksToPlay(new AdPolicyInfo(passed, position, target));
            if (toPlay != null && !toPlay.isEmpty())
            {
                resumeAt = target;
                target = toPlay.get(0).getTime();
            }
        }
        position = target;
        if (status == MediaPlayerStatus.COMPLETE)
        {
            setStatus(MediaPlayerStatus.PAUSED, null);
        }
        final long actual = getLocalTime();
        fire(MediaPlayerEvent.SEEK_END, l -> ((SeekEndEventListener) l).onSeekEnd(new SeekEvent(actual, desired)));
    }

    /** Timeline time (ads included), ms. */
    public long getCurrentTime()
    {
        return position;
    }

    /** Content time, ms. */
    public long getLocalTime()
    {
        return getTimeline().convertToLocalTime(position);
    }

    public Timeline<TimelineMarker> getTimeline()
    {
        return new Timeline<TimelineMarker>(new ArrayList<TimelineMarker>(adBreaks));
    }

    /** The whole timeline, ads included; for a live stream its current window. */
    public TimeRange getPlaybackRange()
    {
        if (item == null)
        {
            return new TimeRange(0, 0);
        }
        if (item.live)
        {
            return new TimeRange(toTimeline(liveEdge() - item.duration), item.duration);
        }
        long adTime = 0;
        for (AdBreakTimelineItem adBreak : adBreaks)
        {
            adTime += adBreak.getDuration();
        }
        return new TimeRange(0, item.duration + adTime);
    }

    /** The playback range; a live one ends at the live point. */
    public TimeRange getSeekableRange()
    {
        TimeRange range = getPlaybackRange();
        return item != null && item.live ? new TimeRange(range.getBegin(), range.getDuration() - 3 * item.targetDuration) : range;
    }

    public BufferControlParameters getBufferControlParameters()
    {
        return bufferControlParameters;
    }

    public void setBufferControlParameters(BufferControlParameters parameters)
    {
        bufferControlParameters = parameters;
    }

    /** Switches to the highest profile within the limits not above the initial bit rate, else the lowest within them. */
    public void setABRControlParameters(ABRControlParameters parameters)
    {
        // A profile is chosen once, from these limits alone, with no bandwidth measured, whereas
        // TVSDK's adaptive logic keeps switching profiles as throughput changes.
        Profile below = null;
        Profile above = null;
        for (Profile candidate : item != null ? item.profiles : Collections.<Profile>emptyList())
        {
            int bitRate = candidate.getBitRate();
            if (bitRate < parameters.minBitRate || bitRate > parameters.maxBitRate)
            {
                continue;
            }
            if (bitRate <= parameters.initialBitRate)
            {
                below = below == null || bitRate > below.getBitRate() ? candidate : below;
            }
            else
            {
                above = above == null || bitRate < above.getBitRate() ? candidate : above;
            }
        }
        Profile chosen = below != null ? below : above;
        if (chosen != null && chosen != profile)
        {
            profile = chosen;
            final ProfileEvent event = new ProfileEvent(chosen);
            fire(MediaPlayerEvent.PROFILE_CHANGED, l -> ((ProfileChangeEventListener) l).onProfileChanged(event));
        }
    }

    public void setVolume(int volume)
    {
        // The volume is only stored, and with no audio played it changes nothing, whereas TVSDK
        // applies it to the audio output.
        this.volume = volume;
    }

    public void setCCVisibility(Visibility visibility)
    {
        // Caption visibility, like the caption style below, is only stored because no captions are
        // drawn, whereas TVSDK shows, hides and styles them on screen.
        ccVisibility = visibility;
    }

    public Visibility getCCVisibility()
    {
        return ccVisibility;
    }

    public void setCCStyle(TextFormat style)
    {
        ccStyle = style;
    }

    /** Drops the item and its ads and stops playing; no status change. */
    private void clear()
    {
        handler.removeCallbacks(tick);
        for (OpportunityGenerator generator : generators)
        {
            generator.cleanup();
        }
        generators = new ArrayList<OpportunityGenerator>();
        adBreaks.clear();
        policySelector = null;
        item = null;
        playingBreak = null;
        resumeAt = -1;
        started = false;
        position = 0;
    }

    public void reset()
    {
        clear();
        setStatus(MediaPlayerStatus.IDLE, null);
    }

    public void release()
    {
        clear();
        setStatus(MediaPlayerStatus.RELEASED, null);
    }
}
