package com.valdano.base;

import tv.belsario.api.LayoutsConfig;
import tv.belsario.api.BelsarioContext;

public class BelsarioUtils {

	/**
	 * Installs the UI layout first, then initialises the SDK with the shared BelsarioRemoteAdapter.
	 */
	public static void InitializeRemoteSDK() {
		// The layout config will set how the ui represents at different points
		//-------------------------------------------------------------------------------------
		LayoutsConfig LayoutCfg 					= LayoutsConfig.getDefaultLayoutForBelsarioFutura();
		LayoutCfg.setFireTVChannelType              (LayoutsConfig.FireTVChannelType.DEVICE_ID);
   	    LayoutCfg.setChromecastSyncType             (LayoutsConfig.ChromecastSyncType.HYBRID);
   	    LayoutCfg.setForceTabletLandscapeOrientation(true);
   	    LayoutCfg.setSmartPlayCardFrequency         (2);
   	    // Lets SmartPlay call playOnLocalDevice, which forwards to the native side through the
   	    // bridge.
   	    LayoutCfg.setShouldSmartPlayInvokePlayOnLocalDevice(true);
   	    BelsarioContext.getInstance().setUiConfig     (LayoutCfg);

		// Passes the same singleton that BelsarioBridge registers with the cast icon proxy, so SDK
		// requests and state changes reach one object.
		BelsarioContext.getInstance().init(TurnerBaseApp.AppObj, "YOUR_BELSARIO_APP_ID", BelsarioRemoteAdapter.GetInstance());
	}
}
