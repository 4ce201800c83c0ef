/*
 * Callback pair: one method receives a view, a position and a StickerAddOn, and the other takes no
 * arguments.
 */
package com.zentelin.keyboard.iphonekeyboard.listener;

import android.view.View;

import com.zentelin.keyboard.iphonekeyboard.models.StickerAddOn;

public interface ItemClickListener {
    void onItemClick(View view, int position, StickerAddOn stickerAddOn);

    void onItemDismiss();
}
