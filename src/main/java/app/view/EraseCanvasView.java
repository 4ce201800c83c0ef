/*
 * Keeps an editable ARGB_8888 copy of the picture in result and applies the chosen tool to it from
 * touch events, either by drawing through resultCanvas or by setting pixels directly. A touch-down
 * snapshots result onto the undo stack before any change. Moves extend the path and erase for the
 * brush and colour tools. Touch-up finishes the lasso and auto tools and notifies the listener.
 * Subclasses change what erased pixels become through replacementPixel and erasePaint.
 * setImageBitmap must come before any touch, since most methods use result and resultCanvas.
 */
package app.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * Erases parts of a picture. Tools (MODE): 0 zoom (no drawing), 1 colour (erases, under the
 * brush, the pixels close to the colour first touched), 2 auto (a tap erases the connected area
 * of similar colour; the threshold says how similar), 3 lasso (erases inside, or outside, the
 * drawn outline), 4 brush (erases under the brush). The brush is drawn offset pixels above the
 * finger so the finger does not hide it. Every step can be undone and redone.
 */
public class EraseCanvasView extends View {

    public static final int MODE_ZOOM = 0;
    public static final int MODE_COLOR = 1;
    public static final int MODE_AUTO = 2;
    public static final int MODE_LASSO = 3;
    public static final int MODE_BRUSH = 4;
    /**
     * This many undo snapshots are kept; saving an eleventh drops the oldest.
     */
    public static final int MAX_UNDO = 10;

    /**
     * This is the working picture, and resultCanvas draws into it. resultCanvas must be rebuilt
     * whenever result is replaced, as undo, redo and applyThreshold do.
     */
    public Bitmap result;
    public Canvas resultCanvas;
    /**
     * The current tool, one of the MODE_ constants; any other value still snapshots and shows a
     * brush-sized cursor but erases nothing.
     */
    public int MODE;
    public boolean touchEnabled;
    /**
     * Vertical distance in view pixels between the finger and the tool point; the touch y is
     * reduced by it before use.
     */
    public int offset;
    /**
     * The brush radius in screen pixels, divided by canvasScale to get bitmap pixels; for example,
     * 20 at zoom 2 erases a 10-pixel radius.
     */
    public float radius = 20f;
    /**
     * A per-channel tolerance that isSimilar sums over RGB, so 30 allows a total distance of 90.
     */
    public int threshold = 30;
    public boolean insideCut = true;
    public float canvasScale = 1f;
    public Dialog dialog;
    public final ArrayList<Bitmap> undoStack = new ArrayList<>();
    public final ArrayList<Bitmap> redoStack = new ArrayList<>();
    public UndoRedoCallback undoRedoCallback;
    public EraseActionListener actionListener;
    public final Path path = new Path();
    /**
     * The last finger position, used for the cursor; -1 means no touch is in progress, and onDraw
     * then skips the cursor.
     */
    public float touchX = -1;
    public float touchY = -1;
    /**
     * The colour under the tool point at touch-down; the colour tool compares against it for the
     * whole stroke.
     */
    public int seedColor;
    /**
     * The point of the last auto erase, kept so applyThreshold can repeat it; it stays -1 until
     * the first auto erase.
     */
    public int lastAutoX = -1;
    public int lastAutoY = -1;
    public final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EraseCanvasView(Context context) {
        super(context);
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setStrokeWidth(3f);
        cursorPaint.setColor(Color.RED);
    }

    public void setImageBitmap(Bitmap bitmap) {
        // Works on a mutable copy so the caller's bitmap is not drawn into; earlier history is
        // cleared because it belongs to another picture.
        result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        resultCanvas = new Canvas(result);
        undoStack.clear();
        redoStack.clear();
        notifyUndoRedo();
        requestLayout();
        invalidate();
    }

    public Bitmap getFinalBitmap() {
        return result;
    }

    /** Frees the pictures; the view shows nothing afterwards. */
    public void release() {
        result = null;
        undoStack.clear();
        redoStack.clear();
    }

    public boolean isReleased() {
        return result == null;
    }

    public void setMODE(int mode) {
        MODE = mode;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setInsideCut(boolean insideCut) {
        this.insideCut = insideCut;
    }

    /** The zoom of the container; the brush keeps its size on screen. */
    public void setCanvasScale(float canvasScale) {
        // A zero or negative zoom falls back to 1, which also keeps every division by canvasScale
        // finite.
        this.canvasScale = canvasScale <= 0 ? 1f : canvasScale;
    }

    public void setUndoRedoListener(UndoRedoCallback callback) {
        undoRedoCallback = callback;
    }

    public void setActionListener(EraseActionListener listener) {
        actionListener = listener;
    }

    /** What erased pixels become: transparent here. */
    public int replacementPixel(int x, int y) {
        return Color.TRANSPARENT;
    }

    /** Paint that erases along a path or inside a shape. */
    public Paint erasePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        return paint;
    }

