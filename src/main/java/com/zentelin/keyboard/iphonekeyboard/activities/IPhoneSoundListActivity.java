/*
 * Shows a grid of keyboard sounds fetched as JSON from a base URL kept in shared preferences,
 * revealing them ten at a time. onCreate builds the views and the grid, then calls loadSounds when
 * a network is available. loadSounds queues a Volley request, and its response is parsed by
 * SoundListTask into allSounds. onPostExecute then sets totalCount and calls loadNextPage, which
 * copies the next slice into visibleSounds, and the scroll listener keeps calling loadNextPage
 * until allLoaded. The fields loading, allLoaded, loadedCount and totalCount are shared between
 * these steps and coordinate the paging.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import com.google.android.gms.ads.AdSize;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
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
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.models.SoundItem;

import java.util.ArrayList;

import app.adapters.SoundListAdapter2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ActivityTracker;
import app.util.KeyboardAssets;

public class IPhoneSoundListActivity extends Activity
{
    public RecyclerView recyclerView;
    public boolean fromKeyboard=false;
    public SoundListAdapter2 adapter;
    public RelativeLayout refreshLayout;
    public ProgressBar centerProgressBar;
    public RelativeLayout noInternetLayout;
    /**
     * Holds the JSON entry count while parsing, then is overwritten in onPostExecute with
     * allSounds.size(), so it counts the two leading placeholder items.
     */
    public int totalCount=0;
    /**
     * Index into allSounds of the next item loadNextPage will copy; it grows by ten per page.
     */
    public int loadedCount=0;
    /**
     * Once true, the scroll listener stops calling loadNextPage.
     */
    public boolean allLoaded=false;
    /**
     * Set true in loadSounds and false in onPostExecute, so scrolling cannot start a page while
     * parsing is pending.
     */
    public boolean loading=false;
    /**
     * Decides whether loadSounds shows the center spinner; the refresh button sets it again.
     */
    public boolean firstLoad=true;
    public AdManager adManager;
    public RelativeLayout loadMoreLayout;
    public ProgressBar loadMoreProgress;

    // all fetched sounds, and the ones currently shown in the list
    public ArrayList<SoundItem> allSounds =new ArrayList<>();
    /**
     * This list object is handed to the adapter, so it is only appended to and never replaced.
     */
    public ArrayList<SoundItem> visibleSounds =new ArrayList<>();
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;
    /**
     * Static and reset in onCreate; onBackPressed refuses to leave while it is true.
     */
    public static boolean downloadInProgress;
    public GridLayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // On API 26 the orientation is left unspecified; every other version is locked to
        // portrait.
        if(Build.VERSION.SDK_INT==Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.iphone_activity_sound);

        downloadInProgress=false;

        preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferencesEditor=preferences.edit();

        adManager=new AdManager(getApplicationContext());

        try
        {
            Intent intent=getIntent();
            // The isFromKb extra decides whether going back reopens KeyboardMainActivity.
            fromKeyboard= intent.getBooleanExtra("isFromKb",false);
        }
        catch (Exception ignored){}


        allLoaded=false;
        recyclerView=(RecyclerView)findViewById(R.id.rv_sounds);
        centerProgressBar=(ProgressBar)findViewById(R.id.center_progressbar);
        noInternetLayout=(RelativeLayout)findViewById(R.id.NoInternetlayout);
        refreshLayout = (RelativeLayout) findViewById(R.id.refresh_layout_click);
        loadMoreLayout = (RelativeLayout) findViewById(R.id.load_more_layout);
        loadMoreProgress = (ProgressBar) findViewById(R.id.load_more_progress);
        // Volume keys adjust the media stream while this screen is open.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        findViewById(R.id.iv_sound_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        refreshLayout.setOnClickListener(new View.OnClickListener()
        {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                if(AppUtils.isNetworkAvailable(getApplicationContext()))
                {
                    // Refresh resets the paging state and starts a new allSounds before fetching
                    // again.
                    firstLoad = true;
                    loadedCount = 0;
                    allSounds = new ArrayList<>();

                    // A visible center spinner means a fetch is already running, so a second
                    // request is skipped.
                    if(centerProgressBar.getVisibility()!=View.VISIBLE)
                        loadSounds();
                }
            }
        });

        setupRecyclerView();

        // On a fresh create both flags are false, so this either starts the first fetch or shows
        // the no-internet layout.
        if(!allLoaded && !loading)
        {
            if(AppUtils.isNetworkAvailable(getApplicationContext()))
                loadSounds();
            else showNoInternet();
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                //check if last view is reached
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int totalCount=layoutManager.getItemCount();
                        int lastItem = layoutManager.findLastCompletelyVisibleItemPosition();
                        int firstItem=layoutManager.findFirstCompletelyVisibleItemPosition();
                        // Fires when the last completely visible position is the final item, e.g.
                        // 20 items and last index 19. firstItem is -1 when no item is fully
                        // visible, which blocks the load.
                        if(totalCount -1<=lastItem && firstItem>=0) {
                            if(!loading && !allLoaded)
                                loadNextPage();
                        }
                    }
                });
            }
        });

        setupBannerAd((RelativeLayout)findViewById(R.id.ad_container));
    }

    public final void setupBannerAd(RelativeLayout adlayout)
    {
        // The SoundBanner preference picks the banner source: "admob", "adx", or "ad-adx" to
        // alternate. Any other value, including the default "none", hides the container.
        if(preferences.getString("SoundBanner","none").equals("admob"))
        {
            adManager.loadAdmobBanner(getApplicationContext(), adlayout, AdSize.SMART_BANNER, true);
        }
        else if(preferences.getString("SoundBanner","none").equals("adx"))
        {
            adManager.loadAdxBanner(getApplicationContext(), adlayout, AdSize.SMART_BANNER, true);
        }
        else if(preferences.getString("SoundBanner","none").equals("ad-adx"))
        {
            // The stored flag defaults to true, so the first visit loads AdMob and stores false,
            // and the next visit loads Adx and stores true.
            if(preferences.getBoolean("SoundBannerAds",true))
            {
                preferencesEditor.putBoolean("SoundBannerAds",false);
                adManager.loadAdmobBanner(getApplicationContext(), adlayout, AdSize.SMART_BANNER, true);
            }
            else
            {
                preferencesEditor.putBoolean("SoundBannerAds",true);
                adManager.loadAdxBanner(getApplicationContext(), adlayout, AdSize.SMART_BANNER, true);
            }

            // Persists the flipped flag so the next opening uses the other network.
            preferencesEditor.commit();
            preferencesEditor.apply();
        }
        else
        {
            adlayout.setBackgroundColor(Color.TRANSPARENT);
            adlayout.removeAllViews();
            adlayout.setVisibility(View.GONE);
        }
    }

    public void setupRecyclerView()
    {
        // The adapter keeps a reference to visibleSounds, which is why loadNextPage appends to it
        // and notifies ranges instead of rebuilding.
        allSounds = new ArrayList<>();
        visibleSounds = new ArrayList<>();
        adapter = new SoundListAdapter2(this, visibleSounds);
        recyclerView.setItemViewCacheSize(10);
        // Five columns, and every cell spans one column.
        int columnsCount = 5;
        layoutManager = new GridLayoutManager(getApplicationContext(), columnsCount, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int i)
            {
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

    @SuppressLint("WrongConstant")
    public void showRecyclerView()
    {
        try
        {
            noInternetLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        catch (Exception ignored){}
    }

    @SuppressLint("WrongConstant")
    public void showNoInternet()
    {
        try
        {
            noInternetLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        catch (Exception ignored){}
    }

    @SuppressLint("WrongConstant")
    public String loadSounds()
    {
        // Makes the grid visible and hides the no-internet layout before the request starts; the
        // returned empty string is not used.
        recyclerView.setVisibility(View.VISIBLE);
        showRecyclerView();

        // The center spinner appears only on the first load or when recovering from the
        // no-internet state; later loads rely on the load-more indicator.
        if(firstLoad || noInternetLayout.getVisibility()==View.VISIBLE)
        {
            centerProgressBar.setVisibility(View.VISIBLE);
            firstLoad=false;
        }
        loading=true;

        final String baseUrl=preferences.getString(KeyboardAssets.baseUrl,"");
        // The URL is the stored base URL followed by the JSON directory and the sounds file name.
        // With no stored base URL it falls back to the empty default.
        String url=baseUrl + KeyboardAssets.jsonDir + KeyboardAssets.soundsFile;

        EffectListRequest request=new EffectListRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Parsing runs off the main thread; baseUrl is passed along so relative paths in
                // the JSON can be made absolute.
                new SoundListTask(s,baseUrl).execute();
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                centerProgressBar.setVisibility(View.GONE);
                // After an error allLoaded stops further paging attempts, and the no-internet
                // layout appears only if nothing was fetched.
                allLoaded=true;
                if(allSounds.size()<=0)
                    showNoInternet();
            }
        });

        VolleyQueue.getInstance(getApplicationContext()).add(request);
        return "";
    }

    public void loadNextPage()
    {
        try
        {
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);
            // The list size before appending becomes the start of the inserted range reported to
            // the adapter.
            final int start = visibleSounds.size();

            // Pages hold ten items. With totalCount 25, successive calls move loadedCount 0→10→20,
            // then the remainder branch adds indices 20–24 and sets allLoaded.
            if (totalCount >= 10)
            {
                if (loadedCount + 10 <= totalCount)
                {
                    for (int i = loadedCount; i < loadedCount + 10; i++)
                    {
                        visibleSounds.add(allSounds.get(i));
                    }
                    loadedCount += 10;
                }
                else
                {
                    for (int i = loadedCount; i < totalCount; i++)
                    {
                        visibleSounds.add(allSounds.get(i));
                    }
                    loadedCount = totalCount;
                    allLoaded=true;
                }
            }
            else
            {
                // Fewer than ten items are copied in one pass from index 0, which completes the
                // list.
                for (int i = 0; i < totalCount; i++)
                {
                    visibleSounds.add(allSounds.get(i));
                }
                allLoaded=true;
            }
            if (visibleSounds.size() > start)
                adapter.notifyItemRangeInserted(start, visibleSounds.size() - start);


            // After one second the last item is redrawn and the load-more indicator is hidden;
            // with an empty list there is nothing to redraw.
            new Handler().postDelayed(new Runnable() {
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    if(visibleSounds.size()==0)
                        return;

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run() {
                            adapter.notifyItemChanged(visibleSounds.size()-1);
                            loadMoreLayout.setVisibility(View.GONE);
                            loadMoreProgress.setVisibility(View.GONE);
                        }
                    });
                }
            }, 1000);
        }
        catch (Exception ignored){}
    }

    @Override
    public void onResume() {
        super.onResume();

        try
        {
            // Exceptions from the tracker are swallowed so resuming continues.
            ActivityTracker.redirectToSplashIfNeeded(this);
        }
        catch (Exception ignored){}
    }

    @Override
    public void onBackPressed()
    {
        // While the download flag is set, back only shows a toast.
        if(!downloadInProgress)
        {
            if(fromKeyboard)
            {
                Intent intent=new Intent(IPhoneSoundListActivity.this, KeyboardMainActivity.class);
                // With CLEAR_TOP, an existing KeyboardMainActivity in the task is brought forward
                // and the activities above it are closed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        }
        else
        {
            Toast.makeText(getApplicationContext(),"Please Wait! Download In Progress",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Parses the fetched JSON on a background thread and writes the outer fields allSounds,
     * totalCount and allLoaded, which the UI thread later reads.
     */
    public class SoundListTask extends AsyncTask<String, Integer, String>
    {
        public String json;
        public String baseUrl;

        public SoundListTask(String json, String baseUrl)
        {
            this.json = json;
            this.baseUrl = baseUrl;
        }

        @SuppressLint("WrongConstant")
        @Override
        public String doInBackground(String... strings)
        {
            try
            {
                String title,preview,file;
                // Two fixed entries, one blank and one named Default, always come before the
                // server sounds in the grid.
                allSounds.add(new SoundItem("","",""));
                allSounds.add(new SoundItem("Default","Default","Default"));
                if(json!=null)
                {
                    JSONObject jsonRootObject = new JSONObject(json);
                    JSONArray jsonArray = jsonRootObject.getJSONArray("sound_list");
                    totalCount=jsonArray.length();
                    // A list with zero or one entry adds no sounds and marks paging finished,
                    // leaving only the two fixed entries.
                    if(jsonArray.length()<=1)
                    {
                        allLoaded=true;
                        return null;
                    }
                    else
                    {
                        allLoaded=false;
                    }

                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        title = jsonObject.getString("sound_name");
                        // sound_preview and sound_file are relative paths joined to baseUrl.
                        preview = baseUrl + jsonObject.getString("sound_preview");
                        file = baseUrl + jsonObject.getString("sound_file");

                        allSounds.add(new SoundItem(title, preview, file));
                    }
                }
                else
                {
                    allLoaded=true;
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(allSounds.size()<=0)
                                showNoInternet();
                        }
                    });
                }
            }
            catch (JSONException e)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(allSounds.size()<=0)
                            showNoInternet();
                    }
                });
            }
            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String result)
        {
            // Runs on the UI thread. Clearing loading and setting totalCount here lets
            // loadNextPage page through everything, placeholders included; e.g. 23 entries give
            // totalCount 25.
            loading=false;
            centerProgressBar.setVisibility(View.GONE);
            if(allSounds.size()==0)
            {
                totalCount=0;
                showNoInternet();
            }
            else
            {
                totalCount=allSounds.size();
                loadNextPage();
            }
        }

    }
}
