/*
 * Pause hook for the animation download; it holds the permission callback but takes no action when
 * the download pauses.
 */
package app.adapters;

import com.downloader.OnPauseListener;

public class AnimationDownloadPauseListener implements OnPauseListener {
    public final AnimationPermissionCallback callback;

    public AnimationDownloadPauseListener(final AnimationPermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPause() {
    }
}
