/*
 * Calls onScrolledFar for each scroll step of more than 50 pixels up or down: dy -60 fires it, dy
 * 50 does not.
 */
package com.zentelin.keyboard.iphonekeyboard.listener;

import androidx.recyclerview.widget.RecyclerView;

public abstract class HideOnScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (Math.abs(dy) > 50) onScrolledFar();
    }

    public abstract void onScrolledFar();
}
