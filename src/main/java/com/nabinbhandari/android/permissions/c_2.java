/*
 * Holds a single int constant inside a nested class.
 */
package com.nabinbhandari.android.permissions;

public final class c_2 {

    public static final class a_2 {
        public static final int a = 2131952027;
    }
}
