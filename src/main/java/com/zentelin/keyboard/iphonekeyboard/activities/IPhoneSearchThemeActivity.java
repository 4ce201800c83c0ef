/*
 * Shows a searchable catalogue of keyboard themes fetched from a server. fetchThemes posts a
 * request and hands the response body to ThemeListTask, which parses it into allThemes (skipping
 * installed or already-downloaded themes), autocomplete names and shuffled category chips. Typing
 * a query and pressing the editor action, picking a suggestion or tapping a chip each start
 * SearchTask. SearchTask fills searchResults with exact matches, de-duplicates them and inserts ad
 * placeholders, and a ThemeAdapter3 then shows them in a two-column grid. The screen switches
 * between the tag cloud, the result list and the no-internet layout, with a progress overlay on
 * top; the theme, name and category lists are shared between the tasks and the UI callbacks.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.FlowLayout;
import com.bumptech.glide.Glide;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneTextBundle;
import com.zentelin.keyboard.iphonekeyboard.models.StringHolder;
import com.zentelin.keyboard.iphonekeyboard.other.AdPositions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import com.adroitandroid.chipcloud.ChipListener;

import storage.AppPrefs;
import storage.ThemePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import app.adapters.ThemeAdapter3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.KeyboardAssets;
import app.util.ActivityTracker;

/**
 * Registered as the item click listener of the search field, so picking a suggestion lands in
 * onItemClick.
 */
