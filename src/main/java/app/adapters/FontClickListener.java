/*
 * Handles a tap on a font tile. It refuses while a download is running and applies the default
 * font at once for the first tile. For any other tile it asks for storage write permission,
 * passing a FontPermissionCallback that wraps this listener.
 */
package app.adapters;

import android.view.View;
import android.widget.Toast;

import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneFontsActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.telvavo.PermissionHelper;

public class FontClickListener implements View.OnClickListener {

    public final FontAdapter.FontViewHolder holder;

    public final int position;

    public final FontAdapter adapter;

    public FontClickListener(
            FontAdapter fontAdapter, int i, FontAdapter.FontViewHolder fontViewHolder) {
        this.adapter = fontAdapter;
        this.position = i;
        this.holder = fontViewHolder;
    }

    @Override
    public void onClick(View view) {

        // The flag is static on the fonts activity, so while it is set every tile is blocked, not
        // only the one downloading.
        if (IPhoneFontsActivity.downloadInProgress) {
            Toast.makeText(this.adapter.activity, "Please Wait! Download In Progress", Toast.LENGTH_SHORT).show();
            return;
        }
        // Compares against the name from the latest bind; an equal URL means the font is already
        // applied.
        if (!this.adapter.fonts.get(this.position).getUrl().equals(this.adapter.currentFontName)) {
            if (this.position == 0) {

                // Set first because applySelectedFont reads fontPath and does not take it as an
                // argument.
                this.adapter.fontPath = "Default";
                this.adapter.applySelectedFont();
                PrefUtils.putString2(this.adapter.activity, "font_path_tmp", "Default");
                this.adapter.activity.runOnUiThread(new NotifyChangedRunnable(this));
                return;
            }
            PermissionHelper.requestPermissions(0, this.adapter.activity, new FontPermissionCallback(this), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
            return;
        }
        Toast.makeText(this.adapter.activity, "Already applied..!", Toast.LENGTH_SHORT).show();
    }
}
