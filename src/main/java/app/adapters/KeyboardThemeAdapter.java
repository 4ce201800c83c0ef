/*
 * Shows keyboard themes as a sectioned grid, where every list position is either a section header
 * or a row of up to `columns` theme cells, and applies a theme when a cell is tapped. getCount
 * lays out the positions and fills headerPositions, sectionOffsets and sectionRanges. getItem,
 * sectionForPosition and getView then read those three, so getCount must have run before any
 * position is resolved. A tap calls downloadTheme, which either reads an already unpacked theme
 * folder or downloads and unzips the theme's archive, then resolves the key image paths and icon
 * bitmaps into shared fields before calling applyTheme. applyTheme writes those paths to the
 * default shared preferences and hands them to the hosting IPhoneDiyActivity. The theme name
 * stored under "key_name_tmp" decides which cell getView marks with a tick.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.telvavo.PermissionHelper;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiyActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.models.Attribution;
import com.squareup.picasso.Picasso;

import app.diy.DiyKeysFragment;
import app.util.KeyboardAssets;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.AndroidNetworking;
import storage.ThemePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each element of lst_categories maps a section key to that section's theme objects. The adapter
 * maps flat list positions onto these sections instead of using ArrayAdapter's own element
 * indexing.
 */
public class KeyboardThemeAdapter extends ArrayAdapter<Map<String, List<Object>>> {
    public Context context;
    /**
     * Cells per grid row, used as the divisor in getCount and as the slice width in getItem. A
     * zero value makes getCount's division throw, and its catch then returns whatever count was
     * reached.
     */
    public int columns;
    /**
     * Shared by every icon load in downloadTheme. Each load replaces it with a stream for the next
     * icon file, or with null when that path cannot be opened.
     */
    public FileInputStream fileInputStream;
    public View.OnClickListener listener;
    public LayoutInflater mInflater;
    /**
     * Optional lookup from section key to display title, used by translateTitle for header text.
     */
    public Map<String, String> sections2;
    /**
     * Default shared preferences. The "key_name_tmp" entry here names the theme that getView marks
     * with a tick.
     */
    public SharedPreferences prefs;
    /**
     * One editor is reused for every write in this class, and each group of writes ends in commit,
     * which saves synchronously.
     */
    public SharedPreferences.Editor prefsEditor;
    public DiyKeysFragment themeListener;
    /**
     * Header positions stored as decimal strings. getCount appends to this list and
     * isHeaderPosition tests it with contains.
     */
    public List<String> headerPositions = new ArrayList<>();
    /**
     * Overwritten in getView with each bound theme's image URL, so it holds the URL of the last
     * cell bound.
     */
    public String currentImageUrl;
    /**
     * File paths for the key, popup and suggestion strip images of the theme being applied.
     * downloadTheme sets them and applyTheme reads them.
     */
    public String keyPressPath, keyUpPath, sideKeyPressPath, sideKeyUpPath, popupBgPath, topBgPath, spaceKeyPressPath, spaceKeyUpPath;
    /**
     * Icon bitmaps decoded by downloadTheme and passed to the activity by applyTheme. Any of them
     * is null when its file was missing or could not be decoded.
     */
    public Bitmap topMenuIcon, topEmojiIcon, topVoiceIcon, topTransIcon, topHideIcon, deleteIcon, enterIcon, spaceIcon, shiftIcon;
    public ProgressDialog progressDialog;
    /**
     * Maps a section key to "first,last" positions, both inclusive, where first is the header
     * position and last is the section's final item row. The LinkedHashMap keeps getCount's
     * insertion order, and sectionForPosition scans in that order.
     */
    public Map<String, String> sectionRanges = new LinkedHashMap<>();
    /**
     * Maps a section key to its header position. getItem subtracts this value to get a row's
     * number within its section.
     */
    public Map<String, Integer> sectionOffsets = new LinkedHashMap<>();
    public List<Map<String, List<Object>>> lst_categories = new ArrayList<>();

