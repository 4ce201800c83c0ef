/*
 * Shows the animation choices as image tiles in a RecyclerView and applies the chosen one to the
 * current keyboard theme. The constructor seeds the "anim_path_tmp" preference from the theme's
 * saved animation, and onBindViewHolder ticks the tile whose name matches it. Taps go to
 * AnimationItemClickListener and then AnimationPermissionCallback. That callback either reuses an
 * unpacked folder through applyAnimationPath or downloads the archive, which applyAnimation then
 * unpacks. The static IPhoneAnimationListActivity.isDownloading flag keeps a new download from
 * starting while one runs.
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

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.bumptech.glide.Glide;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.google.gson.Gson;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneAnimationListActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.KeyboardThemeAddOn;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.zentelin.keyboard.iphonekeyboard.models.SoundItem;

import app.util.ThemeSettings;
import storage.AppPrefs;
import storage.ThemePaths;

import archive.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONObject;

public class AnimationListAdapter extends RecyclerView.Adapter<AnimationListAdapter.AnimationViewHolder> {
    /**
     * Row data; index 0 is the off entry, which is drawn from a built-in drawable and never
     * downloaded.
     */
    public ArrayList<SoundItem> animationItems;
    public Activity activity;
    public KeyboardThemeAddOn theme;
    /**
     * Shared with the click and download callbacks, which write "anim_path_tmp" through it into
     * the default preferences.
     */
    public SharedPreferences.Editor prefsEditor;
    public SharedPreferences prefs;
    public AdManager adManager;
    /**
     * Click counters that checkAdCounter reads to decide when a full-screen ad is posted.
     */
    public AppPrefs adCounter;
    /**
     * Folder that downloaded archives and unpacked animations go into; AnimationPermissionCallback
     * creates it if it is missing.
     */
    public File animationDir;

    public AnimationListAdapter(Activity activity, ArrayList<SoundItem> animationItems) {
        this.activity = activity;
        this.animationItems = animationItems;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
        prefsEditor = this.prefs.edit();
        adManager = new AdManager(this.activity);
        this.adCounter = new AppPrefs(this.activity);
        // The flag is static, so it is reset here; otherwise a value left from an earlier adapter
        // would make every tap show the wait message.
        IPhoneAnimationListActivity.isDownloading = false;
        final String animationsPath = ThemePaths.getAnimationsPath();
        this.animationDir = new File(animationsPath + "/");
        // Current theme; its id keys every animation setting this class reads and writes.
        this.theme = MyKeyboardApplication.getKeyboardThemeFactory(this.activity).currentAddOn();
        final String themeAnimation = ThemeSettings.getThemeAnimation(this.activity, this.theme.getId().toString());
        if (!themeAnimation.equals("")) {
            String s;
            // Keeps only the last path segment so it matches item names in onBindViewHolder:
            // "/anims/snow" becomes "snow", while a bare "snow" is kept as is.
            if (themeAnimation.contains("/")) {
                s = themeAnimation.substring(themeAnimation.lastIndexOf("/") + 1);
            } else {
                s = themeAnimation;
            }
            PrefUtils.putString2(this.activity, "anim_path_tmp", s);
        } else {
            PrefUtils.putString2(this.activity, "anim_path_tmp", "");
        }
    }

    @NonNull
    @Override
    public AnimationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AnimationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.iphone_item_soundlist, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AnimationViewHolder holder, @SuppressLint("RecyclerView") final int n) {
        // Both values default to "", so a failed lookup still reaches the comparison. In that case
        // an item and a stored value that are both empty count as a match, and the tile gets the
        // tick.
        String name = "";
        String name2 = "";
        try {
            name = this.animationItems.get(n).getName();
        } catch (Exception ignored) {

        }
        try {
            // The stored value may be a full folder path (after a download) or a bare name (from
            // the constructor); both reduce to the last segment.
            name2 = this.prefs.getString("anim_path_tmp", "");
            if (name2.contains("/")) {
                name2 = name2.substring(name2.lastIndexOf("/") + 1);
            }
        } catch (Exception ignored) {
        }
        if (name.equalsIgnoreCase(name2)) {
            holder.tickImage.setVisibility(View.VISIBLE);
        } else {
            holder.tickImage.setVisibility(View.GONE);
        }
        // Position 0 is the off entry: it gets a fixed drawable and its download bar stays hidden.
        if (n == 0) {
            Glide.with(this.activity)
                    .load(R.drawable.off_effect)
                    .placeholder(R.drawable.load_placeholder)
                    .into(holder.image);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            Glide.with(this.activity)
                    .load(this.animationItems.get(n).getThumbnailUrl())
                    .placeholder(R.drawable.load_placeholder)
                    .into(holder.image);
        }
        // A new listener is bound on every bind, so the position and holder it carries match the
        // current row.
        holder.image.setOnClickListener(new AnimationItemClickListener(this, n, holder));
    }

    @Override
    public int getItemCount() {
        return this.animationItems.size();
    }

    /**
     * Schedules full-screen ads by the "AnimationFull" setting, and "ad-adx" schedules both kinds
     * because showAdAlternating may post either. Any other value, including the default "none",
     * does nothing.
     */
    public final void showFullAd() {
        if (this.prefs.getString("AnimationFull", "none").equals("admob")) {
            this.adManager.scheduleAdmobFull(this.activity, this.activity);
        } else if (this.prefs.getString("AnimationFull", "none").equals("adx")) {
            this.adManager.scheduleAdxFull(this.activity, this.activity);
        } else if (this.prefs.getString("AnimationFull", "none").equals("ad-adx")) {
            this.adManager.scheduleAdmobFull(this.activity, this.activity);
            this.adManager.scheduleAdxFull(this.activity, this.activity);
        }
    }

    /**
     * Posts an ad when the running total is a multiple of the click count, then counts this event.
     * With a count of 3, totals 0, 3 and 6 post an ad, while 1, 2, 4 and 5 do not. It is called
     * after each animation download finishes or fails.
     */
    public final void checkAdCounter() {
        if (this.adCounter.getTotalClickCount() % this.adCounter.getClickCount() == 0) {
            this.showAdAlternating();
        }
        this.adCounter.incrementTotalClickCount();
    }

    /**
     * Posts the ad kind named by "AnimationFull". In "ad-adx" mode the "AnimationFullAds" flag,
     * true when unset, picks admob first and then flips, so successive calls go admob, adx, admob.
     */
    public final void showAdAlternating() {
        if (this.prefs.getString("AnimationFull", "none").equals("admob")) {
            this.adManager.postAdmobFullShow();
        } else if (this.prefs.getString("AnimationFull", "none").equals("adx")) {
            this.adManager.postAdxFullShow();
        } else if (this.prefs.getString("AnimationFull", "none").equals("ad-adx")) {
            // Switches between the two ad networks on every show
            if (prefs.getBoolean("AnimationFullAds", true)) {
                prefsEditor.putBoolean("AnimationFullAds", false);
                adManager.postAdmobFullShow();
            } else {
                prefsEditor.putBoolean("AnimationFullAds", true);
                adManager.postAdxFullShow();
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    /**
     * Unpacks the archive downloaded for item i, deletes it and applies the resulting folder. The
     * archive is looked up by the item's name, while the folder comes from the download URL, so
     * the two must agree. For example, a name "snow" with a URL ending in "/snow.zip" unzips
     * "snow.zip" into the animations folder and applies the animations path plus "/snow".
     */
    public void applyAnimation(final AnimationViewHolder animationViewHolder, final int i) {
        final StringBuilder sb = new StringBuilder();
        try {
            new ZipUtils();
            sb.append(this.animationDir.getAbsolutePath());
            sb.append("/");
            sb.append(this.animationItems.get(i).getName());
            sb.append(".zip");
            // Any failure here is swallowed, so the archive is still deleted and the steps below
            // still run.
            ZipUtils.unzip(sb.toString(), this.animationDir.getAbsolutePath(), "");
        } catch (Exception ignored) {
        }
        // The archive is removed whether or not unzipping worked; if no folder resulted, a later
        // tap finds none and downloads again.
        new File(sb.toString()).delete();
        animationViewHolder.progressBar.setVisibility(View.GONE);
        final StringBuilder sb2 = new StringBuilder();
        sb2.append(ThemePaths.getAnimationsPath());
        // Folder named after the downloaded file, without its extension
        sb2.append(this.animationItems.get(i).getDownloadUrl().substring(this.animationItems.get(i).getDownloadUrl().lastIndexOf(47), this.animationItems.get(i).getDownloadUrl().lastIndexOf(46)));
        // Stores the full folder path; onBindViewHolder cuts it down to the last segment when
        // placing the tick.
        PrefUtils.putString2(this.activity, "anim_path_tmp", sb2.toString());
        this.applyAnimationPath(sb2.toString());
        // Posted through runOnUiThread, so the list refresh runs on the UI thread whichever thread
        // called this method.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnimationListAdapter.this.notifyDataSetChanged();
            }
        });
        // Tells the running input method to reload its animation after the settings above are
        // saved.
        LatinIME.lIme.setAnimation();
    }

    /**
     * Saves s as the theme's animation path and sets animations enabled exactly when s is
     * non-empty. For themes with the "sdcard" sub-label it also rewrites animation_path in the
     * theme's resources JSON file and rebuilds the cached ThemePaths.themeSdCard from that JSON.
     */
    public void applyAnimationPath(final String s) {
        if (this.theme.subLabel.equals("sdcard")) {
            final String tag = this.theme.tag;
            try {
                final File file = new File(tag + ThemePaths.resourcesFileName);
                final FileInputStream fileInputStream = new FileInputStream(file);
                final FileChannel channel = fileInputStream.getChannel();
                // Maps the whole file read-only and decodes it with the platform default charset.
                final MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_ONLY, 0L, channel.size());
                final String string = Charset.defaultCharset().decode(map).toString();
                fileInputStream.close();
                final JSONObject jsonObject = new JSONObject(string);
                // Removing and then putting leaves a single animation_path key that holds s.
                jsonObject.remove("animation_path");
                jsonObject.put("animation_path", s);
                // The in-memory theme is rebuilt from the edited JSON before the file is written,
                // so both hold the same path.
                ThemePaths.themeSdCard = new Gson().fromJson(jsonObject.toString(), AThemeSdCard.class);
                AppUtils.writeTextFile(tag, jsonObject.toString(), ThemePaths.resourcesFileName);
                ThemeSettings.setAnimationPath(this.activity, s, this.theme.getId().toString());
            } catch (Exception ex) {
                Log.v("asd", ex.getMessage());
            }
        } else if (!s.equals("")) {
            ThemeSettings.setAnimationPath(this.activity, s, this.theme.getId().toString());
        } else {
            ThemeSettings.setAnimationPath(this.activity, "", this.theme.getId().toString());
        }
        ThemeSettings.setAnimationEnabled(this.activity, !s.equals(""), this.theme.getId().toString());
    }

    /**
     * Static entry points that the download and permission callbacks in this package call.
     */
    public static void checkAdCounterStatic(final AnimationListAdapter animationListAdapter) {
        animationListAdapter.checkAdCounter();
    }

    public static void showFullAdStatic(final AnimationListAdapter animationListAdapter) {
        animationListAdapter.showFullAd();
    }

    /**
     * One tile: the image, the selection tick and the circular bar that the progress listener
     * fills.
     */
    public class AnimationViewHolder extends RecyclerView.ViewHolder {
        public final CircleProgressBar progressBar;
        public ImageView image, tickImage;

        public AnimationViewHolder(View view) {
            super(view);
            tickImage = (ImageView) view.findViewById(R.id.imageTick);
            image = (ImageView) view.findViewById(R.id.iv_image);
            progressBar = (CircleProgressBar) view.findViewById(R.id.progress_download);
        }
    }
}
