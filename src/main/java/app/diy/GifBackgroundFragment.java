/*
 * Downloads a JSON list of animated backgrounds, keeps every entry in allGifs and reveals them
 * fifteen at a time into shownGifs, which the three-column grid adapter displays. fetchGifs queues
 * a Volley request, and LoadGifsTask parses the reply on a background thread. Its onPostExecute
 * fixes totalCount and shows the first page, and later pages load when the grid is scrolled to its
 * last item. The loading, allLoaded, loadedCount and totalCount fields gate the paging; view
 * creation and the refresh click reset them. Taps on items go through gifSelectionListener, which
 * is handed to the adapter.
 */
package app.diy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiyActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.models.GifBackground;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneKeyValuePair;

import app.adapters.GifBackgroundAdapter2;
import network.EffectListRequest;
import network.VolleyQueue;
import app.util.KeyboardAssets;
import storage.ThemePaths;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GifBackgroundFragment extends Fragment {



    public Activity hostActivity;
    public SharedPreferences prefs;
    public RecyclerView recyclerView;
    /**
     * Static, so it is shared by every instance. Each setupRecycler call replaces it with an
     * adapter for the newest view.
     */
    public static GifBackgroundAdapter2 gifAdapter;
    public RelativeLayout refreshLayout;
    public RelativeLayout noInternetLayout;
    public ProgressBar centerProgress;
    public RelativeLayout loadMoreLayout;
    public ProgressBar loadMoreProgress;
    public GridLayoutManager gridLayoutManager;
    /**
     * Set first to the JSON array length and then to allGifs.size() once parsing ends. Paging
     * counts against this value.
     */
    public int totalCount = 0;
    /**
     * Index into allGifs of the next entry to show.
     */
    public int loadedCount = 0;
    public View rootView;
    /**
     * Becomes true when every entry is shown or when a load fails or yields too few entries. While
     * true, scrolling loads no more pages.
     */
    public boolean allLoaded = false;
    public boolean loading = false;
    /**
     * Controls only whether the central spinner appears on a fetch.
     */
    public boolean firstLoad = true;
    public ArrayList<GifBackground> allGifs = new ArrayList<>();
    public ArrayList<GifBackground> shownGifs = new ArrayList<>();
    public String bigBgUrl, smallBgUrl;
    public BackgroundPagerFragment.DialogCallback gifSelectionListener;
    public ArrayList<IPhoneKeyValuePair> colorItems;


    /**
     * The no-argument constructor below takes the activity from IPhoneDiyActivity.instance and
     * leaves gifSelectionListener null.
     */
    @SuppressLint("ValidFragment")
    public GifBackgroundFragment(Activity activity, BackgroundPagerFragment.DialogCallback gifSelectionListener) {
        hostActivity = activity;
        this.gifSelectionListener = gifSelectionListener;
    }


    public GifBackgroundFragment() {
        hostActivity = IPhoneDiyActivity.instance;
    }


    /**
     * Shows the grid, and shows the central spinner only on a first load or when the no-internet
     * layout was visible. It sets loading so that onCreateView and the scroll listener start
     * nothing further. The URL is the saved base URL followed by the JSON directory and the
     * animated-file name.
     */
    @SuppressLint("WrongConstant")
    public String fetchGifs() {
        recyclerView.setVisibility(View.VISIBLE);
        showGifList();
        if (firstLoad || noInternetLayout.getVisibility() == View.VISIBLE) {
            centerProgress.setVisibility(View.VISIBLE);
            firstLoad = false;
        }
        loading = true;
        String full = prefs.getString(KeyboardAssets.baseUrl, "") + KeyboardAssets.jsonDir + KeyboardAssets.animatedFile;
        EffectListRequest ladRequest = new EffectListRequest(full, new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                new LoadGifsTask(json).execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                centerProgress.setVisibility(View.GONE);
                if (allGifs.size() <= 0) showNoInternet();
                allLoaded = true;
                loading = false;
            }
        });
        VolleyQueue.getInstance(getActivity().getApplicationContext()).add(ladRequest);
        return "";
    }

    @SuppressLint("WrongConstant")
    public void showGifList() {
        try {
            noInternetLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
        }
    }

    /**
     * Replaces both lists and builds the adapter over the new shownGifs. From then on shownGifs
     * must stay the same instance, which is why refresh clears it, while allGifs may be replaced
     * freely.
     */
    public void setupRecycler() {
        allGifs = new ArrayList<GifBackground>();
        shownGifs = new ArrayList<GifBackground>();
        gifAdapter = new GifBackgroundAdapter2(hostActivity, shownGifs, gifSelectionListener);
        recyclerView.setItemViewCacheSize(15);
        gridLayoutManager = new GridLayoutManager(getActivity(), 3, RecyclerView.VERTICAL, false);
        // Every item takes one of the three columns.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setAdapter(gifAdapter);
        // Posted so the scroll happens after the first layout pass.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        });
    }


    public class LoadGifsTask extends AsyncTask<String, Integer, String> {

        public String json;

        public LoadGifsTask(String json) {
            this.json = json;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {

            super.onPreExecute();
        }

        @SuppressLint("WrongConstant")
        @Override
        public String doInBackground(String... strings) {
            try {
                JSONObject jsnobject;
                if (json != null) {
                    jsnobject = new JSONObject(json);
                    JSONArray jsonArray = jsnobject.getJSONArray("diyGIF_background_list");
                    // Parsing runs off the main thread, so the UI updates below are sent through
                    // runOnUiThread.
                    totalCount = jsonArray.length();
                    // Zero or one entry counts as no data. With allGifs empty, onPostExecute then
                    // shows the no-internet layout.
                    if (jsonArray.length() > 1) {
                        allLoaded = false;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            String preview_url = json.getString("live_preview");
                            smallBgUrl = json.getString("live_small_bg");
                            bigBgUrl = json.getString("live_big_bg");
                            // Entries are appended. Before a fetch, setupRecycler and the refresh
                            // click both replace allGifs with a new list, so earlier results are
                            // not repeated.
                            allGifs.add(new GifBackground(preview_url, json.getString("live_name"), smallBgUrl, bigBgUrl, false));
                        }
                    } else {
                        allLoaded = true;
                    }
                } else {
                    allLoaded = true;
                    IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (allGifs.size() <= 0) showNoInternet();
                        }
                    });
                }


            } catch (JSONException e) {
                loading = false;

                IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (allGifs.size() <= 0) showNoInternet();
                    }
                });
            }
            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String feed) {
            loading = false;
            centerProgress.setVisibility(View.GONE);
            if (allGifs.size() == 0) {
                totalCount = 0;
                showNoInternet();
            } else {
                totalCount = allGifs.size();
                loadNextPage();
            }

        }
    }

    // Moves the next page of up to 15 items from the full list into the shown list.
    public void loadNextPage() {
        try {
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);
            // With 40 entries, calls show 0–14, then 15–29, and then, because 30+15 exceeds 40,
            // 30–39, after which allLoaded is set. With exactly 30 entries the second call ends at
            // 30 without setting allLoaded, so one more scroll call adds nothing and sets it.
            if (totalCount >= 15) {
                if (loadedCount + 15 <= totalCount) {
                    for (int i = loadedCount; i < loadedCount + 15; i++) {
                        shownGifs.add(allGifs.get(i));
                    }
                    loadedCount += 15;
                } else {
                    for (int i = loadedCount; i < totalCount; i++) {
                        shownGifs.add(allGifs.get(i));
                    }
                    loadedCount = totalCount;
                    allLoaded = true;
                }
            } else {
                for (int i = 0; i < totalCount; i++) {
                    shownGifs.add(allGifs.get(i));
                }
                allLoaded = true;
            }

            // The Handler binds to the calling thread's looper, which is the main thread for both
            // callers here. Notifying the adapter and hiding the load-more indicators wait one
            // second, and the indicators stay visible if nothing is shown.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @SuppressLint("WrongConstant")
                public void run() {
                    if (shownGifs.size() != 0) {
                        IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                gifAdapter.notifyDataSetChanged();
                                loadMoreLayout.setVisibility(View.GONE);
                                loadMoreProgress.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }, 1000);
        } catch (Exception ex) {
        }
    }

    @SuppressLint("WrongConstant")
    public void showNoInternet() {
        try {
            noInternetLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } catch (Exception ex) {
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paging state is reset for each new view, while firstLoad and loading keep their values.
        rootView = inflater.inflate(R.layout.iphone_fragment_giftheme_background, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(hostActivity);
        allLoaded = false;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.gv_gifs);
        noInternetLayout = (RelativeLayout) rootView.findViewById(R.id.NoInternetlayout);
        refreshLayout = (RelativeLayout) rootView.findViewById(R.id.refresh_layout_click);
        centerProgress = (ProgressBar) rootView.findViewById(R.id.center_progressbar);
        loadMoreLayout = (RelativeLayout) rootView.findViewById(R.id.load_more_layout);
        loadMoreProgress = (ProgressBar) rootView.findViewById(R.id.load_more_progress);
        loadedCount = 0;
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            public void onClick(View v) {
                // Without a network the click does nothing. Otherwise it resets paging and empties
                // the grid before fetching. The fetch is skipped while the central spinner is
                // visible, which is the case from a first-load fetch until its response.
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    firstLoad = true;
                    loadedCount = 0;
                    allGifs = new ArrayList<GifBackground>();
                    shownGifs.clear();
                    gifAdapter.notifyDataSetChanged();
                    if (centerProgress.getVisibility() != View.VISIBLE)
                        fetchGifs();
                }
            }
        });
        // Must run before fetchGifs so the lists and adapter exist when the response arrives.
        setupRecycler();
        // allLoaded was just reset, so this mostly depends on loading. A view created while a
        // request is still in flight does not start a second one.
        if (!allLoaded && !loading) {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                fetchGifs();
            } else {
                showNoInternet();
            }
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Posted so positions are read after the scroll has been laid out. A new page
                // loads when the last item is fully visible, a first fully visible item exists
                // (not -1), and no load is running or finished. For example, with 15 items the
                // last visible position is 14, and 14 ≤ 14 triggers it.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int itemCount = gridLayoutManager.getItemCount();
                        int endPosition = gridLayoutManager.findLastCompletelyVisibleItemPosition();
                        int startPosition = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
                        if (itemCount - 1 <= endPosition && startPosition >= 0 && !loading && !allLoaded) {
                            loadNextPage();
                        }
                    }
                });
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Detaching the adapter first lets the grid release its item views. Glide's requests are
        // stopped only when the activity is finishing.
        try {
            recyclerView.setAdapter(null);
        } catch (Exception ex) {
        }
        if (getActivity().isFinishing()) {
            try {
                Glide.with(getActivity()).onDestroy();
            } catch (Exception ex) {
            }
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            colorItems = new ArrayList<>();
            colorItems.add(new IPhoneKeyValuePair("TEXT COLOR", "from_bg"));
            colorItems.add(new IPhoneKeyValuePair("MENU COLOR", "from_bg"));
            colorItems.add(new IPhoneKeyValuePair("BG COLOR", "from_bg"));
            colorItems.add(new IPhoneKeyValuePair("HINT COLOR", "from_bg"));
            colorItems.add(new IPhoneKeyValuePair("POPUP COLOR", "from_bg"));
            IPhoneDiyActivity.buildSettingPages(colorItems);
            ThemePaths.downloadsEnabled = true;
            IPhoneDiyActivity.showMenuIfVisible();
            IPhoneDiyActivity.switchPanels();
            ThemePaths.themeSetupDone = true;
        }
    }

}
