/*
 * Tracks one chosen screen device and derives the cast icon's state from it and from discovery.
 * While a device is chosen, the state is that device's own state. Otherwise it is no-devices or
 * not-connected, depending on whether discovery lists any device. The proxy listens to discovery
 * and to the chosen device's connection changes, recomputes the state on each, and tells the state
 * listeners only when the state changes. performClick offers the discovered devices in a dialog,
 * and connect swaps to the one picked. The fields and the listener list are not synchronized.
 */
package tv.belsario.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.R;
import tv.belsario.devices.discovery.DeviceDiscovery;
import tv.belsario.devices.model.screen.DeviceInstance;
import tv.belsario.utils.Logger;

/**
 * The cast icon's model: the casting state, told to each listener on every change, the screen
 * devices found, and the click that lets the user pick a device and connects to it.
 */
public class CastIconProxy implements DeviceDiscovery.Listener, DeviceInstance.ConnectionListener {

    private static final String TAG = CastIconProxy.class.getSimpleName();

    public interface CastIconStateListener {
        void onStateChange(CastingState castState);
    }

    private final List<CastIconStateListener> listeners = new ArrayList<CastIconStateListener>();

    /** The device connecting or connected, null when none is. */
    private DeviceInstance device;
    /**
     * The last state told to the listeners. update compares against it to skip repeats.
     */
    private CastingState castState;

    /**
     * Registers with discovery when built and never unregisters. The first state is computed
     * without telling anyone.
     */
    CastIconProxy() {
        DeviceDiscovery.addListener(this);
        castState = currentState();
    }

    /** A listener already added is not added again. */
    public void addStateChangeListener(CastIconStateListener listener) {
        // Duplicates are found by equals. No method removes a listener.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public CastingState getCastState() {
        return castState;
    }

    /** The friendly names of the screen devices found. */
    public List<String> getAllowedScreenDevices() {
        List<String> names = new ArrayList<String>();
        for (DeviceInstance found : DeviceDiscovery.getDevices()) {
            names.add(found.getFriendlyName());
        }
        return names;
    }

    /** Shows the devices found; the one picked is connected to. */
    public void performClick(Activity activity) {
        // Devices and names come from two separate getDevices calls. The tapped index is looked up
        // in the first list, so both calls must list the same devices in the same order.
        final List<DeviceInstance> devices = DeviceDiscovery.getDevices();
        final List<String> names = getAllowedScreenDevices();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.belsario_cast_to)
                .setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        connect(devices.get(which));
                    }
                })
                .show();
    }

    /** The connected device, null while none is connected. */
    DeviceInstance getConnectedDevice() {
        // A device that is still connecting counts as none, so smartPlay will not cast to it.
        return (device != null && device.getState() == CastingState.CONNECTED) ? device : null;
    }

    private void connect(DeviceInstance picked) {
        // Picking the current device again does nothing and does not reconnect.
        if (picked == device) {
            return;
        }
        if (device != null) {
            // The old device is dropped from the field right after this. Its later NOT_CONNECTED
            // callback is then ignored, because it is no longer the chosen device.
            device.disconnect();
        }
        Logger.d(TAG, "connecting to " + picked.getFriendlyName());
        device = picked;
        // No listener is told here. The new state arrives through onConnectionStateChanged.
        picked.connect(this);
    }

    @Override
    public void onDevicesChanged() {
        // A chosen device that left discovery is disconnected. The field is cleared only when its
        // NOT_CONNECTED callback comes back.
        if (device != null && !DeviceDiscovery.getDevices().contains(device)) {
            device.disconnect();
        }
        update();
    }

    @Override
    public void onConnectionStateChanged(DeviceInstance changed, CastingState state) {
        // Callbacks from any device other than the chosen one are ignored.
        if (changed != device) {
            return;
        }
        if (state == CastingState.NOT_CONNECTED) {
            // Clearing the device lets currentState fall back to discovery: NOT_CONNECTED when
            // devices are found, NO_DEVICES_AVAILABLE when none are.
            device = null;
        }
        update();
    }

    private CastingState currentState() {
        if (device != null) {
            return device.getState();
        }
        return DeviceDiscovery.getDevices().isEmpty() ? CastingState.NO_DEVICES_AVAILABLE : CastingState.NOT_CONNECTED;
    }

    /** Tells the listeners when the state differs from the last one told. */
    private void update() {
        CastingState state = currentState();
        if (state != castState) {
            castState = state;
            // Loops over a copy, so a listener that adds a listener while being told cannot break
            // the loop with a ConcurrentModificationException.
            for (CastIconStateListener listener : new ArrayList<CastIconStateListener>(listeners)) {
                listener.onStateChange(state);
            }
        }
    }
}
