/*
 * Calls the click listener at press, again after initialInterval, then every repeatInterval until
 * release or cancel; with 400 and 100, a 650 ms hold gives calls at 0, 400, 500 and 600 ms.
 */
package com.zentelin.keyboard.iphonekeyboard.listener;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class RepeatTouchListener implements View.OnTouchListener {

    public int initialInterval;
    public final int repeatInterval;
    public final View.OnClickListener listener;
    public Handler handler = new Handler();

    public View pressedView;

    public RepeatTouchListener(int initialInterval, int repeatInterval, View.OnClickListener listener) {
        if (listener == null)
            throw new IllegalArgumentException("null runnable");
        if (initialInterval < 0 || repeatInterval < 0)
            throw new IllegalArgumentException("negative interval");

        this.initialInterval = initialInterval;
        this.repeatInterval = repeatInterval;
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Removing first stops a second press from running two repeat chains.
                handler.removeCallbacks(repeatRunnable);
                handler.postDelayed(repeatRunnable, initialInterval);
                pressedView = v;
                listener.onClick(v);
                // Events are consumed, so the view's own click listener never runs.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeatRunnable);
                pressedView = null;
                return true;
        }

        return false;
    }

    public class RepeatRunnable implements Runnable {
        @Override
        public void run() {
            // Each run schedules the next before it calls the listener with the view saved at
            // press.
            handler.postDelayed(this, repeatInterval);
            listener.onClick(pressedView);
        }
    }

    public Runnable repeatRunnable = new RepeatRunnable();
}
