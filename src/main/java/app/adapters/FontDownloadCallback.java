/*
 * Ends a font download for the DIY editor. On success it stores the font's file path, applies it
 * to the editor's keyboard and refreshes the list; on error it only hides the tile's progress bar.
 * It reaches the adapter, tile and editor through FontPermissionCallback's listener, which the
 * editor branch sets.
 */
package app.adapters;

import android.view.View;

import com.androidnetworking.error.ANError;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiyActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.androidnetworking.interfaces.DownloadListener;

public class FontDownloadCallback implements DownloadListener {
    public final StringBuilder builder;
    public final FontPermissionCallback callback;

    public FontDownloadCallback(final FontPermissionCallback callback, final StringBuilder builder) {
        this.callback = callback;
        this.builder = builder;
    }

    @Override
    public void onError(ANError anError) {
        this.callback.listener.holder.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDownloadComplete() {
        PrefUtils.putString2(this.callback.listener.adapter.context, "font_path_tmp", this.builder.toString());
        this.callback.listener.diyActivity.applyTypeface(this.builder.toString());
        this.callback.listener.holder.progressBar.setVisibility(View.GONE);
        IPhoneDiyActivity.instance.runOnUiThread(new FontDownloadDoneRunnable(this));
    }
}
