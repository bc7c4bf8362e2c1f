/*
 * A button that applies a typeface and a tint from theme attributes when it is built. It first
 * reads VZBTypefacedView for a font name and passes it to FontLoader. It then reads VZBButton to
 * pick one of two tint paths. If any VZBButton attribute has a value, ViewTintHelper does the
 * tinting. Otherwise only the background is colour-filtered from VZBTintView.
 */
package tv.belsario.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import tv.belsario.R;
import tv.belsario.helpers.FontLoader;
import tv.belsario.ui.styling.ViewTintHelper;

public class BelsarioButton extends AppCompatButton {

    private boolean tintApplied;

    public BelsarioButton(Context context) {
        this(context, null);
    }

    public BelsarioButton(Context context, AttributeSet attrs) {
        // With no explicit style, the theme attribute R.attr.vzb_buttonStyle gives the default
        // style, so a theme can style every such button in one place.
        this(context, attrs, R.attr.vzb_buttonStyle);
    }

    public BelsarioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        tintApplied = false;
        // No default style resource is passed (0), so a value missing from the XML and from the
        // vzb_buttonStyle style falls back to the theme.
        applyStyle(context, attrs, defStyle, 0);
    }

    public void applyStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        /**
         * Verify if the view is being instantiated in the layout editor.
         */
        if ( isInEditMode() ) return;

        // The edit-mode check above returns before any attribute is read, so the layout preview
        // shows the button with no typeface or tint.
        Resources.Theme theme = context.getTheme();
        final TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.VZBTypefacedView, defStyleAttr, defStyleRes );

        final int N = a.getIndexCount();
        // getIndexCount covers only attributes that actually have a value, so the loop sees
        // vzb_typeface only when it is set somewhere. If FontLoader returns null, the inherited
        // typeface stays.
        for (int i = 0; i < N; i++) {
            int attribute = a.getIndex(i);
            if ( R.styleable.VZBTypefacedView_vzb_typeface == attribute ) {
                String fontName = a.getString(R.styleable.VZBTypefacedView_vzb_typeface);
                Typeface typeface = FontLoader.loadTypeface(context, fontName );
                if ( typeface != null ) {
                    setTypeface(typeface);
                }
            }
        }
        a.recycle();

        /**
         * If any VZBButton attributes are set, tinting is left to the tint helper.
         */
        TypedArray b = theme.obtainStyledAttributes(attrs, R.styleable.VZBButton, defStyleAttr, defStyleRes );

        // True as soon as one VZBButton attribute has a value from the XML, the style or the
        // theme. A single srcColor is enough to route everything through the tint helper.
        tintApplied = b.getIndexCount() > 0;

        b.recycle();

        if ( tintApplied ) {
            ViewTintHelper.applyTint(this, attrs, defStyleAttr, defStyleRes );
        }
        else {
            /**
             * Otherwise tint the background from the VZBTintView attributes.
             */
            final TypedArray c = context.obtainStyledAttributes(attrs, R.styleable.VZBTintView, defStyleAttr, defStyleRes);
            // A default of 0 means "no colour". A colour that really resolves to 0 (fully
            // transparent) is treated the same way and skips the filter.
            final int backgroundTintColor = c.getColor(R.styleable.VZBTintView_vzb_tintBackgroundColor, 0);
            c.recycle();
            if (getBackground() != null && backgroundTintColor != 0) {
                // mutate() keeps the filter from reaching other views that share this drawable's
                // constant state. SRC_ATOP swaps in the colour while keeping the background's own
                // alpha shape.
                getBackground().mutate().setColorFilter(backgroundTintColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
