/*
 * Drives AdobeTvsdkAdPolicySelector directly with hand-built timelines: a 15 s pre-roll at 0 and a
 * 30.5 s mid-roll at 60 s. These are wrapped in AdPolicyInfo with a current time and a seek target
 * in ms. The selector's switches and last watched time are static, so setUp resets them and each
 * test then changes them step by step; the order of assertions within a test matters. The tests
 * cover the per-break policy, the watched policy, seeks into a break, and which passed break a
 * forward seek must play.
 */
package tv.milevex.tvsdk.adpolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.adobe.mediacore.timeline.Placement;
import com.adobe.mediacore.timeline.advertising.Ad;
import com.adobe.mediacore.timeline.advertising.AdBreak;
import com.adobe.mediacore.timeline.advertising.AdBreakTimelineItem;
import com.adobe.mediacore.timeline.advertising.policy.AdBreakPolicy;
import com.adobe.mediacore.timeline.advertising.policy.AdBreakWatchedPolicy;
import com.adobe.mediacore.timeline.advertising.policy.AdPolicy;
import com.adobe.mediacore.timeline.advertising.policy.AdPolicyInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The ad policy's rules: which breaks play, when they count as watched, what a seek plays. */
@RunWith(RobolectricTestRunner.class)
public class AdobeTvsdkAdPolicySelectorTest
{
    private final AdobeTvsdkAdPolicySelector selector = new AdobeTvsdkAdPolicySelector();
    private final AdBreakTimelineItem preRoll = item(Placement.Type.PRE_ROLL, 0, 15000);
    private final AdBreakTimelineItem midRoll = item(Placement.Type.MID_ROLL, 60000, 30500);

    /**
     * Each item holds a single ad whose duration is the break's length.
     */
    private static AdBreakTimelineItem item(Placement.Type type, long time, long duration)
    {
        return new AdBreakTimelineItem(new AdBreak(Collections.singletonList(new Ad("ad", duration))), type, time);
    }

    private static AdPolicyInfo info(long current, long seekTo, AdBreakTimelineItem... items)
    {
        return new AdPolicyInfo(Arrays.asList(items), current, seekTo);
    }

    @Before
    public void setUp()
    {
        // The settings are static: each test starts from the defaults, with no forgiveness window
        // (it counts wall-clock seconds since the last watched break, which other tests may have set).
        AdobeTvsdkAdPolicySelector.SetPlayAdBreaks(true);
        AdobeTvsdkAdPolicySelector.SetPlayPreRoll(false);
        AdobeTvsdkAdPolicySelector.SetSkipAfterWatched(false);
        AdobeTvsdkAdPolicySelector.SetAdForgivenessSec(-1);
        AdobeTvsdkAdPolicySelector.SetTrapDurationSec(0);
    }

    @Test
    public void breakPolicyFollowsPreRollSkipAfterWatchedAndAdSwitch()
    {
        assertEquals(AdBreakPolicy.SKIP, selector.selectPolicyForAdBreak(info(0, 0, preRoll)));
        assertNull(AdobeTvsdkAdPolicySelector.GetCurrentAdBreakTimelineItem());
        // With the mid-roll listed first, it is the break judged and recorded as current, though a
        // pre-roll follows it.
        assertEquals(AdBreakPolicy.PLAY, selector.selectPolicyForAdBreak(info(0, 0, midRoll, preRoll)));
        assertSame(midRoll, AdobeTvsdkAdPolicySelector.GetCurrentAdBreakTimelineItem());
        // With skip-after-watched off, no break is ever marked watched.
        assertEquals(AdBreakWatchedPolicy.NEVER, selector.selectWatchedPolicyForAdBreak(info(0, 0, midRoll)));

        AdobeTvsdkAdPolicySelector.SetPlayPreRoll(true);
        AdobeTvsdkAdPolicySelector.SetSkipAfterWatched(true);
        // With both switches on, the pre-roll plays once and is removed, counting as watched at
        // its end.
        assertEquals(AdBreakPolicy.REMOVE_AFTER_PLAY, selector.selectPolicyForAdBreak(info(0, 0, preRoll)));
        assertEquals(AdBreakWatchedPolicy.WATCHED_ON_END, selector.selectWatchedPolicyForAdBreak(info(0, 0, preRoll)));

        AdobeTvsdkAdPolicySelector.SetPlayAdBreaks(false);
        // The master switch overrides the break type: even the mid-roll is skipped, no current
        // item is kept, and a seek into it skips the whole break.
        assertEquals(AdBreakPolicy.SKIP, selector.selectPolicyForAdBreak(info(0, 0, midRoll)));
        assertNull(AdobeTvsdkAdPolicySelector.GetCurrentAdBreakTimelineItem());
        assertEquals(AdPolicy.SKIP_AD_BREAK, selector.selectPolicyForSeekIntoAd(info(0, 0, midRoll)));
    }

