/*
 * Holds an immutable pair of coordinates; the fields are public and final, and the getters return
 * the same values.
 */
package app.guide;

/** Where a key was touched, in the keyboard view's pixels. */
public class TouchPoint {
    public final float x;
    public final float y;

    public TouchPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
