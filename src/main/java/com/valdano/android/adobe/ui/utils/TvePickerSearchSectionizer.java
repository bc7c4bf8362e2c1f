/*
 * Maps one provider of the search list to the title of the section it is listed under.
 */
package com.valdano.android.adobe.ui.utils;

import com.valdano.android.adobe.Provider;

/** Names the section a provider of the search list falls in. */
public interface TvePickerSearchSectionizer {

    String getSectionTitleForItem(Provider mvpd);
}
