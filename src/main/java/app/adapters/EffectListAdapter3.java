/*
 * Shows a grid of downloadable keyboard effects, ticks the one applied to the current theme, and
 * on a tap either clears the effect (row 0), applies an effect folder already on disk, or
 * downloads its zip, unzips it and applies it. The applied item's name is kept in the
 * "old_effect_tmp" preference, which binding and the click listener compare against and which the
 * constructor seeds from the theme's stored effect path. A static isDownloading flag on the list
 * activity allows one download at a time. It is set before a download starts and cleared after
 * install, failed unzip or download error. Applying stores the folder path in ThemeSettings under
 * the current theme id, and for sdcard themes also rewrites the theme's resources JSON. Installs
 * and failed downloads feed a click counter that shows a fullscreen ad every so many clicks.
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

import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.bumptech.glide.Glide;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.downloader.Progress;
import com.google.gson.Gson;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneEffectListActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.KeyboardThemeAddOn;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.zentelin.keyboard.iphonekeyboard.models.EffectItem;
import com.telvavo.PermissionHelper;

import app.util.ThemeSettings;
import archive.ZipUtils;
import com.downloader.OnDownloadListener;
import com.downloader.Error;
import com.downloader.PRDownloader;
import com.downloader.OnCancelListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import storage.AppPrefs;
import storage.ThemePaths;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONObject;

public class EffectListAdapter3 extends RecyclerView.Adapter<EffectListAdapter3.EffectViewHolder>{

    public Activity activity;
    public final SharedPreferences prefs;
    public final SharedPreferences.Editor prefsEditor;
    /**
     * Row 0 is handled as the "no effect" entry. Every other item's name doubles as its folder
     * name and zip file name.
     */
    public ArrayList<EffectItem> items;
    public AdManager adManager;
    /**
     * Each effect unpacks to effectDir/<name>, and its archive is downloaded as
     * effectDir/<name>.zip next to it.
     */
    public File effectDir;
    /**
     * Counts tracked clicks so that trackClickAndAd can show an ad every getClickCount() clicks.
     */
    public AppPrefs clickCounter;
    /**
     * Captured once here. Every apply in this adapter writes to this theme's id, even if the
     * active theme changes while the list is open.
     */
    public KeyboardThemeAddOn theme;

    public EffectListAdapter3(Activity activity, ArrayList<EffectItem> items){
        this.activity = activity;
        this.items = items;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefsEditor = prefs.edit();
        adManager = new AdManager(activity);
        clickCounter = new AppPrefs(activity);
        effectDir = new File(ThemePaths.getEffectPath()+"/");
        // Clears the shared flag on creation, so a flag still set from an earlier list does not
        // block taps in this one.
        IPhoneEffectListActivity.isDownloading = false;

        theme = MyKeyboardApplication.getKeyboardThemeFactory(activity).currentAddOn();

        // The stored value may be a full folder path. Only its last segment is kept, because rows
        // are matched by name. For example, "/root/effects/snow" becomes "snow", a bare "snow" is
        // kept as is, and "" stays "".
        String old = ThemeSettings.getEffectPath(activity, theme.getId().toString());
        if(old.equals(""))
            PrefUtils.putString2(activity, "old_effect_tmp", "");
        else{
            if(old.contains("/")){
                old = old.substring(old.lastIndexOf("/")+1);
                PrefUtils.putString2(activity, "old_effect_tmp", old);
            }
            else {
                PrefUtils.putString2(activity, "old_effect_tmp", old);
            }
        }
    }

    /**
     * The static forwarders below let the nested listener classes reach the preferences and ad
     * methods of the adapter they hold.
     */
    public static SharedPreferences getPrefs(EffectListAdapter3 adapter) {
        return adapter.prefs;
    }

    public static void requestFullscreenAd(EffectListAdapter3 adapter) {
        adapter.showFullscreenAd();
    }

    public static void trackClick(EffectListAdapter3 adapter) {
        adapter.trackClickAndAd();
    }

    /**
     * The modulo test runs before the increment, so the count of 0 triggers an ad. With a click
     * set of 3, the ad rotates on counts 0, 3 and 6. A click set of 0 would make the modulo throw
     * ArithmeticException.
     */
    public final void trackClickAndAd() {
        int clicks = clickCounter.getTotalClickCount();
        int clickSet = clickCounter.getClickCount();
        if(clicks%clickSet==0) {
            rotateAds();
        }
        clickCounter.incrementTotalClickCount();
    }

    /**
     * The "EffectFull" preference picks the ad network, and any value other than the three checked
     * shows nothing. For "ad-adx", the "EffectFullAds" flag alternates the networks. It defaults
     * to true, so AdMob goes first, and the flag is flipped and saved before the next call.
     */
    public final void rotateAds(){
        if (prefs.getString("EffectFull", "none").equals("admob")) {
            adManager.postAdmobFullShow();
        } else if (prefs.getString("EffectFull", "none").equals("adx")) {
            adManager.postAdxFullShow();
        } else if (prefs.getString("EffectFull", "none").equals("ad-adx")) {
            if (prefs.getBoolean("EffectFullAds", true)) {
                prefsEditor.putBoolean("EffectFullAds", false);
                adManager.postAdmobFullShow();
            } else {
                prefsEditor.putBoolean("EffectFullAds", true);
                adManager.postAdxFullShow();
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    /**
     * Called just before a download starts. For "ad-adx" it prepares both networks, because
     * rotateAds may post either one depending on the alternation flag.
     */
    public final void showFullscreenAd() {
        if (prefs.getString("EffectFull", "none").equals("admob")) {
            adManager.scheduleAdmobFull(activity, activity);

        } else if (prefs.getString("EffectFull", "none").equals("adx")) {
            adManager.scheduleAdxFull(activity, activity);

        } else if (prefs.getString("EffectFull", "none").equals("ad-adx")) {
            adManager.scheduleAdmobFull(activity, activity);
            adManager.scheduleAdxFull(activity, activity);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(@NonNull final EffectViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // The tick marks the row whose name equals the recorded applied effect. Every row is
        // checked on each bind, so a recycled holder never keeps a stale tick.
        if(items.get(position).getName().equals(prefs.getString("old_effect_tmp", ""))){
            holder.tickIcon.setVisibility(View.VISIBLE);
        }
        else{
            holder.tickIcon.setVisibility(View.GONE);
        }

        // Row 0 always shows the fixed "off" image and hides its progress bar, since nothing is
        // downloaded for it.
        if(position==0){
            Glide.with(activity)
                    .load(R.drawable.off_effect)
                    .placeholder(R.drawable.load_placeholder)
                    .into(holder.thumbnail);
            holder.progressBar.setVisibility(View.GONE);
        }
        else {
            Glide.with(activity)
                    .load(items.get(position).getPreview())
                    .placeholder(R.drawable.load_placeholder)
                    .into(holder.thumbnail);
        }

        // The listener captures this bind's position and holder. Download progress and install
        // therefore report to this holder.
        holder.thumbnail.setOnClickListener(new EffectClickListener(this, position, holder));
    }



    @NonNull
    @Override
    public EffectViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        return new EffectViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.iphone_item_effectlist, viewGroup, false));
    }

    public static class EffectViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public ImageView tickIcon;
        public final CircleProgressBar progressBar;

        public EffectViewHolder(View view){
            super(view);
            thumbnail = view.findViewById(R.id.iv_image);
            tickIcon = view.findViewById(R.id.imageTick);
            progressBar = view.findViewById(R.id.progress_download);
        }
    }

    /**
     * Runs after the download completes. The zip is deleted whether unzipping succeeds or fails.
     * On failure the flag is cleared and the method returns without applying anything, so the next
     * tap downloads again.
     */
    @SuppressLint("WrongConstant")
    public void installEffect(final EffectViewHolder holder, final int position){
        try {
            new ZipUtils().unzip(effectDir.getAbsolutePath() + "/" + items.get(position).getName() + ".zip", effectDir.getAbsolutePath(), "");
        }catch (Exception e){
            new File(effectDir.getAbsolutePath() + "/" + items.get(position).getName() + ".zip").delete();
            holder.progressBar.setVisibility(View.GONE);
            IPhoneEffectListActivity.isDownloading = false;
            Toast.makeText(activity, "Install failed! Please try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        new File(effectDir.getAbsolutePath() + "/" + items.get(position).getName() + ".zip").delete();

        holder.progressBar.setVisibility(View.GONE);

        // The applied path is effectDir/<name>, which is the same folder the click listener checks
        // for existence to skip downloading.
        String id = items.get(position).getName();
        String path = effectDir.getAbsolutePath() + "/" + id;
        applyEffectPath(path);
        PrefUtils.putString2(activity, "old_effect_tmp", id);
        // The refresh is posted through runOnUiThread so the tick moves to the new row whichever
        // thread called this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });

        // The flag is cleared only after apply and refresh, so another tap cannot start a download
        // while this install is still being recorded.
        IPhoneEffectListActivity.isDownloading = false;
        trackClickAndAd();

    }

    /**
     * Takes the effect folder path, or "" to turn effects off. For sdcard themes, tag holds the
     * theme folder. Its resources JSON is read, its "effect_path" is replaced, the result is
     * parsed into ThemePaths.themeSdCard, and it is written back. If any step throws, the
     * exception is only logged and ThemeSettings is not updated in that branch. The global
     * preference and the enabled flag below are still written.
     */
    public void applyEffectPath(String effectId) {
        if (theme.subLabel.equals("sdcard")) {
            String themePath = theme.tag;
            try {
                File file = new File(themePath + ThemePaths.resourcesFileName);
                FileInputStream stream = new FileInputStream(file);
                FileChannel fc = stream.getChannel();
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                // The whole file is memory-mapped and decoded with the platform default charset
                // into one JSON string.
                String jsonString = Charset.defaultCharset().decode(bb).toString();
                stream.close();
                JSONObject obj = new JSONObject(jsonString);
                obj.remove("effect_path");
                obj.put("effect_path", effectId);
                Gson gson = new Gson();
                ThemePaths.themeSdCard = gson.fromJson(obj.toString(), AThemeSdCard.class);
                AppUtils.writeTextFile(themePath, obj.toString(), ThemePaths.resourcesFileName);
                ThemeSettings.setEffectPath(activity, effectId, theme.getId().toString());
            } catch (Exception e) {
                Log.v("asd", e.getMessage());
            }
        } else if (!effectId.equals("")) {
            ThemeSettings.setEffectPath(activity, effectId, theme.getId().toString());
        } else {
            ThemeSettings.setEffectPath(activity, "", theme.getId().toString());
        }
        // Also kept under the global "effect_path" preference, apart from the per-theme setting.
        prefsEditor.putString("effect_path", effectId);
        prefsEditor.commit();
        // Effects count as enabled exactly when a non-empty path was applied.
        ThemeSettings.setEffectEnabled(activity,!effectId.equals(""), theme.getId().toString());
    }




    /**
     * Handles a tap on one row. A tap on the applied row is rejected, row 0 clears the effect at
     * once, and any other row requests storage permission and continues in
     * EffectPermissionCallback.onGranted.
     */
    public static class EffectClickListener implements View.OnClickListener {
        private final EffectListAdapter3 adapter;
        private final int position;
        private final EffectViewHolder holder;  // To store the holder for use in the PermissionCallback

        public EffectClickListener(EffectListAdapter3 adapter, int position, EffectViewHolder holder) {
            this.adapter = adapter;
            this.position = position;
            this.holder = holder;  // Store the holder to be used in the inner classes
        }

        @Override
        public void onClick(View v) {
            // Compares against the recorded name, so tapping the row already applied does nothing
            // beyond the toast.
            if (adapter.items.get(position).getName().equals(EffectListAdapter3.getPrefs(adapter).getString("old_effect_tmp", ""))) {
                Toast.makeText(adapter.activity, "Already applied..!", Toast.LENGTH_SHORT).show();
                return;
            }

            // Clearing needs no permission or download. It applies "", records "" and refreshes
            // the list.
            if (position == 0) {
                adapter.applyEffectPath("");
                PrefUtils.putString2(adapter.activity, "old_effect_tmp", "");
                adapter.activity.runOnUiThread(new ResetAdapterRunnable(this));
                return;
            }

            // If permission is denied, onDenied does nothing, so the tap has no effect.
            PermissionHelper.requestPermissions(0, adapter.activity, new EffectPermissionCallback(this), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        }

        // Permission callback to handle the success of the permission
        public static class EffectPermissionCallback implements PermissionHelper.PermissionCallback {
            /**
             * Carries the tapped row's adapter, position and holder into the permission result and
             * the download listeners.
             */
            private final EffectClickListener clickListener;

            public EffectPermissionCallback(EffectClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onGranted() {
                // Creates the effects folder if it is missing, so the download has a directory to
                // write into.
                if (!clickListener.adapter.effectDir.exists()) {
                    clickListener.adapter.effectDir.mkdir();
                }

                StringBuilder path = new StringBuilder();
                path.append(clickListener.adapter.effectDir.getAbsolutePath()).append("/");
                path.append(clickListener.adapter.items.get(clickListener.position).getName());

                // The check comes after permission is granted. A tap on any row while a download
                // is running only shows a toast.
                if (IPhoneEffectListActivity.isDownloading) {
                    Toast.makeText(clickListener.adapter.activity, "Please Wait! Download In Progress!", Toast.LENGTH_SHORT).show();
                    return;
                }

                File file = new File(path.toString());
                // Only the unpacked folder's existence is checked. An effect that was extracted
                // earlier is applied without any network use.
                if (!file.exists()) {
                    clickListener.holder.progressBar.setVisibility(View.VISIBLE);
                    String downloadUrl = clickListener.adapter.items.get(clickListener.position).getZipPath();
                    String dirPath = clickListener.adapter.effectDir.getAbsolutePath();
                    String id = clickListener.adapter.items.get(clickListener.position).getName();

                    // The flag is set before the download starts, so a second tap is rejected
                    // until install or onError clears it.
                    IPhoneEffectListActivity.isDownloading = true;
                    EffectListAdapter3.requestFullscreenAd(clickListener.adapter);

                    // Start download
                    PRDownloader.download(downloadUrl, dirPath, id + ".zip")
                            .build().setOnStartOrResumeListener(new DownloadStartListener(this))
                            .setOnPauseListener(new DownloadPauseListener(this))
                            .setOnCancelListener(new DownloadCancelListener(this))
                            .setOnProgressListener(new DownloadProgressListener(this))
                            .start(new EffectDownloadListener(this));
                } else {
                    // Applies the existing folder the same way installEffect does after unzipping:
                    // the full path, then the name.
                    String id = clickListener.adapter.items.get(clickListener.position).getName();
                    String path2 = clickListener.adapter.effectDir.getAbsolutePath();
                    clickListener.adapter.applyEffectPath(path2 + "/" + id);
                    PrefUtils.putString2(clickListener.adapter.activity, "old_effect_tmp", id);
                    clickListener.adapter.activity.runOnUiThread(new AdapterRefreshRunnable(this));
                }
            }

            @Override
            public void onDenied(boolean isDenied) {}

            /**
             * Completion hands off to installEffect with the tapped holder and position. On error,
             * the flag is cleared, the bar is hidden and the click still counts toward ads.
             */
            public static class EffectDownloadListener implements OnDownloadListener {
                private final EffectPermissionCallback permissionCallback;

                public EffectDownloadListener(EffectPermissionCallback permissionCallback) {
                    this.permissionCallback = permissionCallback;
                }

                @Override
                public void onDownloadComplete() {
                    EffectClickListener clickListener = permissionCallback.clickListener;
                    clickListener.adapter.installEffect(clickListener.holder, clickListener.position);
                }

                @Override
                public void onError(Error error) {
                    IPhoneEffectListActivity.isDownloading = false;
                    permissionCallback.clickListener.holder.progressBar.setVisibility(View.GONE);
                    Toast.makeText(permissionCallback.clickListener.adapter.activity, "Download failed! Please try again.", Toast.LENGTH_SHORT).show();
                    EffectListAdapter3.trackClick(permissionCallback.clickListener.adapter);
                }
            }

            /**
             * The start, pause and cancel listeners hold the callback but do nothing when they
             * fire.
             */
            public static class DownloadStartListener implements OnStartOrResumeListener {
                private final EffectPermissionCallback permissionCallback;

                public DownloadStartListener(EffectPermissionCallback permissionCallback) {
                    this.permissionCallback = permissionCallback;
                }

                @Override
                public void onStartOrResume() {}
            }

            public static class DownloadPauseListener implements OnPauseListener {
                private final EffectPermissionCallback permissionCallback;

                public DownloadPauseListener(EffectPermissionCallback permissionCallback) {
                    this.permissionCallback = permissionCallback;
                }

                @Override
                public void onPause() {}
            }

            public static class DownloadCancelListener implements OnCancelListener {
                private final EffectPermissionCallback permissionCallback;

                public DownloadCancelListener(EffectPermissionCallback permissionCallback) {
                    this.permissionCallback = permissionCallback;
                }

                @Override
                public void onCancel() {}
            }

            public static class DownloadProgressListener implements OnProgressListener {
                private final EffectPermissionCallback permissionCallback;

                public DownloadProgressListener(EffectPermissionCallback permissionCallback) {
                    this.permissionCallback = permissionCallback;
                }

                /**
                 * Converts bytes to a whole percent. For example, 512000 of 2048000 bytes gives
                 * 51200000 / 2048000 = 25.
                 */
                @Override
                public void onProgress(Progress progress) {
                    // Update progress bar
                    permissionCallback.clickListener.holder.progressBar.setProgress((int) (progress.currentBytes * 100 / progress.totalBytes));
                }
            }

            /**
             * Refreshes all rows after an existing folder is applied, so the tick moves to the
             * tapped row.
             */
            public static class AdapterRefreshRunnable implements Runnable {
                private final EffectPermissionCallback permissionCallback;

                public AdapterRefreshRunnable(EffectPermissionCallback permissionCallback) {
                    this.permissionCallback = permissionCallback;
                }

                @Override
                public void run() {
                    permissionCallback.clickListener.adapter.notifyDataSetChanged();
                }
            }
        }

        // Inner class for resetting the adapter
        public static class ResetAdapterRunnable implements Runnable {
            /**
             * Refreshes the list after row 0 clears the effect, which removes the tick from the
             * previously applied row.
             */
            private final EffectClickListener clickListener;

            public ResetAdapterRunnable(EffectClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void run() {
                clickListener.adapter.notifyDataSetChanged();
            }
        }
    }





}
