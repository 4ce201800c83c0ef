/*
 * A drawer row that holds a small native ad instead of a menu entry. The ad is requested from
 * AdManager into a RelativeLayout when the row's holder is created, and binding does nothing. The
 * position field records where the row sits in the menu.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zentelin.keyboard.iphonekeyboard.AdManager;

/**
 * The drawer's ad row at the given menu position: a small native ad loaded into the row, which
 * AdManager hides when no ad is shown. It is never selected.
 */
public class AdDrawerItem extends DrawerItemBase {
    public final int position;

    public AdDrawerItem(int position) {
        this.position = position;
    }

    @Override
    public boolean isSelectable() {
        // The drawer never marks this row as checked.
        return false;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        RelativeLayout adLayout = new RelativeLayout(parent.getContext());
        adLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The ad is loaded once, when the row is made, not again on every bind.
        if (parent.getContext() instanceof Activity) {
            Activity activity = (Activity) parent.getContext();
            new AdManager(activity).loadAdmobNative(activity, activity, adLayout, true);
        }
        return new RecyclerView.ViewHolder(adLayout) {
        };
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
    }
}