    /** Paint that draws a picture's pixels in place of the erased ones. */
    public static Paint replacingPaint(Bitmap replacement) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(replacement, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        return paint;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a picture, the view is exactly the bitmap size and draws it at 0,0, so view
        // coordinates are bitmap coordinates.
        if (result == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(result.getWidth(), result.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (result == null) {
            return;
        }
        canvas.drawBitmap(result, 0, 0, bitmapPaint);
        if (MODE == MODE_LASSO && !path.isEmpty()) {
            canvas.drawPath(path, cursorPaint);
        }
        // The cursor sits offset above the finger; auto and lasso show a small fixed dot, and the
        // other tools show the brush at its on-screen size.
        if (touchX >= 0 && MODE != MODE_ZOOM) {
            canvas.drawCircle(touchX, touchY - offset, MODE == MODE_AUTO || MODE == MODE_LASSO ? 6f : radius / canvasScale, cursorPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed while touch is disabled, without a picture,
        // or in zoom mode.
        if (!touchEnabled || result == null || MODE == MODE_ZOOM) {
            return false;
        }
        float x = event.getX();
        // The tool point is offset above the finger, matching the cursor drawn in onDraw.
        float y = event.getY() - offset;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Taking the snapshot before any drawing lets one undo revert the whole stroke;
                // saving also clears redo.
                saveUndoStep();
                path.reset();
                path.moveTo(x, y);
                // Points off the picture read as transparent, which isSimilar never matches, so a
                // colour stroke started there erases nothing.
                seedColor = pixelAt((int) x, (int) y);
                reportSeekVisibility(0);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                if (MODE == MODE_BRUSH) {
                    Paint paint = erasePaint();
                    // The stroke width is the diameter, 2 × radius, scaled to bitmap pixels.
                    paint.setStrokeWidth(2 * radius / canvasScale);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    // The path holds every point since touch-down, so each move redraws the whole
                    // stroke so far.
                    resultCanvas.drawPath(path, paint);
                } else if (MODE == MODE_COLOR) {
                    eraseSimilarInCircle((int) x, (int) y, (int) (radius / canvasScale));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (MODE == MODE_LASSO) {
                    eraseLasso();
                } else if (MODE == MODE_AUTO) {
                    // The tap point is stored before erasing so applyThreshold can redo this fill.
                    lastAutoX = (int) x;
                    lastAutoY = (int) y;
                    autoErase(lastAutoX, lastAutoY);
                }
                path.reset();
                // Hides the cursor; returning here skips the position update below.
                touchX = -1;
                reportSeekVisibility(1);
                if (actionListener != null) {
                    actionListener.onModeChanged(MODE);
                }
                invalidate();
                return true;
            default:
                break;
        }
        // The cursor keeps the raw finger position; onDraw subtracts offset itself.
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        return true;
    }

    public void reportSeekVisibility(int visibility) {
        if (actionListener != null) {
            actionListener.onSeekVisibilityChanged(visibility);
        }
    }

    public int pixelAt(int x, int y) {
        if (x < 0 || y < 0 || x >= result.getWidth() || y >= result.getHeight()) {
            return Color.TRANSPARENT;
        }
        return result.getPixel(x, y);
    }

    public boolean isSimilar(int color, int seed) {
        // Fully transparent pixels never match, so areas already erased stop fills and colour
        // strokes.
        if (Color.alpha(color) == 0) {
            return false;
        }
        int distance = Math.abs(Color.red(color) - Color.red(seed)) + Math.abs(Color.green(color) - Color.green(seed))
                + Math.abs(Color.blue(color) - Color.blue(seed));
        // Manhattan RGB distance against threshold × 3. For example, at threshold 30,
        // (100,100,100) against (130,120,100) gives 30+20+0=50 ≤ 90, so it is similar.
        return distance <= threshold * 3;
    }

    public void eraseSimilarInCircle(int cx, int cy, int r) {
        // Scans the square from c - r up to, but not including, c + r, clipped to the bitmap. Only
        // pixels inside the circle that are similar to seedColor get replaced.
        for (int y = Math.max(0, cy - r); y < Math.min(result.getHeight(), cy + r); y++) {
            for (int x = Math.max(0, cx - r); x < Math.min(result.getWidth(), cx + r); x++) {
                if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r && isSimilar(result.getPixel(x, y), seedColor)) {
                    result.setPixel(x, y, replacementPixel(x, y));
                }
            }
        }
    }

    public void eraseLasso() {
        // Closing joins the last point back to the first, so an unfinished outline still fills.
        path.close();
        Paint paint = erasePaint();
        paint.setStyle(Paint.Style.FILL);
        // WINDING fills the inside of the outline, and INVERSE_WINDING fills everything outside
        // it.
        path.setFillType(insideCut ? Path.FillType.WINDING : Path.FillType.INVERSE_WINDING);
        resultCanvas.drawPath(path, paint);
    }

    /** Erases the area of similar colour connected to the point, on a worker thread. */
    public void autoErase(final int startX, final int startY) {
        // A fully transparent seed, including a tap off the picture, returns before any dialog or
        // thread starts.
        final int seed = pixelAt(startX, startY);
        if (Color.alpha(seed) == 0) {
            return;
        }
        if (getContext() instanceof Activity) {
            // The progress dialog needs an Activity window; it is dismissed on the UI thread after
            // the fill.
            dialog = ProgressDialog.show(getContext(), "", "...", true);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int width = result.getWidth();
                int height = result.getHeight();
                // Breadth-first fill on an array copy: each polled index is replaced, and its four
                // neighbours are queued when unseen and similar to the seed. Marking a pixel seen
                // as it is queued keeps every pixel queued at most once.
                int[] pixels = new int[width * height];
                result.getPixels(pixels, 0, width, 0, 0, width, height);
                boolean[] seen = new boolean[pixels.length];
                ArrayDeque<Integer> queue = new ArrayDeque<>();
                // The index is y × width + x; for example, width 100 and point (5,2) give 205,
                // which decodes back to x 205%100=5 and y 205/100=2.
                queue.add(startY * width + startX);
                seen[startY * width + startX] = true;
                while (!queue.isEmpty()) {
                    int index = queue.poll();
                    int x = index % width;
                    int y = index / width;
                    pixels[index] = replacementPixel(x, y);
                    // -1 marks a neighbour beyond the edge, so index ± 1 never wraps into the next
                    // or previous row.
                    int[] next = {x > 0 ? index - 1 : -1, x < width - 1 ? index + 1 : -1,
                            y > 0 ? index - width : -1, y < height - 1 ? index + width : -1};
                    for (int n : next) {
                        if (n >= 0 && !seen[n] && isSimilar(pixels[n], seed)) {
                            seen[n] = true;
                            queue.add(n);
                        }
                    }
                }
                // Writes the pixels back in one call, then posts the dialog dismissal and the
                // redraw to the UI thread.
                result.setPixels(pixels, 0, width, 0, 0, width, height);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        invalidate();
                    }
                });
            }
        }).start();
    }

    /** Runs the last auto erase again with the current threshold. */
    public void applyThreshold() {
        // Needs the auto tool, an earlier tap and a snapshot. Unless undo or redo ran since, the
        // top snapshot is the picture from that tap's touch-down, so copying it drops the last
        // fill and leaves both stacks unchanged.
        if (MODE != MODE_AUTO || lastAutoX < 0 || undoStack.isEmpty()) {
            return;
        }
        result = undoStack.get(undoStack.size() - 1).copy(Bitmap.Config.ARGB_8888, true);
        resultCanvas = new Canvas(result);
        autoErase(lastAutoX, lastAutoY);
    }

    public void saveUndoStep() {
        // Stores a copy, because result keeps being drawn into.
        undoStack.add(result.copy(Bitmap.Config.ARGB_8888, true));
        if (undoStack.size() > MAX_UNDO) {
            // The list holds the oldest snapshot first, so removing index 0 caps the history at
            // MAX_UNDO.
            undoStack.remove(0);
        }
        redoStack.clear();
        notifyUndoRedo();
    }

    public void undo() {
        if (undoStack.isEmpty()) {
            return;
        }
        // The current picture moves to redo without a copy, since result is replaced here rather
        // than drawn into.
        redoStack.add(result);
        result = undoStack.remove(undoStack.size() - 1);
        resultCanvas = new Canvas(result);
        notifyUndoRedo();
        invalidate();
    }

    public void redo() {
        if (redoStack.isEmpty()) {
            return;
        }
        undoStack.add(result);
        result = redoStack.remove(redoStack.size() - 1);
        resultCanvas = new Canvas(result);
        notifyUndoRedo();
        invalidate();
    }

    public void notifyUndoRedo() {
        if (undoRedoCallback != null) {
            // Reports both availability and depth, so listeners can enable buttons and show counts
            // after every stack change.
            undoRedoCallback.onUndoChanged(!undoStack.isEmpty(), undoStack.size());
            undoRedoCallback.onRedoChanged(!redoStack.isEmpty(), redoStack.size());
        }
    }

    public interface UndoRedoCallback {

        void onUndoChanged(boolean isEnabled, int size);

        void onRedoChanged(boolean isEnabled, int size);
    }

    public interface EraseActionListener {

        /** A step of the tool was finished. */
        void onModeChanged(int mode);

        /** 0: a touch began (hide the seek bars), 1: it ended (show them). */
        void onSeekVisibilityChanged(int visibility);
    }
}
