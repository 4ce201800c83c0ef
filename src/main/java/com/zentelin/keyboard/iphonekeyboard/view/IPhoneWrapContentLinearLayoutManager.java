/*
 * Turns auto-measure on for every instance, so a RecyclerView using this linear layout manager
 * sizes itself from its laid-out children under wrap_content instead of filling its parent.
 */
package com.zentelin.keyboard.iphonekeyboard.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Linear layout manager of the sticker search strips: the strip measures itself to wrap the
 * stickers it shows.
 */
public class IPhoneWrapContentLinearLayoutManager extends LinearLayoutManager {

    public IPhoneWrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }
}
