package com.zentelin.keyboard.iphonekeyboard.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * A custom Floating Action Button (FAB) that can be moved by the user.
 * Extends {@link com.getbase.floatingactionbutton.c_2} and implements {@link View.OnTouchListener}
 * to handle touch events for dragging functionality.
 */
public class MovableFloatingActionButton extends com.getbase.floatingactionbutton.FloatingActionButton implements View.OnTouchListener {

    // Variables to store the coordinates for movement
    public float offsetX, offsetY; // Offsets for smooth dragging
    public float downRawX, downRawY; // Raw touch event coordinates on screen

    /**
     * Constructor used to create the view from Java code.
     */
    public MovableFloatingActionButton(Context context) {
        super(context);
        setupTouchListener();
    }

    /**
     * Constructor used when inflating the view from XML with attributes.
     */
    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTouchListener();
    }

    /**
     * Constructor used when inflating the view from XML with attributes and a custom style.
     */
    public MovableFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTouchListener();
    }

    /**
     * The main logic for handling touch events.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Events not matched below (such as ACTION_CANCEL) go to the button's own touch handling.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // When the user first touches the FAB, store the initial touch coordinates
                // and the FAB's current position to calculate offsets for dragging.
                Log.d("MovableFAB", "ACTION_DOWN");
                // Returning true from ACTION_DOWN is needed to keep receiving the MOVE and UP
                // events of this gesture. The raw (screen) position is kept for the tap test on
                // ACTION_UP.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // The offset keeps the grabbed point under the finger. With x 100 and raw touch
                // 250, the offset is -150, so a finger at raw 300 puts x at 150.
                offsetX = view.getX() - downRawX;
                offsetY = view.getY() - downRawY;
                return true;

            case MotionEvent.ACTION_MOVE:
                // When the user drags their finger, this block is called repeatedly.
                // It calculates the new position of the FAB.
                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();

                // Assumes the parent is a View. Its size bounds the drag.
                View viewParent = (View) view.getParent();
                int parentWidth = viewParent.getWidth();
                int parentHeight = viewParent.getHeight();

                // Calculate the new x and y coordinates based on the touch event's position
                // and the initial offsets. This makes the FAB follow the finger.
                float newX = event.getRawX() + offsetX;
                float newY = event.getRawY() + offsetY;

                // Constrain the new coordinates within the boundaries of the parent view
                // to prevent the FAB from going off-screen.
                newX = Math.max(0, newX);
                // Clamps to [0, parent - view]: a 1080 px parent and a 168 px button give x in [0,
                // 912]. Min runs last, so if the button is wider than the parent the result is
                // negative.
                newX = Math.min(parentWidth - viewWidth, newX);
                newY = Math.max(0, newY);
                newY = Math.min(parentHeight - viewHeight, newY);

                // Animate the FAB to its new position immediately.
                view.animate()
                        .x(newX)
                        .y(newY)
                        .setDuration(0)
                        .start();
                return true;

            case MotionEvent.ACTION_UP:
                // When the user lifts their finger, check if it was a click
                // or a drag.
                float upRawX = event.getRawX();
                // Already relative to the down point, so dY below is the vertical travel and dX
                // the horizontal travel.
                float upRawY = event.getRawY() - downRawY;

                // Calculate the distance moved.
                float dX = Math.abs(upRawX - downRawX);
                float dY = Math.abs(upRawY);

                // If the distance moved is small, it's considered a click.
                // If performClick() handles it, the event is consumed.
                if (dX < 10 && dY < 10) {
                    if (performClick()) {
                        return true;
                    }
                }

                View viewp = (View) view.getParent();
                float viewX = view.getX();
                float viewY = view.getY();

                // Positions for snapping the FAB to the nearest parent edge are computed here,
                // but they are not applied to the view.
                float distanceX = Math.min(viewX - viewp.getLeft(), viewp.getRight() - viewX);
                float distanceY = Math.min(viewY - viewp.getTop(), viewp.getBottom() - viewY);

                if (distanceX > distanceY) {
                    float snapPosition;
                    if (view.getY() > viewp.getHeight() / 2) {
                        snapPosition = Math.min(viewp.getHeight() - view.getHeight(), viewp.getBottom() - view.getHeight());
                    } else {
                        snapPosition = Math.max(0, viewp.getTop());
                    }
                    if (view.getX() + viewp.getLeft() < 15)
                        snapPosition = viewp.getLeft();
                    if (viewp.getRight() - view.getX() - view.getWidth() < 15)
                        snapPosition = viewp.getRight() - view.getWidth();
                } else {
                    float snapPosition;
                    if (view.getX() > viewp.getWidth() / 2) {
                        snapPosition = Math.max(0, viewp.getRight() - view.getWidth());
                    } else {
                        snapPosition = Math.min(viewp.getWidth() - view.getWidth(), viewp.getLeft());
                    }
                    if (view.getY() + viewp.getTop() < 15)
                        snapPosition = viewp.getTop();
                    if (viewp.getBottom() - view.getY() - view.getHeight() < 15)
                        snapPosition = viewp.getBottom() - view.getHeight();
                }

                // The event is not consumed here.
                return false;

            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Sets the View's onTouchListener to the current class.
     */
    public final void setupTouchListener() {
        // Final because all three constructors call it, so a subclass cannot override it before
        // its own fields exist.
        this.setOnTouchListener(this);
    }
}
