/*
 * Shows a five-column grid of falling sound effects read from a JSON file on a server whose base
 * URL is stored in shared preferences. onCreate builds the grid and calls fetchFallingList, whose
 * Volley response is parsed off the main thread by FallingListParseTask into allItems. When
 * parsing ends, totalCount is set and loadMoreItems copies pages of ten into shownItems, the list
 * the adapter displays. A scroll listener asks for further pages when the last cell is fully
 * visible, guarded by isLoading and allLoaded. Failures swap the grid for a no-internet layout
 * whose refresh button restarts the fetch, and back navigation is refused while the static
 * isDownloading flag is set.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import network.EffectListRequest;
import network.VolleyQueue;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneKeyValuePair;
import com.zentelin.keyboard.iphonekeyboard.models.SoundItem;

import java.util.ArrayList;

import app.adapters.FallingSoundAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.KeyboardAssets;
import app.util.ActivityTracker;

public class IPhoneFallingListActivity extends AppCompatActivity {

    public AdManager adLoader;
    public ArrayList<IPhoneKeyValuePair> fallingItems;
    public GridLayoutManager layoutManager;
    public FallingSoundAdapter adapter;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public boolean openedFromKeyboard = false;
    public boolean isFirstLoad = true;
    /**
     * Static, so it is shared by every instance of this activity; onCreate resets it to false.
     */
    public static boolean isDownloading = false;

    //layout
    public RecyclerView recyclerView;
    public RelativeLayout refreshLayout, loadMoreLayout, noInternetLayout;
    public ProgressBar centerProgress, loadMoreProgress;

    //list
    public ArrayList<SoundItem> allItems = new ArrayList<>();
    /**
     * shownItems is the list handed to the adapter and grows page by page from allItems, which
     * holds every parsed entry behind a blank placeholder at index 0.
     */
    public ArrayList<SoundItem> shownItems = new ArrayList<>();
    /**
     * totalCount is the size of allItems once parsing ends, placeholder included; loadedOffset is
     * the index in allItems where the next ten-item page starts.
     */
    public int totalCount = 0, loadedOffset = 0;
    /**
     * Both gate the scroll listener: a page is requested only while no fetch is running and not
     * every item has been shown.
     */
    public boolean allLoaded = false, isLoading = false;

    @Override
    public void onBackPressed() {
        // While a download is marked in progress the activity stays open and only a toast appears.
        if (!isDownloading) {
            // When launched with the isFromKb extra, KeyboardMainActivity is brought back with
            // CLEAR_TOP, which drops activities above an existing instance of it, before this one
            // finishes.
            if (openedFromKeyboard) {
                Intent intent = new Intent(IPhoneFallingListActivity.this, KeyboardMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "Please Wait! Download In Progress", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iphone_activity_falling_list);
        // Only on Android 8.0 (API 26) is orientation left unspecified; every other version is
        // locked to portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // A missing extra yields false, and any exception while reading it is ignored so the
        // default stays.
        try {
            openedFromKeyboard = getIntent().getBooleanExtra("isFromKb", false);
        } catch (Exception e) {
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(IPhoneFallingListActivity.this);
        prefsEditor = prefs.edit();

        adLoader = new AdManager(getApplicationContext());
        // Reset here because the static flag may still hold a value from an earlier instance.
        isDownloading = false;
        allLoaded = false;

        recyclerView = findViewById(R.id.rv_fallings);
        centerProgress = findViewById(R.id.center_progressbar);

        noInternetLayout = findViewById(R.id.NoInternetlayout);
        refreshLayout = findViewById(R.id.refresh_layout_click);
        loadMoreLayout = findViewById(R.id.load_more_layout);
        loadMoreProgress = findViewById(R.id.load_more_progress);
        loadedOffset = 0;
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                // Refresh acts only with a network; it resets paging and allItems so the next
                // fetch starts fresh with the center spinner, and is skipped while that spinner is
                // visible, meaning a fetch is already running.
                if (AppUtils.isNetworkAvailable(IPhoneFallingListActivity.this)) {
                    isFirstLoad = true;
                    loadedOffset = 0;
                    allItems = new ArrayList<>();
                    if (centerProgress.getVisibility() != View.VISIBLE)
                        fetchFallingList();
                }
            }
        });

        setupRecyclerView();

        // Both flags are still false here, so a fetch starts at once when the network is
        // available; otherwise the no-internet layout is shown.
        if (!allLoaded && !isLoading) {
            if (AppUtils.isNetworkAvailable(IPhoneFallingListActivity.this)) {
                fetchFallingList();
            } else {
                showNoInternet();
            }
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Posted so the check runs after the current layout pass, when positions reflect
                // the scroll.
                recyclerView.post(new Runnable() {
                    public void run() {
                        int totalItemCount = layoutManager.getItemCount();
                        int lastVisibleItems = layoutManager.findLastCompletelyVisibleItemPosition();
                        int firstVisibleItems = layoutManager.findFirstCompletelyVisibleItemPosition();

                        // Fires when the last item is fully visible; a first position of -1 (no
                        // fully visible item) blocks it. With 20 items shown, a fully visible
                        // position 19 starts the next page.
                        if (((totalItemCount - 1) <= (lastVisibleItems)) && (firstVisibleItems >= 0)) {
                            if (!isLoading && !allLoaded) {
                                loadMoreItems();
                            }

                        }
                    }
                });
            }
        });

        findViewById(R.id.iv_back_falling).setOnClickListener(v -> onBackPressed());

        final RelativeLayout adContainer = findViewById(R.id.ad_container);
        setupBannerAd(adContainer);

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Any exception from the splash redirect check is swallowed.
            ActivityTracker.redirectToSplashIfNeeded(IPhoneFallingListActivity.this);
        } catch (Exception e) {
        }

    }

    @SuppressLint("WrongConstant")
    public String fetchFallingList() {
        recyclerView.setVisibility(View.VISIBLE);
        hideNoInternet();
        // hideNoInternet runs first, so the spinner here follows isFirstLoad, which is cleared
        // after use and set again by the refresh button.
        if (isFirstLoad || noInternetLayout.getVisibility() == View.VISIBLE) {
            centerProgress.setVisibility(View.VISIBLE);
            isFirstLoad = false;
        }
        isLoading = true;
        final String baseUrl = prefs.getString(KeyboardAssets.baseUrl, "");
        String url = baseUrl + KeyboardAssets.jsonDir + KeyboardAssets.fallingsFile;
        EffectListRequest request = new EffectListRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                // Volley calls this on the main thread, so parsing is handed to an AsyncTask; the
                // base URL travels along to prefix the media paths.
                FallingListParseTask parseTask = new FallingListParseTask(result, baseUrl);
                parseTask.execute();
            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error, paging is marked finished so scrolling stops requesting pages, and the
                // no-internet layout appears only when nothing has been parsed yet.
                centerProgress.setVisibility(View.GONE);
                allLoaded = true;
                isLoading = false;
                if (allItems.size() > 0) {
                } else {
                    showNoInternet();
                }
            }
        });
        VolleyQueue.getInstance(IPhoneFallingListActivity.this).addToRequestQueue(request);
        // Always returns an empty string; results arrive through the listeners above.
        return "";
    }

    @SuppressLint("WrongConstant")
    public void hideNoInternet() {
        try {
            noInternetLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    public final void setupBannerAd(final RelativeLayout adContainer) {
        // The FallingBanner preference picks the ad network; any other value, including the
        // default none, hides the container.
        if (prefs.getString("FallingBanner", "none").equals("admob"))
            adLoader.loadAdmobNative(getApplicationContext(), IPhoneFallingListActivity.this, adContainer, true);
        else if (prefs.getString("FallingBanner", "none").equals("adx"))
            adLoader.loadAdxNative(getApplicationContext(), IPhoneFallingListActivity.this, adContainer, true);
        else if (prefs.getString("FallingBanner", "none").equals("ad-adx")) {
            // ad-adx alternates networks per visit: FallingBannerAds starts true, so the first
            // visit loads AdMob and flips it, the next loads AdX and flips it back.
            if (prefs.getBoolean("FallingBannerAds", true)) {
                prefsEditor.putBoolean("FallingBannerAds", false);
                adLoader.loadAdmobNative(getApplicationContext(), IPhoneFallingListActivity.this, adContainer, true);
            } else {
                prefsEditor.putBoolean("FallingBannerAds", true);
                adLoader.loadAdxNative(getApplicationContext(), IPhoneFallingListActivity.this, adContainer, true);
            }
            // commit writes the flipped flag synchronously before apply is called.
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            adContainer.setBackgroundColor(Color.TRANSPARENT);
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }
    }

    public void setupRecyclerView() {
        // Both lists are replaced, binding the adapter to this shownItems instance, which
        // loadMoreItems then appends to in place.
        allItems = new ArrayList<SoundItem>();
        shownItems = new ArrayList<SoundItem>();
        adapter = new FallingSoundAdapter(IPhoneFallingListActivity.this, shownItems);
        recyclerView.setItemViewCacheSize(10);
        // Five columns, each item taking one span.
        layoutManager = new GridLayoutManager(this, 5, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Posted so the scroll to the top runs once the list is laid out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        });
    }

    /**
     * Moves the next page from allItems into shownItems and shows the load-more indicator for
     * about a second. With totalCount 25, successive calls add indexes 0-9, 10-19, then 20-24,
     * leaving loadedOffset at 25 and allLoaded true. Below ten items the whole list is added at
     * once from index 0. Any exception, such as an index past the end of allItems, is swallowed.
     */
    public void loadMoreItems() {
        try {

            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);
            // Captured before appending so notifyItemRangeInserted covers exactly the new block.
            final int start = shownItems.size();

            if (totalCount < 10) {
                for (int i = 0; i < totalCount; i++) {
                    shownItems.add(allItems.get(i));
                }
                allLoaded = true;
            } else if (loadedOffset + 10 <= totalCount) {
                for (int i = loadedOffset; i < loadedOffset + 10; i++) {
                    shownItems.add(allItems.get(i));
                }
                loadedOffset = loadedOffset + 10;
            } else {
                for (int i = loadedOffset; i < totalCount; i++) {
                    shownItems.add(allItems.get(i));
                }
                loadedOffset = totalCount;
                allLoaded = true;
            }
            adapter.notifyItemRangeInserted(start, shownItems.size() - start);


            // Handler() binds to the calling thread's looper; after 1000 ms the last cell is
            // redrawn and the indicator hidden, but only if something has been shown.
            new Handler().postDelayed(new Runnable() {
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    if (shownItems.size() != 0) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemChanged(shownItems.size() - 1);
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

    @SuppressLint("WrongConstant")
    public void showNoInternet() {
        try {
            // Grid and no-internet layout are shown alternately; hideNoInternet reverses this.
            noInternetLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Parses the response into allItems on a background thread, then on the main thread sets
     * totalCount and shows the first page.
     */
    public class FallingListParseTask extends AsyncTask<String, Integer, String> {
        public String json, baseUrl;

        public FallingListParseTask(String json, String baseUrl) {
            this.json = json;
            this.baseUrl = baseUrl;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String result) {

            // totalCount from the JSON array length is overwritten here with allItems.size(),
            // which counts the placeholder: an array of 24 entries gives 25.
            isLoading = false;
            centerProgress.setVisibility(View.GONE);
            // With no items the grid is replaced by the no-internet layout; otherwise the first
            // page is shown.
            if (allItems.size() == 0) {
                totalCount = 0;
                showNoInternet();
            } else {
                totalCount = allItems.size();
                loadMoreItems();
            }

        }

        @SuppressLint("WrongConstant")
        @Override
        public String doInBackground(String... params) {
            try {
                // leading placeholder entry
                allItems.add(new SoundItem("", "", ""));

                // The placeholder added above means real entries start at index 1 of allItems.
                if (json != null) {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonMainArr = jsonObject.getJSONArray("falling_list");


                    // An array with zero or one entries ends parsing early with allLoaded set,
                    // leaving only the placeholder.
                    totalCount = jsonMainArr.length();
                    if (jsonMainArr.length() <= 1) {
                        allLoaded = true;
                        return null;
                    }
                    allLoaded = false;
                    for (int j = 0; j < jsonMainArr.length(); j++) {

                        JSONObject second = jsonMainArr.getJSONObject(j);
                        String name = second.getString("falling_name");
                        // Preview and sound paths are relative and get the base URL prefixed; a
                        // missing key makes getString throw JSONException, keeping the entries
                        // added before it.
                        String preview = baseUrl + second.getString("falling_preview");
                        String sound = baseUrl + second.getString("falling_file");

                        allItems.add(new SoundItem(name, preview, sound));
                    }

                } else {
                    // A null response marks the list finished; the view check is posted to the
                    // main thread because this runs on a worker thread.
                    allLoaded = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (allItems.size() > 0) {

                            } else {
                                showNoInternet();
                            }

                        }
                    });
                }
            } catch (JSONException e) {
                // onPostExecute still runs after this, since the exception is caught and
                // doInBackground returns normally.
                isLoading = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (allItems.size() > 0) {

                        } else {
                            showNoInternet();
                        }

                    }
                });
            }
            return null;
        }
    }
}
