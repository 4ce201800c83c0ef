/*
 * Holds one key input as four final fields set once by the constructor; x and y are integer touch
 * coordinates.
 */
package input;

/**
 * One key input: the code of the key, where it was touched and whether it repeats.
 */
public final class TouchEvent {
    public final int mCode;
    public final int mX;
    public final int mY;
    public final boolean mIsKeyRepeat;

    public TouchEvent(final int code, final int x, final int y, final boolean isKeyRepeat) {
        mCode = code;
        mX = x;
        mY = y;
        mIsKeyRepeat = isKeyRepeat;
    }
}
