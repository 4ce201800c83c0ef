/*
 * Static view helpers: an alpha fade-in over a given number of milliseconds, a check for a zero
 * among ints, and a background setter.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AlphaAnimation;

public final class ViewUtils2 {
    public static void fadeIn(View view, int duration) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(duration);
        view.startAnimation(alphaAnimation);
    }

    /**
     * Returns true as soon as any argument is 0. With no arguments it returns false.
     */
    public static boolean containsZero(int... iArr) {
        for (int i2 : iArr) {
            if (i2 == 0) {
                return true;
            }
        }
        return false;
    }

    public static void setViewBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
