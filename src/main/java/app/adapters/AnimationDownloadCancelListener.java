/*
 * Cancel hook for the animation download; it keeps the permission callback but does nothing when a
 * download is cancelled.
 */
package app.adapters;

import com.downloader.OnCancelListener;

public class AnimationDownloadCancelListener implements OnCancelListener {
    public final AnimationPermissionCallback callback;

    public AnimationDownloadCancelListener(final AnimationPermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel() {
    }
}
