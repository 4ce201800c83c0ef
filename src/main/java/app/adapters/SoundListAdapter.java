/*
 * Shows a list of downloadable keyboard animations, each a zip archive, with a thumbnail and a
 * tick on the selected row. Choosing a row stores its unpacked path under the "animation_path_tmp"
 * preference and passes that path to IPhoneDiyActivity.applyAnimationBackground, while row 0
 * clears the path. If that path is not on disk yet, the zip is downloaded into the animations
 * folder with PRDownloader, then unpackSound extracts and deletes it. After each change
 * notifyDataSetChanged rebinds every row, and onBindViewHolder moves the tick by re-reading the
 * preference.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.downloader.Progress;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiyActivity;
import com.zentelin.keyboard.iphonekeyboard.models.SoundItem;
import com.telvavo.PermissionHelper;
import app.util.KeyboardAssets;
import archive.ZipUtils;
import com.downloader.OnDownloadListener;
import com.downloader.OnCancelListener;
import com.downloader.Error;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import storage.ThemePaths;

import java.io.File;
import java.util.ArrayList;

public class SoundListAdapter extends RecyclerView.Adapter<SoundListAdapter.SoundViewHolder> {

    public Context context;
    /**
     * Directory that both receives the downloaded archives and holds what unpackSound extracts
     * from them.
     */
    public File folder;
    public ArrayList<SoundItem> sounds;
    /**
     * One editor lasts for the adapter's life and is reused by every click and download callback;
     * each write is followed by commit(), which saves synchronously.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public SoundListAdapter(Context context, ArrayList<SoundItem> sounds) {
        this.context = context;
        this.sounds = sounds;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefsEditor = prefs.edit();

        String path = ThemePaths.getAnimationsPath();
        folder = new File(path + "/");
    }

    @NonNull
    @Override
    public SoundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SoundViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.iphone_item_soundlist, parent, false));
    }

    public class SoundViewHolder extends RecyclerView.ViewHolder {
        public final CircleProgressBar progress;
        public ImageView preview;
        public ImageView tick;

        public SoundViewHolder(@NonNull View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.iv_image);
            tick = itemView.findViewById(R.id.imageTick);
            progress = itemView.findViewById(R.id.progress_download);
        }
    }

    /**
     * Called from the download-complete callback: extracts folder/<item name>.zip into folder
     * itself, then deletes the archive and hides the row's progress ring. An unzip failure is
     * swallowed, so the archive is still deleted and the list still refreshed.
     */
    public void unpackSound(SoundViewHolder holder, int position) {
        try {
            ZipUtils zip = new ZipUtils();
            zip.unzip(folder.getAbsolutePath() + "/" + sounds.get(position).getName() + ".zip", folder.getAbsolutePath(), "");
        } catch (Exception e) {

        }

        File file = new File(folder.getAbsolutePath() + "/" + sounds.get(position).getName() + ".zip");
        file.delete();

        holder.progress.setVisibility(View.GONE);

        // Posted to the activity's UI thread so the rebind runs there, whichever thread the
        // download callback arrives on.
        IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull SoundViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Both keys start empty, and a failed parse below leaves them empty.
        String temp = "";
        String temp2 = "";

        try {
            temp = sounds.get(position).getDownloadUrl().substring(sounds.get(position).getDownloadUrl().lastIndexOf('/'));
        } catch (Exception e) {

        }

        try {
            // The stored selection is an unpacked path such as ".../rain", so its last segment
            // gets ".zip" added to become "/rain.zip" and match the row key. An empty preference
            // makes substring(-1) throw, which leaves this key empty.
            temp2 = prefs.getString("animation_path_tmp", "").substring(prefs.getString("animation_path_tmp", "").lastIndexOf('/')) + ".zip";
        } catch (Exception e) {

        }

        // With nothing selected, both keys can be empty, so the tick then shows only on rows whose
        // own URL key also failed to parse.
        if (temp.equals(temp2)) {
            holder.tick.setVisibility(View.VISIBLE);
        } else {
            holder.tick.setVisibility(View.GONE);
        }

        // Row 0 is the off choice: it gets a fixed drawable in place of a thumbnail and never
        // shows a download ring.
        if (position == 0) {
            Glide.with(context)
                    .load(R.drawable.off_effect)
                    .placeholder(R.drawable.load_placeholder)
                    .into(holder.preview);
            holder.progress.setVisibility(View.GONE);
        } else {
            Glide.with(context)
                    .load(sounds.get(position).getThumbnailUrl())
                    .placeholder(R.drawable.load_placeholder)
                    .into(holder.preview);
        }

        holder.preview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyboardAssets.loaded = true;

                // Clearing the path unticks every download row on rebind and tells the activity to
                // drop the animation.
                if (position == 0) {
                    prefsEditor.putString("animation_path_tmp", "");
                    prefsEditor.commit();

                    IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                    ((IPhoneDiyActivity) context).applyAnimationBackground("");
                } else {

                    // Every other row waits on the storage write permission; the denied callback
                    // is empty, so a refusal does nothing.
                    PermissionHelper.requestPermissions(0, context, new PermissionHelper.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    // mkdir creates only the last level, so the parent of the
                                    // animations folder must already exist.
                                    if (!folder.exists())
                                        folder.mkdir();

                                    StringBuilder animationPathTmpBuilder = new StringBuilder();
                                    animationPathTmpBuilder.append(ThemePaths.getAnimationsPath());

                                    // file name of the download url, without its extension
                                    String animationPathTmpString = sounds.get(position).getDownloadUrl();
                                    String name = animationPathTmpString.substring(animationPathTmpString.lastIndexOf('/'), sounds.get(position).getDownloadUrl().lastIndexOf('.'));
                                    animationPathTmpBuilder.append(name);

                                    File file = new File(animationPathTmpBuilder.toString());
                                    // An existing path is selected at once, with no download.
                                    if (file.exists()) {
                                        holder.progress.setVisibility(View.GONE);

                                        prefsEditor.putString("animation_path_tmp", animationPathTmpBuilder.toString());
                                        prefsEditor.commit();

                                        IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                notifyDataSetChanged();
                                            }
                                        });

                                        ((IPhoneDiyActivity) context).applyAnimationBackground(animationPathTmpBuilder.toString());
                                        return;
                                    } else {
                                        holder.progress.setVisibility(View.VISIBLE);

                                        // The zip is saved into folder as the name plus ".zip",
                                        // e.g. "/rain.zip". The start, pause, cancel and error
                                        // listeners are empty, so on error the ring is left as it
                                        // is.
                                        PRDownloader.download(sounds.get(position).getDownloadUrl(), folder.getAbsolutePath(), name + ".zip").build().setOnStartOrResumeListener(new OnStartOrResumeListener() {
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
                                                long current = progress.currentBytes;
                                                long total = progress.totalBytes;
                                                // Percent from bytes, e.g. 512 of 2048 gives 51200 /
                                                // 2048 = 25. Multiplying first stops the integer
                                                // division from rounding down to zero.
                                                long per = (current * 100) / total;
                                                int percent = (int) per;

                                                holder.progress.setProgress(percent);
                                            }
                                        }).start(new OnDownloadListener() {
                                            @Override
                                            public void onDownloadComplete() {
                                                // The path is saved before unpacking, so the rebind
                                                // that unpackSound triggers already ticks this row.
                                                prefsEditor.putString("animation_path_tmp", animationPathTmpBuilder.toString());
                                                prefsEditor.commit();
                                                unpackSound(holder, position);

                                                ((IPhoneDiyActivity) context).applyAnimationBackground(animationPathTmpBuilder.toString());
                                            }

                                            @Override
                                            public void onError(Error downloadError) {
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onDenied(boolean b) {

                                }
                            },
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return sounds.size();
    }
}
