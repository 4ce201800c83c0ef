package styling;

import android.graphics.Typeface;
import android.widget.TextView;

import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneAnyTextView;

/** Gives the app's buttons their label style: the asset font rotunda_medium.otf, not all caps. */
public class ButtonStyler {
    private static final String FONT = "rotunda_medium.otf";

    public static void applyStyle(TextView button) {
        button.setAllCaps(false);
        if (button.isInEditMode()) {
            return;
        }
        Typeface typeface = IPhoneAnyTextView.typefaceCache.get(FONT);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(button.getContext().getAssets(), FONT);
            IPhoneAnyTextView.typefaceCache.put(FONT, typeface);
        }
        button.setTypeface(typeface);
    }
}
