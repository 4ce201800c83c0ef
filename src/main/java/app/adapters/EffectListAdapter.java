/*
 * Lists downloadable keyboard effects in a RecyclerView and marks the chosen one with a tick. A
 * tap either turns effects off or fetches, unpacks and applies the tapped effect. The choice is
 * stored in default SharedPreferences under effect_on_tmp, effect_pos_tmp and effect_path_tmp,
 * copied into KeyboardAssets.currentLayout, and then IPhoneDiyActivity.instance reloads its effect
 * view. If the effect's folder is missing from the effect directory, the effect is downloaded as
 * name.zip, and applyEffect extracts it and deletes the zip; if the folder exists, the effect is
 * applied at once. Each entry name is checked by isInsideEffectDir before it is used as a path.
 */
package app.adapters;

import android.Manifest;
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
import com.zentelin.keyboard.iphonekeyboard.models.EffectItem;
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
import java.io.IOException;
import java.util.ArrayList;

public class EffectListAdapter extends RecyclerView.Adapter<EffectListAdapter.EffectViewHolder> {
    public Context context;
    public ArrayList<EffectItem> effects;
    /**
     * Effect folders and their downloaded zips both sit directly in this directory, so an effect
     * named n uses n for its folder and n.zip for its archive.
     */
    public File effectDir;
    /**
     * One editor is shared by the click handlers, the download callbacks and applyEffect, and each
     * change is committed right away, so the next bind reads the stored value.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;

    public EffectListAdapter(Context context, ArrayList<EffectItem> effectItemArrayList) {
        this.context = context;
        this.effects = effectItemArrayList;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.editor = prefs.edit();
        this.effectDir = new File(ThemePaths.getEffectPath() + "/");
    }

    @NonNull
    @Override
    public EffectViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return  new EffectViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.iphone_item_effectlist, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EffectViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The tick follows the stored position, not any view state, so once a new position is
        // committed notifyDataSetChanged moves it; with nothing stored, row 0 is ticked.
        if (position == prefs.getInt("effect_pos_tmp",0)) {
            holder.tickImage.setVisibility(View.VISIBLE);
        } else {
            holder.tickImage.setVisibility(View.GONE);
        }
        // position 0 is the "no effect" entry
        if (position == 0) {Glide.with(context).load(R.drawable.off_effect).placeholder(R.drawable.load_placeholder).into(holder.effectImage);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            // Other rows show the item's preview, with the placeholder until Glide has loaded it.
            Glide.with(context).load(effects.get(position).getPreview()).placeholder(R.drawable.load_placeholder).into(holder.effectImage);
        }

        holder.effectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardAssets.loaded = true;
                if (position == 0) {
                    // Turning effects off stores an empty path and resets the layout's shortcut,
                    // with 0 as its textColorRes.
                    editor.putBoolean("effect_on_tmp",false);
                    editor.putInt("effect_pos_tmp" , position);
                    editor.putString("effect_path_tmp" , "");
                    editor.commit();
                    if (KeyboardAssets.currentLayout != null) {
                        KeyboardAssets.currentLayout.shortcut = "";
                        KeyboardAssets.currentLayout.textColorRes = position;
                    }
                    // IPhoneDiyActivity.instance must be set here, since both the reload and the
                    // UI-thread refresh go through it.
                    IPhoneDiyActivity.instance.reloadEffectView();
                    IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    // A real effect needs WRITE_EXTERNAL_STORAGE because its zip is written and
                    // extracted under effectDir; if permission is denied, the tap does nothing.
                    PermissionHelper.requestPermissions(0, context, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            // The name becomes a path below effectDir, so a name that resolves
                            // outside it, for example one with .., ends the tap before any pref
                            // changes.
                            if (!isInsideEffectDir(effects.get(position).getName())) {
                                return;
                            }
                            // The old flag and position are kept so a failed download can restore
                            // them; the new ones are committed before the download so the choice
                            // is stored while it runs.
                            final boolean previousEffectOn = prefs.getBoolean("effect_on_tmp", false);
                            final int previousEffectPos = prefs.getInt("effect_pos_tmp", 0);
                            editor.putBoolean("effect_on_tmp",true);
                            editor.putInt("effect_pos_tmp" , position);
                            editor.commit();

                            if (!effectDir.exists()){
                                effectDir.mkdir();
                            }
                            String effectDirPath = effectDir.getAbsolutePath();
                            String effectZipName = effects.get(position).getName();
                            // This checks the extracted folder, not the zip: if effectDir/name
                            // exists, the effect was fetched before and is applied without a
                            // download.
                            File file = new File(effectDirPath + "/" + effectZipName);
                            if(!file.exists()) {
                                holder.progressBar.setVisibility(View.VISIBLE);
                                String url = effects.get(position).getZipPath();
                                String downloadedZipPath = effectDir.getAbsolutePath();
                                // The archive is saved beside its future folder as name.zip, which
                                // is the file applyEffect unzips and then deletes.
                                String downloadedZipName = effects.get(position).getName() + ".zip";
                                PRDownloader.download(url,downloadedZipPath,downloadedZipName).build().setOnStartOrResumeListener(new OnStartOrResumeListener() {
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
                                        // Multiplying by 100 before dividing stops integer
                                        // division from turning every partial count into 0: 250 of
                                        // 1000 bytes gives 25000 / 1000 = 25.
                                        long totalBytes = progress.totalBytes;
                                        long currentBytes = progress.currentBytes;
                                        // percentage of bytes downloaded so far
                                        int p = (int) (currentBytes * 100 / totalBytes);
                                        holder.progressBar.setProgress(p);
                                    }
                                }).start(new OnDownloadListener() {
                                    @Override
                                    public void onDownloadComplete() {
                                        applyEffect(holder,position); // On Download Complete
                                    }

                                    @Override
                                    public void onError(Error downloadError) {
                                        // On failure the bar is hidden and the flag and position
                                        // from before the tap are restored; effect_path_tmp was
                                        // never changed, so it still names the earlier effect.
                                        holder.progressBar.setVisibility(View.GONE);
                                        editor.putBoolean("effect_on_tmp", previousEffectOn);
                                        editor.putInt("effect_pos_tmp", previousEffectPos);
                                        editor.commit();
                                    }
                                });
                            } else {
                                String downloadedZipName = effects.get(position).getName();
                                String downloadedZipPath = effectDir.getAbsolutePath();
                                // For a folder already on disk this does the same bookkeeping as
                                // applyEffect: store the path, refresh the ticks, update the
                                // layout and show the panel.
                                editor.putString("effect_path_tmp" , downloadedZipPath + "/" + downloadedZipName);
                                editor.putInt("effect_pos_tmp" , position);
                                editor.commit();
                                IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                });

                                if (KeyboardAssets.currentLayout != null) {
                                    KeyboardAssets.currentLayout.locked = true;
                                    KeyboardAssets.currentLayout.shortcut = effectDir.getAbsolutePath() + "/" + downloadedZipName;
                                    KeyboardAssets.currentLayout.textColorRes = position;
                                }
                                // showEffectPanel is reached by casting context, so this adapter
                                // must be built with an IPhoneDiyActivity as its context, or the
                                // cast throws ClassCastException.
                                IPhoneDiyActivity.instance.reloadEffectView();
                                ((IPhoneDiyActivity) context).showEffectPanel();
                            }
                        }

                        @Override
                        public void onDenied(boolean b) {

                        }
                    }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row 0, the off entry, is an element of effects too, so it counts in the size; its item
        // is never read, and real effects start at index 1.
        return effects.size();
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder {
        public ImageView effectImage,tickImage;
        public final CircleProgressBar progressBar;
        public EffectViewHolder(View itemView) {
            super(itemView);
            this.effectImage = (ImageView) itemView.findViewById(R.id.iv_image);
            this.tickImage = (ImageView) itemView.findViewById(R.id.imageTick);
            this.progressBar = (CircleProgressBar) itemView.findViewById(R.id.progress_download);
        }
    }

    /**
     * Runs when a download completes: it checks the name again, extracts effectDir/name.zip into
     * effectDir, deletes the zip and records the effect as current. A later tap skips the download
     * only if extraction produced effectDir/name.
     */
    public void applyEffect (final EffectViewHolder holder , int position) {
        if (!isInsideEffectDir(effects.get(position).getName())) {
            // Hiding the bar here stops it staying visible when the name is rejected.
            holder.progressBar.setVisibility(View.GONE);
            return;
        }
        try {
            ZipUtils zipUtils = new ZipUtils();
            zipUtils.unzip(effectDir.getAbsolutePath() + "/" + effects.get(position).getName() + ".zip", effectDir.getAbsolutePath(),"");
        } catch (Exception e) {

        }
        String effectZipPath = effectDir.getAbsolutePath() + "/" + effects.get(position).getName();
        File effectZipFile = new File(effectZipPath + ".zip");
        // Only the extracted folder is kept, so the archive is removed once unzip returns.
        effectZipFile.delete();
        holder.progressBar.setVisibility(View.GONE);

        String downloadedZipName = effects.get(position).getName();
        String downloadedZipPath = effectDir.getAbsolutePath();
        editor.putString("effect_path_tmp" , downloadedZipPath + "/" + downloadedZipName);
        editor.putInt("effect_pos_tmp" , position);
        editor.commit();

        // The refresh is posted through the activity so it runs on the UI thread, whichever thread
        // called this.
        IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });

        if (KeyboardAssets.currentLayout != null) {
            KeyboardAssets.currentLayout.locked = true;
            KeyboardAssets.currentLayout.shortcut = effectDir.getAbsolutePath() + "/" + downloadedZipName;
            KeyboardAssets.currentLayout.textColorRes = position;
        }
        IPhoneDiyActivity.instance.reloadEffectView();
        ((IPhoneDiyActivity) context).showEffectPanel();
    }

    /**
     * Returns true only when name, resolved against effectDir by getCanonicalPath (which resolves
     * . and .. and symbolic links), lands strictly below effectDir. For example, "fire" gives
     * base/fire and passes, "../x" resolves beside effectDir and fails, and "" resolves to
     * effectDir itself and fails. Null or an IOException also returns false.
     */
    private boolean isInsideEffectDir(String name) {
        if (name == null) {
            return false;
        }
        try {
            String base = effectDir.getCanonicalPath();
            String target = new File(effectDir, name).getCanonicalPath();
            // The trailing separator stops a sibling such as base2 from passing just because it
            // starts with base.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
