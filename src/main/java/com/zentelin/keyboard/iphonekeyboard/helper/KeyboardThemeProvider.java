/*
 * Turns a theme description into a KeyboardTheme that holds key drawables, colour lists and icons,
 * from one of two sources. The first is an IPhoneCustomThemeScheme, whose key faces come from the
 * static KeyDrawableFactory after its theme and alpha are set. The second is a theme folder whose
 * resources.json is read with Gson into AThemeSdCard, then stored in the static
 * ThemePaths.themeSdCard, with images decoded from that folder. The instance methods wrap the
 * scheme builder with the stored Context, taking the scheme from ThemeManager's preview state.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.inputmethod.keyboard.theme.ThemeFileSource;
import com.android.inputmethod.keyboard.theme.ThemeFileSourceImpl;
import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.google.gson.Gson;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneCustomBackground;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneCustomThemeScheme;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneInstalledThemeDescription;
import com.zentelin.keyboard.iphonekeyboard.models.KeyboardTheme;
import com.zentelin.keyboard.iphonekeyboard.other.IPhoneCustomInstalledThemeDescription;
import com.zentelin.keyboard.iphonekeyboard.other.ResourceDrawables;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util.CommonUtils;
import org.json.JSONObject;
import storage.ThemePaths;

/**
 * The static builders need only a Context argument; an instance is needed only for the three
 * methods that read the context field.
 */
public class KeyboardThemeProvider {

    /**
     * Read by getInstalledThemes, buildThemeFromScheme and getCurrentTheme; it is set once, in the
     * constructor.
     */
    public Context context;

    public KeyboardThemeProvider(Context context) {
        this.context = context;
    }

