/*
 * Pans and pinch-zooms the view it is attached to by changing its translation and scale, and
 * consumes every event. A one-finger move adds the raw screen delta to the translation. A second
 * finger starts a pinch whose scale stays between 1 and 8. Raw coordinates are used because the
 * view itself moves under the finger.
 */
package app.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Set on an editing container while its zoom tool is on: it takes every touch away from the
 * drawing views inside and pans the container with one finger and zooms it with two.
 */
public class TouchBlocker implements View.OnTouchListener {

    public static final float MIN_SCALE = 1f;
    public static final float MAX_SCALE = 8f;

    public float lastX;
    public float lastY;
    public float startDistance;
    public float startScale;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // getX is in the view's unscaled local coordinates, so multiplying by the current
                // scale gives a screen distance.
                startDistance = distance(event) * view.getScaleX();
                startScale = view.getScaleX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2 && startDistance > 0) {
                    // New scale = start scale × current screen distance ÷ start distance; for
                    // example, starting at 2 with 200 px and now 300 px apart gives 3.
                    float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, startScale * distance(event) * view.getScaleX() / startDistance));
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                } else if (event.getPointerCount() == 1 && !Float.isNaN(lastX)) {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                startDistance = 0;
                // NaN stops the pan after a finger lifts, so the remaining finger does not jump
                // the view; its next move only records the position.
                lastX = Float.NaN;
                lastY = Float.NaN;
                break;
            default:
                break;
        }
        // Always true, so the container keeps receiving the rest of the gesture.
        return true;
    }

    public static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
