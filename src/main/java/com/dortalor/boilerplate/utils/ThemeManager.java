package com.dortalor.boilerplate.utils;

import android.app.Activity;
import android.content.Intent;

import com.zentelin.keyboard.iphonekeyboard.R;

import app.util.CommonUtils;

/**
 * Manages changing the Activity theme.
 */
public class ThemeManager {

  public static final String THEME_ID_KEY = "ACTIVITY_SELECTED_THEME_ID";

  /**
   * -1 means not yet read from preferences. applyTheme loads the stored value once, defaulting to
   * 0.
   */
  public static int selectedThemeId = -1;

  /**
   * Stores the selected theme ID and restarts the Activity.
   *
   * @param activity The current Activity to restart.
   * @param themeId The ID of the selected theme.
   */
  public static void selectTheme(Activity activity, int themeId) {
    try {
      selectedThemeId = themeId;
      CommonUtils.putIntPref(activity, THEME_ID_KEY, themeId);
      // Finishing the Activity and starting the same class recreates it, so the stored theme
      // applies on the next onCreate.
      activity.finish();
      activity.startActivity(new Intent(activity, activity.getClass()));
    } catch (Exception ignore) {

    }
  }

  /**
   * Applies the Theme_FbbApp style to an Activity.
   *
   * @param activity The Activity to apply the theme to.
   */
  public static void applyTheme(Activity activity) {
    if (selectedThemeId == -1) {
      selectedThemeId = CommonUtils.getIntPref(activity, THEME_ID_KEY, 0);
    }
    try {
      // setTheme only affects views inflated after it, so call it before setContentView.
      activity.setTheme(R.style.Theme_FbbApp);
    } catch (Exception ignore) {

    }
  }
}
