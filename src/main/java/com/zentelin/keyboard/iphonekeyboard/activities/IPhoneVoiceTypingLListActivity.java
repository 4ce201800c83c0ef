/*
 * Shows a searchable list of speech recognition languages. onCreate sends an ordered broadcast to
 * the Google search app, and its result receiver fills allLanguages, builds the parallel locales
 * array by splitting each tag on hyphens, and creates the static listAdapter. Text typed in
 * voiceSearchEdit, or passed to onQueryTextChange, is matched against each locale's names, and the
 * matching tags go back to the adapter; empty text restores the full list. Filtering depends on
 * locales, so it has no effect until the broadcast result has arrived.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.preference.PreferenceManager;

import com.zentelin.keyboard.iphonekeyboard.R;

import java.util.ArrayList;
import java.util.Locale;

import adapters.LanguageAdapter;

import app.util.ActivityTracker;

public class IPhoneVoiceTypingLListActivity extends Activity implements SearchView.OnQueryTextListener {

    /**
     * Language tags from the broadcast result; index i here always corresponds to locales[i], and
     * filterLanguages relies on that pairing.
     */
    public ArrayList<String> allLanguages = new ArrayList<>();
    public RelativeLayout searchBar;
    public EditText voiceSearchEdit;
    /**
     * Static and null until the broadcast receiver creates it, which is why every text listener
     * checks it before updating.
     */
    public static LanguageAdapter listAdapter;
    public ListView langList;
    public ImageView backButton;
    public ImageView closeButton;
    public ImageView searchLangButton;
    public ArrayList<String> filteredLanguages = new ArrayList<>();
    /**
     * One Locale per tag in allLanguages; an entry stays null when its tag splits into more than
     * three hyphen-separated parts, because no branch of the parsing loop assigns it.
     */
    public Locale[] locales;
    /**
     * Tag read from the "lang_pos" preference, defaulting to "en-IN"; the receiver compares it
     * with each tag.
     */
    public String savedLang;
    public Locale currentLocale;
    public SharedPreferences prefs;

    public class BackClickListener implements View.OnClickListener {
        public BackClickListener() {
        }

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    public class ClearClickListener implements View.OnClickListener {
        public ClearClickListener() {
        }

        @Override
        public void onClick(View v) {
            // Clearing the text fires afterTextChanged with empty text, which restores the full
            // language list.
            voiceSearchEdit.getText().clear();
        }
    }

    /**
     * Case-insensitive substring match against both the language's name in its own language and
     * its name in the default locale, returning tags in their original order. For example, "deu"
     * matches "de-DE" because German's own display language is "Deutsch". An empty argument
     * matches every entry.
     */
    public ArrayList<String> filterLanguages(String arg) {
        ArrayList<String> filters = new ArrayList<>();
        for (int i = 0; i < allLanguages.size(); i++) {
            if (locales[i].getDisplayLanguage(locales[i]).toLowerCase().contains(arg.toLowerCase())
                    || locales[i].getDisplayName().toLowerCase().contains(arg.toLowerCase())) {
                filters.add(allLanguages.get(i));
            }
        }
        return filters;
    }

    @Override
    public void onBackPressed() {

        // The soft input is set to always visible before finishAffinity closes this activity and
        // those below it in the task, and the keyboard is then toggled with SHOW_FORCED.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        finishAffinity();
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Orientation is locked to portrait except on API level 26, where it is left unspecified.
        setRequestedOrientation(android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.O ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.iphone_activity_voice_typing_list);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // This is the language-details request of the speech recognizer, addressed only to the
        // Google search app package.
        final Intent detailsIntent = new Intent("android.speech.action.GET_LANGUAGE_DETAILS");
        detailsIntent.setPackage("com.google.android.googlequicksearchbox");

        
        langList = findViewById(R.id.lst);
        backButton = findViewById(R.id.BackButton);
        closeButton = findViewById(R.id.voice_close);
        searchLangButton = findViewById(R.id.iv_search_lang);
        searchBar = findViewById(R.id.search_bar);
        backButton.setOnClickListener(new BackClickListener());
        filteredLanguages = new ArrayList<>();
        voiceSearchEdit = findViewById(R.id.voice_search);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "rotunda_regular.otf");
        voiceSearchEdit.setTypeface(typeface);
        voiceSearchEdit.setTextSize((float) 18);
        voiceSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                // Filtering needs locales, so before the broadcast result arrives, or when the
                // text is empty, the else path restores the full list instead.
                if (arg0.length() > 0 && !arg0.toString().matches("") && locales != null) {
                    filteredLanguages = filterLanguages(arg0.toString().toLowerCase());
                    if (listAdapter != null) {
                        listAdapter.updateList(filteredLanguages);
                        listAdapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                // This assigns the same list object rather than a copy, so filteredLanguages and
                // allLanguages become one list.
                filteredLanguages = allLanguages;
                if (listAdapter != null) {
                    listAdapter.updateList(filteredLanguages);
                    listAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        searchLangButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onClick(View v) {
                // A visibility of 0 is View.VISIBLE, and the SuppressLint annotation covers
                // comparing with the literal; each click flips the bar between visible and gone
                // with a fade.
                if (searchBar.getVisibility() == 0) {
                    searchBar.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out));
                    searchBar.setVisibility(View.GONE);
                    return;
                }
                searchBar.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
                searchBar.setVisibility(View.VISIBLE);
            }
        });
        closeButton.setOnClickListener(new ClearClickListener());

        // Read before the broadcast is sent, so the receiver can compare it with each returned
        // tag.
        savedLang = prefs.getString("lang_pos", "en-IN");
        // Ask the Google app for the speech recognition languages it supports.
        sendOrderedBroadcast(detailsIntent, null, new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Passing true makes getResultExtras create an empty bundle when none was set, so
                // if the Google app does not answer, the key is absent and the list stays empty.
                Bundle res = getResultExtras(true);
                if (res == null) {
                    Log.w("TAG", "onReceive: Bundle null");
                } else if (res.containsKey("android.speech.extra.SUPPORTED_LANGUAGES")) {
                    Log.i("TAG", "onReceive: EXTRA_SUPPORTED_LANGUAGES present");
                    allLanguages = res.getStringArrayList("android.speech.extra.SUPPORTED_LANGUAGES");
                    Log.i("TAG", "onReceive: EXTRA_SUPPORTED_LANGUAGES size:  "+ filteredLanguages.size());
                    filteredLanguages = allLanguages;
                    locales = new Locale[filteredLanguages.size()];
                    int i;
                    for (i = 0; i < allLanguages.size(); i++) {
                        // Examples of the split: "en-IN" becomes Locale("en","IN"), "fil" becomes
                        // Locale("fil"), and a three-part tag "a-b-C" becomes Locale("a-b","C").
                        String[] localName = allLanguages.get(i).split("-");
                        currentLocale = null;
                        if (localName.length == 1) {
                            currentLocale = new Locale(localName[0] + "");
                        } else if (localName.length == 2) {
                            currentLocale = new Locale(localName[0] + "", localName[1] + "");
                        } else if (localName.length == 3) {
                            currentLocale = new Locale(localName[0] + "-" + localName[1], localName[2] + "");
                        }

                        locales[i] = currentLocale;
                    }
                    // selectedLang ends as the index of the last tag equal to "en-IN", or 0 if
                    // none is found; the adapter receives it.
                    int selectedLang = 0;
                    String currlang = "";
                    for (i = 0; i < filteredLanguages.size(); i++) {
                        if (((String) filteredLanguages.get(i)).matches("en-IN")) {
                            selectedLang = i;
                        }
                        // String.matches treats the tag as a regular expression, which acts as an
                        // equality test for tags made only of letters and hyphens.
                        if (savedLang.matches(filteredLanguages.get(i))) {
                            currlang = locales[i].getDisplayName();
                        }
                        // While no saved tag has matched, currlang holds "en-IN" as its fallback.
                        if (currlang.equals("") || currlang.equals(null)) {
                            currlang = "en-IN";
                        }
                    }
                    listAdapter = new LanguageAdapter(IPhoneVoiceTypingLListActivity.this, filteredLanguages, selectedLang, savedLang);
                    langList.setAdapter(listAdapter);
                } else {
                    Log.w("TAG", "onReceive: missing EXTRA_SUPPORTED_LANGUAGES");
                }
            }
        }, null, 1234, null, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onQueryTextChange(String arg) {
        if (arg.length() > 0 && !arg.matches("") && locales != null) {
            filteredLanguages = filterLanguages(arg.toLowerCase());
            if (listAdapter != null) {
                listAdapter.updateList(filteredLanguages);
                listAdapter.notifyDataSetChanged();
            }
            return true;
        }
        filteredLanguages = allLanguages;
        if (listAdapter == null) {
            return true;
        }
        listAdapter.updateList(filteredLanguages);
        listAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView's default behaviour.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is cleared on every resume; redirect failures are swallowed so that resuming
        // continues.
        voiceSearchEdit.clearFocus();
        try {
            ActivityTracker.redirectToSplashIfNeeded((Activity) this);
        } catch (Exception e) {
        }
    }
}
