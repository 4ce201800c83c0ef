/*
 * Callbacks for a loaded list of item positions and for a pager's selection, scroll state and
 * scroll offset.
 */
package com.zentelin.keyboard.iphonekeyboard.listener;

import com.zentelin.keyboard.iphonekeyboard.models.ItemPosition;

import java.util.List;

public interface ItemsListener {


    void onItemsLoaded(List<ItemPosition> items);


    void onPageSelected(int position);


    void onPageScrollStateChanged(int state);


    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
}
