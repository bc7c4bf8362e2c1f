/*
 * An image button with two optional source colours, a normal one and a checked one, read from
 * VZBButton attributes. Construction reads them, runs ViewTintHelper and applies the normal
 * filter. setChecked swaps between the two filters. Every image setter reapplies the normal filter
 * so a new image takes the colour. setEnabled fades the alpha instead of changing it at once.
 */
package tv.belsario.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.ImageButton;

import tv.belsario.R;
import tv.belsario.ui.styling.ViewTintHelper;

public class BelsarioImageButton extends ImageButton {

    private boolean checked;
    /**
     * 0 means "not set" for both colours. An attribute that resolves to colour 0 is treated as
     * unset.
     */
    private int srcColor = 0;
    private int checkedSrcColor = 0;

    public BelsarioImageButton(Context context) {
        this(context, null);
    }

    public BelsarioImageButton(Context context, AttributeSet attrs) {
        // The default style comes from the same R.attr.vzb_buttonStyle theme attribute used
        // elsewhere, so both button kinds can share one style.
        this(context, attrs, R.attr.vzb_buttonStyle);
    }

    public BelsarioImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BelsarioImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void applyColorFilter() {
        if (getDrawable() != null && srcColor != 0) {
            getDrawable().mutate().setColorFilter(srcColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void applyCheckedColorFilter() {
        if (getDrawable() != null && checkedSrcColor != 0) {
            getDrawable().mutate().setColorFilter(checkedSrcColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Public, so it can be called again. Only attributes that have a value overwrite the stored
     * colours, and the rest keep their previous values.
     */
    public void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.VZBButton, defStyleAttr, defStyleRes );
        int N = a.getIndexCount();
        int attribute;
        for (int i = 0; i < N; i++) {
            attribute = a.getIndex(i);
            if ( R.styleable.VZBButton_vzb_srcColor == attribute ) {
                srcColor = a.getColor(attribute, srcColor);
            } else if (R.styleable.VZBButton_vzb_checkedSrcColor == attribute) {
                checkedSrcColor = a.getColor(attribute, checkedSrcColor);
            }
        }
        a.recycle();

        // The tint helper runs first, and the normal source filter is applied after it.
        ViewTintHelper.applyTint(this, attrs, defStyleAttr, defStyleRes );
        applyColorFilter();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            // With checkedSrcColor 0, whatever filter is already there is left unchanged.
            applyCheckedColorFilter();
        } else if (srcColor == 0 && checkedSrcColor != 0 && getDrawable() != null) {
            // Without a normal colour there is no filter to put back, so the checked one is cleared.
            getDrawable().mutate().clearColorFilter();
        } else {
            applyColorFilter();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The fade starts only on a real change, so repeated calls do not restart it. cancel()
        // stops a fade still running before the opposite one starts. For example, disabling fades
        // to 0.45 over 300 ms.
        if (isEnabled() != enabled) {
            animate().cancel();
            if (enabled) {
                animate().alpha(1f).setDuration(300);
            } else {
                animate().alpha(0.45f).setDuration(300);
            }
        }
        super.setEnabled(enabled);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Each image setter applies the normal colour even while the button is checked; call
        // setChecked(true) again to get the checked colour back.
        super.setImageBitmap(bm);
        applyColorFilter();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyColorFilter();
    }

    @Override
    public void setImageIcon(Icon icon) {
        super.setImageIcon(icon);
        applyColorFilter();
    }

}
