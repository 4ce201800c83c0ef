/*
 * Receives the end of an animation download started by AnimationPermissionCallback. It reaches the
 * adapter, the tapped holder and the position through that callback's listener. On success it
 * records the folder path and has the adapter unzip and apply the animation. On either outcome it
 * clears the shared download flag and advances the ad counter.
 */
package app.adapters;

import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneAnimationListActivity;
import com.downloader.Error;
import com.downloader.OnDownloadListener;

public class AnimationDownloadCallback implements OnDownloadListener {
    /**
     * Folder path built by AnimationPermissionCallback, stored as the selected animation once the
     * archive has arrived.
     */
    public final StringBuilder builder;
    public final AnimationPermissionCallback callback;

    public AnimationDownloadCallback(final AnimationPermissionCallback callback, final StringBuilder builder) {
        this.callback = callback;
        this.builder = builder;
    }

    @Override
    public void onError(Error error) {
        IPhoneAnimationListActivity.isDownloading = false;
        AnimationListAdapter.checkAdCounterStatic(this.callback.listener.adapter);
    }

    @Override
    public void onDownloadComplete() {
        this.callback.listener.adapter.prefsEditor.putString("anim_path_tmp", this.builder.toString());
        this.callback.listener.adapter.prefsEditor.commit();
        this.callback.listener.adapter.applyAnimation(this.callback.listener.holder, this.callback.listener.position);
        IPhoneAnimationListActivity.isDownloading = false;
        AnimationListAdapter.checkAdCounterStatic(this.callback.listener.adapter);
    }
}
