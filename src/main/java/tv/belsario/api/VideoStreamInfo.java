/*
 * A mutable holder that the adapter fills for one screen type and that is passed with the metadata
 * to the device's play call. The strings and the protocol start null, and customStreamInfo starts
 * empty. The protocol has only a setter and appears only in toString.
 */
package tv.belsario.api;

import org.json.JSONObject;

/**
 * What a screen device needs to play a cast video: its GUID, stream URL and protocol, DRM data
 * and the app's own stream data.
 */
public class VideoStreamInfo {

    private String guid;
    private String videoURL;
    private String drmCustomData;
    private ScreenType.Protocol screenProtocol;
    /**
     * Returned by reference, so callers can add fields without calling the setter.
     */
    private JSONObject customStreamInfo = new JSONObject();

    public String getGUID() {
        return guid;
    }

    public void setGUID(String guid) {
        this.guid = guid;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    public String getDrmCustomData() {
        return drmCustomData;
    }

    public void setDrmCustomData(String drmCustomData) {
        this.drmCustomData = drmCustomData;
    }

    public void setScreenProtocol(ScreenType.Protocol screenProtocol) {
        this.screenProtocol = screenProtocol;
    }

    public JSONObject getCustomStreamInfo() {
        return customStreamInfo;
    }

    public void setCustomStreamInfo(JSONObject customStreamInfo) {
        this.customStreamInfo = customStreamInfo;
    }

    @Override
    public String toString() {
        // The DRM data and custom stream info stay out of the log line.
        return "VideoStreamInfo [" + guid + " " + screenProtocol + " " + videoURL + "]";
    }
}
