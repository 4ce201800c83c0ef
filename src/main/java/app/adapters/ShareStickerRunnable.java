/*
 * Sends the tapped sticker from a background thread, or, when the sticker string is null, posts a
 * failure toast back to the main thread.
 */
package app.adapters;

import app.util.StickerUtils;

public class ShareStickerRunnable implements Runnable {

    public final StickerClickListener clickListener;

    public ShareStickerRunnable(StickerClickListener stickerClickListener) {
        this.clickListener = stickerClickListener;
    }

    @Override
    public void run() {
        StickerClickListener stickerClickListener = this.clickListener;
        String str = stickerClickListener.sticker;
        if (str != null) {
            String[] split;
            // A value "a*b" is sent with "b" as the first argument and "a" as the second; without
            // an asterisk the whole string is the first argument and the second is null.
            if (str.contains("*")) {
                split = str.split("\\*");
                StickerUtils.sendSticker(stickerClickListener.adapter.context, split[1], split[0]);
                return;
            }
            split = str.split("\\*");
            StickerUtils.sendSticker(stickerClickListener.adapter.context, split[0], null);
        } else {
            StickerAdapter.getMainHandler(stickerClickListener.adapter).post(new ShareFailToastRunnable(this));
        }
    }

}
