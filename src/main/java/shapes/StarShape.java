/*
 * A ShapeOfView that clips its content to a star with numberOfPoints tips. The count comes from
 * the XML attribute, where values of 2 or less keep the default 5, from the JSON key
 * "starNumberOfPoints", or from setNoOfPoints, which calls requiresShapeUpdate. toJson writes the
 * count back. StarPathCreator alternates outer and inner vertices around the centre to build the
 * path.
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

public class StarShape extends ShapeOfView {

    public StarShape(@NonNull Context context) {
        super(context);
        initAttributes(context, null);
    }

    public StarShape(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public StarShape(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public int numberOfPoints = 5;

    private void initAttributes(Context context, AttributeSet attrs) {
        if(attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.KeyboardStyleable.StarShapeView);
            int numberOfPoints = typedArray.getInteger(0, this.numberOfPoints);
            // An XML value of 2 gives no star and is ignored, leaving 5; 3 is accepted.
            this.numberOfPoints = (numberOfPoints > 2) ? numberOfPoints : this.numberOfPoints;
            typedArray.recycle();
        }
        super.setClipPathCreator(new StarPathCreator());
    }

    public static int pointsOf(StarShape shape) {
        return shape.numberOfPoints;
    }

    @Override
    public void loadConfiguration(JSONObject json) {
        super.loadConfiguration(json);
        if(json.has("starNumberOfPoints")) {
            // optInt returns 5 only when the present value is not a number.
            setNoOfPoints(json.optInt("starNumberOfPoints", 5));
        }
    }

    public int getNoOfPoints() {
        return numberOfPoints;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = super.toJson();
        jsonObject.put("starNumberOfPoints", numberOfPoints);
        return jsonObject;
    }

    public void setNoOfPoints(int numberOfPoints) {
        this.numberOfPoints = numberOfPoints;
        requiresShapeUpdate();
    }

    public class StarPathCreator implements ClipPathCreator {

        @Override
        public boolean requiresBitmap() {
            return true;
        }

        @Override
        public Path createClipPath(int width, int height) {
            // Each tip needs an outer and an inner vertex, so 5 points give 10 vertices, and the
            // slice is 2π/10, that is 36 degrees.
            int startAngle = getNoOfPoints() * 2;
            float degreesPerSlice = (float) (Math.PI * 2.0) / startAngle;
            // The star fits the smaller side; a 100×80 view gives radius 40 and centre (50,40).
            int radius = Math.min(width, height) / 2;
            int centerX = width / 2;
            int centerY = height / 2;

            Path path = new Path();

            // odd vertices use the full radius, even ones half of it
            for(int i = startAngle + 1; i != 0; i--) {
                // The integer math gives radius*2/2 for odd i and radius/2 for even i; with radius
                // 51, inner vertices sit at 25.
                float rad = (radius * ( 1 + i % 2) / 2);
                // Sine drives x and cosine drives y, so angle 0 points straight down from the
                // centre; the loop walks the angles downward from (2n+1) slices to one slice.
                float xPos = (float) (rad * Math.sin(degreesPerSlice * i)) + centerX;
                float yPos = (float) (rad * Math.cos(degreesPerSlice * i)) + centerY;
                path.lineTo(xPos, yPos);
            }

            // Closing joins the last vertex at one slice back to the earlier ones, finishing the
            // outline.
            path.close();

            return path;
        }
    }
}
