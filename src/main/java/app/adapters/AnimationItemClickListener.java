/*
 * Handles a tap on one animation tile and carries the adapter, position and holder that the
 * permission and download callbacks later reach through it. Position 0 turns animations off at
 * once. Any other tile asks for storage write permission, and AnimationPermissionCallback
 * continues when permission is granted.
 */
package app.adapters;

import android.view.View;

import com.android.inputmethod.latin.LatinIME;
import com.telvavo.PermissionHelper;

public class AnimationItemClickListener implements View.OnClickListener {
    public final AnimationListAdapter adapter;
    public final int position;
    public final AnimationListAdapter.AnimationViewHolder holder;

    public AnimationItemClickListener(final AnimationListAdapter adapter, final int n, final AnimationListAdapter.AnimationViewHolder holder) {
        this.adapter = adapter;
        this.position = n;
        this.holder = holder;
    }

    @Override
    public void onClick(final View view) {
        if (this.position == 0) {
            // An empty path also marks animations as disabled, because applyAnimationPath sets the
            // enabled flag only for a non-empty path.
            this.adapter.applyAnimationPath("");
            this.adapter.prefsEditor.putString("anim_path_tmp", "");
            this.adapter.prefsEditor.commit();
            this.adapter.activity.runOnUiThread(new AnimationNotifyRunnable(this));
            LatinIME.lIme.setAnimation();
            return;
        }
        PermissionHelper.requestPermissions(0, this.adapter.activity, new AnimationPermissionCallback(this), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
    }
}
