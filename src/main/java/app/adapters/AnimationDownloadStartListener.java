package app.adapters;

import l2.h_2;

/**
 * Does nothing; the ring is already shown before the download starts.
 */
public class AnimationDownloadStartListener implements h_2 {
    public final AnimationPermissionCallback callback;

    public AnimationDownloadStartListener(final AnimationPermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void a() {
    }
}
