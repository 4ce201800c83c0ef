/*
 * Handles a tap on a sticker cell, but only while an input method is attached. The share runs on
 * the shared background executor. A bundle is also built with "name" set to the tab id and title
 * joined by an underscore, and "session" set to the current editor's package, or null when there
 * is no editor info.
 */
package app.adapters;

import android.os.Bundle;
import android.view.View;

import com.zentelin.keyboard.iphonekeyboard.other.AppExecutors;
import com.zentelin.keyboard.iphonekeyboard.other.PagerTab;

public class StickerClickListener implements View.OnClickListener {

    public final StickerAdapter adapter;

    /**
     * The raw title, possibly in the "a*b" form that ShareStickerRunnable splits.
     */
    public final String sticker;

    public final PagerTab tab;

    public StickerClickListener(StickerAdapter stickerAdapter, String str, PagerTab pagerTab) {
        this.adapter = stickerAdapter;
        this.sticker = str;
        this.tab = pagerTab;
    }

    @Override
    public void onClick(View view) {
        if (StickerAdapter.getInputMethod(adapter) != null) {
            AppExecutors.getInstance().backgroundExecutor().execute(new ShareStickerRunnable(this));
            Bundle bundle = new Bundle();
            bundle.putString("name", tab.id+"_"+tab.title);
            bundle.putString("session", StickerAdapter.getInputMethod(adapter).getCurrentInputEditorInfo() != null ? StickerAdapter.getInputMethod(adapter).getCurrentInputEditorInfo().packageName : null);
        }
    }

}
