/*
 * A mutable holder that the app's adapter fills and that is passed to the device's play call. The
 * strings start null. customMetadata starts as an empty JSONObject, but its setter accepts any
 * value, including null. live has a setter but no getter, and only toString reads it.
 */
package tv.belsario.api;

import org.json.JSONObject;

/**
 * What a screen device shows about a cast video: its GUID, title, subtitle, image, whether it is
 * live, and the app's own metadata.
 */
public class VideoMetadata {

    private String guid;
    private String title;
    private String subtitle;
    private String imageURL;
    private boolean live;
    /**
     * getCustomMetadata returns this object itself, so callers can add keys in place without the
     * setter.
     */
    private JSONObject customMetadata = new JSONObject();

    public String getGUID() {
        return guid;
    }

    public void setGUID(String guid) {
        this.guid = guid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public JSONObject getCustomMetadata() {
        return customMetadata;
    }

    public void setCustomMetadata(JSONObject customMetadata) {
        this.customMetadata = customMetadata;
    }

    @Override
    public String toString() {
        // The image, subtitle and custom metadata are left out of the log line.
        return "VideoMetadata [" + guid + " " + title + " live=" + live + "]";
    }
}
