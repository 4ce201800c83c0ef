/*
 * Makes the keyboards for one editor and subtype from fixed letter and symbol strings. Builder
 * collects the size, subtype and key options. The constructor reads the mode from the editor's
 * input type and the height from resources. getKeyboard turns an element id into a cache key and
 * calls buildKeyboard on a miss. The cache is static, so all instances share it, and resetCache or
 * reload clears it for all of them.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.latin.RichInputMethodSubtype;
import com.android.inputmethod.latin.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The keyboards of one layout (qwerty, azerty, qwertz) for one editor: the alphabet in its shift
 * states and the two symbol pages. Keyboards are made on first use and cached until resetCache.
 */
public final class KeyboardLayoutSet {
    public static final int MODE_TEXT = 0;
    public static final int MODE_URL = 1;
    public static final int MODE_EMAIL = 2;
    public static final int MODE_NUMBER = 3;

    /**
     * Three rows each. The third row sits between the shift and delete keys, so its width in key
     * units is its length plus three.
     */
    private static final String[] SYMBOLS = {"1234567890", "-/:;()$&@\"", ".,?!'"};
    private static final String[] SYMBOLS_SHIFTED = {"[]{}#%^*+=", "_\\|~<>€£¥•", ".,?!'"};
    /**
     * Maps the subtype's layout name to three letter rows. Any other name makes getKeyboard throw.
     */
    private static final Map<String, String[]> ALPHABETS = new HashMap<>();

    static {
        ALPHABETS.put("qwerty", new String[] {"qwertyuiop", "asdfghjkl", "zxcvbnm"});
        ALPHABETS.put("qwertz", new String[] {"qwertzuiop", "asdfghjkl", "yxcvbnm"});
        ALPHABETS.put("azerty", new String[] {"azertyuiop", "qsdfghjklm", "wxcvbn"});
    }

    /**
     * Keyed by a string holding every input that changes a layout, so instances with different
     * sizes or options do not collide.
     */
    private static final Map<String, Keyboard> sKeyboardCache = new HashMap<>();

    /**
     * Carries the KeyboardId that failed, so the catcher can tell which keyboard could not be
     * made.
     */
    public static class KeyboardLayoutSetException extends RuntimeException {
        public final KeyboardId mKeyboardId;

        public KeyboardLayoutSetException(final Throwable cause, final KeyboardId keyboardId) {
            super(cause);
            mKeyboardId = keyboardId;
        }
    }

    private final Context mContext;
    private final EditorInfo mEditorInfo;
    private final RichInputMethodSubtype mSubtype;
    private final int mMode;
    private final int mKeyboardWidth;
    /**
     * Not final: setKeyboardHeight replaces it. Because the height is part of the cache key, later
     * getKeyboard calls build keyboards of the new height without clearing the cache.
     */
    private int mKeyboardHeight;
    private final boolean mVoiceKeyEnabled;
    private final boolean mLanguageSwitchKeyEnabled;
    private final boolean mSplitKeyboard;

    private KeyboardLayoutSet(final Builder builder) {
        mContext = builder.mContext;
        mEditorInfo = builder.mEditorInfo;
        mSubtype = builder.mSubtype;
        mMode = getKeyboardMode(builder.mEditorInfo);
        mKeyboardWidth = builder.mKeyboardWidth;
        mKeyboardHeight = ResourceUtils.getKeyboardHeight(builder.mContext);
        mVoiceKeyEnabled = builder.mVoiceKeyEnabled;
        mLanguageSwitchKeyEnabled = builder.mLanguageSwitchKeyEnabled;
        mSplitKeyboard = builder.mSplitKeyboard;
    }

    public static void resetCache() {
        sKeyboardCache.clear();
    }

