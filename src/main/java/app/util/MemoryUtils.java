/*
 * Reads the system memory figures and turns a byte count into a value with a binary unit for
 * display.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;

import java.text.DecimalFormat;

public class MemoryUtils {
    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Returns null when the activity service is unavailable.
        if (activityManager == null) return null;
        activityManager.getMemoryInfo(info);
        return info;
    }

    public static class FileSize {
        public double value;
        public double bytes;
        public String unit;

        public String format2(String separator) {
            // Rounds to at most two decimals, so 1.5 KB with a space separator prints as 1.5 KB.
            return new DecimalFormat("#.##").format(value).concat(separator + unit);
        }
    }

    public static FileSize formatSize(double size) {
        double kiloByte = size / 1024;
        double megaByte = size / (1024 * 1024);
        double gigaByte = size / (1024 * 1024 * 1024);
        double teraBytes = size / (1024.0 * 1024 * 1024 * 1024);
        FileSize result = new FileSize();
        result.bytes = size;
        // Picks the largest unit whose magnitude is at least one, using absolute values so
        // negative sizes scale too; 1536 gives 1.5 KB, while 512 stays 512 B.
        if (Math.abs(teraBytes) >= 1) {
            result.value = teraBytes;
            result.unit = "TB";
        } else if (Math.abs(gigaByte) >= 1) {
            result.value = gigaByte;
            result.unit = "GB";
        } else if (Math.abs(megaByte) >= 1) {
            result.value = megaByte;
            result.unit = "MB";
        } else if (Math.abs(kiloByte) >= 1) {
            result.value = kiloByte;
            result.unit = "KB";
        } else {
            result.value = size;
            result.unit = "B";
        }
        return result;
    }
}
