/*
 * A placeholder device-list row that cycles through four device-type icons and labels while a scan
 * runs. It calls a timeout callback after a given number of seconds. start sets the countdown and
 * posts a tick on a Handler one second later. Each tick decrements the countdown, and while it is
 * positive it shows the next device and reposts itself. At zero it runs onTimeout and stops
 * reposting. stop removes the pending tick and hides the row.
 */
package tv.belsario.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.belsario.R;
import tv.belsario.devices.info.types.DeviceType;
import tv.belsario.utils.Logger;

public class BelsarioDeviceListScanningView extends FrameLayout {

    private final String tag = this.getClass().getSimpleName();

    private ImageView iconView;
    private TextView nameView;
    private ProgressBar loadingBar;
    private TextView typeView;

    /**
     * Created in init with new Handler(), so it is bound to the Looper of the thread that builds
     * the view, and ticks run there.
     */
    private Handler handler;
    private Runnable onTimeout;

    private int countdown;
    /**
     * Position in deviceTypes of the next type to show. It wraps by modulus and is never reset, so
     * a restart continues the rotation.
     */
    private int index = 0;

    /**
     * Display order of the rotation. ROKU is shown first, at construction.
     */
    private DeviceType[] deviceTypes = new DeviceType[]{
            DeviceType.ROKU,
            DeviceType.FIRETV,
            DeviceType.CHROMECAST,
            DeviceType.SAMSUNGTV_SMART,
    };

    public BelsarioDeviceListScanningView(Context context) {
        super(context);
        init(context);
    }

    public BelsarioDeviceListScanningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BelsarioDeviceListScanningView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BelsarioDeviceListScanningView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        View v = inflate(context, R.layout.layout_device_list_item, this);
        iconView = v.findViewById(R.id.deviceListItem_iconView);
        nameView = v.findViewById(R.id.deviceListItem_friendlyNameTextView);
        typeView = v.findViewById(R.id.deviceListItem_deviceTypeTextView);
        loadingBar = v.findViewById(R.id.device_loadingBar);
        loadingBar.setVisibility(VISIBLE);
        // Hides the divider while keeping its space, so the row keeps the list item's height.
        v.findViewById(R.id.divider).setVisibility(INVISIBLE);

        handler = new Handler();

        // Shows the first type at construction with no animation, which leaves index at 1.
        showNextDevice(false);
    }

    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (getContext() == null) {
                return;
            }
            countdown--;
            Logger.d(tag, "Scanning devices countdown=" + countdown);
            // For example, start(3): the tick at 1 s gives 2 and shows the next device, the tick
            // at 2 s gives 1 and shows another, and the tick at 3 s gives 0 and runs onTimeout. A
            // timeout of 0 or less still waits one tick, because the countdown drops below 1 on
            // the first run.
            if (countdown > 0) {
                showNextDevice(false);
                handler.postDelayed(countdownRunnable, 1000);
            } else {
                // With no timeout runnable set, the countdown just ends and the row stays visible.
                if (onTimeout != null) {
                    onTimeout.run();
                }
            }
        }
    };

    private void showNextDevice(boolean animate) {
        DeviceType deviceType = deviceTypes[index];
        // With four types the index runs 0, 1, 2, 3, 0, and so on.
        index = (index + 1) % deviceTypes.length;

        Drawable drawable;
        switch (deviceType) {
            case ROKU:
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_roku_active);
                break;
            case CHROMECAST:
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_chromecast_active);
                break;
            case FIRETV:
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_firetv_active);
                break;
            case SAMSUNGTV_SMART:
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_samsung_active);
                break;
            // Reached only if deviceTypes gains a type not listed above; that type then gets the
            // Roku icon.
            default:
                drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_roku_active);
                break;
        }

        iconView.setImageDrawable(drawable);
        nameView.setText("Finding TV devices near you");
        typeView.setText(deviceType.getDisplayName().toUpperCase());

        if (animate) {
            Animation animationIcon = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top_down);
            animationIcon.setDuration(500);

            Animation animationType = AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_in_left);
            animationType.setDuration(500);

            iconView.startAnimation(animationIcon);
            typeView.startAnimation(animationType);
        }
    }

    public void stop() {
        // Leaves countdown and index as they are. The next start sets a fresh countdown.
        handler.removeCallbacks(countdownRunnable);
        setVisibility(GONE);
    }

    public void start(long secondsTimeout) {
        setVisibility(VISIBLE);
        // The cast keeps only the low 32 bits, so values beyond the int range wrap.
        countdown = (int) secondsTimeout;
        // A restart drops the pending tick, so only one countdown runs.
        handler.removeCallbacks(countdownRunnable);
        handler.postDelayed(countdownRunnable, 1000);
    }

    public void setTimeoutOnFinishedRunnable(Runnable onTimeout) {
        // May be set before or after start, as long as it is set before the countdown reaches
        // zero. Null disables the callback.
        this.onTimeout = onTimeout;
    }
}
