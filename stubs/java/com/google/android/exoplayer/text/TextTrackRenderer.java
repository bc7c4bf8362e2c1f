/* Stand-in for ExoPlayer r1's TextTrackRenderer (not served): reads WebVTT text tracks and passes the cues of the playback position to the output. */
package com.google.android.exoplayer.text;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TextTrackRenderer extends TrackRenderer
{
    /** A cue's text and the time it shows, in microseconds from startUs up to endUs. */
    private static final class TimedCue
    {
        final long startUs;
        final long endUs;
        final String text;

        TimedCue(long startUs, long endUs, String text)
        {
            this.startUs = startUs;
            this.endUs = endUs;
            this.text = text;
        }
    }

    private final TextRenderer textRenderer;
    private final Handler textRendererHandler;
    private final List<List<TimedCue>> trackCues = new ArrayList<List<TimedCue>>();
    private List<String> shown;

    public TextTrackRenderer(SampleSource source, TextRenderer textRenderer, Looper textRendererLooper)
    {
        super(source);
        this.textRenderer = textRenderer;
        // A looper is required here, while ExoPlayer's renderer passes cues straight to the output
        // when none is given.
        this.textRendererHandler = new Handler(textRendererLooper);
    }

    @Override
    protected boolean handlesTrack(MediaFormat format)
    {
        // Only WebVTT is taken here, read whole at prepare. ExoPlayer's renderer takes any format
        // that one of its subtitle parsers reads, parsing samples as they arrive.
        return "text/vtt".equals(format.mimeType);
    }

    @Override
    protected void onPrepared() throws IOException
    {
        trackCues.clear();
        for (int i = 0; i < getTrackCount(); i++)
        {
            byte[] data = readData(i);
            trackCues.add(data == null ? Collections.<TimedCue>emptyList() : parseWebvtt(new String(data, StandardCharsets.UTF_8)));
        }
    }

    @Override
    protected void onEnabled(int track, long positionUs)
    {
        shown = null;
    }

    @Override
    protected void onWork(int track, long positionUs, long elapsedRealtimeUs)
    {
        List<String> texts = new ArrayList<String>();
        for (TimedCue cue : trackCues.get(track))
        {
            if (cue.startUs <= positionUs && positionUs < cue.endUs)
            {
                texts.add(cue.text);
            }
        }
        if (!texts.equals(shown))
        {
            shown = texts;
            deliver(texts);
        }
    }

    @Override
    protected void onDisabled()
    {
        shown = null;
        deliver(Collections.<String>emptyList());
    }

    private void deliver(List<String> texts)
    {
        final List<Cue> cues = new ArrayList<Cue>();
        for (String text : texts)
        {
            cues.add(new Cue(text));
        }
        textRendererHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                textRenderer.onCues(cues);
            }
        });
    }

    /** The cues of WebVTT text: each timing line "start --> end" and the text lines below it. */
    private static List<TimedCue> parseWebvtt(String webvtt) throws IOException
    {
        List<TimedCue> cues = new ArrayList<TimedCue>();
        // Text with no WEBVTT header is read here, while ExoPlayer's WebVTT parser rejects it.
        String[] lines = webvtt.split("\r?\n");
        for (int i = 0; i < lines.length; i++)
        {
            if (!lines[i].contains("-->"))
            {
                continue;
            }
            String[] times = lines[i].split("-->");
            StringBuilder text = new StringBuilder();
            while (i + 1 < lines.length && !lines[i + 1].trim().isEmpty())
            {
                text.append(text.length() > 0 ? "\n" : "").append(lines[++i].trim());
            }
            // Cue settings after the end time are dropped by parseTimeUs, and tags stay in the
            // text. ExoPlayer's WebVTT parser reads both.
            cues.add(new TimedCue(parseTimeUs(times[0]), parseTimeUs(times[1]), text.toString()));
        }
        return cues;
    }

    /** "[hh:]mm:ss.ttt" to microseconds. */
    private static long parseTimeUs(String time) throws IOException
    {
        try
        {
            String[] parts = time.trim().split("\\s")[0].split(":");
            double seconds = Double.parseDouble(parts[parts.length - 1]);
            for (int i = parts.length - 2, scale = 60; i >= 0; i--, scale *= 60)
            {
                seconds += Long.parseLong(parts[i]) * scale;
            }
            return (long) (seconds * 1000000);
        }
        catch (NumberFormatException e)
        {
            throw new IOException("Bad WebVTT time: " + time, e);
        }
    }
}
