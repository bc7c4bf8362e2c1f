/* Stand-in for the casting SDK's screen device discovery: no network; the devices found are the ones a run or a test adds. */
package tv.belsario.devices.discovery;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.devices.model.screen.DeviceInstance;

public final class DeviceDiscovery {

    /** Told when a device is found or lost. */
    public interface Listener {
        void onDevicesChanged();
    }

    private static final List<DeviceInstance> devices = new ArrayList<DeviceInstance>();
    private static final List<Listener> listeners = new ArrayList<Listener>();

    private DeviceDiscovery() {
    }

    public static synchronized void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void deviceFound(DeviceInstance device) {
        synchronized (DeviceDiscovery.class) {
            devices.add(device);
        }
        changed();
    }

    public static void deviceLost(DeviceInstance device) {
        synchronized (DeviceDiscovery.class) {
            devices.remove(device);
        }
        changed();
    }

    public static synchronized List<DeviceInstance> getDevices() {
        return new ArrayList<DeviceInstance>(devices);
    }

    private static void changed() {
        List<Listener> copy;
        synchronized (DeviceDiscovery.class) {
            copy = new ArrayList<Listener>(listeners);
        }
        for (Listener listener : copy) {
            listener.onDevicesChanged();
        }
    }
}
