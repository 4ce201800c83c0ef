/*
 * Confirms a theme deletion by passing the holder's current adapter position to
 * ThemeListAdapter.deleteTheme.
 */
package app.adapters;

import app.textsticker.ThemeDeleteDialog;

public class DeleteConfirmCallback implements ThemeDeleteDialog.DeleteListener {
    public final DeleteClickListener listener;

    public DeleteConfirmCallback(DeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDelete(ThemeDeleteDialog dialog) {
        // getAdapterPosition follows any row moves since binding, unlike the listener's captured
        // position field.
        listener.adapter.deleteTheme(listener.holder.getAdapterPosition());
    }

}
