/*
 * Replacement for DiscreteScrollView (com.yarolegovich:discrete-scrollview), which is not served:
 * a horizontal RecyclerView that snaps one item to the centre and reports the item that becomes
 * current and the start, progress and end of each scroll.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {
    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
    }

    public interface ScrollStateChangeListener<T extends ViewHolder> {
        void onScrollStart(@NonNull T currentItemHolder, int adapterPosition);

        void onScrollEnd(@NonNull T currentItemHolder, int adapterPosition);

        void onScroll(float scrollPosition, int currentPosition, int newPosition, @Nullable T currentHolder, @Nullable T newCurrent);
    }

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private final List<OnItemChangedListener<ViewHolder>> itemListeners = new ArrayList<>();
    private final List<ScrollStateChangeListener<ViewHolder>> scrollListeners = new ArrayList<>();
    private int current = NO_POSITION;
    private int transitionTimeMillis = 150;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Always horizontal, whereas the library lets the caller choose the orientation through
        // setOrientation with DSVOrientation.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                ViewHolder holder = current == NO_POSITION ? null : findViewHolderForAdapterPosition(current);
                if (newState == SCROLL_STATE_DRAGGING && holder != null) {
                    for (ScrollStateChangeListener<ViewHolder> l : scrollListeners) l.onScrollStart(holder, current);
                } else if (newState == SCROLL_STATE_IDLE) {
                    updateCurrent();
                    ViewHolder now = current == NO_POSITION ? null : findViewHolderForAdapterPosition(current);
                    if (now != null) {
                        for (ScrollStateChangeListener<ViewHolder> l : scrollListeners) l.onScrollEnd(now, current);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                View snap = snapHelper.findSnapView(getLayoutManager());
                int target = snap == null ? NO_POSITION : getChildAdapterPosition(snap);
                if (current != NO_POSITION && target != NO_POSITION && target != current) {
                    ViewHolder from = findViewHolderForAdapterPosition(current);
                    ViewHolder to = findViewHolderForAdapterPosition(target);
                    for (ScrollStateChangeListener<ViewHolder> l : scrollListeners) {
                        // The scroll position here is only ever 1 or -1, and it is sent on every
                        // scroll step once another item snaps nearest the centre. The library's
                        // DiscreteScrollView instead reports a fraction between -1 and 1 that
                        // follows the scroll as it moves.
                        l.onScroll(target > current ? 1f : -1f, current, target, from, to);
                    }
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewHolder> void addOnItemChangedListener(OnItemChangedListener<T> listener) {
        itemListeners.add((OnItemChangedListener<ViewHolder>) listener);
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewHolder> void addScrollStateChangeListener(ScrollStateChangeListener<T> listener) {
        scrollListeners.add((ScrollStateChangeListener<ViewHolder>) listener);
    }

    /** Kept for the caller; the snap uses RecyclerView's own scrolling speed. */
    public void setItemTransitionTimeMillis(int millis) {
        transitionTimeMillis = millis;
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        current = NO_POSITION;
        post(this::updateCurrent);
    }

    private void updateCurrent() {
        View snap = snapHelper.findSnapView(getLayoutManager());
        int position = snap == null ? (getAdapter() != null && getAdapter().getItemCount() > 0 ? 0 : NO_POSITION)
                : getChildAdapterPosition(snap);
        if (position != current && position != NO_POSITION) {
            current = position;
            ViewHolder holder = findViewHolderForAdapterPosition(position);
            for (OnItemChangedListener<ViewHolder> l : itemListeners) l.onCurrentItemChanged(holder, position);
        }
    }
}
