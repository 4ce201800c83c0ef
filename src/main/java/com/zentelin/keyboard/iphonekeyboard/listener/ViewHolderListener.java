/*
 * Single callback that hands a RecyclerView.ViewHolder to the implementing class.
 */
package com.zentelin.keyboard.iphonekeyboard.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderListener {
    void onHolderAction(RecyclerView.ViewHolder viewHolder);
}
