package tv.milevex.tvsdk.player;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.adobe.mediacore.MediaPlayer;
import com.adobe.mediacore.MediaPlayerItem;
import com.adobe.mediacore.metadata.AdSignalingMode;
import com.adobe.mediacore.metadata.AdvertisingMetadata;
import com.adobe.mediacore.metadata.AuditudeSettings;
import com.adobe.mediacore.metadata.Metadata;
import com.adobe.mediacore.metadata.TimedMetadata;
import com.adobe.mediacore.timeline.Opportunity;
import com.adobe.mediacore.timeline.Placement;
import com.adobe.mediacore.timeline.generators.OpportunityGenerator;
import com.adobe.mediacore.timeline.generators.OpportunityGeneratorClient;
import com.adobe.mediacore.utils.NumberUtils;
import com.adobe.mediacore.utils.StringUtils;
import com.adobe.mediacore.utils.TimeRange;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom opportunity generator for the PSDK default placement mode that inserts a preroll opportunity
 * at the start position for live streams in addition to the mid-roll ad placements created from the
 * item's timed metadata.
 */
public class CustomPlacementOpportunityGenerator implements OpportunityGenerator
{
    // tag for log purposes
    private static final String TAG = "OpportunityGenerator";

    // media player used to read the current playback position
    private MediaPlayer							m_MediaPlayer;

    /**
     * High-water mark in player time. Cues at or before it are skipped, so each cue is resolved at
     * most once across update calls. 0 means it has not been captured yet.
     */
    private long	                            m_PlayerCurrentPositionForLive;
    private MediaPlayerItem 					m_MediaPlayerItem;

    // reference to the opportunity generator client
    private OpportunityGeneratorClient 			m_OpportunityGeneratorClient;

    // advertisement configuration
    private AdvertisingMetadata 				m_AdvertisementConfig;

    // the name of timed metadata tags used to denote opportunity start
    private final static String 				OPPORTUNITY_TAG_NAME = "#EXT-X-CUE-OUT";

    private final static String                 OPPORTUNITY_ID_KEY = "CAID";
    private final static String                 OPPORTUNITY_DURATION_KEY = "DURATION";
    private final static String                 PRE_ROLL_LIVE_OPPORTUNITY_ID = "turner-live-preroll";

    // keys for the ad request custom parameters
    private final static String 				PSDK_AVAIL_DURATION_KEY = "PSDK_AVAIL_DURATION";
    private final static String 				PSDK_ASSET_ID_KEY = "ASSET_ID";

    /**
     * Create a custom opportunity generator.
     * @param mediaPlayer media player instance
     * @param advertisementConfig advertisement metadata instance
     */
    public CustomPlacementOpportunityGenerator(MediaPlayer mediaPlayer, AdvertisingMetadata advertisementConfig) {
        Log.d(TAG, "Created custom placement opportunity generator");
        m_MediaPlayer 						= mediaPlayer;
        m_PlayerCurrentPositionForLive 		= 0;
        m_MediaPlayerItem					= null;
        m_OpportunityGeneratorClient		= null;
        m_AdvertisementConfig				= advertisementConfig;
    }

    @Override
    public void configure(MediaPlayerItem mediaPlayerItem, Context context, OpportunityGeneratorClient opportunityGeneratorClient, AdSignalingMode adSignalingMode, long startPosition, TimeRange timeRange) {
        Log.d(TAG, "Configuring custom opportunity generator, ad signaling mode: " + adSignalingMode.getValue() + ", playhead = " + startPosition +", time range = " + timeRange.toString());

        // configure
        m_MediaPlayerItem									= mediaPlayerItem;
        m_OpportunityGeneratorClient						= opportunityGeneratorClient;

        // Without a config or advertising metadata, neither the live preroll nor the initial
        // opportunity is resolved.
        if (null == m_MediaPlayerItem.getConfig() || null == m_MediaPlayerItem.getConfig().getAdvertisingMetadata()) {
            return;
        }
        // Advertising configuration
        AdvertisingMetadata advertisingMetadata 			= m_MediaPlayerItem.getConfig().getAdvertisingMetadata();

        // live preroll at the start position
        if (m_MediaPlayerItem.isLive() && null != advertisingMetadata && advertisingMetadata.hasLivePreroll())
        {
            // This is resolved before the initial opportunity below, at the same start position.
            addPrerollOpportunity(startPosition, advertisingMetadata);
        }

        // Create an initial opportunity for non-custom ad ranges.
        if (AdSignalingMode.CUSTOM_RANGES != adSignalingMode)
        {

            // Manifest cues start with a PRE_ROLL placement; any other non-custom mode uses
            // SERVER_MAP.
            Placement.Type 		placementType = AdSignalingMode.MANIFEST_CUES == adSignalingMode ? Placement.Type.PRE_ROLL : Placement.Type.SERVER_MAP;
            Placement 			placement = new Placement(placementType, startPosition, -1, Placement.Mode.DEFAULT);
            Opportunity initialOpportunity 	= new Opportunity("initialOpportunity", placement, advertisingMetadata, null);
            m_OpportunityGeneratorClient.resolve(initialOpportunity);
        }
    }

