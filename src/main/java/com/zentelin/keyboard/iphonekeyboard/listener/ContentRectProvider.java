/*
 * A page transition listener that also reports the edges of its content area.
 */
package com.zentelin.keyboard.iphonekeyboard.listener;

public interface ContentRectProvider extends PageTransitionListener {
    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
