/*
 * Callbacks for a page change as it starts, moves with the share traveled, ends and settles.
 */
package com.zentelin.keyboard.iphonekeyboard.listener;

public interface PageTransitionListener {
        void onPageStart(int from, int to);

        void onPageMoving(int from, int to, float traveledPercent, boolean movingForward);

        void onPageEnd(int from, int to);

    void onPageSettled(int page, int size, float pagePercentageSize, boolean movingDown);
}
