/*
 * Shows a grid of keyboard sounds and applies the tapped one to the current keyboard theme. Row 0
 * turns sound off with an empty path, and row 1 selects the bundled default. Every other row maps
 * to a file in the sound directory, which is downloaded on the first tap while the row shows its
 * progress. Applying a sound stores the path in the theme settings, and for themes whose subLabel
 * is "sdcard" also in the theme's JSON file. It also sets the global "sound_on" switch and records
 * a "sound_path_tmp" name, which onBindViewHolder compares with item names to place the tick; then
 * a preview plays through the shared SoundPool. A static flag on IPhoneSoundListActivity limits
 * downloads to one at a time, and full-screen ads are scheduled before a download and gated by a
 * click counter once it finishes or fails.
 */
package app.adapters;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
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
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.bumptech.glide.Glide;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.google.gson.Gson;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneSoundListActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.KeyboardThemeAddOn;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.zentelin.keyboard.iphonekeyboard.models.SoundItem;
import com.telvavo.PermissionHelper;

import storage.AppPrefs;
import storage.ThemePaths;
import app.util.ThemeSettings;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONObject;

public class SoundListAdapter2 extends RecyclerView.Adapter<SoundListAdapter2.SoundViewHolder> {


    /**
     * Name of the applied sound as read by the most recent bind; it is shared by all rows and used
     * by the click handlers to refuse reapplying the same sound.
     */
    public String currentSoundName;
    /**
     * Value handed to applySoundSetting: "" for off, "Default" for the bundled sound, otherwise
     * the absolute path of the downloaded file. It is set right before each call.
     */
    public String soundPath;

    public Activity activity;
    public ArrayList<SoundItem> sounds;
    public SoundPool soundPool;
    /**
     * Id returned by the latest soundPool.load; the load-complete listener plays this id.
     */
    public int soundId;


    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    public AdManager adManager;
    public AppPrefs adCounter;
    public File soundDirectory;

    public KeyboardThemeAddOn keyboardTheme;


    public SoundListAdapter2(Activity mActivity, ArrayList<SoundItem> mSounds) {
        this.activity = mActivity;
        this.sounds = mSounds;
        this.soundPool = new SoundPool(15, AudioManager.STREAM_MUSIC, 0);

        //preference stuff
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        preferencesEditor = preferences.edit();


        adManager = new AdManager(mActivity);
        adCounter = new AppPrefs(mActivity);

        String soundsDir = ThemePaths.getSoundPath();
        soundDirectory = new File(soundsDir + "/");

        // Resets the shared download flag so a flag left set by an earlier instance does not block
        // taps here.
        IPhoneSoundListActivity.downloadInProgress = false;


        keyboardTheme = MyKeyboardApplication.getKeyboardThemeFactory(mActivity).currentAddOn();

        // Seeds "sound_path_tmp" from the theme's stored path so the first bind ticks the right
        // row. An empty path stays "", a path containing "/sounds" is recorded as "Default", and
        // any other path is cut to its bare file name, for example "/a/b/rain.ogg" becomes "rain".
        String soundPathName = ThemeSettings.getThemeSoundPath(mActivity, keyboardTheme.getId().toString());
        if (soundPathName.equals("")) {
            // default phone
            PrefUtils.putString2(mActivity, "sound_path_tmp", "");

        } else if (soundPathName.contains("/sounds")) {

            // default sound
            PrefUtils.putString2(mActivity, "sound_path_tmp", "Default");
        } else {
            // custom sounds names here
            if (soundPathName.contains("/") && soundPathName.contains("."))
                soundPathName = soundPathName.substring(soundPathName.lastIndexOf("/") + 1, soundPathName.lastIndexOf("."));

            PrefUtils.putString2(mActivity, "sound_path_tmp", soundPathName);
        }
    }


