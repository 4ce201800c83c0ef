/*
 * Shows a paged five-column grid of downloadable animations. onCreateView binds the views, builds
 * the grid through setupRecycler and, when online, calls fetchAnimations, which requests a JSON
 * list over Volley and hands the reply to AnimationListTask. That task parses the list off the
 * main thread into allItems, behind an empty placeholder entry. Its onPostExecute then either
 * shows the no-internet view or calls loadMoreItems, which copies the next ten entries into
 * visibleItems, the list the adapter draws. Scrolling to the last row calls loadMoreItems again
 * until reachedEnd is set, and the loading flag blocks that paging while a fetch is pending.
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiyActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneKeyValuePair;
import com.zentelin.keyboard.iphonekeyboard.models.SoundItem;

import app.adapters.SoundListAdapter;
import network.EffectListRequest;
import network.VolleyQueue;
import storage.ThemePaths;
import app.util.KeyboardAssets;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiyAnimationsFragment extends Fragment {
    /**
     * Number of entries in allItems that paging may copy, placeholder included; set by
     * AnimationListTask and zero when nothing usable was loaded.
     */
    public int totalCount = 0;
    /**
     * Index in allItems of the next entry loadMoreItems copies; it advances by ten per full page.
     */
    public int pageOffset = 0;
    public GridLayoutManager layoutManager;
    /**
     * Set once every entry is shown, or after a failed or empty fetch; the scroll listener stops
     * paging while it holds.
     */
    public boolean reachedEnd = false;
    public boolean loading = false;
    public boolean firstLoad = true;
    public View rootView;
    public ProgressBar centerProgress;
    public RecyclerView recyclerView;
    public RelativeLayout noInternetLayout;
    public SoundListAdapter adapter;
    public RelativeLayout refreshLayout, loadMoreLayout;
    public ProgressBar loadMoreProgress;
    public ArrayList<IPhoneKeyValuePair> menuItems;
    public Activity activity;
    public ArrayList<SoundItem> allItems;
    /**
     * The list the adapter holds; pages are appended to this same list rather than replacing it,
     * so the adapter sees them.
     */
    public ArrayList<SoundItem> visibleItems = new ArrayList<>();
    public SharedPreferences prefs;


    @SuppressLint("ValidFragment")
    public DiyAnimationsFragment(Activity activity) {
        this.activity = activity;
        allItems = new ArrayList<>();
    }
   /**
    * The framework recreates fragments through this constructor, so here the activity comes from
    * the static IPhoneDiyActivity.instance.
    */
   public DiyAnimationsFragment() {
        activity = IPhoneDiyActivity.instance;
        allItems = new ArrayList<>();

    }

    /**
     * Starts one asynchronous fetch and always returns an empty string; results arrive through the
     * listeners below. The URL is the stored base URL followed by the JSON directory and
     * animations file names, and the same base URL later prefixes each entry's paths.
     */
    @SuppressLint("WrongConstant")
    public String fetchAnimations() {
        recyclerView.setVisibility(View.VISIBLE);
        hideNoInternet();
        if (firstLoad || noInternetLayout.getVisibility() == View.VISIBLE) {
            centerProgress.setVisibility(View.VISIBLE);
            // Clearing firstLoad means later fetches show no centre spinner unless a caller resets
            // it, as the refresh button does.
            firstLoad = false;
        }
        loading = true;
        String baseUrl = prefs.getString(KeyboardAssets.baseUrl, "");
        String url = baseUrl + KeyboardAssets.jsonDir + KeyboardAssets.animationsFile;
        EffectListRequest jsObjRequest = new EffectListRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Parsing runs in AnimationListTask so the main thread, where Volley delivers this
                // reply, is not held up.
                new AnimationListTask(response, baseUrl).execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                centerProgress.setVisibility(View.GONE);
                // Marking the end stops the scroll listener from paging after a failed request;
                // the no-internet view appears only if nothing was loaded.
                reachedEnd = true;
                loading = false;
                if (allItems.size() <= 0) {
                    showNoInternet();
                }
            }
        });
        VolleyQueue.getInstance(getActivity().getApplicationContext()).add(jsObjRequest);

        return "";
    }

    /**
     * Swaps the no-internet view for the list; any exception, such as from views still null before
     * onCreateView binds them, is swallowed.
     */
    @SuppressLint("WrongConstant")
    public void hideNoInternet() {
        try {
            noInternetLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } catch (Exception E) {
        }
    }

    /**
     * Discards earlier data and binds a fresh adapter to a new visibleItems list, so it must run
     * before a fetch fills allItems. Each cell spans one of five columns, and the scroll to the
     * top is posted so it runs after the view is attached.
     */
    public void setupRecycler() {
        allItems = new ArrayList<>();
        visibleItems = new ArrayList<>();
        adapter = new SoundListAdapter(activity, visibleItems);
        recyclerView.setItemViewCacheSize(10);
        layoutManager = new GridLayoutManager(getActivity(), 5, GridLayoutManager.VERTICAL,
                false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.iphone_fragment_diy_animations, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        reachedEnd = false;

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_anims);
        centerProgress = rootView.findViewById(R.id.center_progressbar);
        noInternetLayout = rootView.findViewById(R.id.NoInternetlayout);
        refreshLayout = rootView.findViewById(R.id.refresh_layout_click);
        loadMoreLayout = rootView.findViewById(R.id.load_more_layout);
        loadMoreProgress = rootView.findViewById(R.id.load_more_progress);

        pageOffset = 0;
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    firstLoad = true;
                    pageOffset = 0;
                    allItems = new ArrayList<>();

                    // A visible centre spinner means a first fetch is still pending, so a further
                    // click starts no second request. Only allItems is replaced here; the adapter
                    // keeps its visibleItems list.
                    if (centerProgress.getVisibility() != View.VISIBLE) {
                        fetchAnimations();
                    }
                }
            }
        });
        setupRecycler();

        // With reachedEnd just cleared, this fetches unless a fetch is already running; without a
        // network it shows the no-internet view instead.
        if ((!reachedEnd && !loading)) {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                fetchAnimations();
            } else {
                showNoInternet();
            }
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The check is posted so it runs later on the main thread instead of inside the
                // scroll callback.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int visibleItemCount = layoutManager.getItemCount();
                        int lastItem = layoutManager.findLastCompletelyVisibleItemPosition();
                        int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                        // Pages when the last fully visible position reaches the final item and
                        // some item is fully visible. With 20 items and position 19 fully visible,
                        // 19 <= 19 loads the next page; an empty grid gives -1 for the first
                        // position and is skipped.
                        if (visibleItemCount - 1 <= lastItem && firstVisible >= 0) {
                            if (!loading && !reachedEnd) {
                                loadMoreItems();
                            }
                        }
                    }
                });
            }
        });

        return rootView;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // When this page becomes visible it asks the activity to rebuild its settings pages with a
        // single transparency entry and switch panels, then marks theme setup done.
        if (menuVisible) {
            menuItems = new ArrayList<>();
            menuItems.add(new IPhoneKeyValuePair("ANIMATION TRANSPARANCY", "from_animation"));
            IPhoneDiyActivity.buildSettingPages(menuItems);
            IPhoneDiyActivity.switchPanels();
            ThemePaths.themeSetupDone = true;
        }
    }

    /**
     * Appends one page from allItems to visibleItems and moves the counters. With fewer than ten
     * entries all are copied at once from index 0, ignoring pageOffset. Otherwise, with totalCount
     * 23, the first call copies 0 to 9, the second 10 to 19, and the third finds 30 > 23, copies
     * 20 to 22 and sets reachedEnd. Any exception is swallowed.
     */
    @SuppressLint("WrongConstant")
    public void loadMoreItems() {
        try {
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);

            if (totalCount < 10) {
                for (int i = 0; i < totalCount; i++) {
                    visibleItems.add(allItems.get(i));
                }
                reachedEnd = true;
            } else {
                if (pageOffset + 10 <= totalCount) {
                    for (int i = pageOffset; i < (pageOffset + 10); i++) {
                        visibleItems.add(allItems.get(i));
                    }
                    pageOffset += 10;
                } else {
                    for (int i = pageOffset; i < totalCount; i++) {
                        visibleItems.add(allItems.get(i));
                    }
                    pageOffset = totalCount;
                    reachedEnd = true;
                }
            }
            Handler handler = new Handler();   // refresh the list and hide the load-more indicator after one second
            handler.postDelayed(new Runnable() {
                @SuppressLint("WrongConstant")
                public void run() {
                    // The whole data set is notified, and nothing is refreshed while the list
                    // is still empty.
                    if (visibleItems.size() != 0) {
                        IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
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
        } catch (Exception E) {
        }
    }

    /**
     * Parses the fetched JSON in the background into allItems, then pages it in on the main
     * thread; doInBackground and onPostExecute both write the fragment's fields, in that order.
     */
    public class AnimationListTask extends AsyncTask<String, Integer, String> {
        public String json, baseUrl;

        public AnimationListTask(String j, String bU) {
            json = j;
            baseUrl = bU;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressLint("WrongConstant")
        @Override
        public String doInBackground(String... arg0) {
            try {
                // The empty placeholder goes in first, so onPostExecute treats a list of size one
                // as nothing loaded.
                allItems.add(new SoundItem("", "", ""));
                if (json != null) {
                    JSONObject jsonobject = new JSONObject(json);
                    JSONArray jArray = jsonobject.getJSONArray("anim_list");
                    // Provisional count of parsed entries; onPostExecute replaces it with the size
                    // of allItems.
                    totalCount = jArray.length();
                    // A list with at most one entry ends paging at once. onPostExecute still runs
                    // and, with only the placeholder in allItems, shows the no-internet view.
                    if (jArray.length() <= 1) {
                        reachedEnd = true;
                        return null;
                    } else {
                        reachedEnd = false;
                    }
                    // Each entry needs anim_name, anim_preview and anim_file; a missing key throws
                    // JSONException and keeps the entries added so far. Preview and file paths get
                    // the base URL prefixed.
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject formDataObject = jArray.getJSONObject(i);
                        String name = formDataObject.getString("anim_name");
                        String preview = formDataObject.getString("anim_preview");
                        String file = formDataObject.getString("anim_file");
                        preview = baseUrl + preview;
                        file = baseUrl + file;
                        allItems.add(new SoundItem(name, preview, file));
                    }
                } else {
                    // A null reply ends paging.
                    reachedEnd = true;
                    IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (allItems.size() <= 0) {
                                showNoInternet();
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                // onPostExecute still runs after this and decides the view by the size of
                // allItems.
                loading = false;
                IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (allItems.size() <= 0) {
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
            loading = false;
            centerProgress.setVisibility(View.GONE);
            // A size of one or less means only the placeholder. Otherwise totalCount includes the
            // placeholder, so 12 parsed entries give 13, and the first page shows the placeholder
            // plus nine entries.
            if (allItems.size() <= 1) {
                totalCount = 0;
                showNoInternet();
            } else {
                totalCount = allItems.size();
                loadMoreItems();
            }
        }
    }

    /**
     * Inverse of hideNoInternet, with exceptions swallowed the same way.
     */
    @SuppressLint("WrongConstant")
    public void showNoInternet() {
        try {
            noInternetLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } catch (Exception E) {
        }
    }
}
