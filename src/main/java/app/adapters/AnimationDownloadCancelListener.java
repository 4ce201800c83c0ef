package app.adapters;

import l2.d_2;

/**
 * Does nothing; the busy flag is cleared only in AnimationDownloadCallback.
 */
public class AnimationDownloadCancelListener implements d_2 {
    public final AnimationPermissionCallback callback;

    public AnimationDownloadCancelListener(final AnimationPermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel() {
    }
}
