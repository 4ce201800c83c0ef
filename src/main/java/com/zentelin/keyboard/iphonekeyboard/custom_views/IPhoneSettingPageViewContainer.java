/*
 * Shows one page at a time where the keys would be; showWithIme, showWithHeight and onOpen all
 * clear the current page through reset before inflating the next one. Menu pages are coloured by
 * pageColors and then given the LatinIME and this container, which implements KeyboardListener's
 * onOpen and onClose. Codes without a page of their own go to the IPhoneKeyboardSwitcher2
 * singleton or start an Activity, and an Activity start first hides the container.
 */
package com.zentelin.keyboard.iphonekeyboard.custom_views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.latin.LatinIME;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneAnimationListActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneBatteryBoostActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneCpuCoolActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneEffectListActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneFallingListActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneFontsActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneLanguageManageActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneNewEffectsActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneRamBoostActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneSettingsMainActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneSoundListActivity;
import com.android.inputmethod.latin.voice_dialog.VoiceDialogActivity;
import com.zentelin.keyboard.iphonekeyboard.listener.IndexListener;
import com.zentelin.keyboard.iphonekeyboard.listener.KeyboardListener;
import com.zentelin.keyboard.iphonekeyboard.other.IPhoneKeyboardSwitcher2;
import com.zentelin.keyboard.iphonekeyboard.view.IPhoneResizeView;

import app.util.ThemeColors;

/**
 * The keyboard's menu in place of the keys: the menu page, the pages it opens (themes,
 * clipboard, text selector, cool fonts), the height page, and the app's screens for the other
 * menu entries.
 */
public class IPhoneSettingPageViewContainer extends FrameLayout implements KeyboardListener {
    /**
     * Stored by showWithIme and onOpen and never cleared by hide, so onClose and startScreen can
     * still reach it later. It is null until one of those two has run, which their null checks
     * cover.
     */
    private LatinIME ime;

    public IPhoneSettingPageViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds a new ThemeColors for each page from two setting colours and the accent. The dark
     * colour serves content, icons, buttons, normal state and text; the light colour serves
     * background, bg and pressed icons; the accent serves pressed state; the hint is the dark
     * colour passed through AppUtils.lightenColor with 0.4.
     */
    private ThemeColors pageColors() {
        final ThemeColors colors = new ThemeColors();
        colors.backgroundColor = getResources().getColor(R.color.default_light_setting_background_color);
        colors.contentColor = getResources().getColor(R.color.default_dark_setting_background_color);
        colors.iconColor = colors.contentColor;
        colors.iconPressedColor = colors.backgroundColor;
        colors.bgColor = colors.backgroundColor;
        colors.btnColor = colors.contentColor;
        colors.accentColor = getResources().getColor(R.color.colorAccent);
        colors.normalColor = colors.contentColor;
        colors.pressedColor = colors.accentColor;
        colors.textColor = colors.contentColor;
        colors.hintColor = AppUtils.lightenColor(colors.contentColor, 0.4f);
        // Side effect: the static SettingPageColors.background always holds the background of the
        // page shown last.
        SettingPageColors.background = colors.backgroundColor;
        return colors;
    }

    private void showPage(int layoutId) {
        reset();
        // attachToRoot false gives the page this FrameLayout's layout params without adding it
        // yet. The cast throws ClassCastException if the layout's root isn't a
        // SettingPageBaseView.
        final SettingPageBaseView page = (SettingPageBaseView) LayoutInflater.from(getContext())
                .inflate(layoutId, this, false);
        page.setSettingPaletteViewParam(pageColors());
        addView(page);
        // init runs after addView, so the page is already attached when it receives the IME and
        // this listener.
        page.init(ime, this);
    }

    /** The menu page. */
    public void showWithIme(LatinIME ime) {
        // Stored before showPage is called, because the page's init reads this field.
        this.ime = ime;
        showPage(R.layout.iphone_setting_page_menu);
    }

