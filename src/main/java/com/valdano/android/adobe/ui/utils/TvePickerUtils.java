/*
 * Tells tablets from phones by a boolean resource whose value the resource system picks for the
 * current screen configuration.
 */
package com.valdano.android.adobe.ui.utils;

import android.content.Context;

import com.valdano.android.adobe.ui.R;

/** Device helpers for the picker screens. */
public class TvePickerUtils {

    /** True on tablets: the resources' is_phone is false there (sw600dp). */
    public static boolean isTabletDevice(Context context) {
        return !context.getResources().getBoolean(R.bool.is_phone);
    }
}