public class IPhoneSearchThemeActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    public ImageView backClose;
    public AutoCompleteTextView autoSearch;
    public RecyclerView themeListView;
    public RelativeLayout progressLayout;
    /**
     * Every server theme whose package isn't installed and whose download folder doesn't exist;
     * ThemeListTask appends to it in the background and SearchTask scans it, treating an empty
     * list as a failed fetch.
     */
    public ArrayList<IPhoneTextBundle> allThemes = new ArrayList<>();
    public ScrollView tagsLayout;
    public PackageManager packageManager;
    public RelativeLayout noInternetLayout, refreshLayout;
    public ChipCloud chipCloud;
    public Typeface typeface;
    /**
     * Default preferences; they supply the server base URL and the "SearchThemeNative" value,
     * which turns on ad placeholders and full-width ad rows unless it equals "none".
     */
    public SharedPreferences preferences ;
    /**
     * Unique non-empty category names used as chip labels; replaced with a new list at the start
     * of each ThemeListTask.
     */
    public ArrayList<String> themeCategories;
    public AppPrefs appPrefs;

    /**
     * Category and theme names for suggestions; theme names are added without a duplicate check,
     * so getUniqueNames filters the list each time the suggestion adapter is rebuilt.
     */
    public ArrayList<StringHolder> autoCompleteThemeName = new ArrayList<>();

    public GridLayoutManager gridLayoutManager;
    @Override
    public void onBackPressed() {
        // With the tag cloud showing, back closes the activity.
        if (tagsLayout.getVisibility() == View.VISIBLE)
            finish();
        // Otherwise back first hides a visible progress overlay, then returns from results to the
        // tag cloud with the query cleared, and only then closes.
        if (progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.setVisibility(View.GONE);
        } else if (themeListView.getVisibility() == View.VISIBLE) {
            themeListView.setVisibility(View.GONE);
            tagsLayout.setVisibility(View.VISIBLE);
            autoSearch.getText().clear();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation and keep-screen-on failures are ignored so the layout still loads.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception ignored) {
        }
        setContentView(R.layout.iphone_activity_search_theme);

        preferences = PreferenceManager.getDefaultSharedPreferences(IPhoneSearchThemeActivity.this);
        appPrefs=new AppPrefs(getApplicationContext());
        autoSearch = findViewById(R.id.edt_search);
        themeListView = findViewById(R.id.rv_search);
        progressLayout = findViewById(R.id.rel_progress);
        tagsLayout = findViewById(R.id.tags_laoyut);
        backClose = findViewById(R.id.iv_back_close);
        chipCloud = findViewById(R.id.chip_cloud);
        noInternetLayout = findViewById(R.id.NoInternetlayout);
        refreshLayout = findViewById(R.id.refresh_layout_click);

        gridLayoutManager = new GridLayoutManager(IPhoneSearchThemeActivity.this, 2, GridLayoutManager.VERTICAL, false);
        // Each grid row holds two cells; an index listed by AdPositions takes the full row,
        // matching where SearchTask inserted an ad placeholder, but only while ads are configured
        // and not removed, and never for index 0. For example, with positions {2, 5} the items at
        // 2 and 5 each fill a row and all others share rows in pairs.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (!preferences.getString("SearchThemeNative", "none").equals("none")) {
                    if (position >= 1
                            && !appPrefs.isRemoveAds()) {
                        if(AdPositions.forActivity(IPhoneSearchThemeActivity.this).getPositions().contains(position))
                            return 2;
                    }
                    return 1;
                }
                return 1;
            }
        });
        themeListView.setLayoutManager(gridLayoutManager);
        themeListView.setLayoutManager(gridLayoutManager);

        // Kept for ThemeListTask, which checks installed packages from its background thread, and
        // for getPackageManagerOf.
        packageManager = getPackageManager();

        autoSearch.setOnItemClickListener(this);

        typeface = AppUtils.loadAppTypeface(this);
        autoSearch.setTypeface(typeface);
        findViewById(R.id.iv_back_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        /* AutoCompleteTextView after search text done clicked */
        autoSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @SuppressLint("WrongConstant")
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Any editor action with non-empty text switches to the result list and searches
                // for the whole typed text.
                if (autoSearch.getText().length() > 0) {
                    tagsLayout.setVisibility(View.GONE);
                    themeListView.setVisibility(View.VISIBLE);
                    backClose.setVisibility(View.VISIBLE);
                    autoSearch.dismissDropDown();
                    SearchTask searchTask = new SearchTask();
                    searchTask.execute(autoSearch.getText() + "");
                } else {
                    // A literal 0 is Toast.LENGTH_SHORT, hence the lint suppression.
                    Toast.makeText(getApplicationContext(), "Enter Something...!", 0).show();
                }

                // Returning false leaves the editor action unconsumed, so the system's default
                // handling still runs.
                return false;
            }
        });
        /* AutoCompleteTextView after search text done clicked */


        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            showTagsView();
            progressLayout.setVisibility(View.VISIBLE);
            fetchThemes();
        } else {
            showNoInternet();
        }

        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                // Clearing the query fires the text watcher, which rebuilds the suggestion
                // adapter.
                autoSearch.setText("");
                if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                    showTagsView();
                    progressLayout.setVisibility(View.VISIBLE);
                    fetchThemes();
                } else {
                    progressLayout.setVisibility(View.GONE);
                    showNoInternet();
                }
            }
        });

        backClose.setOnClickListener(new ClearSearchClickListener());

        /* AutoCompleteTextView getting every time suggestion while changing in text*/
        autoSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @SuppressLint("WrongConstant")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The drop-down is forced open for any non-empty text; a failure while showing it
                // is ignored.
                if (s.length() > 0) {
                    try {
                        autoSearch.showDropDown();
                    } catch (Exception ignored) {
                    }

                }
                // A chip tap clears this flag before writing its label into the field, so that one
                // change installs an empty adapter and re-enables suggestions for the next edit
                // instead of listing names over the chosen category.
                if (suggestionsEnabled) {
                    autoSearch.setAdapter(new ArrayAdapter<>(getApplicationContext(), R.layout.iphone_item_autocomplete_for_search_result, getUniqueNames(autoCompleteThemeName)));
                } else {
                    suggestionsEnabled = true;
                    autoSearch.setAdapter(new ArrayAdapter<>(getApplicationContext(), R.layout.iphone_item_autocomplete_for_search_result, new ArrayList<String>()));

                }
            }

            @SuppressLint("WrongConstant")
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        /* AutoCompleteTextView getting every time suggestion while changing in text*/
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Glide's request manager is torn down only when the activity really finishes, not
            // when it is recreated.
            if (isFinishing())
                Glide.with(this).onDestroy();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // AutoCompleteTextView has already put the chosen suggestion into the field, so the search
        // below runs on that text.
        tagsLayout.setVisibility(View.GONE);
        themeListView.setVisibility(View.VISIBLE);
        backClose.setVisibility(View.VISIBLE);
        hideKeyboard();
        SearchTask searchTask = new SearchTask();

        searchTask.execute(autoSearch.getText() + "");
    }

    /**
     * method to hide keyboard
     */
    public void hideKeyboard() {

        // Only the focused view's window token can close the soft keyboard; with no focus there is
        // nothing to hide.
        View view = getCurrentFocus();

        if (view != null) {

            InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
            // HIDE_NOT_ALWAYS leaves a keyboard open if it was shown with SHOW_FORCED.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Bound to the close icon: empties the query and returns from results to the tag cloud.
     */
    public class ClearSearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            autoSearch.getText().clear();
            themeListView.setVisibility(View.GONE);
            tagsLayout.setVisibility(View.VISIBLE);
        }
    }

    ///////////////////////////////////// Async Task Class Search Result  ///////////////////////////////
    public class SearchTask extends AsyncTask<String, String, String> {

        /**
         * Runs off the UI thread and writes only searchResults; it returns null because
         * onPostExecute reads the field instead of the result.
         */
        @Override
        public String doInBackground(String... strings) {
            try {
                if (allThemes.size() > 0) {

                    for (int i = 0; i < allThemes.size(); i++) {
                        // Matching is exact and case-sensitive on either field, so a partial query
                        // finds nothing.
                        if (allThemes.get(i).sourceUrl.equals(strings[0]) || allThemes.get(i).subtitle.equals(strings[0])) {
                            searchResults.add(allThemes.get(i));
                        }
                    }

                    // Only the first theme for each author value is kept. A theme is also dropped when
                    // its author value names an existing file. This runs before ad placeholders go in.
                    searchResults = filterNotDownloaded(searchResults);

                    /* adding native ad */
                    if (!preferences.getString("SearchThemeNative", "none").equals("none")) {
                        if (allThemes.size() >= 1) {
                            if (!appPrefs.isRemoveAds()) {
                                // Placeholders go in only when the filtered results reach the
                                // adsstartpossearch count. Because each insert grows the list, the
                                // loop bound grows too and indices refer to the final list: with
                                // five results and positions {2, 5}, an ad enters at 2 (size 6),
                                // then at 5 (size 7).
                                if (searchResults.size() >= getResources().getInteger(R.integer.adsstartpossearch)) {
                                    for (int i = 1; i < searchResults.size(); i++) {
                                        if (AdPositions.forActivity(IPhoneSearchThemeActivity.this).getPositions().contains(i)) {
                                            // A placeholder bundle whose first argument is "Ads"
                                            // and whose other fields are empty; ThemeAdapter3
                                            // receives it alongside the real themes.
                                            IPhoneTextBundle dummyBundle = new IPhoneTextBundle("Ads", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
                                            searchResults.add(i, dummyBundle);

                                        }
                                    }
                                }
                            }
                        }
                    }
                    /* adding native ad */
                } else {

                    // An empty theme list means the fetch never filled it, so the no-internet
                    // layout is shown; views are touched only on the UI thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showNoInternet();
                        }
                    });

                }
            } catch (Exception e) {


                // Any failure during matching or ad insertion also falls back to the no-internet
                // layout.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showNoInternet();
                    }
                });

            }


            return null;


        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            // No match, including one emptied by filtering, is reported with the same no-internet
            // layout as a failed fetch.
            if (searchResults.size() > 0) {

                // A new adapter is built for each search over the current searchResults list.
                resultAdapter = new ThemeAdapter3(IPhoneSearchThemeActivity.this, searchResults);
                themeListView.setAdapter(resultAdapter);

                progressLayout.setVisibility(View.GONE);
            } else {
                progressLayout.setVisibility(View.GONE);
                showNoInternet();
            }
        }

        @Override
        public void onPreExecute() {
            // Clearing on the UI thread before the background step starts keeps results of earlier
            // searches out of this one.
            searchResults.clear();

            super.onPreExecute();

            progressLayout.setVisibility(View.VISIBLE);

        }
    }
