/*
 * A LinearLayout that carries a public hostContext field, null until code outside this class
 * assigns it.
 */
package com.zentelin.keyboard.iphonekeyboard.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ContextLinearLayout extends LinearLayout {
    public ContextLinearLayout(Context context) {
        super(context);
    }

    public ContextLinearLayout(Context context, AttributeSet attresete) {
        super(context, attresete);
    }

    public ContextLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Separate from the view's own getContext(); nothing here reads or writes it.
     */
    public Context hostContext = null;
}
