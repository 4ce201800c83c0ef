/*
 * Lists keyboard effects as thumbnails and applies the tapped one to the current keyboard theme,
 * downloading its file first when it is not in the effects folder. The constructor reads the
 * theme's saved effect, cuts it to a bare name and stores it under "effect_new_path_tmp". Binding
 * compares each item's name with that value to show a tick, and tapping the ticked item only shows
 * a toast. Position 0 clears the effect without any download. applySelectedEffect records the
 * chosen name through ThemeSettings and, for a theme whose subLabel is "sdcard", also rewrites
 * that theme's resources JSON; its applyFailed flag decides whether the tick moves. Downloads are
 * serialized through the activity's static isDownloading flag, and ads keyed by "Effect1Full" are
 * scheduled at download start and shown through a click counter at the end.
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

import com.zentelin.keyboard.iphonekeyboard.other.IPhoneKeyboardSwitcher2;
import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.downloader.Progress;
import com.google.gson.Gson;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneNewEffectsActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.KeyboardThemeAddOn;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneLanguageInfo;
import com.telvavo.PermissionHelper;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import app.util.ThemeSettings;
import com.downloader.OnDownloadListener;
import com.downloader.OnCancelListener;
import com.downloader.Error;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import org.json.JSONObject;
import storage.AppPrefs;
import storage.ThemePaths;

public class EffectListAdapter2 extends RecyclerView.Adapter<EffectListAdapter2.EffectViewHolder> {

    /**
     * Folder for downloaded effect files; it is created on the first granted tap if missing.
     */
    public File effectsDir;
    /**
     * Index 0 is the no-effect entry: it gets a fixed thumbnail, and tapping it clears the effect;
     * other items give a thumbnail through getNativeName and a download URL through getFlagUrl.
     */
    public ArrayList<IPhoneLanguageInfo> effects;
    public Activity activity;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Input to applySelectedEffect: empty to clear, otherwise a file name with extension, which
     * the non-sdcard path cuts at its last dot.
     */
    public String effectFileName;
    /**
     * The theme current at construction; every effect write targets its id.
     */
    public KeyboardThemeAddOn theme;
    public AdManager adManager;
    public AppPrefs adCounter;
    /**
     * Set to true only when the sdcard branch throws; it is read right after each apply call to
     * decide whether the stored name, and so the tick, changes.
     */
    private boolean applyFailed;

    public EffectListAdapter2(Activity activity, ArrayList<IPhoneLanguageInfo> effects) {
        this.activity = activity;
        this.effects = effects;

        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        this.prefsEditor = this.prefs.edit();
        effectsDir = new File(ThemePaths.getEffectNewPath() + "/");
        // Clears the static download flag so one left raised by an earlier screen does not block
        // taps.
        IPhoneNewEffectsActivity.isDownloading = false;
        adManager = new AdManager(activity);
        adCounter = new AppPrefs(activity);
        theme = MyKeyboardApplication.getKeyboardThemeFactory(activity).currentAddOn();
        String currentEffect = ThemeSettings.getThemeEffect(activity, theme.getId().toString());
        if (currentEffect.equals(""))
            PrefUtils.putString2(activity, "effect_new_path_tmp", "");
        else {
            // Keep only the file name without directory and extension
            int lastIndex = 0;
            // With a slash, the name starts after the last one, so "effects/fire.gif" becomes
            // "fire".
            if (currentEffect.contains("/")) {
                lastIndex = currentEffect.lastIndexOf("/");
                lastIndex = lastIndex + 1;
            } else if (!currentEffect.contains(".")) {
                PrefUtils.putString2(activity, "effect_new_path_tmp", currentEffect);
                return;
            }
            // With no slash the name starts at 0, so "fire.gif" becomes "fire"; a dot must follow
            // the last slash for this substring to succeed.
            currentEffect = currentEffect.substring(lastIndex, currentEffect.lastIndexOf("."));
            PrefUtils.putString2(activity, "effect_new_path_tmp", currentEffect);
        }
    }

    @NonNull
    @Override
    public EffectViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated without attaching to the parent; the RecyclerView attaches the row itself.
        return new EffectViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.iphone_item_effectlist, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    // Shows an ad once every configured number of clicks
    public final void countAndShowAd() {
        // Same interval rule as the counter elsewhere: with a count of 4, totals 0, 4 and 8 show
        // an ad, checked before the increment.
        if (adCounter.getTotalClickCount() % adCounter.getClickCount() == 0)
            showAdByPreference();
        adCounter.incrementTotalClickCount();
    }

    /**
     * Schedules the full-screen ad for the network in "Effect1Full"; "ad-adx" schedules both so
     * either can be shown later.
     */
    public final void showFullScreenAd() {
        if (prefs.getString("Effect1Full", "none").equals("admob"))
            adManager.scheduleAdmobFull(activity, activity);
        if (prefs.getString("Effect1Full", "none").equals("adx"))
            adManager.scheduleAdxFull(activity, activity);
        if (prefs.getString("Effect1Full", "none").equals("ad-adx")) {
            adManager.scheduleAdmobFull(activity, activity);
            adManager.scheduleAdxFull(activity, activity);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final EffectViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        RequestManager with = Glide.with(this.activity);

        // Position 0 uses the built-in default image and hides progress; other positions load
        // getNativeName as the image source.
        if (position == 0) {
            with.load(R.drawable.font_default_small).placeholder(R.drawable.load_placeholder).into(holder.thumbnail);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            with.load(this.effects.get(position).getNativeName()).placeholder(R.drawable.load_placeholder).into(holder.thumbnail);
        }

        // The tick marks the item whose name equals the stored effect name, so once a tap changes
        // that preference, a full rebind moves the tick.
        if (this.effects.get(position).getName().equals(this.prefs.getString("effect_new_path_tmp", "")))
            holder.tickIcon.setVisibility(View.VISIBLE);
        else
            holder.tickIcon.setVisibility(View.GONE);


        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preference is read at click time, so changes made after binding are seen.
                if (effects.get(position).getName().equals(EffectListAdapter2.this.prefs.getString("effect_new_path_tmp", ""))) {
                    Toast.makeText(EffectListAdapter2.this.activity, "Already applied..!", Toast.LENGTH_SHORT).show();
                } else if (position == 0) {
                    EffectListAdapter2.this.effectFileName = "";
                    applySelectedEffect();
                    // The stored name moves only when applying succeeded; on failure the old tick
                    // stays.
                    if (!applyFailed)
                        PrefUtils.putString2(EffectListAdapter2.this.activity, "effect_new_path_tmp", "");
                    // A full rebind redraws both the old and the new tick rows.
                    EffectListAdapter2.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EffectListAdapter2.this.notifyDataSetChanged();
                        }
                    });
                } else {
                    PermissionHelper.requestPermissions(0, activity, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            if (!effectsDir.exists())
                                effectsDir.mkdir();
                            // Keeps the URL part after the last slash, e.g. ".../fx/snow.gif"
                            // gives "snow.gif"; with no slash, lastIndexOf gives -1 and the whole
                            // string is kept.
                            String flagName = effects.get(position).getFlagUrl();
                            final String fileName = flagName.substring(flagName.lastIndexOf("/") + 1);
                            StringBuilder builder = new StringBuilder();
                            builder.append(effectsDir.getAbsolutePath());
                            builder.append("/");
                            builder.append(fileName);
                            File file = new File(builder.toString());
                            // Checked only after permission is granted, so a tap during a download
                            // still goes through the permission request before the toast.
                            if (IPhoneNewEffectsActivity.isDownloading) {
                                Toast.makeText(EffectListAdapter2.this.activity, "Please Wait! Download In Progress!", Toast.LENGTH_SHORT).show();
                                return;
                            } else if (!file.exists()) {
                                holder.progressBar.setVisibility(View.VISIBLE);
                                String flagUrl = effects.get(position).getFlagUrl();
                                String absolutePath = effectsDir.getAbsolutePath();
                                // The static flag is raised before the download starts so other
                                // taps see it.
                                IPhoneNewEffectsActivity.isDownloading = true;
                                showFullScreenAd();
                                // The start, pause and cancel callbacks are empty; only progress,
                                // error and completion change state.
                                PRDownloader.download(flagUrl, absolutePath, fileName).build().setOnStartOrResumeListener(new OnStartOrResumeListener() {
                                    @Override
                                    public void onStartOrResume() {
                                    }
                                }).setOnPauseListener(new OnPauseListener() {
                                    @Override
                                    public void onPause() {
                                    }
                                }).setOnCancelListener(new OnCancelListener() {
                                    @Override
                                    public void onCancel() {
                                    }
                                }).setOnProgressListener(new OnProgressListener() {
                                    @Override
                                    public void onProgress(Progress progress) {
                                        // Percentage of bytes received, e.g. 300 of 1200 bytes
                                        // gives 25.
                                        int i = (int) ((progress.currentBytes * 100) / progress.totalBytes);
                                        holder.progressBar.setProgress(i);
                                    }
                                }).start(new OnDownloadListener() {
                                    @Override
                                    public void onError(Error error) {
                                        // On error the flag is cleared and the attempt counts
                                        // toward the ad interval; the stored effect and tick stay
                                        // as they were.
                                        IPhoneNewEffectsActivity.isDownloading = false;
                                        countAndShowAd();
                                    }

                                    @Override
                                    public void onDownloadComplete() {
                                        // Completion runs the same apply steps as the else branch
                                        // below, using the downloaded file name.
                                        holder.progressBar.setVisibility(View.GONE);
                                        EffectListAdapter2.this.effectFileName = fileName;
                                        applySelectedEffect();
                                        if (!applyFailed)
                                            PrefUtils.putString2(activity, "effect_new_path_tmp", effects.get(position).getName());
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                EffectListAdapter2.this.notifyDataSetChanged();
                                            }
                                        });
                                        IPhoneNewEffectsActivity.isDownloading = false;
                                        countAndShowAd();
                                    }
                                });
                                return;
                            } else {
                                // The file is already present: it is applied at once, with no
                                // download and no ad scheduling.
                                EffectListAdapter2.this.effectFileName = fileName;
                                applySelectedEffect();
                                if (!applyFailed)
                                    PrefUtils.putString2(activity, "effect_new_path_tmp", effects.get(position).getName());
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                });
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
     * Applies effectFileName to the current theme. For an sdcard theme it reads the resources JSON
     * at the theme's tag, replaces effect_new_path, reparses the JSON into ThemePaths.themeSdCard,
     * writes it back, stores the name and refreshes the keyboard. Other themes only store the
     * name, cut before its last dot. When nothing fails, the effect is marked enabled exactly when
     * the name is non-empty.
     */
    public void applySelectedEffect() {
        JSONObject resourceJson;
        String jsonStr;
        File resourcesFile;
        // Reset on each call so an earlier failure does not stop later taps from moving the tick.
        applyFailed = false;
        if (this.theme.subLabel.equals("sdcard")) {
            String theme_tag = this.theme.tag;
            try {
                resourcesFile = new File(theme_tag + ThemePaths.resourcesFileName);
                FileInputStream resourcesInputStream = new FileInputStream(resourcesFile);
                FileChannel channel = resourcesInputStream.getChannel();
                // Maps the whole file read-only and decodes it with the platform default charset.
                MappedByteBuffer byteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
                jsonStr = Charset.defaultCharset().decode(byteBuffer).toString();
                resourcesInputStream.close();
                resourceJson = new JSONObject(jsonStr);
                // For sdcard themes the stored value keeps its file extension, unlike the branch
                // below.
                resourceJson.remove("effect_new_path");
                resourceJson.put("effect_new_path", this.effectFileName);
                // Keeps the in-memory theme in ThemePaths.themeSdCard matched with the JSON
                // written next.
                ThemePaths.themeSdCard = new Gson().fromJson(resourceJson.toString(), AThemeSdCard.class);
                AppUtils.writeTextFile(theme_tag, resourceJson.toString(), ThemePaths.resourcesFileName);
                ThemeSettings.setThemeEffect(this.activity, this.effectFileName, this.theme.getId().toString());
                // The keyboard is refreshed only after the file and settings are updated, so it
                // sees the new effect.
                IPhoneKeyboardSwitcher2.getInstance().refreshTheme();
            } catch (Exception e) {
                // A failure skips the remaining sdcard steps and the enabled flag below.
                Log.v("asd", String.valueOf(e.getMessage()), e);
                applyFailed = true;
                return;
            }
        } else if (!this.effectFileName.equals("")) {
            // Strips the extension, e.g. "snow.gif" becomes "snow"; a name without a dot gives -1
            // here and substring throws.
            int lastIndex = this.effectFileName.lastIndexOf(".");
            String tmp1 = this.effectFileName.substring(0, lastIndex);
            effectFileName = tmp1;
            ThemeSettings.setThemeEffect(this.activity, tmp1, this.theme.getId().toString());
        } else
            ThemeSettings.setThemeEffect(this.activity, "", this.theme.getId().toString());
        // The enabled flag follows the name: false after position 0 clears it, true after any
        // named effect.
        ThemeSettings.setEffectEnabled(this.activity, !this.effectFileName.equals(""), this.theme.getId().toString());
    }

    /**
     * Shows the scheduled ad for the network in "Effect1Full"; with "ad-adx" it alternates on
     * "Effect1FullAds", which defaults to true, so "admob" goes first.
     */
    public final void showAdByPreference() {
        if (prefs.getString("Effect1Full", "none").equals("admob"))
            adManager.postAdmobFullShow();
        if (prefs.getString("Effect1Full", "none").equals("adx"))
            adManager.postAdxFullShow();
        if (prefs.getString("Effect1Full", "none").equals("ad-adx")) {
            if (prefs.getBoolean("Effect1FullAds", true)) {
                prefsEditor.putBoolean("Effect1FullAds", false);
                adManager.postAdmobFullShow();
            } else {
                prefsEditor.putBoolean("Effect1FullAds", true);
                adManager.postAdxFullShow();
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    /**
     * Caches the row's thumbnail, tick and progress views, found once per inflated row.
     */
    public class EffectViewHolder extends RecyclerView.ViewHolder {
        public final CircleProgressBar progressBar;
        public ImageView thumbnail;
        public ImageView tickIcon;

        public EffectViewHolder(@NonNull View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.iv_image);
            this.tickIcon = itemView.findViewById(R.id.imageTick);
            progressBar = itemView.findViewById(R.id.progress_download);
        }
    }
}
