/*
 * Single-method callback interface whose onAction takes no arguments and returns nothing.
 */
package com.zentelin.keyboard.iphonekeyboard.listener;

public interface ActionListener {
    void onAction();
}
