/*
 * Shows downloadable DIY keyboard backgrounds in a grid and applies the one the user taps. Binding
 * loads each thumbnail from the saved base URL plus the item's path. It shows a tick on the item
 * whose name matches the saved bg_name_tmp preference. A tap passes a network check and a storage
 * permission request, records the selection in shared preferences, downloads the file once into
 * the DIYBackground folder under the theme main path, and hands the decoded bitmap to the hosting
 * IPhoneDiyActivity. Interstitial ads are scheduled before a download and shown on a click counter
 * once it ends.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.telvavo.PermissionHelper;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiyActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.zentelin.keyboard.iphonekeyboard.models.KeyboardItem;
import com.squareup.picasso.Picasso;

import app.diy.GifBackgroundFragment;
import app.util.KeyboardAssets;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import storage.AppPrefs;
import storage.ThemePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DiyBackgroundAdapter extends RecyclerView.Adapter<DiyBackgroundAdapter.DiyBackgroundViewHolder> {

    /**
     * Static so the static holder constructor can size each item; it is rebuilt on every adapter
     * construction, so the newest adapter's size applies to all holders created afterwards.
     */
    public static FrameLayout.LayoutParams itemLayoutParams;
    public Activity activity;
    public List<KeyboardItem> backgrounds = new ArrayList<>();
    public ProgressDialog progressDialog;
    /**
     * Target file of the latest tap, set inside the permission callback and read later by the
     * Glide loads and stored as bg_bitmap_tmp; a second tap before a download completes overwrites
     * it.
     */
    public String downloadedPath;

    public AdManager adManager;
    /**
     * Supplies the running click total and the interval used by maybeShowAdThenCount.
     */
    public AppPrefs adCounter;
    public SharedPreferences prefs;
    /**
     * One shared editor is reused for every write; values are only persisted at the commit calls.
     */
    public SharedPreferences.Editor prefsEditor;

    public DiyBackgroundAdapter(Activity activity, List<KeyboardItem> list) {
        this.activity = activity;
        this.backgrounds = list;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        this.prefsEditor = this.prefs.edit();
        this.adManager = new AdManager(this.activity);
        this.adCounter = new AppPrefs(this.activity);
        this.progressDialog = new ProgressDialog(activity);

        // Items are a fifth of the saved screen width, with a height of width*2/2.3; with the 720
        // fallback the width is 144 and the height is (int)(288/2.3) = 125, where 288 is computed
        // in int before the double division.
        int itemWidth = PrefUtils.getIntOrDefault(activity, "screenWidth", 720) / 5;
        itemLayoutParams = new FrameLayout.LayoutParams(itemWidth, (int) (itemWidth * 2 / 2.3));
    }

    public static class DiyBackgroundViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView tickImage;
        public RelativeLayout container;

        public DiyBackgroundViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.rl_bg_main);
            image = view.findViewById(R.id.image_bg);
            tickImage = view.findViewById(R.id.imgTick);
            // Uses the static params, so an adapter must be constructed before any holder is
            // created.
            container.setLayoutParams(itemLayoutParams);//background layout
        }
    }

    @Override
    public int getItemCount() {
        return backgrounds.size();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Picks the interstitial network from the BgFull preference: admob, adx, or both for ad-adx;
     * any other value, including the none default, schedules nothing.
     */
    public final void showBgFullAdByType() {
        if (this.prefs.getString("BgFull", "none").equals("admob")) {
            adManager.scheduleAdmobFull(activity, activity);
        } else if (this.prefs.getString("BgFull", "none").equals("adx")) {
            adManager.scheduleAdxFull(activity, activity);
        } else if (this.prefs.getString("BgFull", "none").equals("ad-adx")) {
            adManager.scheduleAdmobFull(activity, activity);
            adManager.scheduleAdxFull(activity, activity);
        }
    }

    @Override
    public void onBindViewHolder(final DiyBackgroundViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The thumbnail URL is the base URL preference concatenated with the item path; with no
        // base URL saved, the path alone is used.
        Picasso.with(activity).load(prefs.getString(KeyboardAssets.baseUrl, "") + this.backgrounds.get(position).getUrl()).placeholder(R.drawable.load_placeholder_diybg).into(holder.image);
        // The tick marks the item whose background name equals the last selected name, so the
        // notifyDataSetChanged after a selection moves it.
        if (this.prefs.getString("bg_name_tmp", "").equals(this.backgrounds.get(position).getBackground())) {
            holder.tickImage.setVisibility(View.VISIBLE);
        } else {
            holder.tickImage.setVisibility(View.GONE);
        }
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View view) {
                // The position captured at bind time is used to look the item up in the list when
                // the click happens.
                applyBackground(backgrounds.get(position));
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public DiyBackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the XML layout params are dropped and the holder's own
        // params set the size.
        return new DiyBackgroundViewHolder(((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.iphone_item_child, null, false));
    }

    public void applyBackground(final KeyboardItem item) {
        // Without a network nothing changes, even when the file is already stored locally.
        if (!AppUtils.isNetworkAvailable(activity)) {
            Toast.makeText(activity, "Network Error...!", Toast.LENGTH_SHORT).show();
            return;
        }

        PermissionHelper.requestPermissions(0, activity, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                // Selecting an image background clears any GIF selection and resets blur, and the
                // GIF adapter is refreshed so its own tick disappears.
                prefsEditor.putBoolean("bg_select", true);
                prefsEditor.putBoolean("gif_select", false);
                prefsEditor.putString("bg_name_tmp", item.getBackground());
                prefsEditor.putString("from_bg", "sdcard");
                prefsEditor.putInt("blur_progress", 0);
                prefsEditor.putInt("blur_progress_per", 0);
                prefsEditor.putString("gif_name_tmp", "");
                prefsEditor.commit();
                if (GifBackgroundFragment.gifAdapter != null) {
                    GifBackgroundFragment.gifAdapter.notifyDataSetChanged();
                }
                // Both directories are created before the path is built so the download has a
                // target folder; mkdirs does nothing when they already exist.
                new File(ThemePaths.getMainPath()).mkdirs();
                new File(ThemePaths.getMainPath() + "DIYBackground").mkdirs();
                String MainPath = ThemePaths.getMainPath();
                String background = item.getBackground();
                // Keeps the tail of the background path after lastIndexOf(47); the existence check
                // below builds its name with File.getName instead.
                downloadedPath = MainPath + "DIYBackground" + "/" + background.substring(background.lastIndexOf(47) + 1);
                // A file already present is reused without a download and without scheduling ads.
                if (!new File(ThemePaths.getMainPath() + "DIYBackground", "/" + new File(item.getBackground()).getName()).exists()) {
                    if (progressDialog != null) {
                        progressDialog.setTitle("Downloading Background");
                        progressDialog.setMessage("Loading...");
                        progressDialog.setProgressStyle(0);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();
                    }
                    String fileUrl = prefs.getString(KeyboardAssets.baseUrl, "") + item.getBackground();
                    String mainPath = ThemePaths.getMainPath();

                    // Scheduling here lets the interstitial load while the download runs;
                    // maybeShowAdThenCount later decides whether to show it.
                    showBgFullAdByType();

                    // Saves into DIYBackground under the same file name the existence check looks
                    // for, at immediate priority; progress callbacks are ignored.
                    AndroidNetworking.download(fileUrl, new StringBuilder().append(mainPath).append("DIYBackground").toString(), "/" + new File(item.getBackground()).getName()).setTag("downloadTest").setPriority(Priority.IMMEDIATE).build().setDownloadProgressListener(new DownloadProgressListener() {
                        @Override
                        public void onProgress(long bytesDownloaded, long totalBytes) {

                        }
                    }).startDownload(new DownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            Log.w("msg", "DownloadListener== ");
                            // The bitmap is decoded from disk asynchronously, so the dialog
                            // dismissal and list refresh below run before onResourceReady reaches
                            // the activity.
                            Glide.with(activity).asBitmap().load(downloadedPath).into(new SimpleTarget<Bitmap>() {
                                public void onLoadError(Exception exception, Drawable drawable) {
                                    maybeShowAdThenCount();
                                    Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
                                    super.onLoadFailed(drawable);
                                }

                                @Override 
                                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                    Log.w("msg", "onResourceReady");
                                    ((IPhoneDiyActivity) activity).ninePatchBackground(bitmap);
                                    // Counts the click only once a bitmap is ready.
                                    maybeShowAdThenCount();
                                }
                            });
                            dismissProgressDialog();
                            notifyDataSetChanged();
                            ThemePaths.skinsEnabled = false;
                            ((IPhoneDiyActivity) activity).populateColorItems();
                            try {
                                dismissProgressDialog();
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            // A failed download still counts toward the ad interval.
                            maybeShowAdThenCount();
                            Log.w("msg", error.getMessage());
                            dismissProgressDialog();
                        }
                    });
                } else {
                    // Reuse path: the same decode and activity hand-off as after a download, but
                    // with no ad counting.
                    Glide.with(activity).asBitmap().load(downloadedPath).into(new SimpleTarget<Bitmap>() {
                        public void onLoadError(Exception exception, Drawable drawable) {
                            Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
                            super.onLoadFailed(drawable);
                        }

                        @Override 
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            Log.w("msg", "onResourceReady");
                            ((IPhoneDiyActivity) activity).ninePatchBackground(bitmap);
                        }
                    });
                    progressDialog.dismiss();
                    notifyDataSetChanged();
                    ThemePaths.skinsEnabled = false;
                    ((IPhoneDiyActivity) activity).populateColorItems();
                }
                // Runs synchronously in onGranted, so for a new file bg_bitmap_tmp is saved while
                // the download is still in progress.
                KeyboardAssets.loaded = true;
                prefsEditor.putString("bg_bitmap_tmp", downloadedPath);
                prefsEditor.commit();
            }

            @Override
            public void onDenied(boolean permanent) {
            }
        }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
    }

    /**
     * Shows an ad when the running total is a multiple of the configured interval, then increments
     * the total; with an interval of 3 and the total starting at 0, calls 1, 4 and 7 show ads.
     */
    public final void maybeShowAdThenCount() {
        if (adCounter.getTotalClickCount() % adCounter.getClickCount() == 0) {
            toggleAdsAndShow();
        }
        adCounter.incrementTotalClickCount();
    }

    /**
     * For ad-adx it alternates networks using the BgFullAds flag, which defaults to true: the
     * first call shows admob and stores false, and the next shows adx and stores true.
     */
    public final void toggleAdsAndShow() {

        if (prefs.getString("BgFull", "none").equals("admob")) {
            adManager.postAdmobFullShow();
        } else if (prefs.getString("BgFull", "none").equals("adx")) {
            adManager.postAdxFullShow();
        } else if (prefs.getString("BgFull", "none").equals("ad-adx")) {
            if (prefs.getBoolean("BgFullAds", true)) {
                prefsEditor.putBoolean("BgFullAds", false);
                adManager.postAdmobFullShow();
            } else {
                prefsEditor.putBoolean("BgFullAds", true);
                adManager.postAdxFullShow();
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }


}
