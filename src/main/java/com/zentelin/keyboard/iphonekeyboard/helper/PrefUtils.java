/*
 * Wraps reads and writes of the app's default SharedPreferences so callers pass only a context and
 * a key. Each getter returns a fixed fallback of an empty string, 0 or false when the context is
 * null or the read throws, for example when the stored value has another type. The OrDefault
 * variants return the caller's default only when the key is absent, not in those failure cases.
 * Writers ignore a null context and save with apply, which updates memory at once and writes to
 * disk in the background.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.content.Context;

import androidx.preference.PreferenceManager;

public class PrefUtils {

    public static String getString2(Context context, String key){
        if(context==null){
            return "";
        }
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
        }catch (Exception ignored){
            return "";
        }
    }

    /**
     * Example: getStringOrDefault(null, "k", "x") returns "", while an absent key with a real
     * context returns "x".
     */
    public static String getStringOrDefault(Context context, String key,String defString){
        if(context==null){
            return "";
        }
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defString);
        }catch (Exception ignored){
            return "";
        }
    }

    /**
     * A null context yields 0 here even when defFloat is 1.5.
     */
    public static float getFloat2(Context context, String key,float defFloat){
        if(context==null){
            return 0;
        }
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, defFloat);
        }catch (Exception ignored){
            return 0;
        }
    }

    public static int getInt2(Context context, String key){
        if(context==null){
            return 0;
        }
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
        }catch (Exception ignored){
            return 0;
        }
    }

    /**
     * If the key holds a string, getInt throws ClassCastException inside, so the result is 0
     * rather than def.
     */
    public static int getIntOrDefault(Context context,String key,int def){
        if(context==null){
            return 0;
        }
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, def);
        }catch (Exception ignored){
            return 0;
        }
    }

    public static boolean getBoolean2(Context context, String key){
        if(context==null){
            return false;
        }
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
        }catch (Exception ignored){
            return false;
        }
    }

    public static boolean getBooleanOrDefault(Context context, String key,boolean def){
        if(context==null){
            return false;
        }
        try {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, def);
        }catch (Exception ignored){
            return false;
        }
    }

    /**
     * Writes with apply, so the call returns before the value reaches disk, although reads through
     * this class see it at once.
     */
    public static void putInt2(Context context, String key, int value){
        if(context==null){
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key,value).apply();
    }

    public static void putFloat2(Context context, String key, float value){
        if(context==null){
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(key,value).apply();
    }

    public static void putString2(Context context, String key, String value){
        if(context==null){
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key,value).apply();
    }

    public static void putBoolean2(Context context, String key, boolean value){
        if(context==null){
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key,value).apply();
    }

}
