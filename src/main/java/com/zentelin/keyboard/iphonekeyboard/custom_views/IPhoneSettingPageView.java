/*
 * Builds a four-column grid of keyboard-setting tiles, where each tile either opens something or
 * flips an on/off setting. initContent fills the shared item list and attaches a
 * SettingPageAdapter, and may play a short intro scroll. The adapter creates SettingViewHolder
 * tiles that show an item's title and icon with the theme tint. A toggle's state lives either in
 * default SharedPreferences or, for per-theme visuals, in ThemeSettings keyed by the current
 * keyboard theme's id. bind and onClick read the same keys, so a tile's icon shows on or off.
 * Tiles without a key are passed to the listener's onOpen.
 */
package com.zentelin.keyboard.iphonekeyboard.custom_views;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentelin.keyboard.iphonekeyboard.other.IPhoneKeyboardSwitcher2;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.Settings;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.KeyboardMenuItems;
import com.zentelin.keyboard.iphonekeyboard.helper.KeyboardThemeAddOn;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.zentelin.keyboard.iphonekeyboard.listener.IPhoneTapEffectController;
import com.zentelin.keyboard.iphonekeyboard.listener.KeyboardListener;
import com.zentelin.keyboard.iphonekeyboard.other.KeyboardMenuItem;
import app.util.ThemeColors;

import app.util.ActivityTracker;
import app.util.ThemeSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the setting_page_content RecyclerView from the inflated base view; ime, listener,
 * initialized and paletteParams come from SettingPageBaseView and are only read here.
 */
public class IPhoneSettingPageView extends SettingPageBaseView {
    /**
     * The adapter receives this same list instance, so what initContent puts in it is exactly what
     * the grid shows.
     */
    public List<KeyboardMenuItem> items = new ArrayList<>();
    public SharedPreferences prefs;
    public RecyclerView recyclerView;

    /**
     * Non-null only after initContent has started the intro scroll; onDetachedFromWindow cancels
     * and clears it if it is still running.
     */
    public ValueAnimator animator;
    public SettingPageAdapter adapter;

    public IPhoneSettingPageView(Context context) {
        super(context);
    }