    private static int getKeyboardMode(final EditorInfo editorInfo) {
        // A null editor counts as input type 0. Its class matches no case, so it gets MODE_TEXT.
        final int inputType = editorInfo != null ? editorInfo.inputType : 0;
        final int variation = inputType & InputType.TYPE_MASK_VARIATION;
        // Class and variation are separate bit fields of inputType. Only text fields look at the
        // variation.
        switch (inputType & InputType.TYPE_MASK_CLASS) {
        case InputType.TYPE_CLASS_NUMBER:
        case InputType.TYPE_CLASS_PHONE:
        case InputType.TYPE_CLASS_DATETIME:
            return MODE_NUMBER;
        case InputType.TYPE_CLASS_TEXT:
            // The URI variation gives URL mode and both e-mail variations give e-mail mode. Every
            // other text variation stays in text mode.
            if (variation == InputType.TYPE_TEXT_VARIATION_URI) {
                return MODE_URL;
            } else if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) {
                return MODE_EMAIL;
            }
            return MODE_TEXT;
        default:
            return MODE_TEXT;
        }
    }

    public int getMode() {
        return mMode;
    }

    public void setKeyboardHeight(final int keyboardHeight) {
        mKeyboardHeight = keyboardHeight;
    }

    /** Drops the keyboards made so far, so the next ones are made anew. */
    public void reload() {
        resetCache();
    }

    /** The keyboard of the element; ids outside the known elements give the alphabet. */
    public Keyboard getKeyboard(final int elementId) {
        // Clamps out-of-range ids: -1 and 7 both give the alphabet. The clamped value is what goes
        // into the id and the cache key.
        final int element = elementId < KeyboardId.ELEMENT_ALPHABET || elementId > KeyboardId.ELEMENT_SYMBOLS_SHIFTED
                ? KeyboardId.ELEMENT_ALPHABET : elementId;
        final KeyboardId id = new KeyboardId(element, mSubtype, mEditorInfo, mMode);
        // mSubtype must be set on the Builder, because it is dereferenced here.
        final String layout = mSubtype.getKeyboardLayoutSetName();
        // The subtype's string form is part of the key, so two subtypes with the same layout name
        // get separate keyboards.
        final String cacheKey = layout + "/" + element + "/" + mMode + "/" + mKeyboardWidth + "x" + mKeyboardHeight
                + "/" + mLanguageSwitchKeyEnabled + "/" + mVoiceKeyEnabled + "/" + mSplitKeyboard + "/" + mSubtype;
        Keyboard keyboard = sKeyboardCache.get(cacheKey);
        if (keyboard == null) {
            final String[] alphabet = ALPHABETS.get(layout);
            if (alphabet == null) {
                // Nothing is cached on this path, so every call with an unknown layout throws
                // again.
                throw new KeyboardLayoutSetException(
                        new IllegalArgumentException("unknown keyboard layout " + layout), id);
            }
            keyboard = buildKeyboard(id, alphabet);
            sKeyboardCache.put(cacheKey, keyboard);
        }
        return keyboard;
    }

    /**
     * Four rows of equal height; a letter key is a tenth of the width and shorter rows are
     * centred. A split keyboard opens a gap of two keys between the halves of the letter rows.
     */
    private Keyboard buildKeyboard(final KeyboardId id, final String[] alphabet) {
        final int element = id.mElementId;
        final boolean symbols = element >= KeyboardId.ELEMENT_SYMBOLS;
        final boolean upperCase = id.isAlphabetShifted();
        final String[] rows = element == KeyboardId.ELEMENT_SYMBOLS_SHIFTED ? SYMBOLS_SHIFTED
                : symbols ? SYMBOLS : alphabet;
        // Integer division: a height of 802 gives rows of 200 and leaves 2 pixels empty at the
        // bottom, while the keyboard still reports 802.
        final int rowHeight = mKeyboardHeight / 4;
        // A split keyboard divides the width into 12 units, 10 for keys and 2 for the gap. At 1080
        // pixels that gives 90-pixel keys and a 180-pixel gap.
        final float unit = mKeyboardWidth / (mSplitKeyboard ? 12f : 10f);
        final float gap = mSplitKeyboard ? 2 * unit : 0f;
        final List<Key> keys = new ArrayList<>();
        for (int row = 0; row < 3; row++) {
            // Uppercasing follows the case rules of the subtype's locale.
            final String chars = upperCase ? rows[row].toUpperCase(mSubtype.getLocale()) : rows[row];
            final boolean lastRow = row == 2;
            // The last row adds 1.5 units each for shift and delete.
            final float rowUnits = chars.length() + (lastRow ? 3f : 0f);
            // Centres the row on ten units. At 1080 wide, qwerty's nine-letter middle row starts
            // at 0.5 x 108 = 54. Its last row (7 + 3 = 10 units) starts at 0.
            float x = (10f - rowUnits) / 2f * unit;
            // The index where the split gap opens: 10 letters give 5, and 7 letters give 8/2 = 4.
            final int half = (chars.length() + 1) / 2;
            final int y = row * rowHeight;
            if (lastRow) {
                // On the symbol pages the shift slot switches between the two pages and is
                // labelled with the page it leads to.
                final int code = symbols ? Key.CODE_SYMBOL_SHIFT : Key.CODE_SHIFT;
                final String label = element == KeyboardId.ELEMENT_SYMBOLS ? "#+="
                        : element == KeyboardId.ELEMENT_SYMBOLS_SHIFTED ? "123" : "\u21e7";
                keys.add(new Key(code, label, Math.round(x), y, Math.round(unit * 1.5f), rowHeight));
                x += unit * 1.5f;
            }
            for (int i = 0; i < chars.length(); i++) {
                final char c = chars.charAt(i);
                if (i == half) {
                    // gap is 0 unless the keyboard is split, so this adds nothing on a normal
                    // keyboard.
                    x += gap;
                }
                // Each left edge is rounded from the running float x, so rounding errors do not
                // add up along the row.
                keys.add(new Key(c, String.valueOf(c), Math.round(x), y, Math.round(unit), rowHeight));
                x += unit;
            }
            if (lastRow) {
                keys.add(new Key(Key.CODE_DELETE, "\u232b", Math.round(x), y, Math.round(unit * 1.5f), rowHeight));
            }
        }
        final int y = 3 * rowHeight;
        float x = 0;
        // Bottom row: the symbol switch and emoji keys take 1.5 units each. Space takes 5 units,
        // less one for each optional key, and enter takes whatever is left.
        keys.add(new Key(Key.CODE_SWITCH_ALPHA_SYMBOL, symbols ? "ABC" : "123", 0, y, Math.round(unit * 1.5f), rowHeight));
        x += unit * 1.5f;
        keys.add(new Key(Key.CODE_EMOJI, "\u263a", Math.round(x), y, Math.round(unit * 1.5f), rowHeight));
        x += unit * 1.5f;
        float spaceUnits = 5f;
        if (mVoiceKeyEnabled) {
            keys.add(new Key(Key.CODE_SHORTCUT, "\ud83c\udfa4", Math.round(x), y, Math.round(unit), rowHeight));
            x += unit;
            spaceUnits -= 1f;
        }
        if (mLanguageSwitchKeyEnabled) {
            keys.add(new Key(Key.CODE_LANGUAGE_SWITCH, "\u2295", Math.round(x), y, Math.round(unit), rowHeight));
            x += unit;
            spaceUnits -= 1f;
        }
        // In URL and e-mail modes the space slot sends '/' or '@' instead, so those keyboards have
        // no space key. Otherwise the slot is a space labelled with the subtype's name.
        final String spaceLabel = mMode == MODE_URL ? "/" : mMode == MODE_EMAIL ? "@" : "";
        keys.add(new Key(spaceLabel.isEmpty() ? Key.CODE_SPACE : spaceLabel.charAt(0),
                spaceLabel.isEmpty() ? mSubtype.getDisplayName() : spaceLabel, Math.round(x), y,
                Math.round(unit * spaceUnits + gap), rowHeight));
        // The split gap is added to the space key, so the bottom row also spans the full width.
        x += unit * spaceUnits + gap;
        // Enter ends exactly at the keyboard width. At 1080 wide with no optional keys, x is 3 + 5
        // = 8 units = 864, so enter is 216 pixels wide.
        keys.add(new Key(Key.CODE_ENTER, "return", Math.round(x), y, mKeyboardWidth - Math.round(x), rowHeight));
        return new Keyboard(id, keys, mKeyboardWidth, mKeyboardHeight, 0);
    }

    /**
     * Every option is false or 0 until set. setSubtype must be called before getKeyboard is used
     * on the built set.
     */
    public static final class Builder {
        private final Context mContext;
        private final EditorInfo mEditorInfo;
        private RichInputMethodSubtype mSubtype;
        private int mKeyboardWidth;
        private int mKeyboardHeight;
        private boolean mVoiceKeyEnabled;
        private boolean mLanguageSwitchKeyEnabled;
        private boolean mSplitKeyboard;

        public Builder(final Context context, final EditorInfo editorInfo) {
            mContext = context;
            mEditorInfo = editorInfo;
        }

        public Builder setScreenSize(final int keyboardWidth, final int keyboardHeight) {
            mKeyboardWidth = keyboardWidth;
            mKeyboardHeight = keyboardHeight;
            return this;
        }

        public Builder setSubtype(final RichInputMethodSubtype subtype) {
            mSubtype = subtype;
            return this;
        }

        public Builder setVoiceKey(final boolean enabled) {
            mVoiceKeyEnabled = enabled;
            return this;
        }

        public Builder setLanguageSwitchKey(final boolean enabled) {
            mLanguageSwitchKeyEnabled = enabled;
            return this;
        }

        public Builder setSplitKeyboard(final boolean enabled) {
            mSplitKeyboard = enabled;
            return this;
        }

        public KeyboardLayoutSet build() {
            return new KeyboardLayoutSet(this);
        }
    }
}
