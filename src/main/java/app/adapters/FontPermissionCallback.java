package app.adapters;

import android.view.View;

import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiyActivity;
import com.telvavo.PermissionHelper;
import com.androidnetworking.common.Priority;
import storage.ThemePaths;

import java.io.File;

/**
 * Runs once storage permission is granted. It uses the font file if already saved, otherwise it
 * downloads it.
 */
public class FontPermissionCallback implements PermissionHelper.PermissionCallback {
    public final FontItemClickListener listener;

    public FontPermissionCallback(final FontItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGranted() {
        // mkdir creates a single level, so each folder is made separately.
        if (!new File(ThemePaths.getMainPath()).exists()) {
            new File(ThemePaths.getMainPath()).mkdir();
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(ThemePaths.getFontPath() + "/");
        if (!new File(sb.toString()).exists()) {
            new File(sb.toString()).mkdir();
        }

        // The file name is the last segment of getExtension(), so ".../Roboto.ttf" gives "<font
        // path>/Roboto.ttf".
        sb.append(new File(listener.adapter.fontItems.get(listener.position).getExtension()).getName());
        if (new File(sb.toString()).exists()) {
            PrefUtils.putString2(this.listener.adapter.context, "font_path_tmp", sb.toString());
            this.listener.diyActivity.applyTypeface(sb.toString());
            IPhoneDiyActivity.instance.runOnUiThread(new FontDownloadNotifyRunnable(this));
        } else {
            this.listener.holder.progressBar.setVisibility(View.VISIBLE);
            final String extension = this.listener.adapter.fontItems.get(this.listener.position).getExtension();
            final String string = ThemePaths.getFontPath() + "/";
            // The download saves under that same last segment, so the next tap finds the file and
            // skips downloading.
            com.androidnetworking.AndroidNetworking.download(extension, "" + string, this.listener.adapter.fontItems.get(this.listener.position).getExtension().substring(this.listener.adapter.fontItems.get(this.listener.position).getExtension().lastIndexOf("/") + 1)).setTag("downloadTest").setPriority(Priority.MEDIUM).build().setDownloadProgressListener(new FontDownloadProgressListener(this)).startDownload(new FontDownloadCallback(this, sb));
        }
    }

    @Override
    public void onResult(boolean b) {
    }
}
