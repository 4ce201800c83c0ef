/*
 * Backs a grid of font tiles and applies the chosen font to the keyboard's current theme. The
 * constructor turns the theme's saved font path into a bare name under font_path_tmp.
 * onBindViewHolder compares that name with each item's URL to place the tick, and gives each tile
 * a FontClickListener that later sets fontPath and calls applySelectedFont. fontPath is shared
 * mutable state and must be assigned before applySelectedFont runs, because that method only reads
 * it. The two ad methods read the FontStyleFull preference to decide which full-screen ads to
 * schedule or show.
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
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.bumptech.glide.Glide;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.google.gson.Gson;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.KeyboardThemeAddOn;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneMediaLink;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONObject;

import app.util.ThemeSettings;
import storage.AppPrefs;
import storage.ThemePaths;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

    public Activity activity;
    public ArrayList<IPhoneMediaLink> fonts;
    public AdManager adHelper;
    /**
     * A single editor kept for the adapter's lifetime; toggleAds uses it to flip the alternation
     * flag.
     */
    public SharedPreferences.Editor prefsEditor;
    public KeyboardThemeAddOn fontConfig;
    /**
     * The font to apply. The click and download listeners write it just before calling
     * applySelectedFont, and the first tile sets it to "Default".
     */
    public String fontPath;
    /**
     * Holds the name read in the latest onBindViewHolder; FontClickListener compares a tile's URL
     * against it to detect the font that is already applied.
     */
    public String currentFontName;
    public SharedPreferences prefs;
    public AppPrefs mAppPrefs;

    /**
     * Declared as an inner class rather than a static one so it can read the adapter's activity
     * when looking up the screen width preference.
     */
    public class FontViewHolder extends RecyclerView.ViewHolder {
        public ImageView previewImage;
        public ImageView tickImage;
        public RelativeLayout itemLayout;
        public CircleProgressBar progressBar;

        public FontViewHolder(View view) {
            super(view);
            previewImage = view.findViewById(R.id.font_preview);
            itemLayout = view.findViewById(R.id.liner);
            tickImage = view.findViewById(R.id.imageTick);
            progressBar = view.findViewById(R.id.progress_download);
            // Each tile is a third of the stored width and slightly shorter than it is wide: with
            // the 720 fallback it is 240 by 222 pixels (240 / 1.08 = 222.2, truncated).
            int screenWidth = PrefUtils.getIntOrDefault(activity, "screenWidth", 720);
            RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(screenWidth / 3, (int) ((screenWidth / 3) / 1.08));
            itemLayout.setLayoutParams(parms);
        }
    }

    public FontAdapter(Activity acfont, ArrayList<IPhoneMediaLink> font) {
        activity = acfont;
        fonts = font;
        prefs = PreferenceManager.getDefaultSharedPreferences(acfont);
        prefsEditor = prefs.edit();
        adHelper = new AdManager(activity);
        mAppPrefs = new AppPrefs(activity);
        fontConfig = MyKeyboardApplication.getKeyboardThemeFactory(acfont).currentAddOn();
        String themeFontPath = ThemeSettings.getThemeFont(acfont, fontConfig.getId().toString());
        // An empty path, or one containing "/font.", counts as the default font, which the first
        // tile represents.
        if (themeFontPath.equals("") || themeFontPath.contains("/font.")) {
            PrefUtils.putString2(acfont, "font_path_tmp", "Default");
        } else {
            String fontName;
            // Keeps only the file name without its extension, so "/a/b/Roboto.ttf" becomes
            // "Roboto"; a value lacking either "/" or "." is stored unchanged.
            if (themeFontPath.contains("/") && themeFontPath.contains(".")) {
                fontName = themeFontPath.substring(themeFontPath.lastIndexOf("/") + 1, themeFontPath.lastIndexOf("."));
            } else {
                fontName = themeFontPath;
            }
            PrefUtils.putString2(acfont, "font_path_tmp", fontName);
        }
    }

    public static void triggerShowAds(FontAdapter fontAdapter) {
        fontAdapter.showAds();
    }

    public static void triggerToggleAds(FontAdapter fontAdapter) {
        fontAdapter.toggleAds();
    }

    @Override
    @NonNull
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FontViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.iphone_item_font, parent, false));
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(@NonNull final FontViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Re-read on every bind so the tick follows the latest selection. A full path saved after
        // a download is cut down to its bare name here, the same way as in the constructor.
        currentFontName = prefs.getString("font_path_tmp", "");
        if (currentFontName.contains("/") && currentFontName.contains(".")) {
            currentFontName = currentFontName.substring(currentFontName.lastIndexOf("/") + 1, currentFontName.lastIndexOf("."));
        }
        // Every item whose URL equals the current name is ticked, so the default tile is ticked
        // only when its URL is the string "Default".
        holder.tickImage.setVisibility(fonts.get(position).getUrl().equals(currentFontName) ? View.VISIBLE : View.GONE);
        // The first position is the built-in default font, so its preview comes from a bundled
        // drawable instead of a local file.
        if (position == 0) {
            Glide.with(activity)
                    .load(R.drawable.font_default_big)
                    .into(holder.previewImage);
        } else {
            Glide.with(activity)
                    .load(fonts.get(position).getLocalPath())
                    .into(holder.previewImage);
        }
        // A new listener is made on each bind and captures this position and holder, so a click
        // acts on the row as it was last bound.
        holder.itemLayout.setOnClickListener(new FontClickListener(this, position, holder));
    }

    /**
     * Writes fontPath into the current theme. For sd-card themes, the JSON resource file under tag
     * has its fontStyle entry replaced; ThemePaths.themeSdCard is then rebuilt from the edited
     * JSON and the file is rewritten. Other themes only need the per-theme preference.
     */
    public void applySelectedFont() {
        if (fontConfig.subLabel.equals("sdcard")) {
            try {
                File themeFile = new File(fontConfig.tag + ThemePaths.resourcesFileName);
                FileInputStream stream = new FileInputStream(themeFile);
                FileChannel fc = stream.getChannel();
                // Maps the whole file read-only and decodes it with the platform default charset.
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                String jsonStr = Charset.defaultCharset().decode(bb).toString();
                stream.close();
                JSONObject js = new JSONObject(jsonStr);
                js.remove("fontStyle");
                js.put("fontStyle", fontPath);
                ThemePaths.themeSdCard = new Gson().fromJson(js.toString(), AThemeSdCard.class);
                AppUtils.writeTextFile(fontConfig.tag, js.toString(), ThemePaths.resourcesFileName);
                // The font preference is keyed by theme id, and the cool font setting is reset to
                // its default value at the same time.
                ThemeSettings.setThemeFont(activity, fontPath, fontConfig.getId().toString());
                ThemeSettings.setCoolFont(activity, "cool_font_default");
            } catch (Exception e) {
                Log.v("asd", e.getMessage());
            }
        } else {
            ThemeSettings.setThemeFont(activity, fontPath, fontConfig.getId().toString());
            ThemeSettings.setCoolFont(activity, "cool_font_default");
        }
    }

    /******************************
     * Show Ads
     *******************************/
    public final void showAds() {
        // Schedules full-screen ads according to FontStyleFull. The third recognised mode value
        // schedules both kinds; the "none" default or any other value schedules nothing.
        if (prefs.getString("FontStyleFull", "none").equals("admob")) {
            adHelper.scheduleAdmobFull(activity, activity);
        } else if (prefs.getString("FontStyleFull", "none").equals("adx")) {
            adHelper.scheduleAdxFull(activity, activity);
        } else if (prefs.getString("FontStyleFull", "none").equals("ad-adx")) {
            adHelper.scheduleAdmobFull(activity, activity);
            adHelper.scheduleAdxFull(activity, activity);
        }
    }

    /**
     * Shows an ad according to the same FontStyleFull mode value that showAds uses.
     */
    public final void toggleAds() {
        if (prefs.getString("FontStyleFull", "none").equals("admob")) {
            adHelper.postAdmobFullShow();
        } else if (prefs.getString("FontStyleFull", "none").equals("adx")) {
            adHelper.postAdxFullShow();
        } else if (prefs.getString("FontStyleFull", "none").equals("ad-adx")) {
            // In the combined mode, alternates between the two kinds using FontStyleFullAds. The
            // flag defaults to true, so the first call shows the first kind and stores false; the
            // next call shows the second kind and stores true.
            boolean clicked = prefs.getBoolean("FontStyleFullAds", true);
            if (clicked) {
                prefsEditor.putBoolean("FontStyleFullAds", false);
                adHelper.postAdmobFullShow();
            } else {
                prefsEditor.putBoolean("FontStyleFullAds", true);
                adHelper.postAdxFullShow();
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }
}
