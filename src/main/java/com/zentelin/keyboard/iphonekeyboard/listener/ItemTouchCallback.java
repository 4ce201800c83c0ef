/*
 * Lets a RecyclerView reorder items by drag and, in list layouts, remove them by swipe, passing
 * moves and dismissals to an ItemMoveListener. Long-press dragging and swipe gestures are turned
 * off, so drags and swipes begin only when started from code. Holders that implement
 * DraggableHolder are told when a selection starts and when it is cleared.
 */
package com.zentelin.keyboard.iphonekeyboard.listener;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    public final ItemMoveListener itemMoveListener;

    public ItemTouchCallback(ItemMoveListener listener) {
        itemMoveListener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags;
        final int swipeFlags;

        // Grids drag in all four directions and never swipe; other layouts drag vertically and
        // swipe toward start or end.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = 0;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fades with swipe distance: width 400 and dX 100 give alpha 0.75, and a full-width
            // swipe gives 0.
            final float alpha = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Items of different view types never trade places.
        if (source.getItemViewType() != target.getItemViewType())
            return false;

        itemMoveListener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        itemMoveListener.onItemDismissed(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        super.clearView(recyclerView, holder);
        // Restores the alpha that the swipe fade lowered.
        holder.itemView.setAlpha(1f);
        if (holder instanceof DraggableHolder) {
            ((DraggableHolder) holder).onSelectionCleared();
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Idle changes, which come with a null holder when an item is released, don't signal a
        // start.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof DraggableHolder) {
            ((DraggableHolder) viewHolder).onSelectionStarted();
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

}
