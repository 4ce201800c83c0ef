/*
 * Refreshes the DIY font list on the UI thread after a download finishes, so the tick is redrawn
 * for the stored font.
 */
package app.adapters;

public class FontDownloadDoneRunnable implements Runnable {
    public final FontDownloadCallback downloadCallback;

    public FontDownloadDoneRunnable(FontDownloadCallback fontDownloadCallback) {
        this.downloadCallback = fontDownloadCallback;
    }

    @Override
    public void run() {
        this.downloadCallback.callback.listener.adapter.notifyDataSetChanged();
    }
}
