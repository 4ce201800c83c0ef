/*
 * A null-safe check that a view is attached to a window and has been laid out.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import android.view.View;

import androidx.core.view.ViewCompat;

/** A reveal animation can run only on a view that is attached and laid out. */
public class ViewAnimationHelper {
    public static boolean canAnimate(View view) {
        return view != null && ViewCompat.isAttachedToWindow(view) && ViewCompat.isLaidOut(view);
    }
}
