package app.adapters;

import l2.f_2;

/**
 * Does nothing; the progress ring keeps its last value.
 */
public class AnimationDownloadPauseListener implements f_2 {
    public final AnimationPermissionCallback callback;

    public AnimationDownloadPauseListener(final AnimationPermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPause() {
    }
}
