package tv.belsario.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import tv.belsario.R;
import tv.belsario.api.RemoteActivity;
import tv.belsario.devices.control.remote.core.DeviceController;
import tv.belsario.devices.control.remote.core.VolumeListener;

/**
 * A AudioControlSeekBar is a SeekBar with a button at each end that controls
 * the volume of the connected device.
 * 
 * Since it implements the VolumeListener interface it reacts to volume changes
 * reported by the device controller.
 * 
 */
public class AudioControlSeekBar extends FrameLayout implements VolumeListener {

    /**
     * Reflects the default volume change step when the audio buttons get pressed in percent. Is set to 5%.
     */
    public static final int VOLUME_STEP = 5;

    private BelsarioImageView minButton;
    private BelsarioImageView maxButton;

    private BelsarioSeekBar seekBar;
    private DeviceController controller;

    /**
     * Will be set by listener when the volume got muted
     */
    private boolean muted;

    /**
     * Is used to restore volume between mute and full volume.
     */
    private int savedVolume;

    /**
     * The default visibility of this view is gone. Visibilities set from outside
     * will be cached here so the view stays hidden until a connected controller is set. Do not use the getVisibility
     * method since this one might return a different value than the intended one. This value is used
     * in the setDeviceController() method to toggle visibility.
     */
    private int lastVisibility = View.GONE;

