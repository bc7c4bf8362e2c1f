/*
 * Singleton that builds and encodes analytics event payloads. init fills baseProperties from an
 * optional caller object plus defaults read from ConfigManager, the device build and Wi-Fi state,
 * choosing remote or screen keys by role. getEncodedData merges base, super and per-event
 * properties in that order, adds a seconds timestamp, wraps the result as an event and properties
 * pair, and Base64-encodes the JSON text. log hands the event and its properties to
 * MetricsRouter.send and does not read the property layers held here.
 */
package tv.belsario.metrics;

import android.os.Build;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.config.api.ConfigDBException;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.PropertyObject.PropertyKeys;
import tv.belsario.utils.Logger;
import tv.belsario.utils.NetworkUtils;

public class Metrics implements IMetrics {

	private static final String LOG_TAG = Metrics.class.getSimpleName();

	/**
	 * When init receives a PropertyObject, this is that object's own JSONObject, so the defaults
	 * are also written into the caller's instance.
	 */
	private JSONObject baseProperties;

	/**
	 * Optional middle layer set by setSuperProperties; null means no super properties are merged.
	 */
	private JSONObject superProperties;

	/**
	 * Created lazily on the first getInstance call and shared afterwards.
	 */
	private static Metrics metrics;

	public enum Event {
		NEW_SESSION,
		SDK_ENTRY_POINT, 
		DEVICE_SELECTION_CARD_SHOWN, 
		DEVICE_SELECTED, APP_INSTALL_CARD_SHOWN, APP_INSTALL_COMPLETED, APP_INSTALL_CANCELLED, APP_INSTALL_ERROR,

		APP_INSTALL_APPSTORE_SCREEN_SHOWN, APP_INSTALL_CONFIRMATION_SCREEN_SHOWN, APP_INSTALL_WAITING_SCREEN_SHOWN,

		APP_LAUNCH_CONNECT_STARTED, APP_LAUNCH_FAILURE, APP_LAUNCH_SUCCESS, APP_CONNECTION_FAILURE, APP_CONNECTION_SUCCESS, APP_LAUNCH_CONNECT_SUCCESS, APP_LAUNCH_CONNECT_CANCELLED, APP_DISCONNECTED,

		VTV_LAUNCH_CONNECT_STARTED, VTV_LAUNCH_FAILURE, VTV_LAUNCH_SUCCESS, VTV_CONNECTION_FAILURE, VTV_CONNECTION_SUCCESS, VTV_LAUNCH_CONNECT_SUCCESS, VTV_LAUNCH_CONNECT_CANCELLED, VTV_DISCONNECTED,

		NEW_MOBILE_VIEW, NEW_TV_VIEW, DEVICE_DISCOVERED,

		VZB_LINK_RECEIVED, SCREEN_AD_VIEW, SCREEN_TV_VIEW, SCREEN_TV_VIEW_START, SCREEN_TV_VIEW_DURATION,

		SCREEN_LAUNCHED

	}

	private Metrics() {

	}

	public static Metrics getInstance() {
		if (metrics == null)
			metrics = new Metrics();
		return metrics;
	}

	@Override
	public void init(boolean isRemote) {
		init(null, isRemote);

	}

	@Override
	public void init(PropertyObject baseProperties, boolean isRemote) {
		if (baseProperties != null)
			this.baseProperties = baseProperties.getProperties();
		else
			this.baseProperties = new JSONObject();

		populateDefaultProperties(isRemote);

	}

