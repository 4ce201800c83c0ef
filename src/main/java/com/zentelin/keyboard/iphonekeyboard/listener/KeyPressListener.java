/*
 * Callback for a pressed key, with its label and its x and y position.
 */
package com.zentelin.keyboard.iphonekeyboard.listener;

public interface KeyPressListener {
	void onKeyPressed(String label, int x, int y);
}
