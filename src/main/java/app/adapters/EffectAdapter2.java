/*
 * Shows a grid of keyboard effects whose first row stands for no effect, and applies the effect a
 * user taps. onBindViewHolder draws each thumbnail, and puts a tick on the row whose name matches
 * the saved "effect_new_path_tmp" preference. A tap on any other row asks for storage write
 * permission and downloads the effect file into the theme download folder if it is missing. It
 * then records the choice, rebinds every row and hands the file to loadEffects. loadEffects parses
 * the file as a JSON array and passes each entry to IPhoneDiyActivity.instance, so that static
 * instance must exist before any tap.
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
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.downloader.Progress;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiyActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneLanguageInfo;
import com.zentelin.keyboard.iphonekeyboard.models.ThemeData;
import com.telvavo.PermissionHelper;
import com.downloader.PRDownloader;
import com.downloader.OnDownloadListener;
import com.downloader.OnCancelListener;
import com.downloader.Error;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import app.util.KeyboardAssets;
import storage.ThemePaths;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EffectAdapter2 extends RecyclerView.Adapter<EffectAdapter2.EffectViewHolder> {
    /**
     * Used both for Glide and for the cast to IPhoneDiyActivity after a tap, so the adapter must
     * be built with that activity as its context.
     */
    public Context context;
    /**
     * Folder where effect files are saved and looked up; it is created on the first granted tap if
     * it is missing.
     */
    public File effectDir;
    public ArrayList<IPhoneLanguageInfo> effects;
    /**
     * Local file name taken from the last tapped row's flag URL; every row writes to this one
     * field.
     */
    public String fileName;
    public SharedPreferences.Editor editor;
    public SharedPreferences prefs;

    public class EffectViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;
        public ImageView tick;
        public final CircleProgressBar progress;

        public EffectViewHolder(View view) {
            super(view);
            this.thumb = (ImageView) view.findViewById(R.id.iv_image);
            this.tick = (ImageView) view.findViewById(R.id.imageTick);
            this.progress = (CircleProgressBar) view.findViewById(R.id.progress_download);
        }
    }

    public EffectAdapter2(Context context, ArrayList<IPhoneLanguageInfo> arrayList) {
        this.context = context;
        this.effects = arrayList;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.prefs = defaultSharedPreferences;
        this.editor = defaultSharedPreferences.edit();
        // File drops the trailing slash when it normalises the path, and every later path is built
        // from getAbsolutePath.
        this.effectDir = new File(ThemePaths.getThemeDownloadPath() + "/");
    }

    @Override
    @NonNull
    public EffectViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new EffectViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.iphone_item_effectlist, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final EffectViewHolder effectViewHolder, @SuppressLint("RecyclerView") final int i) {
        RequestManager manager = Glide.with(this.context);
        // Row 0 is the no-effect entry: it gets a bundled drawable instead of a loaded image, and
        // its download ring is hidden.
        if (i == 0) {
            ((RequestBuilder) manager.load(Integer.valueOf(R.drawable.font_default_small)).placeholder(R.drawable.load_placeholder)).into(effectViewHolder.thumb);
            effectViewHolder.progress.setVisibility(View.GONE);
        } else {
            ((RequestBuilder) manager.load(this.effects.get(i).getNativeName()).placeholder(R.drawable.load_placeholder)).into(effectViewHolder.thumb);
        }
        // The tick marks each row whose name equals the saved selection. Each click path rebinds
        // every row afterwards, so the tick moves to the newly chosen row.
        if (this.effects.get(i).getName().equals(this.prefs.getString("effect_new_path_tmp", "")))
            effectViewHolder.tick.setVisibility(View.VISIBLE);
        else
            effectViewHolder.tick.setVisibility(View.GONE);
        effectViewHolder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set on every tap, including the row 0 reset, before any permission or download
                // step.
                KeyboardAssets.loaded = true;
                if (i != 0) {
                    // Every non-zero row goes through a WRITE_EXTERNAL_STORAGE request. On denial
                    // nothing happens: no download starts and the selection stays as it was.
                    PermissionHelper.request(0, context, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            if (!effectDir.exists())
                                effectDir.mkdir();
                            fileName = effects.get(i).getFlagUrl();
                            // Only the last path segment names the local file, so a flag URL
                            // ending in "/effects/snow.json" is saved as "snow.json". With no
                            // slash, lastIndexOf gives -1 and the whole string is used.
                            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                            String absolutePath = effectDir.getAbsolutePath();
                            File file = new File(absolutePath + "/" + fileName);
                            // An existing file of that name is reused as it is, and no download is
                            // made.
                            if (!file.exists()) {
                                // The ring appears when a download starts and is hidden again in
                                // onDownloadComplete.
                                effectViewHolder.progress.setVisibility(View.VISIBLE);
                                String flagUrl = effects.get(i).getFlagUrl();
                                final String downloadPath = effectDir.getAbsolutePath();
                                // fileName is shared by all rows; a second tap before this
                                // download ends changes it, so this row keeps its own.
                                final String downloadName = fileName;
                                // The download runs asynchronously. The click handler returns at
                                // once, and all follow-up work happens in onDownloadComplete.
                                PRDownloader.download(flagUrl, downloadPath, downloadName)
                                        .build()
                                        .setOnStartOrResumeListener(new OnStartOrResumeListener() {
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
                                        // Percent is currentBytes * 100 / totalBytes, so 512 of
                                        // 2048 gives 25. A download of unknown length has no
                                        // positive totalBytes, and the bar then stays as it is.
                                        if (progress.totalBytes > 0)
                                            effectViewHolder.progress.setProgress((int) ((progress.currentBytes * 100) / progress.totalBytes));
                                    }
                                }).start(new OnDownloadListener() {
                                    @Override
                                    public void onDownloadComplete() {
                                        // After a download the selection is saved, the rows are
                                        // rebound and the panel is shown, and only then is the
                                        // file parsed. The cached-file path below parses the file
                                        // before it shows the panel.
                                        effectViewHolder.progress.setVisibility(View.GONE);
                                        PrefUtils.putString2(context, "effect_new_path_tmp", effects.get(i).getName());
                                        // The rebind is posted to the UI thread through the
                                        // activity's static instance, so it runs there whichever
                                        // thread delivers this callback.
                                        IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                notifyDataSetChanged();
                                            }
                                        });
                                        ((IPhoneDiyActivity) context).showEffectPanel();
                                        loadEffects(downloadPath, downloadName);
                                    }

                                    @Override
                                    public void onError(Error downloadError) {
                                    }
                                });
                                return;
                            }
                            // Cached-file path: the same bookkeeping as after a download, run
                            // straight away.
                            PrefUtils.putString2(context, "effect_new_path_tmp", effects.get(i).getName());
                            IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                            absolutePath = effectDir.getAbsolutePath();
                            // Uses the shared fileName field, which at this point still holds the
                            // name set earlier in this same call.
                            loadEffects(absolutePath, fileName);
                            ((IPhoneDiyActivity) context).showEffectPanel();

                        }

                        @Override
                        public void onDenied(boolean permanent) {
                        }
                    }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
                    return;
                }
                // Row 0 passes null effect data to the activity and clears the saved name. No file
                // or permission is needed for this.
                IPhoneDiyActivity.instance.setEffectData(null);
                PrefUtils.putString2(context, "effect_new_path_tmp", "");
                IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Maps the whole file at dirPath/name read-only and decodes it with the platform default
     * charset, so the file must be text in that charset. The content must be a JSON array of
     * objects. Each object becomes a ThemeData that holds its full JSON text plus the "h" and "w"
     * integers (0 when absent, as optInt gives), and goes to setEffectData in array order. Any
     * failure, such as a missing file or bad JSON, is swallowed, so the activity may have received
     * some entries or none.
     */
    public void loadEffects(String dirPath, String name) {
        File file = new File(dirPath, name);
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            FileChannel channel = fileInputStream.getChannel();
            MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
            String content = Charset.defaultCharset().decode(buffer).toString();
            fileInputStream.close();
            JSONArray items = new JSONArray(content);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                ThemeData themeData = new ThemeData();
                themeData.setJson(item.toString());
                themeData.setHeight(item.optInt("h"));
                themeData.setWidth(item.optInt("w"));
                IPhoneDiyActivity.instance.setEffectData(themeData);
            }

        } catch (Exception ignored) {
        }
    }

    @Override
    public int getItemCount() {
        // Row 0 is read from this list too, so the list must hold an entry at index 0 for the
        // no-effect row.
        return this.effects.size();
    }

}
