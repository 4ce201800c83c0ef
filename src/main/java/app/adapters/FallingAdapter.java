/*
 * Shows falling-effect thumbnails and picks one by file path. Binding reads the chosen path from
 * the default preferences to place the tick. A tap on row 0 stores an empty path. Other rows first
 * ask for storage permission, then reuse the file if it is already in the fallings folder, or
 * download it there behind a progress ring, and then store its path. Every choice rebinds all
 * rows, so exactly one tick shows.
 */
package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.bumptech.glide.Glide;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.telvavo.PermissionHelper;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.models.SoundItem;

import java.io.File;
import java.util.ArrayList;

import storage.ThemePaths;

/**
 * Falling items for the DIY screen. Row 0 clears the selection; another row is downloaded into
 * the fallings folder once and then chosen. "falling_path_tmp" holds the chosen file's path, or
 * "" for none.
 */
public class FallingAdapter extends RecyclerView.Adapter<FallingAdapter.FallingItemHolder> {
    public final Context context;
    public final ArrayList<SoundItem> items;
    public final SharedPreferences preferences;

    public static class FallingItemHolder extends RecyclerView.ViewHolder {
        public final CircleProgressBar progressBar;
        public final ImageView tickView;
        public final ImageView thumbnail;

        public FallingItemHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.iv_image);
            tickView = (ImageView) view.findViewById(R.id.imageTick);
            progressBar = (CircleProgressBar) view.findViewById(R.id.progress_download);
        }
    }

    public FallingAdapter(Context context, ArrayList<SoundItem> items) {
        this.context = context;
        this.items = items;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Maps a row to its local file: the fallings folder plus the URL's last segment, leading slash
     * included, so a URL ending in /snow.png gives the fallings folder followed by /snow.png. The
     * URL must contain a '/', since substring(-1) throws.
     */
    private String filePathOf(int position) {
        final String url = items.get(position).getDownloadUrl();
        return ThemePaths.getFallingsPath() + url.substring(url.lastIndexOf('/'));
    }

    private void choose(String path) {
        // commit writes synchronously, so the new value is in place before the rebind reads it.
        preferences.edit().putString("falling_path_tmp", path).commit();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final FallingItemHolder holder, int position) {
        // The row is read once at bind time and captured by the click and download callbacks
        // below.
        final int row = holder.getAdapterPosition();
        final String selected = preferences.getString("falling_path_tmp", "");
        // Row 0 is ticked only when no path is stored; any other row is ticked only when its
        // derived path equals the stored one.
        holder.tickView.setVisibility(row == 0 ? (selected.isEmpty() ? View.VISIBLE : View.GONE)
                : (filePathOf(row).equals(selected) ? View.VISIBLE : View.GONE));
        holder.progressBar.setVisibility(View.GONE);
        // Row 0 shows the off_effect drawable instead of its item's thumbnail; the cast to Object
        // lets both branches share one load call.
        Glide.with(context).load(row == 0 ? (Object) R.drawable.off_effect : items.get(row).getThumbnailUrl())
                .placeholder(R.drawable.load_placeholder).into(holder.thumbnail);
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (row == 0) {
                    choose("");
                    return;
                }
                PermissionHelper.requestPermissions(0, context, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        final String filePath = filePathOf(row);
                        // A file already on disk is chosen without downloading it again.
                        if (new File(filePath).exists()) {
                            choose(filePath);
                            return;
                        }
                        // Creates the folder so the download has somewhere to write; mkdirs just
                        // returns false when the folder already exists.
                        new File(ThemePaths.getFallingsPath()).mkdirs();
                        holder.progressBar.setVisibility(View.VISIBLE);
                        AndroidNetworking.download(items.get(row).getDownloadUrl(), ThemePaths.getFallingsPath(),
                                new File(filePath).getName())
                                .setPriority(Priority.MEDIUM)
                                .build().setDownloadProgressListener(new DownloadProgressListener() {
                            @Override
                            public void onProgress(long done, long total) {
                                // The total can be zero when it is unknown, so the bar only moves
                                // when the total is positive. done*100/total is computed as a
                                // long; for example, 512 of 2048 bytes gives 25.
                                if (total > 0) {
                                    holder.progressBar.setProgress((int) (done * 100 / total));
                                }
                            }
                        }).startDownload(new DownloadListener() {
                            @Override
                            public void onDownloadComplete() {
                                holder.progressBar.setVisibility(View.GONE);
                                // Only a finished download becomes the choice; on error the ring
                                // is hidden and the previous choice stays stored.
                                choose(filePath);
                            }

                            @Override
                            public void onError(ANError error) {
                                holder.progressBar.setVisibility(View.GONE);
                            }
                        });
                    }

                    // A denied permission leaves the selection and the views as they were.
                    @Override
                    public void onDenied(boolean permanently) {
                    }
                }, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        });
    }

    @NonNull
    @Override
    public FallingItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FallingItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.iphone_item_soundlist, parent, false));
    }
}
