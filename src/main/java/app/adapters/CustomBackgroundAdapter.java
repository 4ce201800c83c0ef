/*
 * Supplies the color picker with each custom background's base color and font color, and starts
 * the inherited selectedIndex at the value held in the static CustomKeyboardFragment.bgColor.
 */
package app.adapters;

import android.content.Context;

import app.diy.CustomKeyboardFragment;

import com.zentelin.keyboard.iphonekeyboard.models.IPhoneCustomBackground;

import java.util.List;

public class CustomBackgroundAdapter extends ColorPickerAdapter<IPhoneCustomBackground> {

    public CustomBackgroundAdapter(Context context, List<IPhoneCustomBackground> customBgs) {
        super(context, customBgs);
        selectedIndex = CustomKeyboardFragment.bgColor;
    }

    @Override
    public int getBaseColor(IPhoneCustomBackground item) {
        return item.baseColor;
    }

    @Override
    public int getFontColor(IPhoneCustomBackground item) {
        return item.baseFontColor;
    }

}
