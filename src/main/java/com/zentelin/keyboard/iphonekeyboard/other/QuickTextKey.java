/*
 * A quick text key add-on that holds resource ids from its own package. The base class keeps the
 * identity, name, description, hidden flag and sort order. EmojiCodec builds the key's page from
 * these ids: a nonzero popupKeyboardResId selects the keyboard XML, and otherwise the text and
 * output arrays are read as a pair. getCategory exposes the base's attribute transform in the type
 * EmojiCodec's overload takes.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import android.content.Context;

import com.zentelin.keyboard.iphonekeyboard.helper.KeyboardAddOnBase;
import com.zentelin.keyboard.iphonekeyboard.listener.AddOnInfo;

/**
 * A quick text (emoji) key add-on: its key icon, and either a popup keyboard or the popup list's
 * texts and outputs, all resources of the add-on's package.
 */
public class QuickTextKey extends KeyboardAddOnBase {
    public final int popupKeyboardResId;
    public final int popupListTextResId;
    public final int popupListOutputResId;
    /**
     * Stored together with keyLabelResId, but neither has a getter in this class.
     */
    public final int popupListIconsResId;
    public final int iconResId;
    public final int keyLabelResId;

    public QuickTextKey(Context askContext, Context packageContext, CharSequence id, CharSequence name,
                        int popupKeyboardResId, int popupListTextResId, int popupListOutputResId,
                        int popupListIconsResId, int iconResId, int keyLabelResId,
                        boolean hidden, CharSequence description, int sortIndex) {
        // Both contexts pass through, so the base class can tell the app context from the add-on's
        // package context.
        super(askContext, packageContext, id, name, description, hidden, sortIndex);
        this.popupKeyboardResId = popupKeyboardResId;
        this.popupListTextResId = popupListTextResId;
        this.popupListOutputResId = popupListOutputResId;
        this.popupListIconsResId = popupListIconsResId;
        this.iconResId = iconResId;
        this.keyLabelResId = keyLabelResId;
    }

    public int getPopupKeyboardResId() {
        return popupKeyboardResId;
    }

    public int getPopupListTextResId() {
        return popupListTextResId;
    }

    public int getPopupListOutputResId() {
        return popupListOutputResId;
    }

    /** Maps the emoji views' attributes to this key's package. */
    public AddOnInfo.IntArrayTransform getCategory() {
        // Returns the base class's getAttrTransform, whatever its name suggests.
        return getAttrTransform();
    }

    public int getIconRes() {
        return iconResId;
    }
}
