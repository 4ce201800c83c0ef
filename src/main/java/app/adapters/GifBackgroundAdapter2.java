/*
 * Lists downloadable animated keyboard backgrounds in a grid and turns a tap into a saved
 * selection. Binding loads each small preview from the base URL stored in preferences, and marks
 * as loading the item whose name matches the remembered pick. A tap asks for storage write
 * permission, then writes the choice to the default SharedPreferences and fetches the animation,
 * big preview and thumbnail into a DIYGIFBackground folder when they are missing. Once the big
 * preview is on disk it is shown in IPhoneDiyActivity. Full-screen ads are scheduled and counted
 * according to the GifBgFull preference. The activity passed in must be an IPhoneDiyActivity, and
 * IPhoneDiyActivity.instance must be set, because both are used to show the preview and post UI
 * work.
 */
package app.adapters;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.bumptech.glide.Glide;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiyActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.zentelin.keyboard.iphonekeyboard.models.GifBackground;
import com.telvavo.PermissionHelper;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import storage.AppPrefs;
import storage.ThemePaths;
import app.util.KeyboardAssets;
import app.diy.BackgroundPagerFragment.DialogCallback;
import app.diy.DiyBackgroundFragment;

import java.io.File;
import java.util.ArrayList;

public class GifBackgroundAdapter2 extends RecyclerView.Adapter<GifBackgroundAdapter2.GifViewHolder> {
    public ArrayList<GifBackground> items;
    /**
     * Holds the item last bound, not the one tapped. Every visible row binds, so this changes as
     * the list scrolls.
     */
    public GifBackground currentItem = null;
    public DialogCallback loadingDialog;
    public Activity activity;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Static, so it is shared by every instance of the adapter, and like currentItem it only
     * reflects the last bound position.
     */
    public static int currentPosition;
    public AdManager adManager;
    /**
     * Supplies the running count of finished big-preview downloads and the interval that decides
     * when a full ad is shown.
     */
    public AppPrefs adCounter;
    public RelativeLayout.LayoutParams itemLayoutParams;
    /**
     * Static flag set when a GIF is picked, readable by other classes without a reference to this
     * adapter.
     */
    public static boolean gifSelected;
    public File gifDirectory;

