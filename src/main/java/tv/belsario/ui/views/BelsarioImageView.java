/*
 * An image view that tints its image and background from VZBTintView attributes. It keeps the
 * image colour and an alpha, and reapplies them when setImageResource swaps the drawable. It also
 * loads remote images through ImageLoader and posts the results back to the view. Attributes are
 * read only when the view is built with an AttributeSet.
 */
package tv.belsario.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.ImageView;

import tv.belsario.R;
import tv.belsario.helpers.ImageLoader;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class BelsarioImageView extends ImageView {

    private static String TAG = BelsarioImageView.class.getSimpleName();

    /**
     * 0 means no stored tint. The value is set only from the XML, and only when a drawable exists
     * at construction.
     */
    private int tintColor = 0;
    /**
     * An alpha from 0 to 255 applied to the drawable and background. It defaults to fully opaque.
     */
    private int tintAlpha = 255;

    private AttributeSet attributes;

    public BelsarioImageView(Context context) {
        super(context);
        applyAttributes();
    }

    public BelsarioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attributes = attrs;
        applyAttributes();
    }

    public BelsarioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.attributes = attrs;
        applyAttributes();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BelsarioImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.attributes = attrs;
        applyAttributes();
    }

    private void applyTintColor(Drawable drawable) {
        drawable.mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
    }

    private void readTintAttributes() {
        // This call does not pass the constructor's defStyleAttr, so values come only from the XML
        // attributes, an explicit style and the theme.
        final TypedArray a = getContext().obtainStyledAttributes(attributes, R.styleable.VZBTintView);
        final int tintColor = a.getColor(R.styleable.VZBTintView_vzb_tintColor, 0);
        final int backgroundTintColor = a.getColor(R.styleable.VZBTintView_vzb_tintBackgroundColor, 0);
        final float tintAlpha = a.getFloat(R.styleable.VZBTintView_vzb_tintAlpha, 1.0f);

        // The fraction is scaled and truncated; for example, 0.5 gives 127.
        this.tintAlpha = (int) (255 * tintAlpha);
        a.recycle();

        if (getBackground() != null) {
            if (backgroundTintColor != 0) {
                // Only the drawable's colour is stored for later images; the background's is
                // applied here alone.
                getBackground().mutate().setColorFilter(backgroundTintColor, PorterDuff.Mode.SRC_ATOP);
            }
            // Applied even when no background colour is set. With the default 1.0 this sets 255.
            applyTintAlpha(getBackground());
        }

        if (getDrawable() != null) {
            // If the XML gives no src, tintColor is never stored, so later images set through
            // setImageResource get a transparent SRC_ATOP filter that leaves their colours alone.
            if (tintColor != 0) {
                this.tintColor = tintColor;
                applyTintColor(getDrawable());
            }
            applyTintAlpha(getDrawable());
        }
    }

    private void applyTintAlpha(Drawable drawable) {
        drawable.mutate().setAlpha(tintAlpha);
    }

    void applyAttributes() {
        if (attributes != null) {
            readTintAttributes();
        }
    }

    public void setImageWithTint(Drawable drawable, int tintColor) {
        setImageDrawable(drawable);
        // setTint filters only the current drawable and does not store the colour, so a later
        // setImageResource goes back to the colour stored from the XML.
        setTint(tintColor);
    }

    public void setImageWithOptionalTint(Drawable drawable, boolean hasTint) {
        setImageDrawable(drawable);

        // Applies the stored XML colour and alpha, not a colour passed in.
        if (hasTint) {
            applyTintColor(getDrawable());
            applyTintAlpha(getDrawable());
        }
    }

    public void loadImage(String url, final ICommandCallback<Bitmap> callback) {
        // Both outcomes are posted back through View.post, so the callback runs on the UI thread.
        // With no callback, success fills the view and failure is dropped.
        ImageLoader.loadBitmap(url, new ICommandCallback<Bitmap>() {
            @Override
            public void onFailure(final BelsarioError error) {
                BelsarioImageView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(error);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final Bitmap response) {
                BelsarioImageView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            // setImageBitmap is not overridden here, so this image gets no stored
                            // tint or alpha.
                            BelsarioImageView.this.setImageBitmap(response);
                        } else {
                            callback.onSuccess(response);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setAlpha(float alpha) {
        if (getDrawable() != null) {
            // Changes only the drawable's alpha. The superclass is not called, so the view's own
            // alpha and its background stay as they are; for example, 0.45 gives 114. With no
            // drawable nothing changes.
            getDrawable().mutate().setAlpha((int) (alpha*255));
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Reapplies the stored tint and alpha, because a new resource replaces the filtered
        // drawable. Resource 0 clears the image and leaves nothing to tint.
        if (getDrawable() != null) {
            applyTintColor(getDrawable());
            applyTintAlpha(getDrawable());
        }
    }

    public void setImageUrl(String url) {
        // Loading and setting the image are left to ImageLoader.loadInto.
        ImageLoader.loadInto(this, url);
    }

    public void setTint(int tintColor) {
        if (getDrawable() != null) {
            getDrawable().mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
