/*
 * A small state machine: mState holds one alphabet or symbol state, and every change goes through
 * setState. setState always calls the matching listener method, even when the state is unchanged.
 * Shift presses arrive through onPressKey and onHoldKey, and other keys through onTouchEvent. The
 * editor's caps flags come in through updateTouch and updateCursorPosition. Emoji and the other
 * panels are opened by the listener without changing mState.
 */
package com.android.inputmethod.keyboard.internal;

import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.latin.LatinIME;

import input.TouchEvent;

/**
 * The keyboard's shift and symbol state. Key presses and inputs move it between the alphabet
 * (plain, shifted by hand, shifted automatically, shift locked), the two symbol pages and the
 * panels, and it asks its listener to show the matching keyboard.
 */
public final class KeyboardSwitcherImpl {
    public interface SwitcherListener {
        void setAlphabetKeyboard();

        void setAlphabetManualShiftedKeyboard();

        void setAlphabetAutomaticShiftedKeyboard();

        void setAlphabetShiftLockedKeyboard();

        void setAlphabetShiftLockShiftedKeyboard();

        void setSymbolsKeyboard();

        void setSymbolsShiftedKeyboard();

        void setEmojiKeyboard();

        void startDoubleTapShiftKeyTimer();

        void cancelDoubleTapShiftKeyTimer();

        /** Asks for updateTouch with the editor's current caps state. */
        void updateTouchPosition(int autoCapsFlags, int recapitalizeMode);

        boolean isSettingPageOpen();

        void showSettingPage();

        void showSettingPageWithHeight();

        void showQuickTextPage();

        void showPermissionDialog();

        boolean showGifSearch();

        boolean showTranslator();
    }

    /**
     * The numbers match KeyboardId's elements, so mState < SYMBOLS means an alphabet state.
     */
    private static final int ALPHABET = 0;
    private static final int MANUAL_SHIFTED = 1;
    private static final int AUTOMATIC_SHIFTED = 2;
    private static final int SHIFT_LOCKED = 3;
    private static final int SYMBOLS = 5;
    private static final int SYMBOLS_SHIFTED = 6;
    private static final long DOUBLE_TAP_TIMEOUT = 300L;

    private final SwitcherListener mListener;
    private int mState = ALPHABET;
    /**
     * Wall-clock time of the last shift press. It is updated on every press for the double-tap
     * check.
     */
    private long mLastShiftTime;

    public KeyboardSwitcherImpl(final SwitcherListener listener) {
        mListener = listener;
    }

    /** Starts a new editor on the alphabet, shifted when the editor asks for caps. */
    public void loadKeyboardLayout(final int autoCapsFlags, final int recapitalizeMode) {
        setState(ALPHABET);
        updateTouch(autoCapsFlags, recapitalizeMode);
    }

    /** Shows the keyboard of the current state again, for example after a height change. */
    public void reloadIfNeeded() {
        // This works because setState calls the listener even when the state is the same.
        setState(mState);
    }

    /** A key went down: shift toggles at once, and a second tap within 300 ms locks it. */
    public void onPressKey(final int code, final int autoCapsFlags, final boolean isSinglePointer,
            final int recapitalizeMode) {
        if (code != Key.CODE_SHIFT) {
            return;
        }
        final long now = System.currentTimeMillis();
        // Trace: a shift at 0 ms moves ALPHABET to MANUAL_SHIFTED. A second shift at 200 ms is
        // under 300, so it locks. A third at 500 ms matches neither case and goes back to
        // ALPHABET. From automatic shift or the symbol pages, a press also goes to ALPHABET.
        if (mState == MANUAL_SHIFTED && now - mLastShiftTime < DOUBLE_TAP_TIMEOUT) {
            mListener.cancelDoubleTapShiftKeyTimer();
            setState(SHIFT_LOCKED);
        } else if (mState == ALPHABET) {
            mListener.startDoubleTapShiftKeyTimer();
            setState(MANUAL_SHIFTED);
        } else {
            setState(ALPHABET);
        }
        mLastShiftTime = now;
    }

    /** A long press on shift locks it. */
    public void onHoldKey(final int code, final int autoCapsFlags, final boolean isSinglePointer,
            final int recapitalizeMode) {
        // Only alphabet states lock. A hold on the symbol pages does nothing.
        if (code == Key.CODE_SHIFT && mState < SYMBOLS) {
            setState(SHIFT_LOCKED);
        }
    }

