/*
 * Resolves theme file names against one fixed folder given as a path string. open reads the same
 * File that getFile builds, so both methods always point to the same place.
 */
package com.android.inputmethod.keyboard.theme;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The files of a theme in a folder; names may start with '/'.
 */
public class ThemeFileSourceImpl implements ThemeFileSource {
    private final File mFolder;

    public ThemeFileSourceImpl(final String folder) {
        mFolder = new File(folder);
    }

    @Override
    public File getFile(final String name) {
        // java.io.File joins a child that starts with '/' beneath the parent on Unix-like systems,
        // so "/key.png" and "key.png" give the same file.
        return new File(mFolder, name);
    }

    @Override
    public InputStream open(final String name) throws IOException {
        return new FileInputStream(getFile(name));
    }
}
