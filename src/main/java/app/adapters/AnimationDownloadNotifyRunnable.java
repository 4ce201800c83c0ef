/*
 * Refreshes the whole animation list on the UI thread after an already unpacked animation is
 * chosen again, so the ticks are redrawn.
 */
package app.adapters;

public class AnimationDownloadNotifyRunnable implements Runnable {
    public final AnimationPermissionCallback callback;

    public AnimationDownloadNotifyRunnable(final AnimationPermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.listener.adapter.notifyDataSetChanged();
    }
}
