/*
 * Shows one device as an icon, a friendly name and a screen-type label. An integer layout style
 * picks which of the three are visible, and an icon style picks the icon image. The constructors
 * inflate the layout and store the style, icon-style and tint-colour attributes, but nothing
 * reaches the child views until setDevice runs, except in the layout editor, where a sample is
 * filled in. setDevice stores the device, applies both styles and then writes the name and type
 * text. setIconStyle can switch the icon later, and with the default style it looks up the icon
 * for the device stored by the last setDevice call.
 */
package tv.belsario.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import tv.belsario.R;
import tv.belsario.devices.model.screen.DeviceInstance;
import tv.belsario.icons.ImageLoader;
import tv.belsario.utils.Logger;

@SuppressWarnings("ViewConstructor")
public class DeviceInfoView extends FrameLayout {

    @Retention(RetentionPolicy.SOURCE)
    public @interface DisplayMode {

    }

    /**
     * Values for layoutStyle, matched in applyLayoutStyle. Any other value leaves every child's
     * visibility as inflated.
     */
    public static final int LAYOUT_NAME_ONLY = 0;
    public static final int LAYOUT_NAME_AND_TYPE = 1;
    public static final int LAYOUT_ICON_AND_NAME = 2;
    public static final int LAYOUT_ALL = 3;
    /**
     * Values for iconStyle. ICON_TINTED draws a fixed media-route drawable tinted with iconColor,
     * while ICON_DEFAULT and any unknown value show the device's own icon.
     */
    public static final int ICON_TINTED = 0;
    public static final int ICON_DEFAULT = 1;

    private SquareImageView iconView;
    private ViewGroup textContainer;
    private BelsarioTextView friendlyNameView;
    private BelsarioTextView deviceTypeView;

    private DeviceInstance device;

    /**
     * Starting values used when the matching attributes are absent; readAttributes overwrites them
     * only for attributes that actually have values.
     */
    private int layoutStyle = LAYOUT_ICON_AND_NAME;
    private int iconStyle = ICON_DEFAULT;

    /**
     * Tint used only by ICON_TINTED. It stays 0, a fully transparent colour, unless the
     * deviceIconColor attribute is set.
     */
    private int iconColor;


    private void resizeIcon() {
        int imageHeight = this.iconView.getHeight();
        int imageWidth = this.iconView.getWidth();

        if (isInEditMode()) {
            friendlyNameView.setText("Height: " + imageHeight + " Width: " + imageWidth);
        }

        int finalHeight = (int) (imageHeight * 1.5f);
        int finalWidth = finalHeight;
        this.iconView.getLayoutParams().height = finalHeight;
        this.iconView.getLayoutParams().width = finalWidth;

        Logger.v("DeviceInfoView", String.format("resizing device icon from H-W %d, %d to %d %d", imageHeight, imageWidth, finalHeight, finalWidth));
    }

    public DeviceInfoView(@NonNull Context context) {
        this(context, null);
    }

