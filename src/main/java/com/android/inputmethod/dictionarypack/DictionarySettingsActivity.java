/*
 * Lists one row per keyboard locale with its dictionary state, and installs a missing dictionary
 * when its row is tapped. onCreate wires the list once. onResume rebuilds both the locales list
 * and the adapter each time, so coming back to the screen shows fresh states. The click handler
 * relies on locales and the adapter rows sharing indexes.
 */
package com.android.inputmethod.dictionarypack;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.inputmethod.latin.RichInputMethodManager;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.AdditionalSubtypeUtils;
import com.android.inputmethod.latin.utils.SubtypeLocaleUtils;
import com.zentelin.keyboard.iphonekeyboard.R;

import java.util.ArrayList;
import java.util.List;

import app.util.DictionaryManager;

/**
 * The dictionaries of the keyboard's languages for the client named by the "clientId" extra:
 * built in, installed, or to download with a tap.
 */
public class DictionarySettingsActivity extends Activity {
    /**
     * Kept in the same order as the adapter's rows, so a click position indexes straight into it.
     */
    private final List<String> locales = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String locale = locales.get(position);
                // A dictionary is fetched only when it is needed and not yet installed. Taps on
                // built-in or installed rows do nothing.
                if (DictionaryManager.isDictionaryNeeded(DictionarySettingsActivity.this, locale)
                        && !DictionaryManager.isDictionaryInstalled(DictionarySettingsActivity.this, locale)) {
                    DictionaryManager.installDictionary(DictionarySettingsActivity.this, locale);
                }
            }
        });
        setContentView(listView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        locales.clear();
        // Locales are read only when the clientId extra equals this app's client id. Otherwise,
        // including when the extra is missing, the list stays empty.
        if (getString(R.string.dictionary_pack_client_id).equals(getIntent().getStringExtra("clientId"))) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The locales are the key set of the layout map built from the saved subtypes, so each
            // locale appears once.
            locales.addAll(AdditionalSubtypeUtils.getLayoutMap(Settings.readCurrentSubtypes(prefs, getResources())).keySet());
            // With no saved subtypes, the current input subtype's locale is shown alone.
            // RichInputMethodManager is initialised before getInstance is used.
            if (locales.isEmpty()) {
                RichInputMethodManager.init(this);
                locales.add(RichInputMethodManager.getInstance().getCurrentSubtype().getLocale().toString());
            }
        }
        adapter.clear();
        for (String locale : locales) {
            // Not needed means built in. Needed and installed means installed. Any other case
            // offers a download.
            final int state = !DictionaryManager.isDictionaryNeeded(this, locale) ? R.string.dictionary_built_in
                    : DictionaryManager.isDictionaryInstalled(this, locale) ? R.string.dictionary_installed
                    : R.string.dictionary_download;
            adapter.add(SubtypeLocaleUtils.getSubtypeLocaleDisplayNameInSystemLocale(locale) + " - " + getString(state));
        }
    }
}
