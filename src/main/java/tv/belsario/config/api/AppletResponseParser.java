/*
 * Turns a JSON applet configuration response into one AppletConfig held by the parser. The string
 * overload builds a JSONObject and delegates to the JSONObject overload, which looks for optional
 * uiInfo, adInfo and drmInfo sections. Each known key that is present is copied into the config
 * through its setter, and absent keys leave earlier values untouched. Because the same
 * AppletConfig is reused, a second parse on the same parser layers new values over those from the
 * first.
 */
package tv.belsario.config.api;

import org.json.JSONException;
import org.json.JSONObject;

public class AppletResponseParser {

	public static final String APPLET_NAME = "appletName";

	public static final String SPLASH_SCREEN_URL = "splashScreenURL";

	public static final String PRIMARY_COLOR = "primaryColor";

	public static final String SECONDARY_COLOR = "secondaryColor";

	public static final String TERTIARY_COLOR = "tertiaryColor";

	public static final String AD_TAG_URL_TYPE = "adTagURLType";

	public static final String AD_TAG_URL = "adTagURL";

	public static final String AD_SYSTEM_TYPE = "adSystemType";

	public static final String PRE_ROLL_AD_COUNT = "prerollAdCount";

	public static final String MID_ROLL_AD_COUNT = "midrollAdCount";

	public static final String POST_ROLL_AD_COUNT = "postrollAdCount";

	public static final String DRM_INFO = "drmInfo";

	public static final String UI_INFO = "uiInfo";

	public static final String AD_INFO = "adInfo";

	/**
	 * Created once in the constructor and returned by every parse call, so callers share one
	 * mutable object.
	 */
	private AppletConfig appletConfig;

	public AppletResponseParser() {
		appletConfig = new AppletConfig();
	}

	public AppletConfig parse(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			// On malformed text or a bad value, the JSONException is printed and the config is
			// returned holding only the fields set before the failure.
			parse(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return appletConfig;

	}

	/**
	 * Throws JSONException when a present section is not a JSON object or one of its values cannot
	 * be read as the expected type.
	 */
	public AppletConfig parse(JSONObject response) throws JSONException {
		if (response.has(UI_INFO)) {
			parseUiInfo(response.getJSONObject(UI_INFO));
		}

		if (response.has(AD_INFO)) {
			parseAdInfo(response.getJSONObject(AD_INFO));
		}

		if (response.has(DRM_INFO)) {
			parseDRMInfo(response.getJSONObject(DRM_INFO));
		}
		return appletConfig;
	}

	/**
	 * Each key is optional; the colour values are stored as the strings given, with no format
	 * check.
	 */
	protected void parseUiInfo(JSONObject uiInfo) throws JSONException {
		if (uiInfo.has(APPLET_NAME)) {
			appletConfig.setAppletName(uiInfo.getString(APPLET_NAME));
		}
		if (uiInfo.has(SPLASH_SCREEN_URL)) {
			appletConfig.setSplashScreenURL(uiInfo.getString(SPLASH_SCREEN_URL));
		}

		if (uiInfo.has(PRIMARY_COLOR)) {
			appletConfig.setPrimaryColor(uiInfo.getString(PRIMARY_COLOR));
		}

		if (uiInfo.has(SECONDARY_COLOR)) {
			appletConfig.setSecondaryColor(uiInfo.getString(SECONDARY_COLOR));
		}

		if (uiInfo.has(TERTIARY_COLOR)) {
			appletConfig.setTertiaryColor(uiInfo.getString(TERTIARY_COLOR));
		}
	}

	private void parseDRMInfo(JSONObject drmInfo) {

	}

	/**
	 * The three roll counts are read with getInt, which throws JSONException when a value cannot
	 * be read as a number, skipping the keys after it.
	 */
	protected void parseAdInfo(JSONObject adInfo) throws JSONException {

		if (adInfo.has(AD_TAG_URL)) {
			appletConfig.setAdTagURL(adInfo.getString(AD_TAG_URL));
		}

		if (adInfo.has(AD_TAG_URL_TYPE)) {
			appletConfig.setAdTagURLType(adInfo.getString(AD_TAG_URL_TYPE));
		}

		if (adInfo.has(AD_SYSTEM_TYPE)) {
			appletConfig.setAdSystemType(adInfo.getString(AD_SYSTEM_TYPE));
		}

		if (adInfo.has(PRE_ROLL_AD_COUNT)) {
			appletConfig.setPreRollAdCount(adInfo.getInt(PRE_ROLL_AD_COUNT));
		}

		if (adInfo.has(MID_ROLL_AD_COUNT)) {
			appletConfig.setMidRollAdCount(adInfo.getInt(MID_ROLL_AD_COUNT));
		}

		if (adInfo.has(POST_ROLL_AD_COUNT)) {
			appletConfig.setPostRollAdCount(adInfo.getInt(POST_ROLL_AD_COUNT));
		}

	}

}
