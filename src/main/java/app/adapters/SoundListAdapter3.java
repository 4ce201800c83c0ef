/*
 * Shows the keyboard sound effects as a list, marks the chosen one with a tick, and on a tap
 * applies that effect as the temporary sound choice and plays a preview. Binding reads the
 * "sound_path_tmp" preference to decide where the tick goes. A click writes that preference and
 * "sound_on_tmp", tells IPhoneDiyActivity to load the sound, refreshes every row so the tick
 * moves, and opens the effect panel. Position 0 turns sound off, position 1 uses the bundled
 * default, and later positions first ask for storage permission, then use a file already in the
 * sound folder or download it while the row shows progress. All previews share one SoundPool, and
 * soundId holds its current sample.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiyActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.zentelin.keyboard.iphonekeyboard.models.SoundItem;
import com.telvavo.PermissionHelper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import storage.ThemePaths;
import app.util.KeyboardAssets;

import java.io.File;
import java.util.ArrayList;

public class SoundListAdapter3 extends RecyclerView.Adapter<SoundListAdapter3.SoundViewHolder> {

    public ArrayList<SoundItem> sounds;
    public Context context;
    /**
     * Folder for downloaded sound files; it is created on demand when storage permission is
     * granted.
     */
    public File soundDir;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public SoundPool soundPool;
    /**
     * Sample id of the last preview that was loaded. playSound stops and unloads it before loading
     * the next, so each new preview replaces the previous sample.
     */
    public int soundId;

    public SoundListAdapter3(Context context, ArrayList<SoundItem> sounds) {
        this.context = context;
        this.sounds = sounds;
        // Up to 15 simultaneous streams on the music stream, at quality 0.
        this.soundPool = new SoundPool(15, AudioManager.STREAM_MUSIC, 0);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();
        // The path gets a trailing slash here, while the download paths below take the bare sound
        // path followed by a file name that starts with '/'.
        soundDir = new File(ThemePaths.getSoundPath() + "/");
    }

    @Override
    public void onBindViewHolder(@NonNull SoundViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The stored value is a full file path for downloaded sounds, so it is cut down to the
        // bare file name: "/x/sounds/click.mp3" becomes "click" and then matches an item named
        // "click". The value "Default" has no '/' and is compared as it is.
        String mSoundKey = prefs.getString("sound_path_tmp", "");
        if (mSoundKey.contains("/") && mSoundKey.contains(".")) {
            mSoundKey = mSoundKey.substring(mSoundKey.lastIndexOf("/") + 1, mSoundKey.lastIndexOf("."));
        }
        if (sounds.get(position).getName().equals(mSoundKey)) {
            holder.tickIcon.setVisibility(View.VISIBLE);
        } else
            holder.tickIcon.setVisibility(View.GONE);
        // Row 0 is the "off" choice. It always shows a fixed drawable, and its progress bar is
        // hidden because nothing is ever downloaded for it.
        if (position == 0) {
            Glide.with(context).load(R.drawable.off_effect).placeholder(R.drawable.load_placeholder).into(holder.thumbnail);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            // Row 1 shows a bundled drawable. Every later row loads its thumbnail from the item's
            // URL.
            RequestManager manager = Glide.with(context);
            (position == 1 ? manager.load(Integer.valueOf(R.drawable.font_default_small)) : manager.load(sounds.get(position).getThumbnailUrl())).placeholder(R.drawable.load_placeholder).into(holder.thumbnail);
        }
        // The listener keeps the position and holder from this bind. The notifyDataSetChanged
        // calls after a selection rebind the rows, which gives each row a fresh listener.
        holder.thumbnail.setOnClickListener(new SoundClickListener(this, position, holder));
    }

    @NonNull
    @Override
    public SoundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SoundViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.iphone_item_soundlist, parent, false));
    }

    /**
     * For position 1, soundPath is ignored and the raw default resource is loaded. Otherwise
     * soundPath must be a readable file path. Playback waits for the asynchronous load to finish.
     */
    public void playSound(int position, String soundPath) {
        this.soundPool.stop(soundId);
        this.soundPool.unload(soundId);
        // The anonymous Runnable is invoked directly with run(), not posted anywhere, so the load
        // starts at once on the calling thread.
        new Runnable() {

            public void run() {
                soundId = position == 1 ? soundPool.load(context, R.raw.default_sound, 1) : soundPool.load(soundPath, 1);
                // Each call replaces the pool's single load listener. When loading finishes, the
                // listener plays the current soundId after a 350 ms delay.
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

                    public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                        // The ratio is already a fraction from 0 to 1 and is the playback volume.
                        final float volume = KeyboardAssets.alphaRatio;
                        new Handler().postDelayed(new Runnable() {

                            public void run() {
                                // The same volume goes to the left and right channels, with
                                // priority 1, no looping (0) and normal rate 1.0.
                                soundPool.play(soundId, volume, volume, 1, 0, 1.0f);
                            }
                        }, 350);
                    }
                });
            }
        }.run();
    }

    @Override
    public int getItemCount() {
        return sounds.size();
    }

    /**
     * Handles a tap on a row. Because it is an inner class, the bare context, holder and playSound
     * in its nested classes resolve to the adapter's and this listener's members.
     */
    class SoundClickListener implements View.OnClickListener {
        private final SoundListAdapter3 adapter;
        private final int position;
        private final SoundViewHolder holder;

        public SoundClickListener(SoundListAdapter3 adapter, int position, SoundViewHolder holder) {
            this.adapter = adapter;
            this.position = position;
            this.holder = holder;
        }

        @Override
        public  void onClick(View v) {
            KeyboardAssets.loaded = true;
            if (position == 0) {
                // Choosing "off" stores an empty path and turns sound off before the activity
                // reloads its sound.
                PrefUtils.putString2(context, "sound_path_tmp", "");
                PrefUtils.putBoolean2(context, "sound_on_tmp", false);
                IPhoneDiyActivity.loadSound(adapter.context, "");
                // Runs on the activity's UI thread so the refresh moves the tick safely. It needs
                // the static IPhoneDiyActivity.instance to be set.
                IPhoneDiyActivity.instance.runOnUiThread(new NoneSelectRunnable(this));
            } else if (position == 1) {
                PrefUtils.putString2(context, "sound_path_tmp", "Default");
                PrefUtils.putBoolean2(context, "sound_on_tmp", true);
                IPhoneDiyActivity.loadSound(adapter.context, "Default");
                IPhoneDiyActivity.instance.runOnUiThread(new DefaultSelectRunnable(this));
                // Any error from the preview is swallowed, so the selection has already been saved
                // even if nothing plays.
                try {
                    playSound(position, "Default");
                } catch (Exception e) {
                }
            } else {
                // Request code 0. The result arrives through StoragePermissionCallback, which does
                // the download or the cached-file path.
                PermissionHelper.requestPermissions(
                        0,
                        context,
                        new StoragePermissionCallback(this),
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}
                );
                // This returns early because the granted path opens the effect panel itself once
                // the sound is ready.
                return;
            }
            ((IPhoneDiyActivity) context).showEffectPanel();
        }

        /**
         * NoneSelectRunnable and DefaultSelectRunnable behave the same: each only redraws all rows
         * so the tick follows the new preference.
         */
        private class NoneSelectRunnable implements Runnable {
            private final SoundClickListener clickListener;

            NoneSelectRunnable(SoundClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void run() {
                this.clickListener.adapter.notifyDataSetChanged();
            }
        }

        private class DefaultSelectRunnable implements Runnable {
            private final SoundClickListener clickListener;

            DefaultSelectRunnable(SoundClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void run() {
                this.clickListener.adapter.notifyDataSetChanged();
            }
        }

        private class StoragePermissionCallback implements PermissionHelper.PermissionCallback {
            private final SoundClickListener clickListener;

            StoragePermissionCallback(SoundClickListener clickListener) {
                this.clickListener = clickListener;
            }

            @Override
            public void onGranted() {
                // The sound folder has to exist before the cached-file check and before a download
                // writes into it.
                if (!this.clickListener.adapter.soundDir.exists()) {
                    this.clickListener.adapter.soundDir.mkdir();
                }
                final StringBuilder builder = new StringBuilder()
                        .append(ThemePaths.getSoundPath());
                final String fileName = this.clickListener.adapter.sounds.get(this.clickListener.position).getDownloadUrl().substring(this.clickListener.adapter.sounds.get(this.clickListener.position).getDownloadUrl().lastIndexOf('/'));
                builder.append(fileName);
                File targetFile = new File(builder.toString());
                // Use the stored file if it is already there, otherwise download it first
                if (targetFile.exists()) {
                    // The file is already on disk, so no progress is shown and the sound is
                    // applied at once.
                    holder.progressBar.setVisibility(View.GONE);
                    // The full path is stored, and onBindViewHolder cuts it back to the name for
                    // the tick. loadSound receives only the file name with its leading slash.
                    PrefUtils.putString2(this.clickListener.adapter.context, "sound_path_tmp", builder.toString());
                    PrefUtils.putBoolean2(this.clickListener.adapter.context, "sound_on_tmp", true);
                    IPhoneDiyActivity.loadSound(this.clickListener.adapter.context, fileName);
                    IPhoneDiyActivity.instance.runOnUiThread(new ExistingSoundRunnable(this));
                    ((IPhoneDiyActivity) context).showEffectPanel();
                    try {
                        this.clickListener.adapter.playSound(this.clickListener.position, builder.toString());
                    } catch (Exception e) {
                    }
                } else {
                    String url = this.clickListener.adapter.sounds.get(this.clickListener.position).getDownloadUrl();
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // Downloads into the sound folder under the same file name, so a later tap
                    // finds the file and skips the download.
                    AndroidNetworking.download(url, ThemePaths.getSoundPath(), fileName).setTag("downloadTest").setPriority(Priority.MEDIUM).build().setDownloadProgressListener(
                            new SoundProgressListener(this)
                    ).startDownload(
                            new SoundDownloadListener(this, builder, fileName)
                    );
                }
            }

            public class ExistingSoundRunnable implements Runnable {
              private final StoragePermissionCallback callback;

              ExistingSoundRunnable(StoragePermissionCallback callback) {
                this.callback = callback;
              }

              @Override
              public void run() {
                  this.callback.clickListener.adapter.notifyDataSetChanged();
              }
            }

            public class SoundProgressListener implements DownloadProgressListener {
                private final StoragePermissionCallback callback;

                SoundProgressListener(StoragePermissionCallback callback) {
                  this.callback = callback;
                }

                @Override
                public void onProgress(long bytesDownloaded, long totalBytes) {
                  // The total can be unknown (0 or negative); skipping the update then also avoids
                  // dividing by zero.
                  if (totalBytes > 0L) {
                      // Converts bytes to a percentage, for example 512 of 2048 bytes gives 51200
                      // / 2048 = 25.
                      this.callback.clickListener.holder.progressBar.setProgress((int) ((bytesDownloaded * 100L) / totalBytes));
                  }
                }
            }

            public class SoundDownloadListener implements DownloadListener {
                private final StoragePermissionCallback callback;
                private final StringBuilder builder;
                private final String fileName;

                SoundDownloadListener(StoragePermissionCallback callback, StringBuilder builder, String fileName) {
                  this.callback = callback;
                  this.builder = builder;
                  this.fileName = fileName;
                }

                @Override
                public void onDownloadComplete() {
                    // Same steps as the cached-file branch, run once the file has been fully
                    // written.
                    this.callback.clickListener.holder.progressBar.setVisibility(View.GONE);
                    PrefUtils.putString2(this.callback.clickListener.adapter.context, "sound_path_tmp", this.builder.toString());
                    PrefUtils.putBoolean2(this.callback.clickListener.adapter.context, "sound_on_tmp", true);
                    IPhoneDiyActivity.loadSound(this.callback.clickListener.adapter.context, fileName);
                    IPhoneDiyActivity.instance.runOnUiThread(new DownloadUiRunnable(this));
                    ((IPhoneDiyActivity) context).showEffectPanel();
                    try {
                        this.callback.clickListener.adapter.playSound(this.callback.clickListener.position, this.builder.toString());
                    } catch (Exception exception) {
                    }
                }

                public class DownloadUiRunnable implements Runnable {
                    private final SoundDownloadListener listener;

                    DownloadUiRunnable(SoundDownloadListener listener) {
                      this.listener = listener;
                    }

                    @Override
                    public void run() {
                        this.listener.callback.clickListener.adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(ANError aNError) {
                    // A failed download only hides the bar; the preferences and the tick stay on
                    // the previous choice.
                    this.callback.clickListener.holder.progressBar.setVisibility(View.GONE);
                }
            }

            /**
             * If permission is denied, even permanently, nothing changes and no panel is shown.
             */
            @Override
            public void onDenied(boolean permanently) {
            }
        }
    }

    /**
     * Holds a row's thumbnail, its selection tick and its circular download progress bar.
     */
    public class SoundViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail, tickIcon;
        public final CircleProgressBar progressBar;

        public SoundViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_image);
            tickIcon = itemView.findViewById(R.id.imageTick);
            progressBar = itemView.findViewById(R.id.progress_download);
        }
    }
}
