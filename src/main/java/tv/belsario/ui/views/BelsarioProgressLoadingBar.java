/*
 * Draws a horizontal bar that never shows a real value. Instead it loops primary and secondary
 * progress from 0 to 1000 together, each with different easing, which makes the fill look like it
 * is moving. The constructor reads three colors and a duration from attributes. It then replaces
 * the layers of the platform horizontal progress drawable with flat-color shapes and starts the
 * loop through the overridden setIndeterminate. The loop is cancelled on detach and restarted on
 * attach. setIndeterminate ignores its argument and starts a new set only when none is running.
 */
package tv.belsario.ui.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ProgressBar;

import tv.belsario.R;

/**
 * Belsario progress bar indicates there must interest event in progress and the
 * user should to wait for complete it.
 */
public class BelsarioProgressLoadingBar extends ProgressBar {

    private static final String SECONDARY_PROGRESS_PROPERTY = "secondaryProgress";
    private static final String PROGRESS_PROPERTY = "progress";
    /**
     * Both animated properties run from 0 up to this max, so the fill is set in steps of one
     * thousandth of the width.
     */
    private static final int MAX_PROGRESS = 1000;

    /**
     * In milliseconds. It defaults to the platform's medium animation time when the attribute is
     * missing, and is the length of one cycle.
     */
    private final int duration;

    /**
     * Null until the first start. After a cancel it keeps the old set until the next start
     * replaces it.
     */
    private Animator animator = null;

    /**
     * False while the base constructor calls setIndeterminate, before duration is read.
     */
    private boolean initialized;

    public BelsarioProgressLoadingBar(Context context) {
        this(context, null, -1);
    }

    public BelsarioProgressLoadingBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BelsarioProgressLoadingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        int backgroundProgressColor, progressColor, secondaryProgressColor;
        // Each color defaults to 0, which is fully transparent, when its attribute is not set.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VZBProgressBar, defStyleAttr, 0);
        try {
            backgroundProgressColor = ta.getColor(R.styleable.VZBProgressBar_vzb_backgroundProgressColor, 0);
            progressColor = ta.getColor(R.styleable.VZBProgressBar_vzb_progressColor, 0);
            secondaryProgressColor = ta.getColor(R.styleable.VZBProgressBar_vzb_secondaryProgressColor, 0);

            int defaultDuration = context.getResources().getInteger(android.R.integer.config_mediumAnimTime);
            duration = ta.getInteger(R.styleable.VZBProgressBar_vzb_duration, defaultDuration);
        } finally {
            ta.recycle();
        }

        Drawable drawable = context.getResources().getDrawable(android.R.drawable.progress_horizontal);
        // setLayerColors casts this drawable to LayerDrawable and swaps its background, progress
        // and secondaryProgress layers by ID.
        setProgressDrawable(drawable);

        setLayerColors(backgroundProgressColor, progressColor, secondaryProgressColor);

        setMax(MAX_PROGRESS);

        // The base class is switched to determinate mode so that progress values are drawn. Only
        // after initialized is set does the overridden call below build and start the animator,
        // with duration already read.
        super.setIndeterminate(false);
        initialized = true;
        setIndeterminate(true);
    }

    private int toOpaqueColor(int color) {
        // Keeps the RGB channels and forces alpha to 255. For example, 0x80FF0000 becomes
        // 0xFFFF0000.
        return Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
    }

    @NonNull
    private ObjectAnimator createProgressAnimator(String propName,
                                                  Interpolator interpolator) {
        // The animator drives setProgress or setSecondaryProgress by property name. It runs from 0
        // to MAX_PROGRESS and restarts at 0 on every repeat, forever.
        ObjectAnimator animator = ObjectAnimator.ofInt(this, propName, 0, MAX_PROGRESS);
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        return animator;
    }

    private Drawable createClipDrawable(int color, boolean full) {
        ShapeDrawable sd = createShapeDrawable(color, full);
        // Left gravity with horizontal clipping shows the share of the width matching the
        // progress. For example, progress 250 of 1000 shows the left quarter.
        return new ClipDrawable(sd, Gravity.LEFT, ClipDrawable.HORIZONTAL);
    }

    private void setLayerColors(int backgroundProgressColor,
                                int progressColor,
                                int secondaryProgressColor) {
        LayerDrawable ld = (LayerDrawable) getProgressDrawable();
        if (ld != null) {
            // Mutating first means that swapping layers does not affect other bars that share the
            // same loaded drawable state.
            ld.mutate();
            Drawable bgProgressDrawable = createShapeDrawable(backgroundProgressColor, true);
            ld.setDrawableByLayerId(android.R.id.background, bgProgressDrawable);

            Drawable progressDrawable = createClipDrawable(progressColor, true);
            ld.setDrawableByLayerId(android.R.id.progress, progressDrawable);

            Drawable secondaryProgressDrawable = createClipDrawable(secondaryProgressColor, false);
            ld.setDrawableByLayerId(android.R.id.secondaryProgress, secondaryProgressDrawable);
        }
    }

    private void setDrawableColor(ShapeDrawable sd, int color) {
        Paint p = sd.getPaint();
        p.setColor(color);
    }

    private boolean isAnimating() {
        // Because both child animators repeat forever, the set stays started until it is
        // cancelled.
        return this.animator != null && this.animator.isStarted();
    }

    private Animator createAnimatorSet() {
        // Decelerate and accelerate easing make the secondary fill lead while the primary fill
        // lags behind it. At half the duration, the secondary value is 1 - 0.5² = 0.75, or 750,
        // and the primary is 0.5² = 0.25, or 250.
        ObjectAnimator secondaryProgressAnimator = createProgressAnimator(SECONDARY_PROGRESS_PROPERTY, new DecelerateInterpolator());
        ObjectAnimator progressAnimator = createProgressAnimator(PROGRESS_PROPERTY, new AccelerateInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(secondaryProgressAnimator, progressAnimator);
        animatorSet.setDuration(duration);

        return animatorSet;
    }

    private ShapeDrawable createShapeDrawable(int color, boolean transparent) {
        // A ShapeDrawable with no shape fills its whole bounds as a rectangle in the paint color.
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        setDrawableColor(shapeDrawable, color);
        return shapeDrawable;
    }

    @Override
    public synchronized void setIndeterminate(boolean indeterminate) {
        // The base implementation is never called here, so the bar stays in the determinate mode
        // set in the constructor. The isAnimating check stops a second set from starting on top of
        // a running one.
        if(initialized && !isAnimating()) {
            this.animator = createAnimatorSet();
            animator.setTarget(this);
            this.animator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the set cancelled by onDetachedFromWindow.
        setIndeterminate(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling ends the set, so isAnimating returns false and the next attach can start a
        // fresh set.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
