/*
 * Displays background thumbnails in a grid and handles a tap on one. If the image is not yet in a
 * DIYBackground folder under the theme path, it downloads it there. If the file is already there,
 * it stores the path under "simple_gif_bg" and finishes the host activity. Binding loads each
 * thumbnail with Glide from a base URL kept in default SharedPreferences, and puts an overlay and
 * a download animation on items whose enabled flag is false. Only one download runs at a time: the
 * instance flag downloadInProgress and the activity's static flag of the same name are raised
 * together when a download starts and cleared together when it ends. Full-screen ads are scheduled
 * when a download starts and shown through a click counter when it ends, with the network chosen
 * by the "LEDBgFull" preference.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneSimpleBackgroundsActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.zentelin.keyboard.iphonekeyboard.models.KeyboardItem;
import com.telvavo.PermissionHelper;

import java.io.File;
import java.util.List;

import app.util.KeyboardAssets;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.AndroidNetworking;
import storage.AppPrefs;
import storage.ThemePaths;

public class BackgroundListAdapter extends RecyclerView.Adapter<BackgroundListAdapter.BackgroundViewHolder> {

    /**
     * Backing list, held by reference; a download changes an item's enabled flag in place so the
     * next bind shows it without its overlay.
     */
    public List<KeyboardItem> backgrounds;
    public AdManager adManager;
    public AppPrefs adCounter;
    /**
     * Checked on each tap; while it is true, taps are ignored, not queued.
     */
    public boolean downloadInProgress = false;
    /**
     * One LayoutParams instance shared by every row: half the stored screen width wide and a third
     * of it high.
     */
    public RelativeLayout.LayoutParams itemParams;
    /**
     * Overwritten on every bind, so it holds whichever item was bound last; the click handlers
     * read backgrounds by index instead.
     */
    public KeyboardItem selectedBackground = null;
    public SharedPreferences prefs;
    /**
     * One editor shared by the ad rotation and the click handler that stores the chosen path.
     */
    public SharedPreferences.Editor prefsEditor;
    public IPhoneSimpleBackgroundsActivity activity;

    public BackgroundListAdapter(IPhoneSimpleBackgroundsActivity activity, List<KeyboardItem> backgrounds) {
        try {
            this.activity = activity;
            this.backgrounds = backgrounds;

            this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            this.prefsEditor = prefs.edit();
            adManager = new AdManager(activity);
            adCounter = new AppPrefs(activity);

            // Falls back to 720 when no width was stored, which gives cells of 360 by 240 pixels.
            int screenWidth = PrefUtils.getIntOrDefault(activity, "screenWidth", 720);
            itemParams = new RelativeLayout.LayoutParams(screenWidth / 2, screenWidth / 3);

            // mkdir creates only the last segment, so this needs the parent to exist; the
            // DIYBackground subfolder is made later with mkdirs.
            if (!new File(ThemePaths.getMainPath()).exists()) {
                new File(ThemePaths.getMainPath()).mkdir();
            }
            // Both flags start cleared so that a download flag left by an earlier adapter does not
            // block taps here.
            IPhoneSimpleBackgroundsActivity.downloadInProgress = false;
            downloadInProgress = false;
        } catch (Exception ex) {
        }
    }

    @NonNull
    @Override
    public BackgroundViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates without attaching to the parent; the holder constructor then applies itemParams
        // to the row.
        return new BackgroundViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.iphone_sample_bg_item, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return backgrounds.size();
    }

    // Shows an ad once every configured number of clicks
    public final void countAndShowAd() {
        // Shows an ad when the running total is a multiple of the configured count, checked before
        // incrementing. With a count of 3, totals 0, 3 and 6 trigger, so the first finished
        // download already shows one.
        if (adCounter.getTotalClickCount() % adCounter.getClickCount() == 0)
            showAdByPreference();
        adCounter.incrementTotalClickCount();
    }

    /**
     * Schedules the full-screen ad for the network named in "LEDBgFull"; "ad-adx" schedules both
     * so showAdByPreference can show either one, and any other value schedules nothing.
     */
    public final void showFullScreenAd() {
        if (prefs.getString("LEDBgFull", "none").equals("admob"))
            adManager.scheduleAdmobFull(activity, activity);
        if (prefs.getString("LEDBgFull", "none").equals("adx"))
            adManager.scheduleAdxFull(activity, activity);
        if (prefs.getString("LEDBgFull", "none").equals("ad-adx")) {
            adManager.scheduleAdmobFull(activity, activity);
            adManager.scheduleAdxFull(activity, activity);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(@NonNull BackgroundViewHolder viewHolder, @SuppressLint("RecyclerView") int position) {
        // Final copies let the anonymous listeners capture the holder and position.
        final BackgroundViewHolder holder = viewHolder;
        final int index = position;
        selectedBackground = backgrounds.get(position);
        String baseUrl = prefs.getString(KeyboardAssets.baseUrl, "");


        Glide.with(activity).load(baseUrl + selectedBackground.getUrl())
                .placeholder(R.drawable.theme_placeholder)
                .error(R.drawable.theme_placeholder)
                .into(holder.backgroundImage);

        // Both views are set in each branch because a recycled holder keeps the previous item's
        // visibility.
        if (backgrounds.get(index).enabled) {
            holder.darkOverlay.setVisibility(View.GONE);
            holder.downloadAnimation.setVisibility(View.GONE);
        } else {
            holder.downloadAnimation.setVisibility(View.VISIBLE);
            holder.darkOverlay.setVisibility(View.VISIBLE);
        }

        holder.backgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!downloadInProgress) {
                    // Permission is requested on every tap; all the work runs in onGranted, and a
                    // denial does nothing.
                    PermissionHelper.requestPermissions(0, activity, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            StringBuilder builder = new StringBuilder();
                            builder.append(ThemePaths.getMainPath());
                            builder.append("DIYBackground");
                            String filePath = builder.toString();
                            File myFile = new File(filePath);
                            if (!myFile.exists()) {
                                myFile.mkdirs();
                            }
                            // Keeps the last segment with its leading slash, e.g. "a/b/c.gif"
                            // becomes "/c.gif", which joins to filePath as DIYBackground/c.gif;
                            // background must contain a slash, or substring gets -1 and throws.
                            String filename = backgrounds.get(index).background;
                            filename = filename.substring(filename.lastIndexOf("/"));
                            File myFile2 = new File(filePath + filename);
                            // Whether the local file exists decides the branch: absent means
                            // download, present means apply.
                            if (!myFile2.exists()) {
                                // Both flags are raised before the request starts so that further
                                // taps are dropped.
                                IPhoneSimpleBackgroundsActivity.downloadInProgress = true;
                                downloadInProgress = true;
                                holder.progressBar.setVisibility(View.VISIBLE);
                                holder.downloadAnimation.setVisibility(View.GONE);
                                // The download uses the item's background path, while the
                                // thumbnail above used its url.
                                String downloadUrl = prefs.getString(KeyboardAssets.baseUrl, "")
                                        + backgrounds.get(index).getBackground();

                                // Scheduled at download start so an ad can be ready to show when
                                // countAndShowAd runs at the end.
                                showFullScreenAd();

                                AndroidNetworking.download(downloadUrl, filePath, filename).setTag("downloadTest")
                                        .setPriority(Priority.MEDIUM).build()
                                        .setDownloadProgressListener(new DownloadProgressListener() {
                                            @Override
                                            public void onProgress(long bytesDownloaded, long totalBytes) {
                                                // Skips updates when the total length is unknown;
                                                // e.g. 512 of 2048 bytes sets 25.
                                                if (totalBytes > 0) {
                                                    int perCent = (int) (bytesDownloaded * 100 / totalBytes);
                                                    holder.progressBar.setProgress(perCent);
                                                }
                                            }
                                        }).startDownload(new DownloadListener() {
                                    @Override
                                    public void onDownloadComplete() {
                                        // Changes the holder captured at tap time;
                                        // notifyDataSetChanged then redraws the visible rows from
                                        // each item's enabled flag.
                                        holder.progressBar.setVisibility(View.GONE);
                                        holder.darkOverlay.setVisibility(View.GONE);
                                        // Marking the item enabled only removes its overlay; it is
                                        // not applied, so a second tap reaches the else branch and
                                        // applies it.
                                        backgrounds.get(index).enabled = true;
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                notifyDataSetChanged();
                                            }
                                        });
                                        downloadInProgress = false;
                                        IPhoneSimpleBackgroundsActivity.downloadInProgress = false;
                                        // The finished download counts toward the ad interval.
                                        countAndShowAd();
                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                        // On failure enabled stays false, so the next rebind draws
                                        // the overlay again; the attempt still counts toward the
                                        // ad interval.
                                        holder.progressBar.setVisibility(View.GONE);
                                        holder.darkOverlay.setVisibility(View.GONE);
                                        downloadInProgress = false;
                                        IPhoneSimpleBackgroundsActivity.downloadInProgress = false;
                                        countAndShowAd();
                                    }
                                });
                            } else {
                                // commit writes synchronously, so the path is stored before
                                // finishWithOk runs.
                                prefsEditor.putString("simple_gif_bg", filePath + filename).commit();
                                activity.finishWithOk();
                            }
                        }

                        @Override
                        public void onDenied(boolean showNeverAgain) {
                        }
                    }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
                }
            }
        });
    }

    /**
     * Shows the scheduled ad for the network in "LEDBgFull". With "ad-adx" it alternates using
     * "LEDBgFullAds", which defaults to true: the first, third and later odd shows use "admob",
     * and the even ones use "adx".
     */
    public final void showAdByPreference() {
        if (prefs.getString("LEDBgFull", "none").equals("admob"))
            adManager.postAdmobFullShow();
        if (prefs.getString("LEDBgFull", "none").equals("adx"))
            adManager.postAdxFullShow();
        if (prefs.getString("LEDBgFull", "none").equals("ad-adx")) {
            if (prefs.getBoolean("LEDBgFullAds", true)) {
                prefsEditor.putBoolean("LEDBgFullAds", false);
                adManager.postAdmobFullShow();
            } else {
                prefsEditor.putBoolean("LEDBgFullAds", true);
                adManager.postAdxFullShow();
            }
            // Persisting the toggled flag keeps the alternation going across adapter instances.
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    public class BackgroundViewHolder extends RecyclerView.ViewHolder {
        public CircleProgressBar progressBar;
        public ImageView backgroundImage;
        public View darkOverlay;
        public RelativeLayout lineLayout;
        public LottieAnimationView downloadAnimation;

        public BackgroundViewHolder(@NonNull View itemView) {
            super(itemView);
            this.darkOverlay = itemView.findViewById(R.id.v_dark);
            this.lineLayout = itemView.findViewById(R.id.line);
            this.backgroundImage = itemView.findViewById(R.id.bg_imageView1);
            this.downloadAnimation = itemView.findViewById(R.id.anim_download);
            this.progressBar = itemView.findViewById(R.id.progress_download);

            // Reads the outer adapter's itemParams, which is why the holder is an inner class.
            lineLayout.setLayoutParams(itemParams);


        }
    }
}
