/*
 * Pinch-zooms and drags one child view inside a frame layout. Each constructor installs a touch
 * listener that sets a mode (none, drag, zoom) and translation fields from raw touch actions. The
 * same events go to a ScaleGestureDetector, whose onScale callback multiplies the shared scale
 * field. After each event that is dragging or zooming, the translation is clamped so the scaled
 * child cannot move past its own edges, and applyChildTransform writes scale and translation onto
 * the child. Each ACTION_UP also notifies an optional listener.
 */
package com.dortalor.boilerplate.widgets.zoomablelayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

public class ZoomLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener
{
    /**
     * Current offset of the child in pixels. It is recomputed on each drag move and clamped before
     * it is applied.
     */
    public float translationX = 0.0f;
    public float translationY = 0.0f;
    /**
     * Last factor accepted by onScale. A value of 0 means no factor has been accepted yet, so the
     * next factor is always taken.
     */
    public float lastScaleFactor = 0.0f;

    // Where the finger first  touches the screen
    public float startX = 0.0f;
    public float startY = 0.0f;

    public Mode mode = Mode.NONE;

    public float scale = 1.0f;

    /**
     * Translation saved at the end of each gesture, so the next drag continues from where the
     * previous one stopped instead of jumping back to zero.
     */
    public float lastTranslationX = 0.0f;
    public float lastTranslationY = 0.0f;

    /**
     * Called with this layout on every ACTION_UP, after that event's transform has been applied,
     * whether the gesture was a tap, a drag or a zoom.
     */
    public View.OnClickListener motionEventUpListener;

    public enum Mode {
        NONE,
        DRAG,
        ZOOM
    }

    public ZoomLayout(Context context)
    {
        super(context);
        initTouchHandling(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initTouchHandling(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initTouchHandling(context);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
        // Scale changes by multiplication and is floored at 1.0, so the child is never shown
        // smaller than its laid-out size; there is no upper bound. For example, scale 1.5 with
        // factor 0.5 gives 0.75, which is raised to 1.0. A factor whose sign differs from the
        // previous one is not applied, and lastScaleFactor is reset to 0.
        float scaleFactor = detector.getScaleFactor();

        if ((lastScaleFactor == 0) || (Math.signum(scaleFactor) == Math.signum(lastScaleFactor)))
        {
            scale *= scaleFactor;
            scale = Math.max(1.0f, scale);
            lastScaleFactor = scaleFactor;
        }
        else
        {
            lastScaleFactor = 0;
        }

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {

    }

    /**
     * Reads child 0 on each call, so the layout must hold at least one child before any touch
     * reaches it. Scaling uses the child's pivot, which is its center unless set elsewhere; the
     * symmetric clamp in the touch handler relies on that.
     */
    public final void applyChildTransform()
    {
        getChildView().setScaleX(scale);
        getChildView().setScaleY(scale);
        getChildView().setTranslationX(translationX);
        getChildView().setTranslationY(translationY);
    }


    @SuppressLint("ClickableViewAccessibility")
    public final void initTouchHandling(Context context)
    {
        // The detector uses this layout as its listener, so onScale updates the same scale field
        // that the touch handler reads.
        final ScaleGestureDetector scaleDetector =
            new ScaleGestureDetector(context, (ScaleGestureDetector.OnScaleGestureListener) this);

        // Attach an on touch listener to this layout
        setOnTouchListener(new OnTouchListener()
        {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction() & MotionEvent.ACTION_MASK)
                {
                    case MotionEvent.ACTION_DOWN:
                        // are we already zoomed?
                        if (scale > 1.0f)
                        {
                            mode = Mode.DRAG;
                            // A drag starts only when already zoomed. startX is the finger
                            // position minus the saved offset, so on move the translation equals
                            // saved offset plus finger travel. Example: saved offset 100 and
                            // finger down at 300 give startX 200; moving to 350 gives translationX
                            // 150.
                            startX = event.getX() - lastTranslationX;
                            startY = event.getY() - lastTranslationY;
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (mode == Mode.DRAG)
                        {
                            translationX = event.getX() - startX;
                            translationY = event.getY() - startY;
                        }
                        break;

                    // A second finger switches to zoom; lifting one of several fingers falls back
                    // to drag.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        mode = Mode.ZOOM;
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        mode = Mode.DRAG;
                        break;

                    // The end of a gesture stores the clamped translation as the base for the next
                    // drag.
                    case MotionEvent.ACTION_UP:
                        mode = Mode.NONE;
                        lastTranslationX = translationX;
                        lastTranslationY = translationY;
                        break;
                }

                // The detector runs after the mode switch, so onScale changes scale before the
                // clamp below uses it.
                scaleDetector.onTouchEvent(event);

                // Perform transformation while within allowed dragging range
                if ((mode == Mode.DRAG && scale >= 1.0f) || mode == Mode.ZOOM)
                {
                    // Stops ancestors such as scrolling containers from intercepting the rest of
                    // the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // The maximum offset on each axis is how far the scaled child overhangs one
                    // side: (w - w/scale) / 2 * scale, which equals w * (scale - 1) / 2. For width
                    // 1000 at scale 2 this is 500, so translationX is clamped to [-500, 500]. At
                    // scale 1 it is 0, so the child cannot move.
                    float maxTranslationX = (getChildView().getWidth() - getChildView().getWidth() / scale) / 2 * scale;
                    float maxTranslationY = (getChildView().getHeight() - getChildView().getHeight() / scale) / 2 * scale;
                    translationX = Math.min(Math.max(translationX, -maxTranslationX), maxTranslationX);
                    translationY = Math.min(Math.max(translationY, -maxTranslationY), maxTranslationY);
                    applyChildTransform();
                }

                if (event.getAction()== MotionEvent.ACTION_UP)
                {
                    if (motionEventUpListener!=null) motionEventUpListener.onClick(ZoomLayout.this);
                }

                // Returning true consumes every event, so the layout keeps receiving the rest of
                // each gesture.
                return true;
            }
        });
    }

    public void setOnMotionEventUpListener(View.OnClickListener listener)
    {
        this.motionEventUpListener = listener;
    }

    public final View getChildView()
    {
        return getChildAt(0);
    }

}
