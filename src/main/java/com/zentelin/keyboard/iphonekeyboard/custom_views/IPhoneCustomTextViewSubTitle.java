/*
 * Works like the title view but with its own FONT. applyFont ends each constructor, after the XML
 * attributes are applied, and fetches the typeface through IPhoneAnyTextView.getCachedTypeface
 * with this view's context.
 */
package com.zentelin.keyboard.iphonekeyboard.custom_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** TextView of the app's subtitles and list text, in the asset font rotunda_regular.otf. */
@SuppressLint("AppCompatCustomView")
public class IPhoneCustomTextViewSubTitle extends TextView {
    private static final String FONT = "rotunda_regular.otf";

    public IPhoneCustomTextViewSubTitle(Context context) {
        super(context);
        applyFont();
    }

    public IPhoneCustomTextViewSubTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public IPhoneCustomTextViewSubTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont() {
        // Skipped while the layout editor renders a preview (isInEditMode true), so the default
        // typeface is shown there.
        if (!isInEditMode()) {
            setTypeface(IPhoneAnyTextView.getCachedTypeface(getContext(), FONT));
        }
    }
}
