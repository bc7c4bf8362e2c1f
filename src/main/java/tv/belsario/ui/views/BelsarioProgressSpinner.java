package tv.belsario.ui.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import tv.belsario.R;

/**
 * Circular determinate spinner: the secondary progress shows the value over a dimmed full ring.
 */
public class BelsarioProgressSpinner extends ProgressBar {

    private int lastMax = -1;
    private int lastSecondaryProgress = -1;
    private ObjectAnimator animator;
    private AttributeSet attributes;

    public BelsarioProgressSpinner(Context context) {
        super(context);
        applyStyle();
    }

    public BelsarioProgressSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        attributes = attrs;
        applyStyle();
    }

    public BelsarioProgressSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attributes = attrs;
        applyStyle();
    }

    protected void applyStyle() {
        setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.circular_progress_spinner));
        setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), R.drawable.loading_spinner));

        // get the attributes passed in case of added tint attribute
        TypedArray ta =  getContext().obtainStyledAttributes(attributes, R.styleable.VZBTintView);
        int tintColor = ta.getColor(R.styleable.VZBTintView_vzb_tintColor, 0);
        int tintBackgroundColor = ta.getColor(R.styleable.VZBTintView_vzb_tintBackgroundColor, ContextCompat.getColor(getContext(),android.R.color.transparent));
        ta.recycle();

        //dimming background and progress layers (secondary progress is drawn over them)
        LayerDrawable progressLayerDrawable = (LayerDrawable)getProgressDrawable();
        Drawable progressDrawable = progressLayerDrawable.findDrawableByLayerId(android.R.id.progress);
        Drawable secondaryProgressDrawable = progressLayerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress);
        Drawable backgroundDrawable = progressLayerDrawable.findDrawableByLayerId(android.R.id.background);

        // 51 of 255 is 20% opacity.
        backgroundDrawable.setAlpha(51);
        progressDrawable.setAlpha(51);

        //applying tint color on different parts
        progressDrawable.mutate().setColorFilter(tintBackgroundColor, PorterDuff.Mode.SRC_ATOP);
        secondaryProgressDrawable.mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        backgroundDrawable.mutate().setColorFilter(tintBackgroundColor, PorterDuff.Mode.SRC_ATOP);

        getIndeterminateDrawable().mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);

        // A quarter turn counter-clockwise, rotating where the drawable's arc starts.
        setRotation(270);
        setIndeterminate(false);
    }

    /**
     * Animates the secondary progress when max is unchanged and the progress has not
     * gone back; otherwise sets it directly.
     */
    public void setProgressValues(int progress, int max) {

        setMax(max);
        // Primary progress always equals max, so the dimmed progress layer draws as a full ring
        // behind the value.
        setProgress(max);

        // Animates only forward under the same max. With max 100 and last value 40, a new 60
        // animates over 1200 ms from the current value; 30, or a new max, is set at once. lastMax
        // starts at -1, so the first call always sets directly. A running animation is cancelled
        // first, so it cannot overwrite the new value.
        if (animator != null) {
            animator.cancel();
        }
        if (max == lastMax && progress >= lastSecondaryProgress) {
            animator = ObjectAnimator.ofInt(this, "secondaryProgress", progress);
            animator.setDuration(1200);
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        } else {
            setSecondaryProgress(progress);
        }
        lastMax = max;
        lastSecondaryProgress = progress;
    }

}