    // Helper to add preroll for live streams at the current play head
    private void addPrerollOpportunity(long playHead, AdvertisingMetadata advertisingMetadata)
    {
        Opportunity prerollOpportunity = createPrerollOpportunity(playHead, advertisingMetadata);
        m_OpportunityGeneratorClient.resolve(prerollOpportunity);
    }

    private Opportunity createPrerollOpportunity(long playHead, AdvertisingMetadata advertisingMetadata) {
        return new Opportunity(
                PRE_ROLL_LIVE_OPPORTUNITY_ID,
                new Placement(Placement.Type.PRE_ROLL, playHead, -1, Placement.Mode.DEFAULT),
                advertisingMetadata,
                null);
    }

    @Override
    public void cleanup() {
    }

    /**
     * Assumes configure ran first: m_MediaPlayerItem is null before that. An item without a config
     * gets no opportunities.
     */
    @Override
    public void update(long playhead, TimeRange timeRange) {
        if (null == m_MediaPlayerItem.getConfig()) {
            return;
        }

        // build placement opportunities from the item's timed metadata
        List<Opportunity> opportunities = process(
                m_MediaPlayerItem.getTimedMetadata(),
                m_MediaPlayerItem.getConfig().getAdvertisingMetadata());

        if (opportunities != null && !opportunities.isEmpty()) {
            // take the opportunities into consideration by providing them to the opportunity generator client
            for (int i = 0; i < opportunities.size(); i++) {
                if (opportunities.get(i) == null) {
                    continue;
                }
                m_OpportunityGeneratorClient.resolve(opportunities.get(i));
            }
        }
    }

    // Helper method that checks if the given timed metadata tag is a placement opportunity
    private boolean isPlacementOpportunity(TimedMetadata timedMetadata) {
        boolean placementOpportunity = false;
        Metadata metadata = timedMetadata.getMetadata();

        // Both the exact tag name and a DURATION key are required. The CAID key is looked up
        // separately across the list.
        if (timedMetadata.getName().equals(OPPORTUNITY_TAG_NAME) && null != metadata) {
            if (metadata.containsKey(OPPORTUNITY_DURATION_KEY)) {

                placementOpportunity = true;
            }
        }
        return placementOpportunity;
    }

