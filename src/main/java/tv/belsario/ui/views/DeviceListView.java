/*
 * Lists devices under a title, with a separate phone row in the layout, and reports a tap on
 * either as one DeviceInstance callback. The list starts empty, backed by an adapter from
 * DeviceListAdapterFactory, and setDevices replaces its contents later. In the layout editor only
 * the title is set, and the list, adapter and phone row fields stay null, so every public setter
 * except setTitleText relies on a non-editor instance. The title's text appearance and typeface
 * come from attributes read at the end of init.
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
import android.support.v4.widget.TextViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import tv.belsario.R;
import tv.belsario.devices.model.screen.DeviceInstance;
import tv.belsario.ui.presentations.cards.selection.list.DeviceListAdapter;
import tv.belsario.ui.presentations.cards.selection.list.DeviceListAdapterFactory;
import tv.belsario.ui.theming.ViewTintHelper;

@SuppressWarnings("ViewConstructor")
public class DeviceListView extends RelativeLayout {

    /**
     * Receives the tapped device. A tap on the phone row passes DeviceInstance.getPhoneDevice().
     */
    public interface OnDeviceClickListener {
        void onDeviceClick(DeviceInstance device);
    }

    private BelsarioTextView titleView;
    private ListView listView;
    private DeviceListItemView phoneItem;

    private DeviceListAdapter adapter;
    /**
     * Null until setOnDeviceClickListener is called; taps are ignored while it is null.
     */
    private OnDeviceClickListener clickListener;

    public DeviceListView(@NonNull Context context) {
        this(context, null);
    }

    public DeviceListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.vzb_deviceListViewStyle);
    }

    public DeviceListView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DeviceListView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        LayoutInflater.from(context).inflate(R.layout.view_device_list, this);
        titleView = (BelsarioTextView) findViewById(R.id.deviceList_title);

        if (isInEditMode()) {
            this.titleView.setText("Connect To");
            // Returns before the list and phone row are looked up, so those fields stay null in
            // the editor preview.
            return;
        }
        listView = (ListView) findViewById(R.id.deviceList_list);
        // itemClickListener is a field initializer, and those run right after the super
        // constructor, so it is already set when init runs.
        listView.setOnItemClickListener(itemClickListener);

        // Only the list is tinted, not the title or the phone row.
        ViewTintHelper.apply(listView, attrs, defStyleAttr, defStyleRes);

        // The adapter starts with an empty list; rows appear only after setDevices.
        adapter = DeviceListAdapterFactory.create(context, listView, new ArrayList<DeviceInstance>());
        listView.setAdapter(adapter);


        phoneItem = (DeviceListItemView) findViewById(R.id.deviceList_phone);
        phoneItem.setOnClickListener(phoneClickListener);
        // The phone row gets its device once, here; setDevices does not touch it.
        phoneItem.setDevice(DeviceInstance.getPhoneDevice());

        readAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void readAttributes(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.VZBDeviceListView, defStyleAttr, defStyleRes);
        // Applied only when XML or the theme sets it; otherwise the inflated title appearance
        // stays.
        if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListTitleTextAppearance)) {
            TextViewCompat.setTextAppearance(titleView, a.getResourceId(R.styleable.VZBDeviceListView_vzb_deviceListTitleTextAppearance, 0));
        }
        if (a.hasValue(R.styleable.VZBDeviceListView_vzb_deviceListTitleTypeface)) {
            String font = a.getString(R.styleable.VZBDeviceListView_vzb_deviceListTitleTypeface);
            this.titleView.setTypeface(font);
        }
        a.recycle();
    }


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (clickListener != null) {
                // The adapter's item at the tapped position is cast to DeviceInstance before it is
                // reported.
                DeviceInstance device = (DeviceInstance) parent.getItemAtPosition(position);
                clickListener.onDeviceClick(device);
            }
        }
    };

    private OnClickListener phoneClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onDeviceClick(DeviceInstance.getPhoneDevice());
            }
        }
    };

    /**
     * Hands the list to the adapter, which owns the rows shown.
     */
    public void setDevices(ArrayList<DeviceInstance> devices) {
        adapter.setDevices(devices);
    }

    public void setMaxNumberOfVisibleRow(float row) {
        this.adapter.setMaxNumberOfVisibleRows(row);
    }

    public void setOnDeviceClickListener(OnDeviceClickListener listener) {
        clickListener = listener;
    }

    public void setShowPhoneAsOption(boolean showPhoneAsOption) {
        phoneItem.setVisibility(showPhoneAsOption ? VISIBLE : GONE);
        if (showPhoneAsOption) {
            // Measures the phone row with no size limits to get its natural height. The list's
            // bottom padding is then set to that height plus one divider. For example, a 56 px row
            // and a 1 px divider give 57 px of bottom padding.
            phoneItem.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int bottomPadding = phoneItem.getMeasuredHeight() + listView.getDividerHeight();
            listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(), bottomPadding);
            listView.requestLayout();
        }
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }
}
