/*
 * A readiness check plus show, hide and update callbacks for a panel.
 */
package com.zentelin.keyboard.iphonekeyboard.listener;

public interface PanelLifecycle {
	boolean isReady();

	void onShow();

	void onHide();

	void onUpdate();
}
