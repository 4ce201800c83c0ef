/*
 * Makes a RecyclerView view holder inside a parent view and binds that holder.
 */
package com.zentelin.keyboard.iphonekeyboard.listener;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderFactory {
  RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

  void bindViewHolder(RecyclerView.ViewHolder holder);
}
