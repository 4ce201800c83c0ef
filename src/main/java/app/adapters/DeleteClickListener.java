/*
 * Handles taps on a custom theme's delete button. The slot position is captured at bind time and
 * is checked against ThemeManager's applied slot. The applied slot is refused with a snackbar. Any
 * other slot opens a ThemeDeleteDialog, built with adapter.activity2, whose confirm and cancel
 * callbacks hold this listener to reach the adapter and the holder.
 */
package app.adapters;

import android.view.View;

import app.textsticker.ThemeDeleteDialog;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.ThemeManager;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneInstalledThemeDescription;
import com.zentelin.keyboard.iphonekeyboard.other.ThemeViewHolder;

import app.util.UiHelper;

public class DeleteClickListener implements View.OnClickListener {

    public final ThemeListAdapter adapter;
    public final int position;
    public final IPhoneInstalledThemeDescription theme;
    public final ThemeViewHolder holder;

    public DeleteClickListener(ThemeListAdapter adapter, int position, IPhoneInstalledThemeDescription theme, ThemeViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.theme = theme;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // This early refusal uses the bind-time position, and ThemeListAdapter.deleteTheme checks
        // the applied slot again at confirm time.
        if (ThemeManager.getInstance().isSimpleKeyboard(position)) {
            UiHelper.showSnackbar(adapter.activity, adapter.activity.getString(R.string.themes_snack_delete_failed));
        } else {
            ThemeDeleteDialog deleteDialog = new ThemeDeleteDialog(
                    adapter.activity2,
                    theme.getThumbnailUri().getPath(),
                    "",
                    false,
                    R.drawable.theme_placeholder,
                    null
            );

            deleteDialog.setTitle("Custom Theme");

            deleteDialog.setDeleteListener(new DeleteConfirmCallback(this));
            deleteDialog.setCancelListener(new DeleteCancelCallback(this));
            deleteDialog.show();
        }
    }

}
