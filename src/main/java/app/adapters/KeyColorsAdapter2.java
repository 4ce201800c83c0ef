/*
 * Supplies ColorPickerAdapter with the base and font colors of each IPhoneCustomKeyLabelColors
 * entry.
 */
package app.adapters;

import android.content.Context;

import com.zentelin.keyboard.iphonekeyboard.models.IPhoneCustomKeyLabelColors;

import app.diy.CustomKeyboardFragment;

import java.util.List;

public class KeyColorsAdapter2 extends ColorPickerAdapter<IPhoneCustomKeyLabelColors> {

    public KeyColorsAdapter2(Context context, List<IPhoneCustomKeyLabelColors> items) {
        super(context, items);
        // The highlighted entry starts at the index stored in the static
        // CustomKeyboardFragment.keyColor.
        this.selectedIndex = CustomKeyboardFragment.keyColor;
    }

    @Override
    public int getBaseColor(IPhoneCustomKeyLabelColors item) {
        return item.baseColor;
    }

    @Override
    public int getFontColor(IPhoneCustomKeyLabelColors item) {
        return item.baseFontColor;
    }
}
