/*
 * Builds a vertical stack of up to four player widgets: device details, playback buttons, video
 * seek bar and audio seek bar. Their order comes from an integer array resource named by the
 * widgetOrder attribute. The array is looked up in the app context's resources first and in this
 * view's resources second, and each recognised id adds one new child with that id, while
 * unrecognised ids are skipped. Video status updates and device changes go to whichever widgets
 * were created, and every setter checks for null because the array may leave any widget out.
 * Without the widgetOrder attribute, outside the editor, no widgets are created.
 */
package tv.belsario.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.devices.model.screen.DeviceInstance;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

@SuppressWarnings("ViewConstructor")
public class PlayerControlsStackView extends LinearLayout implements VideoStatusListener {

    private static final String TAG = "PlayerControlsStackView";

    private VideoControlButtonsView controlButtons;
    private VideoSeekBarView videoSeekBar;
    /**
     * Null unless the order array includes the device details id. Code outside this class can
     * reach it directly.
     */
    public DeviceInfoView deviceInfoView;
    private AudioControlSeekBar audioSeekBar;

    public PlayerControlsStackView(@NonNull Context context) {
        this(context, null);
    }

    public PlayerControlsStackView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_playerControlsStackViewStyle);
    }

    public PlayerControlsStackView(@NonNull Context context, @Nullable AttributeSet attrs,
                                   @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PlayerControlsStackView(@NonNull Context context, @Nullable AttributeSet attrs,
                                   @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs,
                      @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        // Orientation and gravity are set before readAttributes, so widgets are added into a
        // vertical, centred stack.
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void readAttributes(@NonNull Context context, @Nullable AttributeSet attrs,
                                @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        TypedArray a = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.VZBPlayerControlsStackView,
                        defStyleAttr, defStyleRes);
        int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int index = a.getIndex(i);
            if (R.styleable.VZBPlayerControlsStackView_vzb_widgetOrder == index) {
                // The default array applies only when the attribute is present but holds no
                // resource id.
                final int widgetOrderResId = a.getResourceId(index,
                        R.array.belsario_player_control_widgets_default);
                setWidgets(widgetOrderResId);
            }
        }
        a.recycle();

        if (isInEditMode()) {
            // Nothing to do for edit mode
        }
    }

    private void setWidgets(int arrayOfWidgetsId) {
        int[] widgetOrder;
        // The layout editor skips the resource lookup and previews all four widgets in a fixed
        // order.
        if (isInEditMode()) {
            widgetOrder = new int[]{
                    R.id.vzb_player_control_device_details,
                    R.id.vzb_player_control_playback_buttons,
                    R.id.vzb_player_control_video_seek_bar,
                    R.id.vzb_player_control_audio_seek_bar
            };
        } else {
            TypedArray typedArray;
            // The app context's resources are tried first. Any exception, including one from
            // BelsarioContext, falls back to this view's own resources for the same id.
            try {
                Context context = BelsarioContext.getInstance().getAppContext();
                typedArray = context.getResources().obtainTypedArray(arrayOfWidgetsId);
            } catch (Exception e) {
                Logger.w(TAG, "Widget array not specified in application's resources, defaulting " +
                        "to Belsario SDK's resources");
                typedArray = getContext().getResources().obtainTypedArray(arrayOfWidgetsId);
            }

            // One slot per array entry. An entry that is not a resource reference becomes
            // android.R.id.empty and matches no widget below.
            widgetOrder = new int[typedArray.length()];

            for (int i = 0; i < widgetOrder.length; i++) {
                widgetOrder[i] = typedArray.getResourceId(i, android.R.id.empty);
            }

            typedArray.recycle();
        }

        // Array order is the order children are added, top to bottom. A repeated id adds another
        // widget, and the field keeps only the last one, so the setters reach just that copy.
        for (@IdRes int viewId : widgetOrder) {
            if (R.id.vzb_player_control_device_details == viewId) {
                addDeviceInfo(viewId);
            } else if (R.id.vzb_player_control_playback_buttons == viewId) {
                addPlaybackButtons(viewId);
            } else if (R.id.vzb_player_control_video_seek_bar == viewId) {
                addVideoSeekBar(viewId);
            } else if (R.id.vzb_player_control_audio_seek_bar == viewId) {
                addAudioSeekBar(viewId);
            }
        }
    }

    private void addDeviceInfo(@IdRes int viewId) {
        deviceInfoView = new DeviceInfoView(getContext());
        deviceInfoView.setId(viewId);
        // Zero height with weight 1 makes the device details share leftover height with the two
        // seek bars.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, 0, 1f);
        addView(deviceInfoView, p);
    }

    private void addPlaybackButtons(@IdRes int viewId) {
        controlButtons = new VideoControlButtonsView(getContext());
        controlButtons.setId(viewId);
        // The playback buttons get no weight, so they keep their wrapped height while the weighted
        // widgets split what remains. For example, with all four added, the other three each get a
        // third of the remaining height.
        LayoutParams p = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(controlButtons, p);
    }

    private void addVideoSeekBar(@IdRes int viewId) {
        videoSeekBar = new VideoSeekBarView(getContext());
        videoSeekBar.setId(viewId);
        LayoutParams p = new LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 1f);
        addView(videoSeekBar, p);
    }

    private void addAudioSeekBar(@IdRes int viewId) {
        audioSeekBar = new AudioControlSeekBar(getContext());
        audioSeekBar.setId(viewId);
        LayoutParams p = new LayoutParams(
                LayoutParams.MATCH_PARENT, 0, 1f);
        addView(audioSeekBar, p);
    }

    @Override
    public void onVideoStatusUpdate(VideoStatusMessage playerStatus) {
        // A null message is dropped. Only the playback buttons and the video seek bar receive
        // status; the device details and audio seek bar do not.
        if (playerStatus == null) {
            return;
        }

        if (controlButtons != null) {
            controlButtons.onVideoStatusUpdate(playerStatus);
        }

        if (videoSeekBar != null) {
            videoSeekBar.onVideoStatusUpdate(playerStatus);
        }
    }

    /**
     * A null device changes nothing. Otherwise the audio seek bar gets the device's controller
     * first and is then made visible.
     */
    public void setDevice(DeviceInstance device) {
        if(device == null)
            return;

        if (deviceInfoView != null) {
            deviceInfoView.setDevice(device);
        }
        if (audioSeekBar != null) {
            audioSeekBar.setDeviceController(device.deviceController);
            audioSeekBar.setVisibility(VISIBLE);
        }
    }

    /**
     * Widgets exist only if created during construction, so when this one was left out of the
     * order array the listener is discarded.
     */
    public void setOnDeviceInfoClickListener(OnClickListener listener) {
        if (deviceInfoView != null) {
            deviceInfoView.setOnClickListener(listener);
        }
    }

    public void setOnVideoControlButtonClickListener(VideoControlButtonsView.OnVideoControlButtonClickListener listener) {
        if (controlButtons != null) {
            controlButtons.setOnVideoControlButtonClickListener(listener);
        }
    }

    public void setOnVideoPositionChangeListener(VideoSeekBarView.OnVideoPositionChangeListener listener) {
        if (videoSeekBar != null) {
            videoSeekBar.setOnVideoPositionChangeListener(listener);
        }
    }
}
