/*
 * Callbacks on a list item when its drag or swipe starts and ends.
 */
package com.zentelin.keyboard.iphonekeyboard.listener;

public interface DraggableHolder {
	void onSelectionStarted();
	void onSelectionCleared();
}
