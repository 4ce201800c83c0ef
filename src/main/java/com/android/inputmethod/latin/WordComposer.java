/*
 * Holds the word being typed as code points, plus a flag for gesture typing. Callers append code
 * points, delete the last one, and read the text back to set it as the editor's composing text; a
 * reset clears both the text and the flag.
 */
package com.android.inputmethod.latin;

/**
 * The word being typed, shown as the editor's composing text until a separator commits it.
 */
public final class WordComposer {
    /**
     * Empty means no word is being composed; isComposingWord depends on this.
     */
    private final StringBuilder mTypedWord = new StringBuilder();
    private boolean mIsBatchMode;

    public String getTypedWord() {
        return mTypedWord.toString();
    }

    public boolean isComposingWord() {
        return mTypedWord.length() > 0;
    }

    /** A gesture is being typed; the word is not built key by key. */
    public boolean isBatchMode() {
        return mIsBatchMode;
    }

    public void setBatchMode(final boolean isBatchMode) {
        mIsBatchMode = isBatchMode;
    }

    public void applyProcessedCodePoint(final int codePoint) {
        mTypedWord.appendCodePoint(codePoint);
    }

    /** Removes the last code point; false when the word was already empty. */
    public boolean deleteLast() {
        if (mTypedWord.length() == 0) {
            return false;
        }
        // Steps back by one code point, not one char, so a surrogate pair is removed whole.
        mTypedWord.setLength(mTypedWord.offsetByCodePoints(mTypedWord.length(), -1));
        return true;
    }

    public void resetAndUpdateState() {
        mTypedWord.setLength(0);
        // Also clears gesture mode, so the next word starts as key-by-key input.
        mIsBatchMode = false;
    }
}
