/*
 * Read-only identity of an add-on, plus a hook that transforms an int array of codes.
 */
package com.zentelin.keyboard.iphonekeyboard.listener;

public interface AddOnInfo {

	CharSequence getId();

	CharSequence getName();

	int getResId();

	String getPackageName();

	interface IntArrayTransform {
		int[] transform(int[] initialCodes);
	}

}
