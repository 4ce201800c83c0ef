/*
 * Runs the DIY theme editor around a static instance. Pages, adapters and fragments reach the live
 * activity through static helpers, which do nothing while no instance exists. Every preview setter
 * stores one choice in a field and calls refreshPreview, which rebuilds a whole KeyboardTheme from
 * all the fields, so changes never depend on call order. The settings panel is rebuilt from the
 * static settingItems list whenever a tab supplies new items. Saving goes through a confirm
 * dialog. finishEditing reads the fields and the "_tmp" preferences, writes the theme's two JSON
 * files into a new folder, registers and enables the theme, copies its choices into the keyboard
 * settings and closes the screen.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneNonSwipeableViewPager;
import com.zentelin.keyboard.iphonekeyboard.custom_views.TapEffectView;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneKeyValuePair;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneLabelCode;
import com.zentelin.keyboard.iphonekeyboard.models.KeyboardTheme;
import com.zentelin.keyboard.iphonekeyboard.models.ThemeData;
import com.zentelin.keyboard.iphonekeyboard.other.DebugLog;
import com.zentelin.keyboard.iphonekeyboard.view.IPhoneMainKeyboardView2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapters.ColorSettingsAdapter;
import app.adapters.EffectAdapter;
import app.adapters.FallingTransAdapter;
import app.adapters.PagerViewAdapter;
import app.adapters.SoundAdapter;
import app.adapters.SparkleAdapter;
import app.adapters.StyleListAdapter;
import app.adapters.ThemeItemAdapter;
import app.adapters.TransparencyAdapter;
import app.diy.BackgroundPagerFragment;
import app.diy.DiyAnimationsFragment;
import app.diy.DiyFontFragment;
import app.diy.DiyKeysFragment;
import app.diy.DiySoundFragment;
import app.diy.EffectPagerAdapter;
import app.diy.FallingFragment;
import app.diy.SparkleFragment;
import app.util.AppUtils;
import app.util.KeyboardAssets;
import app.util.ThemeSettings;
import com.android.inputmethod.latin.utils.AThemeSdCard;
import storage.ThemePaths;

/**
 * The full DIY theme editor: a preview keyboard over the tabs of background, keys, font, sound,
 * effects, sparkle, falling items and animations. Each tab's page writes its choice to the "_tmp"
 * preferences and shows it on the preview; its colour and transparency settings open as a
 * settings panel. Saving writes the theme into a folder of the theme path and enables it.
 */
public class IPhoneDiyActivity extends AppCompatActivity {
    public interface OnActionListener {
        void perform();
    }

    /**
     * Set in onCreate and cleared in onDestroy only when it still points at this activity, so a
     * newer editor is not cleared by an older one being destroyed.
     */
    public static IPhoneDiyActivity instance;
    /** Set while a colour bar is dragged, and while a colour dialog is open. */
    public static boolean isRunning;
    public static boolean isActive;
    /** Set while a theme opened for editing is loading, so the colour pickers change nothing. */
    public static boolean editLocked;
    /**
     * Both pagers are static so the static helpers and the pages can reach them; they are
     * reassigned in every onCreate.
     */
    public static IPhoneNonSwipeableViewPager viewPager;
    public static ViewPager settingPager;

    /**
     * Set in onCreate; the static savers and copyIn rely on it, so they may only run after an
     * editor has been created.
     */
    private static SharedPreferences prefs;
    /**
     * A single player shared by all editors: loadSound releases the old one before making another,
     * and onDestroy releases it.
     */
    private static MediaPlayer soundPlayer;
    /**
     * The items of the settings panel, one page each, for the tab that filled it last.
     */
    private static final List<IPhoneKeyValuePair> settingItems = new ArrayList<>();

    public AdManager adManager;
    /** The theme shown on the preview; while editLocked, the one being edited. */
    public KeyboardTheme themeConfig;
    private IPhoneMainKeyboardView2 keyboardView;
    private ImageView previewBackground;
    private LinearLayout topBar;
    private TextView keyPopup;
    private RelativeLayout previewLayout;
    private View settingPanel;
    private LinearLayout settingTitles;
    private ImageView menuButton;
    private TapEffectView effectView;
    /**
     * Frame descriptions of the chosen popup effect, filled by setEffectData; only the first sizes
     * the key popup.
     */
    private final List<ThemeData> effectData = new ArrayList<>();

