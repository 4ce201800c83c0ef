package com.zentelin.keyboard.iphonekeyboard.helper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/** The phone's CPU temperature, from the kernel's first thermal zone. */
public class SensorHelper {
    private static final String THERMAL_ZONE = "/sys/class/thermal/thermal_zone0/temp";

    /** Throws when the thermal zone cannot be read. */
    public static TemperatureConverter getTemperature() throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(THERMAL_ZONE))) {
            float value = Float.parseFloat(reader.readLine().trim());
            // Most kernels report millidegrees; a few report degrees.
            return new TemperatureConverter(value > 1000 ? value / 1000f : value);
        }
    }
}
