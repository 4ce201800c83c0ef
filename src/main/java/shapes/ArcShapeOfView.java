/*
 * Builds the clip outline for ShapeOfView. The path is drawn as if the arc were at the bottom,
 * then a matrix turns it to the requested side. Setters and loadConfiguration mark the outline
 * stale so it is rebuilt on the next draw, and toJson writes the same three keys that
 * loadConfiguration reads.
 */
package shapes;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;

import org.json.JSONException;
import org.json.JSONObject;

import shapeview.ShapeOfView;

/**
 * A rectangle with one side curved: the arc is arcHeight dp deep, on the side arcPosition names,
 * bulging out of the picture (CROP_OUTSIDE) or cut into it (CROP_INSIDE).
 */
public class ArcShapeOfView extends ShapeOfView {

    public static final int POSITION_BOTTOM = 1;
    public static final int POSITION_TOP = 2;
    public static final int POSITION_LEFT = 3;
    public static final int POSITION_RIGHT = 4;
    public static final int CROP_OUTSIDE = 1;
    public static final int CROP_INSIDE = 2;

    public int arcHeight = 40;
    public int arcPosition = POSITION_BOTTOM;
    public int cropDirection = CROP_INSIDE;

    public ArcShapeOfView(Context context) {
        this(context, null);
    }

    public ArcShapeOfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipPathCreator(this::arcPath);
    }

    /** The outline drawn in the bottom position, turned to the chosen side. */
    public Path arcPath(int width, int height) {
        // For left and right the shape is built with width and height swapped, so the quarter turn
        // maps it back onto the view.
        boolean sideways = arcPosition == POSITION_LEFT || arcPosition == POSITION_RIGHT;
        float w = sideways ? height : width;
        float h = sideways ? width : height;
        // Depth in pixels, capped at the shape's height.
        float depth = Math.min(dpToPx(arcHeight), h);
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        // A quadratic curve's midpoint is (start + 2·control + end)/4. Inside: (h + 2(h − 2d) +
        // h)/4 = h − d, so with h = 200 and d = 40 the middle dips to 160. Outside: the sides end
        // at 160 and the middle reaches (160 + 2·240 + 160)/4 = 200, the bottom edge.
        if (cropDirection == CROP_INSIDE) {
            path.lineTo(w, h);
            path.quadTo(w / 2f, h - 2 * depth, 0, h);
        } else {
            path.lineTo(w, h - depth);
            path.quadTo(w / 2f, h + depth, 0, h - depth);
        }
        path.close();
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Any other position value, including POSITION_BOTTOM, keeps the identity matrix.
        if (arcPosition == POSITION_TOP) {
            matrix.setRotate(180, width / 2f, height / 2f);
        } else if (arcPosition == POSITION_LEFT) {
            // Rotating 90° and then shifting by width maps (x, y) to (width − y, x), so the built
            // bottom edge y = width lands on x = 0, the left side.
            matrix.setRotate(90);
            matrix.postTranslate(width, 0);
        } else if (arcPosition == POSITION_RIGHT) {
            // Maps (x, y) to (y, height − x), so the built bottom edge lands on x = width, the
            // right side.
            matrix.setRotate(-90);
            matrix.postTranslate(0, height);
        }
        path.transform(matrix);
        return path;
    }

    public int getArcHeight() {
        return arcHeight;
    }

    public void setArcHeight(int arcHeight) {
        this.arcHeight = arcHeight;
        requiresShapeUpdate();
    }

    public void setArcPosition(int arcPosition) {
        this.arcPosition = arcPosition;
        requiresShapeUpdate();
    }

    public void setCropDirection(int cropDirection) {
        this.cropDirection = cropDirection;
        requiresShapeUpdate();
    }

    @Override
    public void loadConfiguration(JSONObject json) {
        // super runs first and clears the cached outline; keys absent from json keep their current
        // values.
        super.loadConfiguration(json);
        arcHeight = json.optInt("arcHeight", arcHeight);
        arcPosition = json.optInt("arcPosition", arcPosition);
        cropDirection = json.optInt("cropDirection", cropDirection);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("arcHeight", arcHeight);
        json.put("arcPosition", arcPosition);
        json.put("cropDirection", cropDirection);
        return json;
    }
}
