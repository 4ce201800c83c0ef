/*
 * Draws a turning smiley. startLoading runs an endless linear ValueAnimator from 0 to 360, whose
 * updates store the angle and invalidate; onDraw rotates the canvas by that angle before drawing a
 * mouth arc and two dot eyes. stopLoading cancels and drops the animator, and is called before
 * each start and on detach, so only one animator runs and none outlives the window.
 */
package com.zentelin.keyboard.iphonekeyboard.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Loading mark of the sticker lists: a smiling mouth and two eyes that turn around the centre while
 * loading runs.
 */
public class IPhoneSmileyLoadingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mouth = new RectF();
    private ValueAnimator animator;
    private float angle;

    public IPhoneSmileyLoadingView(Context context) {
        this(context, null);
    }

    public IPhoneSmileyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.GRAY);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void startLoading() {
        startLoading(1000);
    }

    /** One turn takes the given milliseconds; a value of 0 or less takes the default second. */
    public void startLoading(long turnMillis) {
        stopLoading();
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(turnMillis > 0 ? turnMillis : 1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopLoading() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoading();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before layout the smaller side is 0, and nothing is drawn.
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        // The stroke is 1/12 of the size and the radius is pulled in by one stroke, so the drawing
        // stays inside the view. For example, 96 px gives an 8 px stroke and a 40 px radius.
        float stroke = size / 12f;
        paint.setStrokeWidth(stroke);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f - stroke;
        // Save and restore keep the rotation from carrying into later drawing on the canvas.
        canvas.save();
        canvas.rotate(angle, cx, cy);
        mouth.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Angles run clockwise from three o'clock, so 20 to 160 degrees is the lower curve: the
        // smile.
        canvas.drawArc(mouth, 20, 140, false, paint);
        // With the round cap, each point draws as a dot the stroke's width, placed radius/2.5 to
        // the side and radius/3 above the centre.
        canvas.drawPoint(cx - radius / 2.5f, cy - radius / 3f, paint);
        canvas.drawPoint(cx + radius / 2.5f, cy - radius / 3f, paint);
        canvas.restore();
    }
}
