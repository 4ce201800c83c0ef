/*
 * Shows a number that a ValueAnimator moves from a start value to an end value, replacing the text
 * on every frame with the number in the current DecimalFormat followed by the suffix. Each frame
 * reads the format and suffix as they stand, so set them before starting.
 */
package com.zentelin.keyboard.iphonekeyboard.custom_views;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/** A number that counts up or down to its value, shown in a format with a suffix ("1.25 GB"). */
@SuppressLint("AppCompatCustomView")
public class IPhoneCounterTextView extends TextView {
    private DecimalFormat format = new DecimalFormat("0");
    private String suffix = "";

    public IPhoneCounterTextView(Context context) {
        super(context);
    }

    public IPhoneCounterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDecimalFormat(DecimalFormat format) {
        this.format = format;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /** Counts from 0 to the value. */
    public void animateCount(long duration, float to) {
        animateCount(duration, 0f, to);
    }

    public void animateCount(long duration, float from, float to) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        // getAnimatedValue returns a Float; the default pattern "0" shows it rounded to a whole
        // number with no decimals.
        animator.addUpdateListener(animation -> setText(format.format(animation.getAnimatedValue()) + suffix));
        animator.start();
    }
}
