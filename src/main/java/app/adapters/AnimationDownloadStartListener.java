/*
 * Start-or-resume hook for the animation download; it stores the permission callback and does
 * nothing on either event.
 */
package app.adapters;

import com.downloader.OnStartOrResumeListener;

public class AnimationDownloadStartListener implements OnStartOrResumeListener {
    public final AnimationPermissionCallback callback;

    public AnimationDownloadStartListener(final AnimationPermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStartOrResume() {
    }
}
