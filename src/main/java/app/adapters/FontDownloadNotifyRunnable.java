/*
 * Refreshes the DIY font list on the UI thread when an already saved font file is chosen again.
 */
package app.adapters;

public class FontDownloadNotifyRunnable implements Runnable {
    public final FontPermissionCallback callback;

    public FontDownloadNotifyRunnable(final FontPermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.listener.adapter.notifyDataSetChanged();
    }
}
