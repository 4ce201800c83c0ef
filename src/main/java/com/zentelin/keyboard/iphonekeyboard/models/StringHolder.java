/*
 * Wraps a single String in a mutable object, so code that shares the same holder sees changes made
 * through setValue.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

public class StringHolder {

    public String value;

    public StringHolder(String inputValue){
        this.value = inputValue;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
