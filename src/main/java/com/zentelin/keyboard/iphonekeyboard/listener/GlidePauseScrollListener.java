/*
 * Pauses Glide requests during fast flings and resumes them when the user drags, when scrolling
 * stops, or when scroll steps slow down.
 */
package com.zentelin.keyboard.iphonekeyboard.listener;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

public class GlidePauseScrollListener extends RecyclerView.OnScrollListener {
    public final RequestManager glideManager;
    public boolean scrolling = false;

    public GlidePauseScrollListener(RequestManager glide) {
        glideManager = glide;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // True only while the finger drags, and onScrolled leaves requests alone during that time.
        scrolling = newState == RecyclerView.SCROLL_STATE_DRAGGING;

        if (!glideManager.isPaused())
            return;

        if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_IDLE) {
            glideManager.resumeRequests();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (!scrolling) {
            int absoluteDy = Math.abs(dy);
            boolean paused = glideManager.isPaused();
            // The gap between 80 and 120 stops the state from flapping: a step of 100 pixels
            // changes nothing.
            if (paused && absoluteDy < 80) {
                glideManager.resumeRequests();
            } else if (!paused && 120 < absoluteDy) {
                glideManager.pauseRequests();
            }
        }
    }
}
