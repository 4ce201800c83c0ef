/*
 * Finds the views of a theme tile once, when the holder is created, so binding code reads the
 * fields instead of searching the layout again. A layout that lacks an id leaves that field null.
 * A view whose id matches but whose type differs throws ClassCastException for the ImageView
 * fields.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zentelin.keyboard.iphonekeyboard.R;

/**
 * A tile of the custom themes list: the theme's thumbnail, the badge of the create tile, the edit
 * and selected marks, and the overlay with the share and delete buttons.
 */
public class ThemeViewHolder extends RecyclerView.ViewHolder {
    /**
     * Kept for the binding code to use; this class does not read it.
     */
    public final Activity activity;
    public final ImageView thumbnail;
    public final View customBadge;
    public final ImageView editIcon;
    public final ImageView selectedIcon;
    public final View overlay;
    public final View shareButton;
    public final View deleteButton;

    public ThemeViewHolder(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
        customBadge = itemView.findViewById(R.id.tv_custom_badge);
        editIcon = (ImageView) itemView.findViewById(R.id.iv_edit);
        selectedIcon = (ImageView) itemView.findViewById(R.id.iv_selected);
        overlay = itemView.findViewById(R.id.ll_overlay);
        shareButton = itemView.findViewById(R.id.iv_share);
        deleteButton = itemView.findViewById(R.id.iv_delete);
    }
}
