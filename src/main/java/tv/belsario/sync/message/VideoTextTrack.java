/*
 * Holds one text track, an id and a language code, built directly or from a JSON object whose
 * screenTrackId and languageCode keys fill those fields. An id of -1 and a null language code
 * remain whenever the JSON is null or lacks the key.
 */
package tv.belsario.sync.message;

import org.json.JSONObject;

public class VideoTextTrack {

    private long id = -1;
    private String languageCode;

    public VideoTextTrack() {}
    public VideoTextTrack(long id, String languageCode) {
        this.id = id;
        this.languageCode = languageCode;
    }

    public VideoTextTrack(JSONObject json) {
        this();
        deserialize(json);
    }

    private void deserialize(JSONObject json) {
        if (json != null) {
            if (json.has("screenTrackId")) {
                id = json.optLong("screenTrackId");
            }
            if (json.has("languageCode")) {
                languageCode = json.optString("languageCode");
            }
        }
    }

    public long getTrackId() {
        return id;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String toString() {
        return String.format("TrackId = %d LanguageCode = %s", id, languageCode);
    }
}
