/*
 * Reuses ThemeAdapter2's cards but overrides getThemes to return this class's static list. Because
 * that list is static, the list passed to the newest ThemeAdapter4 replaces the list for every
 * instance.
 */
package app.adapters;

import android.app.Activity;

import com.zentelin.keyboard.iphonekeyboard.models.IPhoneTextBundle;

import java.util.ArrayList;

/**
 * The HOT tab's theme cards: the cards of ThemeAdapter2 over a list of their own, so the HOT and
 * LIVE tabs each show their themes.
 */
public class ThemeAdapter4 extends ThemeAdapter2 {
    /** Static like ThemeAdapter2's, shared by every HOT adapter. */
    public static ArrayList<IPhoneTextBundle> themes;

    public ThemeAdapter4(Activity activity, ArrayList<IPhoneTextBundle> themes) {
        // super receives ThemeAdapter2's list; this class's own list is assigned after the super
        // call.
        super(activity, ThemeAdapter2.themes);
        ThemeAdapter4.themes = themes;
    }

    @Override
    public ArrayList<IPhoneTextBundle> getThemes() {
        return themes;
    }
}
