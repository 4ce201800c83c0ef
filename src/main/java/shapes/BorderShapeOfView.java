/*
 * Draws its children clipped to the largest centred circle, then paints the ring over them. The
 * ring is drawn after the base class has restored the canvas, so it is not clipped. Width and
 * colour affect only the ring, so their setters just invalidate and leave the cached outline
 * alone.
 */
package shapes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import org.json.JSONException;
import org.json.JSONObject;

import shapeview.ShapeOfView;

/**
 * A circle with a border ring of the given width (pixels) and colour.
 */
public class BorderShapeOfView extends ShapeOfView {

    public float borderWidth;
    public int borderColor = 0xFFFFFFFF;
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BorderShapeOfView(Context context) {
        this(context, null);
    }

    public BorderShapeOfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        setClipPathCreator(this::circlePath);
    }

    public Path circlePath(int width, int height) {
        Path path = new Path();
        // The radius is half the shorter side, so a non-square view gets a circle, not an oval.
        path.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        return path;
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidthPx(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // A width of 0, the default, draws no ring.
        if (borderWidth > 0) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // Inset by half the stroke so the stroke's outer edge meets the clip circle: a 200×100
            // view with width 10 gives radius 45, and the stroke covers 40 to 50.
            float radius = Math.min(getWidth(), getHeight()) / 2f - borderWidth / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, borderPaint);
        }
    }

    @Override
    public void loadConfiguration(JSONObject json) {
        super.loadConfiguration(json);
        // The width is read as a double; absent keys keep the current values.
        borderWidth = (float) json.optDouble("circleBorderWidth", borderWidth);
        borderColor = json.optInt("circleBorderColor", borderColor);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("circleBorderWidth", borderWidth);
        json.put("circleBorderColor", borderColor);
        return json;
    }
}
