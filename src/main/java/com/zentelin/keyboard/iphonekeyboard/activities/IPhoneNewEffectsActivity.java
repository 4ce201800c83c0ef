/*
 * Lists downloadable keyboard effects in a five-column grid that grows ten items at a time.
 * fetchEffectList requests a JSON index with Volley, and EffectsLoadTask parses it into effectList
 * on a background thread. Its onPostExecute then calls loadMoreEffects to copy the first page into
 * displayedEffectList, the list the adapter shows. Further pages are copied when scrolling reaches
 * the last item, gated by the isLoading and allEffectsLoaded flags that all these steps share. A
 * no-internet panel replaces the grid when nothing could be loaded, and the banner ad source is
 * chosen from preferences.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import com.google.android.gms.ads.AdSize;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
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
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneLanguageInfo;

import storage.ThemePaths;

import java.io.File;
import java.util.ArrayList;

import app.adapters.EffectListAdapter2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ActivityTracker;
import app.util.KeyboardAssets;

public class IPhoneNewEffectsActivity extends AppCompatActivity {

    public AdManager adManager;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public RecyclerView effectsRecyclerView;
    public RelativeLayout loadMoreLayout;

    /**
     * Holds every effect parsed from the index, starting with an empty placeholder entry added by
     * EffectsLoadTask; only the part copied into displayedEffectList is shown.
     */
    public ArrayList<IPhoneLanguageInfo> effectList = new ArrayList<>();
    /**
     * The same list object the adapter displays; items are appended in place and announced with
     * notifyItemRangeInserted.
     */
    public ArrayList<IPhoneLanguageInfo> displayedEffectList = new ArrayList<>();

    /**
     * Static, so shared by every instance; while it is true, onBackPressed refuses to leave.
     */
    public static boolean isDownloading = false;

    /**
     * Size of effectList after parsing, placeholder included; loadMoreEffects pages up to this
     * count.
     */
    public int totalEffectCount = 0;
    /**
     * Number of effectList entries already copied into the displayed list.
     */
    public int loadedEffectCount = 0;
    /**
     * Set when paging has nothing left or a load failed; it stops both the scroll listener and the
     * initial fetch.
     */
    public boolean allEffectsLoaded = false;
    /**
     * True from fetchEffectList until parsing finishes or fails; blocks overlapping page loads
     * from the scroll listener.
     */
    public boolean isLoading = false;

    public RelativeLayout noInternetLayout;
    public ProgressBar centerProgressBar;
    public ProgressBar loadMoreProgressBar;
    public RelativeLayout refreshLayout;
    public EffectListAdapter2 effectsAdapter;
    public GridLayoutManager gridLayoutManager;
    /**
     * Read from the "isFromKb" extra; when true, leaving this screen also reopens
     * KeyboardMainActivity.
     */
    public boolean fromKeyboard = false;
    /**
     * Makes the next fetch show the centre spinner, and is cleared once that spinner is shown.
     */
    public boolean firstLoad = true;

    @Override
    public void onBackPressed() {
        if (!isDownloading) {
            if (fromKeyboard) {
                Intent intent = new Intent(this, KeyboardMainActivity.class);
                // CLEAR_TOP reuses an existing KeyboardMainActivity and drops the activities above
                // it, instead of stacking a new one.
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
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }catch (Exception e){

        }
        setContentView(R.layout.iphone_activity_new_effects);
        // The static flag may still be true from an earlier instance, so it is cleared for this
        // screen.
        isDownloading = false;
        try {
            fromKeyboard = getIntent().getBooleanExtra("isFromKb", false);
        }catch (Exception e){

        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
		
		adManager = new AdManager(getApplicationContext());
		
        allEffectsLoaded = false;

        effectsRecyclerView = findViewById(R.id.gv_effects);

        centerProgressBar = findViewById(R.id.center_progressbar);
        noInternetLayout = findViewById(R.id.NoInternetlayout);
        refreshLayout = findViewById(R.id.refresh_layout_click);
        loadMoreLayout = findViewById(R.id.load_more_layout);
        loadMoreProgressBar = findViewById(R.id.load_more_progress);

        findViewById(R.id.ivback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loadedEffectCount = 0;

        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {

                // Refresh runs only with a network; it restarts paging from 0 and replaces
                // effectList before fetching again.
                if (AppUtils.isNetworkAvailable(IPhoneNewEffectsActivity.this)) {
                    firstLoad = true;
                    loadedEffectCount = 0;
                    effectList = new ArrayList<>();

                    // A visible centre spinner means a fetch is already in progress, so the tap is
                    // ignored.
                    if (centerProgressBar.getVisibility() == ProgressBar.VISIBLE) {

                    } else {

                        fetchEffectList();
                    }
                }
            }
        });


        // The adapter and layout manager must exist before fetchEffectList, whose callbacks feed
        // them.
        setupRecyclerView();


        if (!allEffectsLoaded && !isLoading) {

            if (AppUtils.isNetworkAvailable(IPhoneNewEffectsActivity.this)) {
                fetchEffectList();
            } else {
                showNoInternet();
            }
        }

        effectsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Posted so positions are read after the grid has laid out the scrolled items.
                effectsRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int totalItemCount = gridLayoutManager.getItemCount();
                        int lastVisibleItem = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                        int firstVisibleItem = gridLayoutManager.findFirstCompletelyVisibleItemPosition();

                        // Loads the next page when the last item is fully visible and at least one
                        // item is fully visible, since a first position of -1 means none is.
                        if ((totalItemCount - 1) <= lastVisibleItem && firstVisibleItem >= 0) {
                            if (!isLoading && allEffectsLoaded == false) {
                                loadMoreEffects();
                            }
                        }
                    }
                });
            }
        });

        RelativeLayout ad_container = findViewById(R.id.ad_container);
        loadBannerAd(ad_container);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            ActivityTracker.redirectToSplashIfNeeded(this);
        }catch (Exception e){

        }
    }
    public final void loadBannerAd(RelativeLayout ll) {
        String value = "";
		// "Effect1Banner" chooses the banner source; the default "none", and any value not matched
		// below, hides the container.
		value = prefs.getString("Effect1Banner", "none");
		if(value.equals("admob")) {
			adManager.loadAdmobBanner(getApplicationContext(), ll, AdSize.SMART_BANNER, true);
		}
		else if(value.equals("adx")){
			adManager.loadAdxBanner(getApplicationContext(), ll, AdSize.SMART_BANNER, true);

		}
		else if(value.equals("ad-adx")){
			// "ad-adx" alternates sources across calls. The flag starts true, so the first call
			// loads AdMob and stores false, and the next loads AdX and stores true.
			if(prefs.getBoolean("Effect1BannerAds",true) == true) {
				prefsEditor.putBoolean("Effect1BannerAds", false);
			    adManager.loadAdmobBanner(getApplicationContext(), ll, AdSize.SMART_BANNER, true);
			}
			else {
				prefsEditor.putBoolean("Effect1BannerAds", true);
			    adManager.loadAdxBanner(getApplicationContext(), ll, AdSize.SMART_BANNER, true);
			}
			prefsEditor.commit();
			prefsEditor.apply();
		}
		else{
			ll.setBackgroundColor(Color.TRANSPARENT);
            ll.removeAllViews();
            ll.setVisibility(View.GONE);
		}
    }

    public void setupRecyclerView() {
        effectList = new ArrayList<>();
        displayedEffectList = new ArrayList<>();
        effectsAdapter = new EffectListAdapter2(IPhoneNewEffectsActivity.this, displayedEffectList);
        effectsRecyclerView.setItemViewCacheSize(10);
        // Five columns, with every item taking a single span.
        gridLayoutManager = new GridLayoutManager(IPhoneNewEffectsActivity.this, 5, GridLayoutManager.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        effectsRecyclerView.setLayoutManager(gridLayoutManager);
        effectsRecyclerView.setAdapter(effectsAdapter);

        // Posted so the scroll to the top happens after the first layout.
        effectsRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                effectsRecyclerView.scrollToPosition(0);
            }
        });

    }

    public void loadMoreEffects() {

        try {

            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreProgressBar.setVisibility(View.VISIBLE);

            // The size before appending marks where the inserted range starts for the adapter
            // notification.
            final int insertStart = displayedEffectList.size();
            // Copies a full page of 10 when one remains. With 23 entries, calls copy 0–9, then
            // 10–19; then 30 > 23 sends the third call to the remainder branch, which copies
            // 20–22, sets loadedEffectCount to 23 and marks everything loaded.
            if (totalEffectCount >= 10 && (loadedEffectCount + 10) <= totalEffectCount) {
                for (int i = loadedEffectCount; i < loadedEffectCount + 10; i++) {
                    displayedEffectList.add(effectList.get(i));

                }
                loadedEffectCount += 10;
            } else {

                // With fewer than 10 entries, everything is copied from index 0 in one call. With
                // exactly 10, the first branch copies all ten but leaves allEffectsLoaded false,
                // so the next call copies nothing and only sets the flag.
                if (totalEffectCount < 10) {
                    for (int i = 0; i < totalEffectCount; i++) {
                        displayedEffectList.add(effectList.get(i));

                    }

                } else {
                    for (int i = loadedEffectCount; i < totalEffectCount; i++) {
                        displayedEffectList.add(effectList.get(i));

                    }
                    loadedEffectCount = totalEffectCount;
                }
                allEffectsLoaded = true;

            }

            // Announces only the items just appended; the range is empty when nothing was added.
            effectsAdapter.notifyItemRangeInserted(insertStart, displayedEffectList.size() - insertStart);

            Handler handler = new Handler();
            // After 1 s, refreshes the last item and hides the load-more footer; if the displayed
            // list is empty, the footer stays visible.
            handler.postDelayed(new Runnable() {
                @SuppressLint("WrongConstant")
                @Override
                public void run() {

                    if (displayedEffectList.size() != 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                effectsAdapter.notifyItemChanged(displayedEffectList.size() - 1);

                                loadMoreLayout.setVisibility(View.GONE);
                                loadMoreProgressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }, 1000);
        }catch (Exception e){

        }


    }

    @SuppressLint("WrongConstant")
    public void showNoInternet() {
        try {
            noInternetLayout.setVisibility(RelativeLayout.VISIBLE);
            effectsRecyclerView.setVisibility(RecyclerView.GONE);
        }catch (Exception e){

        }
    }

    @SuppressLint("WrongConstant")
    public void showEffectList() {
        try {
            noInternetLayout.setVisibility(RelativeLayout.GONE);
            effectsRecyclerView.setVisibility(RecyclerView.VISIBLE);
        }catch (Exception e){

        }
    }

    @SuppressLint("WrongConstant")
    public String fetchEffectList() {
        effectsRecyclerView.setVisibility(RecyclerView.VISIBLE);
        showEffectList();

        // The centre spinner appears on the first load or when recovering from the no-internet
        // panel; later page loads use the footer instead.
        if (firstLoad || noInternetLayout.getVisibility() == LinearLayout.VISIBLE) {
            centerProgressBar.setVisibility(ProgressBar.VISIBLE);
            firstLoad = false;
        }
        isLoading = true;
        // The URL is the stored base URL, then KeyboardAssets.jsonDir, then
        // KeyboardAssets.newEffectsFile; with no base URL stored, the prefix is empty.
        final String baseUrl = prefs.getString(KeyboardAssets.baseUrl, "");
        String path = baseUrl + KeyboardAssets.jsonDir + KeyboardAssets.newEffectsFile;
        EffectListRequest jsonRequest = new EffectListRequest(path, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                // Parsing happens in EffectsLoadTask off the main thread, and the same baseUrl is
                // passed along to prefix each effect's paths.
                EffectsLoadTask effectsLoadTask = new EffectsLoadTask(response, baseUrl);
                effectsLoadTask.execute();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                centerProgressBar.setVisibility(ProgressBar.GONE);
                // On a failed request, paging stops and loading is cleared; the no-internet panel
                // appears only if effectList is empty.
                allEffectsLoaded = true;
                isLoading = false;
                if (effectList.size() <= 0) {
                    showNoInternet();
                }
            }
        });
        VolleyQueue.getInstance(this).addToRequestQueue(jsonRequest);

        // The return value is always an empty string; results arrive only through the callbacks.
        return "";
    }

    public class EffectsLoadTask extends AsyncTask<String, Integer, String> {
        public String jsonData;
        public String baseUrl;

        public EffectsLoadTask(String jsonData, String baseUrl) {
            this.jsonData = jsonData;
            this.baseUrl = baseUrl;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // Makes sure the effect folder exists before parsing; mkdir creates only the last
            // level of the path.
            File file = new File(ThemePaths.getEffectNewPath());
            if (!file.exists()) {
                file.mkdir();
            }

        }

        @SuppressLint("WrongConstant")
        @Override
        public String doInBackground(String... strSentence) {
            try {

                // The placeholder always goes first, so effectList holds one more entry than the
                // JSON array, and displayed position 0 is this empty entry.
                effectList.add(new IPhoneLanguageInfo("", "", "", ""));

                if (jsonData != null) {
                    JSONObject jObject = new JSONObject(jsonData);
                    JSONArray jArray = jObject.getJSONArray("effect_list");
                    // Provisional count; onPostExecute overwrites it with effectList.size().
                    totalEffectCount = jArray.length();

                    // Only an array with more than one entry is read; an array of one or zero
                    // entries adds nothing and marks everything loaded.
                    if (jArray.length() > 1) {
                        allEffectsLoaded = false;
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject eachObject = jArray.getJSONObject(i);
                            String eff_id = eachObject.getString("eff_id");
                            String eff_name = eachObject.getString("eff_name");
                            // Preview and JSON paths from the index are prefixed with baseUrl to
                            // form full addresses.
                            String eff_preview = baseUrl + eachObject.getString("eff_preview");
                            String eff_jsonpath = baseUrl + eachObject.getString("eff_jsonpath");
                            effectList.add(new IPhoneLanguageInfo(eff_id, eff_name, eff_preview, eff_jsonpath));

                        }

                    } else {
                        allEffectsLoaded = true;
                        return null;
                    }
                } else {
                    allEffectsLoaded = true;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (effectList.size() <= 0) {
                                showNoInternet();
                            }
                        }
                    });
                }

            } catch (JSONException e) {
                // On malformed JSON, loading is cleared here, and onPostExecute still runs and
                // pages whatever was added before the error.
                isLoading = false;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (effectList.size() <= 0) {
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

            // Runs on the main thread after parsing. totalEffectCount counts the placeholder too:
            // a JSON list of 12 gives 13 entries, so the first page shows the placeholder plus 9
            // effects.
            isLoading = false;
            centerProgressBar.setVisibility(ProgressBar.GONE);

            if (effectList.size() == 0) {
                totalEffectCount = 0;
                showNoInternet();
            } else {
                totalEffectCount = effectList.size();

                loadMoreEffects();

            }

        }
    }
}
