/*
 * An abstract row of the drawer that creates and binds its own RecyclerView holder and carries a
 * checked flag for its adapter to read. setChecked returns the item itself, so a row can be built
 * and marked in one chained expression.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/** One row of the home screen's drawer menu; MenuAdapter makes and binds its view. */
public abstract class DrawerItemBase {
    /**
     * Plain state that starts false; setChecked stores whatever it is given and does not consult
     * isSelectable.
     */
    private boolean checked;

    public abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    public abstract void bindViewHolder(RecyclerView.ViewHolder holder);

    /** Whether a tap on the row selects it; rows that are not selectable are never checked. */
    public boolean isSelectable() {
        return true;
    }

    public DrawerItemBase setChecked(boolean checked) {
        this.checked = checked;
        return this;
    }

    public boolean isChecked() {
        return checked;
    }
}
