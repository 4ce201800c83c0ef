/*
 * Turns the erase tools of the parent view into blur tools by supplying blurred pixels wherever
 * that view would clear them. The blurred copy is made lazily from original at blurRadius. It is
 * dropped whenever the source picture or the radius changes, so the next stroke rebuilds it.
 */
package app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;

import transliteration.BlurUtils;

/**
 * Blurs parts of a picture with the tools of {@link EraseCanvasView}: where that view erases,
 * this one puts the blurred picture.
 */
public class BlurView extends EraseCanvasView {

    public Bitmap original;
    public Bitmap blurred;
    public int blurRadius = 10;

    public BlurView(Context context) {
        super(context);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        original = bitmap;
        blurred = null;
        super.setImageBitmap(bitmap);
    }

    /** A new blur strength for the parts blurred from now on. */
    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
        // Dropping the cache makes the next stroke blur original again at the new radius; pixels
        // already replaced keep their old blur.
        blurred = null;
    }

    /** The picture blurred at the current strength, made when a tool first needs it. */
    public Bitmap blurred() {
        if (blurred == null) {
            blurred = BlurUtils.blurBitmap(original, blurRadius);
        }
        return blurred;
    }

    public void updateScale(float scale) {
        setCanvasScale(scale);
    }

    @Override
    public void release() {
        super.release();
        original = null;
        blurred = null;
    }

    @Override
    public int replacementPixel(int x, int y) {
        // The colour and auto tools set single pixels, so they read the same position from the
        // blurred copy.
        return blurred().getPixel(x, y);
    }

    @Override
    public Paint erasePaint() {
        // Brush and lasso strokes draw with this shader paint in SRC mode, which copies blurred
        // pixels under the stroke instead of clearing them.
        return replacingPaint(blurred());
    }

    public void setActionListener(final ActionListener listener) {
        // Adapts the parent's listener: a finished step reaches onActionPerformed with the mode,
        // and seek visibility 0/1 reaches onTouchStateChanged.
        super.setActionListener(new EraseActionListener() {
            @Override
            public void onModeChanged(int mode) {
                listener.onActionPerformed(mode);
            }

            @Override
            public void onSeekVisibilityChanged(int visibility) {
                listener.onTouchStateChanged(visibility);
            }
        });
    }

    public interface UndoRedoChangeListener extends UndoRedoCallback {
    }

    public interface ActionListener {

        /** A step of the tool was finished. */
        void onActionPerformed(int state);

        /** 0: a touch began, 1: it ended. */
        void onTouchStateChanged(int state);
    }
}
