/*
 * A ShapeOfView that clips its content to a regular polygon with `sides` corners. The count comes
 * from the XML attribute, the JSON key "polygonNumberOfSides" or setNoOfSides, and toJson writes
 * it back. Changes through setNoOfSides call requiresShapeUpdate. PolygonPathCreator builds the
 * clip path for the view's size.
 */
package shapes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.res.ResourceIds.StyleableIds;

import org.json.JSONException;

import shapeview.ShapeOfView;
import org.json.JSONObject;

public class PolygonShape extends ShapeOfView {

    public PolygonShape(@NonNull Context context) {
        super(context);
        initAttributes(context, null);
    }

    public PolygonShape(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public PolygonShape(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public int sides = 4;

    private void initAttributes(Context context, AttributeSet attrs) {
        if(attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.KeyboardStyleable.PolygonShapeView);
            int sides = typedArray.getInteger(0, this.sides);
            // XML values of 3 or less are ignored: 6 gives a hexagon, 3 leaves the default 4.
            this.sides = (sides > 3) ? sides : this.sides;
            typedArray.recycle();
        }
        super.setClipPathCreator(new PolygonPathCreator());
    }

    public static int sidesOf(PolygonShape shape) {
        return shape.sides;
    }

    @Override
    public void loadConfiguration(JSONObject json) {
        super.loadConfiguration(json);
        if(json.has("polygonNumberOfSides")) {
            // The key is read only when present; optInt falls back to 4 only when the value is not
            // a number.
            setNoOfSides(json.optInt("polygonNumberOfSides", 4));
        }
    }

    public int getNoOfSides() {
        return sides;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = super.toJson();
        jsonObject.put("polygonNumberOfSides", sides);
        return jsonObject;
    }

    /**
     * Unlike the XML path, no lower bound is applied here, and requiresShapeUpdate asks the base
     * view to rebuild the clip.
     */
    public void setNoOfSides(int sides) {
        this.sides = sides;
        requiresShapeUpdate();
    }

    public class PolygonPathCreator implements ClipPathCreator {

        @Override
        public boolean requiresBitmap() {
            return true;
        }

        @Override
        public Path createClipPath(int width, int height) {
            // The angle between corners is in radians: 2π/sides, so 4 sides give π/2.
            float degreesPerSlice = (float) (2.0 * Math.PI / sides);
            // The polygon fits the smaller dimension; for 200×100, radius 50 and centre (100,50).
            int radius = Math.min(width, height) / 2;
            int centerX = width / 2;
            int centerY = height / 2;

            Path path = new Path();

            // The first corner sits at angle 0, straight right of centre, for example (150,50).
            float xPos = (float) Math.cos(0) * radius + centerX;
            float yPos = (float) Math.sin(0) * radius + centerY;

            path.moveTo(xPos, yPos);

            // Angles grow clockwise on screen, since y points down; 4 sides in 200×100 give
            // (150,50), (100,100), (50,50), (100,0), a diamond.
            for (int i = 1; i < sides; i++) {
                xPos = (float) Math.cos(i * degreesPerSlice) * radius + centerX;
                yPos = (float) Math.sin(i * degreesPerSlice) * radius + centerY;
                path.lineTo(xPos, yPos);
            }

            path.close();
            return path;
        }
    }
}