    @NonNull
    @Override
    public SoundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SoundViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.iphone_item_soundlist, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SoundViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // Read again on every bind because the click handlers rewrite this preference. After a
        // download it holds a full path, so it is cut to the bare file name ("/x/rain.mp3" becomes
        // "rain") before comparing it with item names.
        currentSoundName = preferences.getString("sound_path_tmp", "");
        if (currentSoundName.contains("/") && currentSoundName.contains("."))
            currentSoundName = currentSoundName.substring(currentSoundName.lastIndexOf("/") + 1, currentSoundName.lastIndexOf("."));

        if (sounds.get(position).getName().equals(currentSoundName)) {
            holder.tickIcon.setVisibility(View.VISIBLE);
        } else {
            holder.tickIcon.setVisibility(View.GONE);
        }


        //loading image to icon using glide
        if (position == 0) {
            Glide.with(activity).load(R.drawable.off_effect).placeholder(R.drawable.load_placeholder).into(holder.icon);

            holder.progressBar.setVisibility(View.GONE);
        } else if (position == 1) {
            Glide.with(activity).load(R.drawable.font_default_small).placeholder(R.drawable.load_placeholder).into(holder.icon);
        } else {
            Glide.with(activity).load(sounds.get(position).getThumbnailUrl()).placeholder(R.drawable.load_placeholder).into(holder.icon);
        }


        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This is written on every tap, including a tap that ends at the "Already applied"
                // message.
                PrefUtils.putBoolean2(activity, "isSoundExternal", true);

