/*
 * Lets the user drag a bar to change the keyboard height and reports the new height to a listener.
 * initResizeView applies the starting height, sets limits from 80% to 120% of the default keyboard
 * height, and attaches a ResizeTouchListener that forwards touches to handleResizeTouch. Each move
 * changes the height by the finger's vertical travel, clamps it and resizes the container at once;
 * release reports the value. The default and ok buttons also report through the listener, so with
 * no listener set the release, default and ok actions do nothing.
 */
package com.zentelin.keyboard.iphonekeyboard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.android.inputmethod.latin.utils.ResourceUtils;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.listener.IndexListener;

import app.util.ThemeSettings;

public class IPhoneResizeView extends RelativeLayout {
    public Context context;
    /**
     * The current height in pixels; each move updates it and release reports it.
     */
    public int height;
    /**
     * The raw screen Y of the previous event, so each move applies only the travel since the last
     * event.
     */
    public int lastTouchY;
    public IndexListener heightChangeListener;

    public IPhoneResizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public IPhoneResizeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Raw coordinates are used so the container's own change in size does not shift the measured
     * position. Dragging upward gives a negative offset and a taller keyboard: at height 600, a
     * move from y 1000 to 970 gives offset -30 and height 630, then the limits are applied. It
     * returns true for every action, so the bar consumes the whole gesture.
     */
    public final boolean handleResizeTouch(
            View resizeBar,
            int maxKeyboardHeight,
            int minKeyboardHeight,
            final View resizeContainer,
            int paddingTop,
            View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int touchY = (int) event.getRawY();
                int offset = touchY - lastTouchY;
                lastTouchY = touchY;

                int keyboardHeight = this.height - offset;

                // accept keyboard height in valid range
                if (keyboardHeight > maxKeyboardHeight) keyboardHeight = maxKeyboardHeight;
                if (keyboardHeight < minKeyboardHeight) keyboardHeight = minKeyboardHeight;

                this.height = keyboardHeight;

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) resizeContainer.getLayoutParams();
                lp.height = keyboardHeight;
                // Uses the same half-suggestion-strip top margin as initResizeView, so the
                // container does not jump while dragging.
                lp.setMargins(0, paddingTop / 2, 0, 0);
                resizeContainer.setLayoutParams(lp);
                break;

            case MotionEvent.ACTION_UP:
                // The bar takes focus after a release only when a listener is present.
                if (this.heightChangeListener != null) {
                    this.heightChangeListener.onIndexSelected(this.height);
                    resizeBar.setFocusable(true);
                    resizeBar.setFocusableInTouchMode(true);
                    resizeBar.requestFocus();
                }
                break;
        }

        return true;
    }

    public static IndexListener getHeightChangeListener(IPhoneResizeView iPhoneResizeView) {
        return iPhoneResizeView.heightChangeListener;
    }

    /**
     * Holds the bar, container, limits and margin fixed at creation and passes each touch to
     * handleResizeTouch.
     */
    public final class ResizeTouchListener implements View.OnTouchListener {
        public final View resizeBar;
        public final int maxKeyboardHeight;
        public final int minKeyboardHeight;
        public final View resizeContainer;
        public final int paddingTop;

        public ResizeTouchListener(
                View resizeBar,
                int maxKeyboardHeight,
                int minKeyboardHeight,
                View resizeContainer,
                int paddingTop) {
            this.resizeBar = resizeBar;
            this.maxKeyboardHeight = maxKeyboardHeight;
            this.minKeyboardHeight = minKeyboardHeight;
            this.resizeContainer = resizeContainer;
            this.paddingTop = paddingTop;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return handleResizeTouch(
                    resizeBar,
                    maxKeyboardHeight,
                    minKeyboardHeight,
                    resizeContainer,
                    paddingTop,
                    v, event);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void initResizeView(int height) {
        int defaultKeyboardHeight = ResourceUtils.getDefaultKeyboardHeight(getContext().getResources());
        double maxKbHeight = defaultKeyboardHeight * 1.2;
        double minKbHeight = defaultKeyboardHeight * 0.8;

        this.height = height;

        View resizeContainer = findViewById(R.id.resize_container);
        View resizeBar = findViewById(R.id.resize_bar);

        int paddingTop = getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_height);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) resizeContainer.getLayoutParams();
        lp.height = height;
        lp.setMargins(0, paddingTop / 2, 0, 0);
        resizeContainer.setLayoutParams(lp);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getHeightChangeListener(IPhoneResizeView.this) != null) {
                    // Reports the default height, resets the stored keyboard scale to 1, then
                    // reports the default button's id as the page change.
                    getHeightChangeListener(IPhoneResizeView.this).onIndexSelected(defaultKeyboardHeight);
                    ThemeSettings.setKeyboardScale(IPhoneResizeView.this.getContext(), 1f);
                    getHeightChangeListener(IPhoneResizeView.this).onPageChanged(R.id.iv_size_default);
                }
            }
        };

        findViewById(R.id.iv_size_default).setOnClickListener(onClickListener);
        findViewById(R.id.iv_size_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getHeightChangeListener(IPhoneResizeView.this) != null) {
                    getHeightChangeListener(IPhoneResizeView.this).onPageChanged(R.id.iv_size_ok);
                }
            }
        });

        findViewById(R.id.resize_line).setBackground(ContextCompat.getDrawable(context, R.drawable.resize_height_dash_line));

        ResizeTouchListener resizeTouchListener =
                new ResizeTouchListener(
                        resizeBar,
                        (int) maxKbHeight,
                        (int) minKbHeight,
                        resizeContainer,
                        paddingTop);
        resizeBar.setOnTouchListener(resizeTouchListener);

        // The container consumes every touch so that touches do not pass through to the views
        // beneath it.
        resizeContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    public void setOnKeyboardHeightChangeListener(IndexListener onKeyboardHeightChangeListener) {
        this.heightChangeListener = onKeyboardHeightChangeListener;
    }
}
