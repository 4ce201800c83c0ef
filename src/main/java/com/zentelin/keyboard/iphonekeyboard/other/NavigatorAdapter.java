/*
 * The contract a tab strip uses to build its contents: a count, one indicator and a title view for
 * each index from 0 to count - 1.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import android.content.Context;

import com.zentelin.keyboard.iphonekeyboard.listener.ItemsListener;
import com.zentelin.keyboard.iphonekeyboard.listener.PageTransitionListener;

/** Supplies a tab strip's titles and its indicator; both must be views. */
public abstract class NavigatorAdapter {
    public abstract int getCount();

    public abstract ItemsListener getIndicator(Context context);

    /**
     * Called once for each index; the returned object must also be a View to be shown.
     */
    public abstract PageTransitionListener getTitleView(Context context, int index);
}
