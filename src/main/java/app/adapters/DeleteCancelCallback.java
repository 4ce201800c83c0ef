/*
 * Handles cancel on the delete confirmation dialog by doing nothing; the dialog is simply left to
 * close.
 */
package app.adapters;

import app.textsticker.ThemeDeleteDialog;

public class DeleteCancelCallback implements ThemeDeleteDialog.CancelListener {
    public final DeleteClickListener listener;

    public DeleteCancelCallback(DeleteClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(ThemeDeleteDialog dialog) {

    }

}
