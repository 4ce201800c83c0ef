/*
 * Builds a settings page that shows keyboard themes in three vertical lists: preset themes,
 * advanced DIY themes and simple DIY themes. initContent wires three buttons that open other
 * activities, then loads every add-on from the static ThemeManager.themeFactory on a background
 * executor, sorts each into one of three shared lists by its description, and posts the creation
 * of the three adapters back to the view's thread. Each adapter's view holder draws a thumbnail
 * chosen by the theme's subLabel. Tapping a theme that isn't current writes its effect, animation,
 * font and sound settings into preferences, makes it the only id in themeManager.themeIds, enables
 * it in the factory and refreshes the keyboard. The factory must be set before the load runs, and
 * the preference writes must come before applyEffect, which reads the global effect_path back.
 */
package com.zentelin.keyboard.iphonekeyboard.custom_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.content.SharedPreferencesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentelin.keyboard.iphonekeyboard.other.IPhoneKeyboardSwitcher2;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.AThemeSdCard;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiyActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiySimpleThemeListActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.KeyboardMainActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.KeyboardThemeAddOn;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.CustomThemeManager;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.zentelin.keyboard.iphonekeyboard.other.AppExecutors;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import storage.ThemeManager;
import storage.ThemePaths;
import app.util.BackgroundProvider;
import app.util.ThemeSettings;

/**
 * The three public adapters stay null until the background load in initContent finishes and posts
 * them, so code outside this class can't rely on them right after initContent returns.
 */
public class IPhoneSettingPageThemeView extends SettingPageLayout{

    /**
     * Each list gets its own adapter and vertical layout manager in initContent; the adapters each
     * read one of the shared theme lists below.
     */
    public RecyclerView themesRecycler;
    public RecyclerView advDiyRecycler;
    public RecyclerView simpleDiyRecycler;
    /**
     * Assigned only inside the posted runnable in initContent, after the theme lists have been
     * filled.
     */
    public DiyThemeAdapter diyAdapter;
    public SimpleDiyThemeAdapter simpleDiyAdapter;
    public ThemeAdapter themesAdapter;

    public LinearLayoutManager themesLayoutManager;
    public LinearLayoutManager advDiyLayoutManager;
    public LinearLayoutManager simpleDiyLayoutManager;
    public ImageView diyButton;
    public ImageView themesButton;
    public ImageView simpleDiyButton;
    /**
     * Kept for the inner adapters and click handlers; getContext() returns the same object passed
     * to the View constructor, so the two are used interchangeably in this class.
     */
    public Context context;

    /**
     * Each of the three standard View constructors stores the context in the field above; none of
     * them builds content, which is left to initContent.
     */
    public IPhoneSettingPageThemeView(Context context) {
        super(context);
        this.context = context;
    }

