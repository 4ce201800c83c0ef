/*
 * Makes a four-corner clip outline with one sloped side. diagonalPath turns the angle into a cut
 * length, then writes the corners for the chosen side. One end of that side moves inward by the
 * cut and the other stays at the corner. Setters and loadConfiguration clear the cached outline so
 * it is rebuilt on the next draw.
 */
package shapes;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;

import org.json.JSONException;
import org.json.JSONObject;

import shapeview.ShapeOfView;

/**
 * A rectangle with one side cut at diagonalAngle degrees: the side diagonalPosition names, cut
 * down towards its left or top end (DIRECTION_LEFT) or its right or bottom end (DIRECTION_RIGHT).
 */
public class DiagonalShapeOfView extends ShapeOfView {

    public static final int POSITION_BOTTOM = 1;
    public static final int POSITION_TOP = 2;
    public static final int POSITION_LEFT = 3;
    public static final int POSITION_RIGHT = 4;
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = 2;

    public int diagonalAngle = 20;
    public int diagonalPosition = POSITION_BOTTOM;
    public int diagonalDirection = DIRECTION_LEFT;

    public DiagonalShapeOfView(Context context) {
        this(context, null);
    }

    public DiagonalShapeOfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipPathCreator(this::diagonalPath);
    }

    public Path diagonalPath(int width, int height) {
        // along is the length of the side being cut; across is the depth the cut may take.
        boolean horizontalSide = diagonalPosition == POSITION_BOTTOM || diagonalPosition == POSITION_TOP;
        float along = horizontalSide ? width : height;
        float across = horizontalSide ? height : width;
        // The angle is capped at 89° so tan stays finite, and the cut is capped at the full depth.
        // E.g. bottom side, 400×300, 20°: 400·tan 20° ≈ 145.6; at 60° it would be 692.8, capped at
        // 300.
        float cut = Math.min(across, (float) (along * Math.tan(Math.toRadians(Math.min(diagonalAngle, 89)))));
        // the cut made on the start (left or top) end or on the far end of the side
        float startCut = diagonalDirection == DIRECTION_LEFT ? cut : 0;
        float endCut = diagonalDirection == DIRECTION_LEFT ? 0 : cut;
        Path path = new Path();
        switch (diagonalPosition) {
            case POSITION_TOP:
                // Top side: the edge runs from (0, startCut) to (width, endCut).
                path.moveTo(0, startCut);
                path.lineTo(width, endCut);
                path.lineTo(width, height);
                path.lineTo(0, height);
                break;
            case POSITION_LEFT:
                // Left side: the cut moves the top or bottom corner inward along x.
                path.moveTo(startCut, 0);
                path.lineTo(width, 0);
                path.lineTo(width, height);
                path.lineTo(endCut, height);
                break;
            case POSITION_RIGHT:
                path.moveTo(0, 0);
                // Right side: the corners are pulled left from width.
                path.lineTo(width - startCut, 0);
                path.lineTo(width - endCut, height);
                path.lineTo(0, height);
                break;
            // Bottom, and any unknown position. With DIRECTION_LEFT and the 145.6 cut above, the
            // corners are (0,0), (400,0), (400,300), (0,154.4), so the left end is raised.
            default:
                path.moveTo(0, 0);
                path.lineTo(width, 0);
                path.lineTo(width, height - endCut);
                path.lineTo(0, height - startCut);
                break;
        }
        path.close();
        return path;
    }

    public int getDiagonalAngle() {
        return diagonalAngle;
    }

    public void setDiagonalAngle(int diagonalAngle) {
        this.diagonalAngle = diagonalAngle;
        requiresShapeUpdate();
    }

    public int getDiagonalPosition() {
        return diagonalPosition;
    }

    public void setDiagonalPosition(int diagonalPosition) {
        this.diagonalPosition = diagonalPosition;
        requiresShapeUpdate();
    }

    public int getDiagonalDirection() {
        return diagonalDirection;
    }

    public void setDiagonalDirection(int diagonalDirection) {
        this.diagonalDirection = diagonalDirection;
        requiresShapeUpdate();
    }

    @Override
    public void loadConfiguration(JSONObject json) {
        super.loadConfiguration(json);
        // Missing keys keep their values; the read order does not matter because nothing is
        // computed until the next draw.
        diagonalAngle = json.optInt("diagonalAngle", diagonalAngle);
        diagonalDirection = json.optInt("diagonalDirection", diagonalDirection);
        diagonalPosition = json.optInt("diagonalPosition", diagonalPosition);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("diagonalAngle", diagonalAngle);
        json.put("diagonalDirection", diagonalDirection);
        json.put("diagonalPosition", diagonalPosition);
        return json;
    }
}
