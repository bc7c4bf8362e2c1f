/*
 * Decides how the Adobe TVSDK player treats ad breaks: whether to play, skip or remove them after
 * play when playback reaches a break, when seeking forward past breaks, and when seeking into one.
 * Every setting sits in static fields written by the static setters, so all instances share them
 * and a change only affects queries made after it. The three play/skip decisions check the global
 * ad switch first, then pre-roll handling, then a forgiveness window measured from
 * SetLastAdBreakWatchedTime. Forward seeks also require the target to land within a trap duration
 * after the break. selectPolicyForAdBreak records the break it lets play, so
 * GetCurrentAdBreakTimelineItem can report it.
 */
package tv.milevex.tvsdk.adpolicy;

import android.util.Log;

import com.adobe.mediacore.timeline.Placement;
import com.adobe.mediacore.timeline.advertising.AdBreakTimelineItem;
import com.adobe.mediacore.timeline.advertising.policy.AdBreakPolicy;
import com.adobe.mediacore.timeline.advertising.policy.AdBreakWatchedPolicy;
import com.adobe.mediacore.timeline.advertising.policy.AdPolicy;
import com.adobe.mediacore.timeline.advertising.policy.AdPolicyInfo;
import com.adobe.mediacore.timeline.advertising.policy.AdPolicySelector;

import java.util.ArrayList;
import java.util.List;

// AdPolicySelector implementation that handles seeking and enabling/disabling of ads.
public class AdobeTvsdkAdPolicySelector implements AdPolicySelector {
	private final static String TAG = "AdobeTvsdkAdPolicySelector";

	/**
	 * Milliseconds per second; every millisecond value here is turned into whole seconds by
	 * integer division with this.
	 */
	private final static long SEC2MSEC = 1000;
	private static boolean s_bPlayAdBreaks = true;
	private static boolean s_bPlayPreRoll = false;
	private static boolean s_bSkipAfterWatched = false;
	/**
	 * Wall-clock epoch seconds of the last watched mark; while it is still 0 the elapsed
	 * difference is the full epoch time, so forgiveness cannot apply unless the window is that
	 * large.
	 */
	private static long s_nLastAdBreakWatchedSec = 0;
	private static int s_nAdForgivenessSec = 0;
	/**
	 * With the default 0, IsInTrapPeriod passes only when the seek target is before the break's
	 * end in whole seconds.
	 */
	private static int s_nAdTrapDurationSec = 0;
	
	/**
	 * Static and shared; cleared on every selectPolicyForAdBreak call and set only when that call
	 * does not return SKIP, so it never points at a skipped or stale break.
	 */
	private static AdBreakTimelineItem m_AdBreakTimelineItem = null;

	public static AdBreakTimelineItem GetCurrentAdBreakTimelineItem() {
		return m_AdBreakTimelineItem;
	}
	
	public static void SetPlayAdBreaks(boolean bPlayAdBreaks) {
		s_bPlayAdBreaks = bPlayAdBreaks;
		Log.d(TAG, "SetPlayAdBreaks - ads are " + (s_bPlayAdBreaks ? "enabled" : "disable"));
	}
	
	public static void SetPlayPreRoll(boolean bPlayPreRoll) {
		s_bPlayPreRoll = bPlayPreRoll;
		Log.d(TAG, "SetPlayPreRoll - pre-roll ad break will be " + (s_bPlayPreRoll ? "played" : "skipped"));
	}

	public static void SetSkipAfterWatched(boolean bSkipAfterWatched) {
		s_bSkipAfterWatched = bSkipAfterWatched;
		Log.d(TAG, "SetSkipAfterWatched - ad break will be " + (s_bSkipAfterWatched ? "played and deleted" : "played and kept"));
	}
	
	/**
	 * On the first call the logged difference is the whole epoch time, because the stored value
	 * starts at 0.
	 */
	public static void SetLastAdBreakWatchedTime() {
		long nLastAdBreakWatchedSec = System.currentTimeMillis() / SEC2MSEC;
		Log.d(TAG, "SetLastAdBreakWatchedTime -  " + (nLastAdBreakWatchedSec-s_nLastAdBreakWatchedSec) + " secs");
		s_nLastAdBreakWatchedSec = nLastAdBreakWatchedSec;
	}

	public static void SetAdForgivenessSec(int nAdForgivenessSec) {
		s_nAdForgivenessSec = nAdForgivenessSec;
		Log.d(TAG, "SetAdForgivenessSec -  " + s_nAdForgivenessSec + " secs");
	}

	public static void SetTrapDurationSec(int nAdTrapDurationSec) {
		s_nAdTrapDurationSec = nAdTrapDurationSec;
		Log.d(TAG, "SetTrapDurationSec -  " + s_nAdTrapDurationSec + " secs");
	}

