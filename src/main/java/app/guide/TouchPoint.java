package app.guide;

/** Where a key was touched, in the keyboard view's pixels: a() is x and b() is y. */
public class TouchPoint {
    public final float x;
    public final float y;

    public TouchPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float a() {
        return x;
    }

    public float b() {
        return y;
    }
}
