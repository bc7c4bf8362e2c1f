/*
 * Checks how CustomPlacementOpportunityGenerator turns a live HLS item's cue tags into ad
 * opportunities. The test serves a small playlist through StreamServer and loads it into a
 * MediaPlayer with Auditude settings. It then calls configure twice and update twice, collecting
 * every resolved Opportunity in one shared list that is cleared between phases. Configure gives
 * the opening placements. The first update gives one mid-roll per qualifying cue, each carrying
 * its own request settings. A second update over the same range gives nothing.
 */
package tv.milevex.tvsdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.adobe.mediacore.MediaPlayer;
import com.adobe.mediacore.MediaPlayerItem;
import com.adobe.mediacore.MediaPlayerItemConfig;
import com.adobe.mediacore.MediaResource;
import com.adobe.mediacore.metadata.AdSignalingMode;
import com.adobe.mediacore.metadata.AuditudeSettings;
import com.adobe.mediacore.metadata.Metadata;
import com.adobe.mediacore.timeline.Opportunity;
import com.adobe.mediacore.timeline.Placement;
import com.adobe.mediacore.utils.TimeRange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import tv.milevex.tvsdk.StreamServer;

/** The placement generator's rules: live preroll, first opportunity, and which cues become mid-rolls. */
@RunWith(RobolectricTestRunner.class)
public class CustomPlacementOpportunityGeneratorTest
{
    /**
     * Every segment lasts six seconds, so the cue tags sit at 6, 12, 18, 24 and 30 s of the
     * stream. The tag durations are in seconds, while the expected placements are in milliseconds:
     * the cue at 6 s with DURATION=30 becomes time 6000 and duration 30000.
     */
    private static final String CUES = "#EXTM3U\n#EXT-X-TARGETDURATION:6\n#EXTINF:6,\na.ts\n"
            + "#EXT-X-CUE-OUT:DURATION=30\n#EXT-X-ASSET:CAID=0x4142\n#EXTINF:6,\nb.ts\n"   // 6 s: "AB", plays
            + "#EXT-X-CUE-OUT:DURATION=20\n#EXT-X-ASSET:CAID=0x4C4231\n#EXTINF:6,\nc.ts\n" // 12 s: "LB1", skipped
            + "#EXT-X-CUE-OUT:DURATION=20\n#EXTINF:6,\nd.ts\n"                             // 18 s: no CAID
            + "#EXT-X-CUE-OUT:DURATION=0\n#EXT-X-ASSET:CAID=0x4144\n#EXTINF:6,\ne.ts\n"    // 24 s: no avail
            + "#EXT-X-CUE-OUT:DURATION=25\n#EXT-X-ASSET:CAID=0x4145\n#EXTINF:6,\nf.ts\n";  // 30 s: plays

    /**
     * Filled through the resolved::add reference handed to configure. It is cleared before each
     * phase so that the indexes checked always start at zero.
     */
    private final List<Opportunity> resolved = new ArrayList<Opportunity>();

    @Test
    public void liveItemGetsPrerollThenMidRollsFromCuesOnce() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        MediaPlayer player = new MediaPlayer(context);
        MediaPlayerItemConfig config = new MediaPlayerItemConfig(context);
        // Both tags are subscribed so that each cue and the CAID after it reach the player as
        // timed metadata for the generator to read.
        config.setSubscribeTags(new String[] { "#EXT-X-CUE-OUT", "#EXT-X-ASSET" });
        AuditudeSettings settings = new AuditudeSettings();
        settings.setZoneId("123");
        settings.setDomain("ads.example");
        Metadata targeting = new Metadata();
        targeting.setValue("show", "news");
        settings.setTargetingInfo(targeting);
        // The zone, domain and targeting set here are expected back unchanged on every mid-roll
        // request built from a cue.
        config.setAdvertisingMetadata(settings);
        player.replaceCurrentResource(new MediaResource(StreamServer.serve("cues.m3u8", CUES), MediaResource.Type.HLS, new Metadata()), config);
        MediaPlayerItem item = player.getCurrentItem();

        CustomPlacementOpportunityGenerator generator = new CustomPlacementOpportunityGenerator(player, settings);
        // DEFAULT mode starting at 5000 ms yields exactly two opportunities, a pre-roll and then a
        // server-map, both at 5000 with duration -1.
        generator.configure(item, context, resolved::add, AdSignalingMode.DEFAULT, 5000, new TimeRange(0, 36000));
        assertEquals(2, resolved.size());
        assertPlacement(resolved.get(0), Placement.Type.PRE_ROLL, 5000, -1);
        assertPlacement(resolved.get(1), Placement.Type.SERVER_MAP, 5000, -1);
        resolved.clear();
        // In MANIFEST_CUES mode from 0, only the second opportunity is checked, and it must be the
        // pre-roll at 0.
        generator.configure(item, context, resolved::add, AdSignalingMode.MANIFEST_CUES, 0, new TimeRange(0, 36000));
        assertPlacement(resolved.get(1), Placement.Type.PRE_ROLL, 0, -1);
        resolved.clear();

        // The range 0 to 36000 ms covers all five cues, yet only two become mid-rolls: 6000 with a
        // 30 s avail and 30000 with a 25 s avail.
        generator.update(0, new TimeRange(0, 36000));
        assertEquals(2, resolved.size());
        assertPlacement(resolved.get(0), Placement.Type.MID_ROLL, 6000, 30000);
        assertPlacement(resolved.get(1), Placement.Type.MID_ROLL, 30000, 25000);
        // The per-request settings sit in a private field of Opportunity, so getSettings reads
        // them by reflection.
        AuditudeSettings request = (AuditudeSettings) getSettings(resolved.get(0));
        assertEquals("123", request.getZoneId());
        assertEquals("ads.example", request.getDomain());
        assertEquals("news", request.getTargetingInfo().getValue("show"));
        // Each request carries its own cue's avail and decoded CAID.
        assertEquals("30", request.getCustomParameters().getValue("PSDK_AVAIL_DURATION"));
        // The CAID is read as a hex number: 0x4142 = 4·4096 + 1·256 + 4·16 + 2 = 16706, and in the
        // same way 0x4145 gives 16709.
        assertEquals("16706", request.getCustomParameters().getValue("ASSET_ID"));
        request = (AuditudeSettings) getSettings(resolved.get(1));
        assertEquals("25", request.getCustomParameters().getValue("PSDK_AVAIL_DURATION"));
        assertEquals("16709", request.getCustomParameters().getValue("ASSET_ID"));

        resolved.clear();
        // Repeating the same range yields nothing, so the generator must remember which cues it
        // has already resolved.
        generator.update(0, new TimeRange(0, 36000));
        assertTrue("each cue is resolved once", resolved.isEmpty());
    }

    /**
     * Times and durations are compared in milliseconds. Placements made by configure carry -1 as
     * their duration.
     */
    private static void assertPlacement(Opportunity opportunity, Placement.Type type, long time, long duration)
    {
        assertEquals(type, opportunity.getPlacement().getType());
        assertEquals(time, opportunity.getPlacement().getTime());
        assertEquals(duration, opportunity.getPlacement().getDuration());
    }

    private static Object getSettings(Opportunity opportunity) throws Exception
    {
        // getDeclaredField searches Opportunity only, not its superclasses, and setAccessible lets
        // the private field be read.
        java.lang.reflect.Field field = Opportunity.class.getDeclaredField("settings");
        field.setAccessible(true);
        return field.get(opportunity);
    }
}
