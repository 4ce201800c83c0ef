/*
 * The recents tab built as a quick text key. It has no popup resources of its own, and its helper
 * supplies the recent emoji instead.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import android.content.Context;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.TextInputHelper;

/**
 * The first emoji tab: the emoji typed most recently, which TextInputHelper keeps.
 */
public class ExtraQuickTextKey extends QuickTextKey {
    public final TextInputHelper textInputHelper;

    public ExtraQuickTextKey(Context context, TextInputHelper textInputHelper) {
        // Every popup resource id is 0 and the description is empty. Only the fixed id, the
        // recents title and the icon set this key apart.
        super(context, context, "quick_text_recent", context.getString(R.string.quick_text_recent),
                0, 0, 0, 0, R.drawable.ic_emoji28, 0, false, "", 0);
        this.textInputHelper = textInputHelper;
    }
}
