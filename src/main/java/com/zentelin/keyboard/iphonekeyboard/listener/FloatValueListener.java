/*
 * Callback that receives a progress value as a float.
 */
package com.zentelin.keyboard.iphonekeyboard.listener;

public interface FloatValueListener {
	void onProgress(float progress);
}
