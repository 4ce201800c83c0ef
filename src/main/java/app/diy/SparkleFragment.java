/*
 * Shows a five-column grid of sparkle effects fetched as JSON from a URL built from a stored base
 * URL, revealing them ten at a time as the user scrolls to the bottom. loadSparkleList queues a
 * Volley request, and the response is parsed by a background task into allSparkles. When that task
 * finishes it calls loadMore, which copies the next page into visibleSparkles, the list the
 * adapter displays. The loading and allLoaded flags are shared by the scroll listener, the request
 * callbacks and the task, so that a page is not requested while another is in flight and paging
 * stops at the end. Errors or a missing network swap the grid for a no-internet layout whose
 * refresh area reloads the list.
 */
package app.diy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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

import app.adapters.SparkleSoundAdapter;
import network.EffectListRequest;
import network.VolleyQueue;
import storage.ThemePaths;
import app.util.KeyboardAssets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("WrongConstant")
public class SparkleFragment extends Fragment {
    public SparkleSoundAdapter adapter;
    public View rootView;
    /**
     * allSparkles holds every parsed entry, while visibleSparkles is the prefix of it already
     * handed to the adapter.
     */
    public ArrayList<SoundItem> allSparkles = new ArrayList<>();
    public ArrayList<SoundItem> visibleSparkles = new ArrayList<>();
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public SharedPreferences prefs;
    public boolean allLoaded = false;
    public boolean loading = false;
    public RelativeLayout refreshLayout;
    /**
     * Only the first fetch shows the center spinner unconditionally; later fetches show it only
     * when recovering from the no-internet screen.
     */
    public boolean firstLoad = true;
    public Activity activity;
    /**
     * totalCount ends up as the size of allSparkles after parsing, and loadedCount is how many of
     * those have been copied into visibleSparkles.
     */
    public int totalCount = 0;
    public int loadedCount = 0;
    public ProgressBar centerProgress, loadMoreProgress;
    public RelativeLayout noInternetLayout;
    public RelativeLayout loadMoreLayout;
    public ArrayList<IPhoneKeyValuePair> menuItems;

    @SuppressLint({"ValidFragment", "ValidFragment"})
    public SparkleFragment(Activity ctx) {
        this.activity = ctx;
    }

    /**
     * Used when the framework recreates the fragment; activity is then filled from getActivity in
     * onCreateView.
     */
    public SparkleFragment() {
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.iphone_fragment_diy_sparkle, container, false);

        if (activity == null) {
            activity = getActivity();
        }
        // Preferences need a non-null activity, which is why the fallback above comes first.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        allLoaded = false;

        recyclerView = rootView.findViewById(R.id.rv_sparkles);

        centerProgress = rootView.findViewById(R.id.center_progressbar);

        noInternetLayout = rootView.findViewById(R.id.NoInternetlayout);

        refreshLayout = rootView.findViewById(R.id.refresh_layout_click);

        loadMoreLayout = rootView.findViewById(R.id.load_more_layout);
        loadMoreProgress = rootView.findViewById(R.id.load_more_progress);
        loadedCount = 0;

