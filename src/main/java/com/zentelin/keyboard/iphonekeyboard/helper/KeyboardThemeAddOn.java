/*
 * Describes one installed keyboard theme: the main constructor reads the layout and view resource
 * ids declared by the theme style, and public fields carry display data such as labels, tags and
 * preview paths that are set elsewhere. The no-argument constructor leaves every id at 0 and every
 * string empty, for code that fills the fields directly. The getters return the stored values
 * unchanged.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.content.Context;
import android.content.res.TypedArray;

import app.util.TypedArrayUtils;

import app.res.ResourceIds.StyleableIds;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneInstalledThemeDescription;
import com.zentelin.keyboard.iphonekeyboard.models.KeyboardTheme;

public class KeyboardThemeAddOn extends KeyboardAddOnBase implements Cloneable {
    /**
     * Style resource the constructor reads the attributes from.
     */
    public int mThemeResId;
    public int mSuggestionWordResId;
    public int mSuggestionStripViewResId;
    public int mMoreKeysKeyboardViewResId;
    public int mMoreKeysKeyboardResId;
    public int mInputViewResId;
    public int mKeyboardResId;
    public int mKeyboardViewResId;
    public int mMainKeyboardViewResId;
    public int mMoreKeysKeyboardViewForActionResId;
    public int priority;
    public int palettesViewResId;
    public int keyboardStyleResId;
    public CharSequence label;


    public IPhoneInstalledThemeDescription themeDescription;
    public KeyboardTheme params;
    public boolean enabled = false;
    public String subLabel = "";
    public String hint = "";
    public String tag = "";
    public String description = "";
    /** Preview image of a theme kept on the sdcard; needPreview when its folder has a GIF preview too. */
    public String previewPath = "";
    public boolean needPreview;


    public KeyboardThemeAddOn() {

    }


    public KeyboardThemeAddOn(Context context,
                              Context styleContext,
                              CharSequence id,
                              CharSequence name,
                              int themeResId,
                              int keyboardStyleResId,
                              int priority,
                              CharSequence label,
                              boolean asciiCapable,
                              CharSequence descriptionResource,
                              int sortIndex) {
        super(context, styleContext, id, name, descriptionResource, asciiCapable, sortIndex);
        mThemeResId = themeResId;
        // Attributes are read from styleContext, not context, and the styleable array goes through
        // getAttrTransform first, so the indices below are positions in the transformed array
        // passed here.
        TypedArray a = styleContext.obtainStyledAttributes(
                themeResId, getAttrTransform()
                        .transform(StyleableIds.KeyboardStyleable.Km));

        // An attribute the theme does not set yields the default 0, which never names a real
        // resource and so serves as the "none" value.
        mInputViewResId = a.getResourceId(1, 0);
        mSuggestionStripViewResId = a.getResourceId(8, 0);
        mMoreKeysKeyboardViewResId = a.getResourceId(7, 0);
        mMoreKeysKeyboardResId = a.getResourceId(5, 0);
        mSuggestionWordResId = a.getResourceId(9, 0);
        mKeyboardResId = a.getResourceId(2, 0);
        mKeyboardViewResId = a.getResourceId(3, 0);
        mMainKeyboardViewResId = a.getResourceId(4, 0);
        mMoreKeysKeyboardViewForActionResId = a.getResourceId(6, 0);

        // Only read the palettes view style when the style context defines the attribute
        if (TypedArrayUtils.hasAttr(styleContext, "svPreSettingPalettesViewStyle"))
            palettesViewResId = a.getResourceId(10, 0);

        // Recycling must come after every read; the TypedArray may not be read afterwards.
        a.recycle();
        // keyboardStyleResId and priority come from the arguments, not from the theme attributes.
        this.keyboardStyleResId = keyboardStyleResId;
        this.priority=priority;
        this.label=label;
    }

    /**
     * Delegates to the superclass clone; if that ends in Object.clone the copy is shallow, so
     * themeDescription, params and label are shared with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /** The theme's index in the built-in themes XML; built-in themes 1 to 6 have their own thumbnail. */
    public int getThemeIndex() {
        return sortIndex;
    }

    public int getPriority() {
        return priority;
    }

    public CharSequence getLabel() {
        return label;
    }

    public int getInputViewResId() {
        return mInputViewResId;
    }

    public int getKeyboardResId() {
        return mKeyboardResId;
    }

    public int getKeyboardViewResId() {
        return mKeyboardViewResId;
    }

    public int getMainKeyboardViewResId() {
        return mMainKeyboardViewResId;
    }

    public int getMoreKeysKeyboardResId() {
        return mMoreKeysKeyboardResId;
    }

    public int getMoreKeysKeyboardViewResId() {
        return mMoreKeysKeyboardViewResId;
    }

    /**
     * Lists only the ten resource ids; priority, labels and the style and palettes ids are left
     * out.
     */
    @Override
    public String toString() {
        return "KeyboardThemeAddOn{" +
                "mThemeResId=" + mThemeResId +
                ", mSuggestionWordResId=" + mSuggestionWordResId +
                ", mSuggestionStripViewResId=" + mSuggestionStripViewResId +
                ", mMoreKeysKeyboardViewResId=" + mMoreKeysKeyboardViewResId +
                ", mMoreKeysKeyboardResId=" + mMoreKeysKeyboardResId +
                ", mInputViewResId=" + mInputViewResId +
                ", mKeyboardResId=" + mKeyboardResId +
                ", mKeyboardViewResId=" + mKeyboardViewResId +
                ", mMainKeyboardViewResId=" + mMainKeyboardViewResId +
                ", mMoreKeysKeyboardViewForActionResId=" + mMoreKeysKeyboardViewForActionResId +
                '}';
    }

    public int getPalettesViewResId() {
        return palettesViewResId;
    }

    public int getKeyboardStyleResId() {
        return keyboardStyleResId;
    }

    public int getSuggestionStripViewResId() {
        return mSuggestionStripViewResId;
    }

    public int getSuggestionWordResId() {
        return mSuggestionWordResId;
    }

    public int getThemeResId() {
        return mThemeResId;
    }
}
