/*
 * Handles cancel on the theme apply dialog with an empty body, so cancelling changes no theme
 * state.
 */
package app.adapters;

import app.textsticker.ThemeApplyDialog;

public class DismissCallback implements ThemeApplyDialog.CancelListener {

    public final CustomThemeClickListener listener;

    public DismissCallback(CustomThemeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(ThemeApplyDialog dialog) {
    }

}
