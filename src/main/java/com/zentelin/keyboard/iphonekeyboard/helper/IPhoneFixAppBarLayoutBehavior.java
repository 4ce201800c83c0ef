/*
 * Extends the standard AppBarLayout scroll behaviour so that a non-touch (fling) nested scroll is
 * stopped once the app bar reaches either end of its travel. After the normal handling,
 * onNestedScroll passes its unconsumed vertical delta and onNestedPreScroll passes its vertical
 * delta, each with the scroll type, to stopNestedScrollAtEdge. That method compares the current
 * offset with zero and with minus the total scroll range.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class IPhoneFixAppBarLayoutBehavior extends AppBarLayout.Behavior {

    public IPhoneFixAppBarLayoutBehavior() {
    }

    public IPhoneFixAppBarLayoutBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout appBarLayout, @NonNull View view, int n, int n2, int n3, int n4, int n5) {
        super.onNestedScroll(coordinatorLayout, appBarLayout, view, n, n2, n3, n4, n5);
        stopNestedScrollAtEdge(n4, appBarLayout, view, n5);
    }

    public final void stopNestedScrollAtEdge(int n, AppBarLayout appBarLayout, View view, int n2) {
        if (n2 == 1) {
            int topAndBottomOffset = this.getTopAndBottomOffset();
            // A negative delta with offset 0 means the bar is already fully expanded. A positive
            // delta with offset equal to -totalScrollRange (e.g. -200 for a 200px range) means it
            // is fully collapsed. In either case the fling has nothing left to move.
            if (n < 0 && topAndBottomOffset == 0 || n > 0 && topAndBottomOffset == -appBarLayout.getTotalScrollRange()) {
                ViewCompat.stopNestedScroll(view, 1);
            }

        }
    }

    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull AppBarLayout appBarLayout, @NonNull View view, int n, int n2, @NonNull int[] n3, int n4) {
        super.onNestedPreScroll(coordinatorLayout, appBarLayout, view, n, n2, n3, n4);
        stopNestedScrollAtEdge(n2, appBarLayout, view, n4);
    }
}
