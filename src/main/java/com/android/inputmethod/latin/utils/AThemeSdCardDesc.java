/*
 * Holds six public String fields, all null until assigned; is_live is stored as text, not boolean.
 */
package com.android.inputmethod.latin.utils;

public class AThemeSdCardDesc {

    public String id;
    public String type;
    public String package_name;
    public String name;
    public String preview;
    public String is_live;
}
