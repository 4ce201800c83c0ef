/*
 * Maps a size or a string to portrait or landscape, and a null or unrecognised string falls back
 * to PORTRAIT.
 */
package com.dortalor.boilerplate.utils;

public enum Orientation {
    PORTRAIT,
    LANDSCAPE;

    public static Orientation from(Size2 size) {
        // A square fails the strict height-greater test, so 100x100 counts as LANDSCAPE.
        return size.getHeight() > size.getWidth() ? PORTRAIT : LANDSCAPE;
    }

    public static Orientation from(String orientation) {
        if (orientation == null) {
            return PORTRAIT;
        }
        switch (orientation.toUpperCase()) {
            case "LANDSCAPE":
                return LANDSCAPE;

            case "PORTRAIT":
            default:
                return PORTRAIT;
        }

    }

    @Override
    public String toString() {
        return name().toUpperCase();
    }
}
