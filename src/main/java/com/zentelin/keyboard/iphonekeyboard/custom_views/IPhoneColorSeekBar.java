/*
 * Draws a rounded bar filled with a left-to-right gradient through the seed colours, and a white
 * shadowed thumb whose inner disc shows the colour at the current position. A touch maps the
 * finger's x to a position from 0 to maxPosition, stores it, redraws and reports it with the
 * colour from getColor. getColor blends the same seeds with the same even spacing as the gradient.
 * The gradient shader is cached in barPaint and cleared whenever the seeds or the size change, so
 * the next onDraw rebuilds it for the current bar bounds. setColor tests every position, so its
 * cost grows with maxPosition.
 */
package com.zentelin.keyboard.iphonekeyboard.custom_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of colours blended between seed colours, with a thumb to pick one. Positions run from 0
 * to the maximum position; moving the thumb reports the position and the colour under it. Sizes
 * are in dp.
 */
public class IPhoneColorSeekBar extends View {
    public interface ColorChangeListener {
        void onColorChanged(int colorBarPosition, int alphaBarPosition, int color);
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final float density;
    /**
     * At least two seeds are needed, because getColor blends seeds[index] with seeds[index + 1].
     */
    private int[] seeds = {0xFF000000, 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFFFFFF};
    private int maxPosition = 100;
    private int position;
    private boolean dragging;
    private float barHeight = 2;
    private float thumbHeight = 20;
    private float barMargin = 5;
    private ColorChangeListener listener;

    public IPhoneColorSeekBar(Context context) {
        this(context, null);
    }

    public IPhoneColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        thumbPaint.setColor(0xFFFFFFFF);
        thumbPaint.setShadowLayer(2 * density, 0, 0, 0x66000000);
    }

    /** The seed colours from an array resource of colours. */
    public void setColorSeeds(int arrayResId) {
        TypedArray array = getResources().obtainTypedArray(arrayResId);
        int[] colors = new int[array.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = array.getColor(i, 0xFF000000);
        }
        array.recycle();
        // A resource with fewer than two colours is ignored and the previous seeds stay.
        if (colors.length > 1) {
            seeds = colors;
        }
        // Dropping the cached shader makes the next onDraw build a gradient from the current
        // seeds.
        barPaint.setShader(null);
        invalidate();
    }

    public void setMaxPosition(int maxPosition) {
        // Kept at 1 or more so that the divisions by maxPosition in getColor and onDraw never
        // divide by zero.
        this.maxPosition = Math.max(1, maxPosition);
        invalidate();
    }

    public void setColorBarPosition(int position) {
        this.position = Math.max(0, Math.min(maxPosition, position));
        invalidate();
    }

    /** True while a finger moves the thumb; the report of its release comes with false. */
    public boolean isDragging() {
        return dragging;
    }

    /** Moves the thumb to the position whose colour is nearest to color. */
    public void setColor(int color) {
        int best = 0;
        long bestDistance = Long.MAX_VALUE;
        // Compares squared RGB distance and ignores alpha; on a tie the lower position wins,
        // because only a strictly smaller distance replaces it.
        for (int at = 0; at <= maxPosition; at++) {
            final int candidate = getColor(at);
            final long dr = Color.red(candidate) - Color.red(color);
            final long dg = Color.green(candidate) - Color.green(color);
            final long db = Color.blue(candidate) - Color.blue(color);
            final long distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = at;
            }
        }
        setColorBarPosition(best);
    }

    public void setBarHeight(float dp) {
        barHeight = dp;
        requestLayout();
    }

    public void setThumbHeight(float dp) {
        thumbHeight = dp;
        requestLayout();
    }

    public void setBarMargin(float dp) {
        barMargin = dp;
        requestLayout();
    }

    public void setOnColorChangeListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    /** The colour at a position: the seeds blended linearly along the bar. */
    private int getColor(int atPosition) {
        // For example, position 50 of 100 with eight seeds gives at = 3.5, so index 3 and fraction
        // 0.5, halfway between seeds[3] and seeds[4]; position 100 gives at = 7, index is clamped
        // to 6, and fraction 1 returns seeds[7].
        float at = (float) atPosition / maxPosition * (seeds.length - 1);
        int index = Math.min((int) at, seeds.length - 2);
        float fraction = at - index;
        int from = seeds[index], to = seeds[index + 1];
        // Each channel is extracted by shift and mask, interpolated, and truncated toward zero
        // before the channels are packed again.
        int a = (int) (((from >>> 24) & 0xFF) + (((to >>> 24) & 0xFF) - ((from >>> 24) & 0xFF)) * fraction);
        int r = (int) (((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * fraction);
        int g = (int) (((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * fraction);
        int b = (int) ((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * fraction);
        return a << 24 | r << 16 | g << 8 | b;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits the thumb plus a margin above and below, in pixels; the width is
        // whatever the parent offers.
        int height = (int) ((thumbHeight + 2 * barMargin) * density);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float thumbRadius = thumbHeight * density / 2;
        float centreY = getHeight() / 2f;
        // The bar is inset by the thumb radius at each end, so a thumb at position 0 or
        // maxPosition stays inside the view.
        bar.set(thumbRadius, centreY - barHeight * density / 2, getWidth() - thumbRadius, centreY + barHeight * density / 2);
        // The width check skips building a gradient before layout has given the bar any length.
        if (barPaint.getShader() == null && bar.width() > 0) {
            barPaint.setShader(new LinearGradient(bar.left, 0, bar.right, 0, seeds, null, Shader.TileMode.CLAMP));
        }
        canvas.drawRoundRect(bar, bar.height() / 2, bar.height() / 2, barPaint);
        // For example, position 25 of 100 puts the thumb a quarter of the way along the inset bar.
        float x = bar.left + bar.width() * position / maxPosition;
        canvas.drawCircle(x, centreY, thumbRadius, thumbPaint);
        Paint inner = new Paint(Paint.ANTI_ALIAS_FLAG);
        inner.setColor(getColor(position));
        // The inner disc has 70% of the thumb radius, which leaves a white ring around the picked
        // colour.
        canvas.drawCircle(x, centreY, thumbRadius * 0.7f, inner);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The cached gradient's end points depend on the width, so a resize forces onDraw to
        // rebuild it.
        barPaint.setShader(null);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float thumbRadius = thumbHeight * density / 2;
        float width = getWidth() - 2 * thumbRadius;
        // If the view is too narrow to hold the thumb, the touch is not consumed.
        if (width <= 0) {
            return false;
        }
        // This keeps an enclosing scrolling parent from taking over the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        dragging = event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL;
        // For example, with a thumb radius of 30 px and a bar width of 600 px, x = 330 gives 0.5
        // and so position 50; touches beyond either end clamp to 0 or maxPosition.
        int newPosition = Math.round(Math.max(0, Math.min(1, (event.getX() - thumbRadius) / width)) * maxPosition);
        // A release is reported even when the position is unchanged, so listeners always see the
        // final call with dragging false; the alpha position is always 0.
        if (newPosition != position || event.getAction() == MotionEvent.ACTION_UP) {
            position = newPosition;
            invalidate();
            if (listener != null) {
                listener.onColorChanged(position, 0, getColor(position));
            }
        }
        return true;
    }
}
