/*
 * Opens the apply dialog for one saved custom theme when its tile is tapped. The dialog shows the
 * theme's thumbnail path and gets three callbacks: apply, edit and cancel. Each callback holds
 * this listener, so it can reach the adapter, the holder and the activity. Whether this row's slot
 * is the applied one decides the dialog's applied flag and both show arguments.
 */
package app.adapters;

import android.view.View;

import app.textsticker.ThemeApplyDialog;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.ThemeManager;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneInstalledThemeDescription;
import com.zentelin.keyboard.iphonekeyboard.other.ThemeViewHolder;

public class CustomThemeClickListener implements View.OnClickListener {

    public final ThemeListAdapter adapter;
    public final IPhoneInstalledThemeDescription theme;
    public final int position;
    public final ThemeViewHolder holder;

    public CustomThemeClickListener(ThemeListAdapter adapter, IPhoneInstalledThemeDescription theme, int position, ThemeViewHolder holder) {
        this.adapter = adapter;
        this.theme = theme;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ThemeApplyDialog dialog = new ThemeApplyDialog(
                adapter.activity,
                theme.getThumbnailUri().getPath(),
                "",
                false,
                false,
                R.drawable.theme_placeholder,
                null
        );

        dialog.setTitle("Custom Theme");
        // Both the applied flag and the first show argument are true only for the slot that is already
        // applied. ApplyCallback uses the flag to refuse re-applying.
        dialog.setAlreadyApplied(ThemeManager.getInstance().isSimpleKeyboard(position));

        dialog.setApplyListener(new ApplyCallback(this));
        dialog.setEditListener(new EditCallback(this));
        dialog.setCancelListener(new DismissCallback(this));

        // editEnabled is true for the applied slot, so the second show argument is its negation:
        // the applied slot gets show(true, false), and any other slot gets show(false, true).
        boolean editEnabled = ThemeManager.getInstance().isSimpleKeyboard(position);

        dialog.show(
                ThemeManager.getInstance().isSimpleKeyboard(position),
                !editEnabled
        );
    }
}
