/*
 * Shows the session status for one device: a status label, the device's info, a spinner, an audio
 * slider and a disconnect button. setState maps each ScreenSession.State to a label and a button
 * caption, and starts or stops the spinner. setDevice passes the device to the info view and the
 * device's controller to the slider. setIsPlayingVideo switches the view to the connected state
 * when playback is reported. The label's text appearance can come from the statusLabelStyle
 * attribute.
 */
package tv.belsario.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.widget.TextViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import tv.belsario.R;
import tv.belsario.devices.control.session.ScreenSession;
import tv.belsario.devices.model.screen.DeviceInstance;

public class DeviceStatusView extends FrameLayout {

    private BelsarioTextView statusLabel;
    private DeviceInfoView deviceInfo;
    private BelsarioAnimatedIconView spinner;
    private AudioControlSeekBar audioSlider;
    private BelsarioButton disconnectButton;

    private boolean isPlaying;

    public DeviceStatusView(@NonNull Context context) {
        this(context, null);
    }

    public DeviceStatusView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_deviceStatusViewStyle);
    }

    public DeviceStatusView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }


    private void init(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_device_status, this);
        statusLabel = (BelsarioTextView) findViewById(R.id.devicestatus_connection_status);
        deviceInfo = (DeviceInfoView) findViewById(R.id.devicestatus_device_info);
        spinner = (BelsarioAnimatedIconView) findViewById(R.id.devicestatus_spinner);
        spinner.setStyle(BelsarioAnimatedIconView.Style.DEFAULT);
        audioSlider = (AudioControlSeekBar) findViewById(R.id.devicestatus_audio_control_slider);
        disconnectButton = (BelsarioButton) findViewById(R.id.devicestatus_disconnect_button);
        // This caption lasts only until the first setState call, which always rewrites it.
        disconnectButton.setText("Disconnect");

        readAttributes(context, attrs, defStyleAttr, defStyleRes);
        if(isInEditMode()){
            statusLabel.setText("Connected To");
            disconnectButton.setText("Disconnect");
        }
    }


    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Resources.Theme theme =  context.getTheme();
        final TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.VZBDeviceStatusView, defStyleAttr, defStyleRes);
        int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            if (R.styleable.VZBDeviceStatusView_vzb_statusLabelStyle == attr) {
                // -1 means no resource was given, in which case the label keeps its inflated
                // appearance.
                int statusLabelStyle = a.getResourceId(attr, -1);
                if (-1 != statusLabelStyle) {
                    TextViewCompat.setTextAppearance(statusLabel, statusLabelStyle);
                }
            }
        }

        a.recycle();
    }


    public void setSliderVisible(boolean sliderVisible) {
        audioSlider.setVisibility(sliderVisible ? VISIBLE : GONE);
    }

    public void setDevice(DeviceInstance device) {
        // A null device is ignored, leaving the previous device info and slider controller in
        // place.
        if(device == null) return;

        deviceInfo.setDevice(device);
        audioSlider.setDeviceController(device.deviceController);
    }


    /**
     * Only true changes what is shown; false is recorded, but the label and button stay as last
     * set.
     */
    public void setIsPlayingVideo(boolean playing) {
        this.isPlaying = playing;
        if(playing){
            setState(ScreenSession.State.SCREEN_CONNECTED);
        }
    }
    public void setOnDisconnectionButtonClickListener(OnClickListener onClick) {
        disconnectButton.setOnClickListener(onClick);
    }

    /**
     * Every state sets the button caption, which reads Disconnect only when connected and Cancel
     * otherwise. Disconnected and phone-connected leave the spinner as it was. Any state not
     * listed falls to the default, reading Connecting To with the spinner shown.
     */
    public void setState(ScreenSession.State appState)
    {
        String statusText;
        String buttonText = "Cancel";

        switch (appState)
        {
            case SCREEN_SELECTED:
                statusText = "Selected";
                showSpinner();
                break;
            case SCREEN_POWER_ON_STARTED:
                statusText = "Powering On";
                showSpinner();
                break;
            case SCREEN_PAIRING_STARTED:
                statusText = "Pairing With";
                showSpinner();
                break;
            case SCREEN_INSTALL_STARTED:
                statusText = "Installing App On";
                showSpinner();
                break;
            case SCREEN_APP_LAUNCH_STARTED:
                statusText = "Launching App On";
                showSpinner();
                break;
            case SCREEN_CONNECTION_STARTED:
                statusText = "Connecting To";
                showSpinner();
                break;
            case SCREEN_CONNECTED:
                statusText = "Connected To";
                buttonText = "Disconnect";
                hideSpinner();
                break;
            case DISCONNECTED:
            case PHONE_CONNECTED:
                statusText = "Not Connected";
                break;
            default:
                statusText = "Connecting To";
                showSpinner();
                break;
        }
        this.statusLabel.setText(statusText);
        this.disconnectButton.setText(buttonText);
    }

    /**
     * The visibility check stops repeated calls from restarting the animation while it runs.
     */
    private void showSpinner() {
        if (spinner.getVisibility() != View.VISIBLE) {
            spinner.setVisibility(View.VISIBLE);
            spinner.startAnimating();
        }
    }

    /**
     * Acts only when the spinner is not already GONE, so each stop pairs with an earlier start.
     */
    private void hideSpinner() {
        if (spinner.getVisibility() != View.GONE) {
            spinner.setVisibility(View.GONE);
            spinner.stopAnimating();
        }
    }
}
