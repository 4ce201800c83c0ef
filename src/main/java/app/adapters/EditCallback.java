/*
 * Sends the apply dialog's edit action to ThemeListAdapter.openCustomEditor, using the holder's
 * current adapter position.
 */
package app.adapters;

import app.textsticker.ThemeApplyDialog;

public class EditCallback implements ThemeApplyDialog.EditListener {

    public final CustomThemeClickListener listener;

    public EditCallback(CustomThemeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onEdit(ThemeApplyDialog dialog) {
        listener.adapter.openCustomEditor(listener.holder.getAdapterPosition());
    }

}
