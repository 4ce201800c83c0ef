/*
 * An Android screen for managing keyboard languages, shown as an expandable list with two fixed
 * groups: added languages (group 0) and all remaining languages (group 1). reloadLists builds
 * every distinct locale from this input method's subtypes, pulls out those flagged installed in
 * preferences, and loads the set of locales flagged enabled. Taps in group 0 toggle a language on
 * or off, and taps in group 1 move a language into group 0. Each tap writes per-locale flags to
 * preferences at once. The enabled languages, each with its chosen layout, are written as the
 * current subtype string only in onPause. Banner and full-screen ads are picked by string
 * preferences.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.SharedPreferencesCompat;

import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.RichInputMethodSubtype;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.AdditionalSubtypeUtils;
import com.android.inputmethod.latin.utils.SubtypeLocaleUtils;
import com.google.android.gms.ads.AdSize;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.AdManager;

import storage.AppPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.base.BaseActivity2;

import app.util.ActivityTracker;
import app.util.DictionaryManager;
import app.util.ShareDialogs;
import app.util.ShareDialogs.ChoiceState;

/**
 * Acts as the list's child and group click listener, and shares its three collections with the
 * inner adapter, which reads them directly by child position.
 */
public class IPhoneLanguageManageActivity extends BaseActivity2 implements View.OnClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    /**
     * Caches a child row's views in the row's tag, so a recycled convertView skips the
     * findViewById lookups.
     */
    public static class ChildViewHolder {
        public TextView descView;
        public TextView displayNameView;
        public View dividerView;
        public ImageView checkView;
        public TextView nameView;

        public ChildViewHolder() {
        }
    }

    /**
     * One selectable language, keyed by locale. layoutch is the list of layout names offered for
     * that locale, and layoutName is the layout currently shown, which defaults to the first
     * entry.
     */
    public static class LanguageItem {
        public String locale;
        public String displayName;
        public List<String> layoutch;
        public String layoutName;
        public Context context;
        /**
         * -1 means no layout has been picked in the dialog during this session. changeLayout then
         * falls back to the layout stored in the current subtypes.
         */
        public int selectedLayoutIndex = -1;

        public LanguageItem(Context context, InputMethodSubtype mysubtype){
            this.context = context;
            this.locale = mysubtype.getLocale();
            this.displayName = SubtypeLocaleUtils.getSubtypeLocaleDisplayNameInSystemLocale(this.locale);
            this.layoutch = DictionaryManager.getLayouts(context, this.locale);
            // If no layouts exist, layoutName stays null, and saveEnabledLayouts later substitutes
            // "qwerty".
            if(this.layoutch != null && this.layoutch.size() > 0) {
                this.layoutName = this.layoutch.get(0);
            }
        }

        /**
         * Two items are equal when both locale and displayName match. loadAllSubtypes relies on
         * this to drop repeated subtypes of one locale, and reloadLists and onChildClick rely on
         * it in list removal.
         */
        public boolean equals(Object o) {
            if(o == this) {
                return true;
            }
            if(!(o instanceof LanguageItem)) {
                return false;
            }
            LanguageItem d = (LanguageItem)o;
            return this.locale.equals(d.locale) && this.displayName.equals(d.displayName);
        }
    }

    /**
     * Comes from the "isFromKb" intent extra and decides where onBackPressed returns to.
     */
    public boolean fromKeyboard = false;
    public LanguageAdapter adapter;

    /**
     * Backs group 1. After reloadLists it holds only languages that are not in installedLanguages,
     * so each language appears in exactly one group.
     */
    public final List<LanguageItem> allLanguages = new ArrayList<>();
    /**
     * Locales whose "language_enabled_" flag is set. onChildClick keeps at least one entry
     * whenever one is present.
     */
    public final Set<CharSequence> enabledLocales = new HashSet<>();
    /**
     * Backs group 0. The adapter's child positions index straight into this list, and so do
     * changeLayout's index and onChildClick's childPosition.
     */
    public final List<LanguageItem> installedLanguages = new ArrayList<>();
    public SharedPreferences appPrefs;
    public SharedPreferences.Editor prefsEditor;
    public SharedPreferences defaultPrefs;
    public SharedPreferences languagePrefs;
    /**
     * Static reference to the most recently created screen, assigned in onCreate.
     */
    public static IPhoneLanguageManageActivity instance;
    public AdManager adManager;
    public AppPrefs adCounter;
    public ProgressDialog progressDialog;

    /**
     * Default used by isEnabled when no flag is stored. Because it returns false, a locale counts
     * as enabled only after setLanguageEnabled(true).
     */
    public boolean isEnabledByDefault(CharSequence charSequence) {
        return false;
    }

    /**
     * index is a group-0 child position. The preselected layout is chosen in this order: a pick
     * made earlier in this session, then index 0 if no layout is stored for the locale, then the
     * stored layout matched against the layout names. Example: stored "azerty" becomes "AZERTY"
     * and selects the position holding "AZERTY". If nothing matches, selectedIndex keeps the value
     * ChoiceState was built with.
     */
    public void changeLayout(int index) {
        final LanguageItem mydata = this.installedLanguages.get(index);
        if (mydata != null) {
            ChoiceState choice = new ChoiceState(mydata.layoutch,index);
            // Parses the current subtype preference string into a map from locale to layout name.
            Map<String, String> maplayout = AdditionalSubtypeUtils.getLayoutMap(Settings.readCurrentSubtypes(this.defaultPrefs, this.getResources()));
            if(mydata.selectedLayoutIndex != -1) {
                choice.selectedIndex = mydata.selectedLayoutIndex;
            }else if(TextUtils.isEmpty(maplayout.get(mydata.locale))) {
                choice.selectedIndex = 0;
            }else {
                String value = maplayout.get(mydata.locale).toUpperCase();
                // The match is case-sensitive against the upper-cased value, so only upper-case
                // names match. The loop has no break, so the last match wins.
                for(int i = 0; i < choice.items.size(); ++i) {
                    if(value.equals(choice.items.get(i))) {
                        choice.selectedIndex = i;
                    }
                }
            }
            // Add a selection change listener
            ShareDialogs.OnChoiceListener changeListener = new ShareDialogs.OnChoiceListener() {
                // The pick is kept only in memory on the item. It reaches the stored subtypes when
                // onPause calls saveEnabledLayouts.
                @Override
                public void onSelected(ChoiceState state) {
                    if (mydata != null && state != null) {
                        if (adapter != null) {
                            mydata.layoutName = state.selectedValue;
                            mydata.selectedLayoutIndex = state.selectedIndex;
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            };
            ShareDialogs.showLayoutDialog(this, choice, changeListener);
        }
    }

    /**
     * The "LanguageBanner" preference picks the ad network. "ad-adx" alternates between the two
     * networks on each call by flipping "LanguageBannerAds", starting with admob because the
     * default is true. Any other value, including the default "none", empties and hides the
     * container.
     */
    public final void loadBanner(RelativeLayout bannerlayout) {
        if(appPrefs.getString("LanguageBanner","none").equals("admob")) {
            adManager.loadAdmobBanner(getApplicationContext(), bannerlayout, AdSize.SMART_BANNER,false);
        } else if(appPrefs.getString("LanguageBanner","none").equals("adx")) {
            adManager.loadAdxBanner(getApplicationContext(), bannerlayout, AdSize.SMART_BANNER,false);
        } else if (appPrefs.getString("LanguageBanner","none").equals("ad-adx")) {
            if(appPrefs.getBoolean("LanguageBannerAds",true)) {
                prefsEditor.putBoolean("LanguageBannerAds",false);
                adManager.loadAdmobBanner(getApplicationContext(), bannerlayout, AdSize.SMART_BANNER, false);
            } else {
                prefsEditor.putBoolean("LanguageBannerAds", true);
                adManager.loadAdxBanner(getApplicationContext(), bannerlayout, AdSize.SMART_BANNER, false);
            }
            // Saves the flipped flag so the next call uses the other network.
            prefsEditor.commit();
            prefsEditor.apply();
        }else {
            bannerlayout.setBackgroundColor(Color.TRANSPARENT);
            bannerlayout.removeAllViews();
            bannerlayout.setVisibility(View.GONE);
        }
    }

    /**
     * Preloads the full-screen ad named by "LanguageFull". For "ad-adx" both networks are
     * scheduled, so showFullAd can alternate between them.
     */
    public final void loadFullAd() {
        if(appPrefs.getString("LanguageFull","none").equals("admob")) {
            adManager.scheduleAdmobFull(this,this);
        }else if(appPrefs.getString("LanguageFull","none").equals("adx")) {
            adManager.scheduleAdxFull(this,this);
        }else if(appPrefs.getString("LanguageFull","none").equals("ad-adx")) {
            adManager.scheduleAdmobFull(this, this);
            adManager.scheduleAdxFull(this, this);
        }
    }

    /**
     * Builds one subtype for each enabled item, in group-0 order, with its layout name
     * lower-cased. Example: enabled en_US shown as "QWERTY" gives an en_US subtype with layout
     * "qwerty". The joined preference string replaces the current subtypes only when it differs.
     */
    public final void saveEnabledLayouts() {
        int i = 0;
        ArrayList<InputMethodSubtype> recentLanguages = new ArrayList<>();
        while(i < this.installedLanguages.size()) {
            LanguageItem mylanguage = this.installedLanguages.get(i);
            if(this.enabledLocales.contains(mylanguage.locale)) {
                if(TextUtils.isEmpty(mylanguage.layoutName)) {
                    mylanguage.layoutName = "qwerty";
                }
                recentLanguages.add(AdditionalSubtypeUtils.createAsciiEmojiCapableAdditionalSubtype(mylanguage.locale, mylanguage.layoutName.toLowerCase()));
            }
            ++i;
        }
        // If nothing is enabled, the stored subtypes are left unchanged, so the keyboard never
        // ends up with an empty subtype list from this screen.
        if(recentLanguages.size() >= 1) {
            InputMethodSubtype[] arrSubtype = new InputMethodSubtype[recentLanguages.size()];
            for(int j = 0; j < recentLanguages.size(); j++) {
                arrSubtype[j] = recentLanguages.get(j);
            }
            String mylayouts = AdditionalSubtypeUtils.createPrefSubtypes(arrSubtype);
            // Compares the new string with the stored one to avoid a needless write.
            if(!mylayouts.equals(Settings.readCurrentSubtypes(this.defaultPrefs, this.getResources()))) {
                Settings.writeCurrentSubtypes(this.defaultPrefs, mylayouts);
            }
        }
    }

    /**
     * Stores one flag per locale under "language_enabled_" plus the locale, applied
     * asynchronously.
     */
    public void setLanguageEnabled(CharSequence locale, boolean enabled) {
        SharedPreferences.Editor edit = this.languagePrefs.edit();
        edit.putBoolean("language_enabled_"+locale, enabled);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(edit);
    }

    /**
     * State 1 (the default read by getInitState) means the first-run seeding in
     * loadInstalledSubtypes has not yet happened; that method stores 0.
     */
    public void setInitState(int state) {
        SharedPreferences.Editor editor = this.languagePrefs.edit();
        editor.putInt("language_init_state", state);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    /**
     * Sets the "language_installed_" flag. Nothing in this screen ever clears it, so an added
     * language stays in group 0.
     */
    public final void markInstalled(CharSequence locale) {
        SharedPreferences.Editor editor = this.languagePrefs.edit();
        editor.putBoolean("language_installed_"+locale, true);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    /**
     * Shows the preloaded full-screen ad. For "ad-adx" it alternates networks through
     * "LanguageFullAds", in the same way loadBanner does.
     */
    public final void showFullAd() {
        if (appPrefs.getString("LanguageFull","none").equals("admob")) {
            adManager.postAdmobFullShow();
        }else if (appPrefs.getString("LanguageFull","none").equals("adx")) {
            adManager.postAdxFullShow();
        }else if (appPrefs.getString("LanguageFull","none").equals("ad-adx")) {
            if(appPrefs.getBoolean("LanguageFullAds",true)) {
                prefsEditor.putBoolean("LanguageFullAds",false);
                adManager.postAdmobFullShow();
            }else {
                prefsEditor.putBoolean("LanguageFullAds",true);
                adManager.postAdxFullShow();
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    /**
     * Dismisses any previous dialog first, so only one is referenced. The dialog cannot be
     * cancelled by back or by touching outside it.
     */
    public void showProgressDialog() {
        this.dismissProgressDialog();
        this.progressDialog = new ProgressDialog(this, 5);
        this.progressDialog.setTitle("Dictionary Downloading.");
        this.progressDialog.setMessage("Please wait...");
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.show();
    }

    /**
     * The reference is cleared even when the dialog was not showing.
     */
    public void dismissProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        this.progressDialog = null;
    }


    /**
     * When opened from the keyboard, this starts KeyboardMainActivity before closing. In both
     * branches the full-screen ad appears only if "ShowOnBackPressFull" is set, and finish()
     * closes the screen instead of the default back handling.
     */
    public void onBackPressed() {
        if (fromKeyboard) {
            Intent keyboardIntent = new Intent(IPhoneLanguageManageActivity.this, KeyboardMainActivity.class);
            keyboardIntent.addFlags(67108864);
            startActivity(keyboardIntent);
            if(appPrefs.getBoolean("ShowOnBackPressFull",false)) {
                showFullAd();
            }
        } else {
            if(appPrefs.getBoolean("ShowOnBackPressFull",false)) {
                showFullAd();
            }
        }
        finish();
    }

    /**
     * Left empty. The back icon has its own listener set in onCreate.
     */
    public void onClick(View view) {

    }

    /**
     * Group 0 toggles a language's enabled state, and group 1 adds a language. Returning true
     * consumes the click.
     */
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        LanguageItem mylanguage;
        if(groupPosition == 0) {
            mylanguage = this.installedLanguages.get(childPosition);
            // At least one language always stays enabled
            if(this.enabledLocales.contains(this.installedLanguages.get(childPosition).locale)) {
                // Example: with enabledLocales = {en_US}, tapping en_US does nothing, so the flag
                // stays true.
                if(this.enabledLocales.size() != 1) {
                    this.enabledLocales.remove(mylanguage.locale);
                    this.setLanguageEnabled(mylanguage.locale, false);
                }
            } else {
                this.enabledLocales.add(mylanguage.locale);
                this.setLanguageEnabled(mylanguage.locale, true);
            }
        } else {
            // The tapped language moves to the end of group 0 and is enabled at once. Its
            // dictionary is installed only if it is needed and missing.
            mylanguage = this.allLanguages.get(childPosition);
            if (DictionaryManager.isDictionaryNeeded(getApplicationContext(), mylanguage.locale) && !DictionaryManager.isDictionaryInstalled(getApplicationContext(), mylanguage.locale)) {
                DictionaryManager.installDictionary(getApplicationContext(), mylanguage.locale);
            }
            this.allLanguages.remove(mylanguage);
            this.installedLanguages.add(mylanguage);
            this.enabledLocales.add(mylanguage.locale);
            this.markInstalled(mylanguage.locale);
            this.setLanguageEnabled(mylanguage.locale, true);
        }

        // Both lists may have changed, and group-1 positions shift after the removal, so the whole
        // adapter is refreshed.
        this.adapter.notifyDataSetChanged();
        // Every handled child tap counts toward the full-screen ad interval.
        maybeShowAd();


        return true;
    }

    /**
     * Order matters here. The preferences must be assigned before reloadLists reads them, and the
     * adapter is created only after the lists are filled.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure to lock portrait orientation is ignored.
        try{setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); }catch (Exception e){}
        setContentView(R.layout.iphone_keyboard_setting_language_layout);

        instance = this;
        try {
            this.fromKeyboard = getIntent().getBooleanExtra("isFromKb", false);
        } catch (Exception ignored) {
        }
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplication());
        appPrefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefsEditor = appPrefs.edit();
        adManager = new AdManager(getApplicationContext());
        adCounter = new AppPrefs(getApplicationContext());
        findViewById(R.id.iv_lang_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View mview) {
                IPhoneLanguageManageActivity.this.onBackPressed();
            }
        });

        ExpandableListView languageListView = findViewById(R.id.language_manage_list);
        // Preferences that hold the per-locale installed and enabled flags and the init state.
        this.languagePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.reloadLists();
        this.adapter = new LanguageAdapter(this);
        languageListView.setAdapter(this.adapter);
        languageListView.setOnGroupClickListener(this);
        languageListView.setOnChildClickListener(this);
        // Both groups start expanded. Because onGroupClick consumes group taps, they cannot be
        // collapsed.
        languageListView.expandGroup(0);
        languageListView.expandGroup(1);
        loadBanner(findViewById(R.id.ad_container));
        loadFullAd();
    }

    public void onDestroy() {
        super.onDestroy();
        // Releases DictionaryManager when this screen is destroyed.
        DictionaryManager.release();
    }

    /**
     * Returning true stops the list from collapsing or expanding a group on tap.
     */
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        return true;
    }



    /**
     * Persists the enabled languages and their layouts every time the screen leaves the
     * foreground. Until then, toggles and layout picks do not change the keyboard's subtypes.
     */
    public void onPause() {
        super.onPause();
        this.saveEnabledLayouts();
    }

    public void onResume() {
        super.onResume();
        try {
            // Exceptions from the splash redirect check are ignored.
            ActivityTracker.redirectToSplashIfNeeded(this);
        } catch (Exception e) {}

    }

    /**
     * Shows the ad when the running total is a multiple of the configured interval, then
     * increments the total. Example: with an interval of 3, the ad shows at totals 0, 3 and 6, so
     * the first counted tap shows it.
     */
    public final void maybeShowAd() {
        if (adCounter.getTotalClickCount() % adCounter.getClickCount() == 0) {
            showFullAd();
        }
        adCounter.incrementTotalClickCount();
    }

    /**
     * Looks up the locale's stored flag, defaulting to isEnabledByDefault.
     */
    public boolean isEnabled(CharSequence locale) {
        return this.languagePrefs.getBoolean("language_enabled_"+locale, this.isEnabledByDefault(locale));
    }

    public int getInitState() {
        return this.languagePrefs.getInt("language_init_state", 1);
    }

    public final boolean isInstalled(CharSequence locale) {
        return this.languagePrefs.getBoolean("language_installed_"+locale, false);
    }

    /**
     * RichInputMethodManager is initialised here before getInstance is used, and
     * loadInstalledSubtypes relies on that. One item is kept per distinct locale and display name,
     * in the input method's subtype order.
     */
    public final List<LanguageItem> loadAllSubtypes() {
        ArrayList result = new ArrayList();
        RichInputMethodManager.init(getApplicationContext());
        InputMethodInfo mysubtypes = RichInputMethodManager.getInstance().getInputMethodInfoOfThisIme();
        int subCount = mysubtypes.getSubtypeCount();

        for(int i = 0; i < subCount; ++i) {
            LanguageItem mylanguage = new LanguageItem(getApplicationContext(), mysubtypes.getSubtypeAt(i));
            if(!result.contains(mylanguage)) {
                result.add(mylanguage);
            }
        }

        return Collections.unmodifiableList(result);
    }

    /**
     * reloadLists calls this before removing installed items from allLanguages, so every known
     * locale is checked.
     */
    public final Set<CharSequence> loadEnabledLocales() {
        HashSet result = new HashSet();
        Iterator<LanguageItem> it = this.allLanguages.iterator();

        while(it.hasNext()) {
            LanguageItem mylanguage = it.next();
            if(this.isEnabled(mylanguage.locale)) {
                result.add(mylanguage.locale);
            }
        }
        return Collections.unmodifiableSet(result);
    }

    /**
     * On the first run, this seeds the keyboard's current subtype locale as installed and enabled,
     * and installs its dictionary if one is needed and missing. It then collects each installed
     * language from allLanguages and upper-cases its layout: the stored layout for the locale, or
     * else the item's first layout.
     */
    public final List<LanguageItem> loadInstalledSubtypes() {
        Map<String, String> maplayouts = AdditionalSubtypeUtils.getLayoutMap(Settings.readCurrentSubtypes(this.defaultPrefs, this.getResources()));
        ArrayList<LanguageItem> recentInstalled = new ArrayList();
        if(this.getInitState() == 1) {
            // Relies on RichInputMethodManager having been initialised by loadAllSubtypes, which
            // reloadLists calls first.
            RichInputMethodSubtype firstlang = RichInputMethodManager.getInstance().getCurrentSubtype();
            // Setting the state to 0 before seeding ensures this block runs only once per
            // preferences store.
            this.setInitState(0);
            this.markInstalled(firstlang.getLocale().toString());
            this.setLanguageEnabled(firstlang.getLocale().toString(), true);
            boolean isDictionaryNeeded = DictionaryManager.isDictionaryNeeded(getApplicationContext(), firstlang.getLocale().toString());
            boolean isDictionaryInstalled = DictionaryManager.isDictionaryInstalled(getApplicationContext(), firstlang.getLocale().toString());
            if (isDictionaryNeeded && !isDictionaryInstalled) {
                DictionaryManager.installDictionary(getApplicationContext(), firstlang.getLocale().toString());
            }
        }
        for(Iterator alllang = this.allLanguages.iterator(); alllang.hasNext();) {
            LanguageItem mylanguage = (LanguageItem) alllang.next();
            CharSequence mlang = mylanguage.locale;
            if(!recentInstalled.contains(mlang) && this.isInstalled(mlang) && !this.enabledLocales.contains(mlang)) {
                String layout = maplayouts.get(mlang);
                if(TextUtils.isEmpty(layout) && (mylanguage.layoutch.size() > 0)) {
                    layout = mylanguage.layoutch.get(0);
                }
                if(!TextUtils.isEmpty(layout)) {
                    // Upper-casing matches the names changeLayout compares against.
                    // saveEnabledLayouts lower-cases the name again when it writes.
                    mylanguage.layoutName = layout.toUpperCase();
                }
                recentInstalled.add(mylanguage);
            }
        }
        return Collections.unmodifiableList(recentInstalled);
    }

    /**
     * allLanguages must load first, because the other two loads read it. Removing the installed
     * items last leaves each language in exactly one group.
     */
    public final void reloadLists() {
        this.allLanguages.clear();
        this.allLanguages.addAll(this.loadAllSubtypes());
        this.installedLanguages.clear();
        this.installedLanguages.addAll(this.loadInstalledSubtypes());
        this.enabledLocales.clear();
        this.enabledLocales.addAll(this.loadEnabledLocales());
        this.allLanguages.removeAll(this.installedLanguages);
    }

    /**
     * Exposes exactly two groups whose children are read live from the activity's lists, so
     * callers must notify it after changing those lists.
     */
    public class LanguageAdapter extends BaseExpandableListAdapter {
        public Context contextx;
        public LanguageAdapter(Context context) {
            this.contextx = context;
        }

        @Override
        public CharSequence getGroup(int groupPosition) {
            // Group 0 takes the "install" title string and group 1 the "all" title string.
            return groupPosition == 0 ? contextx.getString(R.string.language_setting_group_install) : contextx.getString(R.string.language_setting_group_all);
        }

        @Override
        public int getGroupCount() {
            return 2;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView groupText;
            if (convertView == null) {
                // The group view caches its TextView as the tag, so recycled views skip the
                // lookup.
                convertView = LayoutInflater.from(this.contextx).inflate(R.layout.iphone_language_group_layout, (ViewGroup)null);
                groupText = (TextView)convertView.findViewById(R.id.group_text);
                convertView.setTag(groupText);
            } else {
                groupText = (TextView)convertView.getTag();
            }

            groupText.setText(this.getGroup(groupPosition));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public CharSequence getChild(int groupPosition, int childPosition) {
            // Returns the trimmed display name from the list backing that group, not the item
            // itself.
            LanguageItem mylanguage = (groupPosition == 0?installedLanguages:allLanguages).get(childPosition);
            return mylanguage.displayName.trim();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The child id is simply the position within its group.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder mlayoutchild;
            if(convertView == null) {
                convertView = LayoutInflater.from(this.contextx).inflate(R.layout.iphone_language_child_layout, null);
                mlayoutchild =new ChildViewHolder();
                mlayoutchild.nameView = (TextView)convertView.findViewById(R.id.language_name);
                mlayoutchild.displayNameView = (TextView)convertView.findViewById(R.id.language_display_name);
                mlayoutchild.checkView = (ImageView)convertView.findViewById(R.id.language_check);
                mlayoutchild.descView = (TextView)convertView.findViewById(R.id.language_desc);
                mlayoutchild.dividerView = convertView.findViewById(R.id.item_divider_line);
                convertView.setTag(mlayoutchild);
            } else {
                mlayoutchild = (ChildViewHolder)convertView.getTag();
            }

            mlayoutchild.nameView.setText(this.getChild(groupPosition, childPosition));
            if(groupPosition == 0) {
                boolean isEnabled = enabledLocales.contains(installedLanguages.get(childPosition).locale);
                mlayoutchild.checkView.setImageResource((int)(isEnabled ? R.drawable.checkbox_select: R.drawable.checkbox_unselect));
                boolean isEmpty = TextUtils.isEmpty(installedLanguages.get(childPosition).layoutName);
                // INVISIBLE rather than GONE keeps the row's layout the same with or without a
                // label.
                if(isEmpty) {
                    mlayoutchild.descView.setVisibility(View.INVISIBLE);
                } else if(!isEmpty) {
                    mlayoutchild.descView.setVisibility(View.VISIBLE);
                    mlayoutchild.descView.setText(installedLanguages.get(childPosition).layoutName);
                    // The listener is rebound on every bind because recycled rows carry an earlier
                    // row's listener. The captured childPosition is the group-0 index that
                    // changeLayout expects.
                    mlayoutchild.descView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View MView) {
                            changeLayout(childPosition);
                        }
                    });
                }
                if(isEnabled) {
                    mlayoutchild.descView.setTextColor(ContextCompat.getColor(this.contextx, R.color.setting_subtitle_color));
                    mlayoutchild.descView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this.contextx, R.drawable.ic_language_type), null, null, null);
                } else {
                    mlayoutchild.descView.setTextColor(ContextCompat.getColor(this.contextx, R.color.setting_subtitle_enabled_color));
                    mlayoutchild.descView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this.contextx, R.drawable.ic_language_type_disabled), null, null, null);
                }
                mlayoutchild.displayNameView.setText(installedLanguages.get(childPosition).displayName);
            } else {
                mlayoutchild.checkView.setImageResource(R.drawable.lang_add);
                mlayoutchild.displayNameView.setText(allLanguages.get(childPosition).displayName);
                // Languages not yet added offer no layout choice, so the label is hidden.
                mlayoutchild.descView.setVisibility(View.INVISIBLE);
                mlayoutchild.descView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this.contextx, R.drawable.ic_language_type_disabled), null, null, null);
            }

            View dividerLine = mlayoutchild.dividerView;
            // Hiding the divider on the last child avoids a line directly above the next group
            // header.
            if(isLastChild) {
                dividerLine.setVisibility(View.GONE);
            } else {
                dividerLine.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Child counts follow the live list sizes, so they change after each add.
            return (groupPosition == 0?installedLanguages:allLanguages).size();
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
