/*
 * Fetches a JSON list of text-sticker fonts and shows it in a list that grows ten items at a time
 * as the user scrolls. fetchFonts sends a Volley request to a URL built from a base stored in
 * preferences. FontListTask parses the response into allFonts, and loadMore copies the next page
 * into visibleFonts, which the adapter displays. The request callbacks, the parser, the scroll
 * listener and both refresh handlers share the loading, reachedEnd, firstPage, loadedCount and
 * totalCount fields to avoid overlapping fetches and to stop paging at the end. A banner ad is
 * placed according to a preference.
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
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneMediaLink;

import java.util.ArrayList;

import app.adapters.FontStickerAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.KeyboardAssets;
import app.util.ActivityTracker;

public class IPhoneTextStkFontsActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by all instances and survives recreation. onCreate resets it, and
     * while it is true back only shows a toast.
     */
    public static boolean downloading = false;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public FontStickerAdapter fontAdapter;
    public RecyclerView fontList;

    /**
     * Read from the isFromKb extra. When true, back reopens KeyboardMainActivity with CLEAR_TOP
     * before finishing.
     */
    public boolean fromKeyboard = false;

    /**
     * totalCount is how many fonts were parsed, and loadedCount is how many of them have been
     * copied into visibleFonts.
     */
    public int totalCount = 0;
    public int loadedCount = 0;
    public boolean reachedEnd = false;
    public boolean loading = false;
    /**
     * Only the first fetch, or a retry from the no-internet view, shows the center spinner.
     */
    public boolean firstPage = true;
    public RelativeLayout loadMoreLayout;
    public ProgressBar loadMoreProgress;
    public RelativeLayout refreshLayout;

    /**
     * allFonts holds every parsed font. visibleFonts is the list object the adapter was built
     * with, so replacing it needs a new adapter, as setupAdapter does.
     */
    public ArrayList<IPhoneMediaLink> allFonts = new ArrayList<>();
    public ArrayList<IPhoneMediaLink> visibleFonts = new ArrayList<>();

    public RelativeLayout noInternetLayout;
    public ProgressBar centerProgress;
    public GridLayoutManager layoutManager;

    public AdManager adManager;

    public SwipeRefreshLayout swipe_refresh;

    @Override
    public void onBackPressed() {
        if (!downloading) {
            if (fromKeyboard) {
                Intent intent = new Intent(this, KeyboardMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "Downloading in progress..", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API level 26 leaves the orientation unspecified, and every other level locks it to
        // portrait.
        int version = Build.VERSION.SDK_INT;
        if (version == 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.iphone_activity_text_stk_font);
        // Without this reset the static flag would keep a value from an earlier instance.
        downloading = false;
        try {
            fromKeyboard = getIntent().getBooleanExtra("isFromKb", false);
        } catch (Exception igonred) {

        }

        swipe_refresh = findViewById(R.id.swipe_refresh_layout);

        // implement setOnRefreshListener event on SwipeRefreshLayout
        swipe_refresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onRefresh() {

                        // Pull-to-refresh restarts paging with a fresh adapter and hides its own
                        // spinner at once, leaving the center spinner to show progress. A visible
                        // center spinner means a fetch is still running, so no second request is
                        // sent.
                        firstPage = true;
                        loadedCount = 0;
                        allFonts = new ArrayList<>();
                        setupAdapter();


                        swipe_refresh.setRefreshing(false);
                        if (centerProgress.getVisibility() != View.VISIBLE) {
                            fetchFonts();
                        }
                    }
                }
        );
        findViewById(R.id.iv_tsfont_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.iv_edit_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IPhoneTextStkFontsActivity.this, IPhoneTextStkColorActivity.class);
                startActivity(intent);
            }
        });

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.prefsEditor = prefs.edit();

        adManager = new AdManager(getApplicationContext());

        reachedEnd = false;

        fontList = findViewById(R.id.rv_tsfonts);
        centerProgress = findViewById(R.id.center_progressbar);
        noInternetLayout = findViewById(R.id.NoInternetlayout);
        refreshLayout = findViewById(R.id.refresh_layout_click);
        loadMoreLayout = findViewById(R.id.load_more_layout);
        loadMoreProgress = findViewById(R.id.load_more_progress);
        loadedCount = 0;

        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                // The retry view acts only when a network is available. It resets the paging
                // counters and allFonts but keeps the current adapter.
                if (AppUtils.isNetworkAvailable(IPhoneTextStkFontsActivity.this)) {
                    firstPage = true;
                    loadedCount = 0;
                    allFonts = new ArrayList<>();
                    if (centerProgress.getVisibility() != View.VISIBLE) {
                        fetchFonts();
                    }
                }
            }
        });

        // Builds layoutManager and both lists before anything can fetch or scroll, since the
        // parser and the scroll listener read them.
        setupAdapter();

        if (!reachedEnd && !loading) {

            if (AppUtils.isNetworkAvailable(IPhoneTextStkFontsActivity.this)) {
                fetchFonts();
            } else {
                showNoInternet();
            }
        }

        fontList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Posting defers the position check until after the pending layout, so the visible
                // positions are current.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int count = layoutManager.getItemCount();
                        int lastPos = layoutManager.findLastCompletelyVisibleItemPosition();
                        int firstPos = layoutManager.findFirstCompletelyVisibleItemPosition();

                        // Loads the next page when the last item is fully visible. A firstPos of
                        // -1 means no item is fully visible, and the check is skipped. Example:
                        // with 10 items and lastPos 9, 9 <= 9 holds, so loadMore runs unless a
                        // load is under way or the end was reached.
                        if ((count - 1) <= lastPos && firstPos >= 0) {
                            if (!loading && !reachedEnd) {
                                loadMore();
                            }
                        }
                    }
                });
            }
        });

        RelativeLayout ad_container = findViewById(R.id.ad_container);
        loadBanner(ad_container);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            ActivityTracker.redirectToSplashIfNeeded(this);
        } catch (Exception igonred) {

        }
    }

    /**
     * Parses the response off the main thread and fills allFonts, then onPostExecute shows the
     * first page on the main thread. baseUrl is prefixed to the relative preview and font-file
     * paths of each entry.
     */
    public class FontListTask extends AsyncTask<String, Integer, String> {
        public String responseBody;
        public String baseUrl;

        public FontListTask(String response, String base) {
            this.responseBody = response;
            this.baseUrl = base;
        }

        @SuppressLint("WrongConstant")
        @Override
        public String doInBackground(String... params) {
            try {
                if (responseBody != null) {
                    JSONObject jObj = new JSONObject(responseBody);
                    JSONArray arr = jObj.getJSONArray("font_list");
                    totalCount = arr.length();
                    // Only a list with two or more entries is used. Zero or one entry adds nothing
                    // and ends paging.
                    if (arr.length() > 1) {
                        reachedEnd = false;


                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            String name = obj.getString("font_name");
                            String previewPath = baseUrl + obj.getString("font_big_preview");
                            String filePath = baseUrl + obj.getString("font_file");


                            // Each font is tagged "online" and keeps its full preview and
                            // font-file URLs.
                            allFonts.add(new IPhoneMediaLink(name, "online", previewPath, filePath));


                        }
                    } else {
                        reachedEnd = true;
                    }
                } else {
                    // A null body ends paging and shows the no-internet view if nothing was loaded
                    // before.
                    reachedEnd = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (allFonts.size() <= 0)
                                showNoInternet();
                        }
                    });

                }
            } catch (JSONException e) {
                // A missing key or a bad entry stops the loop, but entries added before it stay in
                // allFonts and are still shown.
                loading = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (allFonts.size() <= 0)
                            showNoInternet();
                    }
                });

            }
            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String result) {
            loading = false;

            if (allFonts.size() == 0) {
                totalCount = 0;
                showNoInternet();
            } else {
                // totalCount becomes the real list size, which can be smaller than the array
                // length. Example: a 12-entry array that fails at index 5 leaves 5 fonts and a
                // totalCount of 5.
                totalCount = allFonts.size();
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
     * Always returns an empty string; the fonts arrive later through the Volley listeners.
     */
    @SuppressLint("WrongConstant")
    public String fetchFonts() {
        fontList.setVisibility(View.VISIBLE);
        hideNoInternet();

        if (firstPage || noInternetLayout.getVisibility() == View.VISIBLE) {
            centerProgress.setVisibility(View.VISIBLE);
            firstPage = false;
        }

        loading = true;
        // With no stored base the default is empty, so the URL is just the JSON folder plus the
        // file name.
        final String base = prefs.getString(KeyboardAssets.baseUrl, "");
        final String fontJsonURl = base + KeyboardAssets.jsonDir + KeyboardAssets.textStkFontsFile;

        EffectListRequest stickerHttp = new EffectListRequest(fontJsonURl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Parsing is handed to FontListTask instead of running on the main thread,
                        // where Volley delivers the response.
                        new FontListTask(response, base).execute();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure paging stops, and the no-internet view appears only if
                        // nothing is listed yet.
                        centerProgress.setVisibility(View.GONE);
                        reachedEnd = true;
                        loading = false;
                        if (allFonts.size() <= 0)
                            showNoInternet();

                    }
                });
        VolleyQueue.getInstance(getApplicationContext()).add(stickerHttp);


        return "";
    }

    @SuppressLint("WrongConstant")
    public void hideNoInternet() {
        try {
            noInternetLayout.setVisibility(View.GONE);
            fontList.setVisibility(View.VISIBLE);

        } catch (Exception igonred) {
        }
    }

    /**
     * The TextStickerBanner preference picks the ad source: admob, adx, ad-adx to alternate
     * between the two, or any other value to hide the container.
     */
    public final void loadBanner(RelativeLayout adcontainer) {

        if (prefs.getString("TextStickerBanner", "none").equals("admob")) {

            adManager.loadAdmobNative(getApplicationContext(), this, adcontainer, true);

        } else if (prefs.getString("TextStickerBanner", "none").equals("adx")) {

            adManager.loadAdxNative(getApplicationContext(), this, adcontainer, true);

        } else if (prefs.getString("TextStickerBanner", "none").equals("ad-adx")) {
            // The flag flips on every call and defaults to true. With ad-adx the first open loads
            // admob, the next loads adx, and the one after loads admob again.
            if (prefs.getBoolean("TextStickerBannerAds", true)) {
                this.prefsEditor.putBoolean("TextStickerBannerAds", false);
                adManager.loadAdmobNative(getApplicationContext(), this, adcontainer, true);

            } else {
                this.prefsEditor.putBoolean("TextStickerBannerAds", true);
                adManager.loadAdxNative(getApplicationContext(), this, adcontainer, true);

            }
            this.prefsEditor.commit();
            this.prefsEditor.apply();
        } else {
            adcontainer.setBackgroundColor(Color.TRANSPARENT);
            adcontainer.removeAllViews();
            adcontainer.setVisibility(View.GONE);
        }


    }


    /**
     * Discards both lists, so fonts not yet shown must be fetched again. Callers reset the paging
     * counters themselves.
     */
    public void setupAdapter() {

        allFonts = new ArrayList<>();
        visibleFonts = new ArrayList<>();

        fontAdapter = new FontStickerAdapter(this, visibleFonts);

        fontList.setItemViewCacheSize(10);
        // One span with every item sized 1, so the grid acts as a single-column list.
        layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        fontList.setLayoutManager(layoutManager);
        fontList.setAdapter(fontAdapter);
        // The scroll to the top is posted so it runs after the new adapter is laid out.
        fontList.post(new Runnable() {
            @Override
            public void run() {
                fontList.scrollToPosition(0);
            }
        });
    }


    /**
     * Appends the next page of up to ten fonts. With 25 fonts, successive calls add 0-9, then
     * 10-19, then 20-24 and set reachedEnd. With exactly 20, the second call adds 10-19 without
     * ending, and the third adds nothing but sets reachedEnd.
     */
    public void loadMore() {
        try {
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);
            int start = visibleFonts.size();


            if (totalCount >= 10) {
                if (loadedCount + 10 <= totalCount) {
                    for (int i = loadedCount; i < loadedCount + 10; i++) {
                        visibleFonts.add(allFonts.get(i));
                    }
                    loadedCount += 10;

                } else {
                    for (int i = loadedCount; i < totalCount; i++) {
                        visibleFonts.add(allFonts.get(i));
                    }
                    loadedCount = totalCount;
                    reachedEnd = true;
                }
            } else {
                // fewer than one page: the whole list is shown from the start
                for (int i = 0; i < totalCount; i++) {
                    visibleFonts.add(allFonts.get(i));
                }
                reachedEnd = true;
            }

            // start was taken before any rows were added, so only the new rows are notified. A
            // call that added nothing notifies an empty range.
            fontAdapter.notifyItemRangeInserted(start, visibleFonts.size() - start);

            Handler handler = new Handler();

            // After one second the load-more views are hidden and the last row is rebound. If
            // visibleFonts is empty, they stay visible.
            handler.postDelayed(new Runnable() {
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    if (visibleFonts.size() != 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fontAdapter.notifyItemChanged(visibleFonts.size() - 1);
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
            fontList.setVisibility(View.GONE);

        } catch (Exception igonred) {
        }
    }
}
