/*
 * Pairs two ints as width and height, and also hosts three static string keys that any code can
 * read by class name.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

public class IntPair {

    public static String DATA_KEY = "mydata";
    public static String DATA_KEY_1 = "mydata1";
    public static String DATA_KEY_2 = "mydata2";

    public int width;
    public int height;

    public IntPair(int width, int height) {
        this.width = width;
        this.height = height;
    }

}
