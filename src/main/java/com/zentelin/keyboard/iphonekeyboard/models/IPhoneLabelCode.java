/*
 * Mutable triple of an int code, its display label and a position, with a plain getter and setter
 * each. The constructor takes code before label, and none of the values are checked.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

public class IPhoneLabelCode {
    public String label;
    public int code;
    public int position;

    public IPhoneLabelCode(int code, String label, int position) {
        this.code = code;
        this.label = label;
        this.position = position;
    }

    public String getLabel() {
        return label;
    }

    public int getCode() {
        return code;
    }

    public int getPosition() {
        return position;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
