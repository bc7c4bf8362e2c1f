/*
 * Keeps one AdStatus object that the On methods change in place and getAdStatus hands out. Every
 * reader holds the same instance and sees later changes.
 */
package com.valdano.base;

import tv.belsario.screen.api.adapter.VZBAdapter;
import tv.belsario.screen.api.messages.AdStatus;

/**
 * Reports the ad state the bridge was last told: ad break and ad started or ended, ad break
 * progress and ad duration.
 */
public class BelsarioAdAdapter extends VZBAdapter
{
	private static final String TAG = "BelsarioAdAdapter_java";

	/**
	 * Created once and never replaced, so a reference from getAdStatus stays current.
	 */
	private final AdStatus m_adStatus = new AdStatus();

	public BelsarioAdAdapter()
	{
		super();

		Log.d(TAG, "BelsarioAdAdapter()");
	}

	@Override
	public AdStatus getAdStatus()
	{
		return m_adStatus;
	}

	/**
	 * Only the break flag is set. The ad-playing flag waits for OnAdStarted.
	 */
	public void OnAdBreakStarted()
	{
		m_adStatus.mInAdBreak = true;
	}

	/**
	 * The break's progress and the ad's duration are cleared with it.
	 */
	public void OnAdBreakEnded()
	{
		m_adStatus.mInAdBreak = false;
		m_adStatus.mAdPlaying = false;
		// -1 is the value the break-ended state leaves for both position and duration.
		m_adStatus.mPosition = -1;
		m_adStatus.mDuration = -1;
	}

	public void OnAdStarted()
	{
		m_adStatus.mAdPlaying = true;
	}

	public void OnAdEnded()
	{
		m_adStatus.mAdPlaying = false;
	}

	/**
	 * The position is in milliseconds and is stored as given. No range is checked.
	 */
	public void OnAdBreakProgressSet(int a_positionMs)
	{
		m_adStatus.mPosition = a_positionMs;
	}

	public void OnAdDurationSet(int a_durationMs)
	{
		m_adStatus.mDuration = a_durationMs;
	}
}
