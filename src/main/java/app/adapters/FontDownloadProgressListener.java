package app.adapters;

import com.androidnetworking.interfaces.DownloadProgressListener;
import com.dinuscxj.progressbar.CircleProgressBar;

public class FontDownloadProgressListener implements DownloadProgressListener {
    public final FontPermissionCallback callback;

    public FontDownloadProgressListener(final FontPermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProgress(final long n, final long n2) {
        // Skips updates while the total size is unknown or zero. Otherwise, 300 of 1200 bytes
        // shows 25. The bar is the tapped tile's, on the fonts screen or in the DIY editor.
        if (n2 > 0L) {
            CircleProgressBar progressBar = this.callback.clickListener != null
                    ? this.callback.clickListener.holder.progressBar : this.callback.listener.holder.progressBar;
            progressBar.setProgress((int) (n * 100L / n2));
        }
    }
}
