/*
 * Static view helpers: a fade-in from transparent to opaque over a given number of milliseconds, a
 * check for any zero argument, and a background setter.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public final class ViewUtils {
    public static void fadeIn(View view, int millis){
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(millis);
        view.startAnimation(fadeIn);
    }

    /**
     * Returns true on the first zero found. Calling it with no arguments gives false.
     */
    public static boolean containsZero(int... vs) {
        for (int v : vs) {
            if (v==0) return true;
        }
        return false;
    }

    public static void setViewBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
