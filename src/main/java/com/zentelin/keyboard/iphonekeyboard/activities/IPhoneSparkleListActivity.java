/*
 * Shows a five-column grid of sparkle effects that it fetches as JSON from a URL built from a
 * stored base address, and reveals them ten entries at a time. onCreate wires the views, builds
 * the grid through setupRecycler, and then calls loadSparkles. loadSparkles queues a Volley
 * request, and LoadSparklesTask parses the response into items away from the main thread. The
 * task's onPostExecute calls loadMore, which copies the next slice of items into visibleItems, the
 * list the adapter displays; the scroll listener pulls in later slices when the end of the grid
 * comes into view. The loading, allLoaded, loadedCount and totalCount fields are shared by all of
 * these steps and decide when another fetch or slice may start, while a failed or empty result
 * switches to the no-internet panel.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import network.EffectListRequest;
import network.VolleyQueue;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.google.android.gms.ads.AdSize;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneKeyValuePair;
import com.zentelin.keyboard.iphonekeyboard.models.SoundItem;

import java.util.ArrayList;

import app.adapters.SparkleListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ActivityTracker;
import app.util.KeyboardAssets;

public class IPhoneSparkleListActivity extends AppCompatActivity {
    /**
     * Set from the "isFromKb" intent extra; when true, leaving this screen opens
     * KeyboardMainActivity first.
     */
    public boolean fromKeyboard = false;
    /**
     * Static, so one value is shared by every instance; onCreate resets it to false, and
     * onBackPressed refuses to close the screen while it is true.
     */
    public static boolean downloading = false;
    public RecyclerView recyclerView;
    public GridLayoutManager gridLayoutManager;
    public ProgressBar loadingProgress;
    public ProgressBar loadMoreProgress;
    public RelativeLayout refreshLayout, loadMoreLayout, noInternetLayout;
    public ArrayList<IPhoneKeyValuePair> sparkleCards;
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    public SparkleListAdapter sparkleAdapter;
    public AdManager adManager;

    /**
     * totalCount is the size of items once a fetch is parsed, and loadedCount is how many of them
     * loadMore has copied into visibleItems in full slices of ten.
     */
    public int totalCount = 0, loadedCount = 0;
    /**
     * loading is true from the start of loadSparkles until the response is handled, allLoaded
     * stops loadMore once every entry is shown, and firstLoad makes the next fetch show the
     * centered spinner.
     */
    public boolean allLoaded = false, loading = false, firstLoad = true;
    /**
     * items holds every parsed entry; visibleItems is the same list object the adapter receives in
     * setupRecycler, so it must be appended to rather than replaced.
     */
    public ArrayList<SoundItem> items = new ArrayList<>();
    public ArrayList<SoundItem> visibleItems = new ArrayList<>();

    @Override
    public void onBackPressed() {
        // While a download is running the screen stays open and only a toast is shown.
        if (!downloading) {
            if (fromKeyboard) {
                Intent intent = new Intent(this, KeyboardMainActivity.class);
                intent.addFlags(67108864);
                startActivity(intent);
            }
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "Please Wait! Download In Progress", 0).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iphone_activity_sparkle_list);
        // API level 26 leaves the orientation unspecified; every other level locks the screen to
        // portrait.
        setRequestedOrientation(Build.VERSION.SDK_INT == 26 ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        try {
            fromKeyboard = getIntent().getBooleanExtra("isFromKb", false);
        } catch (Exception unused) {
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Clears any value left set by an earlier instance, since the field is static.
        downloading = false;
        preferencesEditor = preferences.edit();
        adManager = new AdManager(getApplicationContext());
        allLoaded = false;
        recyclerView = (RecyclerView) findViewById(R.id.rv_sparkles);
        loadingProgress = (ProgressBar) findViewById(R.id.center_progressbar);
        noInternetLayout = (RelativeLayout) findViewById(R.id.NoInternetlayout);
        refreshLayout = (RelativeLayout) findViewById(R.id.refresh_layout_click);
        loadMoreLayout = (RelativeLayout) findViewById(R.id.load_more_layout);
        loadMoreProgress = (ProgressBar) findViewById(R.id.load_more_progress);
        loadedCount = 0;
        // A retry happens only when a network is available: the next fetch counts as a first load
        // again, the slice counter restarts at zero and items gets a fresh list, and no request is
        // made while the centered spinner shows that one is already running.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                if (AppUtils.isNetworkAvailable(IPhoneSparkleListActivity.this)) {
                    firstLoad = true;
                    loadedCount = 0;
                    items = new ArrayList<>();
                    if (IPhoneSparkleListActivity.this.loadingProgress.getVisibility() != View.VISIBLE) {
                        loadSparkles();
                    }
                }
            }
        });
        // Must run before loadSparkles so that the adapter, the layout manager and both item lists
        // exist when the response arrives.
        setupRecycler();
        if (!allLoaded && !loading) {
            if (AppUtils.isNetworkAvailable(this)) {
                loadSparkles();
            } else {
                showNoInternet();
            }
        }

        // The check runs in a posted Runnable so the layout manager reports positions after the
        // scroll has been laid out. A slice is appended once the last completely visible position
        // reaches the final adapter position and at least one item is completely visible; with 10
        // items shown, position 9 becoming fully visible calls loadMore unless a fetch is running
        // or everything is already shown.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView v, int dx, int dy) {
                super.onScrolled(v, dx, dy);
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        int lastItem, lastVisibleItem, firstVisibleItem;
                        lastItem = gridLayoutManager.getItemCount();
                        lastVisibleItem = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                        firstVisibleItem = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
                        if (lastItem - 1 <= lastVisibleItem && firstVisibleItem >= 0) {
                            if (!loading && !allLoaded) loadMore();
                        }
                    }
                });

            }
        });
        findViewById(R.id.iv_back_sparkle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        setupBanner((RelativeLayout) findViewById(R.id.ad_container));
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Any exception from the splash redirect check is swallowed, so resuming never fails
            // because of it.
            ActivityTracker.redirectToSplashIfNeeded(this);
        } catch (Exception ignored) {
        }
    }

    @SuppressLint("WrongConstant")
    public String loadSparkles() {
        recyclerView.setVisibility(View.VISIBLE);
        showContent();
        if (firstLoad || noInternetLayout.getVisibility() == View.VISIBLE) {
            loadingProgress.setVisibility(View.VISIBLE);
            firstLoad = false;
        }
        loading = true;
        String base = preferences.getString(KeyboardAssets.baseUrl, "");
        String url = base + KeyboardAssets.jsonDir + KeyboardAssets.sparklesFile;
        EffectListRequest request = new EffectListRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                new LoadSparklesTask(response, base).execute(new String[0]);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request ends loading and marks everything as loaded, so scrolling no
                // longer calls loadMore; the no-internet panel appears only when nothing has been
                // parsed yet.
                loadingProgress.setVisibility(View.GONE);
                allLoaded = true;
                loading = false;
                if (items.size() <= 0) {
                    showNoInternet();
                }
            }
        });
        VolleyQueue.getInstance(this).add(request);
        return "";
    }

    @SuppressLint("WrongConstant")
    public void showContent() {
        try {
            noInternetLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Picks the banner source from the "SparkleBanner" preference, which defaults to "none". With
     * "ad-adx" it alternates on each call through the "SparkleBannerAds" flag, which defaults to
     * true: the first call uses loadAdmobBanner and stores false, and the next uses loadAdxBanner
     * and stores true. Any other value empties and hides the banner container.
     */
    public final void setupBanner(RelativeLayout bannerLayout) {
        if (preferences.getString("SparkleBanner", "none").equals("admob")) {
            adManager.loadAdmobBanner(getApplicationContext(), bannerLayout, AdSize.SMART_BANNER, false);
        } else if (preferences.getString("SparkleBanner", "none").equals("adx")) {
            adManager.loadAdxBanner(getApplicationContext(), bannerLayout, AdSize.SMART_BANNER, false);
        } else if (preferences.getString("SparkleBanner", "none").equals("ad-adx")) {
            if (preferences.getBoolean("SparkleBannerAds", true)) {
                preferencesEditor.putBoolean("SparkleBannerAds", false);
                adManager.loadAdmobBanner(getApplicationContext(), bannerLayout, AdSize.SMART_BANNER, false);
            } else {
                preferencesEditor.putBoolean("SparkleBannerAds", true);
                adManager.loadAdxBanner(getApplicationContext(), bannerLayout, AdSize.SMART_BANNER, false);
            }
            preferencesEditor.commit();
            preferencesEditor.apply();
        } else {
            bannerLayout.setBackgroundColor(0);
            bannerLayout.removeAllViews();
            bannerLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("WrongConstant")
    public void setupRecycler() {
        items = new ArrayList<>();
        visibleItems = new ArrayList<>();
        sparkleAdapter = new SparkleListAdapter(this, visibleItems);
        recyclerView.setItemViewCacheSize(10);

        // Five columns, and the lookup gives every position a span of one, so each entry takes a
        // single cell.
        gridLayoutManager = new GridLayoutManager(this, 5, RecyclerView.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(sparkleAdapter);
        // Posted so the scroll to the top happens after the RecyclerView has been laid out with
        // its new adapter.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        });
    }

    /**
     * Copies the next slice of items into visibleItems. With totalCount 25 and loadedCount 0, the
     * first call adds positions 0 to 9 and sets loadedCount to 10, and the second adds 10 to 19.
     * The third call takes the last branch because 30 exceeds 25, adds 20 to 24 and sets
     * allLoaded. A totalCount under ten is copied in one go from position 0. Any exception is
     * swallowed, and entries added before it stay in the list.
     */
    public void loadMore() {
        try {
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);
            int start = visibleItems.size();
            if (totalCount >= 10 && loadedCount + 10 <= totalCount) {
                for (int i = loadedCount; i < loadedCount + 10; i++) {
                    visibleItems.add(items.get(i));
                }
                loadedCount += 10;
            } else if (totalCount < 10) {
                for (int i2 = 0; i2 < totalCount; i2++) {
                    visibleItems.add(items.get(i2));
                }
                allLoaded = true;
            } else {
                for (int i3 = loadedCount; i3 < totalCount; i3++) {
                    visibleItems.add(items.get(i3));
                }
                loadedCount = totalCount;
                allLoaded = true;
            }
            // Only the newly appended range is announced to the adapter, so rows already shown are
            // not rebound.
            if (visibleItems.size() > start) {
                sparkleAdapter.notifyItemRangeInserted(start, visibleItems.size() - start);
            }
            // After one second the last visible cell is rebound and the load-more footer is
            // hidden; if visibleItems is still empty, the footer stays visible.
            new Handler().postDelayed(new Runnable() {
                @Override
                @SuppressLint("WrongConstant")
                public void run() {
                    if (visibleItems.size() != 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sparkleAdapter.notifyItemChanged(visibleItems.size() - 1);
                                loadMoreLayout.setVisibility(View.GONE);
                                loadMoreProgress.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }, 1000);
        } catch (Exception unused) {
        }
    }

    @SuppressLint("WrongConstant")
    public void showNoInternet() {
        try {
            noInternetLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Parses a fetched JSON string into items away from the main thread, then goes on to the first
     * slice on the main thread.
     */
    public class LoadSparklesTask extends AsyncTask<String, Integer, String> {
        public String json, baseUrl;

        public LoadSparklesTask(String json, String baseUrl) {
            this.json = json;
            this.baseUrl = baseUrl;
        }

        @Override
        @SuppressLint("WrongConstant")
        public String doInBackground(String... strArr) {
            try {
                // A blank entry with empty strings is always added first, so items ends up one
                // longer than the JSON array and a successful parse never leaves items empty.
                items.add(new SoundItem("", "", ""));
                if (json != null) {
                    // Each element of "sparkle_list" supplies a name plus preview and file paths,
                    // and the base URL is put in front of both paths. An array of one or zero
                    // elements adds nothing beyond the blank entry and marks the list as fully
                    // loaded.
                    JSONArray jsonArray = new JSONObject(json).getJSONArray("sparkle_list");
                    totalCount = jsonArray.length();
                    if (jsonArray.length() <= 1) {
                        allLoaded = true;
                    } else {
                        allLoaded = false;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jSONObject = jsonArray.getJSONObject(i);
                            String string = jSONObject.getString("sparkle_name");
                            String string2 = baseUrl + jSONObject.getString("sparkle_preview");
                            String string3 = baseUrl + jSONObject.getString("sparkle_file");
                            items.add(new SoundItem(string, string2, string3));
                        }
                    }
                } else {
                    // A null response marks the list as loaded and shows the no-internet panel if
                    // items is still empty.
                    allLoaded = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (items.size() <= 0) {
                                showNoInternet();
                            }
                        }
                    });
                }
            } catch (JSONException unused) {
                // Malformed JSON clears the loading flag; entries parsed before the failure stay
                // in items.
                loading = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (items.size() <= 0) {
                            showNoInternet();
                        }
                    }
                });
            }
            return null;
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onPostExecute(String str) {
            loading = false;
            loadingProgress.setVisibility(View.GONE);
            // An empty items list ends with the no-internet panel instead of a slice.
            if (items.size() == 0) {
                totalCount = 0;
                showNoInternet();
                return;
            }
            // totalCount is recomputed from items, so it counts the leading blank entry: a JSON
            // array of 24 gives 25, which loadMore then reveals as 10, 10 and 5.
            totalCount = items.size();
            loadMore();
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onPreExecute() {
            super.onPreExecute();
        }
    }
}
