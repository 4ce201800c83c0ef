/*
 * Builds the keyboard's quick-text panel: a root ViewPager with five pages (emoji, stickers, GIFs,
 * emoji art, kaomoji), each of which is itself a ViewPager with its own tab strip. Every
 * constructor runs initTheme, which derives themeColors from the current keyboard theme. setup
 * then fills the context and prefs fields, builds the five pages in a fixed order and styles the
 * root tabs and keys with those colors. The page builders read prefs and context, so setup has to
 * run before them. Several pages save the last shown sub-page in SharedPreferences and restore it,
 * range-checked, when rebuilt, while release clears the adapters and the root pager's listeners
 * and tabs.
 */
package com.zentelin.keyboard.iphonekeyboard.custom_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.giphy.sdk.core.network.api.GPHApi;
import com.giphy.sdk.core.network.api.GPHApiClient;
import com.google.android.material.tabs.TabLayout;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import app.res.ResourceIds.StyleableIds.KeyboardStyleable;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneAddCustomArtEmotiActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneBigmojiDownloadActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneEmojiArtOnlineActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.BigmojiHelper;
import com.zentelin.keyboard.iphonekeyboard.helper.ThemeScanner;
import com.zentelin.keyboard.iphonekeyboard.helper.GifCategoryProvider;
import com.zentelin.keyboard.iphonekeyboard.helper.GifHistoryStore;
import com.zentelin.keyboard.iphonekeyboard.helper.KaomojiHistory;
import com.zentelin.keyboard.iphonekeyboard.helper.KaomojiLoader;
import com.zentelin.keyboard.iphonekeyboard.helper.KeyboardThemeAddOn;
import com.zentelin.keyboard.iphonekeyboard.helper.TextInputHelper;
import com.zentelin.keyboard.iphonekeyboard.listener.QuickKeysClickListener;
import com.zentelin.keyboard.iphonekeyboard.listener.AddOnInfo.IntArrayTransform;
import com.zentelin.keyboard.iphonekeyboard.models.StickerAddOn;
import com.zentelin.keyboard.iphonekeyboard.models.StickerPack;
import com.zentelin.keyboard.iphonekeyboard.other.EmojiCodec;
import com.zentelin.keyboard.iphonekeyboard.other.EmojiEntry;
import com.zentelin.keyboard.iphonekeyboard.other.ExtraQuickTextKey;
import com.zentelin.keyboard.iphonekeyboard.other.KaomojiCategory;
import com.zentelin.keyboard.iphonekeyboard.other.QuickTextKey;
import com.zentelin.keyboard.iphonekeyboard.other.StickerPicker;
import app.util.ThemeColors;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.adapters.GifPagerAdapter;
import app.adapters.StickerPagerAdapter;
import app.adapters.CategoryPagerAdapter;
import app.adapters.ViewListPagerAdapter;
import app.adapters.EmojiArtAdapter2;
import app.adapters.KaomojiPagerAdapter;
import app.adapters.PagerViewAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.StickerManager;
import app.util.TypedArrayUtils;
import app.util.ActivityTracker;

import storage.ThemePaths;

/**
 * LinearLayout whose root pager, tab strip, close and backspace keys and dividers are looked up by
 * id in setup and release without null checks, so the layout inflated into it must supply all of
 * them.
 */
public class IPhoneQuickTextPagerView extends LinearLayout {

    /**
     * Null until setup assigns getContext(); getTabIcon, createCustomArtView, release and the
     * click listeners read it.
     */
    public Context context = null;
    /**
     * Default shared preferences of the application context, assigned in setup; the GIF, kaomoji,
     * emoji and sticker builders read and write it, so none of them may run before setup.
     */
    public SharedPreferences prefs;
    /**
     * Assigned only by createGifView, so these hold the GIF page's inner pager and tabs; the other
     * builders use local variables of the same names.
     */
    public ViewPager viewPager;
    public TabLayout tabLayout;
    /**
     * Adapters kept so release can clear them; each stays null until its builder runs, which
     * release checks. quickTextAdapter receives the emoji pages from createEmojiView and
     * kaomojiAdapter the kaomoji categories from createKaomojiView.
     */
    public GifPagerAdapter gifAdapter;
    public StickerPagerAdapter stickerAdapter;
    public KaomojiPagerAdapter quickTextAdapter;
    public CategoryPagerAdapter kaomojiAdapter;
    public ImageView gifSearchButton;
    /**
     * Filled by initTheme from every constructor and read by setup and all five page builders for
     * tinting.
     */
    public ThemeColors themeColors;
    public CharSequence closeText;
    /**
     * Created anew in createGifView from the "ApiKey" preference and passed to the GIF adapter.
     */
    public GPHApi gphApi;

    /**
     * All three constructors call initTheme so that themeColors exists before setup or any builder
     * runs.
     */
    public IPhoneQuickTextPagerView(Context context) {
        super(context);
        initTheme(context);
    }

