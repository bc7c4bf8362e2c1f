/* Stand-in for ExoPlayer r1's Eia608TrackRenderer (not served): handles the EIA-608 caption tracks of its source; the stand-in sources, reading no samples, offer none. */
package com.google.android.exoplayer.text.eia608;

import android.os.Looper;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.text.TextRenderer;

public final class Eia608TrackRenderer extends TrackRenderer
{
    public Eia608TrackRenderer(SampleSource source, TextRenderer textRenderer, Looper textRendererLooper)
    {
        // textRenderer and textRendererLooper are ignored here; ExoPlayer hands the parsed
        // captions to textRenderer on that looper.
        super(source);
    }

    @Override
    protected boolean handlesTrack(MediaFormat format)
    {
        return "application/eia-608".equals(format.mimeType);
    }
}
