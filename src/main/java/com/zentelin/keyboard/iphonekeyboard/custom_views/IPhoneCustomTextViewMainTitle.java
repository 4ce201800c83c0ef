/*
 * Sets the asset font on a title TextView at construction. Every constructor lets TextView apply
 * the XML attributes first and calls applyFont last, so the asset typeface replaces any typeface
 * the layout gave.
 */
package com.zentelin.keyboard.iphonekeyboard.custom_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** TextView of the app's screen and section titles, in the asset font rotunda_medium.otf. */
@SuppressLint("AppCompatCustomView")
public class IPhoneCustomTextViewMainTitle extends TextView {
    private static final String FONT = "rotunda_medium.otf";

    public IPhoneCustomTextViewMainTitle(Context context) {
        super(context);
        applyFont();
    }

    public IPhoneCustomTextViewMainTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    public IPhoneCustomTextViewMainTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont() {
        // isInEditMode() is true while the layout editor renders a preview, so the asset font is
        // skipped there and the default typeface shows.
        if (!isInEditMode()) {
            setTypeface(IPhoneAnyTextView.getCachedTypeface(getContext(), FONT));
        }
    }
}