	@Override
	public AdBreakPolicy selectPolicyForAdBreak(AdPolicyInfo adPolicyInfo) {
		// Stays SKIP when ads are enabled but the list is null or empty.
		AdBreakPolicy resultPolicy = AdBreakPolicy.SKIP;
		m_AdBreakTimelineItem = null;
		if (s_bPlayAdBreaks) {
			List<AdBreakTimelineItem> AdBreaks = adPolicyInfo.getAdBreakTimelineItems();
			if (AdBreaks != null && AdBreaks.size() > 0) {
				// Only the first break in the list decides the policy.
				AdBreakTimelineItem adBreakTimelineItem = AdBreaks.get(0);
				if (adBreakTimelineItem.getPlacementType().equals(Placement.Type.PRE_ROLL)) {
					if (!s_bPlayPreRoll) {
						Log.d(TAG, "selectPolicyForAdBreak - skipping pre-roll ad break");
						resultPolicy = AdBreakPolicy.SKIP;
					} else {
						Log.d(TAG, "selectPolicyForAdBreak - playing pre-roll ad break");
						if (s_bSkipAfterWatched) {
							resultPolicy = AdBreakPolicy.REMOVE_AFTER_PLAY;	
						} else {
							resultPolicy = AdBreakPolicy.PLAY;
						}
					}
				} else {
					Log.d(TAG, "selectPolicyForAdBreak - playing ad break (" + adBreakTimelineItem.getPlacementType() + ")");
					if (s_bSkipAfterWatched) {
						resultPolicy = AdBreakPolicy.REMOVE_AFTER_PLAY;	
					} else {
						resultPolicy = AdBreakPolicy.PLAY;
					}
				}
				
				// Forgiveness overrides a play decision for both pre-roll and other placements.
				if (resultPolicy != AdBreakPolicy.SKIP && IsInAdForgivenessPeriod()) {
					Log.d(TAG, "selectPolicyForAdBreak - skipping ad since in ad forgiveness period");
					resultPolicy = AdBreakPolicy.SKIP;
				}

				if (resultPolicy != AdBreakPolicy.SKIP) { 
					m_AdBreakTimelineItem = adBreakTimelineItem;
				}
			}
		} else {
			Log.d(TAG, "selectPolicyForAdBreak - skipping ad break");
			resultPolicy = AdBreakPolicy.SKIP;
		}
		Log.d(TAG, "selectPolicyForAdBreak - ad break policy is " + resultPolicy);
		return resultPolicy;
	}

	/**
	 * The initial value is always overwritten. Breaks are marked watched at their end only when
	 * skip-after-watched is on; otherwise they are never marked, so the isWatched check in
	 * selectAdBreaksToPlay cannot fire.
	 */
	@Override
	public AdBreakWatchedPolicy selectWatchedPolicyForAdBreak(AdPolicyInfo adPolicyInfo) {
		AdBreakWatchedPolicy watchedPolicy = AdBreakWatchedPolicy.WATCHED_ON_END;
		if (s_bSkipAfterWatched) {
			watchedPolicy = AdBreakWatchedPolicy.WATCHED_ON_END;
		} else {
			watchedPolicy = AdBreakWatchedPolicy.NEVER;
		}
		Log.d(TAG, "selectWatchedPolicyForAdBreak " + watchedPolicy);
		return watchedPolicy;
	}

	@Override
	public List<AdBreakTimelineItem> selectAdBreaksToPlay(AdPolicyInfo adPolicyInfo) {
		// Null means no breaks are forced to play; every path except the final else-branch below
		// leaves it null.
		List<AdBreakTimelineItem> resultList = null;
		
		if (s_bPlayAdBreaks) {
			List<AdBreakTimelineItem> AdBreaks = adPolicyInfo.getAdBreakTimelineItems();
			if (AdBreaks != null) {
				int numberAdBreaks = AdBreaks.size();
				// A forward seek includes an equal current and target time; only the last break in
				// the list is considered.
				if (numberAdBreaks > 0 && adPolicyInfo.getCurrentTime() <= adPolicyInfo.getSeekToTime()) {
					AdBreakTimelineItem adBreakTimelineItem = AdBreaks.get(numberAdBreaks - 1);
					
					// Are we in pre-roll and should ignore it?
					boolean bIsPreRollBreak = adBreakTimelineItem.getPlacementType().equals(Placement.Type.PRE_ROLL);
					// The else-if chain stops at the first reason to skip; the break is added only
					// when none applies.
					if (bIsPreRollBreak && !s_bPlayPreRoll) {  
						Log.d(TAG, "selectAdBreaksToPlay - seek ahead, skipping pre-roll");	
					} else
					
					// should we skip this ad because it has been watched before?
					if (adBreakTimelineItem.isWatched() && s_bSkipAfterWatched) {
						Log.d(TAG, "selectAdBreaksToPlay - seek ahead, " + adBreakTimelineItem.getPlacementType() + " ad break not added since it has been watched");
					} else
					
					// are we within the ad forgiveness period?
					if (IsInAdForgivenessPeriod()) {
						Log.d(TAG, "selectAdBreaksToPlay - seek ahead, skipping ad break since within ad forgiveness period");
					} else 

					// are we out of the trap duration?
					if (!IsInTrapPeriod(adBreakTimelineItem, adPolicyInfo.getSeekToTime())) {
						Log.d(TAG, "selectAdBreaksToPlay - seek ahead, skipping ad break since outside of trap duration");
					} else {
						Log.d(TAG, "selectAdBreaksToPlay - seek ahead, playing " + adBreakTimelineItem.getPlacementType() + " since inside trap duration");
						resultList = new ArrayList<AdBreakTimelineItem>();
						resultList.add(adBreakTimelineItem);
					}
				} else
					// we are seeking back, don't add anything
					if (numberAdBreaks > 0 && adPolicyInfo.getCurrentTime() > adPolicyInfo.getSeekToTime()) {
						Log.d(TAG, "selectAdBreaksToPlay - seek back, do not add ad breaks");
					}
			}
		}
		return resultList;
	}

