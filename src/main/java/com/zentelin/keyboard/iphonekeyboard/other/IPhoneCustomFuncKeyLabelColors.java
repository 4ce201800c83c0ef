/*
 * Holds one integer colour in a Serializable object, and its copy constructor takes baseColor from
 * another instance.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import java.io.Serializable;

public class IPhoneCustomFuncKeyLabelColors implements Serializable {
    public int baseColor;

    public IPhoneCustomFuncKeyLabelColors(int i) {
        this.baseColor = i;
    }

    public IPhoneCustomFuncKeyLabelColors(IPhoneCustomFuncKeyLabelColors colors) {
        this.baseColor = colors.baseColor;
    }
}
