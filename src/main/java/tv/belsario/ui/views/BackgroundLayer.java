/*
 * Lays a full-size image view under its other children and sets it up from XML attributes or
 * through setters with a color, an image URL, a drawable or a resource. init adds the image view
 * at index 0 so children added later draw over it, then applies the styled attributes and finally
 * any raw android:scaleType. Until a scale type is given, the image is center-cropped.
 */
package tv.belsario.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.imaging.BitmapDecoder;

public class BackgroundLayer extends RelativeLayout {

    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";
    /**
     * Indexed by the integer value read for android:scaleType, so 0 selects MATRIX and 6 selects
     * CENTER_CROP; the order must not change.
     */
    private static final ImageView.ScaleType[] SCALE_TYPES = {
            ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_XY,
            ImageView.ScaleType.FIT_START,
            ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_END,
            ImageView.ScaleType.CENTER,
            ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE
    };

    private BelsarioImageView backgroundImage;

    public BackgroundLayer(Context context) {
        this(context, null);
    }

    public BackgroundLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The defStyle argument reaches only the superclass; the styled attributes are always resolved
     * against vzb_backgroundLayerStyle.
     */
    public BackgroundLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, R.attr.vzb_backgroundLayerStyle, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Create the belsario image view and attach it a layout frame
        backgroundImage = new BelsarioImageView(context);

        // Make sure to not distort the image
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // MATCH_PARENT on both axes makes the image cover the whole layer.
        LayoutParams backgroundImageLayoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(backgroundImage, 0, backgroundImageLayoutParams);

        applyAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Only attributes actually set are visited, so when both an image URL and a drawable are
        // given, both are applied to the same image view in index order. The TypedArray is
        // recycled once the loop ends, before the raw attribute is read.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBBackgroundLayer, defStyleAttr, defStyleRes);
        final int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            if (R.styleable.VZBBackgroundLayer_vzb_color == attr) {
                // This color goes to the layer itself only; setColor also paints the image view's
                // background.
                this.setBackgroundColor(a.getColor(attr, 0));
            } else if (R.styleable.VZBBackgroundLayer_vzb_imageUrl == attr) {
                this.setImageURL(a.getString(attr));
            } else if (R.styleable.VZBBackgroundLayer_vzb_drawable == attr) {
                this.setImageResId(a.getResourceId(attr, 0));
            }
        }
        a.recycle();

        // android:scaleType is read raw from the attribute set after the styled attributes. -1
        // means it is absent, as it is without an attribute set, which leaves the CENTER_CROP set
        // in init.
        int scaleType = attrs == null ? -1 : attrs.getAttributeIntValue(ANDROID_NAMESPACE, "scaleType", -1);
        // Valid values run from 0 to 7, the indexes of SCALE_TYPES.
        if (scaleType >= 0) {
            backgroundImage.setScaleType(SCALE_TYPES[scaleType]);
        }



    }

    /**
     * Decodes against the full display width and height from the shared BelsarioContext, since this
     * view has not been measured while its attributes are applied.
     */
    private void setImageResId(int id) {
        // The resources and display metrics come from the shared BelsarioContext rather than from
        // the context passed to the constructor.
        Resources r = BelsarioContext.getInstance().getContext().getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        backgroundImage.setImageBitmap(BitmapDecoder.decodeResource(r, id, width, height));
    }

    /**
     * Paints both the layer and the image view, so the color shows wherever the image leaves
     * transparent or uncovered space.
     */
    public void setColor(@ColorInt int color) {
        backgroundImage.setBackgroundColor(color);
        this.setBackgroundColor(color);
    }

    public void setImageDrawable(Drawable drawable) {
        backgroundImage.setImageDrawable(drawable);
    }

    public void setImageDrawble(@DrawableRes int drawable) {
        backgroundImage.setImageResource(drawable);
    }

    public void setImageURL(String url) {
        backgroundImage.setImageUrl(url);
    }
}
