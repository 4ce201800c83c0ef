/*
 * Builds the keyboard's menu as a fixed list of entries, each pairing a label looked up through
 * the given Context with a drawable resource and a negative integer code. The list has no state
 * between calls: each call builds a new ArrayList, so a caller can reorder or trim its copy
 * without changing what later calls return.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.content.Context;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.other.KeyboardMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields and needs no instance; the static method is its whole content.
 */
public class KeyboardMenuItems {

    // Each entry: label, icon and the key code sent when the item is tapped
    public static List<KeyboardMenuItem> getMenuItems(Context context) {
        // Entries are appended in a fixed order, and an ArrayList keeps that order, so the item at
        // index 0 is always the selector entry and the last one is feedback.
        List<KeyboardMenuItem> buttons = new ArrayList<KeyboardMenuItem>();

        // Labels come from context.getString, so they follow the Context's current locale and
        // configuration; a null Context fails here with a NullPointerException before anything is
        // returned.
        buttons.add(new KeyboardMenuItem(context.getString(R.string.str_kb_menu_selector), R.drawable.kb_menu_selector, -10007));
        buttons.add(new KeyboardMenuItem(context.getString(R.string.str_kb_menu_theme), R.drawable.kb_menu_theme, -10001));
        buttons.add(new KeyboardMenuItem(context.getString(R.string.str_kb_menu_fancy_font), R.drawable.kb_menu_fancy_font, -10002));
        buttons.add(new KeyboardMenuItem(context.getString(R.string.str_kb_menu_clipboard), R.drawable.kb_menu_clipboard, -10017));
        buttons.add(new KeyboardMenuItem(context.getString(R.string.str_kb_menu_font), R.drawable.kb_menu_font, -10041));
        buttons.add(new KeyboardMenuItem(context.getString(R.string.str_kb_menu_height), R.drawable.kb_menu_height, -10014));
        buttons.add(new KeyboardMenuItem(context.getString(R.string.str_kb_menu_auto_correct), R.drawable.kb_menu_auto_correct_on, -10006));
        buttons.add(new KeyboardMenuItem(context.getString(R.string.str_kb_menu_suggestion), R.drawable.kb_menu_suggestion_on, -10010));
        buttons.add(new KeyboardMenuItem(context.getString(R.string.str_kb_menu_language), R.drawable.kb_menu_language, -10011));
        buttons.add(new KeyboardMenuItem(context.getString(R.string.str_kb_menu_sound), R.drawable.kb_menu_sound_on, -10008));
        buttons.add(new KeyboardMenuItem(context.getString(R.string.str_kb_menu_sound_list), R.drawable.kb_menu_sound_list, -10004));
        buttons.add(new KeyboardMenuItem(context.getString(R.string.str_kb_menu_effect1), R.drawable.kb_menu_effect1_on, -10031));
        buttons.add(new KeyboardMenuItem(context.getString(R.string.str_kb_menu_effect1_list), R.drawable.kb_menu_effect1_list, -10032));
        buttons.add(new KeyboardMenuItem(context.getString(R.string.str_kb_menu_effect2), R.drawable.kb_menu_effect2_on, -10033));
        buttons.add(new KeyboardMenuItem(context.getString(R.string.str_kb_menu_effect2_list), R.drawable.kb_menu_effect2_list, -10034));
        buttons.add(new KeyboardMenuItem(context.getString(R.string.str_kb_menu_vibrate), R.drawable.kb_menu_vibrate_on, -10009));
        buttons.add(new KeyboardMenuItem(context.getString(R.string.str_kb_menu_voice), R.drawable.kb_menu_speech, -10015));
        buttons.add(new KeyboardMenuItem(context.getString(R.string.str_kb_menu_anim), R.drawable.kb_menu_anim_on, -10037));
        buttons.add(new KeyboardMenuItem(context.getString(R.string.str_kb_menu_anim_list), R.drawable.kb_menu_anim_list, -10038));
        buttons.add(new KeyboardMenuItem(context.getString(R.string.str_kb_menu_falling), R.drawable.kb_menu_falling_on, -10039));
        buttons.add(new KeyboardMenuItem(context.getString(R.string.str_kb_menu_falling_list), R.drawable.kb_menu_falling_list, -10040));
        buttons.add(new KeyboardMenuItem(context.getString(R.string.str_kb_menu_swipe_type), R.drawable.kb_menu_swipe_on, -10045));
        buttons.add(new KeyboardMenuItem(context.getString(R.string.str_kb_menu_cooling), R.drawable.kb_menu_cooling, -10042));
        buttons.add(new KeyboardMenuItem(context.getString(R.string.str_kb_menu_boost), R.drawable.kb_menu_boost, -10043));
        buttons.add(new KeyboardMenuItem(context.getString(R.string.str_kb_menu_battery), R.drawable.kb_menu_battery, -10044));
        buttons.add(new KeyboardMenuItem(context.getString(R.string.str_kb_menu_setting), R.drawable.kb_menu_settings, -10012));
        // Each code from -10001 to -10045 that appears here is used by one entry only, so a code
        // identifies its entry; keep new codes distinct when adding items.
        buttons.add(new KeyboardMenuItem(context.getString(R.string.str_kb_menu_feedback), R.drawable.kb_menu_feedback, -10013));

        // The result always has 27 entries; nothing is skipped by preference or device state.
        return buttons;
    }
}
