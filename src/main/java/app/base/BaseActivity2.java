/*
 * Shared base for activities. It keeps two process-wide flags about the system keyboard screens
 * and one Random per activity instance.
 */
package app.base;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;

/**
 * Base of the home and store screens. It records whether the user was sent to the system's
 * keyboard settings or shown the keyboard picker.
 */
public abstract class BaseActivity2 extends AppCompatActivity {
    /**
     * Static, so a value set on one screen is seen by every other screen until it is set again.
     */
    public static boolean imeSettingsOpened;
    public static boolean imePickerOpened;
    private final Random random = new Random();

    /** The screen's source of random numbers (the phone cleaner's simulated readings). */
    public Random getRandom() {
        return random;
    }
}
