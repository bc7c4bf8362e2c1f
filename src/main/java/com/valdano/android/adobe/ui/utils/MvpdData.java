package com.valdano.android.adobe.ui.utils;

import java.util.ArrayList;

/**
 * Holds temporary serialized data shared through a static field.
 */
public class MvpdData {
    private static ArrayList<String> serializedData;

    /**
     * Writes the static field, so the last list set here is what the static getter returns.
     */
    public void setSerializedData(ArrayList<String> list) {
        serializedData = list;
    }

    public static ArrayList<String> getSerializedData() {
        return serializedData;
    }
}
