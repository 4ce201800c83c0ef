/*
 * Callbacks for a change of page and for the selection of an index.
 */
package com.zentelin.keyboard.iphonekeyboard.listener;

public interface IndexListener {

	void onPageChanged(int currentPage);

	void onIndexSelected(int index);
}
