/*
 * Adapts IPhoneCustomFuncKeyLabelColors items for ColorPickerAdapter, supplying each item's
 * baseColor and a constant 0 for the font color. The initial selection comes from
 * CustomKeyboardFragment.ledEffect.
 */
package app.adapters;

import android.content.Context;

import com.zentelin.keyboard.iphonekeyboard.other.IPhoneCustomFuncKeyLabelColors;

import app.diy.CustomKeyboardFragment;

import java.util.List;

public class FuncKeyColorsAdapter extends ColorPickerAdapter<IPhoneCustomFuncKeyLabelColors> {
    public FuncKeyColorsAdapter(Context context, List<IPhoneCustomFuncKeyLabelColors> items) {
        super(context, items);
        selectedIndex = CustomKeyboardFragment.ledEffect;
    }

    @Override
    public int getBaseColor(IPhoneCustomFuncKeyLabelColors item) {
        return item.baseColor;
    }

    @Override
    public int getFontColor(IPhoneCustomFuncKeyLabelColors item) {
        return 0;
    }
}