                if (sounds.get(position).getName().equals(currentSoundName)) {
                    Toast.makeText(activity, "Already applied..!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Off: the empty soundPath makes applySoundSetting turn "sound_on" off, and no
                // preview is played.
                if (position == 0) {
                    soundPath = "";

                    applySoundSetting();

                    PrefUtils.putString2(activity, "sound_path_tmp", "");

                    //calling activity
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });

                } else if (position == 1) {
                    soundPath = "Default";

                    applySoundSetting();

                    PrefUtils.putString2(activity, "sound_path_tmp", "Default");

                    // For position 1, loadAndPlaySound uses the bundled raw resource, so the empty
                    // path is ignored.
                    loadAndPlaySound(position, "");

                    //calling activity
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                } else {

                    // Downloaded sounds are written to external storage, so write permission is
                    // requested first; if it is denied, the tap does nothing.
                    PermissionHelper.requestPermissions(0, activity, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {

                            // mkdir creates only the last directory level, not any missing
                            // parents.
                            if (!soundDirectory.exists())
                                soundDirectory.mkdir();

                            // Checked after the grant and shared by all rows, so a tap on any row
                            // is refused while a download is running.
                            if (IPhoneSoundListActivity.downloadInProgress) {
                                Toast.makeText(activity, "Please Wait! Download In Progress!", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            StringBuilder path = new StringBuilder();
                            path.append(ThemePaths.getSoundPath());

                            // The local name is the URL's last segment including its leading
                            // slash, so a URL ending in "/files/rain.mp3" gives "/rain.mp3". The
                            // same string is passed as the file name to the download, so the check
                            // below finds the file on later taps.
                            String data = sounds.get(position).getDownloadUrl();
                            data = data.substring(data.lastIndexOf('/'));
                            path.append(data);
                            File localFile = new File(path.toString());

                            // An already-downloaded file is applied and previewed at once, with no
                            // network request and no ad.
                            if (localFile.exists()) {
                                holder.progressBar.setVisibility(View.GONE);
                                soundPath = path.toString();

                                applySoundSetting();

                                PrefUtils.putString2(activity, "sound_path_tmp", path.toString());
                                loadAndPlaySound(position, path.toString());

                                //calling activity
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                });

                            } else {


                                // Set before the request starts, so further taps stay refused
                                // until onDownloadComplete or onError clears it.
                                IPhoneSoundListActivity.downloadInProgress = true;
                                String soundUrl = sounds.get(position).getDownloadUrl();
                                holder.progressBar.setVisibility(View.VISIBLE);
                                triggerAd(SoundListAdapter2.this);
                                AndroidNetworking.download(soundUrl, ThemePaths.getSoundPath(), data)
                                        .setTag("downloadTest")
                                        .setPriority(Priority.MEDIUM)
                                        .build()
                                        .setDownloadProgressListener(new DownloadProgressListener() {
                                            @Override
                                            public void onProgress(long bytesDownloaded, long totalBytes) {
                                                // A total of 0 or less means the length is unknown,
                                                // and skipping that case avoids dividing by zero.
                                                // For example, 512 of 2048 bytes gives 25.
                                                if (totalBytes > 0) {
                                                    holder.progressBar.setProgress((int) ((bytesDownloaded * 100) / totalBytes));
                                                }
                                            }
                                        }).startDownload(new DownloadListener() {
                                    @Override
                                    public void onDownloadComplete() {
                                        holder.progressBar.setVisibility(View.GONE);

                                        // path is the same file the download was written to, built
                                        // before the request.
                                        soundPath = path.toString();

                                        applySoundSetting();

                                        PrefUtils.putString2(activity, "sound_path_tmp", path.toString());

                                        loadAndPlaySound(position, path.toString());


                                        //calling activity
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                notifyDataSetChanged();
                                            }
                                        });
                                        IPhoneSoundListActivity.downloadInProgress = false;
                                        triggerCounterAd(SoundListAdapter2.this);
                                    }

                                    @Override
                                    public void onError(ANError aNError) {
                                        // On failure nothing is applied and sound_path_tmp stays
                                        // as it was; clearing the flag lets the user tap again to
                                        // retry.
                                        holder.progressBar.setVisibility(View.GONE);

                                        IPhoneSoundListActivity.downloadInProgress = false;
                                        triggerCounterAd(SoundListAdapter2.this);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onDenied(boolean fromAppSettings) {

                        }
                    }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return sounds.size();
    }

    public void loadAndPlaySound(final int position, final String path) {
        soundPool.stop(soundId);
        // The Runnable is invoked with run() directly, so loading happens on the calling thread
        // and no new thread is started.
        new Runnable() {
            @Override
            public void run() {
                // Position 1 always plays the bundled default_sound; any other position loads path
                // as a file.
                if (position == 1)
                    soundId = soundPool.load(activity, R.raw.default_sound, 1);
                else
                    soundId = soundPool.load(path, 1);

                // The listener is set after load is called and replaces any earlier listener on
                // the shared pool. It plays soundId whichever sampleId finished.
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                        // The saved level is already a fraction from 0 to 1 and is used as the
                        // playback volume directly. The default is 0.66.
                        float volume = preferences.getFloat("soundProgress", 0.66f);
                        // Playback waits 350 ms. The Handler is bound to the looper of the thread
                        // that runs the load-complete callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                soundPool.play(soundId, volume, volume, 1, 0, 1.0f);
                            }
                        }, 350);
                    }
                });
            }
        }.run();
    }

    /**
     * Stores soundPath for the current theme. For a theme whose subLabel is "sdcard", tag is taken
     * as the theme folder. The theme's resource JSON there is read, its "soundPath" is replaced,
     * and the result is parsed into ThemePaths.themeSdCard and written back. For these themes,
     * setThemeSoundPath sits inside the try, so if any step fails the error is logged and the path
     * is not saved, while the "sound_on" switch below is still updated.
     */
    public void applySoundSetting() {

        if (keyboardTheme.subLabel.equals("sdcard")) {

            String tempPath = keyboardTheme.tag;
            try {

                File json = new File(tempPath + ThemePaths.resourcesFileName);
                FileInputStream stream = new FileInputStream(json);

                FileChannel fc = stream.getChannel();
                MappedByteBuffer bb = null;
                // The whole file is mapped read-only and decoded with the platform default
                // charset.
                bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                /* Instead of using default, pass in a decoder. */
                String jsonStr = Charset.defaultCharset().decode(bb).toString();

                stream.close();

                JSONObject jsonObject = new JSONObject(jsonStr);
                jsonObject.remove("soundPath");
                jsonObject.put("soundPath", soundPath);

                ThemePaths.themeSdCard = new Gson().fromJson(jsonObject.toString(), AThemeSdCard.class);
                AppUtils.writeTextFile(tempPath, jsonObject.toString(), ThemePaths.resourcesFileName);
                ThemeSettings.setThemeSoundPath(activity, soundPath, keyboardTheme.getId().toString());
            } catch (Exception e) {
                Log.v("asd", e.getMessage());
            }

        } else {
            ThemeSettings.setThemeSoundPath(activity, soundPath, keyboardTheme.getId().toString());
        }

        // Only "" counts as off. Any other value, including "Default", turns "sound_on" on and
        // sets the sound type to "default_system_sound"; commit writes synchronously.
        if (soundPath.equals("")) {
            android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("sound_on", false).commit();
            ThemeSettings.setSoundType(activity, "");
        } else {
            android.preference.PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("sound_on", true).commit();
            ThemeSettings.setSoundType(activity, "default_system_sound");
        }
    }

    /**
     * icon is both the thumbnail and the tap target, tickIcon marks the applied sound, and
     * progressBar shows the download percentage.
     */
    public class SoundViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public ImageView tickIcon;
        public final CircleProgressBar progressBar;

        public SoundViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.iv_image);
            tickIcon = v.findViewById(R.id.imageTick);
            progressBar = v.findViewById(R.id.progress_download);
        }
    }

    /**
     * Static entry point that delegates to the given adapter's instance method; triggerCounterAd
     * below does the same.
     */
    public static void triggerAd(SoundListAdapter2 ad) {
        ad.showAdByPreference();
    }

    /**
     * Chooses what to schedule from the "SoundFull" preference. The default "none", or any
     * unmatched value, schedules nothing.
     */
    public final void showAdByPreference() {
        if (preferences.getString("SoundFull", "none").equals("admob")) {
            adManager.scheduleAdmobFull(activity, activity);
        } else if (preferences.getString("SoundFull", "none").equals("adx")) {
            adManager.scheduleAdxFull(activity, activity);
        } else if (preferences.getString("SoundFull", "none").equals("ad-adx")) {
            // both are prepared; updateAdState alternates which one is shown
            adManager.scheduleAdmobFull(activity, activity);
            adManager.scheduleAdxFull(activity, activity);
        }
    }

    public static void triggerCounterAd(SoundListAdapter2 ad) {
        ad.maybeShowAd();
    }

    public final void maybeShowAd() {

        // A show is posted when the running total is a multiple of getClickCount, and the check
        // runs before the increment. For a count of 3, totals 0, 3 and 6 post a show, while totals
        // 1, 2, 4 and 5 only increment.
        if (adCounter.getTotalClickCount() % adCounter.getClickCount() == 0) {
            updateAdState();
        }
        adCounter.incrementTotalClickCount();
    }

    /**
     * For "ad-adx", the "SoundFullAds" flag alternates between the two: while it is true (the
     * default), the first kind is posted and the flag is stored as false; on the next pass the
     * other kind is posted and the flag is stored as true again. commit and then apply write the
     * same change twice.
     */
    public final void updateAdState() {
        if (preferences.getString("SoundFull", "none").equals("admob")) {
            adManager.postAdmobFullShow();
        } else if (preferences.getString("SoundFull", "none").equals("adx")) {
            adManager.postAdxFullShow();
        } else if (preferences.getString("SoundFull", "none").equals("ad-adx")) {
            if (preferences.getBoolean("SoundFullAds", true)) {
                preferencesEditor.putBoolean("SoundFullAds", false);
                adManager.postAdmobFullShow();
            } else {
                preferencesEditor.putBoolean("SoundFullAds", true);
                adManager.postAdxFullShow();
            }
            preferencesEditor.commit();
            preferencesEditor.apply();
        }
    }
}
