/*
 * Wraps a JSONObject whose keys are PropertyKeys constant names. put writes under key.toString(),
 * which is the constant's declared name, and getProperties returns the live object itself rather
 * than a copy. Metrics and callers therefore share and mutate the same JSON data.
 */
package tv.belsario.metrics;

import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertyObject {

	/**
	 * Constant names are the JSON keys emitted, so renaming a constant changes the key;
	 * distinct_id, token, mobile and tablet are lowercase and emit lowercase keys.
	 */
	public enum PropertyKeys {
		// generic
		APP_ID, AD_ID, AD_DURATION, WIFI_CONNECTED, WIFI_BSSID, WIFI_SSID, EXTERNAL_IP_ADDRESS,

		// content
		VIDEO_ID, VIDEO_TITLE, VIDEO_IS_LIVE, IS_LIVE, VIDEO_LENGTH, VIDEO_POSITION_MS, VIDEO_DURATION_MS, VIDEO_POSITION_MIN, VIDEO_ELAPSED_TIME_MS, VIDEO_ELAPSED_TIME_MIN, VIDEO_POSITION_4XMIN,

		// device selection
		SDK_ENTRY_POINT, IS_ANY_SCREEN_DEVICE_AVAILABLE, IS_ALLOWED_SCREEN_DEVICE_AVAILABLE, IS_SCREEN_DEVICE_SELECTED, IS_VIDEO_LAUNCHED_FROM_PHONE, ALL_SCREEN_DEVICES_LIST, ALLOWED_SCREEN_DEVICES_LIST, SCREEN_DEVICE_ID, SCREEN_DEVICE_TYPE, SCREEN_DEVICE_MAKE, SCREEN_DEVICE_MODEL, SCREEN_FRIENDLY_NAME, SCREEN_SERIAL_NUMBER, SCREEN_DEVICE_VERSION, SCREEN_MODEL_NAME, SCREEN_MODEL_NUMBER, SCREEN_MANUFACTURER, SCREEN_ALLOWED_STATUS, SCREEN_MAC_ADDRESS, SCREEN_INTERNAL_IP, SCREEN_IDFA, SCREEN_LIMIT_AD_TRACKING, SCREEN_LAUNCHED_WITH_BELSARIO, VZB_SCREEN_APP_ID, SCREEN_REQUIRES_APP_INSTALL, SCREEN_APP_INSTALLED,

		// install screen
		CURRENT_STAGE, CURRENT_STAGE_TIME, PREVIOUS_STAGE_TIME, TOTAL_STAGE_TIME, APP_INSTALL_STAGE, APP_INSTALL_STAGE_TIME, APP_INSTALL_ERROR_VALUE,

		// cancellation and failure
		CANCELLATION_VALUE, FAILURE_VALUE, EXCEEDED_TIMEOUT, COMMAND_FAILED, EXIT_WITH_OLLEH, RECONNECTION, UNKNOWN, NONE,

		// remote device properties
		REMOTE_FRIENDLY_NAME, REMOTE_SDK_VERSION, REMOTE_OS_VERSION, REMOTE_DEVICE_TYPE, REMOTE_DEVICE_MAKE, REMOTE_DEVICE_MODEL, REMOTE_DEVICE_ID, IDFA, REMOTE_DEVICE_SCREEN_TYPE, REMOTE_REFERRER, REMOTE_SESSION_ID, SOURCE_APPLICATION,

		// location
		GEO_LAT, GEO_LONG, TIMEZONE, TIME_STAMP, VZB_SESSION_ID,

		// device type
	    distinct_id, token, mobile, tablet;

		/**
		 * Named subsets of keys by category; for example, remote also includes the mobile and
		 * tablet flags.
		 */
		public static EnumSet<PropertyKeys> generic = EnumSet.of(APP_ID, WIFI_CONNECTED, TIME_STAMP, IS_SCREEN_DEVICE_SELECTED);
		public static EnumSet<PropertyKeys> video = EnumSet.of(VIDEO_ID, VIDEO_LENGTH, VIDEO_TITLE);
		public static EnumSet<PropertyKeys> remote = EnumSet.of(REMOTE_SDK_VERSION, REMOTE_DEVICE_MAKE, REMOTE_DEVICE_MODEL, REMOTE_DEVICE_TYPE, mobile, tablet);
		public static EnumSet<PropertyKeys> screen = EnumSet.of(SCREEN_DEVICE_MAKE, SCREEN_DEVICE_MODEL, SCREEN_DEVICE_TYPE);
		public static EnumSet<PropertyKeys> device_selection = EnumSet.of(ALL_SCREEN_DEVICES_LIST, ALLOWED_SCREEN_DEVICES_LIST);
		public static EnumSet<PropertyKeys> screen_device = EnumSet.of(SCREEN_FRIENDLY_NAME, SCREEN_SERIAL_NUMBER, SCREEN_DEVICE_VERSION, SCREEN_MODEL_NAME, SCREEN_MODEL_NUMBER, SCREEN_MANUFACTURER);
	}

	private JSONObject properties = new JSONObject();

	/**
	 * In org.json, a null value removes the key, and a NaN or infinite number throws
	 * JSONException, which is printed and leaves the property unset.
	 */
	public void put(PropertyKeys key, Object value) {
		try {
			properties.put(key.toString(), value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the internal object, so changes made through it change this PropertyObject.
	 */
	public JSONObject getProperties() {
		return properties;
	}
}
