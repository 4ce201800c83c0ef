/*
 * Two constructors give two separate paths, and onGranted chooses between them by which field is
 * set. Both first make sure the main and font folders exist, then name the local file after the
 * last segment of the font's URL, so a font downloaded once is found on disk next time. Only the
 * fonts-screen path shows ads and sets IPhoneFontsActivity.downloadInProgress before downloading.
 */
package app.adapters;

import android.view.View;

import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneFontsActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiyActivity;
import com.telvavo.PermissionHelper;
import com.androidnetworking.common.Priority;
import storage.ThemePaths;

import java.io.File;

/**
 * Runs once storage permission is granted. It uses the font file if already saved, otherwise it
 * downloads it and shows progress on the tapped tile: for the fonts screen (clickListener) the
 * font is applied to the list, for the DIY editor (listener) to the editor's keyboard.
 */
public class FontPermissionCallback implements PermissionHelper.PermissionCallback {
    /**
     * Set by the editor constructor; null when the callback serves the fonts screen.
     */
    public final FontItemClickListener listener;
    /**
     * Set by the fonts-screen constructor; when it is non-null, onGranted hands off to
     * onGrantedForFontList.
     */
    public final FontClickListener clickListener;

    public FontPermissionCallback(final FontItemClickListener listener) {
        this.listener = listener;
        this.clickListener = null;
    }

    public FontPermissionCallback(
            FontClickListener fontClickListener) {
        this.listener = null;
        this.clickListener = fontClickListener;
    }

    @Override
    public void onDenied(boolean checkonly) {
    }

    @Override
    public void onGranted() {
        if (clickListener != null) {
            onGrantedForFontList();
            return;
        }
        // The main folder is made first because mkdir creates only the last level; without it, the
        // font folder inside would not be created.
        if (!new File(ThemePaths.getMainPath()).exists()) {
            new File(ThemePaths.getMainPath()).mkdir();
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(ThemePaths.getFontPath() + "/");
        if (!new File(sb.toString()).exists()) {
            new File(sb.toString()).mkdir();
        }

        // getExtension holds the font's URL here, and File.getName keeps its last segment, so a
        // URL ending in "/f/Roboto.ttf" gives the font folder plus "Roboto.ttf".
        sb.append(new File(listener.adapter.fontItems.get(listener.position).getExtension()).getName());
        // An existing file is applied without the network; FontListAdapter later cuts the stored
        // full path to "Roboto" to place the tick.
        if (new File(sb.toString()).exists()) {
            PrefUtils.putString2(this.listener.adapter.context, "font_path_tmp", sb.toString());
            this.listener.diyActivity.applyTypeface(sb.toString());
            IPhoneDiyActivity.instance.runOnUiThread(new FontDownloadNotifyRunnable(this));
        } else {
            this.listener.holder.progressBar.setVisibility(View.VISIBLE);
            final String extension = this.listener.adapter.fontItems.get(this.listener.position).getExtension();
            final String string = ThemePaths.getFontPath() + "/";
            // The download's file name is the text after the URL's last "/", the same name checked
            // above. sb, the full target path, goes to FontDownloadCallback, which stores and
            // applies it.
            com.androidnetworking.AndroidNetworking.download(extension, "" + string, this.listener.adapter.fontItems.get(this.listener.position).getExtension().substring(this.listener.adapter.fontItems.get(this.listener.position).getExtension().lastIndexOf("/") + 1)).setTag("downloadTest").setPriority(Priority.MEDIUM).build().setDownloadProgressListener(new FontDownloadProgressListener(this)).startDownload(new FontDownloadCallback(this, sb));
        }
    }

    /**
     * Fonts-screen version of onGranted, with the same folder setup and file naming. A file
     * already on disk becomes the adapter's fontPath and is applied through applySelectedFont
     * before the path is stored and the list refreshed.
     */
    public final void onGrantedForFontList() {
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
        // Ads and the downloadInProgress flag are set only when a download is about to start,
        // never for a font already on disk.
        FontAdapter.triggerShowAds(this.clickListener.adapter);
        IPhoneFontsActivity.downloadInProgress = true;
        StringBuilder dirBuilder = new StringBuilder();
        dirBuilder.append("");
        dirBuilder.append(fontDir);
        // The file is saved under the same base name that the check above looks for, and
        // FontDownloadCompleteListener receives sb, the full path.
        com.androidnetworking.AndroidNetworking.download(imgPath, dirBuilder.toString(), this.clickListener.adapter.fonts.get(this.clickListener.position).getExtension().substring(imgPath.lastIndexOf("/") + 1)).setTag("downloadTest").setPriority(Priority.MEDIUM).build().setDownloadProgressListener(new FontDownloadProgressListener(this)).startDownload(new FontDownloadCompleteListener(this, sb));
    }

    /**
     * No action on result; all the work happens in onGranted.
     */
    @Override
    public void onResult(boolean b) {
    }
}
