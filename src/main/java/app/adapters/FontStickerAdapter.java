/*
 * A RecyclerView adapter for a grid of text-sticker fonts that can be downloaded and selected,
 * with the chosen file names stored as a string list under KeyboardPrefs.TEXT_STICKER_KEY. Each
 * row takes its file name from the last path segment of the item's download URL and checks whether
 * that file exists in the font folder. An existing file shows a checkbox, and a missing one shows
 * a download icon. A tap first asks for WRITE_EXTERNAL_STORAGE, then either starts a download,
 * limited to one at a time by the static IPhoneTextStkFontsActivity.downloading flag, or toggles
 * the selection between 1 and KeyboardPrefs.fontSizeSmall fonts. Interstitial ads are scheduled
 * before each download and may be shown after it finishes or fails.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.bumptech.glide.Glide;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneTextStkFontsActivity;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneMediaLink;
import com.telvavo.PermissionHelper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import app.util.KeyboardPrefs;

import storage.AppPrefs;
import storage.ThemePaths;

import java.io.File;
import java.util.ArrayList;

public class FontStickerAdapter extends RecyclerView.Adapter<FontStickerAdapter.FontItemHolder> {

    public Activity activity;
    public ArrayList<IPhoneMediaLink> items;
    public String downloadDir;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public AdManager adManager;
    public AppPrefs interstitialCounter;

    public FontStickerAdapter(Activity activity, ArrayList<IPhoneMediaLink> items) {
        this.activity = activity;
        this.items = items;
        // The trailing slash makes this a folder path.
        this.downloadDir = ThemePaths.getTextStkFontPath() + "/";
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefsEditor = prefs.edit();
        adManager = new AdManager(activity);
        interstitialCounter = new AppPrefs(activity);
        // Resets the screen-wide download flag, so a new adapter starts with downloads allowed.
        IPhoneTextStkFontsActivity.downloading = false;
        // Loads the saved selection before any row is bound, because onBindViewHolder reads it for
        // the checkbox state.
        this.selectedFonts = KeyboardPrefs.loadStringList(KeyboardPrefs.TEXT_STICKER_KEY, prefs);

        refreshSelection();
    }

    /**
     * Holds bare font file names, such as "abc.ttf", not URLs. Entries are compared with the name
     * derived in onBindViewHolder.
     */
    public ArrayList<String> selectedFonts;

    @NonNull
    @Override
    public FontItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FontItemHolder(LayoutInflater.from(activity)
                .inflate(R.layout.iphone_text_sticker_font_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FontItemHolder holder, @SuppressLint("RecyclerView") final int position) {

        // getExtension holds the download URL, and File.getName keeps only the last segment, so
        // ".../fonts/abc.ttf" becomes "abc.ttf".
        String downloadFileName = new File(items.get(position).getExtension()).getName();
        // Whether the file is on disk decides which icon appears. A downloaded font shows a
        // checkbox that is ticked only if its name is in selectedFonts.
        if (new File(downloadDir, downloadFileName).exists()) {
            holder.downloadIcon.setVisibility(View.GONE);
            holder.checkIcon.setVisibility(View.VISIBLE);
            if (selectedFonts.contains(downloadFileName)) {
                holder.checkIcon.setImageResource(R.drawable.checkbox_select);
            } else {
                holder.checkIcon.setImageResource(R.drawable.checkbox_unselect);
            }
        } else {
            holder.checkIcon.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.VISIBLE);
        }

        // Every bind hides the progress bar. It is shown again only from the tap handler when a
        // download starts.
        holder.progressBar.setVisibility(View.GONE);

        // The preview is loaded by Glide from the item's local path, not from the download URL.
        Glide.with(activity).load(items.get(position).getLocalPath()).into(holder.previewImage);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole tap action runs only inside onGranted, so nothing happens until
                // storage permission is given.
                PermissionHelper.requestPermissions(0, activity, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // mkdir creates only the last folder level, so the parent of the font
                        // folder must already exist.
                        if (!new File(downloadDir).exists())
                            new File(downloadDir).mkdir();

                        // The name is worked out again here from the captured position, the same
                        // way as during bind.
                        String downloadFileName = new File(items.get(position).getExtension()).getName();
                        if (!new File(ThemePaths.getTextStkFontPath() + "/", downloadFileName).exists()) {
                            // The static flag allows one download at a time across the screen. A
                            // tap on another missing font while it is set only shows a toast.
                            if (!IPhoneTextStkFontsActivity.downloading) {
                                IPhoneTextStkFontsActivity.downloading = true;
                                holder.checkIcon.setVisibility(View.GONE);
                                holder.downloadIcon.setVisibility(View.GONE);
                                holder.progressBar.setVisibility(View.VISIBLE);
                                String fontDownloadUrl = items.get(position).getExtension();
                                // Ads are scheduled before the transfer starts, so one can be
                                // ready by the time countAndShowAd runs.
                                loadAdByMode();
                                AndroidNetworking.download(fontDownloadUrl, downloadDir, downloadFileName).setTag("downloadTest")
                                        .setPriority(Priority.MEDIUM).build()
                                        .setDownloadProgressListener(new DownloadProgressListener() {
                                            @Override
                                            public void onProgress(long bytesDownloaded, long totalBytes) {
                                                // Servers that send no length report totalBytes as 0
                                                // or less. Skipping those avoids dividing by zero.
                                                // For example, 512000 of 1024000 bytes gives 50.
                                                if (totalBytes > 0) {
                                                    int currentProgress = (int) ((bytesDownloaded * 100) / totalBytes);
                                                    holder.progressBar.setProgress(currentProgress);
                                                }
                                            }
                                        }).startDownload(new DownloadListener() {
                                            @Override
                                            public void onDownloadComplete() {
                                                // A newly downloaded font is ticked automatically
                                                // only while the selection is below the cap.
                                                // Otherwise it stays downloaded but unselected.
                                                if (selectedFonts.size() < KeyboardPrefs.fontSizeSmall) {
                                                    selectedFonts.add(downloadFileName);
                                                    refreshSelection();
                                                    KeyboardPrefs.saveStringList(selectedFonts, KeyboardPrefs.TEXT_STICKER_KEY, prefs.edit());
                                                }

                                                holder.progressBar.setVisibility(View.GONE);
                                                // Clearing the flag lets the next tap start another
                                                // download.
                                                IPhoneTextStkFontsActivity.downloading = false;
                                                // The list refresh is posted to the UI thread so the
                                                // row rebinds as downloaded, with the checkbox.
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        notifyDataSetChanged();
                                                    }
                                                });
                                                // Counted on success and on failure alike, so every
                                                // download attempt moves the ad counter.
                                                countAndShowAd();
                                            }

                                            @Override
                                            public void onError(ANError anError) {
                                                // A failed download clears the flag and hides the
                                                // progress bar. The missing file keeps the download
                                                // icon after the refresh.
                                                IPhoneTextStkFontsActivity.downloading = false;
                                                holder.progressBar.setVisibility(View.GONE);
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(activity, "Download failed..!", Toast.LENGTH_SHORT).show();
                                                        notifyDataSetChanged();
                                                    }
                                                });
                                                countAndShowAd();
                                            }
                                        });
                            } else
                                Toast.makeText(activity, "Downloading in progress..", Toast.LENGTH_SHORT).show();
                        } else {
                            // For a font already on disk, the tap toggles its selection. Removing
                            // the only selected font is refused, so at least one font always stays
                            // selected.
                            if (selectedFonts.contains(downloadFileName)) {
                                if (selectedFonts.size() <= 1)
                                    Toast.makeText(activity, "You must have to select atleast 1 font..!", Toast.LENGTH_SHORT).show();
                                else {
                                    selectedFonts.remove(downloadFileName);
                                    refreshSelection();
                                    KeyboardPrefs.saveStringList(selectedFonts, KeyboardPrefs.TEXT_STICKER_KEY, prefs.edit());
                                }
                            } else {
                                // Adding is refused once fontSizeSmall fonts are selected. Either
                                // way, the list is saved only when it actually changes.
                                if (selectedFonts.size() >= KeyboardPrefs.fontSizeSmall) {
                                    Toast.makeText(activity, "You can select only " + KeyboardPrefs.fontSizeSmall + " fonts..!", Toast.LENGTH_SHORT).show();
                                } else {
                                    selectedFonts.add(downloadFileName);
                                    refreshSelection();
                                    KeyboardPrefs.saveStringList(selectedFonts, KeyboardPrefs.TEXT_STICKER_KEY, prefs.edit());
                                }
                            }

                            // The rows are refreshed after any toggle so the checkbox images match
                            // selectedFonts.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }

                    // Called with the permission outcome, but nothing is done with it here.
                    @Override
                    public void onResult(boolean permissionChanged) {

                    }
                }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        });
    }

    /**
     * The "TextStickerFull" preference picks the ad network. "ad-adx" alternates between the two
     * using the "TextStickerFullAds" flag, which defaults to true so the first call uses
     * postAdmobFullShow. Any other value, including the default "none", shows nothing.
     */
    public final void showAdByMode() {
        if (prefs.getString("TextStickerFull", "none").equals("admob")) {
            adManager.postAdmobFullShow();
        } else if (prefs.getString("TextStickerFull", "none").equals("adx")) {
            adManager.postAdxFullShow();
        } else if (prefs.getString("TextStickerFull", "none").equals("ad-adx")) {
            if (prefs.getBoolean("TextStickerFullAds", true)) {
                prefsEditor.putBoolean("TextStickerFullAds", false);
                adManager.postAdmobFullShow();
            } else {
                prefsEditor.putBoolean("TextStickerFullAds", true);
                adManager.postAdxFullShow();
            }
            // The flipped flag is saved so the next call uses the other network.
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    /**
     * Follows the same mode switch as showAdByMode. "ad-adx" schedules both networks because which
     * one is shown is decided later by the alternating flag.
     */
    public final void loadAdByMode() {
        if (prefs.getString("TextStickerFull", "none").equals("admob")) {
            adManager.scheduleAdmobFull(activity, activity);
        } else if (prefs.getString("TextStickerFull", "none").equals("adx")) {
            adManager.scheduleAdxFull(activity, activity);
        } else if (prefs.getString("TextStickerFull", "none").equals("ad-adx")) {
            adManager.scheduleAdmobFull(activity, activity);
            adManager.scheduleAdxFull(activity, activity);
        }
    }

    /**
     * Shows an ad when the running total is a multiple of getClickCount, and only then increments
     * the total. With a divisor of 3, totals 0, 3 and 6 show an ad, so the very first download
     * attempt does.
     */
    public final void countAndShowAd() {
        if (interstitialCounter.getTotalClickCount() % interstitialCounter.getClickCount() == 0) {
            showAdByMode();
        }
        interstitialCounter.incrementTotalClickCount();
    }

    @Override
    public int getItemCount() {
        // One row per media link, including fonts not yet downloaded.
        return items.size();
    }

    // No-op; called whenever the font selection changes.
    public void refreshSelection() {

    }

    /**
     * Caches the row's checkbox, download icon, preview, clickable layout and circular progress
     * bar so binding does not look them up again.
     */
    public class FontItemHolder extends RecyclerView.ViewHolder {

        public ImageView checkIcon;
        public ImageView downloadIcon;
        public ImageView previewImage;
        public RelativeLayout itemLayout;
        public CircleProgressBar progressBar;

        public FontItemHolder(@NonNull View itemView) {
            super(itemView);
            checkIcon = itemView.findViewById(R.id.iv_cb);
            downloadIcon = itemView.findViewById(R.id.iv_down);
            previewImage = itemView.findViewById(R.id.font_preview);
            itemLayout = itemView.findViewById(R.id.rl_textstkfont);
            progressBar = itemView.findViewById(R.id.progress_download);
        }
    }
}
