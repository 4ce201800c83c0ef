/*
 * Applies key codes to the editor. Letters, digits and apostrophes grow the composing word in
 * WordComposer and are shown through RichInputConnection. Any other character first commits that
 * word, which may be auto-corrected by Suggest and is always learned there. Delete works inside
 * the word before falling back to a delete key event, and enter runs the editor's action or
 * inserts a newline. startInput must run for each new editor; it resets the word, the double-space
 * timer and the previous word used for next word predictions.
 */
package com.android.inputmethod.latin.inputlogic;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.Suggest;
import com.android.inputmethod.latin.WordComposer;
import com.android.inputmethod.latin.settings.SettingsValues;

import java.util.List;

/**
 * Turns key codes into edits: letters build the composing word, separators commit it, delete
 * removes from the word or before the cursor and enter runs the editor's action.
 */
public final class InputLogic {
    public final LatinIME mLatinIme;
    public final RichInputConnection mConnection;
    /**
     * Owned here; every edit path resets it after committing, so it holds only the uncommitted
     * word.
     */
    public final WordComposer mWordComposer = new WordComposer();
    public final Suggest mSuggest;
    private EditorInfo mEditorInfo;
    /**
     * Time of the last plain space in milliseconds, or 0 when no space can become a period.
     */
    private long mLastSpaceTime;
    /** The word committed last, for next word predictions; null after other input. */
    private String mPreviousWord;

    public InputLogic(final LatinIME latinIme) {
        mLatinIme = latinIme;
        mConnection = new RichInputConnection(latinIme);
        mSuggest = new Suggest(latinIme);
    }

    /**
     * Without this, a word or previous word from the last editor would carry into the new one.
     */
    public void startInput(final EditorInfo editorInfo) {
        mEditorInfo = editorInfo;
        mWordComposer.resetAndUpdateState();
        mLastSpaceTime = 0;
        mPreviousWord = null;
    }

    /** The strip's words for the word being typed, or for the next word after one was committed. */
    public List<String> getSuggestions() {
        return mSuggest.getSuggestions(mWordComposer.getTypedWord(), mPreviousWord);
    }

    /** A word tapped on the strip replaces the word being typed and is followed by a space. */
    public void pickSuggestion(final String word) {
        // Replaces the composing text with the picked word, then finishing commits it in place
        // before the space is added.
        mConnection.setComposingText(word, 1);
        mConnection.finishComposingText();
        mWordComposer.resetAndUpdateState();
        mConnection.commitText(" ", 1);
        // Learned before mPreviousWord moves on, so the stored pair is (old previous word, picked
        // word).
        mSuggest.learn(mPreviousWord, word);
        mPreviousWord = word;
    }

    /** The typed word, auto-corrected when the setting is on, is committed and learned. */
    private void commitWordBeforeSeparator() {
        // A separator with no word in progress breaks the chain, so the next prediction has no
        // previous word.
        if (!mWordComposer.isComposingWord()) {
            mPreviousWord = null;
            return;
        }
        // Must run before the reset below, which clears the typed word.
        final String correction = mSuggest.getAutoCorrection(mWordComposer.getTypedWord());
        final String word = correction != null ? correction : mWordComposer.getTypedWord();
        mConnection.setComposingText(word, 1);
        mConnection.finishComposingText();
        mWordComposer.resetAndUpdateState();
        mSuggest.learn(mPreviousWord, word);
        mPreviousWord = word;
    }

    public void finishInput() {
        commitTyped();
    }

    /**
     * Commits the word exactly as typed, with no auto-correction and no learning.
     */
    public void commitTyped() {
        if (mWordComposer.isComposingWord()) {
            mConnection.commitText(mWordComposer.getTypedWord(), 1);
            mWordComposer.resetAndUpdateState();
        }
        mPreviousWord = null;
    }

    public void onTextInput(final String text) {
        // The word is committed first so the inserted text lands after it.
        commitTyped();
        mConnection.commitText(text, 1);
    }

    public void sendDownUpKeyEvent(final int keyCode) {
        mConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        mConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Handles a character, delete or enter; the keyboard switch codes are handled by the IME. */
    public void onCodeInput(final int code, final SettingsValues settingsValues) {
        if (code == Key.CODE_DELETE) {
            // Inside a word, the last code point goes and the shorter word is shown again; outside
            // one, the editor gets a delete key press and release.
            if (mWordComposer.deleteLast()) {
                mConnection.setComposingText(mWordComposer.getTypedWord(), 1);
            } else {
                sendDownUpKeyEvent(KeyEvent.KEYCODE_DEL);
            }
        } else if (code == Key.CODE_ENTER) {
            commitTyped();
            // A null editor gives action 0, so the second test below never reads mEditorInfo.
            final int action = mEditorInfo != null ? mEditorInfo.imeOptions & EditorInfo.IME_MASK_ACTION : 0;
            // Actions above IME_ACTION_NONE, such as search or send, run unless the editor sets
            // the no-enter-action flag; otherwise a newline is inserted.
            if (action > EditorInfo.IME_ACTION_NONE
                    && (mEditorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0) {
                mConnection.performEditorAction(action);
            } else {
                mConnection.commitText("\n", 1);
            }
        } else if (code > 0) {
            // The apostrophe stays inside the word, so "don't" is composed as one word.
            if (Character.isLetterOrDigit(code) || code == '\'') {
                mWordComposer.applyProcessedCodePoint(code);
                mConnection.setComposingText(mWordComposer.getTypedWord(), 1);
                return;
            }
            // Any other positive code point, such as space or punctuation, ends the word first.
            // Codes of 0 or below other than delete and enter do nothing here.
            commitWordBeforeSeparator();
            // A second space soon after the first becomes ". " when the setting is on.
            if (code == Key.CODE_SPACE && settingsValues.mUseDoubleSpacePeriod
                    && System.currentTimeMillis() - mLastSpaceTime < 1000) {
                // Requires a letter or digit followed by a space: "hi " and a second space within
                // 1000 ms gives "hi. ".
                final CharSequence before = mConnection.getTextBeforeCursor(2, 0);
                if (before != null && before.length() == 2 && before.charAt(1) == ' '
                        && Character.isLetterOrDigit(before.charAt(0))) {
                    mConnection.deleteTextBeforeCursor(1);
                    mConnection.commitText(". ", 1);
                    // Clearing the time stops a third quick space from adding another period.
                    mLastSpaceTime = 0;
                    return;
                }
            }
            // Any separator other than space resets the timer.
            mLastSpaceTime = code == Key.CODE_SPACE ? System.currentTimeMillis() : 0;
            // toChars gives two chars for a supplementary code point, so it is committed whole.
            mConnection.commitText(new String(Character.toChars(code)), 1);
        }
    }

    /** Caps for the next letter as the editor asks for it, 0 when auto caps is off. */
    public int getCurrentAutoCapsState(final SettingsValues settingsValues) {
        // No caps state while a word is composing, so a letter inside a word is never
        // auto-capitalised.
        if (!settingsValues.mAutoCap || mEditorInfo == null || mWordComposer.isComposingWord()) {
            return 0;
        }
        return mConnection.getCursorCapsMode(mEditorInfo.inputType);
    }
}