    @Test
    public void forgivenessSkipsBreaksUpToItsLastSecond() throws InterruptedException
    {
        // Taken before the watched mark, so waiting for this second plus 3 leaves at least two
        // whole seconds after the mark.
        long watchedSec = System.currentTimeMillis() / 1000;
        AdobeTvsdkAdPolicySelector.SetAdForgivenessSec(1);
        AdobeTvsdkAdPolicySelector.SetLastAdBreakWatchedTime();
        assertEquals(AdBreakPolicy.SKIP, selector.selectPolicyForAdBreak(info(0, 0, midRoll)));
        assertEquals(AdPolicy.SKIP_AD_BREAK, selector.selectPolicyForSeekIntoAd(info(0, 0, midRoll)));
        AdobeTvsdkAdPolicySelector.SetTrapDurationSec(60);
        // The seek to 100 s lands 10 s past the break's end, inside the 60 s trap, yet nothing
        // plays while forgiveness lasts.
        assertNull(selector.selectAdBreaksToPlay(info(0, 100000, midRoll)));

        // Two whole seconds after the watched break, a 1 s window is over.
        while (System.currentTimeMillis() / 1000 < watchedSec + 3)
        {
            // Polls whole wall-clock seconds rather than taking one fixed sleep, since the window
            // is measured in whole seconds.
            Thread.sleep(50);
        }
        assertEquals(AdBreakPolicy.PLAY, selector.selectPolicyForAdBreak(info(0, 0, midRoll)));
        assertEquals(AdPolicy.PLAY_FROM_AD_BREAK_BEGIN, selector.selectPolicyForSeekIntoAd(info(0, 0, midRoll)));
    }

    @Test
    public void seekAheadPlaysTheLastBreakPassedOnlyWithinTheTrap()
    {
        // The break ends at 90 s (60 s + 30.5 s truncated); a seek to 100 s lands 10 s after it.
        AdobeTvsdkAdPolicySelector.SetTrapDurationSec(15);
        // The skipped pre-roll is passed as well, but only the mid-roll comes back.
        List<AdBreakTimelineItem> toPlay = selector.selectAdBreaksToPlay(info(0, 100000, preRoll, midRoll));
        assertEquals(Collections.singletonList(midRoll), toPlay);
        // Moving back from 120 s to 100 s passes no break, so nothing plays.
        assertNull("seek back", selector.selectAdBreaksToPlay(info(120000, 100000, midRoll)));
        AdobeTvsdkAdPolicySelector.SetTrapDurationSec(10);
        // With a 10 s trap, the 10 s gap already falls outside it: the gap must be smaller than
        // the trap.
        assertNull(selector.selectAdBreaksToPlay(info(0, 100000, midRoll)));

        AdobeTvsdkAdPolicySelector.SetTrapDurationSec(15);
        midRoll.setWatched(true);
        assertEquals(1, selector.selectAdBreaksToPlay(info(0, 100000, midRoll)).size());
        AdobeTvsdkAdPolicySelector.SetSkipAfterWatched(true);
        assertNull("watched", selector.selectAdBreaksToPlay(info(0, 100000, midRoll)));
        // A seek to 10 s passes the pre-roll's start. While pre-roll play is off it yields
        // nothing, and once it is on it yields that break.
        assertNull("pre-roll", selector.selectAdBreaksToPlay(info(0, 10000, preRoll)));
        AdobeTvsdkAdPolicySelector.SetPlayPreRoll(true);
        assertEquals(1, selector.selectAdBreaksToPlay(info(0, 10000, preRoll)).size());
        assertEquals(AdPolicy.PLAY_FROM_AD_BREAK_BEGIN, selector.selectPolicyForSeekIntoAd(info(0, 0, preRoll)));
    }
}
