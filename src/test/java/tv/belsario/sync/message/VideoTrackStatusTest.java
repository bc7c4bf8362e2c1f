/*
 * Checks how VideoTrackStatus reads a JSON status: the current text track, the list of available
 * tracks, missing fields and the areTracksAvailable flag.
 */
package tv.belsario.sync.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoTrackStatusTest {

    @Test
    public void readsCurrentAndAvailableTracksFromJson() throws Exception {
        // Current track 2 in en, and two available tracks, the second with no language code.
        VideoTrackStatus status = new VideoTrackStatus(new JSONObject(
                "{\"currentTextTrack\":{\"screenTrackId\":2,\"languageCode\":\"en\"},"
                + "\"availableTextTracks\":[{\"screenTrackId\":1,\"languageCode\":\"es\"},{\"screenTrackId\":2}]}"));
        assertEquals(2, status.getCurrentTextTrack().getTrackId());
        assertEquals("en", status.getCurrentTextTrack().getLanguageCode());
        assertEquals(2, status.getAvailableTracks().size());
        assertEquals("es", status.getAvailableTracks().get(0).getLanguageCode());
        // A missing languageCode reads as null.
        assertNull(status.getAvailableTracks().get(1).getLanguageCode());

        // An empty current track leaves none; without currentTextTrack nothing is read.
        status = new VideoTrackStatus(new JSONObject("{\"currentTextTrack\":{},\"availableTextTracks\":[{}]}"));
        assertNull(status.getCurrentTextTrack());
        assertEquals("availableTracks = 1 currentTrack = null", status.toString());
        // A missing screenTrackId reads as -1.
        assertEquals(-1, status.getAvailableTracks().get(0).getTrackId());
        status = new VideoTrackStatus(new JSONObject("{\"availableTextTracks\":[{\"screenTrackId\":1}]}"));
        // A track list alone is not enough: with no currentTextTrack key, this is false.
        assertFalse(status.areTracksAvailable());
        // An explicit null currentTextTrack still lets the list be read, so the flag is true.
        assertTrue(new VideoTrackStatus(new JSONObject("{\"currentTextTrack\":null,\"availableTextTracks\":[{}]}")).areTracksAvailable());
    }
}
