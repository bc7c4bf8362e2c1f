/* Stand-in for Adobe TVSDK: the loaded stream: live or not, its tags, tracks and profiles. */
package com.adobe.mediacore;

import com.adobe.mediacore.info.AudioTrack;
import com.adobe.mediacore.info.ClosedCaptionsTrack;
import com.adobe.mediacore.info.Profile;
import com.adobe.mediacore.metadata.TimedMetadata;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayerItem
{
    private final MediaPlayerItemConfig config;
    final boolean live;
    /** Content length (ms), for a live item its window. */
    long duration;
    long targetDuration;
    final List<TimedMetadata> timedMetadata = new ArrayList<TimedMetadata>();
    final List<AudioTrack> audioTracks = new ArrayList<AudioTrack>();
    final List<ClosedCaptionsTrack> ccTracks = new ArrayList<ClosedCaptionsTrack>();
    final List<Profile> profiles = new ArrayList<Profile>();
    private AudioTrack selectedAudioTrack;
    private ClosedCaptionsTrack selectedCCTrack;

    MediaPlayerItem(MediaPlayerItemConfig config, boolean live)
    {
        this.config = config;
        this.live = live;
    }

    /** Selects the tracks flagged as default, else the first ones. */
    void selectDefaultTracks()
    {
        for (AudioTrack track : audioTracks)
        {
            if (selectedAudioTrack == null || (track.isDefault() && !selectedAudioTrack.isDefault()))
            {
                selectedAudioTrack = track;
            }
        }
        for (ClosedCaptionsTrack track : ccTracks)
        {
            if (selectedCCTrack == null || (track.isDefault() && !selectedCCTrack.isDefault()))
            {
                selectedCCTrack = track;
            }
        }
    }

    public MediaPlayerItemConfig getConfig()
    {
        return config;
    }

    public boolean isLive()
    {
        return live;
    }

    public List<TimedMetadata> getTimedMetadata()
    {
        return timedMetadata;
    }

    public List<AudioTrack> getAudioTracks()
    {
        return audioTracks;
    }

    public AudioTrack getSelectedAudioTrack()
    {
        return selectedAudioTrack;
    }

    public void selectAudioTrack(AudioTrack track)
    {
        selectedAudioTrack = track;
    }

    public boolean hasClosedCaptions()
    {
        return !ccTracks.isEmpty();
    }

    public List<ClosedCaptionsTrack> getClosedCaptionsTracks()
    {
        return ccTracks;
    }

    public ClosedCaptionsTrack getSelectedClosedCaptionsTrack()
    {
        return selectedCCTrack;
    }

    public void selectClosedCaptionsTrack(ClosedCaptionsTrack track)
    {
        selectedCCTrack = track;
    }

    public List<Profile> getProfiles()
    {
        return profiles;
    }
}