///////////////////////////////////// Async Task Class Search Result  ///////////////////////////////

    /**
     * returns each name of the list only once, in order of first appearance
     */
    public ArrayList<String> getUniqueNames(ArrayList<StringHolder> list) {
        ArrayList<String> result = new ArrayList<>();
        ArrayList<String> dumpString = new ArrayList<>();
        // Order of first appearance is kept, e.g. Love, Neon, Love gives Love, Neon.
        for (int i = 0; i < list.size(); i++) {
            if (!dumpString.contains(list.get(i).getValue())) {
                dumpString.add(list.get(i).getValue() + "");
                result.add(list.get(i).getValue());
            }
        }
        return result;
    }

    ///////////////////////////////////// Async Task Class for fetching theme  ///////////////////////////////
    public class ThemeListTask extends AsyncTask<String, Integer, String> {

        /**
         * directDownloadLink lives across loop iterations and is only overwritten when an entry's
         * is_available is "true", so an entry that isn't available keeps the previous entry's
         * link, or the empty start value.
         */
        public String directDownloadLink = "", jsonData, baseUrl;

        /**
         * jdata is the raw response body and url the server base URL that prefixes every relative
         * image and download path.
         */
        public ThemeListTask(String jdata, String url) {
            this.jsonData = jdata;
            this.baseUrl = url;
        }

        @Override
        public String doInBackground(String... arg0) {
            try {
                themeCategories = new ArrayList<>();

                // A null body ends the task with no themes or categories.
                if (jsonData == null)
                    return null;

                JSONObject jsonObject;
                JSONArray jsonArray = null;

                // If the body isn't valid JSON or lacks theme_list, jsonArray stays null and the
                // first length() call throws into the outer catch, which logs and ends the task.
                try {
                    jsonObject = new JSONObject(jsonData);
                    jsonArray = jsonObject.getJSONArray("theme_list");
                } catch (JSONException ignored) {
                }

                // Every field is read with getString, which throws on a missing key; the outer
                // catch then stops the whole loop, so entries after a malformed one are lost while
                // earlier ones are kept.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonsubobject = jsonArray.getJSONObject(i);
                    String id = jsonsubobject.getString("id");
                    String name = jsonsubobject.getString("name");
                    String folderpath = jsonsubobject.getString("folder_name");
                    String pkg_name = jsonsubobject.getString("pkg_name");
                    String preview_img, big_preview, mobile_preview;
                    // Ad thumbnails insert "_ad" before the last dot of each path: "img/t1.png"
                    // becomes baseUrl + "img/t1_ad.png". A path without a dot makes substring
                    // throw and ends the loop.
                    if (ThemePaths.isShowAdThumb()) {
                        String tempPreviewImg = jsonsubobject.getString("preview_img");
                        String tempBigPreview = jsonsubobject.getString("big_preview");
                        String tempMobilePreview = jsonsubobject.getString("mobile_preview");

                        preview_img = baseUrl + tempPreviewImg.substring(0, tempPreviewImg.lastIndexOf(".")) + "_ad" + tempPreviewImg.substring(tempPreviewImg.lastIndexOf("."));

                        big_preview = baseUrl + tempBigPreview.substring(0, tempBigPreview.lastIndexOf(".")) + "_ad" + tempBigPreview.substring(tempBigPreview.lastIndexOf("."));

                        mobile_preview = baseUrl + tempMobilePreview.substring(0, tempMobilePreview.lastIndexOf(".")) + "_ad" + tempMobilePreview.substring(tempMobilePreview.lastIndexOf("."));
                    } else {
                        preview_img = baseUrl + jsonsubobject.getString("preview_img");
                        big_preview = baseUrl + jsonsubobject.getString("big_preview");
                        mobile_preview = baseUrl + jsonsubobject.getString("mobile_preview");
                    }
                    String is_available = jsonsubobject.getString("is_available");
                    if (is_available.equals("true"))
                        directDownloadLink = baseUrl + jsonsubobject.getString("direct_download_link");
                    String is_download = jsonsubobject.getString("is_download");
                    String is_show = jsonsubobject.getString("is_show");
                    String total_count = jsonsubobject.getString("total_count");
                    String is_live = jsonsubobject.getString("is_live");
                    String rank = jsonsubobject.getString("rank");
                    String category_name = jsonsubobject.getString("category_name");

                    // creating list of all themes
                    if (!AppUtils.isPackageInstalled(packageManager, pkg_name)) {
                        if (!new File(ThemePaths.getThemeDownloadPath() + folderpath + "_" + id).exists()) {
                            IPhoneTextBundle theme = new IPhoneTextBundle(id, name, folderpath, pkg_name, preview_img, big_preview, mobile_preview, directDownloadLink, is_available, is_download,
                                    is_show, total_count, is_live, rank, category_name);
                            allThemes.add(theme);
                        }
                    }
                    // creating list of all themes

                    // showing theme name in auto complete text view
                    try {
                        // Each category is offered once, as far as StringHolder equality tells
                        // duplicates apart; theme names are added every time and de-duplicated
                        // later.
                        if (!autoCompleteThemeName.contains(new StringHolder(category_name))) {
                            autoCompleteThemeName.add(new StringHolder(category_name));
                        }
                        autoCompleteThemeName.add(new StringHolder(jsonsubobject.getString("name")));
                    } catch (JSONException ignored) {
                    }
                    // showing theme name in auto complete text view

                    // starting list of all themes category

                    if (!category_name.isEmpty()) {
                        if (!themeCategories.contains(category_name)) {
                            themeCategories.add(category_name);
                        }
                    }
                    // The list is shuffled after each entry, so chip order differs on every fetch.
                    Collections.shuffle(themeCategories);
                    // ending list of all themes category

                }
            } catch (Exception e) {
                Log.v("Exception :", e.getMessage());
            }
            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // A fresh list before the background step starts, so the chips reflect only this
            // fetch.
            themeCategories = new ArrayList<>();
            progressLayout.setVisibility(View.VISIBLE);
            tagsLayout.setVisibility(View.VISIBLE);

        }

        @Override
        public void onPostExecute(String result) {
            // With no categories the chip cloud is left as it was and only the progress overlay is
            // hidden.
            if (themeCategories.size() > 0) {
                showTagsView();
                // SINGLE mode lets one chip be selected at a time; selecting searches its label
                // and deselecting returns to the tag cloud.
                new ChipCloud.Configure()
                        .chipCloud(chipCloud)
                        .labels(themeCategories.toArray(new String[themeCategories.size()]))
                        .mode(ChipCloud.Mode.SINGLE)
                        .allCaps(false)
                        .gravity(FlowLayout.Gravity.CENTER)
                        .textSize(getResources().getDimensionPixelSize(R.dimen.default_textsize))
                        .verticalSpacing(getResources().getDimensionPixelSize(R.dimen.vertical_spacing))
                        .minHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
                        .typeface(typeface)
                        .chipListener(new ChipListener() {
                            @Override
                            public void chipSelected(int index) {
                                // The bounds check skips an index that the current themeCategories
                                // doesn't hold.
                                if (themeCategories != null && themeCategories.size() > index) {
                                    suggestionsEnabled = false;
                                    autoSearch.setText(themeCategories.get(index));
                                    autoSearch.setSelection(autoSearch.getText().length());
                                    tagsLayout.setVisibility(View.GONE);
                                    themeListView.setVisibility(View.VISIBLE);
                                    backClose.setVisibility(View.VISIBLE);
                                    hideKeyboard();
                                    new SearchTask().execute(autoSearch.getText() + "");
                                }

                            }

                            @Override
                            public void chipDeselected(int index) {
                                tagsLayout.setVisibility(View.VISIBLE);
                                themeListView.setVisibility(View.GONE);
                                suggestionsEnabled = true;
                            }
                        })
                        .build();
            }
            progressLayout.setVisibility(View.GONE);
        }
    }

    public String fetchThemes() {
        // The base URL comes from preferences and defaults to empty; it also prefixes the image
        // and download paths in ThemeListTask.
        String baseURL = preferences.getString(KeyboardAssets.baseUrl, "");
        String jsonDir = KeyboardAssets.jsonDir;
        String searchThemeFile = KeyboardAssets.searchThemeFile;
        AsyncHttpClient client1 = new AsyncHttpClient();
        RequestParams params1 = new RequestParams();

        // The request is a POST to the GetData script with value=search_theme.
        params1.put("value", "search_theme");
        client1.post(baseURL + "GetData." + KeyboardAssets.scriptExtension, params1, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The body is decoded with the platform default charset and parsed by
                // ThemeListTask off the UI thread.
                ThemeListTask asyncTask = new ThemeListTask(new String(bytes), baseURL);
                asyncTask.execute();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed request hides the overlay and shows the no-internet layout, from which
                // refresh can retry.
                progressLayout.setVisibility(View.GONE);
                showNoInternet();

            }
        });

        // The returned string is always empty; results arrive through the callbacks.
        return "";
    }

    /*
     *  show tags view in case of data successfully fetched
     * */
    public void showTagsView() {
        // This method and showNoInternet each leave exactly one of the tag cloud, result list and
        // no-internet layout visible; the progress overlay is handled separately.
        try {
            noInternetLayout.setVisibility(View.GONE);
            tagsLayout.setVisibility(View.VISIBLE);
            themeListView.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns the field assigned in onCreate, so it is null before that runs.
     */
    public static PackageManager getPackageManagerOf(IPhoneSearchThemeActivity activity) {
        return activity.packageManager;
    }

    /*
     * when data not fetched
     * */
    public void showNoInternet() {

        try {
            noInternetLayout.setVisibility(View.VISIBLE);
            tagsLayout.setVisibility(View.GONE);
            themeListView.setVisibility(View.GONE);

        } catch (Exception ignore) {
        }
    }

    /**
     * Current results shown by the grid; cleared before each search and reassigned by
     * filterNotDownloaded.
     */
    public ArrayList<IPhoneTextBundle> searchResults = new ArrayList<>();
    public ThemeAdapter3 resultAdapter;
    /**
     * Whether the next text change lists suggestions; read by the text watcher and set by the chip
     * listener.
     */
    public boolean suggestionsEnabled = true;

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Any exception from the splash redirect check is ignored so resuming continues.
            ActivityTracker.redirectToSplashIfNeeded(IPhoneSearchThemeActivity.this);
        } catch (Exception ignore) {
        }
    }

    /**
     * Builds a new list and leaves the argument unchanged; each theme is checked against the
     * author values kept so far, e.g. authors a, b, a keep the first two themes.
     */
    public ArrayList<IPhoneTextBundle> filterNotDownloaded(ArrayList<IPhoneTextBundle> themes) {
        ArrayList<IPhoneTextBundle> filteredList = new ArrayList<>();
        ArrayList<String> dumpString = new ArrayList<>();
        for (int i = 0; i < themes.size(); i++) {
            if (!dumpString.contains(themes.get(i).author) && !new File(themes.get(i).author).exists()) {
                dumpString.add(themes.get(i).author + "");
                filteredList.add(themes.get(i));
            }
        }
        return filteredList;
    }
    public static void hideKeyboardFrom(Context context) {
        try {
            // Check if no view has focus:
            View view = ((AppCompatActivity) context).getWindow().getCurrentFocus();
            if (view != null && view.getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (NullPointerException npe) {

        }
    }
    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        // When the user leaves the app, e.g. via Home, the keyboard is closed unless the activity
        // is already finishing.
        if (!isFinishing())
            hideKeyboardFrom(IPhoneSearchThemeActivity.this);
    }
}
