package app.adapters;

public class FontDownloadProgressListener implements j0.e_2 {

    public final FontPermissionCallback permissionCallback;

    public FontDownloadProgressListener(FontPermissionCallback fontPermissionCallback) {
        this.permissionCallback = fontPermissionCallback;
    }

    @Override
    public void a(long bytesDownloaded, long totalBytes) {
        // Percent is 100 * downloaded / total, so 512 of 2048 bytes gives 25. A total of 0 or less
        // means the size is unknown, and the bar is left as it is.
        if (totalBytes > 0) {
            this.permissionCallback.clickListener.holder.progressBar.setProgress((int) ((100 * bytesDownloaded) / totalBytes));
        }
    }
}
