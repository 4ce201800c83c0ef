/*
 * Keeps one lazily created manager that reads registration values from preferences and checks for
 * marker files in the storage root.
 */
package com.dortalor.boilerplate.utils;

import android.app.Activity;
import android.content.Context;

import java.io.File;

import app.util.CommonUtils;

public class UserRegistrationManager {

  public static UserRegistrationManager instance;
  public Context context;

  public UserRegistrationManager(Context context) {
    // An Activity is swapped for the application context so that the static instance does not keep
    // the Activity alive.
    if (context instanceof Activity) {
      context = context.getApplicationContext();
    }
    this.context = context;
  }

  public static UserRegistrationManager getInstance(Context context) {
    // Only the first caller's context is kept; contexts passed to later calls are ignored.
    if (instance == null) {
      instance = new UserRegistrationManager(context);
    }
    return instance;
  }

  public static void logMessage(String msg) {
    CommonUtils.logEvent("UserRegistrationManager", msg);
  }

  public String getDeviceSecret() {
    // Returns null when no value is stored; getUserRowId uses -1 for the same case.
    return CommonUtils.getStringPref(context, RegistrationKeys.DEVICE_SECRET_KEY, null);
  }

  public String getDeviceUniqueId() {
    return CommonUtils.getStringPref(context, RegistrationKeys.DEVICE_UNIQUE_ID_KEY, null);
  }

  public long getUserRowId() {
    return CommonUtils.getLongPref(context, RegistrationKeys.USER_ROW_ID_KEY, -1L);
  }
  public boolean hasTemplateAdminFile() {
    // This relies on AppFileSystem.setupPaths having set rootDir.
    File templateLoadFile = new File(AppFileSystem.getRootDir(),"templateAdmin.per");
    return templateLoadFile.exists();
  }
  public boolean hasTrendingAdminFile() {
    File templateLoadFile = new File(AppFileSystem.getRootDir(),"trendingAdmin.per");
    return templateLoadFile.exists();
  }

  public boolean isRegistered() {
    // Any stored string counts as registered, including an empty one.
    return CommonUtils.getStringPref(context, RegistrationKeys.REGISTRATION_DETAILS_KEY, null) != null;
  }

  public static class RegistrationKeys {

    public static final String REGISTRATION_DETAILS_KEY = "USER_REGISTRATION_DETAILS";
    public static final String DEVICE_SECRET_KEY = "DEVICE_SECRET";
    public static final String USER_ROW_ID_KEY = "USER_ROW_ID";
    public static final String DEVICE_UNIQUE_ID_KEY = "DEVICE_UNIQUE_ID";
  }

}
