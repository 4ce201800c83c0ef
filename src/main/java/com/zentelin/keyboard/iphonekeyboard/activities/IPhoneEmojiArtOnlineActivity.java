/*
 * Shows a two-column grid of emoji art entries loaded from a server and reveals them in pages as
 * the user scrolls. loadData posts a request to the base URL stored in preferences. On success it
 * hands the raw response to EmojiArtParseTask, which parses it off the main thread into the static
 * emojiArtItems list and may insert ad placeholders. loadMoreItems then copies the next page from
 * that list into emojiArtItems1, the list given to the adapter. The scroll listener, the swipe
 * refresh and the retry button all drive the same flow through the shared counters and the
 * isLoading and endReached flags. setupAdapter must run before any load, because it creates both
 * lists and the layoutManager that the scroll listener reads.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.models.EmojiArtItem;
import com.zentelin.keyboard.iphonekeyboard.other.AdPositions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import storage.AppPrefs;

import java.util.ArrayList;

import app.adapters.EmojiArtAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.KeyboardAssets;
import app.util.ActivityTracker;

/**
 * Two lists are kept: emojiArtItems holds every parsed entry plus ad placeholders, and
 * emojiArtItems1 holds only the part already shown. loadedCount is the boundary between them.
 */
public class IPhoneEmojiArtOnlineActivity extends AppCompatActivity {
    public ImageView backButton;
    public RelativeLayout refreshLayout;
    public SwipeRefreshLayout swipeRefreshLayout;
    public RelativeLayout loadMoreLayout;
    public RelativeLayout noInternetLayout;
    public ProgressBar centerProgress;
    public RecyclerView recyclerView;
    public EmojiArtAdapter adapter;
    public ProgressBar loadMoreProgress;
    public GridLayoutManager layoutManager;

    public AppPrefs adManager;
    public SharedPreferences sharedPreferences;
    /**
     * Number of entries in emojiArtItems that paging may consume. onPostExecute resets it to the
     * list size, so ad placeholders are counted too.
     */
    public int totalCount = 0;
    /**
     * Index in emojiArtItems where the next page starts; it equals the number of entries already
     * copied into emojiArtItems1.
     */
    public int loadedCount = 0;
    /**
     * Once set, the scroll listener stops requesting pages. It is set when the last page is
     * copied, when the server returns an empty list, or when the request fails.
     */
    public boolean endReached = false;
    /**
     * Blocks scroll-triggered paging while a request or parse is running. loadData sets it and
     * onPostExecute clears it.
     */
    public boolean isLoading = false;
    /**
     * Chooses the full-screen spinner over the footer spinner on the next loadData call. loadData
     * clears it after one use.
     */
    public boolean isFirstTime = true;
    public boolean isFromKeyboard = false;
    /**
     * Both lists are static, so every instance of this activity shares them, and setupAdapter
     * replaces them.
     */
    public static ArrayList<EmojiArtItem> emojiArtItems = new ArrayList<EmojiArtItem>();
    public static ArrayList<EmojiArtItem> emojiArtItems1 = new ArrayList<>();

