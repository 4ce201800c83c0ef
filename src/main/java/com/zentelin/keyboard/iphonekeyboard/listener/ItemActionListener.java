/*
 * Callback interface that hands a view, a position, a StickerPackDetails object and an integer
 * action code to one method.
 */
package com.zentelin.keyboard.iphonekeyboard.listener;

import android.view.View;

import com.zentelin.keyboard.iphonekeyboard.models.StickerPackDetails;

public interface ItemActionListener {
    void onItemAction(View view, int position, StickerPackDetails stickerPackDetails, int actionType);
}
