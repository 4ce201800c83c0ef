/*
 * Runs on the adapter's handler thread and chooses how to deliver a GIF: null or empty URLs are
 * dropped, and otherwise the editor's package decides between sharing the file and typing the URL.
 */
package app.adapters;

import android.text.TextUtils;

import com.zentelin.keyboard.iphonekeyboard.other.AppExecutors;

public class GifLoadRunnable implements Runnable {
    public final GifCallback callback;
    public final String url;

    public GifLoadRunnable(GifCallback gifCallback, String str) {
        this.callback = gifCallback;
        
        this.url = str;
    }

    @Override
    public void run() {
        if (!TextUtils.isEmpty(this.url)) {

            if (GifAdapter.canShareToPackage(this.callback.adapter, GifAdapter.getContext(this.callback.adapter), GifAdapter.getEditorInfo(this.callback.adapter).packageName)) {
                // ShareTask goes to the disk I/O executor because it blocks while reading Glide's
                // cache and copying the file.
                AppExecutors.getInstance().diskIO().execute(new ShareTask(this));
            } else {
                GifAdapter.fallbackInsertGifUrl(this.callback.adapter,this.url);
            }
        }
    }
}
