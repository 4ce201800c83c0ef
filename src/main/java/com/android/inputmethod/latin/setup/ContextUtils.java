/*
 * Looks up input methods through InputMethodManager to report whether this app's keyboard is
 * enabled in system settings and whether it is the current default keyboard. isInputMethodEnabled
 * and isKeyboardActivated both go through findInputMethodInfo, matching entries by package name.
 */
package com.android.inputmethod.latin.setup;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class ContextUtils {
    public static InputMethodInfo findInputMethodInfo(
            final Context context, final String pkgName, final boolean ignoreDisabled) {
        final InputMethodManager manager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // When ignoreDisabled is true only enabled input methods are searched, so a disabled
        // keyboard yields no match.
        final List<InputMethodInfo> inputMethods = ignoreDisabled
                ? manager.getEnabledInputMethodList() : manager.getInputMethodList();
        for(InputMethodInfo inputMethod : inputMethods) {
            if(pkgName.equals(inputMethod.getPackageName())) {
                return inputMethod;
            }
        }
        // Null means no input method in the chosen list belongs to the package.
        return null;
    }

    public static boolean isInputMethodEnabled(final Context context, final String pkgName) {
        final InputMethodInfo info = findInputMethodInfo(context, pkgName, true);
        return info != null;
    }

    /**
     * Activated means chosen as the current keyboard; this is stricter than enabled. The full list
     * is searched so the id can be found even if not enabled.
     */
    public static boolean isKeyboardActivated(final Context context) {
        final InputMethodInfo info =
                findInputMethodInfo(context, context.getPackageName(), false /* ignoreDisabled */);
        final ContentResolver resolver = context.getContentResolver();
        // The secure setting holds the id of the current default input method.
        final String currentId = Settings.Secure.getString(resolver,
                Settings.Secure.DEFAULT_INPUT_METHOD);
        // If no entry was found, or the setting is null, the result is false.
        boolean res = info != null && info.getId().equals(currentId);

        return res;
    }

    public static boolean isKeyboardEnabled(final Context context) {
        return isInputMethodEnabled(context, context.getPackageName());
    }
}
