/*
 * Names one keyboard of a layout set. Its element numbers are ordered so that plain range checks
 * tell the alphabet from the symbols.
 */
package com.android.inputmethod.keyboard;

import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.RichInputMethodSubtype;

/**
 * Which keyboard of a layout set is shown: its element (alphabet, shifted, symbols ...), the
 * subtype and the editor it was made for.
 */
public final class KeyboardId {
    /**
     * Alphabet elements are 0 to 4 and symbol elements are 5 and 6. isAlphabetKeyboard and
     * isAlphabetShifted depend on this order, so a new element must keep it.
     */
    public static final int ELEMENT_ALPHABET = 0;
    public static final int ELEMENT_ALPHABET_MANUAL_SHIFTED = 1;
    public static final int ELEMENT_ALPHABET_AUTOMATIC_SHIFTED = 2;
    public static final int ELEMENT_ALPHABET_SHIFT_LOCKED = 3;
    public static final int ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED = 4;
    public static final int ELEMENT_SYMBOLS = 5;
    public static final int ELEMENT_SYMBOLS_SHIFTED = 6;

    public final int mElementId;
    public final RichInputMethodSubtype mSubtype;
    public final EditorInfo mEditorInfo;
    public final int mMode;

    public KeyboardId(final int elementId, final RichInputMethodSubtype subtype, final EditorInfo editorInfo,
            final int mode) {
        mElementId = elementId;
        mSubtype = subtype;
        mEditorInfo = editorInfo;
        mMode = mode;
    }

    public boolean isAlphabetKeyboard() {
        return mElementId < ELEMENT_SYMBOLS;
    }

    public boolean isAlphabetShifted() {
        // True for every shifted alphabet from 1 to 4, shift lock included.
        return mElementId > ELEMENT_ALPHABET && mElementId < ELEMENT_SYMBOLS;
    }

    @Override
    public String toString() {
        // The editor info is left out of the text.
        return "KeyboardId{" + mElementId + " " + mSubtype + " mode=" + mMode + "}";
    }
}