    public GifBackgroundAdapter2(Activity activity, ArrayList<GifBackground> items, DialogCallback loadingDialog) {
        try {
            this.activity = activity;
            this.items = items;
            prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            prefsEditor = prefs.edit();
            adManager = new AdManager(this.activity);
            adCounter = new AppPrefs(this.activity);
            this.loadingDialog = loadingDialog;

            // Each cell is half the screen wide and half of that minus 20 tall. With the 720
            // default, cells are 360 by 160.
            int screen_width = PrefUtils.getIntOrDefault(this.activity, "screenWidth", 720);

            int itemWidth = screen_width / 2;
            int height = itemWidth / 2 - 20;
            itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth, height);

        } catch (Exception e) {
        }
    }

    @Override
    @NonNull
    public GifViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GifViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.iphone_item_diygif_background, parent, false));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final void showConfiguredAd() {
        // Each single-network value schedules that network, the combined value schedules both, and
        // any other value, including the "none" default, schedules nothing.
        if (prefs.getString("GifBgFull", "none").equals("admob")) {
            adManager.scheduleAdmobFull(activity, activity);

        } else if (prefs.getString("GifBgFull", "none").equals("adx")) {
            adManager.scheduleAdxFull(activity, activity);

        } else if (prefs.getString("GifBgFull", "none").equals("ad-adx")) {
            adManager.scheduleAdmobFull(activity, activity);
            adManager.scheduleAdxFull(activity, activity);

        }
    }

    /**
     * Set by the latest tap and read inside the download callback only when it fires, so it holds
     * the most recent tap's path at that moment.
     */
    public String bigPreviewPath;

    @Override
    @SuppressLint("WrongConstant")
    public void onBindViewHolder(@NonNull GifViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        currentItem = items.get(position);
        currentPosition = position;


        // mkdir creates only the last directory, so the parent of the main path must already
        // exist.
        if (!new File((ThemePaths.getMainPath())).exists())
            new File(ThemePaths.getMainPath()).mkdir();


        // The stored base URL is prepended to the item's relative path; with no stored value, the
        // relative path alone is loaded.
        String baseUrl = prefs.getString(KeyboardAssets.baseUrl, "");
        String url = currentItem.getSmallPreview();
        Glide.with(activity)
                .load(baseUrl + url)
                .placeholder(R.drawable.load_placeholder)
                .into(holder.i6);
        // matches treats the item name as a regular expression. For names without regex
        // metacharacters, the loading mark shows only on the row whose name equals the remembered
        // pick.
        if (prefs.getString("gif_name_tmp", "").matches(items.get(position).getName())) {

            holder.loadingImage.setVisibility(View.VISIBLE);
        } else {

            holder.loadingImage.setVisibility(View.GONE);
        }
        holder.i6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every preference write and download below waits for WRITE_EXTERNAL_STORAGE; on
                // denial nothing happens.
                PermissionHelper.request(0, activity, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        try {
                            gifSelected = true;
                            // commit writes synchronously, so the selection is stored before the
                            // download steps start.
                            prefsEditor.putBoolean("gif_select", true);
                            prefsEditor.putBoolean("bg_select", false);
                            prefsEditor.putString("gif_name_tmp", items.get(position).getName());


                            prefsEditor.putString("from_bg", "sdcard");
                            prefsEditor.commit();


                            String mainPath = ThemePaths.getMainPath();
                            gifDirectory = new File(mainPath + "DIYGIFBackground");
                            gifDirectory.mkdirs();


                            loadingDialog.show();


                            // The preview path minus "Animated" names the local file. Example:
                            // "/AnimatedFoo.gif" becomes "/Foo.gif"; File resolves it to
                            // DIYGIFBackground/Foo.gif, and the download below strips slashes and
                            // saves "Foo.gif" in the same folder. The two paths agree when the
                            // name's only slash is the leading one.
                            String name = items.get(position).getPreview().replace("Animated", "");
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append(ThemePaths.getMainPath());
                            stringBuilder.append("DIYGIFBackground");
                            File directory = new File(stringBuilder.toString());
                            directory.mkdir();
                            File f1 = new File(stringBuilder.toString(), name);

                            // The saved path joins folder and name directly, which matches the
                            // downloaded file when name begins with a slash, as in the example
                            // above.
                            prefsEditor.putString("gif_bg_image", stringBuilder.toString() + name);
                            prefsEditor.commit();


                            StringBuilder folder_path = new StringBuilder();
                            folder_path.append(ThemePaths.getMainPath());
                            folder_path.append("DIYGIFBackground/");
                            KeyboardAssets.loaded = true;
                            //checking if the gif is already downloaded
                            if (!f1.exists()) {
                                //if not downloaded already then we are downloading it

                                String baseUrl = prefs.getString(KeyboardAssets.baseUrl, "");
                                String gif_link = items.get(position).getPreview();
                                String path = folder_path.toString();
                                // Its callbacks do nothing, so this file's completion and failure
                                // are not tracked, and the flow moves on to the big preview
                                // without waiting.
                                AndroidNetworking.download(baseUrl + gif_link, path, name.replace("/", ""))
                                        .setTag("downloadTest")
                                        .setPriority(Priority.IMMEDIATE)
                                        .build()
                                        .setDownloadProgressListener(new DownloadProgressListener() {
                                            @Override
                                            public void onProgress(long bytesDownloaded, long totalBytes) {

                                            }
                                        }).startDownload(new DownloadListener() {
                                            @Override
                                            public void onDownloadComplete() {


                                            }

                                            @Override
                                            public void onError(ANError error) {

                                            }
                                        });
                            }
                            String name1 = items.get(position).getBigPreview().replace("Animated", "");
                            // Built the same way: with name1 "/Bar.gif" it becomes main path +
                            // "DIYGIFBackground/Bar.gif", the same file that f2 and the download
                            // below point to.
                            bigPreviewPath = ThemePaths.getMainPath() + "DIYGIFBackground" + name1;

                            String mainPath1 = ThemePaths.getMainPath();
                            File f2 = new File(mainPath1 + "DIYGIFBackground", name1);

                            // Stored before any download starts, so preferences name the big
                            // preview even if its download later fails.
                            prefsEditor.putString("keyboard_gif_bigPreview", bigPreviewPath);
                            prefsEditor.putString("bg_bitmap_tmp", bigPreviewPath);
                            prefsEditor.commit();

                            // The loading dialog closes in this branch's callbacks or right away
                            // in the else branch, so it stays up only while the big preview is
                            // being fetched.
                            if (!f2.exists()) {

                                String baseUrl = prefs.getString(KeyboardAssets.baseUrl, "");
                                String gif_link_big = items.get(position).getBigPreview();
                                String path2 = folder_path.toString();

                                // The ad is scheduled only when the big preview has to be
                                // downloaded; a file already on disk skips both scheduling and
                                // counting.
                                showConfiguredAd();
                                AndroidNetworking.download(baseUrl + gif_link_big, path2, name1.replace("/", ""))
                                        .setTag("downloadTest")
                                        .setPriority(Priority.MEDIUM)
                                        .build()
                                        .setDownloadProgressListener(new DownloadProgressListener() {
                                            @Override
                                            public void onProgress(long bytesDownloaded, long totalBytes) {

                                            }
                                        }).startDownload(new DownloadListener() {
                                            @Override
                                            public void onDownloadComplete() {


                                                ((IPhoneDiyActivity) activity).showPreviewImage(bigPreviewPath);
                                                loadingDialog.dismiss();
                                                ThemePaths.skinsEnabled = true;

                                                // Rebinding all rows updates the loading marks
                                                // against the new gif_name_tmp value.
                                                IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        notifyDataSetChanged();
                                                    }
                                                });
                                                // Counted on success and on error alike, so each
                                                // finished attempt advances the ad interval.
                                                countAdImpression();

                                            }

                                            @Override
                                            public void onError(ANError error) {
                                                countAdImpression();
                                                loadingDialog.dismiss();

                                            }
                                        });
                            } else {

                                ((IPhoneDiyActivity) activity).showPreviewImage(bigPreviewPath);

                                // Same outcome as a finished download, but with no ad step.
                                loadingDialog.dismiss();

                                IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                });
                                ThemePaths.skinsEnabled = true;
                            }


                            // The thumbnail follows the same naming as the other two files, and
                            // its path is stored as keyboard_gif_smallPreview.
                            String thumb_name = items.get(position).getSmallPreview().replace("Animated", "");
                            String mainPath2 = ThemePaths.getMainPath();
                            String gif_thumb = mainPath2 + "DIYGIFBackground" + thumb_name;

                            prefsEditor.putString("keyboard_gif_smallPreview", gif_thumb);
                            prefsEditor.commit();


                            String mainPath12 = ThemePaths.getMainPath();
                            File f3 = new File(mainPath12 + "DIYGIFBackground", thumb_name);
                            if (!f3.exists()) {


                                String baseUrl = prefs.getString(KeyboardAssets.baseUrl, "");
                                String gif_link_small = items.get(position).getSmallPreview();
                                String path3 = folder_path.toString();
                                // Also untracked and at IMMEDIATE priority, like the first file;
                                // only the big preview uses MEDIUM and drives the UI.
                                AndroidNetworking.download(baseUrl + gif_link_small, path3, thumb_name.replace("/", ""))
                                        .setTag("downloadTest")
                                        .setPriority(Priority.IMMEDIATE)
                                        .build()
                                        .setDownloadProgressListener(new DownloadProgressListener() {
                                            @Override
                                            public void onProgress(long bytesDownloaded, long totalBytes) {

                                            }
                                        }).startDownload(new DownloadListener() {
                                            @Override
                                            public void onDownloadComplete() {


                                            }

                                            @Override
                                            public void onError(ANError error) {

                                            }
                                        });
                            }
                            // Clears bg_name_tmp, in line with bg_select being set false above,
                            // and rebinds the still-background list if that fragment's static
                            // adapter exists.
                            IPhoneDiyActivity.instance.putPreference("bg_name_tmp", "");
                            IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (DiyBackgroundFragment.adapter != null) {
                                        DiyBackgroundFragment.adapter.notifyDataSetChanged();
                                    }
                                }
                            });

                        } catch (Exception ignored) {
                        }

                    }

                    @Override
                    public void onDenied(boolean permissionRequest) {

                    }
                }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        });

    }


    public class GifViewHolder extends RecyclerView.ViewHolder {
        public ImageView i6;
        public ImageView i7;
        public ImageView loadingImage;
        public RelativeLayout line;

        public GifViewHolder(View itemView) {
            super(itemView);
            this.i6 = itemView.findViewById(R.id.gif_imageView1);
            this.i7 = itemView.findViewById(R.id.imageViewmask1);
            this.loadingImage = itemView.findViewById(R.id.imageView2);


            this.line = itemView.findViewById(R.id.line);
            // As an inner class, the holder reads the adapter's itemLayoutParams, so every cell
            // gets the size computed in the constructor.
            this.line.setLayoutParams(itemLayoutParams);
        }
    }

    /**
     * Posts the refresh through the activity's static instance, so it can be called from any
     * thread.
     */
    public void notifyAdapterChanged() {
        IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }


    /**
     * Shows an ad when the count before incrementing is a multiple of the interval. Example: with
     * interval 3 and count 0, the first call shows an ad, then the calls that see 3 and 6 do too.
     */
    public final void countAdImpression() {
        int current_count = adCounter.getTotalClickCount();
        int max_count = adCounter.getClickCount();
        if (current_count % max_count == 0) {
            showAdByPreference();
        }
        adCounter.incrementTotalClickCount();
    }

    /**
     * Shows rather than schedules. For the combined value it alternates networks using
     * GifBgFullAds, which defaults to true, so the first show goes to the same network as the
     * first branch and the flag then flips.
     */
    public final void showAdByPreference() {
        if (prefs.getString("GifBgFull", "none").equals("admob")) {

            adManager.postAdmobFullShow();
        } else if (prefs.getString("GifBgFull", "none").equals("adx")) {

            adManager.postAdxFullShow();

        } else if (prefs.getString("GifBgFull", "none").equals("ad-adx")) {

            if (prefs.getBoolean("GifBgFullAds", true)) {
                prefsEditor.putBoolean("GifBgFullAds", false);
                adManager.postAdmobFullShow();
            } else {
                prefsEditor.putBoolean("GifBgFullAds", true);
                adManager.postAdxFullShow();
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

}
