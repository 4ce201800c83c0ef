/*
 * Shows a two-column grid of GIF backgrounds listed in a remote JSON file and fills it page by
 * page. onCreate wires the views, loads a native ad and calls fetchGifs when the network is up.
 * fetchGifs queues a Volley request, and LoadGifsTask parses the response off the main thread into
 * allItems. onPostExecute then sets totalCount and calls loadMoreItems, which copies pages of 15
 * from allItems into displayedItems, the list the adapter draws. A scroll listener calls
 * loadMoreItems again at the bottom while isLoading and isAllLoaded are both false.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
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
import com.zentelin.keyboard.iphonekeyboard.models.GifBackground;

import storage.ThemePaths;

import java.io.File;
import java.util.ArrayList;

import app.adapters.GifBackgroundAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.KeyboardAssets;
import app.util.ActivityTracker;

public class IPhoneGifBackgroundsActivity extends AppCompatActivity {
    /**
     * Static, so its value is shared by every instance of the activity; while true, onBackPressed
     * refuses to close the screen.
     */
    public static boolean isDownloading = false;
    public AppCompatImageView backButton;
    public AdManager adManager;
    public RecyclerView gifRecyclerView;
    public static GifBackgroundAdapter gifAdapter;
    public RelativeLayout noInternetLayout, loadMoreLayout, refreshLayout;
    /**
     * totalCount is the number of parsed items and loadedCount the number already copied into
     * displayedItems; loadedCount only advances on the 15-per-page path of loadMoreItems.
     */
    public int totalCount = 0;
    public int loadedCount = 0;
    public boolean isAllLoaded = false;
    public boolean isLoading = false;
    public boolean isFirstLoad = true;
    public ArrayList<GifBackground> allItems = new ArrayList<>();
    /**
     * displayedItems is the list object handed to the adapter in setupRecyclerView, so paging adds
     * to it in place and reports the inserted range to the adapter.
     */
    public ArrayList<GifBackground> displayedItems = new ArrayList<>();
    public GridLayoutManager gridLayoutManager;
    public ProgressBar centerProgressBar, loadMoreProgress;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    @Override
    public void onBackPressed() {
        if (!isDownloading) {
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "Please Wait! Download In Progress!",Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }


        setContentView(R.layout.iphone_activity_gif_backgrounds);
        // Reset on each creation because the static value outlives any earlier instance.
        isDownloading = false;

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        adManager = new AdManager(getApplicationContext());
        RelativeLayout mainNativeAdContainer = findViewById(R.id.ad_container);

        // Runs after preferences and editor are set, since loadNativeAd reads and writes both.
        loadNativeAd(mainNativeAdContainer);

        backButton = findViewById(R.id.iv_gif_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        isAllLoaded = false;
        gifRecyclerView = findViewById(R.id.gv_gifs);
        noInternetLayout = findViewById(R.id.NoInternetlayout);
        refreshLayout = findViewById(R.id.refresh_layout_click);
        centerProgressBar = findViewById(R.id.center_progressbar);
        loadMoreLayout = findViewById(R.id.load_more_layout);
        loadMoreProgress = findViewById(R.id.load_more_progress);
        this.loadedCount = 0;

        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(IPhoneGifBackgroundsActivity.this)) {
                    // Setting isFirstLoad makes fetchGifs show the centre spinner again; a visible
                    // spinner means a load is already running, so no second request is queued.
                    isFirstLoad = true;
                    loadedCount = 0;
                    allItems = new ArrayList<GifBackground>();
                    if (centerProgressBar.getVisibility() != View.VISIBLE) {
                        fetchGifs();
                    }
                }
            }
        });

        // Setup RecyclerView with GridLayoutManager
        setupRecyclerView();
        if (!isAllLoaded && !isLoading) {
            if (AppUtils.isNetworkAvailable(IPhoneGifBackgroundsActivity.this)) {
                fetchGifs();
            } else {
                showNoInternet();
            }
        }

        // Add scroll listener for load more functionality
        gifRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Posted so the completely-visible positions are read after the current layout
                // pass has finished.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int totalItemCount = gridLayoutManager.getItemCount();
                        int lastVisibleItem = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                        int firstVisibleItem = gridLayoutManager.findFirstCompletelyVisibleItemPosition();

                        // Fires when the last item is completely visible; for 15 items that means
                        // lastVisibleItem is 14. firstVisibleItem is -1 when nothing is laid out,
                        // so an empty grid never triggers paging.
                        if (totalItemCount - 1 <= lastVisibleItem && firstVisibleItem >= 0 && !isLoading && !isAllLoaded) {
                            // User has scrolled to the bottom, load more items
                            loadMoreItems();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Any exception from the redirect check is swallowed, so the screen stays open.
            ActivityTracker.redirectToSplashIfNeeded(this);
        } catch (Exception ignored) {
        }
    }

    @SuppressLint("WrongConstant")
    public String fetchGifs() {
        gifRecyclerView.setVisibility(View.VISIBLE);
        hideNoInternet();

        // The centre spinner is shown only for the first load or when recovering from the
        // no-internet state; later fetches rely on the load-more footer.
        if (isFirstLoad || noInternetLayout.getVisibility() == View.VISIBLE) {
            centerProgressBar.setVisibility(View.VISIBLE);
            isFirstLoad = false;
        }
        isLoading = true;

        // The URL joins the saved base URL (empty string if none is stored), the JSON directory
        // and the animated list file name.
        VolleyQueue.getInstance(this).add(new EffectListRequest(preferences.getString(KeyboardAssets.baseUrl, "") + KeyboardAssets.jsonDir + KeyboardAssets.animatedFile, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Parsing is handed to LoadGifsTask, and isLoading stays true until its
                // onPostExecute.
                new LoadGifsTask(response).execute();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                centerProgressBar.setVisibility(View.GONE);

                // On a failed request, paging stops. The no-internet view appears only if nothing
                // was parsed before.
                isAllLoaded = true;
                isLoading = false;
                if (allItems.size() <= 0) {
                    showNoInternet();
                }

            }
        }));
        // The returned string is always empty.
        return "";
    }

    @SuppressLint("WrongConstant")
    public void hideNoInternet() {
        try {
            noInternetLayout.setVisibility(View.GONE);
            gifRecyclerView.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    public final void loadNativeAd(RelativeLayout main_layout) {
        // The "LEDGifBgNative" preference picks the ad source. Any value other than "admob", "adx"
        // or "ad-adx" hides the ad container.
        if (preferences.getString("LEDGifBgNative", "none").equals("admob"))
            adManager.loadAdmobNative(getApplicationContext(), this, main_layout, true);
        else if (preferences.getString("LEDGifBgNative", "none").equals("adx"))
            adManager.loadAdxNative(getApplicationContext(), this, main_layout, true);
        else if (preferences.getString("LEDGifBgNative", "none").equals("ad-adx")) {
            // In "ad-adx" mode the saved flag flips on each call, so sources alternate: the first
            // call (default true) uses AdMob, the next uses AdX.
            if (preferences.getBoolean("LEDGifBgNativeAds", true)) {
                editor.putBoolean("LEDGifBgNativeAds", false);
                adManager.loadAdmobNative(getApplicationContext(), this, main_layout, true);
            } else {
                editor.putBoolean("LEDGifBgNativeAds", true);
                adManager.loadAdxNative(getApplicationContext(), this, main_layout, true);
            }
            editor.commit();
            editor.apply();
        } else {
            main_layout.setBackgroundColor(Color.TRANSPARENT);
            main_layout.removeAllViews();
            main_layout.setVisibility(View.GONE);
        }
    }

    public void setupRecyclerView() {
        allItems = new ArrayList<>();
        displayedItems = new ArrayList<>();
        // The adapter keeps this displayedItems list, so any later replacement of the field would
        // no longer reach the grid.
        gifAdapter = new GifBackgroundAdapter(this, displayedItems);

        // The view cache size matches the page size of 15 used by loadMoreItems.
        gifRecyclerView.setItemViewCacheSize(15);

        gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1; // Each item takes 1 span (half width in 2-column grid)
            }
        });
        gifRecyclerView.setLayoutManager(gridLayoutManager);
        gifRecyclerView.setAdapter(gifAdapter);

        gifRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the reset to the top runs after the adapter and layout manager are
                // attached.
                gifRecyclerView.scrollToPosition(0); // Force re-scroll to first position
            }
        });
    }

    public void finishWithResult() {
        // Reports RESULT_OK to the activity that started this one before closing.
        setResult(Activity.RESULT_OK);
        finish();
    }

    // Load more items when user scrolls to bottom
    public void loadMoreItems() {
        try {
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);
            // The index of the first new row, used to tell the adapter exactly which range was
            // inserted.
            int insertStart = displayedItems.size();

            if (totalCount >= 15) {
                int itemsToLoad;
                boolean lastPage;
                // Example with 40 items: first call adds 0–14 and loadedCount becomes 15, second
                // adds 15–29, third finds 45 > 40 and adds the remaining 10, then sets
                // isAllLoaded. With exactly 30, the third call adds 0 items and only sets
                // isAllLoaded.
                if (loadedCount + 15 <= totalCount) {
                    itemsToLoad = 15;
                    lastPage = false;
                } else {
                    itemsToLoad = totalCount - loadedCount; // Load remaining items
                    lastPage = true;
                }
                // Add items to the display list
                for (int i = loadedCount; i < loadedCount + itemsToLoad; i++) {
                    displayedItems.add(allItems.get(i));
                }
                loadedCount += itemsToLoad;
                if (lastPage) {
                    isAllLoaded = true;
                }
            } else {
                // Fewer than one page: show everything at once
                for (int i = 0; i < totalCount; i++) {
                    displayedItems.add(allItems.get(i));
                }
                isAllLoaded = true;
            }
            gifAdapter.notifyItemRangeInserted(insertStart, displayedItems.size() - insertStart);
            Handler handler = new Handler();

            // After one second the last row is refreshed and the footer hidden. If displayedItems
            // is empty, the footer is left as it is.
            handler.postDelayed(new Runnable() {
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    if (displayedItems.size() != 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gifAdapter.notifyItemChanged(displayedItems.size() - 1);
                                loadMoreLayout.setVisibility(View.GONE);
                                loadMoreProgress.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }, 1000);


        } catch (Exception ignored) {
        }
    }

    @SuppressLint("WrongConstant")
    public void showNoInternet() {
        try {
            noInternetLayout.setVisibility(View.VISIBLE);
            gifRecyclerView.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    // Parses the GIF background list JSON in the background
    public class LoadGifsTask extends AsyncTask<String, Integer, String> {
        /**
         * The raw response body passed in by fetchGifs, parsed in doInBackground.
         */
        public String json;

        public LoadGifsTask(String resp) {
            this.json = resp;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressLint("WrongConstant")
        @Override
        public String doInBackground(String... params) {
            // Runs on a worker thread and writes allItems, totalCount and isAllLoaded there.
            // onPostExecute reads them afterwards on the main thread.
            try {
                if (json != null) {
                    JSONObject obj = new JSONObject(json);

                    JSONArray jArray = obj.getJSONArray("diyGIF_background_list");
                    totalCount = jArray.length();
                    // Entries are parsed only when the array has more than one element. With a
                    // single entry, allItems stays empty, and onPostExecute shows the no-internet
                    // view.
                    if (jArray.length() > 1) {
                        isAllLoaded = false;
                        for (int a = 0; a < jArray.length(); a++) {
                            JSONObject obgIn = jArray.getJSONObject(a);
                            String live_preview = obgIn.getString("live_preview");
                            String live_name = obgIn.getString("live_name");
                            String live_small = obgIn.getString("live_small_bg");
                            String live_big = obgIn.getString("live_big_bg");
                            String mainPath = ThemePaths.getMainPath();
                            String dirPath = mainPath + "DIYGIFBackground";

                            // The downloaded flag is set when a file exists under the main path
                            // plus "DIYGIFBackground" plus the big-image path with "Animated"
                            // removed; for example, "Animated/a.gif" becomes "/a.gif".
                            String substringIPhone = live_big.replace("Animated", "");
                            File file = new File(dirPath + substringIPhone);
                            boolean downloaded = false;
                            if (file.exists())
                                downloaded = true;
                            allItems.add(new GifBackground(live_preview, live_name, live_small, live_big, downloaded));
                        }
                    } else {
                        isAllLoaded = true;
                    }
                } else {
                    // A null body is treated as an empty list.
                    isAllLoaded = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (allItems.size() <= 0) {
                                showNoInternet();
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                // Thrown for malformed JSON and also by getString when an entry lacks one of the
                // four keys. Entries parsed before the failure stay in allItems.
                isLoading = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (allItems.size() <= 0) {
                            showNoInternet();
                        }
                    }
                });

            }
            // The result is unused; onPostExecute works only from the shared fields.
            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String result) {

            isLoading = false;
            centerProgressBar.setVisibility(View.GONE);
            // totalCount is recomputed from allItems, so it replaces the raw array length set in
            // doInBackground; the two differ when the array had only one entry.
            if (allItems.size() == 0) {
                totalCount = 0;
                showNoInternet();
            } else {
                totalCount = allItems.size();
                // Shows the first page. Later pages come from the scroll listener.
                loadMoreItems();
            }
        }
    }

}
