/*
 * Replacement for ChipCloud (com.adroitandroid:chipcloud), which is not served: a flow layout of
 * label chips that wrap to new rows; in single mode a tap selects one chip and deselects the
 * others, and the listener hears both.
 */
package com.adroitandroid.chipcloud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Lays its children out left to right, wrapping to a new row when one is full. */
public class FlowLayout extends ViewGroup {
    public enum Gravity { LEFT, RIGHT, CENTER, STAGGERED }

    int minHorizontalSpacing;
    int verticalSpacing;
    Gravity gravity = Gravity.LEFT;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, rowHeight = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                height += rowHeight + verticalSpacing;
                x = 0;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + minHorizontalSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int y = getPaddingTop();
        int start = 0;
        while (start < getChildCount()) {
            int end = start, rowWidth = 0, rowHeight = 0;
            while (end < getChildCount()) {
                View child = getChildAt(end);
                int width = child.getMeasuredWidth() + (end > start ? minHorizontalSpacing : 0);
                if (end > start && rowWidth + width > maxWidth) break;
                rowWidth += width;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
                end++;
            }
            // STAGGERED gets no offset here, so its rows are laid out as with LEFT; in ChipCloud a
            // staggered row spreads its chips across the whole width.
            int x = getPaddingLeft() + (gravity == Gravity.CENTER ? (maxWidth - rowWidth) / 2
                    : gravity == Gravity.RIGHT ? maxWidth - rowWidth : 0);
            for (int i = start; i < end; i++) {
                View child = getChildAt(i);
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                x += child.getMeasuredWidth() + minHorizontalSpacing;
            }
            y += rowHeight + verticalSpacing;
            start = end;
        }
    }
}
