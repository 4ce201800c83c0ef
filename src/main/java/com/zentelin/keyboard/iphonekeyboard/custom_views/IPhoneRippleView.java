/*
 * Paints one circle centred in the view. playRipple's animator updates radius and the paint's
 * alpha on each frame and invalidates, and onDraw then draws whatever values the last frame left.
 */
package com.zentelin.keyboard.iphonekeyboard.custom_views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A ripple: a filled circle that grows from the view's centre and fades out. */
public class IPhoneRippleView extends View {
    private static final long DURATION = 600;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;

    public IPhoneRippleView(Context context) {
        this(context, null);
    }

    public IPhoneRippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
    }

    /** Grows the circle from startRadius to endRadius pixels while it fades. */
    public void playRipple(int endRadius, int startRadius) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            float fraction = animation.getAnimatedFraction();
            // Linear between the two radii: with startRadius 0 and endRadius 200, fraction 0.25
            // gives 50 pixels.
            radius = startRadius + (endRadius - startRadius) * fraction;
            // Alpha falls from 160 to 0 over the run; at fraction 0.25 it is (int) (160 * 0.75) =
            // 120.
            paint.setAlpha((int) (160 * (1f - fraction)));
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a ripple has run. Afterwards the circle keeps endRadius but has
        // alpha 0.
        if (radius > 0) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
