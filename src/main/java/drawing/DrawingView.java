/*
 * Keeps finished strokes in a mask bitmap and recent ones as a list of Path and Paint pairs.
 * Touches add strokes, undo and redo move them between strokes and undone, and commitDrawing burns
 * the list into the mask and empties both lists. onDraw draws the mask and then the pending
 * strokes, so eraser strokes already clear mask pixels on screen before they are committed.
 */
package drawing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import prefs.AppInitializer;

/**
 * A mask drawn by hand over a picture: mode 0 paints (brush), mode 1 rubs paint out (eraser).
 * Strokes can be undone and redone; commitDrawing draws them all into the mask, whose drawing
 * cache the paint-erase screen uses to keep the painted part of the picture. Touches draw only
 * while AppInitializer.drawingEnabled (off in zoom mode).
 */
public class DrawingView extends View {

    public static final int MODE_BRUSH = 0;
    public static final int MODE_ERASER = 1;

    public int mode = MODE_BRUSH;
    public float brushSize = 10f;
    public float eraserSize = 10f;
    public final ArrayList<Stroke> strokes = new ArrayList<>();
    public final ArrayList<Stroke> undone = new ArrayList<>();
    public Stroke current;
    public Bitmap mask;
    public Canvas maskCanvas;

    public DrawingView(Context context) {
        super(context);
        // The software layer gives the view its own off-screen bitmap, so CLEAR eraser strokes
        // erase within this view's drawing.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // the strokes are opaque in the mask and see-through on screen
        setAlpha(0.6f);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setBrushSize(float brushSize) {
        this.brushSize = brushSize;
    }

    public void setEraserSize(float eraserSize) {
        this.eraserSize = eraserSize;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            invalidate();
        }
    }

    /** Draws every stroke into the mask and starts the drawing cache again from it. */
    public void commitDrawing() {
        // Before layout the size is 0 and no mask can be made, so nothing is committed and the
        // strokes stay in the list.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // A new size makes a new mask with the old one copied at its top-left, so committed
        // strokes survive a resize.
        if (mask == null || mask.getWidth() != getWidth() || mask.getHeight() != getHeight()) {
            Bitmap old = mask;
            mask = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(mask);
            if (old != null) {
                maskCanvas.drawBitmap(old, 0, 0, null);
            }
        }
        for (Stroke stroke : strokes) {
            maskCanvas.drawPath(stroke.path, stroke.paint);
        }
        // Committed strokes can no longer be undone or redone.
        strokes.clear();
        undone.clear();
        destroyDrawingCache();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mask != null) {
            canvas.drawBitmap(mask, 0, 0, null);
        }
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch to other handlers while drawing is off.
        if (!AppInitializer.drawingEnabled) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The stroke takes its size and paint from the mode at touch-down, so a mode
                // change mid-stroke has no effect; a new stroke also empties the redo list.
                current = new Stroke(mode == MODE_ERASER ? eraserSize : brushSize, mode == MODE_ERASER);
                current.path.moveTo(event.getX(), event.getY());
                strokes.add(current);
                undone.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.lineTo(event.getX(), event.getY());
                }
                break;
            // Up, cancel and every other action end the stroke; later moves without a new down are
            // ignored because current is null.
            default:
                current = null;
                break;
        }
        invalidate();
        return true;
    }

    /** One finger stroke with its own paint. */
    public static class Stroke {
        public final Path path = new Path();
        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        /**
         * Eraser paint uses CLEAR, so its colour is ignored and covered pixels become transparent.
         */
        public Stroke(float size, boolean eraser) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(size);
            paint.setColor(Color.RED);
            if (eraser) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
        }
    }
}