    public IPhoneSettingPageThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public IPhoneSettingPageThemeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }


    /**
     * Every add-on the factory reports; cleared and refilled on each load so it mirrors the
     * factory at that moment.
     */
    public final List<KeyboardThemeAddOn> allThemes = new ArrayList<>();
    /**
     * These three lists split allThemes by description; the background load only appends to them,
     * and each adapter indexes into one of them by adapter position.
     */
    public final List<KeyboardThemeAddOn> simpleDiyThemes = new ArrayList<>();
    public final List<KeyboardThemeAddOn> diyThemes = new ArrayList<>();
    public final List<KeyboardThemeAddOn> presetThemes = new ArrayList<>();
    /**
     * Shared singleton whose themeIds collection decides which cards show the selected badge and
     * which tap is ignored as already current.
     */
    public ThemeManager themeManager;

    /**
     * Sets up the views, buttons and list layout, and starts the background theme load whose
     * results are attached to the lists later through post.
     */
    @Override
    public void initContent(Context context) {
        // init has to run before getInstance so the singleton exists when it is fetched.
        ThemeManager.init(getContext());
        themeManager = ThemeManager.getInstance();

        findViewById(R.id.ll_themes).setBackgroundColor(SettingPageColors.background);
        themesRecycler = findViewById(R.id.rvThemes);
        advDiyRecycler = findViewById(R.id.rvAdvDiyThemes);
        simpleDiyRecycler= findViewById(R.id.rvSimpleDiyThemes);


        // The factory is static and is read by the background task below and by every click
        // handler, so it must be set here before execute is called.
        ThemeManager.themeFactory = MyKeyboardApplication.getKeyboardThemeFactory(this.context);

        diyButton = findViewById(R.id.iv_diy);
        themesButton = findViewById(R.id.iv_themes);
        simpleDiyButton = findViewById(R.id.iv_diy_simple);


        // The lists are filled after layout, so their size is not declared fixed.
        themesRecycler.setHasFixedSize(false);
        advDiyRecycler.setHasFixedSize(false);
        simpleDiyRecycler.setHasFixedSize(false);

        // Opens KeyboardMainActivity; FLAG_ACTIVITY_NEW_TASK is required when the context is not
        // an Activity, and CLEAR_TOP finishes any activities above an existing instance instead of
        // stacking another.
        themesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, KeyboardMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }
        });

        // Opens IPhoneDiyActivity with "isFromKb" set to true and "thmeEdit" set to false, again
        // as a new task.
        diyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, IPhoneDiyActivity.class);
                intent.putExtra("isFromKb", true);
                intent.putExtra("thmeEdit", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // Opens IPhoneDiySimpleThemeListActivity with "isFromKb" true, as a new task.
        simpleDiyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, IPhoneDiySimpleThemeListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("isFromKb", true);
                context.startActivity(intent);

            }
        });

        // Reads the factory off the view's thread; only the adapter creation is posted back,
        // because views must be touched from the thread that owns them.
        AppExecutors.getInstance().backgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {

                // allThemes is cleared before refilling, so a repeated load does not duplicate it.
                allThemes.clear();
                allThemes.addAll(ThemeManager.themeFactory.getAllAddOns());
                // Replaces the selected ids with all ids the factory reports as enabled, which can
                // be more than one until a tap reduces it to a single id.
                themeManager.themeIds.clear();
                themeManager.themeIds.addAll(ThemeManager.themeFactory.getEnabledAddOnIds());

                CustomThemeManager customThemeManager = CustomThemeManager.getInstance();
                // Count of installed custom theme descriptions; together with the slot count it
                // gates whether simple DIY themes are listed at all.
                int diyCount = customThemeManager.getInstalledDescriptions().size();

                // Sorting by description, for example five add-ons described "diy", "simple_diy",
                // "x", "diy", "simple_diy" with no installed descriptions give diyThemes two
                // entries, presetThemes one and simpleDiyThemes none.
                for (KeyboardThemeAddOn theme : allThemes) {
                    if (theme.description.equals("simple_diy")) {
                        // A "simple_diy" add-on skipped here lands in no list at all, since the
                        // continue also bypasses the preset branch.
                        if (diyCount <= 0 || customThemeManager.slots.size() <= 0) {
                            continue;
                        }
                        simpleDiyThemes.add(theme);
                        continue;
                    }
                    if (theme.description.equals("diy")) {
                        diyThemes.add(theme);
                    }else{
                        presetThemes.add(theme);
                    }
                }

                 // Runs on the view's message queue, so the adapters see the lists only after the
                 // loop above has finished filling them.
                 IPhoneSettingPageThemeView.this.post(() -> {
                     themesAdapter = new ThemeAdapter();
                     simpleDiyAdapter = new SimpleDiyThemeAdapter();
                     diyAdapter = new DiyThemeAdapter();

                     themesRecycler.setAdapter(themesAdapter);
                     advDiyRecycler.setAdapter(diyAdapter);
                     simpleDiyRecycler.setAdapter(simpleDiyAdapter);

                 });
            }
        });

        // These managers are set synchronously in this call, while the adapters are attached later
        // through post.
        themesLayoutManager = new LinearLayoutManager(this.context);
        themesLayoutManager.setOrientation(RecyclerView.VERTICAL);

        advDiyLayoutManager = new LinearLayoutManager(this.context);
        advDiyLayoutManager.setOrientation(RecyclerView.VERTICAL);

        simpleDiyLayoutManager = new LinearLayoutManager(this.context);
        simpleDiyLayoutManager.setOrientation(RecyclerView.VERTICAL);

        themesRecycler.setLayoutManager(themesLayoutManager);
        advDiyRecycler.setLayoutManager(advDiyLayoutManager);
        simpleDiyRecycler.setLayoutManager(simpleDiyLayoutManager);

    }

    /**
     * Shows diyThemes in advDiyRecycler; its view holder draws each thumbnail and applies the
     * theme on tap.
     */
    public class DiyThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Built once per adapter and handed to each bind call; the previews themselves load
         * through Glide.with on the theme's package context.
         */
        public RequestManager glideManager;
        public final LayoutInflater inflater;

        public DiyThemeAdapter() {
            glideManager = Glide.with(context);
            inflater = LayoutInflater.from(context);
        }

        /**
         * Sizes each card from the stored "screenWidth" (720 if absent): 720 / 3.25 gives a width
         * of 221, and 221 / 1.52 gives a height of 145, both truncated to int.
         */
        public final View createItemView(int id) {
            // With a null root the inflater can't build the layout's own layout parameters, which
            // is why they are set explicitly below.
            View v = inflater.inflate(id, null, true);
            int screenWidth = PrefUtils.getIntOrDefault(context,"screenWidth",720);
            int cardWidth = (int) (screenWidth / 3.25);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cardWidth, (int) (cardWidth / 1.52));
            v.setLayoutParams(params);
            return v;
        }

        @Override
        public int getItemCount() {
            if (diyThemes == null) {
                return 0;
            }
            return diyThemes.size();
        }

        /**
         * The cast holds because onCreateViewHolder only ever creates DiyThemeViewHolder for this
         * adapter.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((DiyThemeViewHolder) holder).bind(diyThemes.get(position), glideManager, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DiyThemeViewHolder(createItemView(R.layout.iphone_setting_page_select_theme_view_item));
        }

        /**
         * Holds one card; the theme field is replaced on every bind, so the click handler always
         * acts on the theme currently shown.
         */
        public class DiyThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            /**
             * Badge shown only while the card's theme id is in themeManager.themeIds.
             */
            public final RelativeLayout enabledImage;
            public final ImageView demoImage;
            public KeyboardThemeAddOn theme;
            /**
             * Second image used only for sdcard themes, to show their animated small preview.
             */
            public final ImageView gifThumbBg;


            public DiyThemeViewHolder(final View view) {
                super(view);
                enabledImage = view.findViewById(R.id.enabled_image);
                demoImage = view.findViewById(R.id.demo_keyboard_view_image);
                gifThumbBg = view.findViewById(R.id.iv_gif_thumb_bg);
                // Only the preview image reacts to taps, not the whole card.
                demoImage.setOnClickListener(this);
            }

            /**
             * The literal 0 and 4 are View.VISIBLE and View.INVISIBLE, hence the lint suppression;
             * INVISIBLE keeps the badge's space so the card doesn't shift.
             */
            @SuppressLint("WrongConstant")
            public void bind(KeyboardThemeAddOn theme, RequestManager glideManager, int position) {
                this.theme = theme;
                enabledImage.setVisibility(themeManager.themeIds.contains(theme.getId())?0:4);
                loadThemePreview(theme.getPackageContext(), demoImage, theme, position, gifThumbBg);
            }

            /**
             * Uses a "keyboard_theme_preview" drawable from the theme's own package when
             * getIdentifier finds one (non-zero id), otherwise a background generated by
             * BackgroundProvider for this list position.
             */
            public final void loadDefaultPreview(Context remoteContext, ImageView imageview, int position) {
                        final int imageViewId = remoteContext.getResources().getIdentifier("keyboard_theme_preview", "drawable", remoteContext.getPackageName());
                        setPreviewDrawable(remoteContext,imageview,imageViewId == 0 ? BackgroundProvider.getInstance().createBackground(remoteContext, position) : ContextCompat.getDrawable(remoteContext, imageViewId));
            }

            /**
             * Picks a bundled thumbnail by theme index: 1 to 6 map to t1_thumb to t6_thumb, and
             * any other index, such as 0 or 7, falls back to t1_thumb.
             */
            public final void loadBuiltInThumb(Context remoteContext, ImageView imageview, KeyboardThemeAddOn theme) {
                Drawable d;
                switch (theme.getThemeIndex()){
                    case 1:
                        d = ContextCompat.getDrawable(remoteContext,R.drawable.t1_thumb);
                        break;
                    case 2:
                        d = ContextCompat.getDrawable(remoteContext,R.drawable.t2_thumb);
                        break;
                    case 3:
                        d = ContextCompat.getDrawable(remoteContext,R.drawable.t3_thumb);
                        break;
                    case 4:
                        d = ContextCompat.getDrawable(remoteContext,R.drawable.t4_thumb);
                        break;
                    case 5:
                        d = ContextCompat.getDrawable(remoteContext,R.drawable.t5_thumb);
                        break;
                    case 6:
                        d = ContextCompat.getDrawable(remoteContext,R.drawable.t6_thumb);
                        break;
                    default:
                        d = ContextCompat.getDrawable(remoteContext,R.drawable.t1_thumb);
                        break;
                }
                setDrawable(imageview, d);
            }

                    /**
                     * Called from loadDefaultPreview; the drawable is applied before anything else
                     * in the method, so the preview is shown in every case.
                     */
                    public void setPreviewDrawable(Context context, ImageView previewImageView, Drawable previewDrawable) {
                previewImageView.setImageDrawable(previewDrawable);
                try {
                    int videoCount = context.getAssets().list("video").length;
                } catch (IOException e) {
                    previewImageView.setImageDrawable(previewDrawable);
                }
            }

            public final void setDrawable(ImageView imageview, Drawable d) {
                imageview.setImageDrawable(d);
            }

            /**
             * Chooses the thumbnail source by subLabel: a file path for "sdcard", the
             * description's thumbnail Uri for "simple_diy", and otherwise resources from the
             * theme's package.
             */
            public final void loadThemePreview(Context remoteContext, ImageView imageview, KeyboardThemeAddOn theme, int position, ImageView gifThumbBg) {
                // A theme whose package context can't be obtained gets no thumbnail and keeps
                // whatever the recycled view last showed.
                if (remoteContext == null || theme == null) {
                    return;
                }
                // For folder-based themes theme.tag is the folder path; the animated preview
                // appears only when theme.enabled is true.
                if(theme.subLabel.equals("sdcard")){
                    if(theme.enabled) {
                        String path = theme.tag + "/DiySmallPreview.gif";
                        // DiskCacheStrategy.NONE keeps no disk-cached copy, so files rewritten in
                        // the theme folder are read afresh on each load.
                        Glide.with(remoteContext).load(path).placeholder(R.drawable.theme_placeholder).diskCacheStrategy(DiskCacheStrategy.NONE).into(gifThumbBg);
                        gifThumbBg.setVisibility(View.VISIBLE);
                    }else{
                        gifThumbBg.setVisibility(View.GONE);
                    }
                    Glide.with(remoteContext).load(theme.hint).placeholder(R.drawable.theme_placeholder).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageview);
                } else  if(theme.subLabel.equals("simple_diy")){
                    // Simple DIY themes carry their own description object, which supplies the
                    // thumbnail location.
                    Uri uri = theme.themeDescription.getThumbnailUri();
                    Glide.with(remoteContext).load(uri).placeholder(R.drawable.theme_placeholder).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageview);
                } else {
                    // Themes packaged with this app use the bundled thumbnails; themes from
                    // another installed package use that package's resources.
                    if (remoteContext.getPackageName().equals(context.getPackageName())) {
                        loadBuiltInThumb(remoteContext,imageview,theme);
                    } else {
                        loadDefaultPreview(remoteContext, imageview,position);
                    }
                }

            }



            /**
             * Applies the tapped theme unless it is already selected; the selected-id check makes
             * a second tap on the current theme change nothing beyond the scroll.
             */
            @Override
            public void onClick(View v) {
                boolean isOnTheme = themeManager.themeIds.contains(theme.getId());
                themesRecycler.scrollToPosition(getAdapterPosition());
                if(!isOnTheme){
                        // Folder themes describe their effects in a JSON file inside the folder;
                        // other themes rely on values already stored per theme id.
                        if(theme.subLabel.equals("sdcard")){
                            String tagPackageName = theme.tag;
                            File jsonFile = null;
                            try {
                                // The descriptor sits at the theme folder path followed by
                                // ThemePaths.resourcesFileName.
                                jsonFile = new File(tagPackageName + ThemePaths.resourcesFileName);

                                FileInputStream stream = new FileInputStream(jsonFile);

                                FileChannel fc = stream.getChannel();
                                // Maps the whole file read-only and decodes it with the platform
                                // default charset into one string.
                                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                                String jsonAssetsFile = Charset.defaultCharset().decode(bb).toString();
                                stream.close();

                                // Parsing through JSONObject first rejects malformed text before
                                // Gson maps the fields onto AThemeSdCard.
                                JSONObject obj = new JSONObject(jsonAssetsFile);
                                AThemeSdCard value = new Gson().fromJson(obj.toString(), AThemeSdCard.class);
                                // Kept in a static field so other code reading ThemePaths sees the
                                // descriptor of the theme just chosen.
                                ThemePaths.themeSdCard = value;

                                // Each sd card value is written twice: once per theme under
                                // themeKey through ThemeSettings, and once under a global
                                // PrefUtils key that always holds the current theme's value.
                                ThemeSettings.setEffectPath(getContext(), value.effect_path,theme.getId().toString());

                                PrefUtils.putString2(getContext(), "effect_path", value.effect_path);
                                String path = value.effect_new_path;
                                PrefUtils.putString2(getContext(), "effect_new_path", path);
                                ThemeSettings.setEffectNewPath(getContext(), path,theme.getId().toString());

                                String animationPath = value.animation_path;
                                PrefUtils.putString2(getContext(), "animation_path", animationPath);
                                ThemeSettings.setAnimationPath(getContext(), animationPath,theme.getId().toString());

                                String fallingPath = value.falling_path;
                                PrefUtils.putString2(getContext(), "falling_path", fallingPath);
                                ThemeSettings.setFallingPath(getContext(), fallingPath,theme.getId().toString());

                                String sparklePath = value.sparkle_path;
                                PrefUtils.putString2(getContext(), "sparkle_path", sparklePath);
                                ThemeSettings.setSparklePath(getContext(), sparklePath,theme.getId().toString());

                                ThemeSettings.setFontStyle(getContext(), value.fontStyle,theme.getId().toString());
                                ThemeSettings.setSoundPath(getContext(), value.soundPath,theme.getId().toString());
                                // Key-press volume comes from the descriptor for folder themes,
                                // while the other branch always uses 0.3.
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("pref_keypress_sound_volume",value.SoundVolume).commit();
                                // A null soundPath leaves "sound_on" and the key sound as they
                                // were; an empty one turns sound off, and any other value turns it
                                // on with "default_system_sound".
                                if (value.soundPath != null) {
                                    if (value.soundPath.equals("")) {
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("sound_on", false).commit();
                                        ThemeSettings.setKeySound(getContext(), "");
                                    } else {
                                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("sound_on", true).commit();
                                        ThemeSettings.setKeySound(getContext(), "default_system_sound");
                                    }
                                }
                            } catch (Exception e){
                                // Any failure, such as a missing file or bad JSON, is only logged;
                                // the code after this branch still enables the theme with whatever
                                // settings were written before the failure.
                                Log.v("asd",e.getMessage());
                            }
                        }
                    else {
                        // Themes without a folder use a fixed volume and decide sound from the
                        // sound path already stored for their id.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("pref_keypress_sound_volume",0.3f).commit();
                        if (ThemeSettings.getSoundPath(getContext(), theme.getId().toString()).equals("")) {
                            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("sound_on", false).commit();
                            ThemeSettings.setKeySound(getContext(), "");
                        } else {
                            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("sound_on", true).commit();
                            ThemeSettings.setKeySound(getContext(), "default_system_sound");
                        }
                        // A theme from another package that ships a raw "effect" resource gets
                        // "apk effect" as its per-theme new effect path.
                        if (!getContext().getPackageName().equals(theme.getPackageName())) {
                            Context remoteContext = theme.getPackageContext();
                            if (remoteContext != null) {
                                if (remoteContext.getResources().getIdentifier("effect", "raw", remoteContext.getPackageName()) != 0) {
                                    ThemeSettings.setEffectNewPath(getContext(), "apk effect",theme.getId().toString());
                                }
                            }
                        }
                        // Copies the per-theme effect path into the global key, because
                        // applyEffect below reads only the global one.
                        String path = ThemeSettings.getEffectPath(getContext(),theme.getId().toString());
                        PrefUtils.putString2(getContext(), "effect_path", path);
                    }
                    PrefUtils.putBoolean2(IPhoneSettingPageThemeView.this.context,"isSwipeColorExternal", false);
                    // Taken before the switch so the previously selected card can be redrawn;
                    // indexOf yields -1 when the current add-on isn't in diyThemes.
                    int oldThemeIndex = diyThemes.indexOf(ThemeManager.themeFactory.currentAddOn());
                    // Leaves exactly one selected id, which is what bind checks to place the
                    // badge.
                    themeManager.themeIds.clear();
                    themeManager.themeIds.add(theme.getId());
                    ThemeManager.themeFactory.setAddOnEnabled(theme.getId(), true);

                    // Must follow the preference writes above, since applyEffect reads the global
                    // effect_path they set.
                    applyEffect();
                    if(context!=null) applySoundTheme(theme.getPackageContext(), theme.getPackageName());
                    ime.onCodeInput(-14, -1, -1, false);
                    // Rebinding the old and new positions moves the badge from the previous card
                    // to this one.
                    advDiyRecycler.getAdapter().notifyItemChanged(oldThemeIndex);
                    advDiyRecycler.getAdapter().notifyItemChanged(getAdapterPosition());
                    // Both keyboard switchers are told to rebuild so the running keyboard picks up
                    // the new theme.
                    IPhoneKeyboardSwitcher2.getInstance().refreshTheme();
                    LatinIME.lIme.mKeyboardSwitcher.reloadKeyboardIfPresent();
                }
            }
        }

    }

    /**
     * Same structure as DiyThemeAdapter but backed by simpleDiyThemes; its clicks redraw cards in
     * simpleDiyRecycler.
     */
    public class SimpleDiyThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public RequestManager glideManager;
        public final LayoutInflater inflater;

        public SimpleDiyThemeAdapter() {
            glideManager = Glide.with(context);
            inflater = LayoutInflater.from(context);
        }

        /**
         * Same sizing as the other adapters: the default 720 width gives 221 by 145 cards.
         */
        public final View createItemView(int id) {
            View v = inflater.inflate(id, null, true);
            int screenWidth = PrefUtils.getIntOrDefault(context,"screenWidth",720);
            int cardWidth = (int) (screenWidth / 3.25);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cardWidth, (int) (cardWidth / 1.52));
            v.setLayoutParams(params);
            return v;
        }

        @Override
        public int getItemCount() {
            if (simpleDiyThemes == null) {
                return 0;
            }
            return simpleDiyThemes.size();
        }

        /**
         * The cast holds because this adapter only creates SimpleDiyThemeViewHolder.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((SimpleDiyThemeViewHolder) holder).bind(simpleDiyThemes.get(position), glideManager, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SimpleDiyThemeViewHolder(createItemView(R.layout.iphone_setting_page_select_theme_view_item));
        }

        /**
         * One simple DIY card; theme is refreshed on each bind and read by onClick.
         */
        public class SimpleDiyThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final RelativeLayout enabledImage;
            public final ImageView demoImage;
            public KeyboardThemeAddOn theme;
            public final ImageView gifThumbBg;


            public SimpleDiyThemeViewHolder(final View view) {
                super(view);
                enabledImage = view.findViewById(R.id.enabled_image);
                demoImage = view.findViewById(R.id.demo_keyboard_view_image);
                gifThumbBg = view.findViewById(R.id.iv_gif_thumb_bg);
                demoImage.setOnClickListener(this);
            }

            /**
             * 0 shows the badge and 4 hides it while keeping its space, so the card layout stays
             * stable.
             */
            @SuppressLint("WrongConstant")
            public void bind(KeyboardThemeAddOn theme, RequestManager glideManager, int position) {
                this.theme = theme;
                enabledImage.setVisibility(themeManager.themeIds.contains(theme.getId())?0:4);
                loadThemePreview(theme.getPackageContext(), demoImage, theme, position, gifThumbBg);
            }

            /**
             * Falls back to a position-based generated background when the theme's package has no
             * "keyboard_theme_preview" drawable.
             */
            public final void loadDefaultPreview(Context remoteContext, ImageView imageview, int position) {
                final int imageViewId = remoteContext.getResources().getIdentifier("keyboard_theme_preview", "drawable", remoteContext.getPackageName());
                setPreviewDrawable(remoteContext,imageview,imageViewId == 0 ? BackgroundProvider.getInstance().createBackground(remoteContext, position) : ContextCompat.getDrawable(remoteContext, imageViewId));
            }

            /**
             * Theme index outside 1 to 6 falls back to the first bundled thumbnail.
             */
            public final void loadBuiltInThumb(Context remoteContext, ImageView imageview, KeyboardThemeAddOn theme) {
                Drawable d;
                switch (theme.getThemeIndex()){
                    case 1:
                        d = ContextCompat.getDrawable(remoteContext,R.drawable.t1_thumb);
                        break;
                    case 2:
                        d = ContextCompat.getDrawable(remoteContext,R.drawable.t2_thumb);
                        break;
                    case 3:
                        d = ContextCompat.getDrawable(remoteContext,R.drawable.t3_thumb);
                        break;
                    case 4:
                        d = ContextCompat.getDrawable(remoteContext,R.drawable.t4_thumb);
                        break;
                    case 5:
                        d = ContextCompat.getDrawable(remoteContext,R.drawable.t5_thumb);
                        break;
                    case 6:
                        d = ContextCompat.getDrawable(remoteContext,R.drawable.t6_thumb);
                        break;
                    default:
                        d = ContextCompat.getDrawable(remoteContext,R.drawable.t1_thumb);
                        break;
                }
                setDrawable(imageview, d);
            }

            public void setPreviewDrawable(Context context, ImageView previewImageView, Drawable previewDrawable) {
                previewImageView.setImageDrawable(previewDrawable);
                try {
                    int videoCount = context.getAssets().list("video").length;
                } catch (IOException e) {
                    previewImageView.setImageDrawable(previewDrawable);
                }
            }

            public final void setDrawable(ImageView imageview, Drawable d) {
                imageview.setImageDrawable(d);
            }

            /**
             * Same three-way choice by subLabel as in the other adapters; themes in this list
             * normally take the "simple_diy" branch.
             */
            public final void loadThemePreview(Context remoteContext, ImageView imageview, KeyboardThemeAddOn theme, int position, ImageView gifThumbBg) {
                if (remoteContext == null || theme == null) {
                    return;
                }
                // Only enabled folder themes show the animated preview; others hide that image
                // entirely with GONE.
                if(theme.subLabel.equals("sdcard")){
                    if(theme.enabled) {
                        String path = theme.tag + "/DiySmallPreview.gif";
                        Glide.with(remoteContext).load(path).placeholder(R.drawable.theme_placeholder).diskCacheStrategy(DiskCacheStrategy.NONE).into(gifThumbBg);
                        gifThumbBg.setVisibility(View.VISIBLE);
                    }else{
                        gifThumbBg.setVisibility(View.GONE);
                    }
                    Glide.with(remoteContext).load(theme.hint).placeholder(R.drawable.theme_placeholder).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageview);
                } else  if(theme.subLabel.equals("simple_diy")){
                    Uri uri = theme.themeDescription.getThumbnailUri();
                    Glide.with(remoteContext).load(uri).placeholder(R.drawable.theme_placeholder).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageview);
                } else {
                    // Comparing package names decides between bundled thumbnails and the theme
                    // package's own preview resources.
                    if (remoteContext.getPackageName().equals(context.getPackageName())) {
                        loadBuiltInThumb(remoteContext,imageview,theme);
                    } else {
                        loadDefaultPreview(remoteContext, imageview,position);
                    }
                }

            }



            /**
             * Ignores taps on the current theme; otherwise stores the theme's settings and makes
             * it the only selected theme.
             */
            @Override
            public void onClick(View v) {
                boolean isOnTheme = themeManager.themeIds.contains(theme.getId());
                themesRecycler.scrollToPosition(getAdapterPosition());
                if(!isOnTheme){
                        // For folder themes the descriptor file supplies all effect, font and
                        // sound values written below.
                        if(theme.subLabel.equals("sdcard")){
                            String tagPackageName = theme.tag;
                            File jsonFile = null;
                            try {
                                jsonFile = new File(tagPackageName + ThemePaths.resourcesFileName);

                                FileInputStream stream = new FileInputStream(jsonFile);

                                FileChannel fc = stream.getChannel();
                                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                                String jsonAssetsFile = Charset.defaultCharset().decode(bb).toString();
                                stream.close();

                                // The text is checked as JSON before Gson builds the typed
                                // descriptor from it.
                                JSONObject obj = new JSONObject(jsonAssetsFile);
                                AThemeSdCard value = new Gson().fromJson(obj.toString(), AThemeSdCard.class);
                                ThemePaths.themeSdCard = value;

                                // These writes follow the same global-plus-per-theme pattern as
                                // DiyThemeAdapter, with the effect path stored exactly as the
                                // descriptor gives it.
                                ThemeSettings.setEffectPath(getContext(), value.effect_path,theme.getId().toString());

                                PrefUtils.putString2(getContext(), "effect_path", value.effect_path);
                                String path = value.effect_new_path;
                                PrefUtils.putString2(getContext(), "effect_new_path", path);
                                ThemeSettings.setEffectNewPath(getContext(), path,theme.getId().toString());

                                String animationPath = value.animation_path;
                                PrefUtils.putString2(getContext(), "animation_path", animationPath);
                                ThemeSettings.setAnimationPath(getContext(), animationPath,theme.getId().toString());

                                String fallingPath = value.falling_path;
                                PrefUtils.putString2(getContext(), "falling_path", fallingPath);
                                ThemeSettings.setFallingPath(getContext(), fallingPath,theme.getId().toString());

                                String sparklePath = value.sparkle_path;
                                PrefUtils.putString2(getContext(), "sparkle_path", sparklePath);
                                ThemeSettings.setSparklePath(getContext(), sparklePath,theme.getId().toString());

                                ThemeSettings.setFontStyle(getContext(), value.fontStyle,theme.getId().toString());
                                ThemeSettings.setSoundPath(getContext(), value.soundPath,theme.getId().toString());
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("pref_keypress_sound_volume",value.SoundVolume).commit();
                                // Null soundPath keeps the current sound settings; empty disables
                                // sound; anything else enables it.
                                if (value.soundPath != null) {
                                    if (value.soundPath.equals("")) {
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("sound_on", false).commit();
                                        ThemeSettings.setKeySound(getContext(), "");
                                    } else {
                                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("sound_on", true).commit();
                                        ThemeSettings.setKeySound(getContext(), "default_system_sound");
                                    }
                                }
                            } catch (Exception e){
                                // A failure part-way leaves earlier writes in place, and the theme
                                // is still enabled below.
                                Log.v("asd",e.getMessage());
                            }
                        }
                    else {
                        // Non-folder themes always get volume 0.3, and their sound state follows
                        // the stored per-theme sound path.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("pref_keypress_sound_volume",0.3f).commit();
                        if (ThemeSettings.getSoundPath(getContext(), theme.getId().toString()).equals("")) {
                            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("sound_on", false).commit();
                            ThemeSettings.setKeySound(getContext(), "");
                        } else {
                            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("sound_on", true).commit();
                            ThemeSettings.setKeySound(getContext(), "default_system_sound");
                        }
                        if (!getContext().getPackageName().equals(theme.getPackageName())) {
                            Context remoteContext = theme.getPackageContext();
                            if (remoteContext != null) {
                                if (remoteContext.getResources().getIdentifier("effect", "raw", remoteContext.getPackageName()) != 0) {
                                    ThemeSettings.setEffectNewPath(getContext(), "apk effect",theme.getId().toString());
                                }
                            }
                        }
                        // The global effect_path mirrors the per-theme one so applyEffect can find
                        // it.
                        String path = ThemeSettings.getEffectPath(getContext(),theme.getId().toString());
                        PrefUtils.putString2(getContext(), "effect_path", path);
                    }
                    PrefUtils.putBoolean2(IPhoneSettingPageThemeView.this.context,"isSwipeColorExternal", false);
                    // -1 when the current add-on is not among simpleDiyThemes.
                    int oldThemeIndex = simpleDiyThemes.indexOf(ThemeManager.themeFactory.currentAddOn());
                    themeManager.themeIds.clear();
                    themeManager.themeIds.add(theme.getId());
                    ThemeManager.themeFactory.setAddOnEnabled(theme.getId(), true);

                    applyEffect();
                    if(context!=null) applySoundTheme(theme.getPackageContext(), theme.getPackageName());
                    ime.onCodeInput(-14, -1, -1, false);
                    // Both cards are rebound so only the new one shows the badge.
                    simpleDiyRecycler.getAdapter().notifyItemChanged(oldThemeIndex);
                    simpleDiyRecycler.getAdapter().notifyItemChanged(getAdapterPosition());
                    IPhoneKeyboardSwitcher2.getInstance().refreshTheme();
                    LatinIME.lIme.mKeyboardSwitcher.reloadKeyboardIfPresent();
                }
            }
        }

    }


    /**
     * Backs themesRecycler with presetThemes; unlike the DIY adapters it can show animated package
     * previews and resolves bare effect file names.
     */
    public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public RequestManager glideManager;
        public final LayoutInflater inflater;

        public ThemeAdapter() {
            glideManager = Glide.with(context);
            inflater = LayoutInflater.from(context);
        }

        /**
         * The default 720 width gives 221 by 145 pixel cards, as in the other adapters.
         */
        public final View createItemView(int id) {
            View v = inflater.inflate(id, null, true);
            int screenWidth = PrefUtils.getIntOrDefault(context,"screenWidth",720);
            int cardWidth = (int) (screenWidth / 3.25);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cardWidth, (int) (cardWidth / 1.52));
            v.setLayoutParams(params);
            return v;
        }

        @Override
        public int getItemCount() {
            if (presetThemes == null) {
                return 0;
            }
            return presetThemes.size();
        }

        /**
         * The cast holds because this adapter only creates ThemeViewHolder.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ThemeViewHolder) holder).bind(presetThemes.get(position), glideManager, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThemeViewHolder(createItemView(R.layout.iphone_setting_page_select_theme_view_item));
        }

        /**
         * One preset card; theme is refreshed on each bind and used by onClick.
         */
        public class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public final RelativeLayout enabledImage;
            public final ImageView demoImage;
            public KeyboardThemeAddOn theme;
            public final ImageView gifThumbBg;


            public ThemeViewHolder(final View view) {
                super(view);
                enabledImage = view.findViewById(R.id.enabled_image);
                demoImage = view.findViewById(R.id.demo_keyboard_view_image);
                gifThumbBg = view.findViewById(R.id.iv_gif_thumb_bg);
                demoImage.setOnClickListener(this);
            }

            /**
             * Badge is VISIBLE (0) when the id is selected and INVISIBLE (4) otherwise.
             */
            @SuppressLint("WrongConstant")
            public void bind(KeyboardThemeAddOn theme, RequestManager glideManager, int position) {
                this.theme = theme;
                enabledImage.setVisibility(themeManager.themeIds.contains(theme.getId())?0:4);
                loadThemePreview(theme.getPackageContext(), demoImage, theme, position, gifThumbBg);
            }

            /**
             * Both drawables are looked up by name in the theme's package; getIdentifier returns 0
             * when a name is absent.
             */
            public final void loadDefaultPreview(Context remoteContext, ImageView imageview, int position) {
                        final int imageViewId = remoteContext.getResources().getIdentifier("keyboard_theme_preview", "drawable", remoteContext.getPackageName());
                        final int gifImageViewId = remoteContext.getResources().getIdentifier("keyboard_theme_preview_anim", "drawable", remoteContext.getPackageName());
                        // Unlike the DIY adapters, the generated fallback background is built with
                        // this app's context rather than the theme's.
                        Drawable previewDrawable = imageViewId == 0 ? BackgroundProvider.getInstance().createBackground(context, position) : ContextCompat.getDrawable(remoteContext, imageViewId);
                        // the animated preview is only used when the static preview exists too
                        if (imageViewId != 0 && gifImageViewId != 0) {
                            try {
                                // Decoding the GIF from the theme's resources can throw; on any
                                // exception the code falls through to the static preview below.
                                GifDrawable gifDrawable = new GifDrawable(remoteContext.getResources(), gifImageViewId);
                                Glide.with(context)
                                        .load(gifDrawable)
                                        .placeholder(previewDrawable)
                                        .into(imageview);
                                return;
                            } catch (Exception e) {}
                        }
                        // Reached when either drawable is missing or the GIF failed to load.
                        setDrawable(imageview, previewDrawable);
            }

            /**
             * Index 1 to 6 picks t1_thumb to t6_thumb; any other value shows t1_thumb.
             */
            public final void loadBuiltInThumb(Context remoteContext, ImageView imageview, KeyboardThemeAddOn theme) {
                Drawable d;
                switch (theme.getThemeIndex()){
                    case 1:
                        d = ContextCompat.getDrawable(remoteContext,R.drawable.t1_thumb);
                        break;
                    case 2:
                        d = ContextCompat.getDrawable(remoteContext,R.drawable.t2_thumb);
                        break;
                    case 3:
                        d = ContextCompat.getDrawable(remoteContext,R.drawable.t3_thumb);
                        break;
                    case 4:
                        d = ContextCompat.getDrawable(remoteContext,R.drawable.t4_thumb);
                        break;
                    case 5:
                        d = ContextCompat.getDrawable(remoteContext,R.drawable.t5_thumb);
                        break;
                    case 6:
                        d = ContextCompat.getDrawable(remoteContext,R.drawable.t6_thumb);
                        break;
                    default:
                        d = ContextCompat.getDrawable(remoteContext,R.drawable.t1_thumb);
                        break;
                }
                setDrawable(imageview, d);
            }

            public void setPreviewDrawable(Context context, ImageView previewImageView, Drawable previewDrawable) {
                previewImageView.setImageDrawable(previewDrawable);
                try {
                    int videoCount = context.getAssets().list("video").length;
                } catch (IOException e) {
                    previewImageView.setImageDrawable(previewDrawable);
                }
            }

            public final void setDrawable(ImageView imageview, Drawable d) {
                imageview.setImageDrawable(d);
            }

            /**
             * Preset themes usually take the last branch, but the same subLabel checks apply to
             * any add-on placed in this list.
             */
            public final void loadThemePreview(Context remoteContext, ImageView imageview, KeyboardThemeAddOn theme, int position, ImageView gifThumbBg) {
                if (remoteContext == null || theme == null) {
                    return;
                }
                // An enabled folder theme gets its animated small preview from the folder, plus
                // the static image named by hint.
                if(theme.subLabel.equals("sdcard")){
                    if(theme.enabled) {
                        String path = theme.tag + "/DiySmallPreview.gif";
                        Glide.with(remoteContext).load(path).placeholder(R.drawable.theme_placeholder).diskCacheStrategy(DiskCacheStrategy.NONE).into(gifThumbBg);
                        gifThumbBg.setVisibility(View.VISIBLE);
                    }else{
                        gifThumbBg.setVisibility(View.GONE);
                    }
                    Glide.with(remoteContext).load(theme.hint).placeholder(R.drawable.theme_placeholder).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageview);
                } else  if(theme.subLabel.equals("simple_diy")){
                    Uri uri = theme.themeDescription.getThumbnailUri();
                    Glide.with(remoteContext).load(uri).placeholder(R.drawable.theme_placeholder).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageview);
                } else {
                    // Themes bundled in this app use indexed thumbnails; external packages use
                    // their own preview resources.
                    if (remoteContext.getPackageName().equals(context.getPackageName())) {
                        loadBuiltInThumb(remoteContext,imageview,theme);
                    } else {
                        loadDefaultPreview(remoteContext, imageview,position);
                    }
                }

            }



            /**
             * Ignores taps on the current theme; otherwise writes its settings, selects it alone
             * and refreshes the keyboard.
             */
            @Override
            public void onClick(View v) {
                boolean isOnTheme = themeManager.themeIds.contains(theme.getId());
                // Scrolls so the tapped card is fully in view in the preset list.
                themesRecycler.scrollToPosition(getAdapterPosition());
                if(!isOnTheme){
                        if(theme.subLabel.equals("sdcard")){
                            String tagPackageName = theme.tag;
                            File jsonFile = null;
                            try {
                                jsonFile = new File(tagPackageName + ThemePaths.resourcesFileName);

                                FileInputStream stream = new FileInputStream(jsonFile);

                                FileChannel fc = stream.getChannel();
                                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                                String jsonAssetsFile = Charset.defaultCharset().decode(bb).toString();
                                stream.close();

                                JSONObject obj = new JSONObject(jsonAssetsFile);
                                AThemeSdCard value = new Gson().fromJson(obj.toString(), AThemeSdCard.class);
                                ThemePaths.themeSdCard = value;

                                // An empty path or one containing a slash is stored unchanged.
                                if ((value.effect_path.equals("")) || (value.effect_path.contains("/"))) {
                                    ThemeSettings.setEffectPath(getContext(), value.effect_path,theme.getId().toString());

                                    PrefUtils.putString2(getContext(), "effect_path", value.effect_path);
                                } else {
                                    // a bare file name is resolved inside the theme folder
                                    String effectPath = tagPackageName + "/" + value.effect_path;
                                    // The joined path is stored only if the file exists; for
                                    // folder "/a/theme" and effect "tap", "/a/theme/tap" is kept
                                    // when present, otherwise both keys become empty, which makes
                                    // applyEffect skip.
                                    File file = new File(effectPath);
                                    if (file.exists()) {
                                        ThemeSettings.setEffectPath(getContext(), effectPath,theme.getId().toString());

                                        PrefUtils.putString2(getContext(), "effect_path", effectPath);
                                    } else {
                                        ThemeSettings.setEffectPath(getContext(), "",theme.getId().toString());

                                        PrefUtils.putString2(getContext(), "effect_path", "");
                                    }
                                }
                                // The remaining paths are written both globally and per theme id,
                                // with no existence check.
                                String path = value.effect_new_path;
                                PrefUtils.putString2(getContext(), "effect_new_path", path);
                                ThemeSettings.setEffectNewPath(getContext(), path,theme.getId().toString());

                                String animationPath = value.animation_path;
                                PrefUtils.putString2(getContext(), "animation_path", animationPath);
                                ThemeSettings.setAnimationPath(getContext(), animationPath,theme.getId().toString());

                                String fallingPath = value.falling_path;
                                PrefUtils.putString2(getContext(), "falling_path", fallingPath);
                                ThemeSettings.setFallingPath(getContext(), fallingPath,theme.getId().toString());

                                String sparklePath = value.sparkle_path;
                                PrefUtils.putString2(getContext(), "sparkle_path", sparklePath);
                                ThemeSettings.setSparklePath(getContext(), sparklePath,theme.getId().toString());

                                ThemeSettings.setFontStyle(getContext(), value.fontStyle,theme.getId().toString());
                                // Sound path and volume come straight from the descriptor.
                                ThemeSettings.setSoundPath(getContext(), value.soundPath,theme.getId().toString());
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("pref_keypress_sound_volume",value.SoundVolume).commit();
                                // Null soundPath leaves sound settings untouched; empty turns
                                // sound off; any other value turns it on.
                                if (value.soundPath != null) {
                                    if (value.soundPath.equals("")) {
                                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("sound_on", false).commit();
                                        ThemeSettings.setKeySound(getContext(), "");
                                    } else {
                                        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("sound_on", true).commit();
                                        ThemeSettings.setKeySound(getContext(), "default_system_sound");
                                    }
                                }
                            } catch (Exception e){
                                Log.v("asd",e.getMessage());
                            }
                        }
                    else {
                        // Non-folder themes get a fixed volume of 0.3 and a sound state taken from
                        // their stored per-theme sound path.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat("pref_keypress_sound_volume",0.3f).commit();
                        if (ThemeSettings.getSoundPath(getContext(), theme.getId().toString()).equals("")) {
                            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("sound_on", false).commit();
                            ThemeSettings.setKeySound(getContext(), "");
                        } else {
                            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("sound_on", true).commit();
                            ThemeSettings.setKeySound(getContext(), "default_system_sound");
                        }
                        // Extra resource checks run only for themes packaged outside this app.
                        if (!getContext().getPackageName().equals(theme.getPackageName())) {
                            Context remoteContext = theme.getPackageContext();
                            if (remoteContext != null) {
                                if (remoteContext.getResources().getIdentifier("effect", "raw", remoteContext.getPackageName()) != 0) {
                                    ThemeSettings.setEffectNewPath(getContext(), "apk effect",theme.getId().toString());
                                }
                                // A raw "keyboard_theme_sound" resource in the theme package also
                                // sets the key sound to "default_system_sound", here through the
                                // theme's context.
                                if (remoteContext.getResources().getIdentifier("keyboard_theme_sound", "raw", remoteContext.getPackageName()) != 0) {
                                    ThemeSettings.setKeySound(remoteContext, "default_system_sound");
                                }
                            }
                        }
                        // The per-theme effect path becomes the global one that applyEffect reads.
                        String path = ThemeSettings.getEffectPath(getContext(),theme.getId().toString());
                        PrefUtils.putString2(getContext(), "effect_path", path);
                    }
                    PrefUtils.putBoolean2(IPhoneSettingPageThemeView.this.context,"isSwipeColorExternal", false);
                    // Index of the previously active add-on in presetThemes, or -1 if it lives in
                    // another list.
                    int oldThemeIndex = presetThemes.indexOf(ThemeManager.themeFactory.currentAddOn());
                    themeManager.themeIds.clear();
                    themeManager.themeIds.add(theme.getId());
                    ThemeManager.themeFactory.setAddOnEnabled(theme.getId(), true);

                    applyEffect();
                    if(context!=null) applySoundTheme(theme.getPackageContext(), theme.getPackageName());
                    ime.onCodeInput(-14, -1, -1, false);
                    // Redraws the old and new cards so the badge follows the selection.
                    themesRecycler.getAdapter().notifyItemChanged(oldThemeIndex);
                    themesRecycler.getAdapter().notifyItemChanged(getAdapterPosition());
                    // The switchers rebuild the visible keyboard with the newly enabled theme.
                    IPhoneKeyboardSwitcher2.getInstance().refreshTheme();
                    LatinIME.lIme.mKeyboardSwitcher.reloadKeyboardIfPresent();
                }
            }
        }

    }



    /**
     * Installs a fresh tap effect view into the shared effect container when a global effect path
     * is set.
     */
    public void applyEffect(){
        String effectPath = PrefUtils.getStringOrDefault(context, "effect_path", "");
        // With an empty path nothing changes, so whatever effect view is already in the container
        // stays.
        if (!effectPath.equals("")) {
            try {
                    TapEffectView mTapEffectView;
                    // The screen density is turned into a bucket name that TapEffectView receives
                    // along with the context.
                    int dpi = getResources().getDisplayMetrics().densityDpi;
                    mTapEffectView = new TapEffectView(context, false, AppUtils.densityBucketName(dpi));
                    // Clearing the static container first keeps exactly one effect view in it.
                    IPhoneKeyboardSwitcher2.effectContainer.removeAllViews();
                    IPhoneKeyboardSwitcher2.effectContainer.addView(mTapEffectView);
                    // The main keyboard view is pointed at the same view just added; any exception
                    // in these steps is swallowed.
                    IPhoneKeyboardSwitcher2.getInstance().getMainKeyboardView().setEffect(mTapEffectView);
            } catch (Exception e) {}
        }
    }

    /**
     * Chooses which package supplies key sounds: the theme's own package when it names a sound,
     * otherwise this app.
     */
    public void applySoundTheme(Context themeContext, String themePackageName){
        // Looks up the string "keyboard_theme_sound_name" in the theme's package; 0 means the
        // package has none.
        int resid = themeContext.getResources().getIdentifier("keyboard_theme_sound_name", "string", themePackageName);
        // Both a found resource and a non-empty value are required, so an empty name also falls
        // back to this app's sounds.
        if (resid != 0 && !TextUtils.isEmpty(themeContext.getString(resid))) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = pref.edit();
            // Turns sound on under the key from settings_key_sound_on; apply writes
            // asynchronously, unlike the commit calls used in the click handlers.
            editor.putBoolean(context.getString(R.string.settings_key_sound_on), true);
            SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
            // Records the theme package as the sound source.
            ThemeSettings.setSoundPackage(context, themePackageName);
        } else {
            // Without a named sound, the sound source is reset to this app's own package.
            ThemeSettings.setSoundPackage(context, context.getPackageName());
        }
    }
}