    public DeviceInfoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Passes the theme attribute as the default style, so a theme can style every instance
        // without per-view XML.
        this(context, attrs, R.attr.vzb_deviceInfoViewStyle);
    }

    public DeviceInfoView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DeviceInfoView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        // Inflates into this FrameLayout itself, so the findViewById calls below resolve children
        // of the inflated layout.
        LayoutInflater.from(getContext()).inflate(R.layout.view_device_info, this);

        iconView = (SquareImageView) findViewById(R.id.deviceinfo_icon);

        ViewTreeObserver vto = iconView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                iconView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        textContainer = (ViewGroup) findViewById(R.id.deviceinfo_text_container);

        friendlyNameView = (BelsarioTextView) findViewById(R.id.deviceinfo_friendly_name);
        deviceTypeView = (BelsarioTextView) findViewById(R.id.deviceinfo_device_type);

        // Attributes are read after the child lookups. readAttributes only stores values, and
        // outside the editor the styles take effect on the next setDevice.
        readAttributes(context, attrs, defStyleAttr, defStyleRes);

        // The layout editor has no device to pass, so a sample icon and name are shown here. The
        // layout style is applied as well, so the preview matches the chosen style.
        if (isInEditMode()) {
            applyLayoutStyle();
            iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_roku_active));
            friendlyNameView.setText("Roku device");
        }
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Values resolve from the XML attributes first, then the theme entry named by
        // defStyleAttr, then defStyleRes.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBDeviceInfoView, defStyleAttr, defStyleRes);

        // Walks only the attributes that have values, so fields for absent attributes keep their
        // initial defaults.
        int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int index = a.getIndex(i);
            if (R.styleable.VZBDeviceInfoView_vzb_layoutStyle == index) {
                layoutStyle = a.getInt(index, LAYOUT_ICON_AND_NAME);
            } else if (R.styleable.VZBDeviceInfoView_vzb_iconStyle == index) {
                iconStyle = a.getInt(index, ICON_DEFAULT);
            } else if (R.styleable.VZBDeviceInfoView_vzb_deviceIconColor == index){
                iconColor = a.getColor(index, 0xFFFFFFFF);
            }
        }
        // The TypedArray is returned to the pool here and must not be read after this.
        a.recycle();
    }

    /**
     * The name stays visible in every known style; only the icon and type label vary. For example,
     * LAYOUT_NAME_AND_TYPE (1) hides the icon and shows both texts.
     */
    private void applyLayoutStyle() {
        switch (layoutStyle) {
            case LAYOUT_NAME_ONLY: {
                iconView.setVisibility(GONE);
                friendlyNameView.setVisibility(VISIBLE);
                deviceTypeView.setVisibility(GONE);
                break;
            }
            case LAYOUT_NAME_AND_TYPE: {
                iconView.setVisibility(GONE);
                friendlyNameView.setVisibility(VISIBLE);
                deviceTypeView.setVisibility(VISIBLE);
                break;
            }
            case LAYOUT_ICON_AND_NAME: {
                iconView.setVisibility(VISIBLE);
                friendlyNameView.setVisibility(VISIBLE);
                deviceTypeView.setVisibility(GONE);
                break;
            }
            case LAYOUT_ALL: {
                iconView.setVisibility(VISIBLE);
                friendlyNameView.setVisibility(VISIBLE);
                deviceTypeView.setVisibility(VISIBLE);
                break;
            }
            default:
                break;
        }
    }

    private void applyIconStyle() {
        switch (iconStyle) {
            case ICON_TINTED:
                // For tinting, we need to wrap the drawable, and then tint it
                Drawable mutableDrawable = DrawableCompat.wrap(
                        ContextCompat.getDrawable
                                (getContext(),
                                        R.drawable.vzb_ic_media_route_on_mono_dark));
                DrawableCompat.setTint(mutableDrawable, iconColor);
                iconView.setImageDrawable(mutableDrawable);
                break;
            case ICON_DEFAULT:
            default:
                // ImageLoader maps the device stored by setDevice to a drawable resource id, which
                // is then loaded through ContextCompat.
                iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), ImageLoader.getDeviceIcon(device)));
                break;
        }
    }

    /**
     * Order matters: the device is stored before applyIconStyle, which reads it for the default
     * icon. The type label comes from the screen type's display name and is set even when the
     * layout style hides that view.
     */
    public void setDevice(DeviceInstance device) {
        this.device = device;
        applyLayoutStyle();
        applyIconStyle();
        friendlyNameView.setText(this.device.friendlyName);
        deviceTypeView.setText(this.device.getScreenType().displayName);
    }

    /**
     * Changes the icon only; the layout visibility and texts stay as last set.
     */
    public void setIconStyle(int iconStyle) {
        this.iconStyle = iconStyle;
        applyIconStyle();
    }

}
