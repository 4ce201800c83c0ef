/*
 * Wraps a built list of keys with the keyboard's id and size. It finds keys by code or by touch
 * point using linear scans in list order.
 */
package com.android.inputmethod.keyboard;

import java.util.Collections;
import java.util.List;

/**
 * The keys of one keyboard, with its size.
 */
public class Keyboard {
    public final KeyboardId mId;
    public final int mOccupiedWidth;
    public final int mOccupiedHeight;
    public final int mTopPadding;
    private final List<Key> mKeys;

    public Keyboard(final KeyboardId id, final List<Key> keys, final int width, final int height, final int topPadding) {
        mId = id;
        // This is an unmodifiable view: callers cannot change the keys through getKeys, but later
        // changes to the list passed in still show through.
        mKeys = Collections.unmodifiableList(keys);
        mOccupiedWidth = width;
        mOccupiedHeight = height;
        mTopPadding = topPadding;
    }

    public List<Key> getKeys() {
        return mKeys;
    }

    public Key getKey(final int code) {
        // Returns the first key with the code, or null when no key has it.
        for (final Key key : mKeys) {
            if (key.mCode == code) {
                return key;
            }
        }
        return null;
    }

    /** The key under the point, or null. */
    public Key getKeyAt(final int x, final int y) {
        // Where keys overlap, the one earlier in the list wins.
        for (final Key key : mKeys) {
            if (key.isOnKey(x, y)) {
                return key;
            }
        }
        return null;
    }
}
