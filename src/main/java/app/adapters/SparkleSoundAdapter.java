/*
 * Lists sparkle effects, downloads the tapped one when it is missing, and passes its file path to
 * the hosting IPhoneDiyActivity through functionKeyBackground. The selection lives in the default
 * preference "sparkle_path_tmp": it is empty for the off row at position 0 and a full file path
 * otherwise. Each bind compares the selection's last segment with the row URL's last segment to
 * place the tick. A private per-adapter flag blocks downloads, and the context has to be an
 * IPhoneDiyActivity because clicks cast it to one; redraws go through that activity's static
 * instance.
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

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.bumptech.glide.Glide;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiyActivity;
import com.zentelin.keyboard.iphonekeyboard.models.SoundItem;
import com.telvavo.PermissionHelper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import storage.ThemePaths;
import app.util.KeyboardAssets;

import java.io.File;
import java.util.ArrayList;

public class SparkleSoundAdapter extends RecyclerView.Adapter<SparkleSoundAdapter.SparkleItemHolder> {
    public Context context;
    public ArrayList<SoundItem> items;
    public File downloadDir;
    /**
     * Set while this adapter's download runs; both the completion and error callbacks clear it.
     */
    private boolean downloading;

    public SharedPreferences preferences;

    public SharedPreferences.Editor editor;

    public class SparkleItemHolder extends RecyclerView.ViewHolder {
        public final CircleProgressBar progressBar;
        public ImageView tickView;
        public ImageView thumbnail;

        public SparkleItemHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.iv_image);
            this.tickView = (ImageView) view.findViewById(R.id.imageTick);
            progressBar = (CircleProgressBar) view.findViewById(R.id.progress_download);
        }
    }

    public SparkleSoundAdapter(Context context, ArrayList<SoundItem> items) {
        this.context = context;
        this.items = items;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();

        // Download directory; it is created on the first granted tap if it does not exist.
        downloadDir = new File(ThemePaths.getSparklesPath() + "/");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SparkleItemHolder holder, @SuppressLint("RecyclerView") int position) {
        String name = "";
        try {
            // Both keys keep the leading slash, e.g. "/glow.png". For a URL with no slash,
            // lastIndexOf returns -1, substring throws, and the name stays empty.
            name = items.get(position).getDownloadUrl().substring(items.get(position).getDownloadUrl().lastIndexOf('/'));
        } catch (Exception ex) {
        }
        String selectedSparkle = "";
        try {
            // An empty selection also throws here and leaves the key empty, so with nothing chosen
            // only a row whose key came out empty gets the tick.
            selectedSparkle = preferences.getString("sparkle_path_tmp", "").substring(preferences.getString("sparkle_path_tmp", "").lastIndexOf('/'));
        } catch (Exception ex) {
        }

        // The match is exact and case-sensitive.
        if (name.equals(selectedSparkle)) {
            holder.tickView.setVisibility(View.VISIBLE);
        } else {
            holder.tickView.setVisibility(View.GONE);
        }
        // Row 0 is the off row, with a fixed drawable and no download.
        if (position == 0) {
            Glide.with(context).load(R.drawable.off_effect).placeholder(R.drawable.load_placeholder).into(holder.thumbnail);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(items.get(position).getThumbnailUrl()).placeholder(R.drawable.load_placeholder).into(holder.thumbnail);
        }
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // This is set on every tap, before the off-row check and before any download
                // guard.
                KeyboardAssets.loaded = true;
                // The off row clears the selection, redraws the rows to move the tick, and passes
                // an empty path to the activity.
                if (position == 0) {
                    editor.putString("sparkle_path_tmp", "");
                    editor.commit();
                    IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                    ((IPhoneDiyActivity) context).functionKeyBackground("");
                } else {
                    PermissionHelper.requestPermissions(0, context, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            // Taps are ignored while a download is in progress.
                            if (downloading)
                                return;
                            // The directory is created only after the busy check, so ignored taps
                            // touch nothing on disk.
                            if (!downloadDir.exists())
                                downloadDir.mkdir();

                            String path = items.get(position).getDownloadUrl();
                            // This name shadows the bind-time key and, like it, keeps its leading
                            // slash, so filePath is the directory plus "/name".
                            String name = path.substring(items.get(position).getDownloadUrl().lastIndexOf('/'));
                            String filePath = ThemePaths.getSparklesPath() + name;

                            // 如果没有文件就下载，有文件就直接应用
                            if (new File(filePath).exists()) {
                                holder.progressBar.setVisibility(View.GONE);
                                editor.putString("sparkle_path_tmp", filePath);
                                editor.commit();
                                IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyDataSetChanged();
                                    }
                                });
                                ((IPhoneDiyActivity) context).functionKeyBackground(filePath);
                            } else {
                                // No ad is shown here. The ring on this holder shows the
                                // percentage, e.g. 300 of 1200 bytes gives 25, and updates are
                                // skipped while the total is non-positive.
                                holder.progressBar.setVisibility(View.VISIBLE);
                                downloading = true;
                                AndroidNetworking.download(path, ThemePaths.getSparklesPath(), name)
                                        .setTag("downloadTest")
                                        .setPriority(Priority.MEDIUM)
                                        .build().setDownloadProgressListener(new DownloadProgressListener() {
                                    @Override
                                    public void onProgress(long i, long j) {
                                        if (j > 0) {
                                            holder.progressBar.setProgress((int) ((i * 100) / j));
                                        }
                                    }
                                }).startDownload(new DownloadListener() {
                                    @Override
                                    public void onDownloadComplete() {
                                        // The flag is cleared first; then the path is stored, the
                                        // rows are redrawn and the file is passed to the activity.
                                        downloading = false;
                                        holder.progressBar.setVisibility(View.GONE);
                                        editor.putString("sparkle_path_tmp", filePath);
                                        editor.commit();
                                        IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                notifyDataSetChanged();
                                            }
                                        });
                                        ((IPhoneDiyActivity) context).functionKeyBackground(filePath);
                                    }

                                    @Override
                                    public void onError(ANError aNError) {
                                        // On failure the selection and the activity are left
                                        // unchanged; only the flag and the ring are reset.
                                        downloading = false;
                                        holder.progressBar.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onDenied(boolean z) {
                        }
                    }, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }
            }
        });
    }

    @NonNull
    @Override
    public SparkleItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new SparkleItemHolder
                (LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.iphone_item_soundlist, viewGroup, false));
    }
}
