package app.adapters;

import android.view.View;

import com.androidnetworking.common.Priority;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneFontsActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.telvavo.PermissionHelper.PermissionCallback;

import java.io.File;

import storage.ThemePaths;

/**
 * Runs after storage permission is granted. It applies the font file if it is already on disk.
 * Otherwise it downloads the file and shows progress on the tapped tile.
 */
public class FontPermissionCallback implements PermissionCallback {

    public final FontClickListener clickListener;

    public FontPermissionCallback(
            FontClickListener fontClickListener) {
        this.clickListener = fontClickListener;
    }

    @Override
    public void onDenied(boolean checkonly) {
    }

    @Override
    public void onGranted() {
        // Both folders are ensured before the file is checked or downloaded.
        if (!new File(ThemePaths.getMainPath()).exists()) {
            new File(ThemePaths.getMainPath()).mkdir();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(ThemePaths.getFontPath());
        sb.append("/");
        if (!new File(sb.toString()).exists()) {
            new File(sb.toString()).mkdir();
        }
        FontClickListener fontClickListener = this.clickListener;
        // The local file name is the last segment of the item's extension field, so "a/b/Font.ttf"
        // gives "Font.ttf". sb then holds the full target path, which the download listener
        // reuses.
        sb.append(new File(fontClickListener.adapter.fonts.get(fontClickListener.position).getExtension()).getName());
        if (new File(sb.toString()).exists()) {
            this.clickListener.adapter.fontPath = sb.toString();
            this.clickListener.adapter.applySelectedFont();

            PrefUtils.putString2(this.clickListener.adapter.activity, "font_path_tmp", sb.toString());
            this.clickListener.adapter.activity.runOnUiThread(new LocalFontRefreshRunnable(this));
            return;
        }
        this.clickListener.holder.progressBar.setVisibility(View.VISIBLE);
        String imgPath = this.clickListener.adapter.fonts.get(this.clickListener.position).getExtension();
        String fontDir = ThemePaths.getFontPath() + "/";
        // The lock is set before the download starts, so further taps are refused until the
        // complete or error callback clears it.
        FontAdapter.triggerShowAds(this.clickListener.adapter);
        IPhoneFontsActivity.downloadInProgress = true;
        StringBuilder dirBuilder = new StringBuilder();
        dirBuilder.append("");
        dirBuilder.append(fontDir);
        // Saved under the font folder with the same last segment as the local check, so a later
        // tap finds the file on disk.
        com.androidnetworking.AndroidNetworking.download(imgPath, dirBuilder.toString(), this.clickListener.adapter.fonts.get(this.clickListener.position).getExtension().substring(imgPath.lastIndexOf("/") + 1)).setTag("downloadTest").setPriority(Priority.MEDIUM).build().setDownloadProgressListener(new FontDownloadProgressListener(this)).startDownload(new FontDownloadCompleteListener(this, sb));
    }
}
