/*
 * A device-list row for the user's own phone or tablet. It reuses the device list item layout with
 * a fixed label, the upper-cased model name and a phone icon. setChecked switches the radio
 * drawable and the name colour between a selected look and an unselected look.
 */
package tv.belsario.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import tv.belsario.R;
import tv.belsario.helpers.ImageLoader;

public class BelsarioDeviceSelectionPhoneView extends FrameLayout {

    private ImageView radioView;
    private TextView nameView;
    private TextView typeView;

    public BelsarioDeviceSelectionPhoneView(Context context) {
        super(context);
        init(context);
    }

    public BelsarioDeviceSelectionPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BelsarioDeviceSelectionPhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BelsarioDeviceSelectionPhoneView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void setUnchecked() {
        radioView.setImageResource(R.drawable.clasp_ic_checkbox_inactive);
        // A transparent SRC_ATOP filter leaves the inactive drawable's own colours, which replaces
        // the selector tint set by the checked state.
        radioView.setColorFilter(getResources().getColor(android.R.color.transparent));
        nameView.setTextColor(getResources().getColor(R.color.device_default_active_selector));
    }

    /**
     * Neither checked state is applied here, so the radio keeps the layout's default image until
     * setChecked is first called.
     */
    private void init(Context context) {
        View v = inflate(context, R.layout.layout_device_list_item, this);
        int subtextColor = getResources().getColor(R.color.subtext_default);
        setBackgroundColor(getResources().getColor(R.color.belsario_device_gray));

        nameView = v.findViewById(R.id.deviceListItem_friendlyNameTextView);
        // The label comes from ImageLoader.isPhone; false gives the tablet string.
        nameView.setText(ImageLoader.isPhone(context) ? context.getString(R.string.my_phone) : context.getString(R.string.my_tablet));
        typeView = v.findViewById(R.id.deviceListItem_deviceTypeTextView);
        typeView.setText(Build.MODEL.toUpperCase());
        typeView.setTextColor(subtextColor);

        radioView = v.findViewById(R.id.radio_select);
        ImageView iconView = v.findViewById(R.id.deviceListItem_iconView);

        // 8 units of padding, scaled by the integer display density
        int density = (int) getResources().getDisplayMetrics().density;
        // For example, a density of 2.625 truncates to 2 and gives 16 px on each side, while 0.75
        // truncates to 0 and gives no padding.
        iconView.setPadding(8 * density, 8 * density, 8 * density, 8 * density);
        iconView.setImageResource(R.drawable.ic_phone);
        // Made INVISIBLE rather than GONE, so the divider's space stays in the row.
        v.findViewById(R.id.divider).setVisibility(INVISIBLE);
    }

    private void setCheckedState() {
        radioView.setImageResource(R.drawable.clasp_ic_checkbox);
        // The radio tint and the name text share one colour, so both show the selection.
        radioView.setColorFilter(getResources().getColor(R.color.device_phone_selector));
        nameView.setTextColor(getResources().getColor(R.color.device_phone_selector));
    }

    public void setChecked(boolean checked) {
        if (checked) {
            setCheckedState();
        } else {
            setUnchecked();
        }
    }
}