    /** The height page, reporting to listener; the keys stay visible above it. */
    public void showWithHeight(IndexListener listener, int keyboardHeight) {
        reset();
        final IPhoneResizeView resizeView = (IPhoneResizeView) LayoutInflater.from(getContext())
                .inflate(R.layout.iphone_setting_page_resize, this, false);
        resizeView.setOnKeyboardHeightChangeListener(listener);
        addView(resizeView);
        // Unlike the menu pages, this view gets no colours and no IME, and it is initialised only
        // after it is attached.
        resizeView.initResizeView(keyboardHeight);
    }

    /** Takes away the shown page. */
    public void reset() {
        // Only children that are SettingPageLayout get onPageHidden, and they get it before
        // removeAllViews detaches every child.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SettingPageLayout) {
                ((SettingPageLayout) getChildAt(i)).onPageHidden();
            }
        }
        removeAllViews();
    }

    public void hide() {
        reset();
        setVisibility(View.GONE);
    }

    /** Back to the keys. */
    @Override
    public void onClose() {
        hide();
        if (ime != null) {
            // Sends CODE_ALPHA_FROM_EMOJI with coordinates -1 and no repeat flag. This step is
            // skipped when no IME has been stored.
            ime.onCodeInput(Key.CODE_ALPHA_FROM_EMOJI, -1, -1, false);
        }
    }

    @Override
    public void onOpen(LatinIME keyboard, int code) {
        ime = keyboard;
        // Codes that have a layout go through showPage, two codes go to the switcher singleton,
        // one opens mail, and the rest are looked up in screenOf. The switcher branches leave the
        // current page as it is.
        switch (code) {
        case -10001:
            showPage(R.layout.iphone_setting_page_theme);
            break;
        case -10017:
            showPage(R.layout.iphone_setting_page_clipboard);
            break;
        case -10007:
            showPage(R.layout.iphone_setting_page_selector);
            break;
        case -10002:
            showPage(R.layout.iphone_setting_page_cool_font);
            break;
        case -10014:
            IPhoneKeyboardSwitcher2.getInstance().showSettingPageWithHeight();
            break;
        case -10016:
            IPhoneKeyboardSwitcher2.getInstance().showPermissionDialog();
            break;
        case -10013:
            // ACTION_SENDTO with a bare mailto: opens the user's mail app with no recipient and
            // the app's name as the subject.
            startScreen(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                    .putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.app_name)));
            break;
        default:
            final Class<?> screen = screenOf(code);
            // screenOf returns null for a code it doesn't know, so nothing starts and the current
            // page stays shown.
            if (screen != null) {
                startScreen(new Intent(getContext(), screen).putExtra("isFromKb", true));
            }
        }
    }

    /**
     * Maps a code to its Activity class, e.g. -10012 to IPhoneSettingsMainActivity, and returns
     * null for any other code.
     */
    private static Class<?> screenOf(int code) {
        switch (code) {
        case -10004:
            return IPhoneSoundListActivity.class;
        case -10011:
            return IPhoneLanguageManageActivity.class;
        case -10012:
            return IPhoneSettingsMainActivity.class;
        case -10015:
            return VoiceDialogActivity.class;
        case -10032:
            return IPhoneEffectListActivity.class;
        case -10034:
            return IPhoneNewEffectsActivity.class;
        case -10038:
            return IPhoneAnimationListActivity.class;
        case -10040:
            return IPhoneFallingListActivity.class;
        case -10041:
            return IPhoneFontsActivity.class;
        case -10042:
            return IPhoneCpuCoolActivity.class;
        case -10043:
            return IPhoneRamBoostActivity.class;
        case -10044:
            return IPhoneBatteryBoostActivity.class;
        default:
            return null;
        }
    }

    private void startScreen(Intent intent) {
        // Hides first, so no page is left in the container when the user returns to the keyboard.
        hide();
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed from a context that isn't an Activity,
        // such as an input method's context.
        getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        if (ime != null) {
            // requestHideSelf(0) asks the input method to close its window so the keyboard doesn't
            // cover the new screen.
            ime.requestHideSelf(0);
        }
    }
}
