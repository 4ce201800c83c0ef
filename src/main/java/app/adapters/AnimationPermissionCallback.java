/*
 * Continues an animation tap once storage permission is granted, using the tile carried by its
 * AnimationItemClickListener. If the animation's folder already exists, it is applied straight
 * away. Otherwise the archive is downloaded, and the start, pause, cancel, progress and completion
 * listeners each receive this callback to reach the tile. The static
 * IPhoneAnimationListActivity.isDownloading flag stops a second download from starting while one
 * runs.
 */
package app.adapters;

import android.view.View;
import android.widget.Toast;

import com.android.inputmethod.latin.LatinIME;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneAnimationListActivity;
import com.telvavo.PermissionHelper;
import storage.ThemePaths;

import java.io.File;

public class AnimationPermissionCallback implements PermissionHelper.PermissionCallback {
    public final AnimationItemClickListener listener;

    public AnimationPermissionCallback(final AnimationItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGranted() {
        // mkdir creates only this last folder, so the parent of the animations path must already
        // exist.
        if (!this.listener.adapter.animationDir.exists()) {
            this.listener.adapter.animationDir.mkdir();
        }

        // A tap during a running download only shows the message and does not change the
        // selection.
        if (IPhoneAnimationListActivity.isDownloading) {
            Toast.makeText(this.listener.adapter.activity, "Please Wait! Download In Progress!", Toast.LENGTH_SHORT).show();
            return;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(ThemePaths.getAnimationsPath());
        // Folder named after the downloaded file, without its extension
        final String substring = this.listener.adapter.animationItems.get(this.listener.position).getDownloadUrl().substring(this.listener.adapter.animationItems.get(this.listener.position).getDownloadUrl().lastIndexOf(47), this.listener.adapter.animationItems.get(this.listener.position).getDownloadUrl().lastIndexOf(46));
        sb.append(substring);
        // A folder with this name means the animation was unpacked earlier, so it can be applied
        // again without the network.
        if (new File(sb.toString()).exists()) {
            this.listener.holder.progressBar.setVisibility(View.GONE);
            listener.adapter.prefsEditor.putString("anim_path_tmp", sb.toString());
            listener.adapter.prefsEditor.commit();
            this.listener.adapter.applyAnimationPath(sb.toString());
            this.listener.adapter.activity.runOnUiThread(new AnimationDownloadNotifyRunnable(this));
            LatinIME.lIme.setAnimation();
        } else {
            this.listener.holder.progressBar.setVisibility(View.VISIBLE);
            final String downloadUrl = this.listener.adapter.animationItems.get(this.listener.position).getDownloadUrl();
            final String absolutePath = this.listener.adapter.animationDir.getAbsolutePath();
            // Set before the download starts and cleared by AnimationDownloadCallback on success
            // or on error.
            IPhoneAnimationListActivity.isDownloading = true;
            AnimationListAdapter.showFullAdStatic(this.listener.adapter);
            // The archive is saved in the animations folder as the URL's base name plus ".zip".
            // sb, the folder path, goes to the completion callback, which stores it once the
            // download finishes.
            com.downloader.PRDownloader.download(downloadUrl, absolutePath, substring + ".zip").build().setOnStartOrResumeListener(new AnimationDownloadStartListener(this)).setOnPauseListener(new AnimationDownloadPauseListener(this)).setOnCancelListener(new AnimationDownloadCancelListener(this)).setOnProgressListener(new AnimationDownloadProgressListener(this)).start(new AnimationDownloadCallback(this, sb));
        }
    }

    /**
     * No action on result; all the work happens in onGranted.
     */
    @Override
    public void onResult(boolean b) {
    }
}
