/*
 * Declares how theme files are reached: by name, either as a File or as an opened input stream.
 */
package com.android.inputmethod.keyboard.theme;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Where the files of a theme are read from.
 */
public interface ThemeFileSource {
    File getFile(String name);

    InputStream open(String name) throws IOException;
}