	/**
	 * A JSONException or ConfigDBException from any step skips the defaults after it, while those
	 * already put remain.
	 */
	protected void populateDefaultProperties(boolean isRemote) {
		try {

			this.baseProperties.put(PropertyKeys.APP_ID.toString(), ConfigManager.getInstance().getAppID());
			// Role decides the key family: remote uses REMOTE_* with a fixed "Android" type,
			// screen uses SCREEN_* with the type from ConfigManager.
			if (isRemote) {
				this.baseProperties.put(PropertyKeys.REMOTE_DEVICE_ID.toString(), ConfigManager.getInstance().getDeviceID());
				this.baseProperties.put(PropertyKeys.REMOTE_DEVICE_TYPE.toString(), "Android");
				this.baseProperties.put(PropertyKeys.REMOTE_DEVICE_MAKE.toString(), Build.MANUFACTURER);
				this.baseProperties.put(PropertyKeys.REMOTE_DEVICE_MODEL.toString(), Build.MODEL);
			} else {
				this.baseProperties.put(PropertyKeys.SCREEN_DEVICE_ID.toString(), ConfigManager.getInstance().getDeviceID());
				this.baseProperties.put(PropertyKeys.SCREEN_DEVICE_TYPE.toString(), ConfigManager.getInstance().getDeviceType());
				this.baseProperties.put(PropertyKeys.SCREEN_DEVICE_MAKE.toString(), Build.MANUFACTURER);
				this.baseProperties.put(PropertyKeys.SCREEN_DEVICE_MODEL.toString(), Build.MODEL);
			}

			String SSID = NetworkUtils.getWifiSSID();
			String BSSID = NetworkUtils.getWifiBSSID();

			// Connection is judged only by the SSID; a null SSID with a known BSSID gives false
			// and an SSID of "UNKNOWN".
			this.baseProperties.put(PropertyKeys.WIFI_CONNECTED.toString(), SSID != null);
			this.baseProperties.put(PropertyKeys.WIFI_SSID.toString(), (SSID != null) ? SSID : "UNKNOWN");
			this.baseProperties.put(PropertyKeys.WIFI_BSSID.toString(), (BSSID != null) ? BSSID : "UNKNOWN");

			// Own try block, so a ConfigDBException here keeps "UNKNOWN" and does not abort the
			// remaining defaults.
			String externalIP = "UNKNOWN";
			try {
				externalIP = ConfigManager.getInstance().getExternalIPV4Address();
			} catch (ConfigDBException e) {
				e.printStackTrace();
			}

			this.baseProperties.put(PropertyKeys.EXTERNAL_IP_ADDRESS.toString(), externalIP);
			// These enum constants are lowercase, so their toString yields the keys "distinct_id"
			// and "token".
			this.baseProperties.put(PropertyKeys.distinct_id.toString(), ConfigManager.getInstance().getDeviceID());
			this.baseProperties.put(PropertyKeys.token.toString(), ConfigManager.getInstance().getMetricsConfig().getMetricsToken());

		} catch (JSONException e) {
			Logger.v(LOG_TAG, "PopulateDefaultProperties failed");
			e.printStackTrace();
		} catch (ConfigDBException e) {
			Logger.v(LOG_TAG, "PopulateDefaultProperties failed");
			e.printStackTrace();
		}
	}

	@Override
	public boolean log(Metrics.Event event) {
		return log(event, null);
	}

	@Override
	public boolean log(Metrics.Event event, PropertyObject properties) {
		MetricsRouter.send(event, properties);
		// Always reports true, whatever send does.
		return true;
	}

	/**
	 * Copies each key into the first object, overwriting any existing value, and returns that same
	 * object; a null source leaves it unchanged.
	 */
	private JSONObject copyProperties(JSONObject properties, JSONObject personalProperties) {
		if (personalProperties != null) {
			Iterator<String> keys = personalProperties.keys();
			while (keys.hasNext()) {
				final String key = keys.next();
				try {
					properties.put(key, personalProperties.get(key));
				} catch (JSONException e) {
					// ignore the exception and continue copying other
					// properties, as at least some properties are likely to be
					// logged correctly
				}
			}
		}
		return properties;
	}

	public String getEncodedData(String event, PropertyObject properties) throws ConfigDBException {

		JSONObject eventJson = new JSONObject();
		JSONObject props = new JSONObject();
		// Later layers win: base APP_ID "a" and per-event APP_ID "b" give "b" in the payload.
		props = copyProperties(props, baseProperties);
		props = copyProperties(props, superProperties);
		if (properties != null) {
			props = copyProperties(props, properties.getProperties());
		}

		try {
			// Added after the merge, so it replaces any "time" key from the layers; 12345678 ms
			// becomes 12345 seconds.
			props.put("time", Calendar.getInstance().getTimeInMillis() / 1000);
			eventJson.put("event", event);
			eventJson.put("properties", props);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String json = eventJson.toString();
		// NO_WRAP keeps the Base64 text on a single line with no line breaks.
		return Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
	}

	protected String getCurrentDateTime() {
		// Formats the local time with no zone or milliseconds, following the pattern shown.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		return sdf.format(Calendar.getInstance().getTime());
	}

	@Override
	public void setSuperProperties(PropertyObject superProperties) {
		// Keeps a reference to the caller's JSONObject, so later puts on that PropertyObject show
		// up in future events.
		this.superProperties = superProperties.getProperties();
	}

	@Override
	public void clearSuperProperties() {
		this.superProperties = null;

	}

}
