/*
 * Disables the user's paging gestures by overriding both of ViewPager's touch hooks so that they
 * handle nothing.
 */
package com.zentelin.keyboard.iphonekeyboard.custom_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A pager the user can't swipe: its pages change only from code (the editor's tabs). */
public class IPhoneNonSwipeableViewPager extends ViewPager {

    public IPhoneNonSwipeableViewPager(Context context) {
        super(context);
    }

    public IPhoneNonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepting leaves every touch to the child views, so controls inside a page keep
        // working.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false consumes nothing, so a drag that reaches the pager never scrolls it.
        return false;
    }
}
