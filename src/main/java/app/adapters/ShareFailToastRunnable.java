/*
 * Shows the sticker share failure message. It is posted to the adapter's main-looper handler
 * because the share itself runs on a background executor thread.
 */
package app.adapters;

import android.widget.Toast;

import com.zentelin.keyboard.iphonekeyboard.R;

public class ShareFailToastRunnable implements Runnable {

    public final ShareStickerRunnable shareRunnable;

    public ShareFailToastRunnable(ShareStickerRunnable shareStickerRunnable) {
        this.shareRunnable = shareStickerRunnable;
    }

    @Override
    public void run() {
        Toast.makeText(this.shareRunnable.clickListener.adapter.context, R.string.sticker_share_fail, Toast.LENGTH_SHORT).show();
    }
}
