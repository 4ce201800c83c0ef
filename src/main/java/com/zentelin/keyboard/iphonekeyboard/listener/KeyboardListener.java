/*
 * Callback pair where onOpen receives the LatinIME instance and an integer height, and onClose
 * receives nothing.
 */
package com.zentelin.keyboard.iphonekeyboard.listener;

import com.android.inputmethod.latin.LatinIME;

public interface KeyboardListener {
    void onClose();

    void onOpen(LatinIME keyboard, int height);
}
