/*
 * Plain mutable holder for four text strings, each read and written through its own getter and
 * setter with no checks or defaults, so every field is null until set.
 */
package com.zentelin.keyboard.iphonekeyboard.models;

public class TextQuad {
    public String firstText;
    public String secondText;
    public String thirdText;
    public String fourthText;

    public String getFourthText() {
        return fourthText;
    }

    public String getSecondText() {
        return secondText;
    }

    public String getThirdText() {
        return thirdText;
    }

    public String getFirstText() {
        return firstText;
    }

    public void setFourthText(String fourthText) {
        this.fourthText = fourthText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }

    public void setThirdText(String thirdText) {
        this.thirdText = thirdText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }
}
