/*
 * Callbacks for a pager opening and closing and for its page selection and scroll events.
 */
package com.zentelin.keyboard.iphonekeyboard.listener;

public interface PagerListener {
    void onOpen();
    void onClose();
    void onPageSelected(int position);
    void onPageScrollStateChanged(int state);
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
