/*
 * Reads a temperature in degrees and wraps it in a TemperatureConverter. It tries the kernel's
 * thermal zone file first. If opening or reading that file throws an IOException, it uses the last
 * battery broadcast instead, and rethrows the original exception when that broadcast holds no
 * temperature.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * The phone's CPU temperature, from the kernel's first thermal zone; where apps may not read it,
 * the battery's temperature that the system last reported.
 */
public class SensorHelper {
    private static final String THERMAL_ZONE = "/sys/class/thermal/thermal_zone0/temp";

    /** Throws when neither can be read. */
    public static TemperatureConverter getTemperature() throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(THERMAL_ZONE))) {
            float value = Float.parseFloat(reader.readLine().trim());
            // Most kernels report millidegrees; a few report degrees.
            return new TemperatureConverter(value > 1000 ? value / 1000f : value);
        } catch (IOException e) {
            // A null receiver registers nothing and returns the sticky battery intent, or null if
            // none has been sent.
            Intent battery = MyKeyboardApplication.getContext().registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery == null || !battery.hasExtra(BatteryManager.EXTRA_TEMPERATURE)) {
                throw e;
            }
            // tenths of a degree
            return new TemperatureConverter(battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f);
        }
    }
}
