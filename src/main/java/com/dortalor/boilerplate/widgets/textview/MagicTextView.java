/*
 * Draws the text in several passes with the view's own TextPaint: each outer shadow, then the
 * stroke, then the fill (optionally through a bitmap shader of the foreground drawable), then
 * inner shadows kept to the letters in an offscreen layer. The setters only store values and
 * invalidate, so every effect is applied in onDraw. drawText is the single drawing step, drawing
 * either the Layout as it is or the whole text along an arc. Each pass changes paint state, and
 * onDraw puts it back afterwards because the same paint serves the next draw.
 */
package com.dortalor.boilerplate.widgets.textview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.dortalor.imageeditor.editor.TextLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * A text view that draws its text with outer shadows, an outline stroke, a fill pattern, inner
 * shadows, and optionally bent along an arc.
 */
public class MagicTextView extends AppCompatTextView {
    /**
     * One shadow pass: blur radius, offset and colour as handed to Paint.setShadowLayer.
     */
    private static final class Shadow {
        final float radius;
        final float dx;
        final float dy;
        final int color;

        Shadow(float radius, float dx, float dy, int color) {
            this.radius = radius;
            this.dx = dx;
            this.dy = dy;
            this.color = color;
        }
    }

    private final List<Shadow> outerShadows = new ArrayList<>();
    private final List<Shadow> innerShadows = new ArrayList<>();
    private float strokeWidth;
    private int strokeColor;
    private float curvingAngle;
    private Drawable foregroundDrawable;
    public TextLayer layer;

    public MagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The view of a text layer in the image editor. */
    public MagicTextView(Context context, TextLayer layer) {
        super(context);
        this.layer = layer;
    }

    public void addOuterShadow(float radius, float dx, float dy, int color) {
        // Paint.setShadowLayer removes the shadow when the radius is 0, so a zero radius is raised
        // to a tiny value to keep a sharp shadow.
        outerShadows.add(new Shadow(Math.max(radius, 0.0001f), dx, dy, color));
        invalidate();
    }

    public void clearOuterShadows() {
        outerShadows.clear();
        invalidate();
    }

    public void addInnerShadow(float radius, float dx, float dy, int color) {
        innerShadows.add(new Shadow(Math.max(radius, 0.0001f), dx, dy, color));
        invalidate();
    }

    public void setStroke(float width, int color) {
        strokeWidth = width;
        strokeColor = color;
        invalidate();
    }

    /** Degrees of arc the text bends over; 0 draws it straight. */
    public void setCurvingAngle(float angle) {
        curvingAngle = angle;
        invalidate();
    }

    /** A drawable whose picture fills the letters instead of the text colour; null for none. */
    public void setForegroundDrawable(Drawable drawable) {
        foregroundDrawable = drawable;
        invalidate();
    }

    private void drawText(Canvas canvas, TextPaint paint, Layout layout) {
        if (curvingAngle == 0) {
            layout.draw(canvas);
            return;
        }
        // The text runs along an arc whose chord is the view's width.
        final float width = layout.getWidth();
        // A chord of width w and a sweep θ give a radius of w / (2·sin(θ/2)); a width of 300 at
        // 60° gives 300 / (2·0.5) = 300. Capping θ at 1.99π keeps the sine away from zero near a
        // full circle.
        final double sweep = Math.toRadians(Math.abs(curvingAngle));
        final float radius = (float) (width / (2 * Math.sin(Math.min(sweep, Math.PI * 1.99) / 2)));
        final float top = curvingAngle > 0 ? layout.getHeight() : 0;
        final float centerY = curvingAngle > 0 ? top + radius - paint.getTextSize() : top - radius + paint.getTextSize();
        final RectF oval = new RectF(width / 2 - radius, centerY - radius, width / 2 + radius, centerY + radius);
        final Path path = new Path();
        final float sweepDegrees = Math.abs(curvingAngle);
        // For a positive angle the centre lies below the text and the arc runs clockwise over the
        // top, bending the text upward. For a negative angle the centre lies above and the lower
        // arc is traced backwards, so both still read left to right.
        if (curvingAngle > 0) {
            path.addArc(oval, 270 - sweepDegrees / 2, sweepDegrees);
        } else {
            path.addArc(oval, 90 + sweepDegrees / 2, -sweepDegrees);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        // Centre alignment with an offset of half the arc length (r·θ/2, about 157 in the example)
        // puts the middle of the text at the arc's midpoint. Alignment is reset afterwards because
        // the paint is shared.
        canvas.drawTextOnPath(getText().toString(), path, (float) (radius * Math.toRadians(sweepDegrees)) / 2, 0, paint);
        paint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final Layout layout = getLayout();
        // With no layout yet there is nothing to draw from, so plain TextView drawing is used.
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        final TextPaint paint = getPaint();
        // Read once, before any pass, because the stroke pass overwrites the paint colour.
        final int textColor = getCurrentTextColor();
        canvas.save();
        // Moves the origin to where TextView itself places its text, since the layout and the arc
        // are in text coordinates.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        for (Shadow shadow : outerShadows) {
            paint.setShadowLayer(shadow.radius, shadow.dx, shadow.dy, shadow.color);
            paint.setColor(textColor);
            drawText(canvas, paint, layout);
        }
        paint.clearShadowLayer();
        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            drawText(canvas, paint, layout);
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setColor(textColor);
        if (foregroundDrawable != null && getWidth() > 0 && getHeight() > 0) {
            // The drawable is rendered into a view-sized bitmap on every draw and used as a
            // clamped shader, so the letters show that picture.
            final Bitmap pattern = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            foregroundDrawable.setBounds(0, 0, getWidth(), getHeight());
            foregroundDrawable.draw(new Canvas(pattern));
            paint.setShader(new BitmapShader(pattern, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        drawText(canvas, paint, layout);
        paint.setShader(null);
        if (!innerShadows.isEmpty()) {
            // Each inner shadow is drawn only where the letters already are.
            final int saved = canvas.saveLayer(null, null);
            paint.setColor(textColor);
            drawText(canvas, paint, layout);
            for (Shadow shadow : innerShadows) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                paint.setShadowLayer(shadow.radius, shadow.dx, shadow.dy, shadow.color);
                paint.setColor(textColor);
                drawText(canvas, paint, layout);
            }
            paint.setXfermode(null);
            paint.clearShadowLayer();
            canvas.restoreToCount(saved);
        }
        canvas.restore();
    }
}
