/*
 * One static helper, applied to each button as it is set up.
 */
package styling;

import android.widget.TextView;

import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneAnyTextView;

/** Gives the app's buttons their label style: the asset font rotunda_medium.otf, not all caps. */
public class ButtonStyler {
    private static final String FONT = "rotunda_medium.otf";

    public static void applyStyle(TextView button) {
        button.setAllCaps(false);
        // In the layout editor preview the font is not loaded, but all caps is still turned off.
        if (button.isInEditMode()) {
            return;
        }
        button.setTypeface(IPhoneAnyTextView.getCachedTypeface(button.getContext(), FONT));
    }
}
