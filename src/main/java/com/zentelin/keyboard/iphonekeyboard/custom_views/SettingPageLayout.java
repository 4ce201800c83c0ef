/*
 * Settings page base that wires a shared back button on top of SettingPageBaseView. init runs the
 * parent setup first, so the subclass's initContent has finished. It then styles the button with
 * the stored palette and routes its click to the listener's onClose.
 */
package com.zentelin.keyboard.iphonekeyboard.custom_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.inputmethod.latin.LatinIME;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.listener.KeyboardListener;
import app.util.ThemeColors;

import app.util.ActivityTracker;

public abstract class SettingPageLayout extends SettingPageBaseView {
    public SettingPageLayout(Context context) {
        super(context);
    }

    public SettingPageLayout(Context context, AttributeSet attresete) {
        super(context, attresete);
    }

    public SettingPageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int height;

    @Override
    @SuppressLint("RestrictedApi")
    public void init(LatinIME ime, KeyboardListener listener) {
        // Runs initContent before the back button lookup, so the page content is built before the
        // button is styled.
        super.init(ime, listener);
        // The layout must contain an AppCompatImageView with this id; otherwise the cast or the
        // calls below fail.
        View findViewById = findViewById(R.id.setting_page_back);
        AppCompatImageView backView = (AppCompatImageView)findViewById;
        // setSettingPaletteViewParam must run before init, because the palette is dereferenced
        // here.
        ThemeColors paletteParams = this.paletteParams;
        // The tint list switches between the normal and the pressed icon colour as the button's
        // press state changes.
        backView.setSupportImageTintList(ActivityTracker.pressedColorState(paletteParams.iconColor, paletteParams.iconPressedColor));
        backView.setBackgroundColor(paletteParams.backgroundColor);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the listener passed to init, which is captured in the click handler.
                listener.onClose();
            }
        });
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Empty hook; subclasses may override it to react when the page is hidden.
     */
    public void onPageHidden() {
    }
}