    public IPhoneSettingPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IPhoneSettingPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initContent(Context context) {
        // Prefs are fetched on the first call and reused on later initContent calls.
        if(prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }

        // Clearing first keeps repeated initContent calls from duplicating tiles.
        items.clear();
        items.addAll(KeyboardMenuItems.getMenuItems(context));

        // In portrait only, a font-size tile with code -10016 is inserted at index 5, shifting
        // later items right. This needs at least five menu items, or add throws
        // IndexOutOfBoundsException. In landscape the tile is absent.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            items.add(5, new KeyboardMenuItem(context.getString(R.string.str_kb_menu_font_size),
                    R.drawable.kb_menu_font_size, -10016));
        }

        final int COL_COUNT = 4;
        final GridLayoutManager manager = new GridLayoutManager(context, COL_COUNT);

        recyclerView = findViewById(R.id.setting_page_content);
        recyclerView.setLayoutManager(manager);

        // initialized is passed as the adapter's showSeparator flag, and paletteParams as the
        // colors every tile is tinted with.
        adapter = new SettingPageAdapter(context, items, ime, listener, prefs, initialized, paletteParams);
        recyclerView.setAdapter(adapter);

        // The intro runs only while animation_setting_page is false. The flag is written right
        // after start, so later inits skip the intro even if this one is cancelled by a detach.
        if(!prefs.getBoolean("animation_setting_page", false)) {
            // Jumping to the last item first gives the animation room to scroll back up toward the
            // top.
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);

            // With FloatEvaluator and a single 0f value, the animated value is just the linear
            // fraction, rising from 0 to 1 over 500 ms.
            animator = ValueAnimator.ofObject(new FloatEvaluator(), 0f);
            animator.setDuration(500);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // ofObject produces boxed Float values, which is why a cast is needed here.
                    float progress = (float) animation.getAnimatedValue();
                    // Each frame scrolls up by the current fraction times the list height, so the
                    // steps grow as time passes. With a 400 px list, a frame at 0.25 requests 100
                    // px and one at 0.5 requests 200 px.
                    recyclerView.smoothScrollBy(0, -(int) (progress * recyclerView.getHeight()));
                }
            });
            animator.start();

            prefs.edit().putBoolean("animation_setting_page", true).apply();
        }

        // The grid takes the palette background, and the back control is hidden on this page.
        recyclerView.setBackgroundColor(paletteParams.backgroundColor);
        findViewById(R.id.setting_page_back).setVisibility(GONE);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancelling stops update callbacks from scrolling the list after it has left the window.
        // An animator that already finished stays referenced.
        if(animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Ignores the start and end values and returns the fraction itself. Driven by a
     * LinearInterpolator, the result therefore runs from 0 to 1.
     */
    public static class FloatEvaluator implements TypeEvaluator<Float> {
        @Override
        public Float evaluate(float fraction, Float startValue, Float endValue) {
            return fraction;
        }
    }

    /**
     * Binds each KeyboardMenuItem to one tile. Every tile uses the same layout, plus the
     * showSeparator flag and theme given at construction.
     */
    public class SettingPageAdapter extends RecyclerView.Adapter<SettingViewHolder>{
        public LayoutInflater inflater;
        public List<KeyboardMenuItem> items;
        public LatinIME ime;
        public Context context;
        public KeyboardListener listener;
        public SharedPreferences prefs;
        public boolean showSeparator;
        public ThemeColors theme;

        public SettingPageAdapter(Context context, List<KeyboardMenuItem> items, LatinIME ime, KeyboardListener listener,
                           SharedPreferences prefs, boolean showSeparator, ThemeColors theme){
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.items = items;
            this.ime = ime;
            this.listener = listener;
            this.prefs = prefs;
            this.showSeparator = showSeparator;
            this.theme = theme;
        }

        @Override
        public void onBindViewHolder(SettingViewHolder holder, int position) {
            // The last-position flag only decides the extra bottom margin that bind applies to the
            // name text.
            holder.bind(this.items.get(position), ime, listener, prefs, isLastPosition(this.items.size(), position));
        }

        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            // The view is inflated without attaching, because RecyclerView adds it itself. The
            // second argument is not used, so every tile gets the same layout.
            View view = inflater.inflate(R.layout.iphone_setting_page_item_layout, parent, false);

            return new SettingViewHolder(context, view, showSeparator, theme);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        public final boolean isLastPosition(int size, int position) {
            final int COL_COUNT = 4;
            int residue = size % COL_COUNT;

            return false;
        }
    }

    /**
     * A single grid tile that is also its own click handler. onClick relies on the item, ime,
     * listener and prefs saved by the latest bind, so bind must run before any click.
     */
    public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView name;
        public AppCompatImageView icon;

        public KeyboardMenuItem item;
        public LatinIME ime;
        public KeyboardListener listener;
        public SharedPreferences prefs;
        public KeyboardThemeAddOn keyboardTheme;
        public Context context;
        public boolean showSeparator;
        public ThemeColors theme;

        public SettingViewHolder(Context context, View itemView, boolean showSeparator, ThemeColors theme) {
            super(itemView);

            this.context = context;
            this.showSeparator = showSeparator;
            this.theme = theme;
            name = itemView.findViewById(R.id.setting_name);
            icon = itemView.findViewById(R.id.setting_icon);

            itemView.setOnClickListener(this);

            // The theme add-on is captured once per holder. Per-theme states read in bind and
            // onClick therefore use the theme that was current when this holder was created.
            keyboardTheme = MyKeyboardApplication.getKeyboardThemeFactory(context).currentAddOn();
        }

        @SuppressLint("RestrictedApi")
        public void bind(KeyboardMenuItem item, LatinIME ime, KeyboardListener listener,
               SharedPreferences preferences, boolean isLast) {
            this.item = item;
            this.ime = ime;
            this.prefs = preferences;
            this.listener = listener;

            // The top margin is 5 dp, and the bottom margin is 22 dp for the last tile or 0
            // otherwise; at density 2.0 that gives 10 px top and 44 px bottom. The cast assumes
            // the name view sits in a FrameLayout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) name.getLayoutParams();
            params.setMargins(0,
                    (int)(5 * context.getResources().getDisplayMetrics().density), 0,
                    isLast ?
                            (int)(22 * context.getResources().getDisplayMetrics().density) : 0
            );
            name.setLayoutParams(params);

            name.setText(item.getTitle());

            // defValue holds the preference key for toggle items, and b2 the default used when
            // that key is unset. Codes not listed keep a null key and show their plain icon with
            // no on/off state.
            String defValue = null;
            boolean b2 = false;
            int drawable = item.getIconRes();
            switch (item.getCode()) {
                case -10006:
                    defValue = context.getString(R.string.settings_key_quick_fix);
                    break;
                case -10045:
                    defValue = context.getString(R.string.pref_key_swipe_typing);
                    b2 = true;
                    break;
                case -10039:
                    defValue = context.getString(R.string.settings_key_falling_on);
                    break;
                case -10031:
                    defValue = context.getString(R.string.settings_key_effect1_on);
                    break;
                case -10033:
                    defValue = context.getString(R.string.settings_key_effect2_on);
                    break;
                case -10008:
                    defValue = context.getString(R.string.settings_key_sound_on);
                    break;
                case -10009:
                    // Vibration's default comes from Settings.readVibrationEnabled over the
                    // default prefs, not from a constant.
                    defValue = context.getString(R.string.settings_key_vibrate_on_key_press_duration);
                    b2 = Settings.readVibrationEnabled(
                            PreferenceManager.getDefaultSharedPreferences(context), context.getResources());
                    break;
                case -10035:
                    defValue = context.getString(R.string.settings_key_sparkle_on);
                    break;
                case -10037:
                    defValue = context.getString(R.string.settings_key_anim_on);
                    break;
                case -10010:
                    defValue = context.getString(R.string.settings_key_next_word_dictionary_type);
                    b2 = true;
                    break;
                default:
                    break;
            }

            // non-null key for menus bound to status of ON/OFF
            Drawable drawable2 = ContextCompat.getDrawable(context, drawable);
            // The five per-theme effects read ThemeSettings for the current theme id. The other
            // keyed items read prefs, so when unset, swipe and next-word show on, auto-correct and
            // sound show off, and vibration follows Settings.
            if (defValue != null) {
                // The theme id string is the key every ThemeSettings lookup below is scoped to.
                String themID = keyboardTheme.getId().toString();
                boolean autoCorrectOn = false;
                if (item.getCode() == - 10031) {
                    autoCorrectOn = ThemeSettings.isEffect1Enabled(context, themID);
                } else  if (item.getCode() == -10033) {
                    autoCorrectOn = ThemeSettings.isEffect2Enabled(context, themID);
                }else if (item.getCode() == -10035) {
                    autoCorrectOn = ThemeSettings.isSparkleEnabled(context, themID);
                }else if (item.getCode() == -10037) {
                    autoCorrectOn = ThemeSettings.isAnimationEnabled(context, themID);
                }else  if (item.getCode() == -10039) {
                    autoCorrectOn = ThemeSettings.isFallingEnabled(context, themID);
                }else
                    autoCorrectOn = prefs.getBoolean(defValue, b2);


                // When a setting is off, its matching _off icon is chosen. -10010 is the only
                // keyed code left at the end of the chain, which is where suggestion_off applies.
                // When a setting is on, the item's own icon is kept.
                if(!autoCorrectOn) {
                    drawable = (item.getCode() == -10008) ? R.drawable.kb_menu_sound_off :
                            ((item.getCode() == -10009) ? R.drawable.kb_menu_vibrate_off :
                                    ((item.getCode() == -10045) ? R.drawable.kb_menu_swipe_off :
                                            ((item.getCode() == -10039) ? R.drawable.kb_menu_falling_off :
                                                    ((item.getCode() == -10031) ? R.drawable.kb_menu_effect1_off :
                                                            ((item.getCode() == -10033) ? R.drawable.kb_menu_effect2_off :
                                                                    ((item.getCode() == -10035) ? R.drawable.kb_menu_sparkle_off :
                                                                            ((item.getCode() == -10037) ? R.drawable.kb_menu_anim_off :
                                                                                    ((item.getCode() == -10006) ? R.drawable.kb_menu_auto_correct_off :
                                                                                            R.drawable.kb_menu_suggestion_off))))))));
                    drawable2 = context.getResources().getDrawable(drawable);
                }
            }
            // The icon tint and text color share one state list built from the theme's normal and
            // pressed colors, so both change together on press.
            ColorStateList colorStateList = ActivityTracker.pressedColorState(theme.normalColor, theme.pressedColor);

            icon.setImageDrawable(drawable2);
            icon.setSupportImageTintList(colorStateList);

            name.setTextColor(colorStateList);
        }

        @Override
        public void onClick(View v) {
            // str is the preference key to toggle. Codes with no key go to listener.onOpen and
            // skip everything after the switch.
            String str = null;
            switch (item.getCode()) {
                case -10006:
                    str = context.getString(R.string.settings_key_quick_fix);
                      break;
                case -10045:
                    str = context.getString(R.string.pref_key_swipe_typing);
                    break;
                case -10039:
                    str = context.getString(R.string.settings_key_falling_on);
                    break;
                case -10033:
                    str = context.getString(R.string.settings_key_effect2_on);
                    break;

                case -10035:
                    str = context.getString(R.string.settings_key_sparkle_on);
                    break;
                case -10031:
                    str = context.getString(R.string.settings_key_effect1_on);
                    break;
                case -10037:
                    str = context.getString(R.string.settings_key_anim_on);
                    break;
                case -10009:
                    str = context.getString(R.string.settings_key_vibrate_on_key_press_duration);
                    break;
                case -10008:
                    str = context.getString(R.string.settings_key_sound_on);
                    break;
                // -10005 has a key here but none in bind. It toggles in prefs with default true
                // but keeps its original icon, because no drawable case below matches it.
                case -10005:
                    str = context.getString(R.string.settings_key_top_row_addon);
                    break;
                case -10010:
                    str = context.getString(R.string.settings_key_next_word_dictionary_type);
                    break;
                default:
                    listener.onOpen(ime, item.getCode());
                    break;
            }
            if (str != null) {
                String themID = keyboardTheme.getId().toString();
                // state before the toggle; stays true when nothing could be toggled
                boolean autoCorrectOn = true;
                // Sound toggles only when this theme has a selected sound; otherwise a toast asks
                // for one and prefs stay unchanged. The default read here is true.
                if (item.getCode() == -10008) {
                    boolean soundOn = prefs.getBoolean(str, true);
                    if (!ThemeSettings.getSelectedSound(context, themID).equals("")) {
                        prefs.edit().putBoolean(str, !soundOn).apply();
                        autoCorrectOn = soundOn;
                    } else {
                        Toast.makeText(context,"Select sound from list...!",Toast.LENGTH_SHORT).show();
                    }
                }else if (item.getCode() == -10031) {
                    // Each per-theme effect follows the same pattern: it toggles in ThemeSettings
                    // only when this theme id has a non-empty selection, and otherwise shows a
                    // toast.
                    boolean enabled = ThemeSettings.isEffect1Enabled(context, themID);
                    if (ThemeSettings.getSelectedEffect1(context, themID).equals("")){
                        Toast.makeText(context,"Select effect from list...!",Toast.LENGTH_SHORT).show();
                    }else{
                        ThemeSettings.setEffect1Enabled(context, !enabled, themID);
                        autoCorrectOn = enabled;
                    }
                } else  if (item.getCode() == -10033) {
                    boolean enabled = ThemeSettings.isEffect2Enabled(context, themID);
                    if (ThemeSettings.getSelectedEffect2(context, themID).equals("")){
                        Toast.makeText(context,"Select effect from list...!",Toast.LENGTH_SHORT).show();
                    }else{
                        ThemeSettings.setEffect2Enabled(context, !enabled, themID);
                        autoCorrectOn = enabled;
                    }
                }else if (item.getCode() == -10035) {
                    boolean enabled = ThemeSettings.isSparkleEnabled(context, themID);
                    if (ThemeSettings.getSelectedSparkle(context, themID).equals("")){
                        Toast.makeText(context,"Select sparkle from list...!",Toast.LENGTH_SHORT).show();
                    }else{
                        ThemeSettings.setSparkleEnabled(context, !enabled, themID);
                        // Sparkle, animation and falling also call their notify method on the
                        // static LatinIME.lIme instance. effect1 and effect2 make no such call.
                        LatinIME.lIme.notifySparkle();
                        autoCorrectOn = enabled;
                    }
                }else if (item.getCode() == -10037) {
                    boolean enabled = ThemeSettings.isAnimationEnabled(context, themID);
                    if (ThemeSettings.getSelectedAnimation(context, themID).equals("")){
                        Toast.makeText(context,"Select animation from list...!",Toast.LENGTH_SHORT).show();
                    }else{
                        ThemeSettings.setAnimationEnabled(context, !enabled, themID);
                        LatinIME.lIme.notifyAnim();
                        autoCorrectOn = enabled;
                    }
                }else  if (item.getCode() == -10039) {
                    boolean enabled = ThemeSettings.isFallingEnabled(context, themID);
                    if (ThemeSettings.getSelectedFalling(context, themID).equals("")){
                        Toast.makeText(context,"Select falling from list...!",Toast.LENGTH_SHORT).show();
                    }else{
                        ThemeSettings.setFallingEnabled(context, !enabled, themID);
                        LatinIME.lIme.notifyFalling();
                        autoCorrectOn = enabled;
                    }
                } else {
                    // This is the generic toggle for swipe, vibration, top row and next word
                    // (default true) and auto-correct (default false): read the value, then write
                    // its inverse. For example, an unset swipe key reads true and writes false,
                    // leaving autoCorrectOn true.
                    if(item.getCode() == -10006) {
                        autoCorrectOn = prefs.getBoolean(str, false);
                    } else {
                        autoCorrectOn = prefs.getBoolean(str, true);
                    }
                    prefs.edit().putBoolean(str, !autoCorrectOn).apply();
                }

                try {
                    // Any exception from reloading the effects is swallowed, so the icon update
                    // below still runs.
                    IPhoneTapEffectController.instance.reloadEffects();
                } catch (Exception e) {
                }

                // The icon reflects the new state, which is the inverse of autoCorrectOn. For
                // example, sound that was true before the click writes false and shows sound_off.
                // When a theme effect had no selection, the off icon is what appears.
                Drawable drawable2 = null;
                switch (item.getCode()) {
                    case -10009:
                        drawable2 = context.getResources().getDrawable(
                                !autoCorrectOn ? R.drawable.kb_menu_vibrate_on : R.drawable.kb_menu_vibrate_off);
                        break;
                    case -10008:
                        drawable2 = context.getResources().getDrawable(
                                !autoCorrectOn ? R.drawable.kb_menu_sound_on : R.drawable.kb_menu_sound_off);
                        break;
                    case -10045:
                        drawable2 = context.getResources().getDrawable(
                                !autoCorrectOn ? R.drawable.kb_menu_swipe_on : R.drawable.kb_menu_swipe_off);

                        // Swipe is the only toggle here that also refreshes the theme through the
                        // switcher singleton.
                        IPhoneKeyboardSwitcher2.getInstance().refreshTheme();
                        break;
                    case -10039:
                        drawable2 = context.getResources().getDrawable(
                                !autoCorrectOn ? R.drawable.kb_menu_falling_on : R.drawable.kb_menu_falling_off);
                        break;
                    case -10031:
                        drawable2 = context.getResources().getDrawable(
                                !autoCorrectOn ? R.drawable.kb_menu_effect1_on : R.drawable.kb_menu_effect1_off);
                        break;
                    case -10033:
                        drawable2 = context.getResources().getDrawable(
                                !autoCorrectOn ? R.drawable.kb_menu_effect2_on : R.drawable.kb_menu_effect2_off);
                        break;

                    case -10035:
                        drawable2 = context.getResources().getDrawable(
                                !autoCorrectOn ? R.drawable.kb_menu_sparkle_on : R.drawable.kb_menu_sparkle_off);
                        break;
                    case -10037:
                        drawable2 = context.getResources().getDrawable(
                                !autoCorrectOn ? R.drawable.kb_menu_anim_on : R.drawable.kb_menu_anim_off);
                        break;



                    case -10006:
                        drawable2 = context.getResources().getDrawable(
                                !autoCorrectOn ? R.drawable.kb_menu_auto_correct_on : R.drawable.kb_menu_auto_correct_off);
                        break;
                    case -10010:
                        drawable2 = context.getResources().getDrawable(
                                !autoCorrectOn ? R.drawable.kb_menu_suggestion_on : R.drawable.kb_menu_suggestion_off);
                        break;
                }
                // Codes with no case above, such as -10005, leave the current icon in place.
                if (drawable2 != null) {
                    icon.setImageDrawable(drawable2);
                }
            }
        }
    }
}