    /**
     * Returns -1 when the manager is of any other type or reports no positions. GridLayoutManager
     * is a LinearLayoutManager, so the grid here takes the first branch.
     */
    public static int findFirstVisiblePosition(@NonNull RecyclerView.LayoutManager mLayoutManager, boolean findFirstCompletelyVisible) {
        int firstVisiblePosition = -1;
        if (mLayoutManager instanceof LinearLayoutManager) {
            firstVisiblePosition = findFirstCompletelyVisible ?
                    ((LinearLayoutManager) mLayoutManager).findFirstCompletelyVisibleItemPosition()
                    : ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();
        } else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            // Passing null lets the staggered manager allocate an array with one position per
            // span. Only the first span's value is used.
            int[] into = findFirstCompletelyVisible ?
                    ((StaggeredGridLayoutManager) mLayoutManager).findFirstCompletelyVisibleItemPositions(null)
                    : ((StaggeredGridLayoutManager) mLayoutManager).findFirstVisibleItemPositions(null);

            if (into != null && into.length > 0) {
                firstVisiblePosition = into[0];
            }
        }
        return firstVisiblePosition;
    }

    /**
     * Mirrors findFirstVisiblePosition and also falls back to -1. In the staggered branch it
     * always reads completely visible positions, whatever the flag says, and then takes the
     * largest value across the spans.
     */
    public static int findLastVisiblePosition(@NonNull RecyclerView.LayoutManager mLayoutManager, boolean findLastCompletelyVisible) {
        int lastVisiblePosition = -1;
        if (mLayoutManager instanceof LinearLayoutManager) {
            lastVisiblePosition = findLastCompletelyVisible ?
                    ((LinearLayoutManager) mLayoutManager).findLastCompletelyVisibleItemPosition()
                    : ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        } else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            int[] into = ((StaggeredGridLayoutManager) mLayoutManager).findLastCompletelyVisibleItemPositions(null);
            if (into != null && into.length > 0) {
                lastVisiblePosition = findMax(into);
            }
        }
        return lastVisiblePosition;
    }

    /**
     * Needs a non-empty array, because index 0 seeds the maximum. Both callers check the length
     * before calling. Example: {4, 9, 7} gives 9.
     */
    public static int findMax(int[] lastPositions) {
        int maxPosition = lastPositions[0];
        for (int i : lastPositions) {
            if (i > maxPosition) {
                maxPosition = i;
            }
        }
        return maxPosition;
    }

    /**
     * When the screen was opened with the isFromKb extra, KeyboardMainActivity is started with
     * NEW_TASK and CLEAR_TOP so that going back lands there; in both cases this screen then
     * finishes.
     */
    @Override
    public void onBackPressed() {
        if (this.isFromKeyboard) {
            Intent intent = new Intent(this, KeyboardMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        finish();
    }

    /**
     * Binds the views and wires the refresh, scroll and retry handlers, then starts the first
     * load. setupAdapter runs before the scroll listener is added, so layoutManager is never null
     * inside it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignore) {
        }

        setContentView(R.layout.iphone_activity_emoji_art_online);

        adManager = new AppPrefs(getApplicationContext());
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = findViewById(R.id.emojiart_grid);
        centerProgress = findViewById(R.id.center_progressbar);
        noInternetLayout = findViewById(R.id.NoInternetlayout);
        refreshLayout = findViewById(R.id.refresh_layout_click);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        loadMoreProgress = findViewById(R.id.load_more_progress);
        loadMoreLayout = findViewById(R.id.load_more_layout);
        // The footer stays hidden until a load or page copy shows it.
        loadMoreLayout.setVisibility(View.GONE);
        try {
            this.isFromKeyboard = getIntent().getBooleanExtra("isFromKb", false);
        } catch (Exception ignore) {
        }

        // Pull-to-refresh starts over from an empty grid. isLoading is set before loadData, so the
        // scroll listener cannot page from the old lists while the new request is in flight.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onRefresh() {
                totalCount = 0;
                loadedCount = 0;

                setupAdapter();
                isFirstTime = true;
                emojiArtItems = new ArrayList<>();
                isLoading = true;
                swipeRefreshLayout.setRefreshing(false);
                // If the centre spinner is already showing, a load is in progress and no second
                // request is sent.
                if (centerProgress.getVisibility() != View.VISIBLE) loadData();
            }
        });
        setupAdapter();

        // The else belongs to the network check. On a fresh create both flags are false, so the
        // outcome depends only on connectivity.
        if (!endReached && !isLoading) if (AppUtils.isNetworkAvailable(IPhoneEmojiArtOnlineActivity.this))
            loadData();
        else {
            showNoInternet();

        }
        // The check is posted so that it runs after the RecyclerView has laid out the new scroll
        // position.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        final int totalItemCount = layoutManager.getItemCount();
                        int lastVisibleItem = findLastVisiblePosition(layoutManager, true);
                        int firstVisibleItem = findFirstVisiblePosition(layoutManager, true);

                        // Fires when the last item is completely visible and at least one item is
                        // completely visible. Example: with 15 items, a last visible index of 14
                        // meets 14 <= 14.
                        if (totalItemCount - 1 <= lastVisibleItem && firstVisibleItem >= 0) {
                            if (!isLoading && !endReached) {
                                loadMoreItems();
                            }
                        }
                    }
                });
            }

        });

        // Retry button on the no-internet view. It does nothing while offline. Unlike
        // pull-to-refresh, it keeps the current adapter and emojiArtItems1.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(IPhoneEmojiArtOnlineActivity.this)) {
                    isFirstTime = true;
                    loadedCount = 0;
                    emojiArtItems = new ArrayList<>();
                    if (centerProgress.getVisibility() != View.VISIBLE) loadData();
                }

            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Glide is torn down only when the activity is really finishing, not when it is
            // destroyed for recreation.
            if (this.isFinishing()) {
                Glide.with(this).onDestroy();
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            ActivityTracker.redirectToSplashIfNeeded(this);
        } catch (Exception ignore) {
        }
    }

    /**
     * Sends one request for the whole list; the parse task and loadMoreItems do the paging on the
     * device. Callers here ignore the returned string.
     */
    @SuppressLint("WrongConstant")
    public String loadData() {

        recyclerView.setVisibility(View.VISIBLE);
        showContent();
        // The centre spinner is used for the first load; later loads use the footer spinner,
        // unless a load is already running.
        if (isFirstTime || noInternetLayout.getVisibility() == View.VISIBLE) {
            centerProgress.setVisibility(View.VISIBLE);
            isFirstTime = false;
        } else {
            if (!isLoading) {
                loadMoreLayout.setVisibility(View.VISIBLE);
                loadMoreProgress.setVisibility(View.VISIBLE);
            }
        }
        this.isLoading = true;
        // The base URL comes from default shared preferences. It is used both as the request host
        // and as the prefix for every image and zip path in the response.
        final String baseUrl = this.sharedPreferences.getString(KeyboardAssets.baseUrl, "");
        final String str2 = KeyboardAssets.jsonDir;
        final String str3 = KeyboardAssets.emojiArtFile;

        final String activityName = "";
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        String fileName = KeyboardAssets.emojiArtFile;
        // The server expects the file name without its extension
        requestParams.put("value", fileName.substring(0, fileName.lastIndexOf(".")));
        // The endpoint name is built from the script extension in KeyboardAssets. The handler
        // callbacks are then delivered back to the caller.
        asyncHttpClient.post(baseUrl + "GetData." + KeyboardAssets.scriptExtension, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headerArr, byte[] bArr, Throwable th) {
                centerProgress.setVisibility(View.GONE);
                // A failure stops further paging. The no-internet view replaces the grid only if
                // nothing has been parsed yet.
                endReached = true;
                if (emojiArtItems.size() <= 0) {
                    showNoInternet();
                }
            }

            @Override
            public void onSuccess(int i, Header[] headerArr, byte[] bArr) {
                // The body is decoded with the platform default charset and parsed on a background
                // thread.
                new EmojiArtParseTask(new String(bArr), baseUrl).execute(new String[0]);
            }
        });
        return activityName;
    }

    @SuppressLint("WrongConstant")
    public void showContent() {
        try {
            noInternetLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } catch (Exception ignore) {
        }
    }

    /**
     * Replaces both static lists and binds a new adapter to emojiArtItems1. This is why
     * loadMoreItems must append to that list and notify the adapter.
     */
    public void setupAdapter() {
        emojiArtItems = new ArrayList<>();
        emojiArtItems1 = new ArrayList<>();
        adapter = new EmojiArtAdapter(this, emojiArtItems1);
        recyclerView.setItemViewCacheSize(6);
        layoutManager = new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
        // The positions match those used when placeholders were inserted, because emojiArtItems1
        // is filled in order from index 0. Example: with positions {5} and ads enabled, item 5
        // fills both columns. Position 0 never does.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Ad rows span the full width of the grid
                if (!IPhoneEmojiArtOnlineActivity.this.sharedPreferences.getString("EmojiArtNative", "none").equals("none") && position >= 1 && !IPhoneEmojiArtOnlineActivity.this.adManager.isRemoveAds() && AdPositions.getInstance(IPhoneEmojiArtOnlineActivity.this.getApplicationContext()).getPositions().contains(position)) {
                    return 2;
                }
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

    /**
     * Parses the response on a background thread, then updates the views on the main thread in
     * onPostExecute.
     */
    public class EmojiArtParseTask extends AsyncTask<String, Integer, String> {
        public String response;
        public String baseUrl;

        public EmojiArtParseTask(String data, String url) {
            this.response = data;
            this.baseUrl = url;
        }

        @Override
        public String doInBackground(String... params) {
            try {

                // Expects a JSON object with an emojiart_list array. Each entry needs name,
                // preview, big preview, zip and is_show strings; a missing key throws and ends the
                // loop.
                JSONArray jsonArray = new JSONObject(this.response).getJSONArray("emojiart_list");
                totalCount = jsonArray.length();
                if (jsonArray.length() >= 1) {
                    endReached = false;
                    for (int i = 0; i < totalCount; i++) {
                        JSONObject jSONObject1 = jsonArray.getJSONObject(i);
                        // Image and zip fields are relative paths, so the base URL is prefixed to
                        // each of them. The list is appended to, not replaced, so callers reset it
                        // before loading again.
                        EmojiArtItem bo = new EmojiArtItem(jSONObject1.getString("emojiart_name"), baseUrl + jSONObject1.getString("emojiart_preview_image"), baseUrl + jSONObject1.getString("emojiart_big_preview"), baseUrl + jSONObject1.getString("emojiart_zip"), jSONObject1.getString("is_show"));
                        emojiArtItems.add(bo);
                    }
                    // Insert ad placeholders at the configured positions
                    if (!IPhoneEmojiArtOnlineActivity.this.sharedPreferences.getString("EmojiArtNative", "none").equals("none") && emojiArtItems.size() >= 1 && !IPhoneEmojiArtOnlineActivity.this.adManager.isRemoveAds() && emojiArtItems.size() >= getResources().getInteger(R.integer.adsstartpos)) {
                        // Runs only when ads are enabled in preferences, not removed, and the list
                        // has at least adsstartpos items. The size is read on every pass, so
                        // inserted items are covered too. Each insert pushes later entries down,
                        // so a placeholder ends up at exactly each configured index. Example: 10
                        // items and positions {3, 8} give 12 entries, with ads at 3 and 8.
                        for (int i2 = 1; i2 < emojiArtItems.size(); i2++) {
                            if (AdPositions.getInstance(IPhoneEmojiArtOnlineActivity.this.getApplicationContext()).getPositions().contains(i2)) {
                                EmojiArtItem bo2 = new EmojiArtItem("Ads", "", "", "", "");
                                emojiArtItems.add(i2, bo2);
                            }
                        }
                    }
                } else {
                    IPhoneEmojiArtOnlineActivity.this.endReached = true;
                }


            } catch (JSONException e) {
                // Entries parsed before the error stay in the list. View changes are sent to the
                // UI thread because this runs in the background.
                if (emojiArtItems.size() == 0) {
                    try {
                        IPhoneEmojiArtOnlineActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNoInternet();
                            }
                        });

                    } catch (Exception ignore) {
                    }
                } else {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showContent();
                            }
                        });
                    } catch (Exception ignore) {
                    }
                }
            }
            return null;
        }

        /**
         * Runs on the main thread after parsing and releases isLoading.
         */
        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String aString) {
            IPhoneEmojiArtOnlineActivity.this.loadMoreProgress.setVisibility(View.GONE);
            IPhoneEmojiArtOnlineActivity.this.centerProgress.setVisibility(View.GONE);
            IPhoneEmojiArtOnlineActivity.this.isLoading = false;
            if (emojiArtItems.size() == 0) {
                totalCount = 0;
                showNoInternet();
            } else {
                // The count includes ad placeholders, so paging walks the full merged list. The
                // first page is then shown at once.
                totalCount = emojiArtItems.size();
                loadMoreItems();
            }
        }

        /**
         * Runs on the main thread before parsing starts and hides the footer left from the
         * previous load.
         */
        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            IPhoneEmojiArtOnlineActivity.this.loadMoreLayout.setVisibility(View.GONE);
        }
    }

    // Moves the next page of up to 15 parsed items into the displayed list
    public void loadMoreItems() {
        try {
            // start marks where new rows begin, so the adapter can be told about exactly the rows
            // that were appended.
            final int start = emojiArtItems1.size();
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);
            // Example with totalCount 40: calls copy 0–14, then 15–29, then 30–39, setting
            // loadedCount to 40 and endReached. With fewer than 15 entries, everything is copied
            // from index 0 in one call and endReached is set.
            if (totalCount >= 15) {
                if (loadedCount + 15 <= totalCount) {
                    for (int i = loadedCount; i < loadedCount + 15; i++) {
                        emojiArtItems1.add(emojiArtItems.get(i));
                    }
                    loadedCount += 15;
                } else {
                    for (int i = loadedCount; i < totalCount; i++) {
                        emojiArtItems1.add(emojiArtItems.get(i));
                    }
                    loadedCount = totalCount;
                    endReached = true;
                }
            } else {
                for (int i = 0; i < totalCount; i++) {
                    emojiArtItems1.add(emojiArtItems.get(i));
                }
                endReached = true;
            }
            // The inserted count is the list growth. It is 0 when there was nothing left to copy.
            adapter.notifyItemRangeInserted(start, emojiArtItems1.size() - start);
            // The footer spinner stays for one second before it is hidden. The Handler
            // uses the calling thread's looper, and loadMoreItems is reached from the main thread.
            new Handler().postDelayed(new Runnable() {
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    // The footer is hidden only if something is displayed. The inner runOnUiThread
                    // keeps the view change on the main thread.
                    if (emojiArtItems1.size() != 0) {
                        IPhoneEmojiArtOnlineActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreLayout.setVisibility(View.GONE);
                                loadMoreProgress.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }, 1000L);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the no-internet view in place of the grid. showContent does the reverse. Exceptions
     * from the view calls are ignored.
     */
    @SuppressLint("WrongConstant")
    public void showNoInternet() {
        try {
            noInternetLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } catch (Exception ignore) {
        }

    }
}
