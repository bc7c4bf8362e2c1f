/*
 * A mutable settings holder. Each enum has one constant, so the channel and sync types hold their
 * defaults unless set to null. Only the tablet landscape flag and the local-play flag have getters
 * here.
 */
package tv.belsario.api;

/**
 * The remote SDK's UI settings, handed to BelsarioContext.setUiConfig.
 */
public class LayoutsConfig {

    /** How a Fire TV's channel is identified */
    public enum FireTVChannelType {
        DEVICE_ID
    }

    /** How a Chromecast is kept in sync with the phone */
    public enum ChromecastSyncType {
        HYBRID
    }

    private FireTVChannelType fireTVChannelType = FireTVChannelType.DEVICE_ID;
    private ChromecastSyncType chromecastSyncType = ChromecastSyncType.HYBRID;
    private boolean forceTabletLandscapeOrientation;
    /**
     * Defaults to 1. The setter enforces no range.
     */
    private int smartPlayCardFrequency = 1;
    /**
     * False by default, so smartPlay with no connected screen does nothing unless this is turned
     * on.
     */
    private boolean shouldSmartPlayInvokePlayOnLocalDevice;

    /**
     * The default layout: tablets keep the orientation they are in, and smart play without a
     * connected screen does not play on the phone itself.
     */
    public static LayoutsConfig getDefaultLayoutForBelsarioFutura() {
        // Returns a fresh instance on each call, holding the field defaults, so changing one
        // leaves later calls unaffected.
        return new LayoutsConfig();
    }

    public void setFireTVChannelType(FireTVChannelType type) {
        fireTVChannelType = type;
    }

    public void setChromecastSyncType(ChromecastSyncType type) {
        chromecastSyncType = type;
    }

    public boolean isForceTabletLandscapeOrientation() {
        return forceTabletLandscapeOrientation;
    }

    /**
     * Read by RemoteActivity, which applies it only on large and extra large screens.
     */
    public void setForceTabletLandscapeOrientation(boolean force) {
        forceTabletLandscapeOrientation = force;
    }

    public void setSmartPlayCardFrequency(int frequency) {
        smartPlayCardFrequency = frequency;
    }

    public boolean shouldSmartPlayInvokePlayOnLocalDevice() {
        return shouldSmartPlayInvokePlayOnLocalDevice;
    }

    public void setShouldSmartPlayInvokePlayOnLocalDevice(boolean invoke) {
        shouldSmartPlayInvokePlayOnLocalDevice = invoke;
    }
}
