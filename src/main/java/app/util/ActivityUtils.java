/*
 * Reports whether an Activity can still be used: it is non-null, not finishing and not destroyed.
 */
package app.util;

import android.app.Activity;

public class ActivityUtils {

  public static final long REFRESH_DELAY_MS = 2000L;



  public static boolean isActivityAlive(Activity activity) {
    if (activity == null) {
      return false;
    }
    return !activity.isFinishing() && !activity.isDestroyed();
  }

}
