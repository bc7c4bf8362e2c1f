/*
 * Extends BelsarioImageView so that a URL load reports its bitmap or error to the caller's
 * callback on the view's UI thread, and logs drawable and view sizes after each layout. onMeasure
 * records the measured size in two fields, and the remaining overrides pass straight through to
 * the parent class.
 */
package tv.belsario.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import tv.belsario.imaging.ImageLoader;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class AspectRatioImageView extends BelsarioImageView {

    private static final String TAG = "AspectRationImageView";

    private int measuredHeight;
    private int measuredWidth;

    public AspectRatioImageView(Context context) {
        this(context, null);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Picks layout parameters from the drawable's shape: a landscape or square drawable, say 1920
     * by 1080, fills the parent's height and wraps its width, while a portrait one fills the width
     * and wraps the height. Without layout parameters nothing changes.
     */
    private void updateLayoutMode(int drawableWidth, int drawableHeight) {
        if (getLayoutParams() != null) {
            if (drawableWidth >= drawableHeight) {
                getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
                getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
            } else {
                getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
            }
        }
    }

    @Override
    public void setImageWithTint(Drawable drawable, @ColorInt int tintColor) {
        super.setImageWithTint(drawable, tintColor);
    }

    @Override
    public void setImageWithOptionalTint(Drawable drawable, boolean hasTint) {
        super.setImageWithOptionalTint(drawable, hasTint);
    }

    /**
     * Each result from ImageLoader is posted to this view's message queue, so the caller's
     * callback runs on the UI thread whatever thread ImageLoader reports from; a null callback
     * drops the result.
     */
    @Override
    public void loadImage(String url, final ICommandCallback<Bitmap> callback) {
        ImageLoader.load(url, new ICommandCallback<Bitmap>(){

            public void onBitmap(final Bitmap bitmap) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(bitmap);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final BelsarioError error) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(error);
                        }
                    }
                });
            }

            // Success is routed through onBitmap, so a bitmap and a failure take the same posting
            // path.
            @Override
            public void onSuccess(Bitmap bitmap) {
                onBitmap(bitmap);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        float viewHeight = getMeasuredHeight();
        float viewWidth = getMeasuredWidth();

        float imageHeight = 0;
        float imageWidth = 0;
        // A view with no drawable logs 0 by 0 for the image size.
        if (getDrawable() != null) {
            imageHeight = getDrawable().getIntrinsicHeight();
            imageWidth = getDrawable().getIntrinsicWidth();
        }

        Logger.d(TAG, String.format("onLayout() (h)x(w) - \n\tdrawable: %fx%f \n\tview: %fx%f", imageHeight, imageWidth, viewHeight, viewWidth));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredHeight = getMeasuredHeight();
        measuredWidth = getMeasuredWidth();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    /**
     * Passes the view itself to ImageLoader rather than a callback, so no result is reported to
     * the caller here.
     */
    @Override
    public void setImageUrl(String url) {
        ImageLoader.load(this, url);
    }
}
