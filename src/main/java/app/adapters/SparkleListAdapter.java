/*
 * Shows SoundItem entries as thumbnails and lets the user pick one as the sparkle effect of the
 * current keyboard theme, with row 0 meaning no effect. A tap on any other row asks for storage
 * write permission, then either applies a file already in the sparkles folder or downloads it
 * there with a progress ring and applies it on completion. The chosen file is kept in the
 * preference key "spark_path_tmp". onBindViewHolder compares that key with each row's download
 * file name to place the tick, and applySparklePath saves the choice for the theme and tells the
 * running keyboard service. A static flag on IPhoneSparkleListActivity blocks a second download
 * while one runs, and each finished or failed download counts toward a full-screen ad rotation.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.bumptech.glide.Glide;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.google.gson.Gson;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneSparkleListActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.KeyboardThemeAddOn;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.zentelin.keyboard.iphonekeyboard.models.SoundItem;
import com.telvavo.PermissionHelper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import app.util.ThemeSettings;
import storage.AppPrefs;
import storage.ThemePaths;

import java.io.File;
import java.io.FileInputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONObject;

public class SparkleListAdapter extends RecyclerView.Adapter<SparkleListAdapter.SparkleViewHolder> {

    public Activity activity;
    public ArrayList<SoundItem> items;
    public KeyboardThemeAddOn keyboardTheme;
    public File sparkleFolder;
    public SharedPreferences prefs;
    /**
     * One editor is created here and reused by the click, download and ad-rotation callbacks; the
     * sparkle writes are committed before the list is redrawn, so rebinding reads the new value.
     */
    public SharedPreferences.Editor prefsEditor;
    public AdManager adHelper;
    /**
     * Holds the persistent click totals that showAdIfDue uses to decide when an ad is due.
     */
    public AppPrefs adCounter;

    public SparkleListAdapter(Activity activity, ArrayList<SoundItem> items) {
        this.activity = activity;
            this.items = items;
            prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            prefsEditor = prefs.edit();

            adHelper = new AdManager(this.activity);
            adCounter = new AppPrefs(this.activity);
            // Resets the static download flag whenever a new adapter is built, so a flag left true
            // earlier does not block taps here.
            IPhoneSparkleListActivity.downloading = false;

        String sparklePath = ThemePaths.getSparklesPath();
        sparkleFolder = new File(sparklePath + "/");

        keyboardTheme = MyKeyboardApplication.getKeyboardThemeFactory(this.activity).currentAddOn();
        String soundPath = ThemeSettings.getSparklePath(activity, keyboardTheme.getId().toString());
        // Only the last path segment of the theme's saved sparkle is stored, e.g.
        // "/x/sparkles/star.png" becomes "star.png", because binding matches rows by file name; an
        // empty saved path is stored as "".
        if (soundPath.equals("")) {
            PrefUtils.putString2(this.activity, "spark_path_tmp","");
        } else {
            String selectedSparkle = soundPath;
            if(soundPath.contains("/")){
                selectedSparkle = soundPath.substring(soundPath.lastIndexOf("/")+1);
            }
            PrefUtils.putString2(this.activity, "spark_path_tmp",selectedSparkle);
        }

    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SparkleViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        String sparkleinsideFileName="";
        String onlineFileName = "";
        try{
            // Takes the text after the last '/' of the download URL, e.g. ".../fx/star.png" gives
            // "star.png"; a null URL throws, the exception is swallowed and the name stays "", so
            // such a row matches an empty saved path.
            onlineFileName = items.get(position).getDownloadUrl().substring(items.get(position).getDownloadUrl().lastIndexOf('/')+1);
        } catch (Exception e){}

        try{
            // After a download or local apply this key holds a full path, so it is trimmed to its
            // file name here as well.
            sparkleinsideFileName = prefs.getString("spark_path_tmp","");
            if(sparkleinsideFileName.contains("/")){
                sparkleinsideFileName = sparkleinsideFileName.substring(sparkleinsideFileName.lastIndexOf("/")+1);
            }
        }catch (Exception e){}

        // The match ignores case, so "Star.PNG" in the URL still ticks a saved "star.png".
        if(onlineFileName.equalsIgnoreCase(sparkleinsideFileName)){
            holder.tickImage.setVisibility(View.VISIBLE);
        }else{
            holder.tickImage.setVisibility(View.GONE);
        }
        // Row 0 is the off entry: it shows a fixed drawable instead of its thumbnail and hides the
        // progress ring.
        if (position == 0) {
            Glide.with(this.activity).load(R.drawable.off_effect).placeholder(R.drawable.load_placeholder).into(holder.image);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            Glide.with(this.activity).load(this.items.get(position).getThumbnailUrl()).placeholder(R.drawable.load_placeholder).into(holder.image);
        }
        // A new listener per bind captures this position and holder, and the download callbacks
        // later update the ring of this same holder.
        holder.image.setOnClickListener(new ItemClickListener(this, position, holder));
    }

    @NonNull
    @Override
    public SparkleViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.iphone_item_soundlist, viewGroup, false);
        return new SparkleViewHolder(v);
    }

    public class SparkleViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public ImageView tickImage;
        public final CircleProgressBar progressBar;

        public SparkleViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.iv_image);
            this.tickImage = view.findViewById(R.id.imageTick);
            this.progressBar = view.findViewById(R.id.progress_download);
        }
    }

    /**
     * Carries the tapped position and its holder through the permission, download and refresh
     * objects created from it.
     */
    private class ItemClickListener implements View.OnClickListener {
        private final SparkleListAdapter adapter;
        private final int position;
        private final SparkleViewHolder viewHolder;

        ItemClickListener(SparkleListAdapter adapter, int position, SparkleViewHolder viewHolder) {
            this.adapter = adapter;
            this.position = position;
            this.viewHolder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            if (this.position == 0) {
                // Turning the effect off needs no permission: applySparklePath("") saves an empty
                // path and disables sparkle, then the key is cleared and the list redrawn so the
                // tick moves to row 0.
                SparkleListAdapter.this.applySparklePath("");
                prefsEditor.putString("spark_path_tmp","");
                prefsEditor.commit();
                activity.runOnUiThread(
                        new ListRefreshRunnable(this)
                );
                // applySparklePath has already called setSparkle; it is called again after the
                // preference commit.
                LatinIME.lIme.setSparkle();
            } else {
                // The work for a real effect continues in StoragePermissionCallback.onGranted once
                // write access is granted.
                PermissionHelper.requestPermissions(0, activity, new StoragePermissionCallback(this), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
            }
        }
    }

    /**
     * Saves path as the current theme's sparkle, enables the effect only when path is non-empty,
     * and then asks the keyboard service, through the static LatinIME.lIme instance, to reload it.
     */
    public void applySparklePath(String path) {
        // Themes whose subLabel is "sdcard" also keep their settings in a JSON resources file
        // under the folder in tag. A failure while reading, parsing or writing that file is logged
        // and skips saveSparklePath in this branch, but the enabled flag below is still set.
        if (this.keyboardTheme.subLabel.equals("sdcard")) {
            String mBasePath = this.keyboardTheme.tag;
            try {
                String str;
                File file = new File(mBasePath + ThemePaths.resourcesFileName);
                FileInputStream input = new FileInputStream(file);
                FileChannel channel = input.getChannel();
                // Maps the whole file read-only and decodes it with the platform default charset.
                str = Charset.defaultCharset().decode(channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size())).toString();
                input.close();
                JSONObject resources = new JSONObject(str);
                // After sparkle_path is replaced, the static ThemePaths.themeSdCard is reloaded
                // from the edited JSON so the in-memory theme data matches the file written next.
                resources.remove("sparkle_path");
                resources.put("sparkle_path", path);
                ThemePaths.themeSdCard = new Gson().fromJson(resources.toString(), AThemeSdCard.class);
                AppUtils.writeTextFile(mBasePath, resources.toString(), ThemePaths.resourcesFileName);
                ThemeSettings.saveSparklePath(this.activity, path, this.keyboardTheme.getId().toString());
            } catch (Exception e) {
                Log.v("asd", e.getMessage());
            }
        } else {
            // Both branches save the path as given; an empty string clears the theme's sparkle.
            if (!path.equals("")) {
                ThemeSettings.saveSparklePath(this.activity, path, this.keyboardTheme.getId().toString());
            } else {
                ThemeSettings.saveSparklePath(this.activity, "", this.keyboardTheme.getId().toString());
            }
        }
        // For example, "/x/sparkles/star.png" enables the effect, while "" from row 0 disables it.
        boolean isSparkle = true;
        if (path.equals("")) {
            isSparkle = false;
        }
        ThemeSettings.setSparkleEnabled(this.activity, isSparkle, this.keyboardTheme.getId().toString());
        LatinIME.lIme.setSparkle();
    }



    /**
     * Posted to the UI thread so every row is rebound and the tick follows the new preference
     * value.
     */
    private class ListRefreshRunnable implements Runnable {
        private final ItemClickListener clickListener;

        ListRefreshRunnable(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void run() {
            this.clickListener.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs the apply-or-download step for a non-zero row once storage access is granted; only
     * onGranted acts.
     */
    private class StoragePermissionCallback implements PermissionHelper.PermissionCallback {
        private final ItemClickListener clickListener;

        StoragePermissionCallback(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onGranted() {
            // Makes sure the sparkles folder exists before the local-file check or a download
            // targets it.
            if (!this.clickListener.adapter.sparkleFolder.exists()) {
                this.clickListener.adapter.sparkleFolder.mkdir();
            }
            // Only one download may run at a time across the list. A tap during one shows a toast
            // and does nothing else, even for a file that is already local.
            if (IPhoneSparkleListActivity.downloading) {
                Toast.makeText(this.clickListener.adapter.activity, "Please Wait! Download In Progress!", 0).show();
                return;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(ThemePaths.getSparklesPath());
            ItemClickListener itemClickListener = this.clickListener;
            String path = itemClickListener.adapter.items.get(itemClickListener.position).getDownloadUrl();
            ItemClickListener itemClickListener2 = this.clickListener;
            // filename keeps the leading '/', e.g. URL ".../fx/star.png" gives "/star.png", so
            // with a sparkles path "/x/sparkles" newpath is "/x/sparkles/star.png"; the same text
            // is passed as the download file name.
            String filename = path.substring(itemClickListener2.adapter.items.get(itemClickListener2.position).getDownloadUrl().lastIndexOf('/'));
            sb.append(filename);
            String newpath = sb.toString();

            File tempFile = new File(newpath);
            // A file fetched earlier is applied at once, with no network request and no ad count.
            if (tempFile.exists()) {
                this.clickListener.viewHolder.progressBar.setVisibility(View.GONE);
                // Unlike the constructor, which stores a bare file name, this stores the full
                // path; binding trims either form to a file name.
                prefsEditor.putString("spark_path_tmp", newpath);
                prefsEditor.commit();

                this.clickListener.adapter.applySparklePath(newpath);

                this.clickListener.adapter.activity.runOnUiThread(
                        new DownloadRefreshRunnable(this)
                );
                LatinIME.lIme.setSparkle();
            } else {
                ItemClickListener itemClickListener3 = this.clickListener;
                String downloadPath = itemClickListener3.adapter.items.get(itemClickListener3.position).getDownloadUrl();
                clickListener.viewHolder.progressBar.setVisibility(View.VISIBLE);
                // Set before the request starts and cleared in both DownloadCallback outcomes, so
                // a failed download also unblocks new taps.
                IPhoneSparkleListActivity.downloading = true;
                // The StringBuilder holding the full local path goes to DownloadCallback, which
                // saves and applies that path on success.
                AndroidNetworking.download(downloadPath, ThemePaths.getSparklesPath(), filename)
                        .setTag("downloadTest")
                        .setPriority(Priority.MEDIUM)
                        .build()
                        .setDownloadProgressListener(new DownloadProgressHandler(this))
                        .startDownload(new DownloadCallback(this, sb));
            }
        }

        @Override
        public void onResult(boolean granted) {

        }


    }

    private class DownloadRefreshRunnable implements Runnable {
        private final StoragePermissionCallback permissionCallback;

        DownloadRefreshRunnable(StoragePermissionCallback permissionCallback) {
            this.permissionCallback = permissionCallback;
        }

        @Override
        public void run() {
            this.permissionCallback.clickListener.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps download byte counts to the 0–100 value of the tapped row's progress ring.
     */
    private class DownloadProgressHandler implements DownloadProgressListener { //download progress

        private final StoragePermissionCallback permissionCallback;

        DownloadProgressHandler(StoragePermissionCallback permissionCallback) {
            this.permissionCallback = permissionCallback;
        }

        @Override
        public void onProgress(long bytesDownloaded, long totalBytes) {
            // A total of zero or less would break the division, so the ring is left unchanged;
            // otherwise, for example, 512 of 2048 bytes sets 25.
            if (totalBytes > 0) {
                this.permissionCallback.clickListener.viewHolder.progressBar
                        .setProgress((int) ((bytesDownloaded * 100) / totalBytes));
            }

        }
    }

    /**
     * Finishes a download: on success it stores and applies the new file, and on either outcome it
     * releases the download flag and counts an ad step.
     */
    private class DownloadCallback implements DownloadListener { // when download completed or failed
        private final StoragePermissionCallback permissionCallback;
        final StringBuilder builder;

        DownloadCallback(StoragePermissionCallback permissionCallback, StringBuilder builder) {
            this.permissionCallback = permissionCallback;
            this.builder = builder;
        }

        @Override
        public void onDownloadComplete() { //WHEN DOWNLOAD COMPLETE
            this.permissionCallback.clickListener.viewHolder.progressBar.setVisibility(View.GONE);
            // The preference is committed before the refresh is posted, so rebinding moves the
            // tick to the new file.
            prefsEditor.putString("spark_path_tmp", builder.toString());
            prefsEditor.commit();

            this.permissionCallback.clickListener.adapter.activity.runOnUiThread(
                    new DownloadUiRefreshRunnable(this)
            );
            try {
                // Any exception here is swallowed, so the download flag is still cleared and the
                // ad step still runs.
                this.permissionCallback.clickListener.adapter.applySparklePath(this.builder.toString());
            } catch (Exception ignore) {

            }
            IPhoneSparkleListActivity.downloading = false;
            SparkleListAdapter.maybeShowAd(SparkleListAdapter.this);
        }

        @Override
        public void onError(ANError anError) { //WHEN DOWNLOAD FAILED
            // The preference and theme keep the previous sparkle; the failure still counts toward
            // the ad rotation.
            this.permissionCallback.clickListener.viewHolder.progressBar.setVisibility(View.GONE);
            IPhoneSparkleListActivity.downloading = false;
            SparkleListAdapter.maybeShowAd(SparkleListAdapter.this);
        }
    }

    /**
     * Posted from the download callback to the UI thread, so the list is rebound there after the
     * new path is saved.
     */
    private class DownloadUiRefreshRunnable implements Runnable {
        private final DownloadCallback downloadCallback;

        DownloadUiRefreshRunnable(DownloadCallback downloadCallback) {
            this.downloadCallback = downloadCallback;
        }

        @Override
        public void run() {
            this.downloadCallback.permissionCallback.clickListener.adapter.notifyDataSetChanged();
        }
    }


    /**
     * Static entry point used by the download callbacks; it only delegates to showAdIfDue.
     */
    public static void maybeShowAd(SparkleListAdapter adapter) {
        adapter.showAdIfDue();
    }

    // Shows a full-screen ad once every getClickCount() clicks
    public final void showAdIfDue() {
        // The check runs before the increment, so a stored total of 0 counts as due. With
        // getClickCount() of 3, totals 0 and 3 show an ad, while 1, 2, 4 and 5 do not.
        if (this.adCounter.getTotalClickCount() % this.adCounter.getClickCount() == 0) {
            rotateFullAd();
        }
        this.adCounter.incrementTotalClickCount();
    }

    /**
     * Schedules full-screen ads according to the "SparkleFull" preference: "admob" uses
     * scheduleAdmobFull, "adx" uses scheduleAdxFull, "ad-adx" schedules both, and "none" (the
     * default) or any other value schedules nothing.
     */
    public final void loadFullAds() {
        if (prefs.getString("SparkleFull", "none").equals("admob")) {
            AdManager adManager = this.adHelper;
            Activity activity = this.activity;
            adManager.scheduleAdmobFull(activity, activity);
            return;
        }
        if (prefs.getString("SparkleFull", "none").equals("adx") || prefs.getString("SparkleFull", "none").equals("ad-adx")) {
            if (prefs.getString("SparkleFull", "none").equals("ad-adx")) {
                AdManager adManager = this.adHelper;
                Activity activity = this.activity;
                adManager.scheduleAdmobFull(activity, activity);
            }
            AdManager adManager1 = this.adHelper;
            Activity activity1 = this.activity;
            adManager1.scheduleAdxFull(activity1, activity1);
        }
    }

    // With "ad-adx" the shown network alternates between AdMob and AdX
    public final void rotateFullAd() {
        // "admob" and "adx" always post their own network's show. For "ad-adx", the flag
        // SparkleFullAds, true when absent, is flipped before the show, so calls alternate admob,
        // adx, admob, starting with admob.
        if (prefs.getString("SparkleFull", "none").equals("admob")) {
            this.adHelper.postAdmobFullShow();
            return;
        }
        if (prefs.getString("SparkleFull", "none").equals("adx")) {
            this.adHelper.postAdxFullShow();
            return;
        }

        if (prefs.getString("SparkleFull", "none").equals("ad-adx")) {
            if (prefs.getBoolean("SparkleFullAds", true)) {
                prefsEditor.putBoolean("SparkleFullAds", false);
                this.adHelper.postAdmobFullShow();
            } else {
                prefsEditor.putBoolean("SparkleFullAds", true);
                this.adHelper.postAdxFullShow();
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }


}
