/*
 * Handles a tap on a font tile in the DIY editor. Position 0 selects the built-in "Default" font
 * at once. Any other tile asks for storage write permission, and FontPermissionCallback, which
 * receives this listener, then finds or downloads the file.
 */
package app.adapters;

import android.view.View;

import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiyActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.telvavo.PermissionHelper;
import app.util.KeyboardAssets;

public class FontItemClickListener implements View.OnClickListener {
    public final FontListAdapter adapter;
    public final int position;
    public final FontListAdapter.FontViewHolder holder;
    public IPhoneDiyActivity diyActivity;

    public FontItemClickListener(FontListAdapter fontListAdapter, int n, FontListAdapter.FontViewHolder holder) {
        this.adapter = fontListAdapter;
        this.position = n;
        this.holder = holder;
        // The cast requires the adapter to have been created with the DIY activity as its context;
        // with any other context it fails here, when the tile is bound.
        this.diyActivity = (IPhoneDiyActivity) adapter.context;
    }

    @Override
    public void onClick(View view) {
        KeyboardAssets.loaded = true;
        if (this.position == 0) {
            PrefUtils.putString2(this.adapter.context, "font_path_tmp", "Default");
            this.diyActivity.applyTypeface("Default");
            IPhoneDiyActivity.instance.runOnUiThread(new FontNotifyRunnable(this));
        } else {
            PermissionHelper.requestPermissions(0, this.adapter.context, new FontPermissionCallback(this), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        }
    }
}