    /**
     * Helper method that creates a placement opportunity based on the provided timed metadata instance.
     * @param timedMetadata the timed metadata that represents the ad avail
     * @return an ad placement opportunity, or null if the avail duration is not positive
     */
    private Opportunity createPlacementOpportunity(TimedMetadata timedMetadata, String airingId, Metadata auditudeMetadata)  {
        long opportunityDuration;
        long opportunityTime;
        Opportunity opportunity = null;

        opportunityTime = timedMetadata.getTime();
        opportunityDuration = 0;

        final Metadata metadata = timedMetadata.getMetadata();

        // metadata is non-null here because process only calls this for tags that passed
        // isPlacementOpportunity.
        if (metadata.containsKey(OPPORTUNITY_DURATION_KEY)) {
            String sDuration = metadata.getValue(OPPORTUNITY_DURATION_KEY);
            // A DURATION of "30" becomes 30000 ms below. A value that does not parse falls back to
            // 0 and yields no opportunity.
            long duration = NumberUtils.parseNumber(sDuration, 0L);

            // Duration recorded in the timed metadata is in seconds, translate to milliseconds since that is the player SDK's unit.
            opportunityDuration = DateUtils.SECOND_IN_MILLIS * duration;
        }
        if (opportunityDuration > 0) {
            Log.d(TAG, "Creating placement opportunity at time " + opportunityTime + " with duration " + opportunityDuration);

            // get the advertising configuration parameters
            AdvertisingMetadata advertisingMetadata =
                    m_MediaPlayerItem.getConfig().getAdvertisingMetadata();

            // This fresh settings object carries only the fields copied below. If the item's
            // metadata is not AuditudeSettings, the opportunity gets it unfilled.
            AuditudeSettings auditudeAdvertisingConfig = new AuditudeSettings();

            if (advertisingMetadata instanceof AuditudeSettings)
            {
                auditudeAdvertisingConfig.setDomain(
                        ((AuditudeSettings) advertisingMetadata).getDomain());

                auditudeAdvertisingConfig.setAdRequestDomain(
                        ((AuditudeSettings) advertisingMetadata).getAdRequestDomain());

                auditudeAdvertisingConfig.setMediaId(
                        ((AuditudeSettings) advertisingMetadata).getMediaId());

                auditudeAdvertisingConfig.setZoneId(
                        ((AuditudeSettings) advertisingMetadata).getZoneId());

                // Each opportunity gets its own copy of the item's custom parameters, so one cue's
                // avail and asset id don't reach the next cue's ad request.
                Metadata itemCustomParameters = ((AuditudeSettings) advertisingMetadata).getCustomParameters();
                Metadata customParameters = new Metadata();
                for (String key : itemCustomParameters.keySet()) {
                    customParameters.setValue(key, itemCustomParameters.getValue(key));
                }

                // avail duration in whole seconds for the ad request
                if (!customParameters.containsKey(PSDK_AVAIL_DURATION_KEY)) {
                    // Converted back to whole seconds for the ad request, so 30000 ms gives "30".
                    // A value the item's parameters already hold is never overwritten.
                    long availDuration = opportunityDuration/DateUtils.SECOND_IN_MILLIS;
                    customParameters.setValue(PSDK_AVAIL_DURATION_KEY, String.valueOf(availDuration));
                }

                if (!customParameters.containsKey(PSDK_ASSET_ID_KEY) && null != airingId) {
                    // Long.decode accepts the "0x" prefix, so "0x1A" is sent as "26"; an
                    // undecodable id is sent as "0".
                    customParameters.setValue(PSDK_ASSET_ID_KEY, String.valueOf(getAiringIdAsLong(airingId)));
                }

                auditudeAdvertisingConfig.setCustomParameters(customParameters);

                Log.d(TAG, "airingIdHex=" + airingId + " caid=" + customParameters.getValue(PSDK_ASSET_ID_KEY));
                Log.d(TAG, "_fw_ae=" + customParameters.getValue("_fw_ae") );
                Log.d(TAG, "_fw_ar=" + customParameters.getValue("_fw_ar"));

                if (auditudeMetadata instanceof AuditudeSettings)
                    auditudeAdvertisingConfig.setTargetingInfo(((AuditudeSettings) auditudeMetadata).getTargetingInfo());
                else
                    Log.w(TAG,"Failed to set Auditude targeting info, please verify Auditude metadata is properly set.");

                auditudeAdvertisingConfig.setCreativeRepackagingEnabled(true);
                auditudeAdvertisingConfig.setCreativeRepackagingFormat("application/x-mpegURL");
                auditudeAdvertisingConfig.setUserAgent("Mozilla/5.0 (Linux; Android 4.2.2; AFTB Build/JDQ39) AppleWebKit/537.22 (KHTML, like Gecko) Chrome/25.0.1364.173 Mobile Safari/537.22");

            }

            Log.d(TAG, "Inserting mid-roll ad placeholder at time = " + opportunityTime + ", duration = " + opportunityDuration + ", airing id = " + airingId);

            // The opportunity id is the timed metadata id. The placement uses the cue time and the
            // duration in milliseconds.
            opportunity = new Opportunity(
                    String.valueOf(timedMetadata.getId()),
                    new Placement(Placement.Type.MID_ROLL, opportunityTime, opportunityDuration, Placement.Mode.DEFAULT),
                    auditudeAdvertisingConfig, null);
        } else {
            Log.e(TAG, "Placement oppoortunity duration is <=0");
        }
        return opportunity;
    }

