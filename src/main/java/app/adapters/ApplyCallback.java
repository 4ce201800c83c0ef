package app.adapters;

import android.widget.Toast;

import app.textsticker.ThemeApplyDialog;

import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;

public class ApplyCallback implements ThemeApplyDialog.ApplyListener {

    public final CustomThemeClickListener listener;

    public ApplyCallback(CustomThemeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onApply(ThemeApplyDialog dialog) {
        // Reads the dialog's static applied flag, which the click listener set from isSimpleKeyboard.
        // When it is true, only a toast is shown.
        if (ThemeApplyDialog.alreadyApplied) {
            Toast.makeText(listener.adapter.activity, "Already Applied...!", Toast.LENGTH_SHORT).show();
        } else {
            PrefUtils.putBoolean2(listener.adapter.activity, "isSwipeColorExternal", false);
            // Uses the holder's current position, so the theme applied is the one in this row now.
            listener.adapter.applyTheme(listener.holder.getAdapterPosition(), listener.holder.selectedIcon);
        }
    }

}
