/*
 * Tests the hardware-acceleration bit in the application's manifest flags, so it reflects the
 * app-wide setting rather than any single window or view.
 */
package compat;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Whether the app's windows are drawn with hardware acceleration.
 */
public final class HardwareSupport {
    private HardwareSupport() {
    }

    public static boolean isHardwareAccelerated(final Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_HARDWARE_ACCELERATED) != 0;
    }
}
