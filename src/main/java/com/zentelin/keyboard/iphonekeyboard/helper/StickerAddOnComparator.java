/*
 * Orders StickerAddOn values for sorting. Nulls go last, and equal indexes put the more recently
 * modified file first. Other indexes ascend, unless one side holds DEFAULT_INDEX, which reverses
 * the order for that pair.
 */
package com.zentelin.keyboard.iphonekeyboard.helper;

import com.zentelin.keyboard.iphonekeyboard.models.StickerAddOn;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

public class StickerAddOnComparator implements Serializable, Comparator<StickerAddOn> {
    static final long serialVersionUID = 1276823L;

    //constructor
    public StickerAddOnComparator() {
        // switch sorting to the legacy merge sort
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
    }
    public int compare(StickerAddOn event1, StickerAddOn event2) {
        if (event1 == null && event2 == null) {
            return 0;
        } else if (event1 == null) {
            return 1;
        } else if (event2 == null) {
            return -1;
        } else {
            if (event1.getIndex() == event2.getIndex()) {
                // Arguments are swapped so that a later lastModified sorts first. A missing file
                // reports 0 and so sorts after existing ones.
                return Long.compare(new File(event2.getFilePath()).lastModified(), new File(event1.getFilePath()).lastModified());
            } else {
                if (event1.getIndex() == StickerAddOn.DEFAULT_INDEX || event2.getIndex() == StickerAddOn.DEFAULT_INDEX) {
                    // When either side is DEFAULT_INDEX the result is descending, e.g. indexes 2
                    // and 5 give 3 here rather than -3.
                    return event2.getIndex() - event1.getIndex();
                } else {
                    return event1.getIndex() - event2.getIndex();
                }
            }
        }
    }
}
