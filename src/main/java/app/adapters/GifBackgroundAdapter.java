/*
 * Shows a grid of GIF backgrounds whose thumbnails come from a base URL stored in preferences.
 * Tapping a tile asks for storage permission, then fetches the preview, animated and small-preview
 * files into a DIYGIFBackground folder under ThemePaths.getMainPath(). If the animated file is
 * already on disk, its path is saved under "simple_gif_bg" and the activity finishes with a
 * result. Otherwise a progress bar follows that download, and when it ends the item is marked
 * downloaded, the list refreshes and a full-screen ad may be shown. The adapter's downloading flag
 * and the activity's static isDownloading are set and cleared together, and the adapter flag makes
 * taps do nothing while the animated download runs.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.bumptech.glide.Glide;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneGifBackgroundsActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.zentelin.keyboard.iphonekeyboard.models.GifBackground;
import com.telvavo.PermissionHelper;

import app.util.KeyboardAssets;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import storage.AppPrefs;
import storage.ThemePaths;

import java.io.File;
import java.util.ArrayList;

public class GifBackgroundAdapter extends RecyclerView.Adapter<GifBackgroundAdapter.GifViewHolder> {
    public IPhoneGifBackgroundsActivity activity;
    public ArrayList<GifBackground> items;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public AdManager adManager;
    public AppPrefs adCounter;
    public FrameLayout.LayoutParams itemLayoutParams;
    /**
     * Reassigned in every onBindViewHolder call to the item being bound, so it holds the most
     * recently bound item.
     */
    public GifBackground selectedItem = null;
    /**
     * Set true only when the animated-file download starts, and cleared when that download
     * completes or fails.
     */
    public boolean downloading = false;

    public GifBackgroundAdapter(IPhoneGifBackgroundsActivity activity, ArrayList<GifBackground> items) {
        try {
            this.activity = activity;
            this.items = items;
            prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            editor = prefs.edit();
            adManager = new AdManager(this.activity);
            this.adCounter = new AppPrefs(this.activity);
            // With the 720 default, each tile is 360 wide by 240 high.
            int screenWidth = PrefUtils.getIntOrDefault(this.activity, "screenWidth", 720);
            itemLayoutParams = new FrameLayout.LayoutParams(screenWidth / 2, screenWidth / 3);
            // mkdir creates only the last directory of the path, so the parent of the main path
            // must already exist.
            if (!new File(ThemePaths.getMainPath()).exists()) {
                new File(ThemePaths.getMainPath()).mkdir();
            }
            // Both flags start cleared, so a new adapter never starts with taps blocked by an
            // earlier download.
            this.downloading = false;
            IPhoneGifBackgroundsActivity.isDownloading = false;
        } catch (Exception e) {
        }
    }

    @NonNull
    @Override
    public GifViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GifViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.iphone_item_gifs_background, parent, false));
    }

    // Shows the loaded full-screen ad; "ad-adx" alternates between the two networks
    public final void showAdByPreference() {
        if (prefs.getString("LEDGifBgFull", "none").equals("admob")) {
            adManager.postAdmobFullShow();
        } else if (prefs.getString("LEDGifBgFull", "none").equals("adx")) {
            adManager.postAdxFullShow();
        } else if (prefs.getString("LEDGifBgFull", "none").equals("ad-adx")) {
            // The flag defaults to true, so the first "ad-adx" call takes the admob branch and
            // stores false, the next takes the adx branch and stores true, and the calls keep
            // alternating.
            if (prefs.getBoolean("LEDGifBgFullAds", true)) {
                editor.putBoolean("LEDGifBgFullAds", false);
                adManager.postAdmobFullShow();
            } else {
                editor.putBoolean("LEDGifBgFullAds", true);
                adManager.postAdxFullShow();
            }
            // The toggled flag is written here, so the next call reads the other branch.
            editor.commit();
            editor.apply();
        }
    }

    // Prepares the full-screen ad; "ad-adx" prepares both networks
    public final void showInterstitialAd() {
        // Any other value, including the "none" default, schedules nothing.
        if (prefs.getString("LEDGifBgFull", "none").equals("admob")) {
            adManager.scheduleAdmobFull(activity, activity);
        } else if (prefs.getString("LEDGifBgFull", "none").equals("adx")) {
            adManager.scheduleAdxFull(activity, activity);
        } else if (prefs.getString("LEDGifBgFull", "none").equals("ad-adx")) {
            adManager.scheduleAdmobFull(activity, activity);
            adManager.scheduleAdxFull(activity, activity);
        }
    }

    public final void maybeShowAd() {
        // The check runs before the increment, so it sees the count from before this call. If
        // getClickCount returns 3 and the total starts at 0, the calls that see totals 0, 3 and 6
        // show an ad.
        if (this.adCounter.getTotalClickCount() % this.adCounter.getClickCount() == 0) {
            showAdByPreference();
        }

        this.adCounter.incrementTotalClickCount();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public class GifViewHolder extends RecyclerView.ViewHolder {
        public View darkView;
        public RelativeLayout lineLayout;
        public ImageView gifImage;
        public LottieAnimationView downloadAnimation;
        public CircleProgressBar progressBar;

        public GifViewHolder(View itemView) {
            super(itemView);
            darkView = itemView.findViewById(R.id.v_dark);
            lineLayout = (RelativeLayout) itemView.findViewById(R.id.line);
            gifImage = (ImageView) itemView.findViewById(R.id.gif_imageView1);
            downloadAnimation = (LottieAnimationView) itemView.findViewById(R.id.anim_download);
            progressBar = (CircleProgressBar) itemView.findViewById(R.id.progress_download);
            // Every tile gets the same itemLayoutParams object built in the constructor, so all
            // tiles share one size.
            lineLayout.setLayoutParams(itemLayoutParams);
        }
    }

    @Override
    @SuppressLint({"WrongConstant"})
    public void onBindViewHolder(@NonNull final GifViewHolder holder, @SuppressLint({"RecyclerView"}) final int position) {
        this.selectedItem = this.items.get(position);
        // The thumbnail URL is the stored base URL, which defaults to empty, followed by the
        // item's small-preview path.
        String baseUrl = prefs.getString(KeyboardAssets.baseUrl, "");
        String thumbUrl = this.selectedItem.getSmallPreview();
        Glide.with(this.activity).load(baseUrl + thumbUrl).placeholder(R.drawable.theme_placeholder).into(holder.gifImage);
        // Items not yet downloaded show the dark overlay and the download animation over the
        // thumbnail.
        if (this.items.get(position).downloaded) {
            holder.darkView.setVisibility(View.GONE);
            holder.downloadAnimation.setVisibility(View.GONE);
        } else {
            holder.downloadAnimation.setVisibility(View.VISIBLE);
            holder.darkView.setVisibility(View.VISIBLE);
        }

        // The listener keeps this bind's position and holder, and reads its item again from items
        // when tapped.
        holder.gifImage.setOnClickListener(new GifItemClickListener(this, position, holder));
    }

    /**
     * Starts the download flow for the tile it was bound to, using the adapter, position and
     * holder captured at bind time.
     */
    private class GifItemClickListener implements View.OnClickListener {
        private final GifBackgroundAdapter adapter;
        private final int position;
        private final GifViewHolder holder;

        GifItemClickListener(GifBackgroundAdapter adapter, int position, GifViewHolder holder) {
            this.adapter = adapter;
            this.position = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            // Request code 0 is used. The downloads themselves start only in onGranted.
            if (!this.adapter.downloading) {
                PermissionHelper.requestPermissions(0, this.adapter.activity, new GifDownloadPermissionCallback(this), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
            }
        }

        /**
         * Runs the three downloads once storage permission is granted. onResult does nothing, so
         * all the work happens in onGranted.
         */
        class GifDownloadPermissionCallback implements PermissionHelper.PermissionCallback {
            private final GifItemClickListener clickListener;

            GifDownloadPermissionCallback(GifItemClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onResult(boolean result) {
            }

            @Override
            public void onGranted() {
                StringBuilder stringBuilder = new StringBuilder();
                // The folder name is appended with no separator, so it lands inside the main
                // directory only when getMainPath() ends with one.
                stringBuilder.append(ThemePaths.getMainPath());
                stringBuilder.append("DIYGIFBackground");
                File filePath = new File(stringBuilder.toString());
                if (!filePath.exists()) {
                    filePath.mkdirs();
                }

                // The file is saved under the preview name with every "Animated" removed but
                // fetched under the original name; for example "StarAnimated.gif" is fetched as is
                // and saved as "Star.gif".
                String staticGifFileName = this.clickListener.adapter.items.get(this.clickListener.position).getPreview().replace("Animated", "");
                File staticGifFile = new File(stringBuilder.toString(), staticGifFileName);
                if (!staticGifFile.exists()) {
                    String downloadUrl = this.clickListener.adapter.prefs.getString(KeyboardAssets.baseUrl, "");
                    String gifFileName = this.clickListener.adapter.items.get(this.clickListener.position).getPreview();
                    String dirPath = stringBuilder.toString();
                    // Fetched at IMMEDIATE priority with listeners that ignore the outcome. Only
                    // the existence check above decides whether a later tap fetches it again.
                    AndroidNetworking.download(downloadUrl + gifFileName, dirPath, staticGifFileName).setTag("downloadTest").setPriority(Priority.IMMEDIATE).build().setDownloadProgressListener(new NoOpProgressListener(this)).startDownload(new NoOpDownloadListener(this));
                }

                String animatedGifFileName = this.clickListener.adapter.items.get(this.clickListener.position).getBigPreview().replace("Animated", "");
                File animatedGifFile = new File(stringBuilder.toString(), animatedGifFileName);
                // Only this download sets the busy flags, swaps the download animation for the
                // progress bar and prepares an ad.
                if (!animatedGifFile.exists()) {
                    this.clickListener.adapter.downloading = true;
                    IPhoneGifBackgroundsActivity.isDownloading = true;
                    this.clickListener.holder.progressBar.setVisibility(View.VISIBLE);
                    this.clickListener.holder.downloadAnimation.setVisibility(View.GONE);
                    String baseUrl = this.clickListener.adapter.prefs.getString(KeyboardAssets.baseUrl, "");
                    String animatedFileName = this.clickListener.adapter.items.get(this.clickListener.position).getBigPreview();
                    String absolutePath = stringBuilder.toString();
                    // The full-screen ad is prepared while the download runs, and maybeShowAd in
                    // the result listener may show it once the download ends.
                    this.clickListener.adapter.showInterstitialAd();
                    AndroidNetworking.download(baseUrl + animatedFileName, absolutePath, animatedGifFileName)
                            .setTag("downloadTest").setPriority(Priority.MEDIUM).build()
                            .setDownloadProgressListener(new DownloadProgressListenerImpl(this)).startDownload(new DownloadResultListener(this));
                } else {
                    // The animated file is already present, so its path is stored for use and the
                    // activity closes with no download or ad. The code still goes on to the
                    // small-preview check below.
                    SharedPreferences.Editor editor = this.clickListener.adapter.editor;
                    editor.putString("simple_gif_bg", animatedGifFile.getPath()).commit();

                    this.clickListener.adapter.activity.finishWithResult();
                }

                // Same renaming as the preview: the "Animated" text is stripped for the saved name
                // while the original path is used in the URL.
                String imagePath = this.clickListener.adapter.items.get(this.clickListener.position).getSmallPreview().replace("Animated", "");
                File imageFile = new File(stringBuilder.toString(), imagePath);
                if (!imageFile.exists()) {
                    String thumbPath = this.clickListener.adapter.prefs.getString(KeyboardAssets.baseUrl, "");
                    String thumbUrl = this.clickListener.adapter.items.get(this.clickListener.position).getSmallPreview();
                    String imageFilePath = stringBuilder.toString();
                    AndroidNetworking.download(thumbPath + thumbUrl, imageFilePath, imagePath).setTag("downloadTest").setPriority(Priority.IMMEDIATE).build().setDownloadProgressListener(new NoOpProgressListenerSecond(this)).startDownload(new NoOpDownloadListenerSecond(this));
                }
            }

            /**
             * Ignores progress of the preview download.
             */
            class NoOpProgressListener implements DownloadProgressListener {
                private final GifDownloadPermissionCallback permissionCallback;

                NoOpProgressListener(GifDownloadPermissionCallback permissionCallback) {
                    this.permissionCallback = permissionCallback;
                }

                @Override
                public void onProgress(long bytesDownloaded, long totalBytes) {
                }
            }

            /**
             * Ignores progress of the small-preview download.
             */
            class NoOpProgressListenerSecond implements DownloadProgressListener {
                private final GifDownloadPermissionCallback permissionCallback;

                NoOpProgressListenerSecond(GifDownloadPermissionCallback permissionCallback) {
                    this.permissionCallback = permissionCallback;
                }

                @Override
                public void onProgress(long bytesDownloaded, long totalBytes) {
                }
            }

            class DownloadProgressListenerImpl implements DownloadProgressListener {
                private final GifDownloadPermissionCallback permissionCallback;

                DownloadProgressListenerImpl(GifDownloadPermissionCallback permissionCallback) {
                    this.permissionCallback = permissionCallback;
                }

                @Override
                public void onProgress(long bytesDownloaded, long totalBytes) {
                    // Totals of zero or below are skipped, which avoids dividing by zero.
                    // Multiplying before dividing in long keeps the percentage; for example 250000
                    // of 1000000 bytes gives 25.
                    if (totalBytes > 0) {
                        this.permissionCallback.clickListener.holder.progressBar.setProgress((int) ((100 * bytesDownloaded) / totalBytes));
                    }
                }
            }

            /**
             * Ends the animated download: it clears the busy flags on both success and error, then
             * lets maybeShowAd decide whether to show the prepared ad.
             */
            class DownloadResultListener implements DownloadListener {
                private final GifDownloadPermissionCallback permissionCallback;

                DownloadResultListener(GifDownloadPermissionCallback permissionCallback) {
                    this.permissionCallback = permissionCallback;
                }

                @Override
                public void onDownloadComplete() {
                    this.permissionCallback.clickListener.holder.progressBar.setVisibility(View.GONE);
                    this.permissionCallback.clickListener.holder.darkView.setVisibility(View.GONE);
                    // Marking the item downloaded before the refresh makes the rebind hide the
                    // overlay and the download animation.
                    this.permissionCallback.clickListener.adapter.items.get(this.permissionCallback.clickListener.position).downloaded = true;
                    this.permissionCallback.clickListener.adapter.activity.runOnUiThread(new NotifyDataSetChangedRunnable(this));
                    this.permissionCallback.clickListener.adapter.downloading = false;
                    IPhoneGifBackgroundsActivity.isDownloading = false;
                    this.permissionCallback.clickListener.adapter.maybeShowAd();
                }

                @Override
                public void onError(ANError anError) {
                    // The item stays not downloaded, so the next bind shows the overlay and the
                    // download animation again and a new tap can retry.
                    this.permissionCallback.clickListener.holder.progressBar.setVisibility(View.GONE);
                    this.permissionCallback.clickListener.holder.darkView.setVisibility(View.GONE);
                    this.permissionCallback.clickListener.adapter.downloading = false;
                    IPhoneGifBackgroundsActivity.isDownloading = false;
                    this.permissionCallback.clickListener.adapter.maybeShowAd();
                }

                /**
                 * runOnUiThread makes the refresh run on the main thread whatever thread delivers
                 * the completion callback.
                 */
                class NotifyDataSetChangedRunnable implements Runnable {
                    private final DownloadResultListener resultListener;

                    NotifyDataSetChangedRunnable(DownloadResultListener resultListener) {
                        this.resultListener = resultListener;
                    }

                    @Override
                    public void run() {
                        this.resultListener.permissionCallback.clickListener.adapter.notifyDataSetChanged();
                    }
                }
            }

            /**
             * Ignores the outcome of the preview download.
             */
            class NoOpDownloadListener implements DownloadListener {
                private final GifDownloadPermissionCallback permissionCallback;

                NoOpDownloadListener(GifDownloadPermissionCallback permissionCallback) {
                    this.permissionCallback = permissionCallback;
                }

                @Override
                public void onDownloadComplete() {
                }

                @Override
                public void onError(ANError anError) {
                }
            }

            /**
             * Ignores the outcome of the small-preview download.
             */
            class NoOpDownloadListenerSecond implements DownloadListener {
                private final GifDownloadPermissionCallback permissionCallback;

                NoOpDownloadListenerSecond(GifDownloadPermissionCallback permissionCallback) {
                    this.permissionCallback = permissionCallback;
                }

                @Override
                public void onDownloadComplete() {
                }

                @Override
                public void onError(ANError anError) {
                }
            }
        }
    }
}