	@Override
	public AdPolicy selectPolicyForSeekIntoAd(AdPolicyInfo adPolicyInfo) {
		// This default is also returned when ads are enabled but the list is null or empty.
		AdPolicy adPolicy = AdPolicy.PLAY_FROM_AD_BREAK_BEGIN;
		if (s_bPlayAdBreaks) {
			List<AdBreakTimelineItem> AdBreaks = adPolicyInfo.getAdBreakTimelineItems();
			if (AdBreaks != null && AdBreaks.size() > 0) {
				AdBreakTimelineItem adBreakTimelineItem = AdBreaks.get(0);
				if (adBreakTimelineItem.getPlacementType().equals(Placement.Type.PRE_ROLL)) {
					if (!s_bPlayPreRoll) {
						Log.d(TAG, "selectPolicyForSeekIntoAd - skipping pre-roll ad break");
						adPolicy = AdPolicy.SKIP_AD_BREAK;
					} else {
						Log.d(TAG, "selectPolicyForSeekIntoAd - playing pre-roll ad break");
					}
				} else {
					Log.d(TAG, "selectPolicyForSeekIntoAd - playing ad break (" + adBreakTimelineItem.getPlacementType() + ")");
				}
		
				if (adPolicy != AdPolicy.SKIP_AD_BREAK && IsInAdForgivenessPeriod()) {
					Log.d(TAG, "selectPolicyForSeekIntoAd - skipping ad since in ad forgiveness period");
					adPolicy = AdPolicy.SKIP_AD_BREAK;
				}
			}
		} else {
			Log.d(TAG, "selectPolicyForAdBreak - skipping ad break");
			adPolicy = AdPolicy.SKIP_AD_BREAK;
		}
		return adPolicy;
	}

	/**
	 * Inclusive window: if the last watch was at 1000 s and it is now 1030 s, a forgiveness of 30
	 * s still returns true and 29 s returns false.
	 */
	private boolean IsInAdForgivenessPeriod() {
		long currentTimeSec = System.currentTimeMillis() / SEC2MSEC;
		long differenceSec = currentTimeSec - s_nLastAdBreakWatchedSec;
		Log.d(TAG, "IsInAdForgivenessPeriod - currentTimeSec = " + currentTimeSec + " lastadbreakWatchedSec " + s_nLastAdBreakWatchedSec);
		Log.d(TAG, "IsInAdForgivenessPeriod - difference = " + differenceSec + " secs for period " + s_nAdForgivenessSec + " secs");
		return differenceSec <= s_nAdForgivenessSec;
	}
	
	/**
	 * Each value is truncated to whole seconds separately before subtracting, so sub-second
	 * remainders are dropped. A seek target earlier than the break's end gives a negative result,
	 * which is below any non-negative trap duration.
	 */
	private boolean IsInTrapPeriod(AdBreakTimelineItem adBreakTimelineItem, long seekToTimeMsec) {
		long seekToTimeSec = seekToTimeMsec / SEC2MSEC;
		long adBreakDurationSec = adBreakTimelineItem.getDuration() / SEC2MSEC;
		long adBreakStartTimeSec = adBreakTimelineItem.getTime() / SEC2MSEC;
		long afterAdBreakSec = seekToTimeSec - (adBreakDurationSec + adBreakStartTimeSec);
		Log.d(TAG, "IsInTrapPeriod - seekToTimeSec = " + seekToTimeSec + " adBreakDuration = " + adBreakDurationSec + " adBreakStartTime = " + adBreakStartTimeSec + " nTimeAfterAdBreakSec = " + afterAdBreakSec + " for period " + s_nAdTrapDurationSec + " secs");
		return afterAdBreakSec < s_nAdTrapDurationSec;
	}
}
