/*
 * Connects the SDK's stop button to the bridge: stop() forwards to BelsarioBridge.StopScreenVideo,
 * so the bridge given at construction or by SetBridge must be non-null when stop runs.
 */
package com.valdano.base;

import tv.belsario.screen.api.adapter.VZBAdapter;

public class BelsarioStopButtonAdapter extends VZBAdapter {

	private final static String TAG = "BelsarioStopButtonAdapter_java";
	private BelsarioBridge m_bridge = null;

	public BelsarioStopButtonAdapter(BelsarioBridge bridge) {
		super();
		
		Log.d(TAG, "BelsarioStopButtonAdapter()");
		
		SetBridge(bridge);
	}

	public final void SetBridge(BelsarioBridge bridge) {
		m_bridge = bridge;
	}

	/*
	 * VZBAdapter implementation
	 */
	@Override
	public void stop() {
		Log.d(TAG, "BelsarioStopButtonAdapter.stop");
   	   m_bridge.StopScreenVideo();
	}

}
