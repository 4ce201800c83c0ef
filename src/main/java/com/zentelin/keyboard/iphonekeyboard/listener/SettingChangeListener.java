/*
 * Single callback receiving a SharedPreferences instance and a key string, the same shape as
 * Android's preference-change callback.
 */
package com.zentelin.keyboard.iphonekeyboard.listener;

import android.content.SharedPreferences;

public interface SettingChangeListener {
    void onSettingChanged(SharedPreferences sharedPreferences, String key);
}
