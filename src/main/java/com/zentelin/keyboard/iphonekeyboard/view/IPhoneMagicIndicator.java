/*
 * A container for one navigator, which shows the titles and the indicator of a pager's tabs. The
 * pager's scroll, selection and state events are forwarded to the navigator and are ignored while
 * none is set. setNavigator closes the old navigator before removing the views. The new one is
 * added and opened only if it is a View; a navigator that is not a View is still stored and still
 * receives events.
 */
package com.zentelin.keyboard.iphonekeyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zentelin.keyboard.iphonekeyboard.listener.PagerListener;

/**
 * The tab strip over a pager: it holds one navigator view (titles plus indicator) and hands it
 * the pager's scroll and selection events.
 */
public class IPhoneMagicIndicator extends FrameLayout {
    private PagerListener navigator;

    public IPhoneMagicIndicator(Context context) {
        super(context);
    }

    public IPhoneMagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The strip is 40dp high unless its layout gives it a height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // WRAP_CONTENT and UNSPECIFIED heights become exactly 40dp; at density 2.75 that is 110px.
        // An exact height from the layout is left unchanged.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    Math.round(40 * getResources().getDisplayMetrics().density), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (navigator != null) {
            navigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (navigator != null) {
            navigator.onPageScrollStateChanged(state);
        }
    }

    /** Replaces the navigator: the old one is closed and removed, the new one added and opened. */
    public void setNavigator(PagerListener newNavigator) {
        // Setting the same instance again does nothing, so it is not closed and reopened.
        if (navigator == newNavigator) {
            return;
        }
        if (navigator != null) {
            navigator.onClose();
        }
        navigator = newNavigator;
        // Child views are removed even when the new navigator is null.
        removeAllViews();
        if (navigator instanceof View) {
            addView((View) navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // The navigator is opened only after being added, so it is attached when onOpen runs.
            navigator.onOpen();
        }
    }
}
