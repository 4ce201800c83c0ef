/*
 * Receives moves and dismissals of list items by adapter position.
 */
package com.zentelin.keyboard.iphonekeyboard.listener;

public interface ItemMoveListener {
    boolean onItemMoved(int from, int to);

    void onItemDismissed(int position);
}
