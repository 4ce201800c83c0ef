/*
 * Static checks that ask InputMethodManager whether an input method package is installed, enabled,
 * or the system default.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtils {
    /**
     * Returns the first installed input method whose package equals str, or null when none
     * matches.
     */
    public static InputMethodInfo findInputMethodByPackage(String str, InputMethodManager inputMethodManager) {
        for (InputMethodInfo iMInfo : inputMethodManager.getInputMethodList()) {
            if (str.equals(iMInfo.getPackageName())) {
                return iMInfo;
            }
        }
        return null;
    }

    /**
     * True when any enabled input method belongs to the calling app's own package.
     */
    public static boolean isInputMethodEnabled(Context context, InputMethodManager inputMethodManager) {
        String packageName = context.getPackageName();
        for (InputMethodInfo info : inputMethodManager.getEnabledInputMethodList()) {
            if (packageName.equals(info.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up this app's input method, then compares its full id with the "default_input_method"
     * secure setting. It returns false when the app has no input method or the ids differ.
     */
    public static boolean isDefaultInputMethod(Context context, InputMethodManager inputMethodManager) {
        InputMethodInfo info = findInputMethodByPackage(context.getPackageName(), inputMethodManager);
        if (info == null || !info.getId().equals(Settings.Secure.getString(context.getContentResolver(), "default_input_method"))) {
            return false;
        }
        return true;
    }
}
