/*
 * Shows the keyboard themes in a two-column grid of groups and lets the user apply one through a
 * preview dialog. loadThemeGroups sorts the shared ThemeManager's themes into default, installed,
 * downloaded and DIY lists, builds the groups in a fixed order and hands them to the adapter with
 * the ids currently enabled. When a theme is bound, bindThemeItem opens a ThemeApplyDialog;
 * applying makes that theme the only selected id, enables it in the factory and writes its effect,
 * animation, font and sound settings. For a theme stored on disk these settings come from its
 * pack's resources file; otherwise they come from stored settings and resources in the theme's own
 * package. onCreate sets up ThemeManager, onViewCreated creates the adapter and host listener, and
 * onStart then reloads the groups, so the view must exist before groups are loaded.
 */
package app.diy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.google.gson.Gson;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.KeyboardThemeAddOn;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.StickerCategory;
import com.zentelin.keyboard.iphonekeyboard.listener.HideOnScrollListener;
import com.zentelin.keyboard.iphonekeyboard.listener.PanelLifecycle;
import com.zentelin.keyboard.iphonekeyboard.models.AddOnsFactory;

import app.adapters.ThemeCardAdapter;
import app.adapters.ThemeListAdapter2;
import app.textsticker.ThemeApplyDialog;
import app.util.ActivityTracker;
import app.util.ThemeSettings;
import storage.ThemeManager;
import storage.ThemePaths;

import java.io.File;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Serves as the adapter's click listener; groups can't be removed or toggled here because both
 * callbacks return false, and group changes are ignored.
 */
public class LocalThemeFragment extends DiyBaseFragment implements ThemeCardAdapter.OnThemeClickListener<StickerCategory, KeyboardThemeAddOn> {

    public static final String TAG = "LocalThemeFragment";

    /**
     * Created in onViewCreated, so loadThemeGroups and filterDiyThemes can only run once the view
     * exists.
     */
    public ThemeListAdapter2 adapter;

    /**
     * Cleared and refilled on every loadThemeGroups call, then passed to the adapter.
     */
    public List<StickerCategory> groups = new ArrayList<>();

    /**
     * Buckets filled by loadThemeGroups; each theme lands in at most one of them.
     */
    public final List<KeyboardThemeAddOn> defaultThemes = new ArrayList<>();
    public final List<KeyboardThemeAddOn> installedThemes = new ArrayList<>();
    public final List<KeyboardThemeAddOn> downloadedThemes = new ArrayList<>();
    public final List<KeyboardThemeAddOn> diyThemes = new ArrayList<>();

    /**
     * The hosting activity cast to PanelLifecycle in onViewCreated; told to hide after a theme is
     * applied and to show and update after a far scroll.
     */
    public PanelLifecycle hostListener;

    /**
     * Shared instance taken in onCreate; its themeIds list holds the applied theme ids and is
     * reduced to one entry whenever a theme is applied here.
     */
    public ThemeManager themeManager;


    /**
     * Looked up from the application class on each call, using the current activity.
     */
    public AddOnsFactory<KeyboardThemeAddOn> getThemeFactory() {
        return MyKeyboardApplication.getKeyboardThemeFactory(getActivity());
    }

    /**
     * Rebuilds only the DIY list from themes in this app's package with a non-empty description;
     * unlike loadThemeGroups it keeps "simple_diy" themes. If addOnId is not yet selected it
     * becomes the only selected id, e.g. themeIds [A] with addOnId B gives [B], and the panel is
     * hidden; if it is already selected, only the list is refreshed.
     */
    public void filterDiyThemes(Activity activity, CharSequence addOnId) {
        diyThemes.clear();
        for (KeyboardThemeAddOn theme : themeManager.themes) {
            if (activity.getPackageName().equals(theme.getPackageName()) &&
                    !theme.description.equals("")) {
                diyThemes.add(theme);
            }
        }
        adapter.notifyDataSetChanged();

        if (!themeManager.themeIds.contains(addOnId)) {
            themeManager.themeIds.clear();
            themeManager.themeIds.add(addOnId);
            ThemeManager.themeFactory.setAddOnEnabled(addOnId, true);
            adapter.setSelectedIds(themeManager.themeIds);
            hostListener.onHide();
        }
    }

