/*
 * Wraps the editor's connection for the keyboard. Each method fetches the connection from the
 * keyboard service at the moment of the call and forwards to it. When there is no connection, the
 * call does nothing and returns null or 0.
 */
package com.android.inputmethod.latin;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

/**
 * The editor's input connection as the keyboard uses it. Every call is skipped while no editor
 * is connected.
 */
public final class RichInputConnection {
    /**
     * The only state held: the service is asked for the connection on each call, so the wrapper
     * never keeps a connection that has since closed.
     */
    private final LatinIME mLatinIme;

    public RichInputConnection(final LatinIME latinIme) {
        mLatinIme = latinIme;
    }

    /**
     * May return null between editors; every caller checks for that before use.
     */
    private InputConnection ic() {
        return mLatinIme.getCurrentInputConnection();
    }

    public boolean isConnected() {
        return ic() != null;
    }

    public CharSequence getTextBeforeCursor(final int n, final int flags) {
        // The connection is read once into a local, so the null check and the forwarded call
        // always act on the same connection.
        final InputConnection ic = ic();
        return ic != null ? ic.getTextBeforeCursor(n, flags) : null;
    }

    public CharSequence getTextAfterCursor(final int n, final int flags) {
        final InputConnection ic = ic();
        return ic != null ? ic.getTextAfterCursor(n, flags) : null;
    }

    public void deleteTextBeforeCursor(final int beforeLength) {
        final InputConnection ic = ic();
        if (ic != null) {
            // Nothing after the cursor is deleted: the second count is 0.
            ic.deleteSurroundingText(beforeLength, 0);
        }
    }

    public void setComposingText(final CharSequence text, final int newCursorPosition) {
        final InputConnection ic = ic();
        if (ic != null) {
            ic.setComposingText(text, newCursorPosition);
        }
    }

    public void commitText(final CharSequence text, final int newCursorPosition) {
        final InputConnection ic = ic();
        if (ic != null) {
            ic.commitText(text, newCursorPosition);
        }
    }

    public void finishComposingText() {
        final InputConnection ic = ic();
        if (ic != null) {
            ic.finishComposingText();
        }
    }

    public void sendKeyEvent(final KeyEvent keyEvent) {
        final InputConnection ic = ic();
        if (ic != null) {
            ic.sendKeyEvent(keyEvent);
        }
    }

    public void performEditorAction(final int actionId) {
        final InputConnection ic = ic();
        if (ic != null) {
            ic.performEditorAction(actionId);
        }
    }

    /** The caps mode the editor asks for at the cursor, 0 for none. */
    public int getCursorCapsMode(final int inputType) {
        final InputConnection ic = ic();
        // Without a connection this is 0, so the next letter is not capitalised.
        return ic != null ? ic.getCursorCapsMode(inputType) : 0;
    }
}
