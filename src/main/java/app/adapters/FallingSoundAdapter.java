/*
 * Lists falling effects in a RecyclerView, downloads the tapped one when it is missing, and makes
 * it the current keyboard theme's falling effect. Row 0 is an off row that clears the effect.
 * Other rows first ask for storage permission, then either apply an already-downloaded file or
 * download it and apply it. The chosen path is kept in the default preference "fall_path_tmp", and
 * each bind compares against it to place the tick. applyFallingPath writes the path into the theme
 * settings and, for sdcard themes, into the theme's resources JSON. A static download flag on
 * IPhoneFallingListActivity blocks new downloads while one is flagged, and each download schedules
 * an interstitial when it starts and counts toward showing one when it ends.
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

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.bumptech.glide.Glide;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.google.gson.Gson;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneFallingListActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.KeyboardThemeAddOn;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.zentelin.keyboard.iphonekeyboard.models.SoundItem;
import com.telvavo.PermissionHelper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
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

public class FallingSoundAdapter
        extends RecyclerView.Adapter<FallingSoundAdapter.FallingItemHolder> {
    public Activity context;
    public ArrayList<SoundItem> items;
    public File downloadDir;
    public SharedPreferences preferences;
    /**
     * Shared editor; every change is committed right away so the next bind reads the new
     * selection.
     */
    public SharedPreferences.Editor editor;
    /**
     * The theme that was current when the adapter was built; its id keys all falling settings this
     * adapter reads and writes.
     */
    public KeyboardThemeAddOn theme;
    public AdManager adManager;
    /**
     * Holds the running click total and the ad interval that countAndShowAd uses.
     */
    public AppPrefs fxCounters;

    /**
     * Row views: the thumbnail takes taps, the tick marks the selected effect and the progress
     * ring shows the download percentage.
     */
    public class FallingItemHolder
            extends RecyclerView.ViewHolder {
        public final CircleProgressBar progressBar;
        public ImageView tickView;
        public ImageView thumbnail;

        public FallingItemHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.iv_image);
            tickView = (ImageView) view.findViewById(R.id.imageTick);
            progressBar = (CircleProgressBar) view.findViewById(R.id.progress_download);

        }
    }

    /**
     * Clears the shared download flag, so a new list starts unblocked even if an earlier download
     * never reached either callback.
     */
    public FallingSoundAdapter(Activity context, ArrayList<SoundItem> items) {
        this.context = context;
        this.items = items;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        adManager = new AdManager(context);
        fxCounters = new AppPrefs(context);
        IPhoneFallingListActivity.isDownloading = false;
        String fallpath = ThemePaths.getFallingsPath();
        downloadDir = new File(fallpath + "/");

        // Seeds fall_path_tmp with only the file name of the theme's saved falling path, e.g.
        // "/a/b/snow.zip" becomes "snow.zip", or with an empty string when none is saved; binds
        // compare file names only, so the directory part does not matter.
        this.theme = MyKeyboardApplication.getKeyboardThemeFactory(context).currentAddOn();
        String fallingPath = ThemeSettings.getFallingPath(context, theme.getId().toString());
        if (fallingPath.equals(""))
            PrefUtils.putString2(context, "fall_path_tmp", "");
        else {
            String name = fallingPath;
            if (fallingPath.contains("/"))
                name = fallingPath.substring(fallingPath.lastIndexOf("/") + 1);
            PrefUtils.putString2(context, "fall_path_tmp", name);
        }
    }

    // Shows a full-screen ad whenever the counter reaches a multiple of the interval.
    public final void countAndShowAd() {

        // The modulo uses the total before it is incremented, so with an interval of 3 the ad is
        // shown on the calls that find totals 0, 3, 6 and so on; the interval must be non-zero or
        // the modulo throws.
        int shown = fxCounters.getTotalClickCount() % fxCounters.getClickCount();
        if (shown == 0) {
            loadAdForMode();
        }
        fxCounters.incrementTotalClickCount();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    // onBindViewHolder表示要建立每个Item显示器时的触发事件
    public void onBindViewHolder(@NonNull FallingItemHolder fallingItemHolder, @SuppressLint("RecyclerView") int position) {
        FallingItemHolder holder = fallingItemHolder;
        String name = "";
        try {
            // The row key is the URL's last segment without the slash, e.g. ".../fx/snow.zip"
            // gives "snow.zip"; any exception, such as a null URL, leaves it empty.
            name = items.get(position).getDownloadUrl().substring(items.get(position).getDownloadUrl().lastIndexOf('/') + 1);
        } catch (Exception ex) {
        }


        String selectedFalling = "";
        try {
            // The stored value may be a bare name from the constructor or a full path from a tap,
            // so it is cut to its last segment as well.
            selectedFalling = preferences.getString("fall_path_tmp", "");
            if (selectedFalling.contains("/"))
                selectedFalling = selectedFalling.substring(selectedFalling.lastIndexOf("/") + 1);
        } catch (Exception ex) {
        }

        // The match ignores case; because an empty selection equals an empty name, a row whose
        // name came out empty also shows the tick when nothing is selected.
        if (name.equalsIgnoreCase(selectedFalling)) holder.tickView.setVisibility(View.VISIBLE);
        else holder.tickView.setVisibility(View.GONE);
        // Row 0 is the off row: it shows a fixed drawable and never downloads, so its progress
        // ring is hidden.
        if (position == 0) {
            Glide.with(context).load(R.drawable.off_effect).placeholder(R.drawable.load_placeholder).into(holder.thumbnail);
            holder.progressBar.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(items.get(position).getThumbnailUrl()).placeholder(R.drawable.load_placeholder).into(holder.thumbnail);
        }

        //iv_image的单点客户端
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener uses the position captured at bind time; row 0 clears the effect in
                // the theme settings and the selection, then redraws all rows to move the tick.
                if (position == 0) {
                    applyFallingPath("");
                    editor.putString("fall_path_tmp", "");
                    editor.commit();
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                    LatinIME.lIme.setFalling();
                } else {
                    // Any other row needs storage write permission before it touches the download
                    // directory; a denial does nothing.
                    PermissionHelper.requestPermissions(0, context,
                            new PermissionHelper.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    if (!downloadDir.exists()) {
                                        downloadDir.mkdir();
                                    }
                                    // The flag is a static field, so while any flagged download
                                    // runs, a tap only shows this toast.
                                    if (IPhoneFallingListActivity.isDownloading) {
                                        Toast.makeText(context, "Please Wait! Download In Progress!", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    String path = items.get(position).getDownloadUrl();
                                    // Unlike the bind key, this name keeps its leading slash, e.g.
                                    // "/snow.zip", so appending it to the fallings directory gives
                                    // a full file path.
                                    String downloadName = path.substring(items.get(position).getDownloadUrl().lastIndexOf('/'));
                                    String filePath = ThemePaths.getFallingsPath() + downloadName;
                                    //文件存在时
                                    if (new File(filePath).exists()) {
                                        // An existing file is applied at once, with no download
                                        // and no ad.
                                        holder.progressBar.setVisibility(View.GONE);
                                        editor.putString("fall_path_tmp", filePath);
                                        editor.commit();
                                        applyFallingPath(filePath);
                                        context.runOnUiThread(new Runnable() {
                                            public void run() {
                                                notifyDataSetChanged();
                                            }
                                        });
                                        LatinIME.lIme.setFalling();
                                        // 否者
                                    } else {
                                        // Starting a download sets the flag and schedules an
                                        // interstitial; both the completion and error callbacks
                                        // clear the flag and advance the ad counter, so one of
                                        // them has to run before later taps are accepted.
                                        holder.progressBar.setVisibility(View.VISIBLE);
                                        IPhoneFallingListActivity.isDownloading = true;
                                        showFallingAdFrom(FallingSoundAdapter.this);
                                        AndroidNetworking.download(path, ThemePaths.getFallingsPath(), downloadName)
                                                .setTag("downloadTest")
                                                .setPriority(Priority.MEDIUM)
                                                .build().setDownloadProgressListener(new DownloadProgressListener() {
                                            @Override
                                            public void onProgress(long j, long j2) {
                                                if (j2 > 0) {
                                                    holder.progressBar.setProgress((int) ((j * 100) / j2));
                                                }
                                            }
                                        }).startDownload(new DownloadListener() {
                                            @Override
                                            public void onDownloadComplete() {
                                                // The selection is stored and the list redrawn
                                                // before the theme is updated, and failures inside
                                                // applyFallingPath are swallowed, so the flag is
                                                // still cleared.
                                                holder.progressBar.setVisibility(View.GONE);
                                                editor.putString("fall_path_tmp", filePath);
                                                editor.commit();
                                                context.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        notifyDataSetChanged();
                                                    }
                                                });
                                                try {
                                                    applyFallingPath(filePath);
                                                } catch (Exception e) {
                                                }
                                                IPhoneFallingListActivity.isDownloading = false;
                                                countAdFrom(FallingSoundAdapter.this);
                                            }

                                            @Override
                                            public void onError(ANError aNError) {
                                                // A failed download leaves the selection unchanged
                                                // but still clears the flag and counts toward the
                                                // next ad.
                                                holder.progressBar.setVisibility(View.GONE);
                                                IPhoneFallingListActivity.isDownloading = false;
                                                countAdFrom(FallingSoundAdapter.this);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onDenied(boolean z) {
                                }
                            }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
                }
            }
        });
    }


    @NonNull
    @Override
    public FallingItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new FallingItemHolder
                (LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.iphone_item_soundlist, viewGroup, false));
    }

    /**
     * For a theme stored on the sdcard, the path is written into the theme's resources JSON under
     * falling_path, the in-memory themeSdCard is rebuilt from that JSON, and the theme setting is
     * saved; any read, parse or write failure is logged and skips the rest of that block,
     * including the setting. Other themes only save the setting.
     */
    public void applyFallingPath(String path) {
        if (theme.subLabel.equals("sdcard")) {
            String fileName = theme.tag;
            try {
                File file = new File(fileName + ThemePaths.resourcesFileName);
                FileInputStream i = new FileInputStream(file);
                FileChannel f = i.getChannel();
                // The whole file is mapped read-only and decoded into one string with the platform
                // default charset.
                MappedByteBuffer bb = f.map(FileChannel.MapMode.READ_ONLY, 0l, f.size());
                Charset cs = Charset.defaultCharset();
                String data = cs.decode(bb).toString();
                i.close();
                JSONObject json = new JSONObject(data);
                json.remove("falling_path");
                json.put("falling_path", path);
                ThemePaths.themeSdCard = new Gson().fromJson(json.toString(), AThemeSdCard.class);
                AppUtils.writeTextFile(fileName, json.toString(), ThemePaths.resourcesFileName);
                ThemeSettings.setFallingPath(context, path, theme.getId().toString());
            } catch (Exception ex) {
                // Reading or writing the theme file failed.
                Log.v("asd", ex.getMessage());
            }
        } else {
            if (!path.equals(""))
                ThemeSettings.setFallingPath(context, path, theme.getId().toString());
            else ThemeSettings.setFallingPath(context, "", theme.getId().toString());

        }
        // The enabled flag follows the path: an empty path turns the effect off and anything else
        // turns it on. This runs even when the sdcard update failed, and the keyboard then reloads
        // its falling effect.
        boolean fallingState = !path.equals("");
        ThemeSettings.setFallingEnabled(context, fallingState, theme.getId().toString());
        LatinIME.lIme.setFalling();

    }

    /**
     * Posts an interstitial from the network named by the FallingFull preference. "ad-adx"
     * alternates through FallingFullAds, which defaults to true, so the first post goes to AdMob,
     * the next to AdX, and so on. Any other value, including the "none" default, posts nothing.
     */
    public final void loadAdForMode() {


        if (preferences.getString("FallingFull", "none").equals("admob")) {
            adManager.postAdmobFullShow();
        } else if (preferences.getString("FallingFull", "none").equals("adx")) {
            adManager.postAdxFullShow();
        } else if (preferences.getString("FallingFull", "none").equals("ad-adx")) {
            if (preferences.getBoolean("FallingFullAds", true)) {
                editor.putBoolean("FallingFullAds", false);
                adManager.postAdmobFullShow();
            } else {
                editor.putBoolean("FallingFullAds", true);
                adManager.postAdxFullShow();
            }
            editor.commit();
            editor.apply();
        }

    }

    /**
     * Uses the same FallingFull modes but calls the schedule methods, and it runs when a download
     * starts. For "ad-adx" both networks are scheduled because loadAdForMode may post either one.
     */
    public final void showFallingAd() {

        if (preferences.getString("FallingFull", "none").equals("admob")) {
            adManager.scheduleAdmobFull(context, context);
        } else if (preferences.getString("FallingFull", "none").equals("adx")) {
            adManager.scheduleAdxFull(context, context);
        } else if (preferences.getString("FallingFull", "none").equals("ad-adx")) {
            adManager.scheduleAdmobFull(context, context);
            adManager.scheduleAdxFull(context, context);
        }
    }

    /**
     * Static forwarder that lets the anonymous download listeners reach this adapter through
     * FallingSoundAdapter.this.
     */
    public static void showFallingAdFrom(FallingSoundAdapter o) {
        o.showFallingAd();

    }

    /**
     * Static forwarder used by both download callbacks to advance the ad counter.
     */
    public static void countAdFrom(FallingSoundAdapter o) {
        o.countAndShowAd();

    }

}
