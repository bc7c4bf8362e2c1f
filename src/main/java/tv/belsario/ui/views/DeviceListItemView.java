/*
 * One row for a device list. It holds a DeviceInfoView plus an accessory area whose icon and two
 * progress bars show how that device relates to the current screen session. setDevice fills the
 * info view and then reads the SessionManager singleton to pick exactly one of five accessory
 * states, comparing devices by reference. The showAccessory attribute can hide the accessory area,
 * and after the attributes are read the row's theming is handed to ViewTintHelper.
 */
package tv.belsario.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import tv.belsario.R;
import tv.belsario.devices.adapters.tv.power.PowerOnChecker;
import tv.belsario.devices.control.session.ScreenSession;
import tv.belsario.devices.control.session.SessionManager;
import tv.belsario.devices.model.screen.DeviceInstance;
import tv.belsario.ui.theming.ViewTintHelper;

@SuppressWarnings("ViewConstructor")
public class DeviceListItemView extends FrameLayout {

    private DeviceInfoView deviceInfoView;
    private ViewGroup accessoryContainer;
    private ImageView accessoryIcon;
    /**
     * loadingBar is hidden with GONE, but turningOnBar is hidden with INVISIBLE, so the turning-on
     * bar keeps its space in the row even when not shown.
     */
    private ProgressBar loadingBar;
    private ProgressBar turningOnBar;

    public DeviceListItemView(@NonNull Context context) {
        this(context, null);
    }

    public DeviceListItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceListItemView(@NonNull Context context, @Nullable AttributeSet attrs,
                              @AttrRes int defStyleAttr) {
        super(context, attrs, R.attr.vzb_deviceListItemViewStyle);
        init(context, attrs, R.attr.vzb_deviceListItemViewStyle, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DeviceListItemView(@NonNull Context context, @Nullable AttributeSet attrs,
                              @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, R.attr.vzb_deviceListItemViewStyle, defStyleRes);
        init(context, attrs, R.attr.vzb_deviceListItemViewStyle, defStyleRes);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs,
                      @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        // Inflates into this view itself, so the lookups below find the row's own children.
        LayoutInflater.from(context).inflate(R.layout.view_device_list_item, this);
        deviceInfoView = (DeviceInfoView) findViewById(R.id.deviceListItem_deviceInfo);
        accessoryContainer = (ViewGroup) findViewById(R.id.deviceListItem_accessory);
        accessoryIcon = (ImageView) findViewById(R.id.deviceListItem_accessory_icon);
        loadingBar = (ProgressBar) findViewById(R.id.deviceListItem_loadingBar);
        turningOnBar = (ProgressBar) findViewById(R.id.deviceListItem_turningOn);

        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void readAttributes(@NonNull Context context, @Nullable AttributeSet attrs,
                                @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.VZBDeviceListItemView, defStyleAttr, defStyleRes);
        int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int index = a.getIndex(i);
            if (R.styleable.VZBDeviceListItemView_vzb_showAccessory == index) {
                // The accessory is shown unless the attribute is false. When the attribute is
                // absent, this branch never runs and the inflated visibility stays.
                boolean showAccessory = a.getBoolean(index, true);
                accessoryContainer.setVisibility(showAccessory ? VISIBLE : GONE);
            } else if (R.styleable.VZBDeviceListItemView_vzb_listItemStyle == index) {
            }
        }
        a.recycle();

        // Tinting covers the whole row and uses the same attribute and style sources as the lookup
        // above.
        ViewTintHelper.apply(this, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Each show method sets the accessory icon and both bars together. A row reused for another
     * device therefore never keeps a bar from its previous state.
     */
    private void showCheckbox() {
        this.accessoryIcon.setImageResource(R.drawable.clasp_ic_checkbox);
        this.loadingBar.setVisibility(View.GONE);
        this.turningOnBar.setVisibility(View.INVISIBLE);
    }

    private void showInactive() {
        this.accessoryIcon.setImageResource(R.drawable.clasp_ic_checkbox_inactive);
        this.loadingBar.setVisibility(View.GONE);
        this.turningOnBar.setVisibility(View.INVISIBLE);
    }

    private void showLoading() {
        this.accessoryIcon.setImageResource(R.drawable.clasp_ic_checkbox_inactive);
        this.loadingBar.setVisibility(View.VISIBLE);
        this.turningOnBar.setVisibility(View.INVISIBLE);
    }

    private void showPowerOn() {
        this.accessoryIcon.setImageResource(R.drawable.ic_tv_power_on);
        this.loadingBar.setVisibility(View.GONE);
        this.turningOnBar.setVisibility(View.VISIBLE);
    }

    /**
     * An off device shows the power-on icon only when it can be powered on. Otherwise it looks the
     * same as showInactive.
     */
    private void setOff(final boolean supportsPowerOn) {
        if (supportsPowerOn) {
            this.accessoryIcon.setImageResource(R.drawable.ic_tv_power_on);
        } else {
            this.accessoryIcon.setImageResource(R.drawable.clasp_ic_checkbox_inactive);
        }
        this.loadingBar.setVisibility(View.GONE);
        this.turningOnBar.setVisibility(View.INVISIBLE);
    }

    /**
     * The checks run in order and the first match wins. The connected device gets the checkbox;
     * the selected device gets the loading bar unless power-on has started; the selected device
     * during power-on gets the turning-on bar; an off device gets the off state; anything else is
     * inactive. For example, a selected device in SCREEN_POWER_ON_STARTED fails the second test
     * and reaches showPowerOn.
     */
    public void setDevice(DeviceInstance device) {
        this.deviceInfoView.setDevice(device);

        // Identity comparison: the row matches only when it holds the same DeviceInstance object
        // as the session.
        if (SessionManager.getInstance().getConnectedDevice() == device) {
            showCheckbox();
        } else if (SessionManager.getInstance().getSelectedDevice() == device &&
                SessionManager.getInstance().getState() != ScreenSession.State.SCREEN_POWER_ON_STARTED) {
            showLoading();
        } else if (SessionManager.getInstance().getState() == ScreenSession.State.SCREEN_POWER_ON_STARTED &&
                SessionManager.getInstance().getSelectedDevice() == device) {
            showPowerOn();
        } else if (device.isOff()) {
            // A PowerOnChecker is built on each call, and only for devices that report they are
            // off.
            boolean showTVPowerOn = (new PowerOnChecker(this.getContext()).canPowerOn(device));
            setOff(showTVPowerOn);
        } else {
            showInactive();
        }
    }
}