    // Helper method that processes timed metadata and translates advertising cues to placement opportunities.
    private List<Opportunity> process(List<TimedMetadata> timedMetadataList, Metadata auditudeMetadata) {
        Log.d("OpportunityGenerator#process", "Processing [" + timedMetadataList.size() + "] timed metadata, in order to provide placement opportunities.");
        String airingId;
        long latestCueTime = 0;

        // Captured on the first call, so cues at or before the playhead at that moment never yield
        // opportunities. If the player reports 0, the capture is retried on the next call.
        if (m_PlayerCurrentPositionForLive == 0) {
            m_PlayerCurrentPositionForLive = m_MediaPlayer.getCurrentTime();
        }

        // local list of opportunities
        List<Opportunity> opportunities = new ArrayList<Opportunity>();

        for (TimedMetadata timedMetadata : timedMetadataList) {
            if (isPlacementOpportunity(timedMetadata)) {

                // The id comes from the first tag at exactly the cue time that has a CAID key,
                // which may be a different tag from the cue.
                airingId = getAiringIdForTime(timedMetadata.getTime(), timedMetadataList);
                Log.d(TAG, "Airing id = " + airingId);

                // substring(2) drops the two-character prefix, so an id of length 2 or less has
                // nothing after it. The remainder is read as hex pairs before the prefix test.
                if (null == airingId || airingId.length() <= 2 ||
                        getAiringIdAsString(airingId.substring(2)).startsWith("LB")) {
                    // skip missing or too short airing ids and those starting with "LB"
                    continue;
                } else if (timedMetadata.getTime() <= m_PlayerCurrentPositionForLive) {
                    // skip opportunities at or before the last processed position
                    continue;
                }
                // Records the last eligible cue in list order, even if creation then fails, so a
                // zero-duration cue still advances the mark.
                latestCueTime = timedMetadata.getTime();

                Opportunity opportunity = createPlacementOpportunity(timedMetadata, airingId, auditudeMetadata);
                if (null != opportunity) {
                    Log.d("OpportunityGenerator#process", "Ad placement opportunity creation succeeded. opportunity time = " + String.valueOf(timedMetadata.getTime()) + " opportunity name = " + timedMetadata.getName() + ", metadata: " + timedMetadata.getMetadata() + "].");
                    Log.d("OpportunityGenerator#process", "Created new placement opportunity at time " + opportunity.getPlacement().getTime() / DateUtils.SECOND_IN_MILLIS + ", with a duration of " + opportunity.getPlacement().getDuration() / DateUtils.SECOND_IN_MILLIS + "sec.");
                    opportunities.add(opportunity);
                } else {
                    Log.d("OpportunityGenerator#process", "Ad placement opportunity creation has failed. Probably has invalid metadata. opportunity time = " + String.valueOf(timedMetadata.getTime()) + " opportunity name = " + timedMetadata.getName() + ", metadata: " + timedMetadata.getMetadata() + "].");
                }
            }
        }

        // The mark only moves forward: the larger of the old mark and the playhead, then latestCueTime
        // if that is larger. For example, mark 10000, playhead 12000 and last cue 15000 give
        // 15000. After a seek back to 5000 the mark stays, so earlier cues are not resolved again.
        if (m_MediaPlayer.getCurrentTime() >= m_PlayerCurrentPositionForLive) {
            m_PlayerCurrentPositionForLive = m_MediaPlayer.getCurrentTime();
        }
        if (latestCueTime >= m_PlayerCurrentPositionForLive) {
            m_PlayerCurrentPositionForLive = latestCueTime;
        }

        return opportunities;
    }

    // helper to return Auditude airingId, retrieved from the provided timed metadata tag set, or null if not found
    private String getAiringIdForTime(long time, List<TimedMetadata> timedMetadataList) {
        // Only an exact time match counts; null if no tag at that time carries a CAID key.
        String result = null;
        for (TimedMetadata timedMetadata : timedMetadataList) {
            if (timedMetadata.getTime() == time &&
                    null != timedMetadata.getMetadata() &&
                    timedMetadata.getMetadata().containsKey(OPPORTUNITY_ID_KEY)) {
                result = timedMetadata.getMetadata().getValue(OPPORTUNITY_ID_KEY);
                break;
            }
        }

        return result;
    }

    /**
     *  Decodes the airing id (for example a "0x"-prefixed hex string) to a long, or returns 0 if it is empty
     *  or can't be decoded.
     */
    private long getAiringIdAsLong(String airingId)
    {
        // Long.decode also reads "#" as hex and a leading "0" as octal, so "010" gives 8. Empty or
        // undecodable input returns 0.
        long result = 0;
        if (!StringUtils.isEmpty(airingId))
        {
            try {
                result = Long.decode(airingId);
            }
            catch (NumberFormatException e)
            {
                Log.d(TAG, "getAiringIdAsLong failure when decoding airingId=" + airingId + " with exception=" + e);
            }
        }
        return result;
    }

    /**
     * Helper that converts hexadecimal airing id to ascii.
     * @param   airingID the hex string without prefix
     * @return  the hex string converted to ascii
     */
    private String getAiringIdAsString(final String airingID)
    {
        StringBuilder sb = new StringBuilder();
        char[] hexData = airingID.toCharArray();

        // Each two hex digits form one char, so "4142" gives "AB". Stopping before length - 1
        // drops an odd trailing digit, so "414" gives "A".
        for(int count = 0; count < hexData.length - 1; count+=2) {
            int firstDigit = Character.digit(hexData[count], 16);
            int lastDigit = Character.digit(hexData[count + 1], 16);

            int decimal = firstDigit * 16 + lastDigit;
            sb.append((char) decimal);
        }

        return sb.toString();
    }
}
