/*
 * A root input view that adds one setter, letting the current keyboard move its content down by
 * changing only the top padding.
 */
package com.zentelin.keyboard.iphonekeyboard.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.inputmethod.latin.InputView;

/**
 * The keyboard window's root view; the shown keyboard sets its top padding.
 */
public class IPhoneInputView2 extends InputView {
    public IPhoneInputView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyboardTopPadding(int topPadding) {
        // The left, right and bottom padding stay as they are; setPadding requests a new layout.
        setPadding(getPaddingLeft(), topPadding, getPaddingRight(), getPaddingBottom());
    }
}