    public IPhoneQuickTextPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTheme(context);
    }

    public IPhoneQuickTextPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTheme(context);
    }

    /**
     * Static accessor used by the click listeners to start activities; it returns the context
     * field, which is null before setup.
     */
    public static Context getHostContext(IPhoneQuickTextPagerView view) {
        return view.context;
    }

    /**
     * Undoes what setup built: the adapters created by the builders drop their pages, Glide loads
     * for the context are resumed, and the root pager and tab strip lose their listeners, views
     * and tabs. Adapters that were never built are skipped.
     */
    public void release() {
        if (quickTextAdapter != null) {
            quickTextAdapter.releaseViews();
        }
        if (kaomojiAdapter != null) {
            kaomojiAdapter.clearPages();
        }
        if (gifAdapter != null) {
            gifAdapter.clearPages();
        }
        if (stickerAdapter != null) {
            stickerAdapter.clearPages();
        }

        if(context !=null)
        {
            // resumeRequests restarts any Glide loads paused for this context.
            Glide.with(context).resumeRequests();
        }

        // The root pager and tab strip are looked up by id again rather than taken from fields,
        // because the viewPager and tabLayout fields point at the GIF page's inner views.
        ViewPager pager = (ViewPager) findViewById(R.id.quick_text_keyboards_pager);
        TabLayout tabButtons = (TabLayout) findViewById(R.id.tl_quick_text_dark);
        pager.clearOnPageChangeListeners();
        pager.removeAllViews();
        tabButtons.clearOnTabSelectedListeners();
        tabButtons.removeAllTabs();
    }

    /**
     * Maps a root tab index to its menu icon in the order setup adds the pages: 0 emoji, 1
     * sticker, 2 GIF, 3 emoji art, 4 kaomoji. Index 0 is tinted with the second argument and the
     * rest with the third; any other index returns null. setup passes the content color for both,
     * so all five share one tint.
     */
    public final Drawable getTabIcon(int tabIndex, int index, int color) {
        Drawable drawable = null;

        switch (tabIndex) {
            case 0:
                drawable = context.getResources().getDrawable(R.drawable.kb_btm_menu_emoji);
                drawable.setColorFilter(index, PorterDuff.Mode.SRC_IN);
                break;

            case 1:
                drawable = context.getResources().getDrawable(R.drawable.kb_btm_menu_sticker);
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                break;

            case 2:
                drawable = context.getResources().getDrawable(R.drawable.kb_btm_menu_gif);
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                break;

            case 3:
                drawable = context.getResources().getDrawable(R.drawable.kb_btm_menu_eart);
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                break;

            case 4:
                drawable = context.getResources().getDrawable(R.drawable.kb_btm_menu_kaomoji);
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                break;


            default:
                break;
        }

        return drawable;

    }

    /**
     * Fills themeColors from the current keyboard theme, falling back to the factory's fallback
     * theme for any palette color the current theme lacks. Themes without a palette resource get a
     * light translucent background and black content. accentColor, tabTextColor and dimmedColor
     * are derived from contentColor at the end, so they follow whichever branch ran.
     */
    @SuppressLint("ResourceType")
    public final void initTheme(Context context) {
        KeyboardThemeAddOn theme = MyKeyboardApplication.getKeyboardThemeFactory(context).currentAddOn();
        KeyboardThemeAddOn mdefaultTheme = MyKeyboardApplication.getKeyboardThemeFactory(getContext()).getFallbackTheme();
        // A palette resource id of 0 means the theme has no palette style, which selects the
        // built-in colors in the else branch.
        boolean hasPalette = theme.getPalettesViewResId() != 0;
        themeColors = new ThemeColors();
        // The dark and light setting backgrounds come from app resources whatever the theme.
        themeColors.darkBackgroundColor = context.getResources().getColor(R.color.default_dark_setting_background_color);
        themeColors.lightBackgroundColor = context.getResources().getColor(R.color.default_light_setting_background_color);

        if (hasPalette) {
            Context themeContext = theme.getPackageContext();
            int attrResid = theme.getPalettesViewResId();
            IntArrayTransform attrTransform = theme.getAttrTransform();
            // The current theme's attribute ids pass through its attribute transform before lookup
            // in its own package, while the fallback theme below uses KeyboardStyleable.Palettes
            // unchanged.
            TypedArray keyboardAttr = themeContext.obtainStyledAttributes(attrResid, attrTransform.transform(KeyboardStyleable.Palettes));
            themeContext = mdefaultTheme.getPackageContext();
            attrResid = mdefaultTheme.getPalettesViewResId();
            TypedArray defaultKeyboardAttr = themeContext.obtainStyledAttributes(attrResid, KeyboardStyleable.Palettes);
            // Themes labelled "sdcard" take their colors from the hex strings in
            // ThemePaths.themeSdCard instead of the styled attributes; an empty string yields 0,
            // which is fully transparent black, and Color.parseColor throws on any other string it
            // cannot parse.
            if (theme.subLabel.equals("sdcard")) {
                AThemeSdCard atheme = ThemePaths.themeSdCard;
                themeColors.backgroundColor = atheme.paletteBgColor.equals("") ? 0 : Color.parseColor(atheme.paletteBgColor);
                themeColors.contentColor = (atheme.paletteContentColor.equals("")) ? 0 : Color.parseColor(atheme.paletteContentColor);
            } else {

                // Index 0 of the palette attributes is the background and index 1 the content
                // color; each is read from the current theme, then from the fallback theme, with 0
                // as the last default.
                themeColors.backgroundColor = TypedArrayUtils.getColorWithFallback(keyboardAttr, defaultKeyboardAttr, 0, 0);
                themeColors.contentColor = TypedArrayUtils.getColorWithFallback(keyboardAttr, defaultKeyboardAttr, 1, 0);
            }
            // Both arrays are recycled in either branch, since they were obtained before the
            // sdcard check.
            keyboardAttr.recycle();
            defaultKeyboardAttr.recycle();
        } else {
            themeColors.backgroundColor = context.getResources().getColor(R.color.light_translucent_setting_background_color);
            themeColors.contentColor = context.getResources().getColor(android.R.color.black);
        }
        // Emoji and kaomoji are drawn in the content color
        themeColors.accentColor = themeColors.contentColor;
        // Half-transparent variants of the content color
        themeColors.tabTextColor = (themeColors.contentColor & 0x00FFFFFF) | 0x7F000000;
        // Masking keeps the RGB bits and sets a fixed alpha: black 0xFF000000 gives tabTextColor
        // 0x7F000000 (alpha 127) and dimmedColor 0x80000000 (alpha 128); white 0xFFFFFFFF gives
        // 0x7FFFFFFF and 0x80FFFFFF.
        themeColors.dimmedColor = (themeColors.contentColor & 0x00FFFFFF) | 0x80000000;
    }

    /**
     * Builds the emoji-art page from the folder at artPath: page 0 shows the user's custom art,
     * saved as a string list under "art_custom", and each subfolder adds one page whose items are
     * the "artid" strings of its json files and whose tab icon is its png. Any exception while
     * building pages or tab icons is swallowed, and the view is returned with whatever was built
     * up to that point.
     */
    public View createCustomArtView(String artPath) {
        LayoutInflater inflater = LayoutInflater.from(context);

        final View mSticker = inflater.inflate(R.layout.iphone_quick_text_emoji_art_layout, null);

        ImageView addSticker = mSticker.findViewById(R.id.view_add_sticker);
        ViewPager viewPager = (ViewPager) mSticker.findViewById(R.id.quick_text_sub_keyboards_pager);
        TabLayout tabLayout = (TabLayout) mSticker.findViewById(R.id.tl_sub_quick_text);

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setSelectedTabIndicatorColor(themeColors.contentColor);

        View tabDivider = mSticker.findViewById(R.id.tab_divider);
        tabDivider.setBackgroundColor(themeColors.contentColor);
        tabDivider.setAlpha(0.2f);

        View divider = mSticker.findViewById(R.id.add_sticker_divider);
        divider.setBackgroundColor(themeColors.contentColor);
        divider.setAlpha(0.2f);

        Drawable stickerAdd = context.getResources().getDrawable(R.drawable.ic_sticker_more_tab);
        stickerAdd.setColorFilter(themeColors.contentColor, PorterDuff.Mode.SRC_IN);
        addSticker.setImageDrawable(stickerAdd);

        // Opens the online emoji-art activity with "isFromKb" set; NEW_TASK lets startActivity run
        // from a non-Activity context, and CLEAR_TASK clears any existing task for it.
        addSticker.setOnClickListener(new OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getHostContext(IPhoneQuickTextPagerView.this),
                        IPhoneEmojiArtOnlineActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isFromKb", true);
                getHostContext(IPhoneQuickTextPagerView.this).startActivity(intent);
            }
        });

        final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        ViewListPagerAdapter adapter = new ViewListPagerAdapter();

        // The folder is created when missing so that listFiles has a directory to list; if it
        // still cannot be listed, files is null and the length check below throws into the catch,
        // leaving the page without tabs.
        File path = new File(artPath);
        if (!path.exists()) {
            path.mkdir();
        }
        File[] files = path.listFiles();
        ArrayList<Object> lsitTabItem = new ArrayList<>();

        try {
            // len stays 0 for an empty folder, so the loop below builds only the custom page.
            int len = 0;

            if (files.length != 0) {
                len = files.length;
            }

            // Page -1 holds the user's custom art, the others one folder each
            for (int i = -1; i < len; i++) {
                ArrayList<String> items = new ArrayList<>();

                // The custom page's tab entry is a drawable resource id, while folder pages add
                // png paths, so lsitTabItem mixes Integer and String values.
                if (i == -1) {
                    lsitTabItem.add(R.drawable.emoti_custom);
                    items = AppUtils.getStringList(mPrefs, "art_custom");
                } else {

                    // listFiles gives null for a plain file inside artPath, and the exception ends
                    // page building through the catch below.
                    File[] words = files[i].listFiles();
                    if (words.length != 0) {
                        for (int j = 0; j < words.length; j++) {
                            // The extension is the text after the last dot: "heart.v2.png" splits
                            // into ["heart","v2","png"] and gives "png"; a name with no dot yields
                            // the whole name. matches needs the whole string, so "PNG" or "png2"
                            // is not taken.
                            String[] name = words[j].getName().split("\\.");
                            String extName = name[name.length - 1];
                            if (extName.matches("png")) {
                                String filePath = artPath + "/";
                                // Tab icons are collected per png file, so the icon at list index
                                // k+1 lines up with folder k only while each earlier folder holds
                                // exactly one png.
                                lsitTabItem.add(filePath + files[i].getName() + File.separator + words[j].getName());
                            } else if (extName.matches("json")) {
                                String filePath = artPath + "/";
                                String pathPic = filePath + files[i].getName() + File.separator + words[j].getName();
                                // A json file must be an object with an "artInfo" array of objects
                                // carrying "artid" strings; a missing key or malformed text throws
                                // into the catch below.
                                JSONObject paresJson = new JSONObject(AppUtils.readTextFile(pathPic));
                                JSONArray jsonArray = paresJson.getJSONArray("artInfo");

                                for (int k = 0; k < jsonArray.length(); k++) {
                                    JSONObject artObj = jsonArray.getJSONObject(k);
                                    items.add(artObj.getString("artid"));
                                }
                            }
                        }
                    }
                }

                RelativeLayout gridview = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.iphone_fragment_emoji_data, null);
                final RecyclerView recyclerView = (RecyclerView) gridview.findViewById(R.id.data_list);
                final ImageView llAdd = (ImageView) gridview.findViewById(R.id.iv_custom_create);

                Drawable drawableicon = context.getResources().getDrawable(R.drawable.ic_add_fancy_text);
                drawableicon.setColorFilter(themeColors.contentColor, PorterDuff.Mode.SRC_IN);
                llAdd.setImageDrawable(drawableicon);

                // The page index i goes to the adapter, so the custom page passes -1 and folder k
                // passes k; each page is a one-column grid list.
                final EmojiArtAdapter2 adapter1 = new EmojiArtAdapter2(context, items, i, themeColors.contentColor);
                recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
                recyclerView.setAdapter(adapter1);

                // The create button appears only on the custom page, where it opens the custom-art
                // editor with "from_custom" set to "art" and "mode" set to "click".
                if (i == -1) {
                    llAdd.setVisibility(View.VISIBLE);
                } else {
                    llAdd.setVisibility(View.GONE);
                }

                llAdd.setOnClickListener(new OnClickListener() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getHostContext(IPhoneQuickTextPagerView.this),
                                IPhoneAddCustomArtEmotiActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("from_custom", "art");
                        intent.putExtra("mode", "click");
                        getHostContext(IPhoneQuickTextPagerView.this).startActivity(intent);
                    }
                });

                // Position i + 1 places the custom page at 0 and folder k at k + 1. The adapter is
                // reattached and the tabs rebuilt from it on every pass, so after the loop there
                // is one tab per page built.
                adapter.insertView(gridview, i + 1);
                adapter.notifyDataSetChanged();
                viewPager.setAdapter(adapter);
                tabLayout.setupWithViewPager(viewPager);
            }

            // Icons are loaded without disk caching, with the default sticker tab image shown
            // while loading and on error.
            RequestManager requestManager = Glide.with(context);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.ic_sticker_tab_default)
                    .error(R.drawable.ic_sticker_tab_default);

            LayoutInflater inflater1 = LayoutInflater.from(context);

            // Walks the collected icons, not the tabs, so icon k is placed on tab k; the last
            // item's divider is hidden.
            for (int i = 0; i < lsitTabItem.size(); i++) {
                View tabItem = inflater1.inflate(R.layout.iphone_item_sticker_tab, null);
                ImageView tabIcon = (ImageView) tabItem.findViewById(R.id.sticker_icon);
                View tabItemDivider = tabItem.findViewById(R.id.sticker_tab_item_divider);
                tabItemDivider.setBackgroundColor(themeColors.contentColor);
                tabItemDivider.setAlpha(0.2f);
                if (i == lsitTabItem.size() - 1) {
                    tabItemDivider.setVisibility(View.GONE);
                }
                // Tab 0 uses the custom-art drawable directly, the same resource recorded for the
                // custom page, tinted with the content color.
                if (i == 0) {
                    tabIcon.setImageResource(R.drawable.emoti_custom);
                    tabIcon.setColorFilter(themeColors.contentColor, PorterDuff.Mode.SRC_IN);
                } else {
                    requestManager.load(lsitTabItem.get(i)).diskCacheStrategy(DiskCacheStrategy.NONE).apply(options).into(tabIcon);
                    tabIcon.setColorFilter(themeColors.contentColor, PorterDuff.Mode.SRC_IN);
                }

                // getTabAt returns null when there are more icons than tabs, and the resulting
                // exception is caught below.
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                tab.setCustomView(tabItem);
            }
        } catch (Exception e) {
        }

        return mSticker;
    }

    /**
     * Builds the GIF page and stores its pager, tabs, API client, adapter and search button in
     * fields. Tab titles and category keys are kept as two parallel lists; when GIF history exists
     * a recent entry goes at index 0 of both, so title k still belongs to category k. The adapter
     * gets the history store and theme colors along with both lists.
     */
    public final View createGifView(Context context, LatinIME inputMethodService) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View gifView = inflater.inflate(R.layout.iphone_quick_text_popup_gif_layout, null);

        viewPager = (ViewPager) gifView.findViewById(R.id.quick_text_sub_keyboards_pager);
        tabLayout = (TabLayout) gifView.findViewById(R.id.tl_sub_quick_text);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        gphApi = new GPHApiClient(pref.getString("ApiKey", ""));
        List<String> thumbnails = new ArrayList<>(GifCategoryProvider.getLocalizedCategories(context));
        List<String> categories = new ArrayList<>(GifCategoryProvider.getDefaultCategories());
        // Reads the prefs field, so setup must have assigned it before this builder runs.
        GifHistoryStore gifHistoryStore = new GifHistoryStore(prefs);

        if (gifHistoryStore.getHistory().size() != 0) {
            thumbnails.add(0, context.getString(R.string.melons_recent_record));
            categories.add(0, context.getString(R.string.melons_recent_record));
        }

        gifAdapter = new GifPagerAdapter(context, gphApi, thumbnails, categories, inputMethodService, gifHistoryStore, themeColors);
        viewPager.setAdapter(gifAdapter);
        tabLayout.setupWithViewPager(viewPager);

        ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                prefs.edit().putInt("last_gif_position", position).apply();
            }
        };

        // Restores the last page, falling back to 0 when out of range: with 5 tabs a stored 3 is
        // kept and a stored 7 becomes 0. The index refers to the list as it was when saved, so it
        // lands one category off when the recent tab appears or disappears.
        int last_position_shown = prefs.getInt("last_gif_position", 0);
        int position = last_position_shown <= thumbnails.size() - 1 ? last_position_shown : 0;
        // The page is set before the listener is attached, so restoring does not write the
        // position back.
        viewPager.setCurrentItem(position);
        viewPager.removeOnPageChangeListener(onPageChangeListener);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setSelectedTabIndicatorColor(themeColors.contentColor);
        // Unselected titles use the half-transparent content color and the selected title the full
        // content color.
        tabLayout.setTabTextColors(themeColors.tabTextColor, themeColors.contentColor);
        // onTabSelected is overridden without calling super, so this listener does not move the
        // pager itself; page changes on tap come from the listener that setupWithViewPager
        // installed.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextUtils.isEmpty(tab.getText());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        gifSearchButton = (ImageView) gifView.findViewById(R.id.gif_search);
        gifSearchButton.setColorFilter(themeColors.contentColor, PorterDuff.Mode.SRC_IN);
        gifSearchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search is handed to the input method service as a fixed key code through
                // onCodeInput.
                inputMethodService.onCodeInput(-24, -1, -1, false);
            }
        });

        return gifView;
    }

    /**
     * Builds the kaomoji page from the loaded categories, putting a recent category first when
     * KaomojiHistory holds entries; the adapter also receives the history store. The last shown
     * page is kept under "last_kaomoji_position" and restored with the same range check as the GIF
     * page.
     */
    public final View createKaomojiView(Context context, LatinIME inputMethodService) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View keyView = inflater.inflate(R.layout.iphone_quick_text_popup_sub_text_layout, null);
        List<KaomojiCategory> kaomojiList = KaomojiLoader.loadKaomojis(context);
        KaomojiHistory kaomojiHistory = new KaomojiHistory(prefs);
        List<String> kaomojis = kaomojiHistory.getHistory();

        // An empty history adds no tab, so stored positions land one category off once the first
        // kaomoji is recorded.
        if (kaomojis.size() != 0) {
            KaomojiCategory category = new KaomojiCategory();
            category.setTitle(context.getString(R.string.melons_recent_record));
            category.setKaomojis(kaomojis);
            kaomojiList.add(0, category);
        }

        ViewPager pager = (ViewPager) keyView.findViewById(R.id.quick_text_sub_keyboards_pager);
        TabLayout tabButtons = (TabLayout) keyView.findViewById(R.id.tl_sub_quick_text);
        tabButtons.setTabMode(TabLayout.MODE_SCROLLABLE);
        kaomojiAdapter = new CategoryPagerAdapter(context, kaomojiHistory, kaomojiList,
                themeColors, inputMethodService);
        pager.setAdapter(kaomojiAdapter);
        tabButtons.setupWithViewPager(pager);

        ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                prefs.edit().putInt("last_kaomoji_position", position).apply();
            }
        };

        int last_position_shown = prefs.getInt("last_kaomoji_position", 0);
        // With 8 categories, a stored 7 is kept and a stored 8 or more falls back to 0.
        int position = last_position_shown <= kaomojiList.size() - 1 ? last_position_shown : 0;
        // As on the GIF page, the page is set before the listener is attached so the restore is
        // not saved again.
        pager.setCurrentItem(position);
        pager.removeOnPageChangeListener(onPageChangeListener);
        pager.addOnPageChangeListener(onPageChangeListener);
        pager.setOffscreenPageLimit(1);
        tabButtons.setSelectedTabIndicatorColor(themeColors.contentColor);
        tabButtons.setTabTextColors(themeColors.tabTextColor, themeColors.contentColor);
        tabButtons.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextUtils.isEmpty(tab.getText());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        return keyView;
    }

    /**
     * Builds the emoji page: tab i is described by quickTextKeyList entry i, with the app's
     * ExtraQuickTextKey first and the factory's add-ons after it, and the adapter gets
     * emojiEntries, with the EmojiCodec list first and the factory's key groups after it. A banner
     * offering a Bigmoji download appears above the tabs under the conditions checked below, and
     * the selected tab is remembered by key id through BigmojiHelper rather than by index.
     */
    public final View createEmojiView(Context context, LatinIME inputMethodService) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View emojis = inflater.inflate(R.layout.iphone_quick_text_popup_sub_layout, null);
        List<List<EmojiEntry>> emojiEntries = new ArrayList<>();
        List<QuickTextKey> quickTextKeyList = new ArrayList<>();

        TextInputHelper textInputHelper = new TextInputHelper(PreferenceManager
                .getDefaultSharedPreferences(getContext()));

        quickTextKeyList.add(new ExtraQuickTextKey(context, textInputHelper));
        quickTextKeyList.addAll(MyKeyboardApplication.getQuickTextKeyFactory(context).getAllAddOns());

        // The emoji context from the quick-text factory is used both to create the emoji keys and
        // by the adapter.
        Context keyContext = MyKeyboardApplication.getQuickTextKeyFactory(context).createEmojiContext();

        List<EmojiEntry> list = EmojiCodec.createEmojiKeys(keyContext, textInputHelper, context.getPackageName());
        emojiEntries.add(list);
        emojiEntries.addAll(MyKeyboardApplication.getQuickTextKeyFactory(context).getKeyGroups());

        final BigmojiHelper bigmojiHelper = new BigmojiHelper(context);
        ImageView downBigmoji = emojis.findViewById(R.id.iv_down_bigmoji);
        ImageView cancelBigmoji = emojis.findViewById(R.id.iv_cancel_bigmoji);
        final RelativeLayout bigmojiLayout = emojis.findViewById(R.id.rl_bigmoji_view);
        final ImageView bigmojiCheckbox = emojis.findViewById(R.id.iv_cb_bigmoji);
        // The checkbox flips "isBigmojiChecked" with commit, which writes synchronously, and swaps
        // the checkbox image to match.
        bigmojiCheckbox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (prefs.getBoolean("isBigmojiChecked", false)) {
                    bigmojiCheckbox.setImageResource(R.drawable.checkbox_unselect);
                    prefs.edit().putBoolean("isBigmojiChecked", false).commit();
                } else {
                    bigmojiCheckbox.setImageResource(R.drawable.checkbox_select);
                    prefs.edit().putBoolean("isBigmojiChecked", true).commit();
                }
            }
        });

        // The banner shows only when the box is unchecked and the emoji sticker folder is empty.
        // listFiles returns null when that folder does not exist, so the folder must be there
        // before this runs.
        if (!prefs.getBoolean("isBigmojiChecked", false)) {
            bigmojiCheckbox.setImageResource(R.drawable.checkbox_unselect);
            File file = new File(ThemePaths.getEmojiStickerPath());
            if (file.listFiles().length < 1) {
                bigmojiLayout.setVisibility(View.VISIBLE);
                downBigmoji.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a network connection the banner stays and a toast is shown; with
                        // one, the download activity starts in a new task and the banner hides.
                        if (AppUtils.isNetworkAvailable(context)) {
                            Intent intent = new Intent(context, IPhoneBigmojiDownloadActivity.class);
                            intent.putExtra("isFromKb", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            bigmojiLayout.setVisibility(View.GONE);
                        } else {
                            Toast.makeText(context, "No internet..!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                cancelBigmoji.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bigmojiLayout.setVisibility(View.GONE);
                    }
                });
            } else {
                bigmojiLayout.setVisibility(View.GONE);
            }
        } else {
            bigmojiCheckbox.setImageResource(R.drawable.checkbox_select);
            bigmojiLayout.setVisibility(View.GONE);
        }

        ViewPager pager = (ViewPager) emojis.findViewById(R.id.quick_text_sub_keyboards_pager);
        TabLayout tabButtons = (TabLayout) emojis.findViewById(R.id.tl_sub_quick_text);
        tabButtons.setTabMode(TabLayout.MODE_SCROLLABLE);
        quickTextAdapter = new KaomojiPagerAdapter(context, keyContext, textInputHelper,
                emojiEntries, inputMethodService, themeColors, quickTextKeyList);
        pager.setAdapter(quickTextAdapter);
        tabButtons.setupWithViewPager(pager);

        ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Saves the key id of the selected tab, so the choice still finds its tab when
                // add-ons are added or reordered.
                bigmojiHelper.setSelectedId(quickTextKeyList.get(position).getId());
            }
        };

        // getSelectedIndex maps the saved id back to an index in quickTextKeyList; the listener is
        // attached afterwards so restoring does not save again.
        int position = bigmojiHelper.getSelectedIndex(quickTextKeyList);
        pager.setCurrentItem(position);
        pager.removeOnPageChangeListener(onPageChangeListener);
        pager.addOnPageChangeListener(onPageChangeListener);

        tabButtons.setSelectedTabIndicatorColor(themeColors.contentColor);
        // Two shared filters: the full content color for the selected tab icon and the
        // half-transparent tab color for the others.
        PorterDuffColorFilter selectedTabIconFilter = new PorterDuffColorFilter(themeColors.contentColor,
                PorterDuff.Mode.SRC_IN);
        PorterDuffColorFilter tabIconFilter = new PorterDuffColorFilter(themeColors.tabTextColor,
                PorterDuff.Mode.SRC_IN);

        Drawable iconDrawable = null;

        // Tab 0 belongs to the ExtraQuickTextKey added first, and its icon is loaded from the app
        // context; other tabs load from their add-on's package context. A failure such as a
        // missing resource or list entry is swallowed and leaves that tab without an icon.
        for (int i = 0; i < tabButtons.getTabCount(); i++) {
            try {
                QuickTextKey quickTextKey = quickTextKeyList.get(i);
                int iconResId = quickTextKey.getIconRes();
                Context itemContext = quickTextKey.getPackageContext();

                if (i == 0) {
                    iconDrawable = ContextCompat.getDrawable(context, iconResId);
                } else if (itemContext != null) {
                    iconDrawable = ContextCompat.getDrawable(itemContext, iconResId);
                }

                // The initial tint follows the restored position, since the listener below reacts
                // only to later selection changes.
                if (i == position) {
                    iconDrawable.setColorFilter(selectedTabIconFilter);
                } else {
                    iconDrawable.setColorFilter(tabIconFilter);
                }

                tabButtons.getTabAt(i).setIcon(iconDrawable);
            } catch (Exception e) {
            }
        }

        // Swaps the shared filters as tabs are selected and unselected, then sets the icon again
        // on the tab.
        tabButtons.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(pager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Drawable icon = tab.getIcon();
                if (icon != null) {
                    icon.setColorFilter(selectedTabIconFilter);
                    tab.setIcon(icon);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Drawable icon = tab.getIcon();
                if (icon != null) {
                    icon.setColorFilter(tabIconFilter);
                    tab.setIcon(icon);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        return emojis;
    }

    /**
     * Builds the sticker page from the installed sticker packs, sorted by StickerManager, with a
     * personal tab at index 0 so pack k sits on tab k + 1. Tab icons are custom views loaded
     * through Glide, with a lock mark on packs whose isSelected is true, and the last shown page
     * is kept under "last_sticker_position".
     */
    @SuppressLint("WrongConstant")
    public final View createStickerView(Context context, LatinIME inputMethodService) {
        LayoutInflater inflater = LayoutInflater.from(context);

        final View mSticker = inflater.inflate(R.layout.iphone_quick_text_sticker_sub_layout, null);

        List<StickerAddOn> stickerPackList = ThemeScanner.loadThemes(context);
        StickerManager.sortStickersByOrder(context, stickerPackList);
        ViewPager viewPager = (ViewPager) mSticker.findViewById(R.id.quick_text_sub_keyboards_pager);
        ImageView addSticker = mSticker.findViewById(R.id.view_add_sticker);
        ImageView addKeyboard = mSticker.findViewById(R.id.keyboard);
        StickerPicker stickerPicker = new StickerPicker(prefs);
        // addSticker stays hidden, so the button at R.id.keyboard is the visible one; both send
        // the same key code to the input method service.
        addSticker.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        addSticker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMethodService.onCodeInput(-20, -1, -1, false);
            }
        });

        addKeyboard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMethodService.onCodeInput(-20, -1, -1, false);
            }
        });


        TabLayout tabLayout = (TabLayout) mSticker.findViewById(R.id.tl_sub_quick_text);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        View tabDivider = mSticker.findViewById(R.id.tab_divider);
        tabDivider.setBackgroundColor(themeColors.contentColor);
        tabDivider.setAlpha(0.2f);

        View divider = mSticker.findViewById(R.id.add_sticker_divider);
        divider.setBackgroundColor(themeColors.contentColor);
        divider.setAlpha(0.2f);

        stickerAdapter = new StickerPagerAdapter(context, stickerPicker, stickerPackList, inputMethodService, themeColors.contentColor);
        viewPager.setAdapter(stickerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        ViewPager.SimpleOnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                prefs.edit().putInt("last_sticker_position", position).apply();
            }
        };

        // The range check uses the pack count: with 3 packs a stored 2 is kept and a stored 3 or
        // more falls back to 0.
        int last_position_shown = prefs.getInt("last_sticker_position", 0);

        viewPager.setCurrentItem((last_position_shown > stickerPackList.size() - 1) ? 0 : last_position_shown);
        viewPager.removeOnPageChangeListener(onPageChangeListener);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setSelectedTabIndicatorColor(themeColors.contentColor);
        tabLayout.setTabTextColors(themeColors.tabTextColor, themeColors.contentColor);
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextUtils.isEmpty(tab.getText());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The tinted more-tab drawable goes on the keyboard button, while addSticker gets the
        // untinted sticker-more image.
        Drawable stickerAdd = context.getResources().getDrawable(R.drawable.ic_sticker_more_tab);
        stickerAdd.setColorFilter(themeColors.contentColor, PorterDuff.Mode.SRC_IN);

        addSticker.setImageResource(R.drawable.ic_sticker_more);
        addKeyboard.setImageDrawable(stickerAdd);
        RequestManager requestManager = Glide.with(context);
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_sticker_tab_default)
                .error(R.drawable.ic_sticker_tab_default);


        // True when the tabs (plus one) fill the whole screen width
        boolean compact = (tabLayout.getTabCount() + 1) * getResources().getDimensionPixelSize(R.dimen.quick_key_width)
                >= getResources().getDisplayMetrics().widthPixels;

        LayoutInflater inflater1 = LayoutInflater.from(context);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tabItem = inflater1.inflate(R.layout.iphone_item_sticker_tab, null);
            ImageView tabIcon = (ImageView) tabItem.findViewById(R.id.sticker_icon);
            ImageView stickerLock = (ImageView) tabItem.findViewById(R.id.sticker_lock);
            View tabItemDivider = tabItem.findViewById(R.id.sticker_tab_item_divider);
            tabItemDivider.setBackgroundColor(themeColors.contentColor);
            tabItemDivider.setAlpha(0.2f);

            // Example: with a 48 px key width, 7 tabs and a 360 px screen, (7 + 1) * 48 = 384 ≥
            // 360, so the layout is compact and the last tab's divider is hidden; with 6 tabs, 336
            // < 360 and it stays.
            if (compact && (i == tabLayout.getTabCount() - 1)) {
                tabItemDivider.setVisibility(View.GONE);
            }

            // Tab 0 is the personal tab with a fixed tinted icon and no lock.
            if (i == 0) {
                stickerLock.setVisibility(View.GONE);
                tabIcon.setImageResource(R.drawable.ic_sticker_personal);
                tabIcon.setColorFilter(themeColors.contentColor, PorterDuff.Mode.SRC_IN);
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                tab.setCustomView(tabItem);
            } else {
                try {
                    // getDescription holds the icon path; if no file exists there, the pack's own
                    // tab icon is used instead and exported through StickerManager.
                    StickerAddOn stickerPack = stickerPackList.get(i - 1);
                    String iconUri = stickerPack.getDescription();

                    try {
                        File f = new File(iconUri);
                        if (!f.exists()) {
                            try {
                                StickerPack pack = stickerPack.getStickerPack();
                                if (pack != null) {
                                    iconUri = pack.getTabIcon();
                                    StickerManager.exportTabIcon(context, pack);
                                }
                            } catch (Exception e) {
                            }
                        }

                        if (stickerPack.isSelected()) {
                            stickerLock.setVisibility(View.VISIBLE);
                        } else {
                            stickerLock.setVisibility(View.GONE);
                        }

                        // Pack icons are loaded untinted with no disk cache, showing the default
                        // tab image while loading and on error.
                        requestManager.load(iconUri).diskCacheStrategy(DiskCacheStrategy.NONE).apply(options).into(tabIcon);

                        TabLayout.Tab tab = tabLayout.getTabAt(i);
                        tab.setCustomView(tabItem);
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                }
            }
        }

        return mSticker;
    }

    /**
     * Entry point: stores context and prefs, binds the popup buttons, builds the five pages in the
     * order getTabIcon expects and attaches them to the root pager. position selects the first
     * page shown and must be 0 to 4. The root tabs get custom views with an icon and a divider,
     * and their alpha and background follow selection.
     */
    @SuppressLint("RestrictedApi")
    public void setup(LatinIME inputMethodService, int position) {
        context = getContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        QuickKeysClickListener clickListenerFactory = new QuickKeysClickListener(context, inputMethodService);
        clickListenerFactory.bindPopupButtons(this);
        List<View> views = new ArrayList<>();

        // The order of this list sets the root tab order and must match the indices in getTabIcon.
        View emoji = createEmojiView(context, inputMethodService);
        views.add(emoji);

        View sticker = createStickerView(context, inputMethodService);
        views.add(sticker);

        View gif = createGifView(context, inputMethodService);
        views.add(gif);

        // The emoji-art page reads its folders from ThemePaths.getEmojiArtPath.
        View art = createCustomArtView(ThemePaths.getEmojiArtPath());
        views.add(art);

        View kaomoji = createKaomojiView(context, inputMethodService);
        views.add(kaomoji);

        ViewPager pager = (ViewPager) findViewById(R.id.quick_text_keyboards_pager);
        TabLayout tabButtons = (TabLayout) findViewById(R.id.tl_quick_text_dark);
        tabButtons.setVisibility(View.VISIBLE);
        tabButtons.setTabMode(TabLayout.MODE_SCROLLABLE);
        pager.setAdapter(new PagerViewAdapter(views));
        // ViewPager treats a limit below 1 as 1, so one neighbouring page on each side stays
        // built.
        pager.setOffscreenPageLimit(0);
        tabButtons.setupWithViewPager(pager);
        // Selecting after setupWithViewPager makes the matching tab the selected one.
        pager.setCurrentItem(position);

        LayoutInflater inflater = LayoutInflater.from(context);
        int index = position;

        for (int i = 0; i < tabButtons.getTabCount(); i++) {
            TabLayout.Tab tab = tabButtons.getTabAt(i);
            if (tab != null) {
                View tabItem = inflater.inflate(R.layout.iphone_item_quick_text_root_tab, null);
                View tabItemDivider = tabItem.findViewById(R.id.tab_item_divider);
                tabItemDivider.setBackgroundColor(themeColors.contentColor);
                tabItemDivider.setAlpha(0.2f);

                ImageView tabIcon = (ImageView) tabItem.findViewById(R.id.tab_item_icon);
                Drawable drawable = getTabIcon(i, themeColors.contentColor, themeColors.contentColor);
                tabIcon.setImageDrawable(drawable);
                tab.setCustomView(tabItem);

                // The initial highlight is set by hand because the selection listener is added
                // only after the tabs exist.
                if (i == index) {
                    tabIcon.setAlpha(themeColors.selectedIconAlpha);
                    tabItem.setBackgroundResource(R.color.setting_tab_selected_background);
                } else {
                    tabIcon.setAlpha(themeColors.unselectedIconAlpha);
                }
            }
        }

        // Keeps the highlight in step with selection: the selected tab gets the selected alpha and
        // background, and the tab left behind goes transparent with the unselected alpha.
        tabButtons.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View tabItem = tab.getCustomView();
                if (tabItem != null) {
                    ImageView icon = (ImageView) tabItem.findViewById(R.id.tab_item_icon);
                    icon.setAlpha(themeColors.selectedIconAlpha);
                    tabItem.setBackgroundResource(R.color.setting_tab_selected_background);
                }
            }

            @Override
            @SuppressLint("ResourceType")
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabItem = tab.getCustomView();
                if (tabItem != null) {
                    tabItem.setBackgroundResource(android.R.color.transparent);
                    ImageView icon = (ImageView) tabItem.findViewById(R.id.tab_item_icon);
                    icon.setAlpha(themeColors.unselectedIconAlpha);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        AppCompatImageView close_key = (AppCompatImageView) findViewById(R.id.quick_keys_popup_close);
        AppCompatImageView back_key = (AppCompatImageView) findViewById(R.id.quick_keys_popup_backspace);

        // The backspace and close keys share one tint list built from the full content color and
        // the half-transparent tab color.
        ColorStateList colorStateList = ActivityTracker.pressedColorState(
                themeColors.contentColor,
                themeColors.tabTextColor
        );
        back_key.setImageResource(R.drawable.kb_btm_menu_delete);
        back_key.setSupportImageTintList(colorStateList);

        close_key.setImageResource(R.drawable.kb_btm_menu_keypad);
        close_key.setSupportImageTintList(colorStateList);
        // The panel background comes from the theme, and the horizontal and vertical dividers use
        // the content color at 20% opacity.
        setBackgroundColor(themeColors.backgroundColor);
        findViewById(R.id.view_divider_horizontal).setBackgroundColor(themeColors.contentColor);
        findViewById(R.id.view_divider_horizontal).setAlpha(0.2f);

        findViewById(R.id.view_divider_vertical).setBackgroundColor(themeColors.contentColor);
        findViewById(R.id.view_divider_vertical).setAlpha(0.2f);
        findViewById(R.id.view_divider_vertical_end).setBackgroundColor(themeColors.contentColor);
        findViewById(R.id.view_divider_vertical_end).setAlpha(0.2f);
    }

    public void setCloseText(CharSequence closeText) {
        this.closeText = closeText;
    }
}
