/*
 * Shows a grid of downloadable animations fetched as a JSON list from a server whose base URL
 * comes from shared preferences. fetchAnimations queues a Volley request, and AnimationListLoader
 * parses the response in the background into allItems. loadNextPage then copies pages of ten into
 * visibleItems, the list the adapter displays. The fields loading, allLoaded, loadedOffset and
 * itemTotal are shared by the scroll listener, the loader and the pager, and they decide whether
 * another page or fetch may start. When a failure leaves nothing loaded, a no-internet layout
 * replaces the grid, and its refresh area restarts the fetch.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import network.EffectListRequest;
import network.VolleyQueue;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.models.SoundItem;

import app.adapters.AnimationListAdapter;
import app.util.ActivityTracker;
import app.util.KeyboardAssets;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IPhoneAnimationListActivity extends AppCompatActivity {

    public SharedPreferences preferences;
    public SharedPreferences.Editor prefsEditor;

    /**
     * Set from the isFromKb intent extra; when true, leaving this screen opens
     * KeyboardMainActivity before finishing.
     */
    public boolean fromKeyboard = false;
    /**
     * Makes the next fetch show the centered spinner; it is cleared once that spinner is shown and
     * set again by the refresh click.
     */
    public boolean firstLoad = true;
    public AdManager adHelper;

    /**
     * allItems holds every parsed entry, with a blank placeholder at index 0; visibleItems is the
     * paged-in prefix and is the same list instance the adapter was built with.
     */
    public ArrayList<SoundItem> allItems = new ArrayList<>();
    public ArrayList<SoundItem> visibleItems = new ArrayList<>();
    public RecyclerView recyclerView;
    public AnimationListAdapter adapter;
    public ProgressBar loadMoreProgress, centerProgress;
    public RelativeLayout loadMoreLayout, noInternetLayout, refreshLayout;
    public GridLayoutManager layoutManager;

    /**
     * itemTotal is the size of allItems after parsing, placeholder included, and loadedOffset is
     * the index of the next item to page in.
     */
    public int itemTotal = 0, loadedOffset = 0;
    /**
     * loading blocks new pages while a fetch is running; allLoaded stops paging once the last page
     * is shown or a fetch fails.
     */
    public boolean allLoaded = false, loading = false;
    /**
     * Static, so it is shared by every instance of this activity; while true, back navigation is
     * refused with a toast, and onCreate resets it to false.
     */
    public static boolean isDownloading = false;

    @Override
    public void onBackPressed() {
        if (!isDownloading) {
            if (fromKeyboard) {
                Intent i = new Intent(this, KeyboardMainActivity.class);
                // CLEAR_TOP brings an existing KeyboardMainActivity to the front and removes the
                // activities above it.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
            finish();
        } else
            Toast.makeText(getApplicationContext(), "Please Wait! Download In Progress", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iphone_activity_animation_list);
        // On API level 26 the orientation is left unspecified; every other level locks the screen
        // to portrait.
        if (Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // If reading the extra throws, fromKeyboard keeps its false default.
        try {
            fromKeyboard = getIntent().getBooleanExtra("isFromKb", false);
        } catch (Exception ignored) {
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        isDownloading = false;
        prefsEditor = preferences.edit();
        adHelper = new AdManager(getApplicationContext());
        allLoaded = false;

        recyclerView = findViewById(R.id.rv_anims);
        centerProgress = findViewById(R.id.center_progressbar);
        noInternetLayout = findViewById(R.id.NoInternetlayout);
        refreshLayout = findViewById(R.id.refresh_layout_click);
        loadMoreLayout = findViewById(R.id.load_more_layout);
        loadMoreProgress = findViewById(R.id.load_more_progress);
        loadedOffset = 0;
        // The refresh area restarts loading from offset 0 with a new allItems list, but only while
        // the network is reported available.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                if (AppUtils.isNetworkAvailable(IPhoneAnimationListActivity.this)) {
                    firstLoad = true;
                    loadedOffset = 0;
                    allItems = new ArrayList<SoundItem>();
                    // A visible center spinner means a first fetch is already running, so no
                    // second request is queued.
                    if (centerProgress.getVisibility() != View.VISIBLE)
                        fetchAnimations();
                }
            }
        });
        // Must run before the first fetch, because it replaces allItems and visibleItems and binds
        // the adapter to the new visibleItems list.
        setupRecycler();
        if (!allLoaded && loading == false) {
            if (AppUtils.isNetworkAvailable(this))
                fetchAnimations();
            else
                showNoInternet();
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Posted so the positions are read after the current layout pass. A page loads
                // when the last fully visible position reaches the final item and at least one
                // item is fully shown. For example, with 20 items, a last fully visible position
                // of 19 meets 20 - 1.
                recyclerView.post(new Runnable() {
                    public void run() {
                        int totalItemCount = layoutManager.getItemCount();
                        int visibleItemCount = layoutManager.findLastCompletelyVisibleItemPosition();
                        int firstItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                        if (totalItemCount - 1 <= visibleItemCount && firstItemPosition >= 0) {
                            if (!loading && !allLoaded)
                                loadNextPage();
                        }
                    }
                });
            }
        });
        findViewById(R.id.iv_back_anim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        loadAdBanner(findViewById(R.id.ad_container));

     }


    @Override
    public void onResume() {
        super.onResume();
        try
        {
            ActivityTracker.redirectToSplashIfNeeded(this);
        }catch (Exception ignored)
        {

        }

    }

    @SuppressLint("WrongConstant")
    public String fetchAnimations() {
        recyclerView.setVisibility(View.VISIBLE);
        showRecyclerView();
        // The center spinner appears only on a first load or when recovering from the no-internet
        // screen; later pages use the bottom load-more spinner instead.
        if (firstLoad || noInternetLayout.getVisibility() == View.VISIBLE) {
            centerProgress.setVisibility(View.VISIBLE);
            firstLoad = false;
        }
        loading = true;

        // With no base URL preference, the URL is made of only the two KeyboardAssets parts.
        final String baseUrl = preferences.getString(KeyboardAssets.baseUrl, "");
        final String url = baseUrl + KeyboardAssets.jsonDir+KeyboardAssets.animationsFile;

        EffectListRequest jsonRequest = new EffectListRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Parsing moves to a background AsyncTask, which receives the base URL so the
                // relative preview and file paths become full URLs.
                new AnimationListLoader(response, baseUrl).execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                centerProgress.setVisibility(View.GONE);
                // Marking everything loaded stops the scroll listener from requesting more pages
                // after a failure; the no-internet view appears only if nothing was loaded
                // earlier.
                allLoaded = true;
                loading = false;
                if (allItems.size() <= 0)
                    showNoInternet();
            }
        });

        VolleyQueue.getInstance(this).add(jsonRequest);

        // Always returns an empty string; the method is used for its side effects.
        return "";
    }

    @SuppressLint("WrongConstant")
    public void showRecyclerView() {
        try {
            noInternetLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    public final void loadAdBanner(RelativeLayout ad_container) {

        // The AnimationBanner preference selects the ad source: admob, adx, or ad-adx to alternate
        // between them. Any other value, or a missing key, hides and empties the container.
        if (preferences.getString("AnimationBanner", "none").equals("admob")) {
            adHelper.loadAdmobNative(getApplicationContext(), this, ad_container, true);
        } else if (preferences.getString("AnimationBanner", "none").equals("adx")) {
            adHelper.loadAdxNative(getApplicationContext(), this, ad_container,true);
        } else if (preferences.getString("AnimationBanner", "none").equals("ad-adx")) {
            // Alternates between the two ad sources on each visit
            if (preferences.getBoolean("AnimationBannerAds",true)) {
                prefsEditor.putBoolean("AnimationBannerAds", false);
                adHelper.loadAdmobNative(getApplicationContext(), this, ad_container, true);
            } else {
                prefsEditor.putBoolean("AnimationBannerAds", true);
                adHelper.loadAdxNative(getApplicationContext(), this, ad_container, true);
            }

            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            ad_container.setBackgroundColor(Color.TRANSPARENT);
            ad_container.removeAllViews();
            ad_container.setVisibility(View.GONE);
        }

    }

    /**
     * Parses the fetched JSON text off the main thread into allItems, then on the main thread
     * hands the result to loadNextPage.
     */
    public class AnimationListLoader extends AsyncTask<String, Integer, String> {
        public String jsonData, baseUrl;

        public AnimationListLoader(String data, String base) {
            jsonData = data;
            baseUrl = base;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressLint("WrongConstant")
        public String doInBackground(String... arg0) {
            try {
                // Leading placeholder entry at position 0
                allItems.add(new SoundItem("", "", ""));
                if (jsonData != null) {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    JSONArray wallpapers = jsonObject.getJSONArray("anim_list");
                    itemTotal = wallpapers.length();
                    // More than one entry counts as a list to page through. With zero or one
                    // entry, everything is marked loaded and parsing stops, leaving just the
                    // placeholder, which onPostExecute then shows as a one-item page.
                    if (wallpapers.length() > 1)
                        allLoaded = false;
                    else {
                        allLoaded = true;
                        return null;
                    }
                    for (int i = 0; i < wallpapers.length(); i++) {
                        JSONObject obj = wallpapers.getJSONObject(i);
                        String name = obj.getString("anim_name");
                        // Preview and file paths in the JSON are relative and get the base URL
                        // prepended.
                        String previewUrl = baseUrl + obj.getString("anim_preview");
                        String fileUrl = baseUrl + obj.getString("anim_file");
                        allItems.add(new SoundItem(name, previewUrl, fileUrl));
                    }
                } else {
                    allLoaded = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (allItems.size() <= 0)
                                showNoInternet();

                        }
                    });
                }

            } catch (JSONException e) {
                // On malformed JSON only the loading flag is cleared here; allItems keeps whatever
                // entries were added before the error.
                loading = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (allItems.size() <= 0)
                            showNoInternet();
                    }
                });

            }
            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String strFromDoInBg) {
            loading = false;
            centerProgress.setVisibility(View.GONE);
            if (allItems.size() == 0) {
                itemTotal = 0;
                showNoInternet();
            } else {
                // itemTotal becomes the full list size including the placeholder; for example, 25
                // parsed entries give itemTotal 26.
                itemTotal = allItems.size();
                loadNextPage();
            }
        }
    }

    /**
     * Builds a five-column vertical grid in which every position, including the placeholder at 0,
     * spans one column. The scroll to position 0 is posted so that it runs after the first layout.
     */
    public void setupRecycler() {
        allItems = new ArrayList<>();
        visibleItems = new ArrayList<>();
        adapter = new AnimationListAdapter(this, visibleItems);
        recyclerView.setItemViewCacheSize(10);
        layoutManager = new GridLayoutManager(this, 5, RecyclerView.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                if (pos == 0)
                    return 1;
                else
                    return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        });
    }

    // Moves the next page of up to 10 items into the visible list
    public void loadNextPage() {
        try {
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);
            // With itemTotal 26, successive calls take indices 0-9 and then 10-19. On the third
            // call 20 + 10 exceeds 26, so the else branch adds 20-25, sets loadedOffset to 26 and
            // marks allLoaded. Below ten items, a single call adds everything from index 0.
            if (itemTotal >= 10) {
                if (loadedOffset + 10 <= itemTotal) {
                    for (int i = loadedOffset; i < loadedOffset + 10; i++) {
                        visibleItems.add(allItems.get(i));
                    }
                    loadedOffset = loadedOffset + 10;
                } else {
                    for (int i = loadedOffset; i < itemTotal; i++) {
                        visibleItems.add(allItems.get(i));
                    }
                    loadedOffset = itemTotal;
                    allLoaded = true;
                }
            } else {
                for (int i = 0; i < itemTotal; i++) {
                    visibleItems.add(allItems.get(i));
                }
                allLoaded = true;
            }


            // This Handler uses the calling thread's looper. One second later the adapter is
            // notified and the load-more views are hidden, but only if visibleItems holds
            // something.
            new Handler().postDelayed(new Runnable() {
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    if (visibleItems.size() != 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                adapter.notifyDataSetChanged();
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
            // Swaps the grid for the no-internet layout; any exception from the views is ignored.
            noInternetLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

}