    /**
     * Current choices; each setter below changes one and calls refreshPreview.
     */
    private int keyTextColor = Color.BLACK;
    private int menuColor = Color.DKGRAY;
    private int popupTextColor = Color.BLACK;
    private int hintColor = Color.GRAY;
    private int backgroundColor = Color.LTGRAY;
    /**
     * Alphas run from 0, clear, to 255, opaque; refreshPreview divides the keyboard and panel ones
     * by 255f, so 128 gives about 0.50.
     */
    private int keysAlpha = 255;
    private int panelAlpha = 255;
    private int keyboardAlpha = 255;
    private int backgroundImageAlpha = 255;
    /**
     * A radius; 0 means no shadow, and finishEditing saves the shadow as on only when it is above
     * 0.
     */
    private float textShadow;
    /**
     * null means the system font.
     */
    private Typeface typeface;
    /**
     * null while a colour is the background; finishEditing uses that to save the theme as a colour
     * background.
     */
    private Bitmap backgroundBitmap;
    /**
     * A null key drawable or icon makes refreshPreview fall back to its plain shapes or leave that
     * image unset.
     */
    private Drawable keyDrawable;
    private Drawable functionKeyDrawable;
    private Drawable spaceKeyDrawable;
    private Drawable deleteIcon;
    private Drawable enterIcon;
    private Drawable shiftIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so the static helpers work from here on.
        instance = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        adManager = new AdManager(getApplicationContext());
        setContentView(R.layout.iphone_activity_diy);
        previewLayout = (RelativeLayout) findViewById(R.id.rl_diy_preview);
        previewBackground = (ImageView) findViewById(R.id.iv_diy_preview_bg);
        topBar = (LinearLayout) findViewById(R.id.ll_diy_top_bar);
        keyboardView = (IPhoneMainKeyboardView2) findViewById(R.id.keyboard_view);
        keyPopup = (TextView) findViewById(R.id.tv_diy_key_popup);
        settingPanel = findViewById(R.id.ll_diy_settings);
        settingTitles = (LinearLayout) findViewById(R.id.ll_diy_setting_titles);
        settingPager = (ViewPager) findViewById(R.id.vp_diy_settings);
        menuButton = (ImageView) findViewById(R.id.iv_diy_menu);
        viewPager = (IPhoneNonSwipeableViewPager) findViewById(R.id.vp_diy_pages);
        findViewById(R.id.iv_diy_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.tv_diy_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSave();
            }
        });
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu button toggles the settings panel between shown and gone.
                settingPanel.setVisibility(settingPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        previewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the preview plays the chosen key sound at the saved volume.
                playSound();
            }
        });
        editLocked = getIntent().getBooleanExtra("thmeEdit", false);
        if (editLocked && ThemePaths.themeSdCard != null) {
            // Editing starts from the colours of the theme in use.
            keyTextColor = parseColor(ThemePaths.themeSdCard.keyTextColor, keyTextColor);
            menuColor = parseColor(ThemePaths.themeSdCard.topMenuColor, menuColor);
            popupTextColor = parseColor(ThemePaths.themeSdCard.keyPreviewTextColor, popupTextColor);
        }
        // The preview is built after the colours above are read, so a theme opened for editing
        // shows its own colours.
        loadPreviewKeyboard();
        setupPages();
        editLocked = false;
        // Schedules the full-screen ad the "DiyThemeFull" preference names.
        callLoadThemeFullAd(this);
    }

    /** Back asks first, as the other theme editors do. */
    @Override
    public void onBackPressed() {
        // super is not called, so the screen closes only through "Yes".
        new CFAlertDialog.Builder(this)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTitle("Quit without saving.")
                .setMessage("Do you want to discard your created theme?")
                .addButton("Yes", -1, getResources().getColor(R.color.yellow_clr),
                        CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                        (dialog, which) -> {
                            dialog.dismiss();
                            finish();
                        })
                .addButton("No", -1, getResources().getColor(R.color.green_clr),
                        CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                        (dialog, which) -> dialog.dismiss())
                .show();
    }

    @Override
    protected void onDestroy() {
        // Only clears the static reference if a newer editor has not already replaced it.
        if (instance == this) {
            instance = null;
        }
        // The player is static and would outlive this screen, so it is released here.
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
        super.onDestroy();
    }

    private void setupPages() {
        // The page order must match the titles in R.array.diy_tabs, which must have at least as
        // many entries as there are pages.
        final List<Fragment> pages = Arrays.asList(new BackgroundPagerFragment(this), new DiyKeysFragment(this),
                new DiyFontFragment(this), new DiySoundFragment(this), new EffectPagerAdapter(this),
                new SparkleFragment(this), new FallingFragment(this), new DiyAnimationsFragment(this));
        final String[] titles = getResources().getStringArray(R.array.diy_tabs);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            /** A page hears that it is shown once its views exist; the pager asks again on its next layout. */
            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                if (((Fragment) object).getView() != null) {
                    super.setPrimaryItem(container, position, object);
                }
            }
        });
        // A limit as large as the page count keeps every page alive, so switching tabs never
        // destroys a page or loses its state.
        viewPager.setOffscreenPageLimit(pages.size());
        ((TabLayout) findViewById(R.id.tl_diy_tabs)).setupWithViewPager(viewPager);
    }

    /**
     * Prepares the preview keyboard, then applies the current choices to it.
     */
    private void loadPreviewKeyboard() {
        keyboardView.showPreviewKeyboard();
        refreshPreview();
    }

    /**
     * Empty or null gives the fallback, and so does a string Color.parseColor rejects, such as
     * "xyz"; "#FF0000" parses normally.
     */
    private static int parseColor(String color, int fallback) {
        try {
            return TextUtils.isEmpty(color) ? fallback : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * A new rounded shape every call, so setting the alpha of one never changes another.
     */
    private static Drawable keyShape(int color) {
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(12);
        return drawable;
    }

    /** The key images and colours chosen so far, drawn on the preview keyboard. */
    private void refreshPreview() {
        // A fresh theme every call, built from all the fields, so the preview always shows every
        // choice made so far.
        final KeyboardTheme theme = new KeyboardTheme();
        theme.buttonDrawables = new KeyboardTheme.ButtonDrawables();
        // Without a key skin, plain white keys and grey function keys with rounded corners are
        // drawn.
        theme.buttonDrawables.primaryState = keyDrawable != null ? keyDrawable : keyShape(Color.WHITE);
        theme.buttonDrawables.secondaryState = functionKeyDrawable != null ? functionKeyDrawable : keyShape(0xFFADB3BC);
        // Without its own space key image, the space key shares the normal key's drawable and with
        // it the key alpha.
        theme.buttonDrawables.primaryStateCopy = spaceKeyDrawable != null ? spaceKeyDrawable : theme.buttonDrawables.primaryState;
        // setAlpha changes the drawable itself, so a stored skin drawable keeps this alpha until
        // the next refresh.
        theme.buttonDrawables.primaryState.setAlpha(keysAlpha);
        theme.buttonDrawables.secondaryState.setAlpha(keysAlpha);
        // the key skin's delete, enter and shift icons
        theme.functionKeyBackground = deleteIcon;
        theme.keyImages = new KeyboardTheme.KeyImages();
        theme.keyImages.enter = enterIcon;
        // The shift images are set only when the skin has a shift icon; otherwise the theme has no
        // candidate style.
        if (shiftIcon != null) {
            theme.candidateStyle = new KeyboardTheme.CandidateStyle();
            theme.candidateStyle.shiftNormal = shiftIcon;
            theme.candidateStyle.shiftPressed = shiftIcon;
            theme.candidateStyle.shiftLocked = shiftIcon;
        }
        theme.textColors = new KeyboardTheme.TextColors();
        // The label and font colours are the same value.
        theme.textColors.labelColors = ColorStateList.valueOf(keyTextColor);
        theme.textColors.fontColors = ColorStateList.valueOf(keyTextColor);
        // themeConfig always holds the theme last drawn on the preview.
        themeConfig = theme;
        keyboardView.setKeyboardTheme(theme);
        keyboardView.setLabelStyle(typeface, textShadow, Color.BLACK);
        // Example: keyboardAlpha 128 sets the view alpha to about 0.50.
        keyboardView.setAlpha(keyboardAlpha / 255f);
        topBar.setAlpha(panelAlpha / 255f);
        // Every ImageView in the top bar is tinted with the menu colour; other children keep their
        // look.
        for (int i = 0; i < topBar.getChildCount(); i++) {
            if (topBar.getChildAt(i) instanceof ImageView) {
                ((ImageView) topBar.getChildAt(i)).setColorFilter(menuColor);
            }
        }
        keyPopup.setTextColor(popupTextColor);
        // The colour shows wherever the background picture is missing or translucent.
        previewLayout.setBackgroundColor(backgroundColor);
        previewBackground.setImageAlpha(backgroundImageAlpha);
    }

    // ---------------------------------------------------------------- the settings panel

    /** One settings page per item (for example "TEXT COLOR" from the keys tab). */
    public static void buildSettingPages(ArrayList<IPhoneKeyValuePair> items) {
        // The list is replaced even when no editor exists, but pages are only built while one
        // does.
        settingItems.clear();
        settingItems.addAll(items);
        if (instance != null) {
            instance.showSettingPages();
        }
    }

    /** The label of a settings item, as the row adapters know it. */
    private static String labelOf(IPhoneKeyValuePair item) {
        // Maps an item's key to the label the row adapters expect; "TEXT COLOR" depends on the tab
        // that sent it, and any unknown key gives "key_popup". Example: "KEY TRANS" gives
        // "key_trans".
        switch (item.key) {
        case "TEXT COLOR":
            return "from_font".equals(item.title) ? "font_color" : "text_color";
        case "MENU COLOR":
            return "menu_color";
        case "BG COLOR":
            return "bg_color";
        case "HINT COLOR":
            return "suggest_text_color";
        case "POPUP COLOR":
            return "popup_text_color";
        case "BLUR":
            return "blur";
        case "TEXT SHADOW":
            return "font_shaddow";
        case "KEY TRANS":
            return "key_trans";
        case "TOP TRANS":
            return "top_trans";
        case "VOLUME":
            return "key_volume";
        case "ANIMATION TRANSPARANCY":
            return "animation_trans";
        case "SPARKLE TRANSPARANCY":
            return "sparkle_trans";
        case "FALLING TRANSPARANCY":
            return "falling_trans";
        default:
            return "key_popup";
        }
    }

    private ListAdapter adapterOf(String from, ArrayList<IPhoneLabelCode> codes) {
        // The item's title names the tab it came from and picks the adapter; any other title, such
        // as the keys tab, gets the colour settings adapter.
        switch (from) {
        case "from_bg":
            return new ThemeItemAdapter(this, codes, false);
        case "from_font":
            return new StyleListAdapter(this, codes);
        case "from_sound":
            return new SoundAdapter(this, codes);
        case "from_effect":
            return new EffectAdapter(this, codes, false);
        case "from_animation":
            return new TransparencyAdapter(this, codes);
        case "from_sparkle":
            return new SparkleAdapter(this, codes);
        case "from_falling":
            return new FallingTransAdapter(this, codes);
        default:
            return new ColorSettingsAdapter(this, codes);
        }
    }

    private void showSettingPages() {
        // Rebuilds all pages and titles from settingItems each time, dropping the old ones.
        final PagerViewAdapter pages = new PagerViewAdapter();
        settingTitles.removeAllViews();
        for (int i = 0; i < settingItems.size(); i++) {
            // Every page gets all labels; the page's own is the one at its position.
            final ArrayList<IPhoneLabelCode> codes = new ArrayList<>();
            for (IPhoneKeyValuePair item : settingItems) {
                // Example: three items make three pages, each with three labels all tagged with
                // that page's index.
                codes.add(new IPhoneLabelCode(R.drawable.ic_choosecolor, labelOf(item), i));
            }
            final RelativeLayout page = (RelativeLayout) getLayoutInflater().inflate(R.layout.iphone_diy_setting_gridview, null);
            ((GridView) page.findViewById(R.id.setting)).setAdapter(adapterOf(settingItems.get(i).title, codes));
            pages.addPageView(page);
            final TextView title = new TextView(this);
            title.setText(settingItems.get(i).key);
            title.setPadding(24, 12, 24, 12);
            // A final copy of the index for the listener, so each title opens its own page.
            final int position = i;
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingPager.setCurrentItem(position);
                }
            });
            settingTitles.addView(title);
        }
        // Setting a new adapter replaces the pages of the previous tab.
        settingPager.setAdapter(pages);
    }

    /** Back to the tab's own list; its settings open from the menu button. */
    public static void switchPanels() {
        if (instance != null) {
            instance.settingPanel.setVisibility(View.GONE);
        }
    }

    /** Shows the menu button that opens the tab's settings. */
    public static void showMenuIfVisible() {
        if (instance != null) {
            // The button only shows when the tab has settings to open.
            instance.menuButton.setVisibility(settingItems.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    /** Drops the last settings page, the blur one, which a GIF background has no use for. */
    public static void removeLastItem() {
        // Does nothing with an empty list or no editor; it relies on the blur item being the one
        // added last.
        if (!settingItems.isEmpty() && instance != null) {
            settingItems.remove(settingItems.size() - 1);
            instance.showSettingPages();
        }
    }

    // ---------------------------------------------------------------- preferences and files

    public void putPreference(String key, String value) {
        // commit() writes synchronously, so the value is stored before finishEditing reads it
        // back.
        prefs.edit().putString(key, value).commit();
    }

    public static void saveInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public static void saveBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public static void copyFile(File source, File target) throws IOException {
        AppUtils.copyFile(source, target);
    }

    public static void copyDirectory(File source, File target) throws IOException {
        // Copies a tree recursively. Example: a folder holding b.png and c/d.png becomes
        // target/b.png and target/c/d.png.
        if (source.isDirectory()) {
            // A target folder that cannot be created stops the copy with an IOException.
            if (!target.exists() && !target.mkdirs()) {
                throw new IOException("Cannot create " + target);
            }
            final String[] children = source.list();
            // list() gives null when the folder cannot be read, and then nothing below it is
            // copied.
            if (children != null) {
                for (String child : children) {
                    copyDirectory(new File(source, child), new File(target, child));
                }
            }
        } else {
            copyFile(source, target);
        }
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        return KeyboardAssets.calculateInSampleSize(options, reqWidth, reqHeight);
    }

    /**
     * A null uri, an empty result, a missing "_data" column or a denied query all give null; the
     * cursor is closed in every case.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (uri == null) {
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {"_data"}, selection,
                selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } catch (IllegalArgumentException | SecurityException ignored) {
        }
        return null;
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        // The constant is compared against the authority, so an authority of null gives false; the
        // three checks below work the same way.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    // ---------------------------------------------------------------- sound and effects

    /** The key sound the preview plays: none for "", the bundled one for "Default", else a file of the sound folder. */
    public static void loadSound(Context context, String name) {
        // Any old player is released first, so only one sound is ever loaded.
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
        // An empty or null name leaves no player, and taps on the preview then play nothing.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        soundPlayer = "Default".equals(name) ? MediaPlayer.create(context, R.raw.default_sound)
                : MediaPlayer.create(context, Uri.fromFile(new File(ThemePaths.getSoundPath(), name)));
    }

    private void playSound() {
        if (soundPlayer != null) {
            // The saved key volume, 0.3 by default, is used for both channels.
            final float volume = prefs.getFloat("pref_keypress_sound_volume", 0.3f);
            soundPlayer.setVolume(volume, volume);
            // Rewinding first makes each tap play the sound from its start, even while it is still
            // playing.
            soundPlayer.seekTo(0);
            soundPlayer.start();
        }
    }

    /** The tap effect chosen on the effect tab, played over the preview. */
    public void reloadEffectView() {
        final ViewGroup effectLayer = (ViewGroup) findViewById(R.id.fl_diy_effect);
        // Any previous effect view is removed, so only the latest chosen effect plays.
        effectLayer.removeAllViews();
        effectView = new TapEffectView(this, true, ThemePaths.getEffectPath());
        effectLayer.addView(effectView);
    }

    /** Adds one frame description of the chosen popup effect; null clears them. */
    public void setEffectData(ThemeData data) {
        // Call with null before adding the frames of a new effect; otherwise the old first frame
        // keeps sizing the popup.
        if (data == null) {
            effectData.clear();
        } else {
            effectData.add(data);
        }
    }

    /** Shows the key press popup over the preview, sized by the chosen effect's first frame. */
    public void showEffectPanel() {
        keyPopup.setVisibility(View.VISIBLE);
        // The popup is only resized when a first frame with a positive width exists.
        if (!effectData.isEmpty() && effectData.get(0).getWidth() > 0) {
            final ViewGroup.LayoutParams params = keyPopup.getLayoutParams();
            params.width = effectData.get(0).getWidth();
            params.height = effectData.get(0).getHeight();
            keyPopup.setLayoutParams(params);
        }
        if (effectView != null) {
            // Plays the effect at the middle of the preview; for a 1080 by 600 preview that is
            // 540, 300.
            effectView.sendTouch(previewLayout.getWidth() / 2, previewLayout.getHeight() / 2, true);
        }
    }

    public void dismissPopup() {
        keyPopup.setVisibility(View.GONE);
    }

    // ---------------------------------------------------------------- the preview

    /** The keyboard's background colour, in place of a background picture. */
    public static void applyPreviewColor(int color) {
        // Clearing the bitmap makes a later save store a colour background.
        if (instance != null) {
            instance.backgroundColor = color;
            instance.backgroundBitmap = null;
            instance.previewBackground.setImageBitmap(null);
            instance.refreshPreview();
        }
    }

    /** The hint colour: the suggestions' text. */
    public void setPreviewColor(int color) {
        // Stored for the saved theme's suggestion colour; refreshPreview draws the preview without
        // it.
        hintColor = color;
        refreshPreview();
    }

    /** The key label colour. */
    public void setTextColor(int color) {
        keyTextColor = color;
        refreshPreview();
    }

    public void setKeyTextColor(int color) {
        setTextColor(color);
    }

    public void setFontColor(int color) {
        setTextColor(color);
    }

    public void setMenuColor(int color) {
        menuColor = color;
        refreshPreview();
    }

    public void setPopupTextColor(int color) {
        popupTextColor = color;
        refreshPreview();
    }

    public void setTextShadow(float radius) {
        textShadow = radius;
        refreshPreview();
    }

    public void setKeysAlpha(int alpha) {
        keysAlpha = alpha;
        refreshPreview();
    }

    public void setPanelAlpha(int alpha) {
        panelAlpha = alpha;
        refreshPreview();
    }

    public void setKeyboardAlpha(int alpha) {
        keyboardAlpha = alpha;
        refreshPreview();
    }

    public void setBackgroundAlpha(int alpha) {
        // Keeps the colour and replaces its alpha; 0xFF336699 with alpha 128 becomes 0x80336699.
        backgroundColor = Color.argb(alpha, Color.red(backgroundColor), Color.green(backgroundColor),
                Color.blue(backgroundColor));
        refreshPreview();
    }

    public void setBackgroundImageAlpha(int alpha) {
        backgroundImageAlpha = alpha;
        refreshPreview();
    }

    /** The key font: a font file (or one of the font folder), or the system font for "Default". */
    public void applyTypeface(String fontName) {
        // An absolute path is used as it is; any other name is looked up in the font folder.
        final File file = new File(fontName).isAbsolute() ? new File(fontName) : new File(ThemePaths.getFontPath(), fontName);
        // "Default" or a file that does not exist gives null, the system font.
        typeface = "Default".equals(fontName) || !file.exists() ? null : Typeface.createFromFile(file);
        refreshPreview();
    }

    public void showPreviewImage(String path) {
        // The decoded picture is kept unblurred, so updatePreviewProgress always starts from the
        // original.
        backgroundBitmap = BitmapFactory.decodeFile(path);
        previewBackground.setImageBitmap(backgroundBitmap);
    }

    /** The blur of the background image, 0 for none. */
    public void updatePreviewProgress(int progress) {
        if (backgroundBitmap == null) {
            return;
        }
        // Shrinking by factor and scaling back with filtering blurs the picture. Example: 1000 by
        // 500 at progress 4 becomes 200 by 100 and then 1000 by 500 again. Progress 0 keeps the
        // full size.
        final int factor = 1 + progress;
        final Bitmap small = Bitmap.createScaledBitmap(backgroundBitmap,
                Math.max(1, backgroundBitmap.getWidth() / factor), Math.max(1, backgroundBitmap.getHeight() / factor), true);
        previewBackground.setImageBitmap(Bitmap.createScaledBitmap(small, backgroundBitmap.getWidth(),
                backgroundBitmap.getHeight(), true));
    }

    /** The colour settings shown again over a new background. */
    public void populateColorItems() {
        refreshPreview();
    }

    /** The cropped picture becomes the keyboard background. */
    public void cropImage(Uri uri) {
        // The path is also stored in "bg_bitmap_tmp", where finishEditing picks it up to copy into
        // the theme.
        putPreference("bg_bitmap_tmp", uri.getPath());
        showPreviewImage(uri.getPath());
    }

    /** An animated background from the animation folder; "" removes it. */
    public void applyAnimationBackground(String path) {
        if (TextUtils.isEmpty(path)) {
            // Going back puts the stored picture back, or nothing if there is none.
            previewBackground.setImageBitmap(backgroundBitmap);
            return;
        }
        previewBackground.setImageDrawable(Drawable.createFromPath(path));
    }

    /** A server background becomes the keyboard's background picture. */
    public void ninePatchBackground(Bitmap bitmap) {
        // Only the bitmap is kept; the file a save copies in still comes from "bg_bitmap_tmp".
        backgroundBitmap = bitmap;
        previewBackground.setImageBitmap(bitmap);
    }

    /** The background of the function keys from a file; "" gives back the plain one. */
    public void functionKeyBackground(String path) {
        // null lets refreshPreview draw the plain function key shape again.
        functionKeyDrawable = TextUtils.isEmpty(path) ? null : Drawable.createFromPath(path);
        refreshPreview();
    }

    private Drawable keyStates(String upPath, String pressedPath) {
        // Without a usable normal image the key falls back to refreshPreview's plain shapes.
        final Drawable up = TextUtils.isEmpty(upPath) ? null : Drawable.createFromPath(upPath);
        if (up == null) {
            return null;
        }
        final StateListDrawable states = new StateListDrawable();
        final Drawable pressed = TextUtils.isEmpty(pressedPath) ? null : Drawable.createFromPath(pressedPath);
        if (pressed != null) {
            // The pressed state is added before the empty state because a StateListDrawable takes
            // the first entry that matches, and the empty state matches every state.
            states.addState(new int[] {android.R.attr.state_pressed}, pressed);
        }
        states.addState(new int[] {}, up);
        return states;
    }

    /** The key images of a downloaded key skin. */
    public void applySkinImages(Context context, String themePath, String keyUp, String keyPress, String sideKeyUp,
            String sideKeyPress, String spaceKeyUp, String spaceKeyPress, String popupBg, String topBg) {
        keyDrawable = keyStates(keyUp, keyPress);
        functionKeyDrawable = keyStates(sideKeyUp, sideKeyPress);
        spaceKeyDrawable = keyStates(spaceKeyUp, spaceKeyPress);
        // An empty path removes the popup or top bar background instead of keeping the old one.
        keyPopup.setBackground(TextUtils.isEmpty(popupBg) ? null : Drawable.createFromPath(popupBg));
        topBar.setBackground(TextUtils.isEmpty(topBg) ? null : Drawable.createFromPath(topBg));
        refreshPreview();
    }

    /** The top bar's icons of a key skin; a missing one keeps the current icon. */
    public void setKeyIcons(Bitmap menu, Bitmap emoji, Bitmap voice, Bitmap trans, Bitmap hide, Bitmap delete,
            Bitmap enter, Bitmap space, Bitmap shift) {
        final Bitmap[] icons = {menu, emoji, voice, trans, hide};
        // The first five icons go to the first five top bar children by position, and only to
        // ImageViews.
        for (int i = 0; i < icons.length && i < topBar.getChildCount(); i++) {
            if (icons[i] != null && topBar.getChildAt(i) instanceof ImageView) {
                ((ImageView) topBar.getChildAt(i)).setImageBitmap(icons[i]);
            }
        }
        // Unlike the top bar icons, a missing delete, enter or shift image clears the icon.
        deleteIcon = delete != null ? new BitmapDrawable(getResources(), delete) : null;
        enterIcon = enter != null ? new BitmapDrawable(getResources(), enter) : null;
        shiftIcon = shift != null ? new BitmapDrawable(getResources(), shift) : null;
        refreshPreview();
    }

    // ---------------------------------------------------------------- saving

    private void confirmSave() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.diy_save_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The save runs through DiySaveExitTask with this activity and the open
                        // dialog; run() is a plain call on the thread that handles the click.
                        new DiySaveExitTask(IPhoneDiyActivity.this, dialog).run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void callLoadThemeFullAd(Context context) {
        // "admob" or "adx" schedules one network and "ad-adx" both; the default "none" schedules
        // nothing.
        final String network = prefs.getString("DiyThemeFull", "none");
        if (network.equals("admob") || network.equals("ad-adx")) {
            adManager.scheduleAdmobFull(this, context);
        }
        if (network.equals("adx") || network.equals("ad-adx")) {
            adManager.scheduleAdxFull(this, context);
        }
    }

    public void callShowThemeFullAd(Context context) {
        // Shows only for "admob" or "adx"; for "ad-adx" neither branch runs.
        final String network = prefs.getString("DiyThemeFull", "none");
        if (network.equals("admob")) {
            adManager.postAdmobFullShow();
        } else if (network.equals("adx")) {
            adManager.postAdxFullShow();
        }
    }

    /**
     * Writes the edited theme into a new folder of the theme path: description.json, and
     * resources.json from the "_tmp" choices with the chosen background copied in; then enables
     * it and leaves.
     */
    public void finishEditing() {
        // The time-based id names both the folder and the theme, so two saves in the same
        // millisecond would share a folder.
        final String id = "diy_" + System.currentTimeMillis();
        final File folder = new File(ThemePaths.getThemePath(), id);
        final String[] themes = new File(ThemePaths.getThemePath()).list();
        // The folder list is read before the new folder exists, so it is not counted. Example: two
        // diy_ folders exist, so count is 3 and the theme is named with the suffix " 3".
        int count = 1;
        for (int i = 0; themes != null && i < themes.length; i++) {
            count += themes[i].startsWith("diy_") ? 1 : 0;
        }
        try {
            // mkdirs() also fails when the folder already exists; either way nothing is written,
            // the error is logged and the screen still closes.
            if (!folder.mkdirs()) {
                throw new IOException("Cannot create " + folder);
            }
            final AThemeSdCard theme = new AThemeSdCard();
            // Stored as a decimal int, unlike the hex colours below; 0xFF336699 becomes
            // "-13408615".
            theme.bgColor = String.valueOf(backgroundColor);
            theme.isBgColorApply = backgroundBitmap == null;
            // Hex with alpha first; Color.BLACK becomes "#FF000000".
            theme.keyTextColor = String.format("#%08X", keyTextColor);
            theme.topMenuColor = String.format("#%08X", menuColor);
            theme.keyPreviewTextColor = String.format("#%08X", popupTextColor);
            // the emoji panel wears the menu's colour and the keys' text colour
            theme.paletteBgColor = theme.topMenuColor;
            theme.paletteContentColor = theme.keyTextColor;
            theme.colorSuggested = String.format("#%08X", hintColor);
            theme.textShadowRadius = textShadow;
            theme.is_text_shadow = textShadow > 0;
            theme.textShadowColor = "#FF000000";
            final String font = prefs.getString("font_path_tmp", "Default");
            // The font is kept only if the stored path is an existing file, so "Default" saves
            // null.
            theme.fontStyle = new File(font).isFile() ? font : null;
            // the key skin's images, copied in
            theme.normalKeyUp = copyIn(folder, "key_unpresed_bitmap_tmp");
            theme.normalKeyPress = copyIn(folder, "key_presed_bitmap_tmp");
            theme.sideKeyUp = copyIn(folder, "side_unpresed_bitmap_tmp");
            theme.sideKeyPress = copyIn(folder, "sidekey_presed_bitmap_tmp");
            theme.spaceKeyUp = copyIn(folder, "spacekey_unpresed_tmp");
            theme.spaceKeyPress = copyIn(folder, "spacekey_presed_tmp");
            theme.keyPopup = copyIn(folder, "popup_bg_tmp");
            theme.sugg_bg = copyIn(folder, "top_bg_tmp");
            // The key and top bar transparencies are saved as 0 to 255 alphas.
            theme.KeyTrans = keysAlpha;
            theme.TopTrans = panelAlpha;
            theme.effect_path = prefs.getString("effect_path_tmp", "");
            theme.effect_new_path = prefs.getString("effect_new_path_tmp", "");
            theme.sparkle_path = prefs.getString("sparkle_path_tmp", "");
            theme.falling_path = prefs.getString("falling_path_tmp", "");
            theme.animation_path = prefs.getString("animation_path_tmp", "");
            theme.soundPath = prefs.getString("sound_path_tmp", "");
            theme.SoundVolume = prefs.getFloat("pref_keypress_sound_volume", 0.3f);
            final String background = prefs.getString("bg_bitmap_tmp", "");
            // The picture is copied only for a picture background whose file still exists, and
            // stored by name alone, relative to the theme folder.
            if (!theme.isBgColorApply && new File(background).exists()) {
                theme.background = new File(background).getName();
                copyFile(new File(background), new File(folder, theme.background));
            }
            // The file name is appended to the folder path as a plain string, so
            // ThemePaths.resourcesFileName must begin with a path separator.
            writeText(new File(folder.getPath() + ThemePaths.resourcesFileName), new Gson().toJson(theme));
            writeText(new File(folder.getPath() + ThemePaths.descriptionFileName), new JSONObject()
                    .put("id", id).put("name", getString(R.string.diy_theme_name) + " " + count).put("type", "diy").toString());
            // The folder is loaded before its id is enabled, so the theme is known by id when it
            // is switched on.
            MyKeyboardApplication.getKeyboardThemeFactory(this).loadThemeFolder(folder.getPath());
            MyKeyboardApplication.getKeyboardThemeFactory(this).setAddOnEnabled(id, true);
            // the theme's own choices become the keyboard's, as applying it from My themes does
            ThemeSettings.setEffectPath(this, theme.effect_path, id);
            ThemeSettings.setEffectNewPath(this, theme.effect_new_path, id);
            ThemeSettings.setAnimationPath(this, theme.animation_path, id);
            ThemeSettings.setFallingPath(this, theme.falling_path, id);
            ThemeSettings.setSparklePath(this, theme.sparkle_path, id);
            ThemeSettings.setFontStyle(this, theme.fontStyle, id);
            ThemeSettings.setSoundPath(this, theme.soundPath, id);
            // Key sound is switched on only when the theme has a sound path.
            prefs.edit().putBoolean("sound_on", !theme.soundPath.isEmpty()).apply();
        } catch (IOException | JSONException e) {
            DebugLog.log("IPhoneDiyActivity", "The theme was not saved: " + e);
        }
        // Runs whether or not the save succeeded.
        finish();
    }

    /** The key skin image a "_tmp" preference names, copied into the folder: its name there, or null. */
    private static String copyIn(File folder, String key) throws IOException {
        final File image = new File(prefs.getString(key, ""));
        // Nothing is copied unless "key_select" is set and the preference names an existing file;
        // an empty preference gives a path that is no file.
        if (!prefs.getBoolean("key_select", false) || !image.isFile()) {
            return null;
        }
        // Kept under its own name, so two images with the same file name overwrite each other in
        // the folder.
        copyFile(image, new File(folder, image.getName()));
        return image.getName();
    }

    private static void writeText(File file, String text) throws IOException {
        // Overwrites any existing file; the stream is closed even when the write fails.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }
}
