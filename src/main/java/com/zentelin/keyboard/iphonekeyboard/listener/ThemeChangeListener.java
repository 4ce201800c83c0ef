/*
 * Callbacks for a theme added or removed, given its id and name.
 */
package com.zentelin.keyboard.iphonekeyboard.listener;

public interface ThemeChangeListener {
	void onThemeAdded(String id, String name);
	void onThemeRemoved(String id, String name);
}
