/*
 * Shows a grid of GIF thumbnails from one of two sources: a list of Giphy Media results, or, when
 * that list is null, the URL history from GifHistoryStore. When the source has more than four
 * entries, a logo cell is added at the end. Tapping a GIF records its URL in history and passes it
 * to GifShareHelper. Its result goes through GifCallback and is posted on this adapter's handler
 * as a GifLoadRunnable. That runnable and ShareTask reach back through the static accessors to
 * check share targets, read the cached file, grant URI access, or type the URL as text instead.
 * Cell width is computed once in the constructor from screen width and orientation.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.util.GifShareHelper;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.giphy.sdk.core.models.Media;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.GifHistoryStore;
import app.util.ThemeColors;

import java.io.File;
import java.util.List;

public class GifAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public LatinIME ime;
    public List<Media> mediaList;
    /**
     * A non-null value means history mode. It then selects the list used by the item count, the
     * view types and binding, and mediaList stays null.
     */
    public List<String> stringUrls=null;
    public LayoutInflater inflater;
    public EditorInfo editorInfo;
    public int itemWidth;
    public Context context;
    public RequestManager glideManager;

    /**
     * Built without a looper argument, so it uses the looper of the thread that constructs the
     * adapter, and posted share results run on that thread.
     */
    public Handler handler = new Handler();
    public GifHistoryStore gifHistory;

    public GifAdapter(Context context, List<Media> mediaList, LatinIME ime, EditorInfo editorInfo, GifHistoryStore gifHistory,ThemeColors colors, RequestManager glideManager) {
        this.context = context;
        // A null media list switches the adapter to history mode; the history is read once here.
        if (mediaList == null) {
            stringUrls = gifHistory.getHistory();
        } else {
            this.mediaList = mediaList;
        }
        this.gifHistory = gifHistory;
        this.ime = ime;
        this.editorInfo = editorInfo;
        this.glideManager = glideManager;

        this.inflater = LayoutInflater.from(context);
        int columns = 2;
        try {
            // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE, which doubles the
            // columns from 2 to 4. Any failure while reading it keeps 2.
            if (this.context.getResources().getConfiguration().orientation == 2) {
                columns = 4;
            }
        } catch (Exception e) {
        }

        final int dp = 8;
        int decoration = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());

        int widthPixel = context.getResources().getDisplayMetrics().widthPixels;

        // Example: a screen 1080 px wide at density 2.625 gives 8 dp = 21 px, so the width in
        // portrait is (1080 - 21) / 2 = 529 px after integer division.
        itemWidth = ((widthPixel - decoration) / columns);
    }

    /**
     * These static accessors let GifCallback, GifLoadRunnable and ShareTask reach the adapter's
     * state and helpers.
     */
    public static Context getContext(GifAdapter adapter) {
        return adapter.context;
    }

    public static EditorInfo getEditorInfo(GifAdapter adapter) {
        return adapter.editorInfo;
    }

    public static boolean canShareToPackage(GifAdapter adapter, Context context, String packageName) {
        return adapter.hasGifShareTarget(context, packageName);
    }

    public static File getCachedFile(GifAdapter adapter, String url) {
        return adapter.downloadGifFile(url);
    }

    public static int grantUriPermission(GifAdapter adapter, Uri uri) {
        return adapter.grantReadPermission(uri);
    }

    public static void fallbackInsertGifUrl(GifAdapter adapter, String url) {
        adapter.insertGifUrl(url);
    }

    public static Handler getHandler(GifAdapter adapter) {
        return adapter.handler;
    }

    @Override
    public int getItemCount() {
        // longer lists get one extra row for the logo item
        if (stringUrls!= null){
            // Example: 5 URLs give 6 items, and position 5 is the logo; 4 URLs give exactly 4
            // items and no logo.
            return stringUrls.size() > 4 ? stringUrls.size() + 1 : stringUrls.size();
        }else {
            return mediaList.size() > 4 ? mediaList.size() + 1 : mediaList.size();
        }

    }

    @Override
    public int getItemViewType(int i) {
        // Type 2, the logo, only at a position equal to the list size, which exists only when
        // getItemCount added the extra row; every other position is type 1.
        return i == (stringUrls == null ? mediaList : stringUrls).size() ? 2 : 1;
    }

    public final File downloadGifFile(String url) {
        try {
            // onlyRetrieveFromCache means nothing is downloaded here, so a GIF that is not already
            // cached comes back as null, as does any other failure. future.get() blocks the
            // calling thread, which is why ShareTask calls this on the disk executor.
            RequestBuilder<Drawable> fileRequestBuilder = this.glideManager.load(url).apply(new RequestOptions().onlyRetrieveFromCache(true));
            FutureTarget<File> future = fileRequestBuilder.downloadOnly(1, 1);
            final File file = future.get();

            return file;
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint("WrongConstant")
    public final int grantReadPermission(Uri uri) {
        // From API 25 on, no explicit grant is made; the read flag is returned for the caller to
        // add to its intents. Below that, access is granted to the editor's package, and 0 is
        // returned so adding it to intent flags changes nothing.
        if (Build.VERSION.SDK_INT >= 25) {
            return Intent.FLAG_GRANT_READ_URI_PERMISSION;
        }
        try {
            this.context.grantUriPermission(editorInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception e) {
            Log.e("tag", "grantUriPermission failed packageName=" + editorInfo.packageName + " contentUri=" + uri, e);
        }
        return 0;
    }

    public final void onGifClicked(Media media, View view) {
        // Shares the fixed-width rendition, which is the same URL the grid cell loads.
        String url = media.getImages().getFixedWidth().getGifUrl();
        shareGif(url);
    }

    public final void onGifUrlClicked(String media, View view) {
        shareGif(media);
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof GifItemViewHolder) {
            final GifItemViewHolder itemHolder = (GifItemViewHolder) holder;
            // The spinner is shown on every bind. Both listeners hide it and return false, so
            // Glide still places the drawable into the view itself.
            itemHolder.progressBar.setVisibility(View.VISIBLE);
            itemHolder.imageView.setBackgroundColor(
                    context.getResources().getColor(R.color.default_dark_setting_background_color));

            if(stringUrls!=null) {
                String src = stringUrls.get(i);
                glideManager.asGif().load(src)
                        .apply(MyKeyboardApplication.getStickerRequestOptions(context))
                        .listener(new RequestListener<GifDrawable>() {
                            @Override
                            public boolean onResourceReady(GifDrawable gifDrawable, Object o, Target<GifDrawable> target1, DataSource dataSource, boolean b) {
                                itemHolder.progressBar.setVisibility(View.GONE);
                                // History entries carry no dimensions, so the cell is sized once
                                // the GIF arrives. Zero dimensions skip resizing to avoid dividing
                                // by zero. Example: width 529 and a 200x150 GIF give 529 * 150 /
                                // 200 = 396 px after integer division.
                                if (!(gifDrawable.getIntrinsicHeight() == 0 || gifDrawable.getIntrinsicWidth() == 0)) {
                                    ViewGroup.LayoutParams layoutParams = itemHolder.imageView.getLayoutParams();
                                    layoutParams.width = itemWidth;
                                    layoutParams.height = (layoutParams.width * gifDrawable.getIntrinsicHeight()) / gifDrawable.getIntrinsicWidth();
                                    itemHolder.imageView.setLayoutParams(layoutParams);
                                }
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object o, Target<GifDrawable> target, boolean b) {
                                itemHolder.progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        }).into(itemHolder.imageView);

                // Setting a new listener on each bind replaces the one left by a previous use of
                // this recycled holder.
                itemHolder.imageView.setOnClickListener(new StringClickListener(src));
            }else{

                Media media = mediaList.get(i);

                // Media metadata carries the rendition size, so the cell gets its final height
                // before loading; this uses the same zero guard and the same integer scaling as
                // history mode.
                if (!(media.getImages().getFixedWidth().getWidth() == 0 ||
                        media.getImages().getFixedWidth().getHeight() == 0)) {

                    ViewGroup.LayoutParams layoutParams = itemHolder.imageView.getLayoutParams();
                    layoutParams.width = itemWidth;
                    layoutParams.height = (layoutParams.width * media.getImages().getFixedWidth().getHeight()) / media.getImages().getFixedWidth().getWidth();

                    itemHolder.imageView.setLayoutParams(layoutParams);
                }

                this.glideManager.asGif().load(media.getImages().getFixedWidth().getGifUrl())
                        .apply(MyKeyboardApplication.getStickerRequestOptions(this.context))
                        .listener(new RequestListener<GifDrawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                itemHolder.progressBar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(@NonNull GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                itemHolder.progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        }).into(itemHolder.imageView);

                itemHolder.imageView.setOnClickListener(new MediaClickListener(media));
            }
        } else if (holder instanceof LogoViewHolder) {
            ((LogoViewHolder) holder).logoView.setBackgroundColor(
                    this.context.getResources().getColor(R.color.default_dark_setting_background_color));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // View type 1 is a GIF cell; any other type falls through to the logo layout.
        if (i == 1) {
            return new GifAdapter.GifItemViewHolder(
                    this.inflater.inflate(R.layout.iphone_quick_text_gif_category_item, viewGroup, false));
        }
        return new GifAdapter.LogoViewHolder(
                this.inflater.inflate(R.layout.iphone_quick_text_gif_logo_item, viewGroup, false));
    }

    /**
     * Returns true only if some activity accepting an image/gif send belongs to the given package.
     * Resolver package names are lower-cased before an exact comparison, but the argument is not,
     * so it must already be lower case to match.
     */
    public final boolean hasGifShareTarget(Context context, String packageName) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("image/gif");
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(sendIntent, 0);
        if (activities.isEmpty()) {
            return false;
        }
        boolean hasShare = false;
        for (ResolveInfo info : activities) {
            if (info.activityInfo.packageName.toLowerCase().equals(packageName)) {
                hasShare = true;
                break;
            }
        }
        return hasShare;
    }

    public static class GifItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ProgressBar progressBar;


        public GifItemViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.flow_item);
            this.progressBar = (ProgressBar) view.findViewById(R.id.loading_progress);
        }
    }

    public static class LogoViewHolder extends RecyclerView.ViewHolder {
        public ImageView logoView;


        public LogoViewHolder(View view) {
            super(view);
            this.logoView = (ImageView) view.findViewById(R.id.iv_giphy);
        }
    }

    public final void shareGif(String contentUri) {
        // The URL goes into history before the share is attempted, so it is recorded even when
        // sharing later fails.
        this.gifHistory.addToHistory(contentUri);
        // GifShareHelper reports back through a GifCallback that holds this adapter.
        GifShareHelper.loadAndCommitGif("gif", this.context, this.glideManager, contentUri, this.editorInfo, this.ime, new GifCallback(this));
    }

    public final void insertGifUrl(String urlStr) {
        final EditorInfo attribute = this.ime.getCurrentInputEditorInfo();
        // The URL is typed as text only into a text-class field whose action is not search.
        // Otherwise, including when the editor info is null, a failure toast is shown.
        if (attribute != null && (attribute.inputType & 0xf) == InputType.TYPE_CLASS_TEXT && (attribute.imeOptions & 0xf) != EditorInfo.IME_ACTION_SEARCH) {
            this.ime.onTextInput("Share Gif: " + urlStr);
            return;
        }
        Toast.makeText(this.context, context.getString(R.string.gif_share_fail), Toast.LENGTH_SHORT).show();
    }

    /**
     * Inner classes so that taps call this adapter's handlers with the item captured at bind time.
     */
    public final class MediaClickListener implements View.OnClickListener {
        public final Media media;

        public MediaClickListener(Media media) {
            this.media = media;
        }

        @Override
        public void onClick(View view) {
            onGifClicked(this.media, view);
        }
    }

    public final class StringClickListener implements View.OnClickListener {
        public final String gifUrl;

        public StringClickListener(String src) {
            this.gifUrl = src;
        }

        @Override
        public void onClick(View view) {
            onGifUrlClicked(this.gifUrl, view);
        }
    }

}
