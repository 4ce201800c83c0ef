/*
 * Receives the outcome of a font download started from a tile. On success it applies the font
 * whose path builder holds and records it for the tick. It then hides the tile's progress bar and
 * refreshes the grid on the UI thread. Both success and error clear the shared download flag so
 * that taps work again.
 */
package app.adapters;

import android.view.View;

import com.androidnetworking.error.ANError;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneFontsActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;

public class FontDownloadCompleteListener implements com.androidnetworking.interfaces.DownloadListener {

    public final FontPermissionCallback permissionCallback;

    public final StringBuilder builder;

    public FontDownloadCompleteListener(FontPermissionCallback fontPermissionCallback, StringBuilder sb) {
        this.permissionCallback = fontPermissionCallback;
        this.builder = sb;
    }

    @Override
    public void onDownloadComplete() {
        // Must be assigned before applySelectedFont, which reads it.
        this.permissionCallback.clickListener.adapter.fontPath = builder.toString();
        this.permissionCallback.clickListener.adapter.applySelectedFont();
        // Stores the full path; onBindViewHolder cuts it down to the bare name before comparing
        // URLs.
        PrefUtils.putString2(this.permissionCallback.clickListener.adapter.activity, "font_path_tmp", builder.toString());
        this.permissionCallback.clickListener.holder.progressBar.setVisibility(View.GONE);
        this.permissionCallback.clickListener.adapter.activity.runOnUiThread(new DownloadedFontRefreshRunnable(this));
        // Toggles an ad when the running total is a multiple of the click count, checked before
        // the increment: with a count of 3, downloads at totals 0, 3 and 6 trigger it.
        if (permissionCallback.clickListener.adapter.mAppPrefs.getTotalClickCount() % permissionCallback.clickListener.adapter.mAppPrefs.getClickCount() == 0)
            FontAdapter.triggerToggleAds(this.permissionCallback.clickListener.adapter);
        permissionCallback.clickListener.adapter.mAppPrefs.incrementTotalClickCount();
        IPhoneFontsActivity.downloadInProgress = false;
    }

    @Override
    public void onError(ANError aNError) {
        this.permissionCallback.clickListener.holder.progressBar.setVisibility(View.GONE);
        IPhoneFontsActivity.downloadInProgress = false;
    }
}