    public final void loadThemeGroups() {

        // Selection is re-read from the factory's enabled ids, so it reflects what the factory has
        // enabled, not earlier in-memory state.
        themeManager.themeIds.clear();
        themeManager.themeIds.addAll(ThemeManager.themeFactory.getEnabledAddOnIds());
        List<KeyboardThemeAddOn> themes = this.themeManager.themes;

        groups.clear();

        defaultThemes.clear();
        installedThemes.clear();
        downloadedThemes.clear();
        diyThemes.clear();
        // Example: a theme in this app's package with description "" is default, "simple_diy" is
        // dropped, any other description is DIY; a theme from another package with subLabel "" is
        // installed, otherwise downloaded.
        for (KeyboardThemeAddOn theme : themes) {
            if (getActivity().getPackageName().equals(theme.getPackageName())) {
                if (theme.description.equals("")) {
                    defaultThemes.add(theme);
                } else if (theme.description.equals("simple_diy")){
                    // simple DIY themes are not listed
                }else
                    diyThemes.add(theme);
            } else if (theme.subLabel.equals("")) {
                installedThemes.add(theme);
            } else {
                downloadedThemes.add(theme);
            }
        }

        // Installed, downloaded and DIY groups appear in that order and only when non-empty.
        if (installedThemes.size() > 0)
            groups.add(new StickerCategory(getString(R.string.installed_themes), installedThemes));

        if (downloadedThemes.size() > 0)
            groups.add(new StickerCategory(getString(R.string.downloaded_themes), downloadedThemes));


        if (diyThemes.size() > 0)
            groups.add(new StickerCategory(getString(R.string.diy_themes), diyThemes));

        // The "Ads" group has a literal name and an empty list, and is added on every load; the
        // default group always comes last, even when empty.
        groups.add(new StickerCategory("Ads",new ArrayList<>()));
        groups.add(new StickerCategory(getString(R.string.default_themes), defaultThemes));

        // Selected ids are set before the groups so the rebuilt list marks the applied theme.
        adapter.setSelectedIds(this.themeManager.themeIds);
        adapter.setGroups(groups);
    }

    @Override
    public boolean isGroupRemovable(StickerCategory group) {
        return false;
    }

    @Override
    public boolean onGroupToggled(StickerCategory group, boolean active) {
        return false;
    }

