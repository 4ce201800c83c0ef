/*
 * Holds one instance that reads the default preferences and keeps a SettingsValues snapshot. init
 * must run before getCurrent, which returns null until then. The instance listens to every
 * preference change and builds a new snapshot each time. Static helpers read and write the enabled
 * subtype list, its position and the vibration setting directly in the preferences given.
 */
package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.zentelin.keyboard.iphonekeyboard.R;

/**
 * The keyboard's settings: the enabled subtypes and their position, stored in the default
 * preferences, and the values of the current settings, reloaded whenever a preference changes.
 */
public final class Settings implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String PREF_CUSTOM_INPUT_STYLES = "custom_input_styles";
    public static final String PREF_CURRENT_SUBTYPES_POSITION = "current_subtypes_position";

    /**
     * Created at class load; its fields stay null until init.
     */
    private static final Settings sInstance = new Settings();

    private Context mContext;
    private SharedPreferences mPrefs;
    private SettingsValues mSettingsValues;

    public static Settings getInstance() {
        return sInstance;
    }

    public static void init(final Context context) {
        sInstance.onCreate(context);
    }

    private void onCreate(final Context context) {
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Registered for the life of the process, so every later preference write reloads the
        // values.
        mPrefs.registerOnSharedPreferenceChangeListener(this);
        loadSettings();
    }

    public void loadSettings() {
        // A new object each time, so code still holding an older SettingsValues keeps the old
        // values.
        mSettingsValues = new SettingsValues(mContext, mPrefs, mContext.getResources());
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
        // Any key reloads everything, including keys SettingsValues does not read.
        loadSettings();
    }

    public SettingsValues getCurrent() {
        return mSettingsValues;
    }

    /** The enabled subtypes as "locale:layout" entries separated by ';', empty while none is set. */
    public static String readCurrentSubtypes(final SharedPreferences prefs, final Resources res) {
        // Empty by default. Callers must handle "" as no custom subtypes.
        return prefs.getString(PREF_CUSTOM_INPUT_STYLES, "");
    }

    public static void writeCurrentSubtypes(final SharedPreferences prefs, final String prefSubtypes) {
        prefs.edit().putString(PREF_CUSTOM_INPUT_STYLES, prefSubtypes).apply();
    }

    public static int readCurrentSubtypesPosition(final SharedPreferences prefs, final Resources res) {
        // Defaults to 0, the first entry, when nothing was stored.
        return prefs.getInt(PREF_CURRENT_SUBTYPES_POSITION, 0);
    }

    public static void writeCurrentSubtypesPosition(final SharedPreferences prefs, final int position) {
        prefs.edit().putInt(PREF_CURRENT_SUBTYPES_POSITION, position).apply();
    }

    public static boolean readVibrationEnabled(final SharedPreferences prefs, final Resources res) {
        // Falls back to the resource default when the user never set the switch.
        return prefs.getBoolean(res.getString(R.string.pref_key_vibration_enabled),
                res.getBoolean(R.bool.config_default_vibration_enabled));
    }
}
