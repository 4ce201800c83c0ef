/*
 * Adapts IPhoneCustomKeyColors items for ColorPickerAdapter, supplying each item's base color and
 * font color. The initial selection comes from CustomKeyboardFragment.fontColor.
 */
package app.adapters;

import android.content.Context;

import com.zentelin.keyboard.iphonekeyboard.models.IPhoneCustomKeyColors;

import app.diy.CustomKeyboardFragment;

import java.util.List;

public class KeyColorsAdapter extends ColorPickerAdapter<IPhoneCustomKeyColors> {
    public KeyColorsAdapter(Context context, List<IPhoneCustomKeyColors> items) {
        super(context, items);
        selectedIndex = CustomKeyboardFragment.fontColor;
    }

    @Override
    public int getBaseColor(IPhoneCustomKeyColors item) {
        return item.baseColor;
    }

    @Override
    public int getFontColor(IPhoneCustomKeyColors item) {
        return item.baseFontColor;
    }
}
