/*
 * Parses a track status JSON object into the currently selected text track and the list of
 * available ones, each built by VideoTextTrack from its own JSON object.
 */
package tv.belsario.sync.message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoTrackStatus {

    private VideoTextTrack currentTextTrack;
    private List<VideoTextTrack> availableTracks;

    public VideoTrackStatus() {
        availableTracks = new ArrayList<>();
    }
    public VideoTrackStatus(JSONObject json) {
        this();
        deserialize(json);
    }

    /**
     * Nothing is read unless the currentTextTrack key is present, not even the availableTextTracks
     * array. An empty currentTextTrack object leaves the current track null. Tracks are appended,
     * so calling this twice on one instance lists each track twice.
     */
    public void deserialize(JSONObject json) {
        if (json != null && json.has("currentTextTrack")) {
            if (json.optJSONObject("currentTextTrack") != null) {
                JSONObject currentTrackJSON = json.optJSONObject("currentTextTrack");
                if (currentTrackJSON.length() > 0) {
                    currentTextTrack = new VideoTextTrack(json.optJSONObject("currentTextTrack"));
                }
            }
            if (json.optJSONArray("availableTextTracks") != null) {
                JSONArray availableTracksJSON = json.optJSONArray("availableTextTracks");
                for (int i = 0; i < availableTracksJSON.length(); i++) {
                    // optJSONObject returns null for an entry that is not an object, which gives a
                    // track with id -1 and a null language code.
                    availableTracks.add(new VideoTextTrack(availableTracksJSON.optJSONObject(i)));
                }
            }
        }
    }

    public boolean areTracksAvailable() {
        return !availableTracks.isEmpty();
    }

    public void setCurrentTextTrack(VideoTextTrack currentTextTrack) {
        this.currentTextTrack = currentTextTrack;
    }

    public VideoTextTrack getCurrentTextTrack() {
        return currentTextTrack;
    }

    public List<VideoTextTrack> getAvailableTracks() {
        return availableTracks;
    }

    public String toString() {
        return String.format("availableTracks = %d currentTrack = %s", availableTracks.size(), currentTextTrack);
    }

}