    @Override
    public void bindThemeItem(final StickerCategory group, final KeyboardThemeAddOn theme) {
        // Captured when the item is bound; the apply callback uses this snapshot, not the state at
        // the moment of tapping.
        final boolean applied = themeManager.themeIds.contains(theme.getId());

        final String title;
        final String bg, previewBgPath;
        final boolean isDefault;
        {
            Drawable preview = null;
            // A theme counts as default only when its group's name matches the localized
            // default-themes label.
            isDefault = group.getName().equals(getContext().getResources().getString(R.string.default_themes)) ? true : false;
            boolean needPreview = false;

            // Nothing is shown if the activity is no longer alive.
            if (!ActivityTracker.isActivityAlive(getActivity()))
                return;
            // For a disk theme of this app the pack folder is previewPath up to and including its
            // last slash: "/a/pack/p.png" gives folder "/a/pack/", background "/a/pack/DiyBg.jpg",
            // and "/a/pack/DiyPreview.gif" only when needPreview is set.
            if (theme.subLabel != null && theme.subLabel.equals("sdcard")) {
                if (theme.getPackageName() != null && theme.getPackageName().equals(getContext().getPackageName())) {
                    title = theme.name.toString();
                    needPreview = theme.needPreview;
                    String previewPath = theme.previewPath;
                    String folder = previewPath.substring(0, previewPath.lastIndexOf("/") + 1);
                    bg = folder + "DiyBg.jpg";
                    previewBgPath = needPreview ? folder + "DiyPreview.gif" : "";
                } else {
                    title = theme.name.toString();
                    bg = theme.previewPath;
                    previewBgPath = "";
                }
            } else {
                // A built-in theme of this app gets a thumbnail drawable, empty paths and the
                // app_name1 label as its title.
                if (theme.getPackageName() != null && theme.getPackageName().equals(getContext().getPackageName())) {
                    preview = AppUtils.getThemeThumbnail(theme, getContext());
                    bg = "";
                    previewBgPath = "";
                    title = getActivity().getResources().getString(R.string.app_name1);
                } else {
                    // Preview resources are looked up by name in the theme's package;
                    // getIdentifier returns 0 when a name is missing.
                    Context themeContext = theme.getPackageContext();
                    title = theme.name.toString();

                    Drawable previewAnim = null;
                    int previewImage = themeContext.getResources().getIdentifier("keyboard_theme_preview", "drawable", themeContext.getPackageName());
                    int previewAnimation = themeContext.getResources().getIdentifier("keyboard_theme_preview_anim", "drawable", themeContext.getPackageName());
                    // the animated preview is only used when a still preview exists too
                    if (previewImage != 0) {
                        if (previewAnimation != 0) {
                            try {
                                previewAnim = new GifDrawable(themeContext.getResources(), previewAnimation);
                            } catch (Exception ignored) {
                            }
                        }
                        // The GIF is used when it decoded; a decode exception is swallowed and the
                        // still image is used instead.
                        preview = previewAnim != null ? previewAnim : ContextCompat.getDrawable(themeContext, previewImage);
                    }
                    // "apk" is passed as the background to mark a theme from another package.
                    bg = "apk";
                    previewBgPath = "";
                }
            }

            // The preview drawable may still be null here, e.g. a foreign theme without
            // keyboard_theme_preview; the placeholder drawable is passed alongside.
            ThemeApplyDialog themeApplyDialog = new ThemeApplyDialog(getActivity(), bg, previewBgPath, isDefault, needPreview, R.drawable.theme_placeholder, preview);
            themeApplyDialog.setTitle(title);
            themeApplyDialog.setAlreadyApplied(applied);
            themeApplyDialog.setApplyListener(new ThemeApplyDialog.ApplyListener() {
                @Override
                public void onApply(ThemeApplyDialog dialog) {

                    // Reads the dialog class's static alreadyApplied flag; the work below also
                    // needs the theme to have been unapplied when bound.
                    if (ThemeApplyDialog.alreadyApplied) {
                        Toast.makeText(getContext(), "Already Applied...!", Toast.LENGTH_SHORT).show();
                    } else {


                        if (!applied) {
                            // Applying a theme from this list resets the isSwipeColorExternal flag
                            // to false.
                            PrefUtils.putBoolean2(getContext(), "isSwipeColorExternal", false);
                            // Applied selection is single: the list is cleared before the new id
                            // is added and enabled.
                            themeManager.themeIds.clear();
                            themeManager.themeIds.add(theme.getId());
                            ThemeManager.themeFactory.setAddOnEnabled(theme.getId(), true);

                            adapter.setSelectedIds(themeManager.themeIds);

                            // A disk theme's settings come from its resources file, found by
                            // appending ThemePaths.resourcesFileName directly to the pack path
                            // kept in tag.
                            if (theme.subLabel.equals("sdcard")) {
                                String packPath = theme.tag;
                                try {
                                    File file = new File(packPath + ThemePaths.resourcesFileName);

                                    FileInputStream fis = new FileInputStream(file);

                                    FileChannel fc = fis.getChannel();

                                    // The whole file is mapped read-only and decoded with the
                                    // platform default charset.
                                    MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());

                                    String result = Charset.defaultCharset().decode(bb).toString();

                                    fis.close();

                                    // Parsing with JSONObject first rejects malformed text before
                                    // Gson maps it onto AThemeSdCard; either failure goes to the
                                    // catch below.
                                    JSONObject obj = new JSONObject(result);

                                    Gson gson = new Gson();
                                    AThemeSdCard theme2 = gson.fromJson(obj.toString(), AThemeSdCard.class);

                                    // The parsed pack is stored in a static field of ThemePaths.
                                    ThemePaths.themeSdCard = theme2;

                                    // An empty effect path or one containing "/" is stored as
                                    // given; a bare name is resolved inside the pack, e.g. tag
                                    // "/p" and "fx" give "/p/fx", stored only if that file exists
                                    // and "" otherwise.
                                    if (theme2.effect_path.equals("") || theme2.effect_path.contains("/")) {
                                        ThemeSettings.setEffectPath(getContext(), theme2.effect_path, theme.getId().toString());
                                        PrefUtils.putString2(getContext(), "effect_path", theme2.effect_path);
                                    } else {
                                        packPath += "/" + theme2.effect_path;
                                        if (new File(packPath).exists()) {
                                            ThemeSettings.setEffectPath(getContext(), packPath, theme.getId().toString());
                                            PrefUtils.putString2(getContext(), "effect_path", packPath);
                                        } else {
                                            ThemeSettings.setEffectPath(getContext(), "", theme.getId().toString());
                                            PrefUtils.putString2(getContext(), "effect_path", "");
                                        }
                                    }

                                    // These paths are copied without checks both to PrefUtils keys
                                    // and to per-theme ThemeSettings keyed by the theme id.
                                    String path = theme2.effect_new_path;
                                    PrefUtils.putString2(getContext(), "effect_new_path", path);
                                    ThemeSettings.setEffectNewPath(getContext(), path, theme.getId().toString());

                                    path = theme2.animation_path;
                                    PrefUtils.putString2(getContext(), "animation_path", path);
                                    ThemeSettings.setAnimationPath(getContext(), path, theme.getId().toString());

                                    path = theme2.falling_path;
                                    PrefUtils.putString2(getContext(), "falling_path", path);
                                    ThemeSettings.setFallingPath(getContext(), path, theme.getId().toString());

                                    path = theme2.sparkle_path;
                                    PrefUtils.putString2(getContext(), "sparkle_path", path);
                                    ThemeSettings.setSparklePath(getContext(), path, theme.getId().toString());

                                    // Font style and sound path go only to the per-theme
                                    // ThemeSettings.
                                    path = theme2.fontStyle;
                                    ThemeSettings.setFontStyle(getContext(), path, theme.getId().toString());

                                    path = theme2.soundPath;
                                    ThemeSettings.setSoundPath(getContext(), path, theme.getId().toString());


                                    // Key-press volume comes from the pack; commit writes
                                    // synchronously before the next step.
                                    PreferenceManager.getDefaultSharedPreferences(getContext())
                                            .edit()
                                            .putFloat("pref_keypress_sound_volume", theme2.SoundVolume)
                                            .commit();


                                    // An empty sound path turns key sounds off, any other turns
                                    // them on with the default system sound; a null path leaves
                                    // both unchanged.
                                    if (theme2.soundPath != null) {
                                        if (theme2.soundPath.equals("")) {
                                            PreferenceManager.getDefaultSharedPreferences(getContext())
                                                    .edit()
                                                    .putBoolean("sound_on", false)
                                                    .commit();
                                            ThemeSettings.setKeySound(getContext(), "");
                                        } else {
                                            PreferenceManager.getDefaultSharedPreferences(getContext())
                                                    .edit()
                                                    .putBoolean("sound_on", true)
                                                    .commit();
                                            ThemeSettings.setKeySound(getContext(), "default_system_sound");
                                        }
                                    }


                                } catch (Exception e) {
                                    Log.v("asd", e.getMessage());
                                }
                            } else {

                                // Themes not on disk always get a fixed key-press volume of 0.3.
                                PreferenceManager.getDefaultSharedPreferences(getContext())
                                        .edit()
                                        .putFloat("pref_keypress_sound_volume", 0.3f)
                                        .commit();

                                // Sound on or off follows the sound path already stored for this
                                // theme id.
                                if (ThemeSettings.getSoundPath(getContext(), theme.getId().toString()).equals("")) {
                                    PreferenceManager.getDefaultSharedPreferences(getContext())
                                            .edit()
                                            .putBoolean("sound_on", false)
                                            .commit();
                                    ThemeSettings.setKeySound(getContext(), "");
                                } else {
                                    PreferenceManager.getDefaultSharedPreferences(getContext())
                                            .edit()
                                            .putBoolean("sound_on", true)
                                            .commit();
                                    ThemeSettings.setKeySound(getContext(), "default_system_sound");
                                }

                                // For a theme from another package, a raw "effect" resource marks
                                // its new effect path as "apk effect", and a raw
                                // "keyboard_theme_sound" resource sets the key sound through the
                                // theme's context.
                                if (!getContext().getPackageName().equals(theme.getPackageName())) {
                                    Context themeContext = theme.getPackageContext();
                                    if (themeContext != null) {
                                        int previewImage = themeContext.getResources().getIdentifier("effect", "raw", themeContext.getPackageName());
                                        if (previewImage != 0) {
                                            ThemeSettings.setEffectNewPath(getContext(), "apk effect", theme.getId().toString());
                                        }
                                    }
                                    int previewImage2 = themeContext.getResources().getIdentifier("keyboard_theme_sound", "raw", themeContext.getPackageName());


                                    if (previewImage2 != 0) {
                                        ThemeSettings.setKeySound(themeContext, "default_system_sound");
                                    }
                                }
                                // Copies the stored per-theme effect path into the shared
                                // "effect_path" key, as the disk branch does.
                                String effectPath = ThemeSettings.getEffectPath(getContext(), theme.getId().toString());
                                PrefUtils.putString2(getContext(), "effect_path", effectPath);


                            }


                            // Runs after either branch, so its sound-package choice is written
                            // last.
                            if (getActivity() != null) applyThemeSound(theme.getPackageContext(), theme.getPackageName());

                            // Hides the panel once the theme is applied.
                            hostListener.onHide();

                            if (getActivity() != null) {
                                boolean isApkTheme = theme.getPackageName().equals(getActivity().getPackageName()) ?
                                        true : false;
                            }
                        }
                    }
                }
            });
            // Cancelling the dialog changes nothing.
            themeApplyDialog.setCancelListener(new ThemeApplyDialog.CancelListener() {
                @Override
                public void onCancel(ThemeApplyDialog dialog) {
                }
            });
            // Shown with the applied snapshot taken at bind time.
            themeApplyDialog.show(applied, false);
        }
    }


    /**
     * Selects the sound package for a theme and turns key sounds on when the theme names a sound.
     *
     * @param themeContext   Theme context for resource lookup.
     * @param addOnPackageId Package of the theme.
     */
    public void applyThemeSound(Context themeContext, String addOnPackageId) {
        // default themes and apk themes sound. see if they have a sound
        int nameId = themeContext.getResources().getIdentifier("keyboard_theme_sound_name", "string", addOnPackageId);
        // The name is looked up in addOnPackageId through themeContext's resources; if it is
        // missing or empty, the app's own package is chosen and the sound-on setting is left as it
        // was. Unlike the commits above, apply writes asynchronously.
        if (nameId != 0 && !TextUtils.isEmpty(themeContext.getString(nameId))) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                    getActivity());
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(getString(R.string.settings_key_sound_on), true);
            editor.apply();
            ThemeSettings.setSoundPackage(getActivity(), addOnPackageId);
        } else {
            ThemeSettings.setSoundPackage(getActivity(), getActivity().getPackageName());
        }
    }

    @Override
    public void onGroupChanged(StickerCategory group) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ThemeManager must be initialised before getInstance is called.
        ThemeManager.init(getContext());
        this.themeManager = ThemeManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the grid is set up in onViewCreated.
        return inflater.inflate(R.layout.iphone_melons_fragment_local_theme, container, false);
    }

    @Override
    public void onDestroy() {
        // Unregisters the adapter's receiver; any exception, such as from a receiver never
        // registered, is swallowed so destruction goes on.
        super.onDestroy();
        try {
            if (adapter != null && adapter.receiver != null)
                getActivity().unregisterReceiver(adapter.receiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Groups are rebuilt each time the fragment starts, so themes added while it was stopped
        // appear.
        loadThemeGroups();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The hosting activity must implement PanelLifecycle or this cast throws
        // ClassCastException.
        hostListener = (PanelLifecycle) getActivity();

        Context context = getActivity().getApplicationContext();
        RecyclerView recyclerView = view.findViewById(R.id.rv_themes);

        // setHasFixedSize is false, so the RecyclerView is not told its size stays fixed when the
        // adapter's contents change.
        recyclerView.setHasFixedSize(false);


        // Two columns; the span lookup decides how wide each item is.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // One view type spans both columns, another takes one column, and any other type
                // returns 0.
                int viewType = adapter.getItemViewType(position);
                switch (viewType) {
                    case 268435456:
                        return 2;
                    case 134217728:
                        return 1;

                    default:
                        return 0;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        // The fragment is the click listener, so bindThemeItem and the group callbacks above
        // receive the adapter's events.
        adapter = new ThemeListAdapter2(getActivity());
        adapter.setOnThemeClickListener(this);
        recyclerView.setAdapter(adapter);
        // A far scroll shows the host panel again and asks it to update.
        recyclerView.addOnScrollListener(new HideOnScrollListener() {
            @Override
            public void onScrolledFar() {
                hostListener.onShow();
                hostListener.onUpdate();
            }
        });
    }
}
