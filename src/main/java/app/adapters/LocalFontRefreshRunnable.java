/*
 * Refreshes the font grid through the permission callback's click listener, so every tile rebinds
 * and the ticks are recomputed.
 */
package app.adapters;

public class LocalFontRefreshRunnable implements Runnable {

    public final FontPermissionCallback permissionCallback;

    public LocalFontRefreshRunnable(FontPermissionCallback fontPermissionCallback) {
        this.permissionCallback = fontPermissionCallback;
    }

    @Override
    public void run() {
        this.permissionCallback.clickListener.adapter.notifyDataSetChanged();
    }
}
