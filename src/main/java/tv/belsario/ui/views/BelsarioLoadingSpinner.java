/*
 * Shows a ProgressBar that spins indefinitely using the loading_spinner drawable, optionally
 * tinted from a tint-color layout attribute. The constructors that receive an AttributeSet store
 * it before calling initView, so the tint can be read from it. The context-only constructor leaves
 * it null, so no tint is applied. setTintColor can also be called later to recolor the spinner.
 */
package tv.belsario.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import tv.belsario.R;

/**
 * Indeterminate loading spinner with an optional tint color.
 */
public class BelsarioLoadingSpinner extends ProgressBar {

    /**
     * Set only by the constructors that receive attributes; it is still null when initView runs
     * from the context-only constructor.
     */
    private AttributeSet attributes;

    public BelsarioLoadingSpinner(Context context) {
        super(context);
        initView();
    }

    public BelsarioLoadingSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        attributes = attrs;
        initView();
    }

    public BelsarioLoadingSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attributes = attrs;
        initView();
    }

    protected void initView() {
        Drawable drawable = getResources().getDrawable(R.drawable.loading_spinner);
        setIndeterminateDrawable(drawable);
        this.setIndeterminate(true);

        // Adding tintColor
        if(null != attributes) {
            TypedArray ta = getContext().obtainStyledAttributes(attributes, R.styleable.VZBTintView);
            // When the attribute is absent the color is 0. Under SRC_ATOP, a fully transparent
            // source leaves the drawable's pixels as they were drawn.
            int tintColor = ta.getColor(R.styleable.VZBTintView_vzb_tintColor, 0);
            ta.recycle();
            setTintColor(tintColor);
        }
    }

    public void setTintColor(int color){
        // mutate() lets the color filter change this view's drawable state without altering other
        // drawables loaded from the same resource. SRC_ATOP recolors only pixels the spinner
        // already covers and keeps its alpha shape.
        getIndeterminateDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
