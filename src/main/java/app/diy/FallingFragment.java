/*
 * Loads a JSON list of falling items from the server address in shared preferences, parses it in
 * the background and shows it in a five-column grid that grows ten items per page. onCreateView
 * finds the views, calls setupRecycler and starts loadFallings. The Volley response runs
 * FallingLoader, whose onPostExecute passes the parsed list to loadMore, and the scroll listener
 * asks for later pages. Parsed entries sit in items while the adapter shows loadedItems, with
 * loading and allLoaded gating new fetches and pages. Failures swap the grid for a no-internet
 * layout whose retry view refetches.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapters.FallingAdapter;
import network.EffectListRequest;
import network.VolleyQueue;
import app.util.KeyboardAssets;
import storage.ThemePaths;

public class FallingFragment extends Fragment {
    /**
     * totalCount ends as the number of parsed entries plus the leading blank one; loadedCount
     * counts how many have been copied into loadedItems so far.
     */
    public int totalCount = 0, loadedCount = 0;
    /**
     * loading covers the time from queuing a fetch to its failure or parse end; allLoaded blocks
     * scroll paging once everything is shown or a fetch fails; firstLoad makes the next fetch show
     * the centre spinner.
     */
    public boolean allLoaded = false, loading = false, firstLoad = true;
    /**
     * Falls back to the activity's static instance when the no-argument constructor is used; the
     * one-argument constructor overrides it.
     */
    public Activity activity = IPhoneDiyActivity.instance;
    /**
     * items receives every parsed entry; loadedItems is the adapter's list and only loadMore adds
     * to it.
     */
    public ArrayList<SoundItem> items = new ArrayList<>(), loadedItems = new ArrayList<>();
    public View rootView;
    public RecyclerView recyclerView;
    public FallingAdapter adapter;
    public GridLayoutManager layoutManager;
    public ProgressBar progressBar, loadMoreProgress;
    /**
     * loadMoreLayout is bound to the refresh_layout_click view and takes the retry tap;
     * loadMoreLayoutOuter is the load_more_layout footer shown while a page is added.
     */
    public RelativeLayout noInternetLayout, loadMoreLayout, loadMoreLayoutOuter;
    public SharedPreferences prefs;
    public ArrayList<IPhoneKeyValuePair> menuItems;

    public FallingFragment() {

    }

    @SuppressLint("ValidFragment")
    public FallingFragment(Activity activity) {
        this.activity = activity;
    }

    /**
     * Requests the fallings JSON at the stored base URL plus the JSON directory and fallings file
     * name, keeping the base URL so FallingLoader can put it in front of each item's paths. Always
     * returns an empty string.
     */
    @SuppressLint("WrongConstant")
    public String loadFallings() {
        recyclerView.setVisibility(View.VISIBLE);
        hideNoInternet();
        if (firstLoad || noInternetLayout.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
            firstLoad = false;
        }
        // Raised before queuing so neither onCreateView nor the scroll listener starts another
        // load or page while this request is pending.
        loading = true;
        final String baseUrl = prefs.getString(KeyboardAssets.baseUrl, "");
        String url = baseUrl + KeyboardAssets.jsonDir + KeyboardAssets.fallingsFile;
        EffectListRequest request = new EffectListRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String URL_response) {
                new FallingLoader(URL_response, baseUrl).execute();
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
        // Dereferences getActivity(), so the fragment has to be attached when this runs.
        VolleyQueue.getInstance(getActivity().getApplicationContext()).addToRequestQueue(request);
        return "";
    }

    @SuppressLint("WrongConstant")
    public void hideNoInternet() {
        // Exceptions such as views not yet inflated are swallowed, so this can be called in any
        // view state.
        try {
            noInternetLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Starts with fresh lists and a new adapter built on the new loadedItems; loadMore appends to
     * that list and notifies this adapter, so this must run before any load adds items.
     */
    public void setupRecycler() {
        items = new ArrayList<>();
        loadedItems = new ArrayList<>();
        adapter = new FallingAdapter(activity, loadedItems);
        recyclerView.setItemViewCacheSize(10);
        // Five columns and a span size of 1 for every position give five items per row.
        layoutManager = new GridLayoutManager(getActivity(), 5, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Posted so scrolling to the top happens after the first layout pass.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        });
    }

    // Moves the next page of up to 10 parsed items into the adapter's list.
    public void loadMore() {
        // Copies the next slice of items starting at loadedCount. For 13 entries, the first call
        // copies 0 to 9 and the next copies 10 to 12 through the second branch and sets allLoaded;
        // with under ten entries the last branch copies all from index 0 in one call. Any
        // exception is caught and dropped, leaving the footer visible.
        try {
            loadMoreLayoutOuter.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);
            final int start = loadedItems.size();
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

            // Uses the size captured before copying, so only new positions are reported; e.g.
            // start 0 with 10 items afterwards inserts positions 0 to 9, and nothing copied gives
            // an empty range.
            adapter.notifyItemRangeInserted(start, loadedItems.size() - start);
            // Keeps the footer spinner visible for one second.
            new Handler().postDelayed(new Runnable() {
                // Looks at the adapter list's total size rather than this call's copy count, and
                // hides the footer through the activity instance's runOnUiThread.
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    // Skipped when no item was copied.
                    if (loadedItems.size() != 0)
                        IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreLayoutOuter.setVisibility(View.GONE);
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
     * Parses the response on a background thread into the fragment's items, totalCount and
     * allLoaded, then pages on the main thread in onPostExecute.
     */
    public class FallingLoader extends AsyncTask<String, Integer, String> {
        public String json, baseUrl;

        public FallingLoader(String json, String baseUrl) {
            this.json = json;
            this.baseUrl = baseUrl;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            // Does nothing beyond the base call; no folder is prepared before parsing.
            super.onPreExecute();
        }

        @SuppressLint("WrongConstant")
        @Override
        public String doInBackground(String... arg0) {
            try {
                // leading empty entry
                items.add(new SoundItem("", "", ""));
                // The blank entry goes in before parsing, so items still has an entry when the
                // body is null, too short or malformed.
                if (json != null) {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray array = jsonObject.getJSONArray("falling_list");
                    // Temporary; onPostExecute overwrites it with items.size(), which includes the
                    // blank entry.
                    totalCount = array.length();
                    // Zero or one entry ends parsing here with only the blank entry kept and
                    // paging marked done; two or more are all appended after the blank entry.
                    if (array.length() > 1) {
                        allLoaded = false;
                    } else {
                        allLoaded = true;
                        return null;
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject eventArray = array.getJSONObject(i);
                        String name = eventArray.getString("falling_name");
                        // Preview and file paths from the JSON are appended to the base URL.
                        String preview = baseUrl + eventArray.getString("falling_preview");
                        String file = baseUrl + eventArray.getString("falling_file");
                        items.add(new SoundItem(name, preview, file));
                    }
                } else {
                    // With no body, paging is marked finished and the empty check is posted to the
                    // main thread because views can't be changed from this thread.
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
                // Bad JSON or a missing key halts the loop with earlier entries kept;
                // onPostExecute still follows and pages them.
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
            // On the main thread after parsing: clears loading, hides the centre spinner and, if
            // items has entries, sets totalCount to the full list size before showing the first
            // page.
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every view creation clears allLoaded and loadedCount and rebuilds the lists, so fallings
        // are fetched again unless a fetch is still marked loading.
        rootView = inflater.inflate(R.layout.iphone_fragment_diy_falling, container, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        allLoaded = false;
        recyclerView = rootView.findViewById(R.id.rv_fallings);
        progressBar = rootView.findViewById(R.id.center_progressbar);
        noInternetLayout = rootView.findViewById(R.id.NoInternetlayout);
        loadMoreLayout = rootView.findViewById(R.id.refresh_layout_click);
        loadMoreLayoutOuter = rootView.findViewById(R.id.load_more_layout);
        loadMoreProgress = rootView.findViewById(R.id.load_more_progress);
        loadedCount = 0;
        loadMoreLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                // Retry requires an available network; it resets firstLoad, loadedCount and items
                // and only refetches while the centre spinner is hidden, so taps during a visible
                // load do nothing.
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    firstLoad = true;
                    loadedCount = 0;
                    items = new ArrayList<>();
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        loadFallings();
                    }
                }
            }
        });
        setupRecycler();
        if (!allLoaded && !loading) {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                loadFallings();
            } else {
                showNoInternet();
            }
        }
        // After each scroll, on a posted runnable so positions reflect the new layout, a page is
        // added when the last position is completely visible and a first completely visible item
        // exists (not -1), provided no fetch is running and not all items are shown.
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

    @SuppressLint("WrongConstant")
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // When shown, puts a single falling-transparency entry into the activity's settings panel,
        // switches panels and sets themeSetupDone; hiding leaves the flag unchanged.
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            menuItems = new ArrayList<>();
            menuItems.add(new IPhoneKeyValuePair("FALLING TRANSPARANCY", "from_falling"));
            IPhoneDiyActivity.buildSettingPages(menuItems);
            IPhoneDiyActivity.switchPanels();
            ThemePaths.themeSetupDone = true;
        }
    }
}
