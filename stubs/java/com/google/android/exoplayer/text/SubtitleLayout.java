/* Stand-in for ExoPlayer r1's SubtitleLayout (not served): shows each cue as a line of text at the bottom, in the caption style. */
package com.google.android.exoplayer.text;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public final class SubtitleLayout extends LinearLayout
{
    private CaptionStyleCompat style = CaptionStyleCompat.DEFAULT;
    private float fractionalTextSize;

    public SubtitleLayout(Context context)
    {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    public void setStyle(CaptionStyleCompat style)
    {
        this.style = style;
    }

    /** The text size as a share of the layout's height. */
    public void setFractionalTextSize(float fractionOfHeight)
    {
        fractionalTextSize = fractionOfHeight;
    }

    public void setCues(List<Cue> cues)
    {
        removeAllViews();
        for (Cue cue : cues)
        {
            TextView line = new TextView(getContext());
            line.setText(cue.text);
            line.setTextColor(style.foregroundColor);
            line.setBackgroundColor(style.backgroundColor);
            // The text is sized once, from the current height, and before layout the default size
            // stays. ExoPlayer's layout sizes text each time it draws.
            if (getHeight() > 0)
            {
                line.setTextSize(TypedValue.COMPLEX_UNIT_PX, fractionalTextSize * getHeight());
            }
            addView(line);
        }
    }
}