    /**
     * Builds a theme from a colour scheme; scheme.background must be non-null, because its colours
     * and name are read further down.
     */
    public static KeyboardTheme buildTheme(Context context, IPhoneCustomThemeScheme scheme) {
        IPhoneCustomBackground customBackground = scheme.background;

        // The factory is configured through static calls, so the scheme and each alpha must be set
        // before the matching getter below. The normal letter and side faces are fetched at
        // scheme.transparency; the pressed faces, the symbol tab faces, the toolbar and the
        // indicator are fetched after alpha is set to 0.
        KeyDrawableFactory.setTheme(scheme);

        KeyDrawableFactory.setBackgroundAlpha(scheme.transparency);

        Drawable primaryOffSetDrawable = KeyDrawableFactory.getKeyLightDrawable(context);

        KeyDrawableFactory.setBackgroundAlpha(0);

        Drawable primaryOnPressedOffSetDrawable = KeyDrawableFactory.getKeyDarkDrawable(context);

        KeyDrawableFactory.setBackgroundAlpha(scheme.transparency);

        Drawable secondaryNormalDrawable = KeyDrawableFactory.getBaseKeyDrawable(context);

        KeyDrawableFactory.setBackgroundAlpha(0);

        Drawable secondaryOnPressedDrawable = KeyDrawableFactory.getKeyDarkDrawable(context);

        KeyDrawableFactory.setBackgroundAlpha(0);

        Drawable moreSymbolNormalDrawable = KeyDrawableFactory.getKeyLightDrawable(context);

        KeyDrawableFactory.setBackgroundAlpha(0);

        Drawable moreSymbolPressedDrawable = KeyDrawableFactory.getKeyDarkDrawable(context);

        // No setter runs between here and the last one, so both background drawables are requested
        // with alpha still 0.
        Drawable normalToolBarDrawable = KeyDrawableFactory.getBackgroundDrawable(context);

        Drawable indicatorDrawable = KeyDrawableFactory.getBackgroundDrawable(context);

        KeyboardTheme theme = new KeyboardTheme();

        theme.backgroundName = customBackground.getBackground();

        theme.iconStyle = new KeyboardTheme.IconStyle();
        theme.iconStyle.backgroundDrawable = new ColorDrawable(customBackground.darkColor);
        // Maps a 0 to 100 percentage to a 0 to 255 alpha with integer division. For example,
        // top_transparency 30 gives (70 * 255) / 100 = 178, 0 gives 255 (opaque) and 100 gives 0.
        theme.iconStyle.backgroundDrawable.setAlpha(((100 - scheme.top_transparency) * 255) / 100);
        // paddingRight gets the same computed alpha number, not a pixel size.
        theme.paddingRight = ((100 - scheme.top_transparency) * 255) / 100;
        theme.iconStyle.fontColor = customBackground.darkFontColor;
        theme.iconStyle.iconColor = customBackground.darkFontColor;

        theme.buttonDrawables = new KeyboardTheme.ButtonDrawables();

        StateListDrawable primaryStateDrawable = new StateListDrawable();

        // A StateListDrawable uses the first state set that matches. The pressed entry must
        // therefore come before the empty set, which matches every state; in the reverse order the
        // pressed face would never show.
        primaryStateDrawable.addState(new int[]{android.R.attr.state_pressed}, primaryOnPressedOffSetDrawable);
        primaryStateDrawable.addState(new int[]{}, primaryOffSetDrawable);

        theme.buttonDrawables.primaryState = primaryStateDrawable;

        StateListDrawable secondaryStateDrawable = new StateListDrawable();

        secondaryStateDrawable.addState(new int[]{android.R.attr.state_pressed}, secondaryOnPressedDrawable);
        secondaryStateDrawable.addState(new int[]{}, secondaryNormalDrawable);

        theme.buttonDrawables.secondaryState = secondaryStateDrawable;

        // newDrawable on the constant state yields separate Drawable objects built from the same
        // state. Each field can then be put on a different view without sharing bounds or
        // callbacks with the original.
        theme.buttonDrawables.secondaryStateCopy = theme.buttonDrawables.secondaryState.getConstantState().newDrawable();
        theme.buttonDrawables.primaryStateCopy = theme.buttonDrawables.primaryState.getConstantState().newDrawable();

        theme.buttonDrawables.secondaryStateAlt = theme.buttonDrawables.secondaryState.getConstantState().newDrawable();
        theme.buttonDrawables.secondaryStateCopy2 = theme.buttonDrawables.secondaryStateCopy.getConstantState().newDrawable();

        theme.textColors = new KeyboardTheme.TextColors();
        // Both states use the same label colour, so letter labels do not change colour when
        // pressed.
        theme.textColors.labelColors = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                },
                new int[]{
                        scheme.getLabelColor(),
                        scheme.getLabelColor()
                }
        );
        theme.textColors.fontColors = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                },
                new int[]{
                        scheme.getPressedFont(),
                        scheme.getFunctionalFont()
                }
        );

        // The Alt fields point to the same ColorStateList objects rather than copies.
        theme.textColors.fontColorsAlt = theme.textColors.fontColors;
        theme.textColors.labelColorsAlt = theme.textColors.labelColors;

        // fontColorsCopy keeps the pressed/functional list built above. fontColors and
        // fontColorsAlt are replaced with new objects further down, and that leaves this field
        // unchanged.
        theme.textColors.fontColorsCopy = theme.textColors.fontColorsAlt;

        theme.tabStyle = new KeyboardTheme.TabStyle();
        theme.tabStyle.background = normalToolBarDrawable;

        StateListDrawable symbolStateDrawable = new StateListDrawable();

        symbolStateDrawable.addState(new int[]{android.R.attr.state_pressed}, moreSymbolPressedDrawable);
        symbolStateDrawable.addState(new int[]{}, moreSymbolNormalDrawable);

        theme.tabStyle.stateBackground = symbolStateDrawable;

        theme.tabStyle.textColors = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                },
                new int[]{
                        scheme.getMorePressedFont(),
                        scheme.getMoreNormalFont()
                }
        );

        theme.indicator = new KeyboardTheme.Indicator();
        theme.indicator.drawable = indicatorDrawable;
        theme.indicator.popupFont = scheme.getPopupFont();

        // The dark background colour goes into toolbarHeight only when the "isSwipeColorExternal"
        // preference is false or missing; otherwise the field keeps whatever KeyboardTheme gives
        // it by default.
        if (!PrefUtils.getBooleanOrDefault(context, "isSwipeColorExternal",false))
            theme.toolbarHeight = customBackground.darkColor;

        theme.candidateStyle = new KeyboardTheme.CandidateStyle();

        theme.keyImages = new KeyboardTheme.KeyImages();
        // candidateStyle and keyImages must be created first, because these assignments write into
        // their fields.
        theme.candidateStyle.shiftNormal = ResourceDrawables.getDrawable(context, R.drawable.sym_shift_def28);
        theme.candidateStyle.shiftPressed = ResourceDrawables.getDrawable(context, R.drawable.sym_shift_pressed28);
        theme.candidateStyle.shiftLocked = ResourceDrawables.getDrawable(context, R.drawable.sym_shift_locked28);
        theme.functionKeyBackground = ResourceDrawables.getDrawable(context, R.drawable.sym_delete28);
        theme.bottomBarBackground = ResourceDrawables.getDrawable(context, R.drawable.sym_space28);

        theme.keyImages.enter = ResourceDrawables.getDrawable(context, R.drawable.sym_enter28);
        theme.keyImages.go = ResourceDrawables.getDrawable(context, R.drawable.sym_go28);
        theme.keyImages.search = ResourceDrawables.getDrawable(context, R.drawable.sym_search28);
        theme.keyImages.send = ResourceDrawables.getDrawable(context, R.drawable.sym_send28);
        theme.keyImages.next = ResourceDrawables.getDrawable(context, R.drawable.sym_next28);
        theme.keyImages.done = ResourceDrawables.getDrawable(context, R.drawable.sym_done28);

        // Replaces the fontColors list set earlier, so function keys use getFuncLabelColor whether
        // pressed or not.
        theme.textColors.fontColors = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                },
                new int[]{
                        scheme.getFuncLabelColor(),
                        scheme.getFuncLabelColor()
                }
        );

        theme.textColors.fontColorsAlt = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                },
                new int[]{
                        scheme.getFuncLabelColor(),
                        scheme.getFuncLabelColor()
                }
        );

        // Tint the shift, delete and enter icons with the function label color
        PorterDuffColorFilter theFilter = new PorterDuffColorFilter(scheme.getFuncLabelColor(), PorterDuff.Mode.SRC_IN);

        // Only the normal shift image is tinted. The pressed and locked shift images, and the go,
        // search, send, next and done images, keep their own colours.
        theme.candidateStyle.shiftNormal.setColorFilter(theFilter);

        theme.functionKeyBackground.setColorFilter(theFilter);
        theme.keyImages.enter.setColorFilter(theFilter);

        // mutate() gives each of these drawables its own state, so later changes such as alpha or
        // filters do not reach other users of the same resource.
        theme.keyBackground = ResourceDrawables.getDrawable(context, R.drawable.ic_menu28).mutate();
        theme.keyPressed = ResourceDrawables.getDrawable(context, R.drawable.ic_emoji28).mutate();
        theme.keyShadow = ResourceDrawables.getDrawable(context, R.drawable.ic_voice28).mutate();
        theme.spaceBackground = ResourceDrawables.getDrawable(context, R.drawable.ic_trans28).mutate();
        theme.shiftBackground = ResourceDrawables.getDrawable(context, R.drawable.ic_hide28).mutate();

        theme.vibrateEnabled = Boolean.TRUE;
        // The led_effect values and al_rbg_colors are copied as they are, with no range checks or
        // conversion.
        theme.minKeys = scheme.led_effect_type;
        theme.maxKeyCount = scheme.led_effect_speed;
        theme.minSize = scheme.led_effect_angle;
        theme.maxSize = scheme.led_effect_color_range;
        theme.tileMode = scheme.led_effect_mode;
        theme.fontNames = scheme.al_rbg_colors;

        theme.isEnabled = true;

        return theme;
    }

    /**
     * The theme of a theme folder (downloaded, DIY or a user's photo theme) as its resources.json
     * describes it: letter, side and space key faces with their pressed images, the key and
     * functional text colours, the keys' transparency, the font and the strip's background and
     * suggestion colour. The shift, delete and enter icons take the functional text colour.
     * The read description becomes ThemePaths.themeSdCard. Returns null when it can't be read.
     */
    public static KeyboardTheme buildSdCardTheme(Context context, String folder) {
        // On failure readSdCard leaves ThemePaths.themeSdCard as it was before the call, and this
        // method returns null without building anything.
        final AThemeSdCard sdCard = readSdCard(folder);
        if (sdCard == null) {
            return null;
        }
        final ThemeFileSource files = new ThemeFileSourceImpl(folder);
        final KeyboardTheme theme = new KeyboardTheme();
        theme.buttonDrawables = new KeyboardTheme.ButtonDrawables();
        // keyStates returns null when a face image is missing or cannot be decoded, so any of
        // these three key drawables may be null.
        theme.buttonDrawables.primaryState = keyStates(context, files, sdCard.normalKeyUp, sdCard.normalKeyPress, sdCard.KeyTrans);
        theme.buttonDrawables.secondaryState = keyStates(context, files, sdCard.sideKeyUp, sdCard.sideKeyPress, sdCard.KeyTrans);
        // primaryStateCopy holds the space key's faces in this theme, not a copy of primaryState.
        theme.buttonDrawables.primaryStateCopy = keyStates(context, files, sdCard.spaceKeyUp, sdCard.spaceKeyPress, sdCard.KeyTrans);
        // Each colour falls back in a chain. Key text falls back to black, and functional text and
        // suggestion colour fall back to the key text colour. For example, with keyTextColor
        // "#FF0000" and no functionalTextColor, both lists are red.
        final int keyText = parseColor(sdCard.keyTextColor, Color.BLACK);
        final int functionalText = parseColor(sdCard.functionalTextColor, keyText);
        theme.textColors = new KeyboardTheme.TextColors();
        theme.textColors.labelColors = ColorStateList.valueOf(keyText);
        theme.textColors.fontColors = ColorStateList.valueOf(functionalText);
        theme.fontPath = sdCard.fontStyle;
        theme.iconStyle = new KeyboardTheme.IconStyle();
        // This is null when sugg_bg is empty or the image cannot be decoded.
        theme.iconStyle.backgroundDrawable = image(context, files, sdCard.sugg_bg);
        theme.iconStyle.fontColor = parseColor(sdCard.colorSuggested, keyText);
        final PorterDuffColorFilter tint = new PorterDuffColorFilter(functionalText, PorterDuff.Mode.SRC_IN);
        theme.candidateStyle = new KeyboardTheme.CandidateStyle();
        // mutate() comes before setColorFilter so the tint stays on this drawable rather than on
        // the shared resource state.
        theme.candidateStyle.shiftNormal = ResourceDrawables.getDrawable(context, R.drawable.sym_shift_def28).mutate();
        theme.candidateStyle.shiftNormal.setColorFilter(tint);
        theme.candidateStyle.shiftPressed = ResourceDrawables.getDrawable(context, R.drawable.sym_shift_pressed28);
        theme.candidateStyle.shiftLocked = ResourceDrawables.getDrawable(context, R.drawable.sym_shift_locked28);
        theme.functionKeyBackground = ResourceDrawables.getDrawable(context, R.drawable.sym_delete28).mutate();
        theme.functionKeyBackground.setColorFilter(tint);
        theme.keyImages = new KeyboardTheme.KeyImages();
        theme.keyImages.enter = ResourceDrawables.getDrawable(context, R.drawable.sym_enter28).mutate();
        theme.keyImages.enter.setColorFilter(tint);
        theme.keyImages.go = ResourceDrawables.getDrawable(context, R.drawable.sym_go28);
        theme.keyImages.search = ResourceDrawables.getDrawable(context, R.drawable.sym_search28);
        theme.keyImages.send = ResourceDrawables.getDrawable(context, R.drawable.sym_send28);
        theme.keyImages.next = ResourceDrawables.getDrawable(context, R.drawable.sym_next28);
        theme.keyImages.done = ResourceDrawables.getDrawable(context, R.drawable.sym_done28);
        return theme;
    }

    /** A theme folder's resources.json, which becomes ThemePaths.themeSdCard; null when it can't be read. */
    public static AThemeSdCard readSdCard(String folder) {
        try {
            // The path is a plain string join, so folder must already end with whatever separator
            // resourcesFileName lacks. Parsing into a JSONObject first rejects text that is not a
            // JSON object, and any exception (I/O, bad JSON or Gson) leads to the null return.
            ThemePaths.themeSdCard = new Gson().fromJson(new JSONObject(CommonUtils.readFileAsString(
                    new File(folder + ThemePaths.resourcesFileName))).toString(), AThemeSdCard.class);
            return ThemePaths.themeSdCard;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Accepts what Color.parseColor accepts, such as "#RRGGBB" and "#AARRGGBB". Null or unknown
     * strings throw a RuntimeException, so the fallback is returned.
     */
    private static int parseColor(String color, int fallback) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** A theme image: a nine-patch for a ".9.png", else a bitmap; null when the file can't be read. */
    private static Drawable image(Context context, ThemeFileSource files, String name) {
        // Null or empty names give null before any file access.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // decodeFile returns null for a missing or undecodable file, and that becomes this
        // method's null result.
        final Bitmap bitmap = BitmapFactory.decodeFile(files.getFile(name).getPath());
        if (bitmap == null) {
            return null;
        }
        // The file name is passed along to DrawableUtils for nine-patch images; for example,
        // "key_up.9.png" goes there, while "key_up.png" becomes a plain BitmapDrawable.
        return name.endsWith(".9.png") ? DrawableUtils.createNinePatchDrawable(context.getResources(), bitmap, name)
                : new BitmapDrawable(context.getResources(), bitmap);
    }

    /** The key face and its pressed face at the keys' alpha; null when the face can't be read. */
    private static Drawable keyStates(Context context, ThemeFileSource files, String up, String pressed, int alpha) {
        // Without a normal face the key gets no drawable at all, even when a pressed image exists.
        final Drawable normal = image(context, files, up);
        if (normal == null) {
            return null;
        }
        final Drawable down = image(context, files, pressed);
        final StateListDrawable states = new StateListDrawable();
        // When the pressed image is missing, the normal face is used for the pressed state too, so
        // the key looks the same when touched.
        states.addState(new int[]{android.R.attr.state_pressed}, down != null ? down : normal);
        states.addState(new int[]{}, normal);
        // The alpha applies to the whole state list, both faces. Drawable.setAlpha works in 0 to
        // 255, so KeyTrans is treated as that range.
        states.setAlpha(alpha);
        return states;
    }

    /**
     * Returns at most one entry, the custom theme at index 0, and only when ThemeManager's preview
     * file exists; otherwise the list is empty.
     */
    public List<IPhoneInstalledThemeDescription> getInstalledThemes() {
        ArrayList<IPhoneInstalledThemeDescription> themes = new ArrayList<IPhoneInstalledThemeDescription>();

        File theDirectory = ThemeManager.getInstance().getPreviewFile();

        if (theDirectory.exists()) {
            themes.add(new IPhoneCustomInstalledThemeDescription(Uri.fromFile(theDirectory), context.getString(R.string.custom_theme_name), 0));
        }

        return themes;
    }

    /**
     * Builds through the static builder with the stored context; the result comes directly from
     * buildTheme.
     */
    @Nullable
    public KeyboardTheme buildThemeFromScheme(IPhoneCustomThemeScheme scheme){
        return KeyboardThemeProvider.buildTheme( context, scheme );
    }

    /**
     * The argument is not read: the theme is always built from ThemeManager's current preview
     * scheme.
     */
    @Nullable
    public KeyboardTheme getCurrentTheme(IPhoneInstalledThemeDescription installedTheme) {
        return KeyboardThemeProvider.buildTheme( context, ThemeManager.getInstance().getPreviewScheme() );
    }

    public void onThemeSelected(IPhoneInstalledThemeDescription theme) {
    }
}
