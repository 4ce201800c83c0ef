/*
 * Receives GifShareHelper's result and posts a GifLoadRunnable carrying the URL to the adapter's
 * handler, so the follow-up runs on that handler's thread.
 */
package app.adapters;

import app.util.GifShareHelper;

public class GifCallback implements GifShareHelper.ShareCallback {
    public final GifAdapter adapter;

    public GifCallback(GifAdapter adapter2) {
        this.adapter =adapter2;
        
    }

    @Override
    public void onResult(String url) {
        GifAdapter.getHandler(adapter).post(new GifLoadRunnable(this, url));
    }
}
