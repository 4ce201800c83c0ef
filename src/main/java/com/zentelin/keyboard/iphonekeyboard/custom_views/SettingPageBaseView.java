/*
 * Abstract LinearLayout base for a settings page that holds the input method service, a
 * KeyboardListener and a ThemeColors palette. Callers pass the palette through
 * setSettingPaletteViewParam and then call init. init stores the service and listener before it
 * calls the subclass's initContent, so initContent can already use them.
 */
package com.zentelin.keyboard.iphonekeyboard.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.inputmethod.latin.LatinIME;
import com.zentelin.keyboard.iphonekeyboard.listener.KeyboardListener;
import app.util.ThemeColors;

public abstract class SettingPageBaseView extends LinearLayout {
    public static final String TAG = "SettingPageBaseView";
    public LatinIME ime;
    public KeyboardListener listener;
    public ThemeColors paletteParams;

    public boolean initialized = false;

    public SettingPageBaseView(Context context) {
        super(context);
    }

    public SettingPageBaseView(Context context, AttributeSet attresete) {
        super(context, attresete);
    }

    public SettingPageBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Subclass hook that builds the page; init calls it with the view's own context.
     */
    public abstract void initContent(Context context);

    /**
     * Assigns ime and listener first, so initContent never sees them null when the arguments were
     * non-null.
     */
    public void init(LatinIME ime, KeyboardListener listener) {
        final Context context = getContext();
        this.ime = ime;
        this.listener = listener;
        initContent(context);
    }

    public void setSettingPaletteViewParam(ThemeColors param){
        this.paletteParams = param;
    }
}