    public void onReleaseKey(final int code, final int autoCapsFlags) {
    }

    /** The key's input: switches keyboards or panels, and a letter ends a one-letter shift. */
    public void onTouchEvent(final LatinIME latinIme, final TouchEvent event, final int autoCapsFlags,
            final int recapitalizeMode) {
        switch (event.mCode) {
        case Key.CODE_SHIFT:
            // Shift was already handled when it was pressed.
            return;
        case Key.CODE_SWITCH_ALPHA_SYMBOL:
            // Leaving the symbols re-applies the editor's caps. Going to the symbols from any
            // alphabet state, shift lock included, drops the shift.
            if (mState >= SYMBOLS) {
                setState(ALPHABET);
                updateTouch(autoCapsFlags, recapitalizeMode);
            } else {
                setState(SYMBOLS);
            }
            return;
        case Key.CODE_SYMBOL_SHIFT:
            // Any state other than SYMBOLS, SYMBOLS_SHIFTED included, lands on the first symbol
            // page.
            setState(mState == SYMBOLS ? SYMBOLS_SHIFTED : SYMBOLS);
            return;
        case Key.CODE_EMOJI:
            // mState is kept. Leaving emoji through CODE_ALPHA_FROM_EMOJI resets it to the
            // alphabet anyway.
            mListener.setEmojiKeyboard();
            return;
        case Key.CODE_ALPHA_FROM_EMOJI:
            setState(ALPHABET);
            updateTouch(autoCapsFlags, recapitalizeMode);
            return;
        case Key.CODE_SETTINGS:
            if (mListener.isSettingPageOpen()) {
                // When the page is already open, the keyboard of the current state is set again
                // instead of opening the page a second time.
                setState(mState);
            } else {
                mListener.showSettingPage();
            }
            return;
        case Key.CODE_GIF_SEARCH:
            mListener.showGifSearch();
            return;
        case Key.CODE_TRANSLATOR:
            mListener.showTranslator();
            return;
        default:
            // Any other key ends a one-letter shift but keeps shift lock. The listener then asks
            // for updateTouch, which may shift again if the caps flags call for it.
            if (mState == MANUAL_SHIFTED || mState == AUTOMATIC_SHIFTED) {
                setState(ALPHABET);
            }
            mListener.updateTouchPosition(autoCapsFlags, recapitalizeMode);
        }
    }

    /** Follows the editor's caps: the plain alphabet shifts automatically and back. */
    public void updateTouch(final int autoCapsFlags, final int recapitalizeMode) {
        // Only the plain and automatic alphabets move here. Manual shift, shift lock and the
        // symbol pages ignore the caps flags. Any non-zero flags count as caps.
        if (mState == ALPHABET && autoCapsFlags != 0) {
            setState(AUTOMATIC_SHIFTED);
        } else if (mState == AUTOMATIC_SHIFTED && autoCapsFlags == 0) {
            setState(ALPHABET);
        }
    }

    /** The cursor moved: back to the alphabet unless shift is locked, then the caps update. */
    public void updateCursorPosition(final int autoCapsFlags, final int recapitalizeMode) {
        // Every other state, the symbol pages included, returns to the alphabet before caps are
        // applied.
        if (mState != SHIFT_LOCKED) {
            setState(ALPHABET);
        }
        updateTouch(autoCapsFlags, recapitalizeMode);
    }

    private void setState(final int state) {
        mState = state;
        // ALPHABET and any unknown number show the plain alphabet.
        switch (state) {
        case MANUAL_SHIFTED:
            mListener.setAlphabetManualShiftedKeyboard();
            break;
        case AUTOMATIC_SHIFTED:
            mListener.setAlphabetAutomaticShiftedKeyboard();
            break;
        case SHIFT_LOCKED:
            mListener.setAlphabetShiftLockedKeyboard();
            break;
        case SYMBOLS:
            mListener.setSymbolsKeyboard();
            break;
        case SYMBOLS_SHIFTED:
            mListener.setSymbolsShiftedKeyboard();
            break;
        default:
            mListener.setAlphabetKeyboard();
        }
    }
}
