/*
 * Declares one callback method that takes a String; implementers decide what to do with it.
 */
package com.android.inputmethod.latin.suggestions;

public interface TextStkData {
    public void showTextStk(String str);
}
