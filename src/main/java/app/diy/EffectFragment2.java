/*
 * Fetches a JSON list of effects from a server address kept in shared preferences, parses it off
 * the main thread and shows it as a five-column grid that fills ten items at a time. onCreateView
 * wires the views, builds the adapter through setupRecycler and starts loadEffects. The Volley
 * response feeds EffectLoader, whose onPostExecute hands the parsed list to loadMore, and later
 * pages come from the scroll listener. items holds everything parsed while loadedItems is what the
 * adapter shows. The loading and allLoaded flags decide whether a fetch or a page may start, and a
 * failed fetch swaps the grid for a retryable no-internet layout.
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
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiyActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.models.EffectItem;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneKeyValuePair;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapters.EffectListAdapter;
import network.EffectListRequest;
import network.VolleyQueue;
import app.util.KeyboardAssets;
import storage.ThemePaths;

@SuppressLint("ValidFragment")
public class EffectFragment2 extends Fragment {
    /**
     * totalCount ends up as the size of items once parsing finishes, which is the parsed array
     * length plus the leading blank entry; loadedCount is how many of those have been copied into
     * loadedItems.
     */
    public int totalCount = 0, loadedCount = 0;
    /**
     * loading is true from when a fetch is queued until it fails or its parse finishes; allLoaded
     * stops scroll paging once every parsed item is shown or a fetch fails; firstLoad makes the
     * next fetch show the centre spinner.
     */
    public boolean allLoaded = false, loading = false, firstLoad = true;
    /**
     * Defaults to the activity's static instance so the no-argument constructor still has a
     * context for preferences and the adapter; the two-argument constructor replaces it.
     */
    public Activity activity = IPhoneDiyActivity.instance;
    /**
     * items is the full parsed list; loadedItems is the part handed to the adapter, grown only by
     * loadMore.
     */
    public ArrayList<EffectItem> items = new ArrayList<>(), loadedItems = new ArrayList<>();
    public View rootView;
    public RecyclerView recyclerView;
    public EffectListAdapter adapter;
    public GridLayoutManager layoutManager;
    public ProgressBar progressBar, loadMoreProgress;
    public RelativeLayout noInternetLayout, refreshLayout, loadMoreLayout;
    public SharedPreferences prefs;
    public ArrayList<IPhoneKeyValuePair> menuItems;
    public IPhoneDiyActivity.OnActionListener menuListener;

    public EffectFragment2() {

    }

    @SuppressLint("ValidFragment")
    public EffectFragment2(Activity activity, IPhoneDiyActivity.OnActionListener menuListener) {
        this.activity = activity;
        this.menuListener = menuListener;
    }

    /**
     * Requests the effects JSON at the stored base URL followed by the JSON directory and effects
     * file name. The base URL is captured so EffectLoader can put it in front of each item's
     * paths. The returned string is always empty.
     */
    @SuppressLint("WrongConstant")
    public String loadEffects() {
        recyclerView.setVisibility(View.VISIBLE);
        hideNoInternet();
        if (firstLoad || noInternetLayout.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
            firstLoad = false;
        }
        // Set before the request is queued so onCreateView and the scroll listener do not start
        // another load or page while this one is pending.
        loading = true;
        final String baseUrl = prefs.getString(KeyboardAssets.baseUrl, "");
        String url = baseUrl + KeyboardAssets.jsonDir + KeyboardAssets.effectsFile;
        EffectListRequest request = new EffectListRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String URL_response) {
                new EffectLoader(URL_response, baseUrl).execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                allLoaded = true;
                loading = false;
                if (items.size() <= 0) {
                    showNoInternet();
                }
            }
        });
        // getActivity() is dereferenced here, so this needs the fragment to be attached when
        // called.
        VolleyQueue.getInstance(getActivity().getApplicationContext()).addToRequestQueue(request);
        return "";
    }

    @SuppressLint("WrongConstant")
    public void hideNoInternet() {
        // Any exception, such as the views not being inflated yet, is swallowed, so callers need
        // not check view state first.
        try {
            noInternetLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Replaces both lists with new ones and builds a new adapter on the new loadedItems, so
     * earlier data is dropped. loadMore appends to loadedItems and notifies this adapter, so both
     * must be built here before any load adds items.
     */
    public void setupRecycler() {
        items = new ArrayList<>();
        loadedItems = new ArrayList<>();
        adapter = new EffectListAdapter(activity, loadedItems);
        recyclerView.setItemViewCacheSize(10);
        // Five columns with every span lookup returning 1, so each item takes one column and a
        // full row holds five items.
        layoutManager = new GridLayoutManager(getActivity(), 5, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Posted so the scroll to the top runs after the grid has been laid out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        });
    }

    // Moves the next page of up to 10 parsed items into the adapter's list.
    public void loadMore() {
        // Pages are cut from items starting at loadedCount. With totalCount 24, successive calls
        // copy indexes 0 to 9, then 10 to 19, then 20 to 23 through the second branch, which also
        // sets allLoaded. With fewer than ten items the last branch copies everything from index 0
        // at once. Any exception is caught and ignored, leaving the footer spinner as set.
        try {
            final int start = loadedItems.size();
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);
            if (totalCount >= 10 && loadedCount + 10 <= totalCount) {
                for (int i = loadedCount; i < loadedCount + 10; i++) {
                    loadedItems.add(items.get(i));
                }
                loadedCount += 10;
            } else if (totalCount >= 10 && loadedCount + 10 > totalCount) {
                for (int i = loadedCount; i < totalCount; i++) {
                    loadedItems.add(items.get(i));
                }
                loadedCount = totalCount;
                allLoaded = true;
            } else {
                for (int i = 0; i < totalCount; i++) {
                    loadedItems.add(items.get(i));
                }
                allLoaded = true;
            }

            // start was taken before copying, so only the appended range is reported; for example
            // start 10 with 20 items afterwards inserts positions 10 to 19, and a call that copied
            // nothing reports a zero-length range.
            adapter.notifyItemRangeInserted(start, loadedItems.size() - start);
            // The footer spinner stays up for one second.
            new Handler().postDelayed(new Runnable() {
                // The check tests the whole adapter list, not this call's copy count, and the view
                // changes go through the activity instance's runOnUiThread.
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    // Skipped when nothing was copied.
                    if (loadedItems.size() != 0)
                        IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreLayout.setVisibility(View.GONE);
                                loadMoreProgress.setVisibility(View.GONE);
                            }
                        });
                }
            }, 1000);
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
     * Parses the fetched JSON on a background thread, writing straight into the fragment's items,
     * totalCount and allLoaded, then shows the first page on the main thread in onPostExecute.
     */
    public class EffectLoader extends AsyncTask<String, Integer, String> {
        public String json, baseUrl;

        public EffectLoader(String json, String baseUrl) {
            this.json = json;
            this.baseUrl = baseUrl;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before parsing; mkdir creates only the last level of the
            // path, so its parent must already exist.
            File file = new File(ThemePaths.getEffectPath());
            if (!file.exists()) file.mkdir();
        }

        @SuppressLint("WrongConstant")
        @Override
        public String doInBackground(String... arg0) {
            try {
                // leading empty entry
                items.add(new EffectItem("", "", "", ""));
                // The blank entry is added before any parsing, so items is non-empty when parsing
                // stops early on null, short or malformed JSON.
                if (json != null) {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray array = jsonObject.getJSONArray("effect_list");
                    // Provisional; onPostExecute replaces it with items.size(), which also counts
                    // the blank entry.
                    totalCount = array.length();
                    // An array of zero or one entries ends parsing before the loop, leaving only
                    // the blank entry and paging marked complete; with two or more, every entry is
                    // appended after the blank one.
                    if (array.length() > 1) {
                        allLoaded = false;
                    } else {
                        allLoaded = true;
                        return null;
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject eventArray = array.getJSONObject(i);
                        String eff_id = eventArray.getString("eff_id");
                        String eff_name = eventArray.getString("eff_name");
                        // Preview and zip paths from the JSON are appended to the base URL.
                        String preview = baseUrl + eventArray.getString("eff_preview");
                        String zippath = baseUrl + eventArray.getString("eff_zippath");
                        items.add(new EffectItem(eff_id, eff_name, preview, zippath));
                    }
                } else {
                    // A null body marks paging finished and posts the empty-list check to the main
                    // thread, since views must not be touched from this background thread.
                    allLoaded = true;
                    IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (items.size() <= 0) {
                                showNoInternet();
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                // A missing key or bad JSON stops the loop but keeps the items added so far;
                // onPostExecute still runs and pages them.
                loading = false;
                IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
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

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String result) {
            // Runs on the main thread after parsing: it clears loading, hides the centre spinner
            // and, when items has entries, sets totalCount to the full list size before loadMore
            // shows the first page.
            loading = false;
            progressBar.setVisibility(View.GONE);
            if (items.size() == 0) {
                totalCount = 0;
                showNoInternet();
            } else {
                totalCount = items.size();
                loadMore();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each view creation resets allLoaded and loadedCount and setupRecycler rebuilds the
        // lists, so the grid refetches from scratch unless a fetch is still flagged as loading.
        rootView = inflater.inflate(R.layout.iphone_fragment_effectheme, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        allLoaded = false;
        recyclerView = rootView.findViewById(R.id.gv_effects);
        progressBar = rootView.findViewById(R.id.center_progressbar);
        noInternetLayout = rootView.findViewById(R.id.NoInternetlayout);
        refreshLayout = rootView.findViewById(R.id.refresh_layout_click);
        loadMoreLayout = rootView.findViewById(R.id.load_more_layout);
        loadMoreProgress = rootView.findViewById(R.id.load_more_progress);
        loadedCount = 0;
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                // The retry tap needs an available network; it resets firstLoad, loadedCount and
                // items, and starts a fetch only while the centre spinner is hidden, so taps
                // during a visible load are ignored.
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    firstLoad = true;
                    loadedCount = 0;
                    items = new ArrayList<>();
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        loadEffects();
                    }
                }
            }
        });
        setupRecycler();
        if (!allLoaded && !loading) {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                loadEffects();
            } else {
                showNoInternet();
            }
        }
        // Checked after each scroll, posted so layout positions are current: when the last adapter
        // position is completely visible and some item is completely visible (the first position
        // is not -1), a page is added unless a fetch is running or all items are shown. For
        // example, 20 items with position 19 fully shown triggers it.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, final int dx, final int dy) {
                super.onScrolled(rv, dx, dy);
                rv.post(new Runnable() {
                    @Override
                    public void run() {
                        int total = layoutManager.getItemCount();
                        int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                        int firstVisibleItempositon = layoutManager.findFirstCompletelyVisibleItemPosition();
                        if ((total - 1) <= lastVisibleItem && firstVisibleItempositon >= 0) {
                            if (!loading && !allLoaded) {
                                loadMore();
                            }
                        }
                    }
                });
            }
        });
        return rootView;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            menuItems = new ArrayList<>();
            menuItems.add(new IPhoneKeyValuePair("KEY PRESS POPUP", "from_effect"));
            IPhoneDiyActivity.buildSettingPages(menuItems);
            IPhoneDiyActivity.switchPanels();
        }
        ThemePaths.themeSetupDone = false;
    }
}