    /**
     * Mute: the current device volume is saved first so the max button can restore it. While
     * already muted nothing happens, so a second press cannot overwrite the saved volume with 0.
     */
    private OnClickListener minClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!muted) {
                savedVolume = getDeviceControllerVolume();
                setVolumeProgress(0);
            }
        }
    };
    
    /**
     * When muted, restores the saved volume. Otherwise raises it by VOLUME_STEP, capped at 100, so
     * 97 becomes 100.
     */
    private OnClickListener maxClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (muted) {
                setVolumeProgress(savedVolume);
            } else {
                int currentVolume = getDeviceControllerVolume();
                int newVolume = increaseVolume(currentVolume);
                setVolumeProgress(newVolume);
            }
        }
    };
    
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // muted follows every progress change, including ones set from device callbacks. The
            // last volume above 0 is kept, so the max button restores it after any mute.
            muted = progress == 0;
            if (!muted) {
                savedVolume = progress;
            }
            // Only user drags are sent to the device. setProgress calls arrive with fromUser
            // false, so volume reported by the device is not echoed back to it.
            if (fromUser) {
                setVolumeProgress(progress);
            }
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // intentionally empty
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // intentionally empty
        }
    };

    public AudioControlSeekBar(Context context) {
        this(context, null);
    }

    public AudioControlSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_audioControlSeekBarStyle);
    }

    public AudioControlSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    /**
     * Steps up by VOLUME_STEP percent, never above 100.
     */
    private int increaseVolume(int from) {
        return Math.min(from + VOLUME_STEP, 100);
    }
    
    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        
        // Instantiate the view and attach to this container
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_audio_controller_slider, this);
        
        // Init the min button to set the volume to 0%
        minButton = (BelsarioImageView) findViewById(R.id.audioControlSlider_min_button);
        minButton.setOnClickListener(minClickListener);
        
        // Configure the slider from 0% to 100%
        seekBar = (BelsarioSeekBar) findViewById(R.id.audioControlSlider_seekbar);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // Progress is a volume percentage from 0 to 100.
        seekBar.setMax(100);
        
        // Init the max button to raise the volume or restore it after a mute
        maxButton = (BelsarioImageView) findViewById(R.id.audiocontrolslider_max_button);
        maxButton.setOnClickListener(maxClickListener);

        // Stays hidden until a connected controller is set; see setVisibility.
        this.setVisibility(GONE);
        
        applyStyle(context, attrs, defStyleAttr, defStyleRes);
    }    

    /**
     * Steps down by VOLUME_STEP percent, never below 0, so 3 becomes 0.
     */
    private int decreaseVolume(int from) {
        return Math.max(from - VOLUME_STEP, 0);
    }

    private void applyStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBAudioControlSeekBar, defStyleAttr, defStyleRes);
        final int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            if (R.styleable.VZBAudioControlSeekBar_vzb_minButtonColor == attr) {
                // The tint is applied only when the button already has a drawable.
                if (minButton.getDrawable() != null) {
                    int tint = a.getColor(R.styleable.VZBAudioControlSeekBar_vzb_minButtonColor, Color.WHITE);
                    DrawableCompat.setTint(DrawableCompat.wrap(minButton.getDrawable()), tint);
                }
            } else if (R.styleable.VZBAudioControlSeekBar_vzb_maxButtonColor == attr) {
                if (maxButton.getDrawable() != null) {
                    int tint = a.getColor(R.styleable.VZBAudioControlSeekBar_vzb_maxButtonColor, Color.WHITE);
                    DrawableCompat.setTint(DrawableCompat.wrap(maxButton.getDrawable()), tint);
                }
            }
        }
        // The TypedArray must be recycled once all attributes are read.
        a.recycle();
    }

    /**
     * Moves the bar first, which fires onProgressChanged with fromUser false, then sends the
     * volume to the device explicitly.
     */
    private void setVolumeProgress(int progress) {
        seekBar.setProgress(progress);
        applyVolume(progress);
    }

    /**
     * Converts percent to the controller's 0.0 to 1.0 scale: 40 becomes 0.4f, and 0 sends 0 and
     * marks muted. Without a controller nothing is sent and muted is left as it was.
     */
    private void applyVolume(int progress) {
        if (controller != null) {
            muted = progress == 0;
            controller.setVolume(muted ? 0 : progress / 100f);
        }
    }

    /**
     * Controller volume as a percentage, rounded up, so 0.333 reads as 34. Returns 0 when no
     * controller is set.
     */
    private int getDeviceControllerVolume() {
        if (controller != null) {
            return (int) Math.ceil((controller.getVolume() * 100));
        } else {
            return 0;
        }
    }
    
    @Override
    public void onVolumeChanged(float value, boolean isMuted) {
        // The reported value is not used. The bar is set from the controller's current volume, or
        // to 0 when muted.
        if (isMuted) {
            seekBar.setProgress(0);
        } else {
            seekBar.setProgress(getDeviceControllerVolume());
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With a controller, volume key presses step the device volume and are consumed on
        // ACTION_DOWN. ACTION_UP and other keys go to the superclass. Without a controller the
        // event is reported unhandled and is not dispatched to children.
        boolean handled = true;

        if (controller == null) {
            handled = false;
        } else {
            final int action = event.getAction();

            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                if (action == KeyEvent.ACTION_DOWN) {
                    setVolumeProgress(increaseVolume(getDeviceControllerVolume()));
                    return handled;
                }
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                if (action == KeyEvent.ACTION_DOWN) {
                    setVolumeProgress(decreaseVolume(getDeviceControllerVolume()));
                    return handled;
                }
                break;
            }
            default: {
                break;
            }
            }
            handled = super.dispatchKeyEvent(event);
        }
        return handled;

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        // Key events reach this view through RemoteActivity's listener registration. The matching
        // unregister is in onDetachedFromWindow.
        if (getContext() instanceof RemoteActivity) {
            ((RemoteActivity) getContext()).registerKeyEventListener(this);
        } 
        if (controller != null && controller.isConnected()) {
            controller.addListener(this);
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (getContext() instanceof RemoteActivity) {
            ((RemoteActivity) getContext()).unregisterKeyEventLister(this);
        }

        // Stops volume callbacks once the view is detached.
        if (controller != null) {
            controller.removeListener(this);
        }
    }

    /**
     * Only a connected controller gets this view as a listener and seeds the bar with its volume.
     * The cached visibility is then reapplied, so a view that was asked to be visible can appear
     * now.
     */
    public void setDeviceController(DeviceController controller) {
        this.controller = controller;
        if (controller != null && controller.isConnected()) {
            controller.addListener(this);
            int volume = getDeviceControllerVolume();
            seekBar.setProgress(volume);
        }

        // Any set visibility will be cached
        setVisibility(lastVisibility);
    }

    /**
     * VISIBLE takes effect only with a connected controller; otherwise the view stays GONE. The
     * requested value is remembered either way so setDeviceController can reapply it.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE && controller != null && controller.isConnected()) {
            super.setVisibility(VISIBLE);
        } else {
            super.setVisibility(GONE);
        }
        lastVisibility = visibility;
    }
}
