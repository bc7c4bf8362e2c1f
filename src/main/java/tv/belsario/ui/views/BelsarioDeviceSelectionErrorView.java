/*
 * Fallback panel for device selection that shows either a "no devices" or a "no Wi-Fi" message.
 * The choice depends on NetworkUtils.isWifiAvailable. The check runs each time the view is made
 * visible through the setVisibility override. Clicks on the learn-more button go to a listener the
 * caller supplies.
 */
package tv.belsario.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import tv.belsario.R;
import tv.belsario.utils.NetworkUtils;

public class BelsarioDeviceSelectionErrorView extends FrameLayout {

    private BelsarioImageView iconView;
    private TextView titleView;
    private TextView bodyView;
    private Button learnMoreButton;

    public BelsarioDeviceSelectionErrorView(Context context) {
        super(context);
        init(context);
    }

    public BelsarioDeviceSelectionErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BelsarioDeviceSelectionErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BelsarioDeviceSelectionErrorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * The title, body, icon and content description change together, so the accessibility text
     * always matches the message on screen.
     */
    private void updateContent() {
        if (NetworkUtils.isWifiAvailable()) {
            setContentDescription(getResources().getString(R.string.no_devices_screen));
            titleView.setText(getContext().getString(R.string.no_devices_title));
            bodyView.setText(getContext().getString(R.string.no_devices_body));
            iconView.setImageResource(R.drawable.ic_no_device);
        } else {
            setContentDescription(getResources().getString(R.string.no_wifi_screen));
            titleView.setText(getContext().getString(R.string.no_wifi_title));
            bodyView.setText(getContext().getString(R.string.no_wifi_body));
            iconView.setImageResource(R.drawable.ic_no_wifi);
        }
    }

    private void init(Context context) {
        View v = inflate(context, R.layout.layout_device_list_error_fallback, this);
        titleView = v.findViewById(R.id.deviceSelectionError_titleTextView);
        bodyView = v.findViewById(R.id.deviceSelectionError_bodyTextView);
        iconView = v.findViewById(R.id.deviceSelectionError_iconView);
        learnMoreButton = v.findViewById(R.id.deviceSelectionError_learnMoreButton);
    }

    public void setOnButtonClickListener(OnClickListener listener) {
        // Passing null removes the listener from the learn-more button.
        learnMoreButton.setOnClickListener(listener);
    }

    @Override
    public void setVisibility(int visibility) {
        // The network check runs only when the view switches to VISIBLE. A Wi-Fi change while the
        // panel is already showing appears only after it is hidden and shown again.
        if (visibility == VISIBLE) {
            updateContent();
        }
        // The content is updated before the superclass applies the visibility, so the panel never
        // shows stale text.
        super.setVisibility(visibility);
    }
}
