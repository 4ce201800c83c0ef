/*
 * Caches the clip path, which is null whenever stale and is rebuilt lazily in dispatchDraw from
 * the current size. Size changes, new creators and subclass setters all go through
 * requiresShapeUpdate(). Subclasses pass their outline method as the creator and extend toJson and
 * loadConfiguration with their own keys, calling super first.
 */
package shapeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A frame that shows its children cut to a shape: its clip path creator makes the outline for
 * the current size, again whenever the shape's settings change. A layer keeps the settings as
 * JSON (toJson) and restores them (loadConfiguration).
 */
public class ShapeOfView extends FrameLayout {

    public ClipPathCreator clipPathCreator;
    /**
     * Null means stale; only dispatchDraw fills it.
     */
    public Path clipPath;

    public ShapeOfView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public ShapeOfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public ShapeOfView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public void setClipPathCreator(ClipPathCreator clipPathCreator) {
        this.clipPathCreator = clipPathCreator;
        requiresShapeUpdate();
    }

    /** The outline is made again on the next draw. */
    public void requiresShapeUpdate() {
        clipPath = null;
        invalidate();
    }

    /**
     * The base class reads no keys; subclasses call this first, then read their own.
     */
    public void loadConfiguration(JSONObject json) {
        requiresShapeUpdate();
    }

    public JSONObject toJson() throws JSONException {
        // A fresh empty object that subclasses add their keys to.
        return new JSONObject();
    }

    public float dpToPx(float dp) {
        // E.g. 40 dp at density 2.75 gives 110 px.
        return dp * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The outline depends on the size, so a resize makes it stale.
        requiresShapeUpdate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // With no creator, or a zero size before the first layout, children are drawn unclipped.
        if (clipPathCreator == null || getWidth() == 0 || getHeight() == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        if (clipPath == null) {
            clipPath = clipPathCreator.createClipPath(getWidth(), getHeight());
        }
        // save and restore confine the clip to the children, so drawing done after this returns,
        // such as a subclass's border, is not cut.
        canvas.save();
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    /** Makes the outline of a shape for a view size. */
    public interface ClipPathCreator {

        /** Whether the shape needs the view drawn into a bitmap first (none of these shapes do). */
        default boolean requiresBitmap() {
            return false;
        }

        Path createClipPath(int width, int height);
    }
}
