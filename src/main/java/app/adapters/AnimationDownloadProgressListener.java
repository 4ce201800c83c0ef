/*
 * Turns byte counts from the animation download into a percentage on the tapped tile's circular
 * bar.
 */
package app.adapters;

import com.downloader.Progress;
import com.downloader.OnProgressListener;

public class AnimationDownloadProgressListener implements OnProgressListener {
    public final AnimationPermissionCallback callback;

    public AnimationDownloadProgressListener(final AnimationPermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProgress(final Progress progress) {
        // Multiplies before dividing, in long arithmetic: 300 of 1200 bytes gives 30000 / 1200 =
        // 25.
        this.callback.listener.holder.progressBar.setProgress((int) (progress.currentBytes * 100L / progress.totalBytes));
    }
}
