/*
 * Shows a companion image card beside a playing ad, driven by repeated update calls that carry the
 * ad's status. The first update after a hide checks the status and starts an asynchronous
 * ImageLoader fetch. On success it sets the bitmap and a click-through that opens the ad's URL.
 * Later updates slide the card in once the image exists and the position is past 1. While the card
 * is visible, each update shows the time remaining. hide clears the image and listener, slides out
 * and sets GONE. The canShow and readyForNew flags make the fetch and the clearing alternate.
 */
package tv.belsario.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import tv.belsario.R;
import tv.belsario.devices.control.player.ads.status.AdStatus;
import tv.belsario.helpers.ImageLoader;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.StringUtils;
import tv.belsario.utils.BelsarioError;

public class BelsarioCompanionCardView extends FrameLayout {

    private static final String LOG_TAG = BelsarioCompanionCardView.class.getSimpleName();
    BelsarioImageView image;
    BelsarioTextView text;

    /**
     * update flips these to (false, true) and hide flips them back to (true, false). So a second
     * update before hide never refetches, and a second hide never clears or animates again.
     */
    boolean canShow = true;
    boolean readyForNew = true;

    public BelsarioCompanionCardView(Context context) {
        super(context);
        init();
    }

    public BelsarioCompanionCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BelsarioCompanionCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BelsarioCompanionCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private boolean isAdValid(AdStatus status) {
        Logger.v(LOG_TAG, status.toString());
        // The literal "UNKNOWN" counts as no image, the same as null or an empty URL.
        return status.companionImageUrl != null && !status.companionImageUrl.isEmpty() && !status.companionImageUrl.equals("UNKNOWN");
    }

    private void init() {
        inflate(getContext(), R.layout.view_companion_card, this);
        image = findViewById(R.id.companion_image);
        text = findViewById(R.id.companion_text);
    }

    private boolean shouldShow(AdStatus status) {
        // The card appears only from GONE, only once a bitmap has arrived, and only when position
        // is above 1. Position 1 keeps it hidden and position 2 lets it show. A fetch that never
        // succeeds keeps the card hidden.
        return getVisibility() == GONE
                && image.getDrawable() != null
                && status.position > 1;
    }

    private void show() {
        Logger.v(LOG_TAG, "showing companion card");
        setVisibility(VISIBLE);
        slideIn();
    }

    private void slideIn() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
        animation.setDuration(500);
        startAnimation(animation);
    }

    private void slideOut() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
        animation.setDuration(300);
        startAnimation(animation);
    }

    private void setClickListener(AdStatus status) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is parsed when the card is tapped, not when the listener is set. Status
                // is read from the captured parameter.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(status.clickThroughUrl));
                getContext().startActivity(browserIntent);
            }
        });
    }

    private void setImageAndClickThrough(final AdStatus status) {
        if (isAdValid(status)) {
            Logger.v(LOG_TAG, "Fetching companion card");
            ImageLoader.loadBitmap(status.companionImageUrl, new ICommandCallback<Bitmap>() {
                @Override
                public void onFailure(BelsarioError error) {

                }

                @Override
                public void onSuccess(Bitmap response) {
                    Logger.v(LOG_TAG, "Companion card fetched");
                    image.setImageBitmap(response);
                    // The click-through is attached only after the image arrives, so the card is
                    // never tappable without an image.
                    setClickListener(status);
                }
            });
        } else {
            Logger.v(LOG_TAG, "Companion card not available");
        }
    }

    public void hide() {
        Logger.v(LOG_TAG, "Clearing companion card");
        if (readyForNew) {
            readyForNew = false;
            canShow = true;
            // The next ad starts without this ad's image and click-through.
            image.setImageDrawable(null);
            setOnClickListener(null);
            slideOut();
        }
        // Runs even when readyForNew is false, so a repeated hide only logs and keeps the card
        // GONE.
        setVisibility(GONE);
    }

    public void update(AdStatus status) {
        if (canShow) {
            canShow = false;
            readyForNew = true;
            // Only the first update of a cycle starts a fetch. The bitmap arrives later through
            // the callback, so shouldShow is usually false on this same call.
            setImageAndClickThrough(status);
        }
        if (shouldShow(status)) {
            show();
        }
        if (getVisibility() == VISIBLE) {
            // Remaining time is duration minus position. For example, duration 30 and position 12
            // pass 18 to getDisplayTimeText. Because show() sets VISIBLE just above, the text is
            // filled on the same call that reveals the card.
            text.setText("Ad: " + StringUtils.getDisplayTimeText(status.duration - status.position));
        }
    }
}
