/*
 * Shows a three-column grid of downloadable keyboard fonts, fetched as a JSON list over Volley and
 * revealed ten at a time as the user scrolls to the bottom. fetchFonts requests the list,
 * FontListTask parses it into allFonts on a background thread behind a leading Default entry, and
 * its onPostExecute calls loadMore, which copies the next page into shownFonts, the list the
 * adapter displays. The paging state (totalFonts, loadedCount, isEnd, isLoading, firstLoad) is
 * shared by these steps and reset by pull-to-refresh and the retry button. A no-internet layout
 * replaces the grid when a fetch fails with nothing loaded, and the banner ad network is picked
 * from preferences.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import network.EffectListRequest;
import network.VolleyQueue;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdSize;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneMediaLink;

import java.util.ArrayList;

import app.adapters.FontAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.KeyboardAssets;
import app.util.ActivityTracker;

public class IPhoneFontsActivity extends AppCompatActivity {

    /**
     * Every parsed font, Default first; loadMore pages out of it by index, so it must hold at
     * least totalFonts entries.
     */
    public ArrayList<IPhoneMediaLink> allFonts = new ArrayList<>();
    /**
     * Backing list handed to the FontAdapter; it is appended to in place so the adapter sees new
     * items after the notify calls.
     */
    public ArrayList<IPhoneMediaLink> shownFonts = new ArrayList<>();
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Set from the "isFromKb" extra; decides whether going back reopens KeyboardMainActivity.
     */
    public boolean fromKeyboard = false;
    public RecyclerView fontsRecycler;
    public FontAdapter adapter;
    public RelativeLayout noInternetLayout, refreshLayout, loadMoreLayout;
    public ProgressBar centerProgress;
    /**
     * totalFonts is the page limit for loadMore and loadedCount is the index of the next font to
     * show.
     */
    public int totalFonts = 0, loadedCount = 0;
    /**
     * isLoading blocks scroll-triggered paging while a fetch runs, isEnd stops paging once
     * everything is shown, and firstLoad makes the next fetch show the centred spinner.
     */
    public boolean isEnd = false, isLoading = false,
            firstLoad = true;
    /**
     * Static, so every instance of this screen shares it; onCreate resets it to false and back
     * navigation is refused while it is true.
     */
    public static boolean downloadInProgress;

    public ProgressBar loadMoreProgress;

    public GridLayoutManager layoutManager;
    public AdManager adHelper;

    @Override
    public void onBackPressed() {
        if (downloadInProgress) {
            Toast.makeText(getApplicationContext(), "Please Wait! Download In Progress", Toast.LENGTH_SHORT).show();
        } else {
            // CLEAR_TOP brings an existing KeyboardMainActivity to the front instead of stacking a
            // new copy, then this screen finishes either way.
            if (fromKeyboard) {
                Intent mainIntent = new Intent(IPhoneFontsActivity.this, KeyboardMainActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
            }
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API level 26 exactly the orientation is left unspecified; every other level is locked
        // to portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.iphone_activity_font);
        IPhoneFontsActivity.downloadInProgress = false;

        // Any failure reading the extra leaves fromKeyboard false.
        try {
            fromKeyboard = getIntent().getBooleanExtra("isFromKb", false);
        } catch (Exception e) {
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();


        adHelper = new AdManager(getApplicationContext());


        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onRefresh() {
                // Resets paging to the start; setupAdapter then replaces both lists and the
                // adapter, so the grid empties before the refetch.
                firstLoad = true;
                loadedCount = 0;
                allFonts = new ArrayList<>();
                setupAdapter();
                // The swipe spinner is dismissed at once because firstLoad makes fetchFonts show
                // the centred spinner instead.
                swipeRefresh.setRefreshing(false);
                // A visible centred spinner means a first-load fetch is still running, so no
                // second request is queued.
                if (centerProgress.getVisibility() != View.VISIBLE) {
                    fetchFonts();
                }
            }
        });

        findViewById(R.id.iv_font_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        isEnd = false;
        fontsRecycler = findViewById(R.id.gv_fonts);
        centerProgress = (ProgressBar) findViewById(R.id.center_progressbar);
        noInternetLayout = (RelativeLayout) findViewById(R.id.NoInternetlayout);
        refreshLayout = (RelativeLayout) findViewById(R.id.refresh_layout_click);
        loadMoreLayout = (RelativeLayout) findViewById(R.id.load_more_layout);
        loadMoreProgress = (ProgressBar) findViewById(R.id.load_more_progress);
        loadedCount = 0;
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                // Retry does nothing while offline, leaving the no-internet layout up.
                if (AppUtils.isNetworkAvailable(com.zentelin.keyboard.iphonekeyboard.activities.IPhoneFontsActivity.this)) {

                    firstLoad = true;
                    loadedCount = 0;
                    allFonts = new ArrayList<>();
                    if (centerProgress.getVisibility() != View.VISIBLE) {
                        fetchFonts();
                    }
                }
            }
        });

        // Must run before the first fetch and before the scroll listener, since both use the
        // adapter and layoutManager it creates.
        setupAdapter();


        // Offline on open, the grid is swapped for the no-internet layout and nothing is
        // requested.
        if (!isEnd && !isLoading) {
            if (AppUtils.isNetworkAvailable(IPhoneFontsActivity.this)) {
                fetchFonts();
            } else {
                showNoInternet();
            }
        }

        fontsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Posting defers the check until the RecyclerView has finished its layout pass, so
                // the item counts and positions reflect the latest insertions.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int listSize = layoutManager.getItemCount();
                        int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                        int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                        // Pages in more only when the last item is fully visible;
                        // findFirstCompletelyVisibleItemPosition returns -1 when no item is fully
                        // shown, which skips the check.
                        if ((listSize - 1) <= lastVisibleItemPosition && firstVisibleItemPosition >= 0) {
                            if (!isLoading && !(isEnd)) {
                                loadMore();
                            }
                        }
                    }
                });
            }
        });

        RelativeLayout adContainerLay = (RelativeLayout) findViewById(R.id.ad_container);
        loadBanner(adContainerLay);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            ActivityTracker.redirectToSplashIfNeeded(this);
        } catch (Exception e) {
        }
    }

    // Moves the next page of up to 10 fonts from allFonts into the shown list
    public void loadMore() {
        try {
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);
            int index = loadedCount;
            int startSize = shownFonts.size();
            // Example with totalFonts 25: calls add indexes 0-9, 10-19, then 20-24 with isEnd set;
            // with exactly 10, the first call adds all ten and a later one adds none and sets
            // isEnd.
            if (totalFonts >= 10) {
                if ((index + 10) <= totalFonts) {
                    int limit = (loadedCount + 10);
                    for (int i = index; i < limit; i++) {
                        shownFonts.add(allFonts.get(i));
                    }
                    loadedCount = limit;
                } else {
                    for (int i = index; i < totalFonts; i++) {
                        shownFonts.add(allFonts.get(i));
                    }
                    loadedCount = totalFonts;

                    isEnd = true;
                }
            } else {
                // Fewer than ten fonts are shown in one go from index 0 and paging ends;
                // loadedCount is not advanced here.
                for (int i = 0; i < totalFonts; i++) {
                    shownFonts.add(allFonts.get(i));
                }

                isEnd = true;
            }
            // Only the newly appended range is announced, so rows already shown are not rebound.
            adapter.notifyItemRangeInserted(startSize, shownFonts.size() - startSize);
            Handler handler = new Handler();
            // The load-more footer stays visible for one second after items are inserted, then the
            // last cell is refreshed and the footer hidden; with an empty list it stays up.
            handler.postDelayed(new Runnable() {
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    if (shownFonts.size() != 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemChanged(shownFonts.size() - 1);
                                loadMoreLayout.setVisibility(View.GONE);
                                loadMoreProgress.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }, 1000);
        } catch (Exception e) {
        }
    }

    /**
     * Starts the network fetch; parsing and paging continue asynchronously in FontListTask, and
     * the returned string is always empty.
     */
    @SuppressLint("WrongConstant")
    public String fetchFonts() {
        fontsRecycler.setVisibility(View.VISIBLE);
        hideNoInternet();
        // The centred spinner shows only for a first load or a retry after the no-internet layout;
        // otherwise only the footer spinner indicates loading.
        if (firstLoad || noInternetLayout.getVisibility() == View.VISIBLE) {
            centerProgress.setVisibility(View.VISIBLE);
            firstLoad = false;
        }
        isLoading = true;
        String result = "";
        final String baseUrl = prefs.getString(KeyboardAssets.baseUrl, "");
        final String url;
        // The request URL joins the stored base URL with the JSON folder and fonts file names from
        // KeyboardAssets.
        url = baseUrl + KeyboardAssets.jsonDir + KeyboardAssets.fontsFile;

        EffectListRequest effectListRequest = new EffectListRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Parsing is handed to an AsyncTask so the JSON work runs off the main thread; the
                // same base URL prefixes each font's preview and file paths.
                FontListTask fontListTask = new FontListTask(response, baseUrl);
                fontListTask.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                centerProgress.setVisibility(View.GONE);
                // A failed request ends paging and releases the loading flag; fonts already shown
                // stay, and the no-internet layout appears only if none were loaded.
                isEnd = true;
                isLoading = false;

                if (allFonts.size() > 0) {
                } else {
                    showNoInternet();
                }
            }
        });

        VolleyQueue.getInstance(getApplicationContext()).addToRequestQueue(effectListRequest);


        return result;
    }

    /**
     * Replaces allFonts, shownFonts and the adapter together, so any earlier list references are
     * dropped.
     */
    public void setupAdapter() {
        allFonts = new ArrayList<>();
        shownFonts = new ArrayList<>();

        adapter = new FontAdapter(com.zentelin.keyboard.iphonekeyboard.activities.IPhoneFontsActivity.this, shownFonts);
        fontsRecycler.setItemViewCacheSize(10);
        // Three columns, each item one span wide.
        layoutManager = new GridLayoutManager(com.zentelin.keyboard.iphonekeyboard.activities.IPhoneFontsActivity.this, 3, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        fontsRecycler.setLayoutManager(layoutManager);
        fontsRecycler.setAdapter(adapter);
        // Scroll reset is posted so it runs after the new adapter and layout manager are attached.
        fontsRecycler.post(new Runnable() {
            @Override
            public void run() {
                fontsRecycler.scrollToPosition(0);
            }
        });
    }

    @SuppressLint("WrongConstant")
    public void showNoInternet() {
        try {
            noInternetLayout.setVisibility(View.VISIBLE);
            fontsRecycler.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }


    @SuppressLint("WrongConstant")
    public void hideNoInternet() {
        try {
            noInternetLayout.setVisibility(View.GONE);
            fontsRecycler.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }

    /**
     * Parses the font list JSON into allFonts in doInBackground, then starts paging on the main
     * thread in onPostExecute.
     */
    public class FontListTask extends AsyncTask<String, Integer, String> {
        public String jsonText, baseUrl;

        public FontListTask(String jsonStr, String baseUrl) {
            this.jsonText = jsonStr;
            this.baseUrl = baseUrl;
        }

        @SuppressLint("WrongConstant")
        @Override
        public String doInBackground(String... params) {
            try {
                // The Default entry is added before parsing, so it is always the first grid cell
                // and is present even when parsing returns early.
                allFonts.add(new IPhoneMediaLink("Default", "online", "", ""));

                if (jsonText != null) {
                    JSONObject fontObject = new JSONObject(jsonText);
                    JSONArray itemsArray = fontObject.getJSONArray("font_list");
                    // Overwritten in onPostExecute with allFonts.size(), which also counts the
                    // Default entry.
                    totalFonts = itemsArray.length();
                    // A list of one item or fewer ends paging and skips parsing, leaving only the
                    // Default entry to show.
                    if (itemsArray.length() > 1) {
                        isEnd = false;
                    } else {
                        isEnd = true;
                        return null;
                    }
                    for (int j = 0; j < itemsArray.length(); j++) {
                        JSONObject itemObject = itemsArray.getJSONObject(j);
                        String itemName = itemObject.getString("font_name");

                        // Preview and font file paths in the JSON are relative and become full
                        // URLs by prefixing the base URL.
                        String itemUrl = baseUrl + itemObject.getString("font_big_preview");
                        String dataUrl = baseUrl + itemObject.getString("font_file");
                        allFonts.add(new IPhoneMediaLink(itemName, "online",  itemUrl, dataUrl));
                    }
                } else {
                    // A null response body ends paging; the no-internet layout is shown only if
                    // the list is still empty.
                    isEnd = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (allFonts.size() > 0) {
                            } else {
                                showNoInternet();
                            }

                        }
                    });
                }
            } catch (JSONException e) {
                // Malformed JSON or a missing key stops parsing; entries added before the failure
                // remain in allFonts.
                isLoading = false;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (allFonts.size() > 0) {
                        } else {
                            showNoInternet();
                        }
                    }
                });
            }

            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String result) {
            // Runs on the main thread after parsing, so UI updates and the first loadMore are made
            // here.
            isLoading = false;
            if (allFonts.size() == 0) {
                totalFonts = 0;
                showNoInternet();
            } else {
                // Example: a list of 12 fonts gives totalFonts 13 with Default, so loadMore shows
                // 10, and the next scroll shows the last 3.
                totalFonts = allFonts.size();
                loadMore();
            }

            centerProgress.setVisibility(View.GONE);
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Picks the banner loader from the "FontStyleBannner" preference; any other value hides the ad
     * container.
     */
    public final void loadBanner(RelativeLayout adContainerLay) {
        if (prefs.getString("FontStyleBannner", "none").equals("admob")) {
            adHelper.loadAdmobBanner(getApplicationContext(), adContainerLay, AdSize.SMART_BANNER, false);
        } else if (prefs.getString("FontStyleBannner", "none").equals("adx")) {
            adHelper.loadAdxBanner(getApplicationContext(), adContainerLay, AdSize.SMART_BANNER, false);
        } else if (prefs.getString("FontStyleBannner", "none").equals("ad-adx")) {
            // In "ad-adx" mode the stored flag flips on every call, so successive screen opens
            // alternate between the two loaders, starting with loadAdmobBanner when unset.
            if (prefs.getBoolean("FontStyleBannnerAds", true)) {
                prefsEditor.putBoolean("FontStyleBannnerAds", false);
                adHelper.loadAdmobBanner(getApplicationContext(), adContainerLay, AdSize.SMART_BANNER, false);
            } else {
                prefsEditor.putBoolean("FontStyleBannnerAds", true);
                adHelper.loadAdxBanner(getApplicationContext(), adContainerLay, AdSize.SMART_BANNER, false);
            }
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            // With no recognised ad setting the container is emptied and collapsed so it takes no
            // space.
            adContainerLay.setBackgroundColor(Color.TRANSPARENT);
            adContainerLay.removeAllViews();
            adContainerLay.setVisibility(View.GONE);
        }

    }
}
