/*
 * Replacement for ChipCloud (com.adroitandroid:chipcloud), which is not served: a flow layout of
 * label chips that wrap to new rows; in single mode a tap selects one chip and deselects the
 * others, and the listener hears both.
 */
package com.adroitandroid.chipcloud;

public interface ChipListener {
    void chipSelected(int index);

    void chipDeselected(int index);
}
