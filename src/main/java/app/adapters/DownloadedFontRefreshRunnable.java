/*
 * Redraws the whole font grid after a downloaded font has been applied, reaching the adapter
 * through the listener, callback and click-listener chain.
 */
package app.adapters;

public class DownloadedFontRefreshRunnable implements Runnable {

    public final FontDownloadCompleteListener completeListener;

    public DownloadedFontRefreshRunnable(FontDownloadCompleteListener fontDownloadCompleteListener) {
        this.completeListener = fontDownloadCompleteListener;
    }

    @Override
    public void run() {
        this.completeListener.permissionCallback.clickListener.adapter.notifyDataSetChanged();
    }
}
