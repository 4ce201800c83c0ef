/*
 * Lists downloadable keyboard effects in a five-column grid, fetched as JSON from a URL built from
 * a stored base path. loadEffects sends a Volley request, and its response is parsed on a worker
 * thread by EffectListLoader into effects. loadMoreEffects then copies pages of ten into
 * visibleEffects, the list the adapter shows, each time the scroll listener finds the last item
 * fully visible. isLoading and allLoaded gate further requests, while totalEffects and loadedCount
 * track paging. The static isDownloading flag blocks back navigation while it is set. A banner ad
 * is loaded into the bottom container according to the "EffectBanner" preference.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import network.EffectListRequest;
import network.VolleyQueue;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdSize;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.models.EffectItem;

import storage.ThemePaths;

import java.io.File;
import java.util.ArrayList;

import app.adapters.EffectListAdapter3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.KeyboardAssets;
import app.util.ActivityTracker;

public class IPhoneEffectListActivity extends Activity {
    
    /**
     * True when the activity is launched with "isFromKb"; going back then reopens
     * KeyboardMainActivity.
     */
    public boolean returnToKeyboard = false;

    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Static, so it is shared across instances; each onCreate resets it to false.
     */
    public static boolean isDownloading = false;

    /**
     * Size of effects after parsing, including the blank placeholder; it is the upper bound for
     * paging.
     */
    public int totalEffects = 0;
    /**
     * Index in effects of the next item to page in; only the ten-item and final-page branches
     * advance it.
     */
    public int loadedCount = 0;
    /**
     * Set once no more pages remain. It is also set when the request fails, which stops the scroll
     * listener from paging.
     */
    public boolean allLoaded = false;
    public boolean isLoading = false;
    /**
     * Makes the centred spinner appear only on the first load; later pages use the footer spinner.
     */
    public boolean firstLoad = true;

    public RecyclerView recyclerView;
    public ProgressBar centerProgress;
    public ProgressBar loadMoreProgress;
    public RelativeLayout noInternetLayout;
    public RelativeLayout refreshLayout;
    public RelativeLayout loadMoreLayout;
    public ImageView backButton;

    /**
     * Full parsed list. Index 0 is a blank EffectItem that is added before any JSON entries.
     */
    public ArrayList<EffectItem> effects = new ArrayList<>();
    /**
     * The list handed to the adapter. It only grows by appends, each followed by
     * notifyItemRangeInserted.
     */
    public ArrayList<EffectItem> visibleEffects = new ArrayList<>();

    public EffectListAdapter3 effectAdapter;
    public GridLayoutManager layoutManager;

    public AdManager adHelper;

    @Override
    public void onBackPressed() {
        // While a download runs, back only shows a toast; otherwise the activity returns to the
        // keyboard screen if needed and finishes.
        if (!isDownloading) {
            if (returnToKeyboard) {
                Intent myIntent = new Intent(IPhoneEffectListActivity.this, KeyboardMainActivity.class);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
            }
            finish();
            return;
        }
        Toast.makeText(getApplicationContext(), "Please Wait! Download In Progress", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(Build.VERSION.SDK_INT == 26 ? -1 : 1);
        setContentView(R.layout.iphone_activity_effect);
        isDownloading = false;

        try {
            returnToKeyboard = getIntent().getBooleanExtra("isFromKb", false);
        } catch (Exception e) {
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        adHelper = new AdManager(getApplicationContext());

        allLoaded = false;
        recyclerView = findViewById(R.id.gv_effects);
        centerProgress = findViewById(R.id.center_progressbar);
        noInternetLayout = findViewById(R.id.NoInternetlayout);
        refreshLayout = findViewById(R.id.refresh_layout_click);
        loadMoreLayout = findViewById(R.id.load_more_layout);
        loadMoreProgress = findViewById(R.id.load_more_progress);
        backButton = findViewById(R.id.iv_back_effect);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Refresh resets paging state and fetches again, but only when online and when the centred
        // spinner is not already showing, so a load in progress is not duplicated.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                    firstLoad = true;
                    loadedCount = 0;
                    effects = new ArrayList<>();
                    if (centerProgress.getVisibility() != View.VISIBLE) {
                        loadEffects();
                    }
                }
            }
        });

        setupRecyclerView();
        // Fetches at once when online; otherwise it shows the no-internet layout with its refresh
        // button.
        if (!allLoaded && !isLoading) {
            if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                loadEffects();
            } else {
                showNoInternet();
            }
        }

        // Load the next page once the end of the list is fully visible.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Posting defers the check until after layout, so the counts reflect the current
                // scroll position.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int totalItemCount = layoutManager.getItemCount();
                        int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                        int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                        // Example: with 20 items and position 19 fully visible, 19 <= 19 triggers
                        // the next page. findFirstCompletelyVisibleItemPosition returns -1 when no
                        // item is fully visible, so an empty list (0 - 1 <= -1) is kept from
                        // paging by the second test.
                        if (totalItemCount - 1 <= lastVisibleItem && firstVisibleItem >= 0) {
                            if (!isLoading && !allLoaded) {
                                loadMoreEffects();
                            }
                        }

                    }
                });
            }
        });
        RelativeLayout adContainer = findViewById(R.id.ad_container);
        loadBannerAd(adContainer);
    }

    @SuppressLint("WrongConstant")
    public String loadEffects() {
        recyclerView.setVisibility(View.VISIBLE);
        showEffectList();

        // The centred spinner shows on the first load or when recovering from the no-internet
        // screen.
        if (firstLoad || noInternetLayout.getVisibility() == View.VISIBLE) {
            centerProgress.setVisibility(View.VISIBLE);
            firstLoad = false;
        }
        isLoading = true;

        String appLibBasePath = prefs.getString(KeyboardAssets.baseUrl, "");
        String url = appLibBasePath + KeyboardAssets.jsonDir + KeyboardAssets.effectsFile;

        EffectListRequest request = new EffectListRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The same base path is passed on as the prefix for each effect's preview
                        // and zip paths.
                        new EffectListLoader(response, appLibBasePath).execute();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                centerProgress.setVisibility(View.GONE);
                allLoaded = true;
                if (effects.size() <= 0) {
                    showNoInternet();
                }
            }
        });

        VolleyQueue.getInstance(getApplicationContext()).add(request);
        return "";
    }



    /**
     * AsyncTask that fills the outer activity's effects, totalEffects and allLoaded fields.
     * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
     * thread.
     */
    public class EffectListLoader extends AsyncTask<String, Integer, String> {
        public String jsonData;
        public String baseUrl;

        public EffectListLoader(String jsonData, String baseUrl) {
            this.jsonData = jsonData;
            this.baseUrl = baseUrl;
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onPreExecute() {
            super.onPreExecute();
            File effectDir = new File(ThemePaths.getEffectPath());
            if (!effectDir.exists()) {
                // mkdir creates only the last path segment, so the parent folder must already
                // exist.
                effectDir.mkdir();
            }
        }

        @Override
        @SuppressLint("WrongConstant")
        public String doInBackground(String... args) {
            try {
                // The placeholder is added before parsing, so it counts toward totalEffects in
                // onPostExecute and is paged in like the other items.
                effects.add(new EffectItem("", "", "", ""));
                if (jsonData != null) {

                    JSONObject root = new JSONObject(jsonData);

                    JSONArray effectArray = root.getJSONArray("effect_list");
                    // This count is overwritten in onPostExecute with effects.size().
                    totalEffects = effectArray.length();

                    // An array with 0 or 1 entries adds no items, leaving only the placeholder.
                    // Example: with one entry, effects.size() is 1, so onPostExecute pages in just
                    // the blank item and marks everything loaded.
                    if (effectArray.length() <= 1) {
                        allLoaded = true;
                    } else {
                        allLoaded = false;
                        for (int i = 0; i < effectArray.length(); i++) {

                            JSONObject obj = effectArray.getJSONObject(i);
                            String id = obj.getString("eff_id");
                            String name = obj.getString("eff_name");
                            // Preview and zip paths from the JSON are appended to baseUrl.
                            String preview = baseUrl + obj.getString("eff_preview");
                            String zip = baseUrl + obj.getString("eff_zippath");

                            effects.add(new EffectItem(id, name, preview, zip));
                        }
                    }
                } else {
                    allLoaded = true;
                    // doInBackground runs on a worker thread, so the no-internet check is handed
                    // to the UI thread; the JSON failure path below does the same.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (effects.size() <= 0) {
                                showNoInternet();
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (effects.size() <= 0) {
                            showNoInternet();
                        }
                    }
                });
            }
            return null;
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onPostExecute(String result) {
            // Example: 25 parsed entries plus the placeholder give totalEffects 26, and the first
            // loadMoreEffects call shows positions 0 to 9.
            isLoading = false;
            centerProgress.setVisibility(View.GONE);

            if (effects.size() == 0) {
                totalEffects = 0;
                showNoInternet();
                return;
            } else {
                totalEffects = effects.size();
                loadMoreEffects();
            }
        }
    }

    @SuppressLint("WrongConstant")
    public void showEffectList() {
        try {
            noInternetLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    @SuppressLint("WrongConstant")
    public void showNoInternet() {
        try {
            noInternetLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Picks the banner network from "EffectBanner" (default "none"). In "ad-adx" mode the flag
     * defaults to true, so the first call loads AdMob and stores false, and the next call loads
     * Adx. Any unknown value clears and hides the container.
     */
    public final void loadBannerAd(RelativeLayout container) {
        if (prefs.getString("EffectBanner", "none").equals("admob")) {
            adHelper.loadAdmobBanner(getApplicationContext(), container, AdSize.SMART_BANNER, false);
        } else if (prefs.getString("EffectBanner", "none").equals("adx")) {
            adHelper.loadAdxBanner(getApplicationContext(), container, AdSize.SMART_BANNER, false);
        } else if (prefs.getString("EffectBanner", "none").equals("ad-adx")) {
            // Alternate between the two networks on each call.
            if (prefs.getBoolean("EffectBannerAds", true)) {
                prefsEditor.putBoolean("EffectBannerAds", false);
                adHelper.loadAdmobBanner(getApplicationContext(), container, AdSize.SMART_BANNER, false);
            } else {
                prefsEditor.putBoolean("EffectBannerAds", true);
                adHelper.loadAdxBanner(getApplicationContext(), container, AdSize.SMART_BANNER, false);
            }
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            container.setBackgroundColor(0);
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Resets both lists and binds the adapter to visibleEffects; loadMoreEffects later appends to
     * that list and notifies this adapter.
     */
    public void setupRecyclerView() {
        effects = new ArrayList<>();
        visibleEffects = new ArrayList<>();
        effectAdapter = new EffectListAdapter3(this, visibleEffects);
        // Keeps up to 10 off-screen item views ready for reuse.
        recyclerView.setItemViewCacheSize(10);
        // 5 spans, vertical orientation (1), not reversed. Every item spans one column, so each
        // row holds five items.
        layoutManager = new GridLayoutManager(getApplicationContext(), 5, 1, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(effectAdapter);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the scroll to the top runs after the first layout pass.
                recyclerView.scrollToPosition(0);
            }
        });
    }

    // Moves the next page of up to 10 effects into the visible list.
    public void loadMoreEffects() {
        try {
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);
            int startSize = visibleEffects.size();
            // Fewer than ten effects are all shown at once. Example: totalEffects 26 pages as 0–9
            // and 10–19 (loadedCount 20), then 20–25, which sets loadedCount to 26 and allLoaded.
            if (totalEffects < 10) {
                for (int i = 0; i < totalEffects; i++) {

                    visibleEffects.add(effects.get(i));
                }
                allLoaded = true;
            } else if (loadedCount + 10 <= totalEffects) {

                for (int i = loadedCount; i < loadedCount + 10; i++) {

                    visibleEffects.add(effects.get(i));
                }
                loadedCount += 10;
            } else {
                for (int i = loadedCount; i < totalEffects; i++) {

                    visibleEffects.add(effects.get(i));
                }
                loadedCount = totalEffects;
                allLoaded = true;
            }
            // Only the newly appended range is announced to the adapter.
            if (visibleEffects.size() > startSize) {
                effectAdapter.notifyItemRangeInserted(startSize, visibleEffects.size() - startSize);
            }
            // After one second, the footer spinner is hidden and the last item is refreshed.
            new Handler().postDelayed(new Runnable() {
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    if (visibleEffects.size() != 0) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                effectAdapter.notifyItemChanged(visibleEffects.size() - 1);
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

    @Override
    public void onResume() {
        super.onResume();
        try {
            ActivityTracker.redirectToSplashIfNeeded(this);
        } catch (Exception e) {
        }
    }
}
