package app.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import java.util.Iterator;
import java.util.List;

public class AppProcessKiller {

    /**
     * Returns the launcher activities installed on the device.
     *
     * @param context context
     */
    @SuppressLint("WrongConstant")
    public static List<ResolveInfo> getLauncherActivities(final Context context) {
        final PackageManager pm = context.getApplicationContext().getPackageManager();
        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Only MAIN plus LAUNCHER activities are returned, that is apps with a launcher entry;
        // GET_META_DATA also fills in their meta-data.
        return pm.queryIntentActivities(intent, PackageManager.GET_META_DATA);
    }

    /**
     * Kills the background processes of the launcher apps other than this one, skipping
     * system ones; the listener gets the apps that were killed.
     */
    public static void killBackgroundApps(final Context context, final ResolveCallback listener) {
        // The list is built on the caller's thread, then killing runs on AsyncTask's shared
        // executor and the listener is called from that background thread.
        final List<ResolveInfo> apps = getLauncherActivities(context);
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // When there is no ActivityManager nothing runs and the listener is never called.
        if (am != null) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Iterator<ResolveInfo> it = apps.iterator();

                    while (it.hasNext()) {
                        ResolveInfo appInfo = it.next();

                        // Removes this app and entries that match the system flag, so the listener
                        // gets only the apps that were targeted.
                        if ((appInfo.activityInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1 || appInfo.activityInfo.packageName.equals(context.getPackageName())) {
                            it.remove();
                        } else {
                            try {
                                am.killBackgroundProcesses(appInfo.activityInfo.packageName);
                            } catch (Exception e) {
                                // A package that cannot be killed, for example one that throws
                                // SecurityException without KILL_BACKGROUND_PROCESSES, is dropped
                                // from the list.
                                it.remove();
                            }
                        }
                    }

                    if (listener != null) {
                        listener.onResolved(apps);
                    }
                }
            });
        }
    }


    /**
     * Called once with the filtered list, on a background thread.
     */
    public interface ResolveCallback {
        void onResolved(List<ResolveInfo> activities);
    }
}