        // Refresh acts only with a network; it resets the counters and the source list, and it
        // skips the fetch while the center spinner is showing, since that means a fetch is already
        // running.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    firstLoad = true;
                    loadedCount = 0;
                    allSparkles = new ArrayList<>();
                    if (centerProgress.getVisibility() != View.VISIBLE) {
                        loadSparkleList();
                    }
                }
            }
        });


        setupRecycler();

        if (!allLoaded && !loading) {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                loadSparkleList();
            } else {
                showNoInternet();
            }
        }


        // The check is posted so that layout positions reflect the finished scroll. A page is
        // loaded when the last item is fully visible, for example 20 items with the last fully
        // visible index 19 (19 <= 19). The first fully visible position must also be non-negative,
        // because it is -1 when no item is fully visible.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int total = layoutManager.getItemCount();
                        int fullyVisibleLast = layoutManager.findLastCompletelyVisibleItemPosition();
                        int fullyVisibleFirst = layoutManager.findFirstCompletelyVisibleItemPosition();
                        if (total - 1 <= fullyVisibleLast) {
                            if (fullyVisibleFirst >= 0 && !loading && !allLoaded) {
                                loadMore();
                            }
                        }
                    }
                });


            }
        });

        return this.rootView;
    }


    /**
     * Always returns an empty string. Setting loading before the request keeps the scroll listener
     * from paging until the task or error handler clears it.
     */
    public String loadSparkleList() {

        recyclerView.setVisibility(View.VISIBLE);
        showContent();

        if (firstLoad) {
            centerProgress.setVisibility(View.VISIBLE);
            firstLoad = false;
        } else if (noInternetLayout.getVisibility() == View.VISIBLE) {
            centerProgress.setVisibility(View.VISIBLE);
        }

        loading = true;

        final String baseUrl = prefs.getString(KeyboardAssets.baseUrl, "");

        // The URL is the base URL, the JSON directory and the sparkle file name, concatenated in
        // that order.
        String sparkleUrl =
                new StringBuilder()
                        .append(baseUrl)
                        .append(KeyboardAssets.jsonDir)
                        .append(KeyboardAssets.sparklesFile).toString();


        EffectListRequest stringRequest = new EffectListRequest(
                sparkleUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Parsing runs in an AsyncTask so the JSON work stays off the main thread.
                        SparkleListTask bgListTask = new SparkleListTask(response, baseUrl);
                        bgListTask.execute();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error, allLoaded stops the scroll listener from paging further, and
                        // the no-internet view appears only if nothing was parsed earlier.
                        centerProgress.setVisibility(View.GONE);
                        allLoaded = true;
                        loading = false;
                        if (allSparkles.size() <= 0) {
                            showNoInternet();
                        }

                    }
                }
        );
        VolleyQueue.getInstance(getActivity().getApplicationContext())


                .add(stringRequest);
        return "";
    }

    public void showContent() {
        try {
            noInternetLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }

    /**
     * The adapter keeps this visibleSparkles instance, so later adds to it appear after the notify
     * calls in loadMore. Every span size is 1, so each item fills exactly one of the five columns.
     */
    public void setupRecycler() {
        allSparkles = new ArrayList();
        visibleSparkles = new ArrayList();
        adapter = new SparkleSoundAdapter(activity, visibleSparkles);

        recyclerView.setItemViewCacheSize(10);

        layoutManager = new GridLayoutManager(
                getActivity()
                ,
                5

                , RecyclerView.VERTICAL
                ,
                false);

        layoutManager.setSpanSizeLookup(
                new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int i) {

                        return 1;
                    }
                }
        );

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        });

    }

    public class SparkleListTask extends AsyncTask<String, Integer, String> {

        public String sparkleJson;
        public String baseUrl;

        public SparkleListTask(String response, String url) {
            this.sparkleJson = response;
            this.baseUrl = url;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... params) {
            try {
                // A blank item is prepended on every parse, so the grid's first cell is empty; for
                // example, 12 JSON entries give 13 items.
                allSparkles.add(new SoundItem("", "", ""));
                if (sparkleJson != null) {

                    JSONObject bgObj = new JSONObject(sparkleJson);
                    JSONArray effects = bgObj.getJSONArray("sparkle_list");

                    // This count is overwritten in onPostExecute with the list size, which
                    // includes the blank item.
                    totalCount = effects.length();

                    // With zero or one entry nothing is added beyond the blank item, which
                    // onPostExecute then shows as a single-item page.
                    if (effects.length() <= 1) {
                        allLoaded = true;
                        return null;
                    } else {
                        allLoaded = false;
                    }
                    for (int i = 0; i < effects.length(); i++) {
                        JSONObject child = effects.getJSONObject(i);
                        String name = child.getString("sparkle_name");

                        // Preview and file paths in the JSON are relative and are prefixed with
                        // the base URL.
                        String preview = baseUrl + child.getString("sparkle_preview");
                        String thumb = baseUrl + child.getString("sparkle_file");
                        allSparkles.add(new SoundItem(name, preview, thumb));

                    }
                } else {
                    allLoaded = true;
                    // doInBackground runs off the main thread, so view changes are posted to the
                    // activity's UI thread.
                    IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                        public void run() {
                            if (allSparkles.size() <= 0) {
                                showNoInternet();
                            }
                        }
                    });

                }
            } catch (JSONException e) {
                // The exception is caught here, so onPostExecute still runs and hides the spinner.
                loading = false;
                IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                    public void run() {
                        if (allSparkles.size() <= 0) {
                            showNoInternet();
                        }
                    }
                });
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // This runs on the main thread. With 13 items, totalCount becomes 13 and loadMore
            // shows the first page.
            loading = false;
            centerProgress.setVisibility(View.GONE);
            if (allSparkles.size() == 0) {
                totalCount = 0;
                showNoInternet();
            } else {
                totalCount = allSparkles.size();
                loadMore();
            }
        }
    }


    /**
     * Pages are ten items. With totalCount 23, the first call copies 0–9, the second copies 10–19,
     * and the third copies 20–22 and sets allLoaded. A total below ten, such as 7, copies 0–6 from
     * the start in a single call.
     */
    public void loadMore() {
        try {
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);
            final int insertStart = visibleSparkles.size();
            if (totalCount >= 10 && (loadedCount + 10) <= totalCount) {

                for (int i = loadedCount; i < (loadedCount + 10); i++) {
                    SoundItem item = allSparkles.get(i);
                    visibleSparkles.add(item);
                }

                loadedCount += 10;
            } else if (totalCount >= 10) {
                for (int i = loadedCount; i < totalCount; i++) {
                    SoundItem item = allSparkles.get(i);
                    visibleSparkles.add(item);
                }

                loadedCount = totalCount;

                allLoaded = true;
            } else {
                // Fewer than one page: show everything from the start
                for (int i = 0; i < totalCount; i++) {
                    SoundItem item = allSparkles.get(i);
                    visibleSparkles.add(item);
                }
                allLoaded = true;
            }

            // Only the newly appended range is announced, starting at the size the list had before
            // this call.
            if (visibleSparkles.size() > insertStart) {
                adapter.notifyItemRangeInserted(insertStart, visibleSparkles.size() - insertStart);
            }

            // After one second the last cell is refreshed and the footer spinner is hidden; this
            // happens only if some item is visible. The Handler uses the calling thread's looper.
            final android.os.Handler handler =
                    new android.os.Handler();

            handler
                    .postDelayed(
                            new Runnable() {
                                @SuppressLint("WrongConstant")
                                @Override
                                public void run() {
                                    if (visibleSparkles.size() != 0) {
                                        IPhoneDiyActivity.instance.runOnUiThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        adapter.notifyItemChanged(visibleSparkles.size() - 1);
                                                        loadMoreLayout.setVisibility(View.GONE);
                                                        loadMoreProgress.setVisibility(View.GONE);
                                                    }
                                                }
                                        );
                                    }
                                }
                            },
                            1000

                    );


        } catch (Exception e) {

        }
    }


    /**
     * Any exception while switching views is ignored, the same as in showContent.
     */
    public void showNoInternet() {
        try {
            noInternetLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    /**
     * When this page becomes visible, it passes a single transparency menu entry to the activity,
     * switches its panels and sets the theme setup flag.
     */
    @Override
    public void setMenuVisibility(boolean paramBoolean) {
        super.setMenuVisibility(paramBoolean);
        if (paramBoolean) {
            menuItems = new ArrayList<>();
            menuItems.add(new IPhoneKeyValuePair("SPARKLE TRANSPARANCY", "from_sparkle"));
            IPhoneDiyActivity.buildSettingPages(menuItems);
            IPhoneDiyActivity.switchPanels();
            ThemePaths.themeSetupDone = true;
        }
    }
}
