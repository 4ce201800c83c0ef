/*
 * Shows a grid of stickers inside the keyboard and sends the tapped one to the current app. Each
 * cell is square, sized as the screen width minus 16dp divided by the column count. Its image is
 * loaded with Glide while a progress bar and a dark background show until the load ends. A tap
 * records the sticker as recent in the StickerPicker, then hands the actual send to a background
 * executor, which posts a failure toast back to the main thread when no URL is available.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneSticker;
import com.zentelin.keyboard.iphonekeyboard.other.AppExecutors;
import com.zentelin.keyboard.iphonekeyboard.other.StickerPicker;

import java.io.File;
import java.util.List;

import app.util.DisplayUtils;
import app.util.StickerUtils;

public class StickerAdapter2 extends RecyclerView.Adapter<StickerAdapter2.StickerViewHolder> {
    public Context context;
    public LayoutInflater inflater;
    public List<IPhoneSticker> stickers;
    public StickerPicker shareTracker;
    public LatinIME inputMethod;
    public int spanCount;
    public int itemSize;
    public EditorInfo editorInfo;
    /**
     * Main-thread handler used to show toasts from the background send task.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * When true, taps show the sticker_send_not_subs message and send nothing.
     */
    public boolean subscribed;

    public StickerAdapter2(Context context, List<IPhoneSticker> stickers, StickerPicker shareTracker, LatinIME inputMethod, int spanCount, boolean subscribed, int colCount) {
        this.context = context;
        this.stickers = stickers;
        this.shareTracker = shareTracker;
        this.inputMethod = inputMethod;
        this.spanCount = spanCount;
        this.subscribed = subscribed;
        this.inflater = LayoutInflater.from(context);
        // Captured once at construction; the click handler reads the input method's current info
        // afresh instead.
        this.editorInfo = inputMethod.getCurrentInputEditorInfo();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        // Columns share the screen width less 16dp; on a 1080px screen where 16dp comes to 48px,
        // with 4 columns each cell is (1080-48)/4 = 258px.
        this.itemSize = (screenWidth - DisplayUtils.dpToPx(context, 16.0F)) / colCount;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return stickers == null ? 0 : stickers.size();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(final StickerViewHolder viewHolder, int position) {
        final IPhoneSticker sticker = stickers.get(position);
        // A null entry leaves the recycled holder as it was, including any previous image and
        // click listener.
        if (sticker == null) {
            return;
        }

        // The progress bar and the dark placeholder background are reset on every bind, and either
        // listener callback clears them.
        viewHolder.progressBar.setVisibility(View.VISIBLE);
        viewHolder.image.setBackgroundColor(context.getResources().getColor(R.color.default_dark_setting_background_color));

        String fileAbsolutePath = sticker.getLocalUrl();
        String url = sticker.getFullUrl();
        String preUrl = sticker.getPreviewUrl();

        Target<Drawable> listener;
        RequestBuilder<Drawable> requestBuilder;

        // The branch is chosen by whether the local path is set and present on disk; both branches
        // load url.
        if (TextUtils.isEmpty(fileAbsolutePath) || !new File(fileAbsolutePath).exists()) {
            requestBuilder = Glide.with(context).load(url).apply(MyKeyboardApplication.getStickerRequestOptions(context));
            listener = requestBuilder.listener(new RequestListener<Drawable>() {

                @Override
                public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.image.setBackgroundColor(context.getResources().getColor(R.color.translate));
                    // Returning false lets Glide still place the drawable into the image view.
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    // The progress bar hides on failure, but the dark background stays and marks
                    // the failed cell.
                    return false;
                }
            }).into(viewHolder.image);
        } else {
            // One FitCenter is applied to static drawables and wrapped for animated WebP so both
            // scale alike, and the request is sized to the cell minus 10dp.
            FitCenter fitCenter = new FitCenter();
            requestBuilder = Glide.with(context).load(url)

                    .optionalTransform(fitCenter)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(fitCenter))
                    .override(itemSize - DisplayUtils.dpToPx(context, 10.0F)).apply(MyKeyboardApplication.getStickerRequestOptions(context));
            listener = requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.image.setBackgroundColor(context.getResources().getColor(R.color.translate));
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(viewHolder.image);
        }
        // A new listener is built on each bind and captures this sticker's URLs, so a recycled
        // view never sends the previous sticker.
        viewHolder.image.setOnClickListener(new StickerClickListener(this, preUrl, url, sticker));
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View convertView = inflater.inflate(R.layout.iphone_quick_text_sticker_flow_item, viewGroup, false);
        ViewGroup.LayoutParams params = convertView.getLayoutParams();
        // Forces each inflated cell to the square size computed in the constructor.
        params.width = itemSize;
        params.height = itemSize;
        convertView.setLayoutParams(params);
        return new StickerViewHolder(convertView);
    }

    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ProgressBar progressBar;

        public StickerViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.sticker_item);
            progressBar = itemView.findViewById(R.id.loading_progress);
        }
    }

    /**
     * A non-static inner class, so it reads inputMethod, subscribed, shareTracker and handler from
     * the enclosing adapter.
     */
    class StickerClickListener implements View.OnClickListener {
        private final StickerAdapter2 adapter;
        private final String previewUrl;
        private final String fullUrl;
        private final IPhoneSticker sticker;

        StickerClickListener(StickerAdapter2 adapter, String previewUrl, String fullUrl, IPhoneSticker sticker) {
            this.adapter = adapter;
            this.previewUrl = previewUrl;
            this.fullUrl = fullUrl;
            this.sticker = sticker;
        }

        @Override
        public void onClick(View view) {
            // Without an input method there is nowhere to send, so the tap is ignored.
            if (inputMethod == null) {
                return;
            }
            if (subscribed) {
                Toast.makeText(context, R.string.sticker_send_not_subs, Toast.LENGTH_SHORT).show();
                return;
            }

            String key;
            // When a preview exists, the recent entry stores the preview and full URLs joined by
            // '*' with the category; otherwise it stores the full URL with the name. The key is
            // null only when both URLs are null.
            if (previewUrl != null) {
                // preview and full url are stored together, separated by '*'
                shareTracker.addRecentSticker(previewUrl + "*" + fullUrl, sticker.getStickerId(), sticker.getCategory());
                key = previewUrl;
            } else {
                shareTracker.addRecentSticker(fullUrl, sticker.getStickerId(), sticker.getName());
                key = fullUrl;
            }

            // Sending runs off the main thread, on the shared background executor.
            AppExecutors.getInstance().backgroundExecutor().execute(new ShareStickerRunnable(this, key));

            Bundle bundle = new Bundle();
            bundle.putString("name", sticker.getStickerId() + "_" + sticker.getName());
            bundle.putString("session", inputMethod.getCurrentInputEditorInfo() == null ? null : inputMethod.getCurrentInputEditorInfo().packageName);
        }

        class ShareStickerRunnable implements Runnable {
            private final StickerClickListener listener;
            private final String shareName;

            ShareStickerRunnable(StickerClickListener listener, String key) {
                this.listener = listener;
                this.shareName = key;
            }

            @Override
            public void run() {
                // A null key means there is no URL to send, so the failure is reported instead.
                if (this.shareName != null) {
                    StickerUtils.sendSticker(listener.adapter.context, listener.fullUrl, listener.previewUrl);
                    return;
                }
                // Toasts need the main thread, so the failure message is posted through the
                // adapter's handler.
                handler.post(new ShowShareFailToastRunnable(this));
            }

            class ShowShareFailToastRunnable implements Runnable {
                private final ShareStickerRunnable shareRunnable;

                ShowShareFailToastRunnable(ShareStickerRunnable runnable) {
                    this.shareRunnable = runnable;
                }

                @Override
                public void run() {
                    Toast.makeText(shareRunnable.listener.adapter.context, R.string.sticker_share_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
