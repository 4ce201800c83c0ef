package app.adapters;

import com.androidnetworking.interfaces.DownloadProgressListener;

public class FontDownloadProgressListener implements DownloadProgressListener {
    public final FontPermissionCallback callback;

    public FontDownloadProgressListener(final FontPermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProgress(final long n, final long n2) {
        // Skips updates while the total size is unknown or zero. Otherwise, 300 of 1200 bytes
        // shows 25.
        if (n2 > 0L) {
            this.callback.listener.holder.progressBar.setProgress((int) (n * 100L / n2));
        }
    }
}
