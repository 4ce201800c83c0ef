/*
 * Connects a ViewPager to an IPhoneMagicIndicator by registering a page-change listener that
 * forwards scroll-state, scroll-offset and selection events to the indicator with their arguments
 * unchanged.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import androidx.viewpager.widget.ViewPager;

import com.zentelin.keyboard.iphonekeyboard.view.IPhoneMagicIndicator;

public class PagerIndicatorBinder {
    public static void bindIndicator(final IPhoneMagicIndicator magicIndicator, ViewPager viewPager) {
        // The listener is added and never removed, so each call adds one more forwarder to the
        // same pager.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
                magicIndicator.onPageScrollStateChanged(i);
            }

            @Override
            public void onPageScrolled(int i, float f, int i2) {
                magicIndicator.onPageScrolled(i, f, i2);
            }

            @Override
            public void onPageSelected(int i) {
                magicIndicator.onPageSelected(i);
            }
        });
    }
}