    /**
     * i is the layout resource id handed to ArrayAdapter together with the section list. Any
     * exception while storing the remaining fields is swallowed, which would leave the later
     * fields null.
     */
    public KeyboardThemeAdapter(LayoutInflater mInflater, Context context, DiyKeysFragment listener, int i,
                                List<Map<String, List<Object>>> listSections, Map<String, String> sections,
                                int columns, View.OnClickListener listener2) {
        super(context, i, listSections);
        // getCount and getItem read sections from this field, which refers to the same list object
        // that ArrayAdapter was given.
        lst_categories = listSections;
        this.columns = columns;
        try {
            this.mInflater = mInflater;

            this.listener = listener2;
            this.sections2 = sections;
            this.context = context;
            this.themeListener = listener;
            // Opening the editor once here lets every later write in downloadTheme and applyTheme
            // share it.
            this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
            this.prefsEditor = this.prefs.edit();
            this.progressDialog = new ProgressDialog(context);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the mapped title when a title map was given, or null when the map lacks the key.
     * Without a map, the raw key is returned unchanged.
     */
    public final String translateTitle(String raw) {
        return sections2 != null ? sections2.get(raw) : raw;
    }

    /**
     * Returns a one-entry map from the section key to the objects shown in row i. It returns null
     * for a header, an unknown position or a slice that cannot be cut. Example with columns 3 and
     * a 7-item section whose header is at 0: row 2 gives positionOfItem 2 and indices 3 to 6. Row
     * 3 gives start 6 and an end of 9 cut to 7, so that row holds one item.
     */
    @Override
    public Map<String, List<Object>> getItem(int i) {
        if (isHeaderPosition(i)) {
            return null;
        }
        // Positions outside every range come back as "Unknown", which no section map normally
        // contains, so the search below leaves item null.
        String keyForPosition = sectionForPosition(i);
        List<Object> item = null;
        // Scans sections in list order and takes the first map holding the key. If a key appears
        // in several maps, only the first map's items are used.
        Iterator<Map<String, List<Object>>> it = lst_categories.iterator();
        while (true) {
            if (it.hasNext()) {
                Map<String, List<Object>> section = it.next();
                if (section.containsKey(keyForPosition)) {
                    item = section.get(keyForPosition);
                    break;
                }
            } else {
                break;
            }
        }
        // No section map holds the key, so this position has nothing to show.
        if (item == null) {
            return null;
        }
        try {
            // The header sits at the offset itself, so the first item row has positionOfItem 1 and
            // starts at index 0.
            int positionOfItem = i - sectionOffset(keyForPosition);
            int dummiesBeforeItem = (positionOfItem - 1) * columns;
            int totalElementsOfRowAndBefore = dummiesBeforeItem + columns;

            int startIndex = dummiesBeforeItem;
            int endIndex = totalElementsOfRowAndBefore;
            // A section's last row may be short, so the end index is cut to the list size.
            if (totalElementsOfRowAndBefore >= item.size()) {
                endIndex = item.size();
            }
            // subList returns a view on the section's list rather than a copy.
            List<Object> subList = item.subList(startIndex, endIndex);

            HashMap<String, List<Object>> map = new HashMap<>();
            map.put(keyForPosition, subList);

            return map;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the key whose inclusive range holds i, checking ranges in the order getCount added
     * them. It returns "Unknown" when no range matches, which includes any call made before
     * getCount has filled sectionRanges.
     */
    public String sectionForPosition(int i) {
        for (String sectionKey : sectionRanges.keySet()) {
            String val[] = sectionRanges.get(sectionKey).split(",");
            int firstPosition = Integer.valueOf(val[0]);
            int secondPosition = Integer.valueOf(val[1]);

            // Ranges include the header position itself, which is why getItem checks
            // isHeaderPosition before using the key.
            if (i >= firstPosition && i <= secondPosition) {
                return sectionKey;
            }
        }
        return "Unknown";
    }

    /**
     * Unboxes the stored offset, so a key with no entry, such as "Unknown", throws
     * NullPointerException. getItem relies on its catch for that case.
     */
    public int sectionOffset(String str) {
        return sectionOffsets.get(str);
    }

    /**
     * Positions are kept as strings, so i is converted before the lookup. The list can hold a
     * position more than once after repeated getCount calls, which does not change the result.
     */
    public boolean isHeaderPosition(int i) {
        return headerPositions.contains(String.valueOf(i));
    }

    /**
     * Builds a header or a row view from scratch on every call. The recycled view is returned only
     * when something throws, and it may be null.
     */
    @Override
    @SuppressLint("WrongConstant")
    public View getView(final int i, View view, ViewGroup viewGroup) {
        try {
            // Header rows show the translated key of the section whose range starts at this
            // position.
            if (isHeaderPosition(i)) {
                View inflate = mInflater.inflate(R.layout.iphone_grid_header_view, null);
                String section = sectionForPosition(i);
                ((TextView) inflate.findViewById(R.id.headerText)).setText(translateTitle(section));
                return inflate;
            }
            // Makes sure the folder that theme archives and unpacked themes go into exists before
            // any cell can start a download. mkdir creates only the last folder of the path.
            if (!new File(ThemePaths.getKeyPath()).exists()) {
                new File(ThemePaths.getKeyPath()).mkdir();
            }

            ViewGroup view2 = (LinearLayout) mInflater.inflate(
                    R.layout.iphone_row_item, null);

            // A null result, for example for a position outside every section, leaves the row with
            // no cells.
            Map<String, List<Object>> objectMap = getItem(i);
            if (objectMap != null) {
                String key = sectionForPosition(i);
                List<Object> objects = objectMap.get(key);
                // Every row that has items gets exactly columns cells, so a short last row keeps
                // the grid aligned. Cells past the end of the slice get no image and no click
                // listener.
                for (int j = 0; j < columns; j++) {
                    View inflateItem = (FrameLayout) mInflater.inflate(R.layout.iphone_grid_item, view2, false);
                    final ImageView imageView = (ImageView) inflateItem.findViewWithTag("camera_image");
                    final ImageView imageViewTick = (ImageView) inflateItem.findViewWithTag("imgTick");
                    final CircleProgressBar progress_download = (CircleProgressBar) inflateItem.findViewById(R.id.progress_download);
                    if (j < objects.size()) {
                        final Attribution theme = (Attribution) objects.get(j);
                        currentImageUrl = theme.imageUrl;

                        // The tick marks the theme whose name downloadTheme last committed under
                        // "key_name_tmp".
                        String ThemeName = prefs.getString("key_name_tmp", "");

                        if (ThemeName.equals(theme.name)) {
                            imageViewTick.setVisibility(View.VISIBLE);
                        } else {
                            imageViewTick.setVisibility(View.GONE);
                        }
                        // The keyed setTag stores the column index under the image id. It leaves
                        // the plain tag that findViewWithTag matched untouched.
                        imageView.setTag(com.bumptech.glide.R.id.image, j);
                        // Appending an empty string turns a null URL into the text "null" rather
                        // than passing null to load.
                        Picasso.with(context).load(theme.imageUrl + "").placeholder(R.drawable.load_placeholder).into(imageView);
                        // The listener captures this row's position and this cell's progress bar,
                        // so download progress appears on the tapped cell.
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Set on every tap before downloadTheme runs, whether or not the
                                // theme is already on disk.
                                KeyboardAssets.loaded = true;

                                downloadTheme(theme, i, progress_download);
                            }
                        });
                    }
                    // Row and column are stored under id keys on every cell, empty ones included.
                    inflateItem.setTag(R.id.row, Integer.valueOf(i));
                    inflateItem.setTag(R.id.col, Integer.valueOf(j));

                    view2.addView(inflateItem);
                }
            }

            return view2;
        } catch (Exception e) {
            return view;
        }
    }

    /**
     * Does nothing unless a network connection is available and the permission callback reports
     * the storage permission as granted. The network check comes first, so offline the user only
     * sees a toast, even for a theme already on disk. Whether a folder named after the theme
     * exists decides between reusing the unpacked files and downloading the archive. Both branches
     * end by applying the theme, storing its name and refreshing the grid.
     */
    public void downloadTheme(Attribution theme, final int i, final CircleProgressBar circleProgressBar) {
        if (AppUtils.isNetworkAvailable(context)) {

            PermissionHelper.requestPermissions(0, context, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {

                    // Name of the drawable subfolder, chosen by AppUtils for this context. Key
                    // images are looked up under it, while icons are read from the icons folder
                    // directly under the theme folder.
                    final String Str_split = AppUtils.getDrawableFolder(KeyboardThemeAdapter.this.context);
                    // An existing folder named after the theme counts as an already unpacked
                    // theme, so nothing is downloaded.
                    if (new File(ThemePaths.getKeyPath() + theme.name).exists()) {
                        String normalKeyUp = ThemePaths.getKeyPath() + theme.name + Str_split + "/normal_key_up.9.png";
                        String normalKeyPress = ThemePaths.getKeyPath() + theme.name + Str_split + "/normal_key_press.9.png";
                        String sideKeyUp = ThemePaths.getKeyPath() + theme.name + Str_split + "/side_key_up.9.png";
                        String sideKeyPress = ThemePaths.getKeyPath() + theme.name + Str_split + "/side_key_press.9.png";
                        String spaceKeyUp = ThemePaths.getKeyPath() + theme.name + Str_split + "/space_key_up.9.png";
                        String spaceKeyPress = ThemePaths.getKeyPath() + theme.name + Str_split + "/space_key_press.9.png";
                        String keyPopup = ThemePaths.getKeyPath() + theme.name + Str_split + "/key_popup.9.png";
                        String suggestionStrip = ThemePaths.getKeyPath() + theme.name + Str_split + "/suggestion_strip_bg.9.png";
                        // Each image prefers the .9.png file and falls back to the plain .png name
                        // without checking that the fallback exists. For example, keyUpPath
                        // becomes key path + name + subfolder + "/normal_key_up.9.png" only if
                        // that file is present.
                        if (new File(normalKeyUp).exists()) {
                            KeyboardThemeAdapter.this.keyUpPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/normal_key_up.9.png";
                        } else {
                            KeyboardThemeAdapter.this.keyUpPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/normal_key_up.png";
                        }
                        if (new File(normalKeyPress).exists()) {
                            KeyboardThemeAdapter.this.keyPressPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/normal_key_press.9.png";
                        } else {
                            KeyboardThemeAdapter.this.keyPressPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/normal_key_press.png";
                        }
                        if (new File(sideKeyUp).exists()) {
                            KeyboardThemeAdapter.this.sideKeyUpPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/side_key_up.9.png";
                        } else {
                            KeyboardThemeAdapter.this.sideKeyUpPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/side_key_up.png";
                        }
                        if (new File(sideKeyPress).exists()) {
                            KeyboardThemeAdapter.this.sideKeyPressPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/side_key_press.9.png";
                        } else {
                            KeyboardThemeAdapter.this.sideKeyPressPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/side_key_press.png";
                        }
                        if (new File(spaceKeyUp).exists()) {
                            KeyboardThemeAdapter.this.spaceKeyUpPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/space_key_up.9.png";
                        } else {
                            KeyboardThemeAdapter.this.spaceKeyUpPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/space_key_up.png";
                        }
                        if (new File(spaceKeyPress).exists()) {
                            KeyboardThemeAdapter.this.spaceKeyPressPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/space_key_press.9.png";
                        } else {
                            KeyboardThemeAdapter.this.spaceKeyPressPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/space_key_press.png";
                        }
                        if (new File(keyPopup).exists()) {
                            KeyboardThemeAdapter.this.popupBgPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/key_popup.9.png";
                        } else {
                            KeyboardThemeAdapter.this.popupBgPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/key_popup.png";
                        }
                        if (new File(suggestionStrip).exists()) {
                            KeyboardThemeAdapter.this.topBgPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/suggestion_strip_bg.9.png";
                        } else {
                            KeyboardThemeAdapter.this.topBgPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/suggestion_strip_bg.png";
                        }
                        // A missing icon leaves the path at the icons folder, which cannot be opened, so the icon stays null
                        String topMenuFile = ThemePaths.getKeyPath() + theme.name + "/icons";
                        if (new File(topMenuFile + "/top_menu_up.png").exists()) {
                            topMenuFile = topMenuFile + "/top_menu_up.png";
                        }
                        try {
                            KeyboardThemeAdapter.this.fileInputStream = new FileInputStream(topMenuFile);
                        } catch (FileNotFoundException e) {
                            KeyboardThemeAdapter.this.fileInputStream = null;
                        }
                        KeyboardThemeAdapter.this.topMenuIcon = BitmapFactory.decodeStream(KeyboardThemeAdapter.this.fileInputStream);
                        String topEmojiFile = ThemePaths.getKeyPath() + theme.name + "/icons";
                        if (new File(topEmojiFile + "/top_emoji_up.png").exists()) {
                            topEmojiFile = topEmojiFile + "/top_emoji_up.png";
                        }
                        try {
                            KeyboardThemeAdapter.this.fileInputStream = new FileInputStream(topEmojiFile);
                        } catch (FileNotFoundException e) {
                            KeyboardThemeAdapter.this.fileInputStream = null;
                        }
                        KeyboardThemeAdapter.this.topEmojiIcon = BitmapFactory.decodeStream(KeyboardThemeAdapter.this.fileInputStream);
                        String topVoiceFile = ThemePaths.getKeyPath() + theme.name + "/icons";
                        if (new File(topVoiceFile + "/top_voice_up.png").exists()) {
                            topVoiceFile = topVoiceFile + "/top_voice_up.png";
                        }
                        try {
                            KeyboardThemeAdapter.this.fileInputStream = new FileInputStream(topVoiceFile);
                        } catch (FileNotFoundException e) {
                            KeyboardThemeAdapter.this.fileInputStream = null;
                        }
                        KeyboardThemeAdapter.this.topVoiceIcon = BitmapFactory.decodeStream(KeyboardThemeAdapter.this.fileInputStream);
                        String topTransFile = ThemePaths.getKeyPath() + theme.name + "/icons";
                        if (new File(topTransFile + "/top_trans_up.png").exists()) {
                            topTransFile = topTransFile + "/top_trans_up.png";
                        }
                        try {
                            KeyboardThemeAdapter.this.fileInputStream = new FileInputStream(topTransFile);
                        } catch (FileNotFoundException e) {
                            KeyboardThemeAdapter.this.fileInputStream = null;
                        }
                        KeyboardThemeAdapter.this.topTransIcon = BitmapFactory.decodeStream(KeyboardThemeAdapter.this.fileInputStream);
                        String topHideFile = ThemePaths.getKeyPath() + theme.name + "/icons";
                        if (new File(topHideFile + "/top_hide_up.png").exists()) {
                            topHideFile = topHideFile + "/top_hide_up.png";
                        }
                        try {
                            KeyboardThemeAdapter.this.fileInputStream = new FileInputStream(topHideFile);
                        } catch (FileNotFoundException e) {
                            KeyboardThemeAdapter.this.fileInputStream = null;
                        }
                        KeyboardThemeAdapter.this.topHideIcon = BitmapFactory.decodeStream(KeyboardThemeAdapter.this.fileInputStream);
                        String deleteFile = ThemePaths.getKeyPath() + theme.name + "/icons";
                        if (new File(deleteFile + "/kb_delete.png").exists()) {
                            deleteFile = deleteFile + "/kb_delete.png";
                        }
                        try {
                            KeyboardThemeAdapter.this.fileInputStream = new FileInputStream(deleteFile);
                        } catch (FileNotFoundException e) {
                            KeyboardThemeAdapter.this.fileInputStream = null;
                        }
                        KeyboardThemeAdapter.this.deleteIcon = BitmapFactory.decodeStream(KeyboardThemeAdapter.this.fileInputStream);
                        String enterFile = ThemePaths.getKeyPath() + theme.name + "/icons";
                        if (new File(enterFile + "/kb_enter.png").exists()) {
                            enterFile = enterFile + "/kb_enter.png";
                        }
                        try {
                            KeyboardThemeAdapter.this.fileInputStream = new FileInputStream(enterFile);
                        } catch (FileNotFoundException e) {
                            KeyboardThemeAdapter.this.fileInputStream = null;
                        }
                        KeyboardThemeAdapter.this.enterIcon = BitmapFactory.decodeStream(KeyboardThemeAdapter.this.fileInputStream);
                        String spaceFile = ThemePaths.getKeyPath() + theme.name + "/icons";
                        if (new File(spaceFile + "/kb_space.png").exists()) {
                            spaceFile = spaceFile + "/kb_space.png";
                        }
                        try {
                            KeyboardThemeAdapter.this.fileInputStream = new FileInputStream(spaceFile);
                        } catch (FileNotFoundException e) {
                            KeyboardThemeAdapter.this.fileInputStream = null;
                        }
                        KeyboardThemeAdapter.this.spaceIcon = BitmapFactory.decodeStream(KeyboardThemeAdapter.this.fileInputStream);
                        String shiftFile = ThemePaths.getKeyPath() + theme.name + "/icons";
                        if (new File(shiftFile + "/shift_normal.png").exists()) {
                            shiftFile = shiftFile + "/shift_normal.png";
                        }
                        try {
                            KeyboardThemeAdapter.this.fileInputStream = new FileInputStream(shiftFile);
                        } catch (FileNotFoundException e) {
                            KeyboardThemeAdapter.this.fileInputStream = null;
                        }
                        KeyboardThemeAdapter.this.shiftIcon = BitmapFactory.decodeStream(KeyboardThemeAdapter.this.fileInputStream);
                        // applyTheme reads the fields just set, so it must run after all of them
                        // are resolved.
                        KeyboardThemeAdapter.this.applyTheme(ThemePaths.getKeyPath() + theme.name);
                        // Saving the name lets getView put the tick on this theme after the
                        // refresh below.
                        KeyboardThemeAdapter.this.prefsEditor.putString("key_name_tmp", theme.name);
                        KeyboardThemeAdapter.this.prefsEditor.commit();
                        try {
                            // The refresh is posted to the UI thread through the activity's static
                            // instance. If that instance is null, the exception is swallowed and
                            // the grid is not refreshed.
                            IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    KeyboardThemeAdapter.this.notifyDataSetChanged();
                                }
                            });
                        } catch (Exception e) {
                        }
                    } else {
                        // Downloads the archive into the key folder as the theme name plus ".zip",
                        // with immediate priority and the tag "downloadTest". Appending an empty
                        // string turns a null URL into "null".
                        AndroidNetworking.download(theme.url + "", ThemePaths.getKeyPath(), theme.name + ".zip").setTag("downloadTest").setPriority(Priority.IMMEDIATE).build().setDownloadProgressListener(new DownloadProgressListener() {
                            @Override
                            public void onProgress(long downloaded, long total) {
                                // A total of zero or less means the size is unknown, so the bar is
                                // left unchanged. Otherwise progress is a percentage: 512 of 2048
                                // bytes gives 25. Multiplying before dividing, in long arithmetic,
                                // keeps small fractions from truncating to zero.
                                if (total > 0) {
                                    circleProgressBar.setVisibility(View.VISIBLE);
                                    circleProgressBar.setProgress((int) ((downloaded * 100) / total));
                                }
                            }
                        }).startDownload(new DownloadListener() {
                            @Override
                            public void onDownloadComplete() {

                                // The archive is unpacked into the folder named after the theme,
                                // the same folder whose presence makes the next tap skip the
                                // download.
                                String zipPath = ThemePaths.getKeyPath() + theme.name + ".zip";
                                String themeDir = ThemePaths.getKeyPath() + theme.name;
                                try {
                                    File file = new File(zipPath);
                                    try {

                                        KeyboardAssets.unzip(zipPath, themeDir);
                                        // The archive is deleted once unpacked. If unpacking or
                                        // anything after it throws, the handler below deletes it
                                        // as well.
                                        file.delete();

                                        // Same path resolution as the branch for an already
                                        // unpacked theme, now run against the freshly unpacked
                                        // files.
                                        if (new File(ThemePaths.getKeyPath() + theme.name + Str_split + "/normal_key_up.9.png").exists()) {
                                            KeyboardThemeAdapter.this.keyUpPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/normal_key_up.9.png";
                                        } else {
                                            KeyboardThemeAdapter.this.keyUpPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/normal_key_up.png";
                                        }
                                        if (new File(ThemePaths.getKeyPath() + theme.name + Str_split + "/normal_key_press.9.png").exists()) {
                                            KeyboardThemeAdapter.this.keyPressPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/normal_key_press.9.png";
                                        } else {
                                            KeyboardThemeAdapter.this.keyPressPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/normal_key_press.png";
                                        }
                                        if (new File(ThemePaths.getKeyPath() + theme.name + Str_split + "/side_key_up.9.png").exists()) {
                                            KeyboardThemeAdapter.this.sideKeyUpPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/side_key_up.9.png";
                                        } else {
                                            KeyboardThemeAdapter.this.sideKeyUpPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/side_key_up.png";
                                        }
                                        if (new File(ThemePaths.getKeyPath() + theme.name + Str_split + "/side_key_press.9.png").exists()) {
                                            KeyboardThemeAdapter.this.sideKeyPressPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/side_key_press.9.png";
                                        } else {
                                            KeyboardThemeAdapter.this.sideKeyPressPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/side_key_press.png";
                                        }
                                        if (new File(ThemePaths.getKeyPath() + theme.name + Str_split + "/space_key_up.9.png").exists()) {
                                            KeyboardThemeAdapter.this.spaceKeyUpPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/space_key_up.9.png";
                                        } else {
                                            KeyboardThemeAdapter.this.spaceKeyUpPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/space_key_up.png";
                                        }
                                        if (new File(ThemePaths.getKeyPath() + theme.name + Str_split + "/space_key_press.9.png").exists()) {
                                            KeyboardThemeAdapter.this.spaceKeyPressPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/space_key_press.9.png";
                                        } else {
                                            KeyboardThemeAdapter.this.spaceKeyPressPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/space_key_press.png";
                                        }
                                        if (new File(ThemePaths.getKeyPath() + theme.name + Str_split + "/key_popup.9.png").exists()) {
                                            KeyboardThemeAdapter.this.popupBgPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/key_popup.9.png";
                                        } else {
                                            KeyboardThemeAdapter.this.popupBgPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/key_popup.png";
                                        }
                                        if (new File(ThemePaths.getKeyPath() + theme.name + Str_split + "/suggestion_strip_bg.9.png").exists()) {
                                            KeyboardThemeAdapter.this.topBgPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/suggestion_strip_bg.9.png";
                                        } else {
                                            KeyboardThemeAdapter.this.topBgPath = ThemePaths.getKeyPath() + theme.name + Str_split + "/suggestion_strip_bg.png";
                                        }
                                        // A missing icon leaves the path at the icons folder, which cannot be opened, so the icon stays null
                                        String topMenuFile = ThemePaths.getKeyPath() + theme.name + "/icons";
                                        if (new File(topMenuFile + "/top_menu_up.png").exists()) {
                                            topMenuFile = topMenuFile + "/top_menu_up.png";
                                        }
                                        try {
                                            KeyboardThemeAdapter.this.fileInputStream = new FileInputStream(topMenuFile);
                                        } catch (FileNotFoundException e) {
                                            KeyboardThemeAdapter.this.fileInputStream = null;
                                        }
                                        KeyboardThemeAdapter.this.topMenuIcon = BitmapFactory.decodeStream(KeyboardThemeAdapter.this.fileInputStream);
                                        String topEmojiFile = ThemePaths.getKeyPath() + theme.name + "/icons";
                                        if (new File(topEmojiFile + "/top_emoji_up.png").exists()) {
                                            topEmojiFile = topEmojiFile + "/top_emoji_up.png";
                                        }
                                        try {
                                            KeyboardThemeAdapter.this.fileInputStream = new FileInputStream(topEmojiFile);
                                        } catch (FileNotFoundException e) {
                                            KeyboardThemeAdapter.this.fileInputStream = null;
                                        }
                                        KeyboardThemeAdapter.this.topEmojiIcon = BitmapFactory.decodeStream(KeyboardThemeAdapter.this.fileInputStream);
                                        String topVoiceFile = ThemePaths.getKeyPath() + theme.name + "/icons";
                                        if (new File(topVoiceFile + "/top_voice_up.png").exists()) {
                                            topVoiceFile = topVoiceFile + "/top_voice_up.png";
                                        }
                                        try {
                                            KeyboardThemeAdapter.this.fileInputStream = new FileInputStream(topVoiceFile);
                                        } catch (FileNotFoundException e) {
                                            KeyboardThemeAdapter.this.fileInputStream = null;
                                        }
                                        KeyboardThemeAdapter.this.topVoiceIcon = BitmapFactory.decodeStream(KeyboardThemeAdapter.this.fileInputStream);
                                        String topTransFile = ThemePaths.getKeyPath() + theme.name + "/icons";
                                        if (new File(topTransFile + "/top_trans_up.png").exists()) {
                                            topTransFile = topTransFile + "/top_trans_up.png";
                                        }
                                        try {
                                            KeyboardThemeAdapter.this.fileInputStream = new FileInputStream(topTransFile);
                                        } catch (FileNotFoundException e) {
                                            KeyboardThemeAdapter.this.fileInputStream = null;
                                        }
                                        KeyboardThemeAdapter.this.topTransIcon = BitmapFactory.decodeStream(KeyboardThemeAdapter.this.fileInputStream);
                                        String topHideFile = ThemePaths.getKeyPath() + theme.name + "/icons";
                                        if (new File(topHideFile + "/top_hide_up.png").exists()) {
                                            topHideFile = topHideFile + "/top_hide_up.png";
                                        }
                                        try {
                                            KeyboardThemeAdapter.this.fileInputStream = new FileInputStream(topHideFile);
                                        } catch (FileNotFoundException e) {
                                            KeyboardThemeAdapter.this.fileInputStream = null;
                                        }
                                        KeyboardThemeAdapter.this.topHideIcon = BitmapFactory.decodeStream(KeyboardThemeAdapter.this.fileInputStream);
                                        String deleteFile = ThemePaths.getKeyPath() + theme.name + "/icons";
                                        if (new File(deleteFile + "/kb_delete.png").exists()) {
                                            deleteFile = deleteFile + "/kb_delete.png";
                                        }
                                        try {
                                            KeyboardThemeAdapter.this.fileInputStream = new FileInputStream(deleteFile);
                                        } catch (FileNotFoundException e) {
                                            KeyboardThemeAdapter.this.fileInputStream = null;
                                        }
                                        KeyboardThemeAdapter.this.deleteIcon = BitmapFactory.decodeStream(KeyboardThemeAdapter.this.fileInputStream);
                                        String enterFile = ThemePaths.getKeyPath() + theme.name + "/icons";
                                        if (new File(enterFile + "/kb_enter.png").exists()) {
                                            enterFile = enterFile + "/kb_enter.png";
                                        }
                                        try {
                                            KeyboardThemeAdapter.this.fileInputStream = new FileInputStream(enterFile);
                                        } catch (FileNotFoundException e) {
                                            KeyboardThemeAdapter.this.fileInputStream = null;
                                        }
                                        KeyboardThemeAdapter.this.enterIcon = BitmapFactory.decodeStream(KeyboardThemeAdapter.this.fileInputStream);
                                        String spaceFile = ThemePaths.getKeyPath() + theme.name + "/icons";
                                        if (new File(spaceFile + "/kb_space.png").exists()) {
                                            spaceFile = spaceFile + "/kb_space.png";
                                        }
                                        try {
                                            KeyboardThemeAdapter.this.fileInputStream = new FileInputStream(spaceFile);
                                        } catch (FileNotFoundException e) {
                                            KeyboardThemeAdapter.this.fileInputStream = null;
                                        }
                                        KeyboardThemeAdapter.this.spaceIcon = BitmapFactory.decodeStream(KeyboardThemeAdapter.this.fileInputStream);
                                        String shiftFile = ThemePaths.getKeyPath() + theme.name + "/icons";
                                        if (new File(shiftFile + "/shift_normal.png").exists()) {
                                            shiftFile = shiftFile + "/shift_normal.png";
                                        }
                                        try {
                                            KeyboardThemeAdapter.this.fileInputStream = new FileInputStream(shiftFile);
                                        } catch (FileNotFoundException e) {
                                            KeyboardThemeAdapter.this.fileInputStream = null;
                                        }
                                        KeyboardThemeAdapter.this.shiftIcon = BitmapFactory.decodeStream(KeyboardThemeAdapter.this.fileInputStream);

                                        // Applied at once only when the key-up image is missing and the other key images are there; otherwise after a delay
                                        if (!new File(KeyboardThemeAdapter.this.keyUpPath).exists() && new File(KeyboardThemeAdapter.this.keyPressPath).exists() && new File(KeyboardThemeAdapter.this.sideKeyUpPath).exists() && new File(KeyboardThemeAdapter.this.sideKeyPressPath).exists() && new File(KeyboardThemeAdapter.this.spaceKeyUpPath).exists() && new File(KeyboardThemeAdapter.this.spaceKeyPressPath).exists()) {
                                            KeyboardThemeAdapter.this.applyTheme(ThemePaths.getKeyPath() + theme.name);
                                            Log.w("msg", "key_unpresed_imagefile==");
                                        } else {
                                            // new Handler() attaches to the looper of the thread
                                            // running this callback. After 1000 ms, applyTheme
                                            // uses whatever paths and icons the fields hold at
                                            // that time.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Log.w("msg", "key_unpresed_imagefile_else==");

                                                    KeyboardThemeAdapter.this.applyTheme(ThemePaths.getKeyPath() + theme.name);
                                                }
                                            }, 1000);

                                        }
                                        // The bar, the stored name and the refresh happen right
                                        // away, even when the theme itself is applied only after
                                        // the delay.
                                        circleProgressBar.setVisibility(View.GONE);
                                        KeyboardThemeAdapter.this.prefsEditor.putString("key_name_tmp", theme.name);
                                        KeyboardThemeAdapter.this.prefsEditor.commit();
                                        try {
                                            IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    KeyboardThemeAdapter.this.notifyDataSetChanged();
                                                }
                                            });
                                        } catch (Exception e3) {
                                        }
                                    } catch (Throwable th) {
                                        file.delete();
                                        throw th;
                                    }
                                } catch (Exception e2) {
                                }
                            }

                            @Override
                            public void onError(ANError error) {
                                circleProgressBar.setVisibility(View.GONE);

                            }
                        });
                    }
                }

                // The result flag is ignored here. Granted access is acted on only through
                // onGranted.
                @Override
                public void onResult(boolean z) {
                }
            }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        } else {
            // Shown instead of any download or apply when no network is available.
            Toast.makeText(this.context, "Network Error...!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the eight image paths under temporary preference keys, marks a key theme as selected
     * from the "sdcard" source, commits, and then passes the theme folder, paths and icon bitmaps
     * to the hosting activity. The casts throw ClassCastException unless the context is an
     * IPhoneDiyActivity. The fields must already hold this theme's values, since any field still
     * null is written and passed on as null.
     */
    public void applyTheme(final String themePath) {
        this.prefsEditor.putString("key_presed_bitmap_tmp", this.keyPressPath);
        this.prefsEditor.putString("key_unpresed_bitmap_tmp", this.keyUpPath);
        this.prefsEditor.putString("side_unpresed_bitmap_tmp", this.sideKeyUpPath);
        this.prefsEditor.putString("sidekey_presed_bitmap_tmp", this.sideKeyPressPath);
        this.prefsEditor.putString("spacekey_unpresed_tmp", this.spaceKeyUpPath);
        this.prefsEditor.putString("spacekey_presed_tmp", this.spaceKeyPressPath);
        this.prefsEditor.putString("popup_bg_tmp", this.popupBgPath);
        this.prefsEditor.putString("top_bg_tmp", this.topBgPath);
        this.prefsEditor.putBoolean("key_select", true);
        this.prefsEditor.putString("from_key", "sdcard");
        // commit runs before the activity calls, so the stored values are saved by the time the
        // activity handles the new images.
        this.prefsEditor.commit();
        ((IPhoneDiyActivity) this.context).applySkinImages(this.context, themePath, this.keyUpPath, this.keyPressPath, this.sideKeyUpPath, this.sideKeyPressPath, this.spaceKeyUpPath, this.spaceKeyPressPath, this.popupBgPath, this.topBgPath);
        ((IPhoneDiyActivity) this.context).setKeyIcons(this.topMenuIcon, this.topEmojiIcon, this.topVoiceIcon, this.topTransIcon, this.topHideIcon, this.deleteIcon, this.enterIcon, this.spaceIcon, this.shiftIcon);
    }

    // Each non-empty section takes one header row followed by its item rows
    @Override
    public int getCount() {
        // Recomputes the layout on every call, giving a section of n items ceil(n / columns) item
        // rows plus a header. Example with columns 3: a 7-item section gets header 0 and range
        // "0,3", and the next section starts at 4. A following 2-item section gets header 4 and
        // range "4,5", and the count returned is 6.
        int i = 0;
        try {
            for (Map<String, List<Object>> map : this.lst_categories) {
                for (String key : map.keySet()) {
                    List<Object> list2 = map.get(key);
                    int rows = 0;
                    if (list2.size() % this.columns == 0) {
                        rows = list2.size() / this.columns;
                    } else {
                        rows = (list2.size() / this.columns) + 1;
                    }
                    // A section with no items gets no header, no positions and no entry in the
                    // maps, so it takes no space in the grid.
                    if (rows > 0) {
                        // headerPositions is appended to on each call, while both maps overwrite
                        // their entry per key, so repeated calls keep offsets and ranges current.
                        this.headerPositions.add(String.valueOf(i));
                        this.sectionOffsets.put(key, i);
                        sectionRanges.put(key, i + "," + (i + rows));
                        i += rows + 1;
                    } else {
                        i += rows;
                    }
                }
            }
        } catch (Exception e) {
        }
        return i;
    }
}
