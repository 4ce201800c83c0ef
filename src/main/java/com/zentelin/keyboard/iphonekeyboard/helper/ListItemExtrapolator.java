/*
 * Returns the ItemPosition at an index. For an index past either end of the list, it extrapolates
 * a position by repeating the getWidth() of the nearest end item.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import android.annotation.TargetApi;

import com.zentelin.keyboard.iphonekeyboard.models.ItemPosition;

import java.util.List;

@TargetApi(11)
public class ListItemExtrapolator {
    public static ItemPosition getItemAt(List<ItemPosition> list, int i) {
        ItemPosition ItemPosition;
        int i2;
        // For i = -2, item 0 is taken and its start, end and preview bounds are shifted by -2
        // times getWidth(). With 4 items, i = 5 takes item 3 and shifts by 2. selected, type, tag
        // and width are copied unchanged. An empty list throws from list.get.
        if (i < 0 || i > list.size() - 1) {
            ItemPosition itemPosition = new ItemPosition();
            int width = list.size() - 1;
            if (i < 0) {
                ItemPosition = list.get(0);
                i2 = i;
            } else {
                ItemPosition = list.get(width);
                i2 = (i - width) + 0;
            }
            itemPosition.startPosition = ItemPosition.startPosition + (ItemPosition.getWidth() * i2);
            itemPosition.selected = ItemPosition.selected;
            itemPosition.endPosition = ItemPosition.endPosition + (ItemPosition.getWidth() * i2);
            itemPosition.type = ItemPosition.type;
            itemPosition.previewStart = ItemPosition.previewStart + (ItemPosition.getWidth() * i2);
            itemPosition.tag = ItemPosition.tag;
            itemPosition.previewEnd = ItemPosition.previewEnd + (ItemPosition.getWidth() * i2);
            itemPosition.width = ItemPosition.width;
            return itemPosition;
        }
        return list.get(i);
    }
}
