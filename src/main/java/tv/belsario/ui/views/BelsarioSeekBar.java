/*
 * Adds theme-driven styling and a touch filter to a SeekBar. Track colors come from VZBProgressBar
 * attributes and a thumb from VZBSeekBar attributes, with built-in defaults for any unset value.
 * Every constructor path ends in initAttributes, which parses both attribute sets, tints the
 * layers of the existing progress drawable and installs a ThumbDrawable. That same thumb instance
 * is kept so onTouchEvent can compare touch points with its laid-out bounds. A drag that starts
 * too far from the thumb is refused. In the layout editor the bar previews half full.
 */
package tv.belsario.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.SeekBar;

import tv.belsario.R;
import tv.belsario.utils.Logger;

public class BelsarioSeekBar extends SeekBar {

    private static final String TAG = "BelsarioSeekBar";
    /**
     * The same object is passed to setThumb, so its bounds are the ones SeekBar positions along
     * the track.
     */
    private Drawable thumb;
    /**
     * Measured in pixels and compared directly with the touch coordinates and thumb bounds.
     */
    private static final int TOUCH_MARGIN = 180;

    public BelsarioSeekBar(Context context) {
        this(context, null);
    }

    public BelsarioSeekBar(Context context, AttributeSet attrs) {
        // Uses the theme's vzb_seekBarStyle as the default style attribute, so themed values apply
        // when the layout sets none.
        this(context, attrs, R.attr.vzb_seekBarStyle);
    }

    public BelsarioSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BelsarioSeekBar(Context context, AttributeSet attrs,
                         int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    public void applyTrackTint(float pBgHeight, int colorBg, float pProgressHeight, int colorProgress) {
        SeekTrackSpec bg = new SeekTrackSpec(colorBg, pBgHeight);
        Drawable progressBg = new ColorDrawable(colorProgress);
        TrackDrawable progressTrack = new TrackDrawable(progressBg, colorProgress,
                Gravity.LEFT, ClipDrawable.HORIZONTAL, pProgressHeight);

        // Tints the background, progress and secondary layers of the current progress drawable.
        // The secondary layer gets the progress color. When there is no progress drawable, nothing
        // is tinted.
        if (getProgressDrawable() != null) {
            LayerDrawable drawable = ((LayerDrawable) getProgressDrawable());
            DrawableCompat.setTint(drawable.findDrawableByLayerId(android.R.id.background), colorBg);
            DrawableCompat.setTint(drawable.findDrawableByLayerId(android.R.id.progress), colorProgress);
            DrawableCompat.setTint(drawable.findDrawableByLayerId(android.R.id.secondaryProgress), colorProgress);
        }

    }

    public void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        parseAttributes(context, attrs, defStyleAttr, defStyleRes);

        // Fixed values so the layout editor preview shows a half-filled track.
        if (isInEditMode()) {
            setMax(100);
            setProgress(50);
        }
    }

    public void parseAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Resources.Theme theme = context.getTheme();
        // Values are resolved from the layout attributes first, then the default style attribute,
        // then the default style resource.
        TypedArray a = theme
                .obtainStyledAttributes(attrs, R.styleable.VZBProgressBar, defStyleAttr, defStyleRes);

        float pBgHeight = 2.0f;
        float pProgressHeight = 2.0f;
        int cBg = 0xFFFFFFFF;
        int cProgress = 0xFF00FFFF;
        
        // getIndexCount and getIndex visit only attributes that actually have a value, so each
        // default below survives unless its attribute is set.
        int n = a.getIndexCount();
        for (int i = 0; i < n; ++i) {
            int attr = a.getIndex(i);

            if (R.styleable.VZBProgressBar_vzb_backgroundHeight == attr) {
                // getDimension returns pixels, so the float defaults are pixel values too.
                pBgHeight = a.getDimension(attr, pBgHeight);

            } else if (R.styleable.VZBProgressBar_vzb_backgroundProgressColor == attr) {
                cBg = a.getColor(attr, cBg);

            } else if (R.styleable.VZBProgressBar_vzb_progressHeight == attr) {
                pProgressHeight = a.getDimension(attr, pProgressHeight);

            } else if (R.styleable.VZBProgressBar_vzb_progressColor == attr) {
                cProgress = a.getColor(attr, cProgress);

            }
        }

        a.recycle();

        // Reuses the variable for the second styleable. This is possible only because the first
        // array was recycled just above.
        a = theme.obtainStyledAttributes(attrs, R.styleable.VZBSeekBar, defStyleAttr, defStyleRes);

        float pThumbHeight = 20.0f;
        float pThumbWidth = 12.0f;
        int cThumb = 0xFF888888;

        n = a.getIndexCount();
        for (int i = 0; i < n; ++i) {
            int attr = a.getIndex(i);

            if (R.styleable.VZBSeekBar_vzb_thumbHeight == attr) {
                pThumbHeight = a.getDimension(attr, pThumbHeight);

            } else if (R.styleable.VZBSeekBar_vzb_thumbWidth == attr) {
                pThumbWidth = a.getDimension(attr, pThumbWidth);

            } else if (R.styleable.VZBSeekBar_vzb_thumbColor == attr) {
                cThumb = a.getColor(attr, cThumb);

            }
        }

        a.recycle();

        applyTrackTint(pBgHeight, cBg, pProgressHeight, cProgress);

        // Built from the parsed color, height and width, and kept in the thumb field after being
        // set.
        ThumbDrawable thumbDrawable = new ThumbDrawable(cThumb, pThumbHeight, pThumbWidth);
        setThumb(thumbDrawable);
        thumb = thumbDrawable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // Only the first touch of a gesture is filtered. With thumb bounds from 300 to 340 and a
        // margin of 180, a touch at x 100 is refused and one at x 150 is accepted. Returning false
        // on the first touch means the view receives no more events from that gesture, so no drag
        // follows.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Logger.d(TAG, String.format("OnTouch mThumb bounds %s x %s, touch bounds %s x %s",
                    thumb.getBounds().left + thumb.getBounds().right,
                    thumb.getBounds().top + thumb.getBounds().bottom,
                    event.getX(), event.getY()));

            // Ignore touches that start too far from the thumb
            if ( (event.getX() >= thumb.getBounds().left - TOUCH_MARGIN )
                    && (event.getX() <= thumb.getBounds().right + TOUCH_MARGIN )
                    && (event.getY() <= thumb.getBounds().bottom + TOUCH_MARGIN )
                    && (event.getY() >= thumb.getBounds().top - TOUCH_MARGIN )) {
                return super.onTouchEvent(event);
            } else {
                return result;
            }
        }
        // Moves and ups reach SeekBar's own handling here; accepted downs reach it above, once.
        result = super.onTouchEvent(event);

        return result;
    }
}
