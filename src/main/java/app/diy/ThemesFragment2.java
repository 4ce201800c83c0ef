/*
 * Shows a two-column, paged grid of downloadable keyboard themes fetched from a server.
 * onCreateView wires the views and starts loadThemes, which posts a request whose response is
 * parsed on a background thread by ThemeLoadTask into the static themes list. Themes that are
 * installed or already downloaded are filtered out, and ad placeholders are inserted. loadMore
 * then copies themes into displayedThemes ten at a time, and the scroll listener calls it again
 * each time the last item comes fully into view. The loading, allLoaded and firstLoad flags stop
 * overlapping requests, further paging and repeated centre spinners, and the show methods switch
 * between three mutually exclusive screen states.
 */
package app.diy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.KeyboardMainActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneTextBundle;
import com.zentelin.keyboard.iphonekeyboard.other.AdPositions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;

import app.adapters.ThemeAdapterAlt;
import app.util.KeyboardAssets;
import storage.AppPrefs;
import storage.ThemePaths;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemesFragment2 extends Fragment {

    public Activity activity;

    public View rootView;

    public TextView noThemeText;
    public RecyclerView themeRecycler;
    public GridLayoutManager gridLayoutManager;
    public PackageManager packageManager;
    public SwipeRefreshLayout swipeRefresh;
    public RelativeLayout loadMoreLayout, refreshLayout, noInternetLayout;
    public ProgressBar loadMoreProgress, centerProgress;
    public SharedPreferences preferences;
    public AppPrefs adsHelper;
    public ThemeAdapterAlt adapter;

    /**
     * totalCount is set to the raw JSON array length during parsing, then replaced in
     * onPostExecute by themes.size(), which includes ad placeholders. loadedCount is how many
     * entries of themes have already been copied into displayedThemes.
     */
    public int totalCount = 0, loadedCount = 0;

    /**
     * The full filtered list for the current response, while displayedThemes is the part already
     * paged in. Both are static, so they are shared by every instance, and setupThemeList replaces
     * both objects.
     */
    public static ArrayList<IPhoneTextBundle> themes = new ArrayList<>();
    public static ArrayList<IPhoneTextBundle> displayedThemes = new ArrayList<>();

    /**
     * loading blocks paging and a second request while a response is pending; firstLoad decides
     * whether loadThemes shows the centre spinner.
     */
    public boolean allLoaded = false;
    public boolean loading = false;
    public boolean firstLoad = true;

    /**
     * Takes the activity from the static KeyboardMainActivity.instance, because the framework
     * recreates fragments through this no-argument constructor.
     */
    public ThemesFragment2() {
        activity = KeyboardMainActivity.instance;
    }

    /**
     * ValidFragment is suppressed because the framework never calls this constructor when it
     * recreates the fragment; only the default one above is used then.
     */
    @SuppressLint("ValidFragment")
    public ThemesFragment2(Activity activity) {
        this.activity = activity;
    }

    /**
     * Order matters here: the views must be found and setupThemeList must build the adapter and
     * layout manager before loadThemes, the scroll listener or the span lookup can touch them.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.iphone_fragment_themes, container, false);
        // If activity is null, the calls below throw, and the catch block retries them with the
        // static main-activity instance.
        try {

            preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            adsHelper = new AppPrefs(activity);
            packageManager = activity.getPackageManager();
        } catch (Exception ex) {

            preferences = PreferenceManager.getDefaultSharedPreferences(KeyboardMainActivity.instance);
            adsHelper = new AppPrefs(KeyboardMainActivity.instance);
            packageManager = KeyboardMainActivity.instance.getPackageManager();
        }

        noThemeText = rootView.findViewById(R.id.tvnotheme);
        themeRecycler = rootView.findViewById(R.id.rv_themes);
        refreshLayout = rootView.findViewById(R.id.refresh_layout_click);
        noInternetLayout = rootView.findViewById(R.id.NoInternetlayout);
        loadMoreLayout = rootView.findViewById(R.id.load_more_layout);
        loadMoreProgress = rootView.findViewById(R.id.load_more_progress);
        centerProgress = rootView.findViewById(R.id.center_progressbar);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);

        // The footer spinner stays hidden until loadMore shows it.
        loadMoreLayout.setVisibility(View.GONE);

        // Pull-to-refresh rebuilds the list and adapter from empty and restarts paging from zero;
        // the swipe indicator is dismissed at once because the centre spinner or footer shows
        // progress instead.
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        totalCount = 0;
                        loadedCount = 0;

                        setupThemeList();

                        firstLoad = true;
                        themes = new ArrayList<>();
                        loading = true;
                        swipeRefresh.setRefreshing(false);
                        // A visible centre spinner means a first-load request is still pending, so
                        // no second request is started.
                        if (centerProgress.getVisibility() != View.VISIBLE)
                            loadThemes();
                    }
                }
        );

        // Paging state is reset each time the view is created, because fields survive if the view
        // is destroyed and rebuilt.
        totalCount = 0;
        loadedCount = 0;
        allLoaded = false;
        setupThemeList();

        // Fetches only when no request is pending and paging is not finished; with no network, the
        // no-internet layout is shown instead.
        if (!allLoaded && !loading)
            if (AppUtils.isNetworkAvailable(getActivity()))
                loadThemes();
            else
                showNoInternet();

        // Paging is driven by scrolling rather than by the adapter.
        themeRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Posting defers the check until after the pending layout pass, so the visible
                // positions reflect the new scroll offset.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {

                        int totalItemCount = gridLayoutManager.getItemCount();
                        int lastVisibleItem = findLastItemPosition(gridLayoutManager, true);
                        int firstVisibleItem = findFirstItemPosition(gridLayoutManager, true);

                        // Loads the next page when the last item is fully visible. For example,
                        // with 20 items and item 19 fully on screen, 19 <= 19 holds. A first
                        // position of -1 means nothing is fully visible, and the check is skipped.
                        if ((totalItemCount - 1) <= lastVisibleItem && firstVisibleItem >= 0 && !loading) {

                            if (!allLoaded) {
                                loadMore();
                            }
                        }
                    }
                });
            }

        });


        // Retry button on the no-internet screen. It does nothing without a network, and otherwise
        // restarts paging against a fresh response.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    firstLoad = true;
                    loadedCount = 0;
                    themes = new ArrayList<>();

                    if (centerProgress.getVisibility() != View.VISIBLE)
                        loadThemes();
                }
            }
        });

        return rootView;
    }

    /**
     * Creates new list objects and a new adapter bound to displayedThemes, so any later page added
     * by loadMore goes into the list this adapter was given.
     */
    public void setupThemeList() {
        themes = new ArrayList<>();
        displayedThemes = new ArrayList<>();

        adapter = new ThemeAdapterAlt(getActivity(), displayedThemes);

        themeRecycler.setItemViewCacheSize(6);
        // Two spans per row: normal themes take one span each, while ad slots take both.
        gridLayoutManager = new GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false);
        // An item spans the full row only when native ads are configured (FancyNative is not
        // "none"), ads have not been removed, its position is at least 1, and AdPositions lists
        // it. For example, if the positions contain 3, item 3 fills a whole row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Ad slots span the full row
                if (preferences.getString("FancyNative", "none").equals("none") || position < 1 || adsHelper.isRemoveAds())
                    return 1;
                else if (AdPositions.getInstance(activity).getPositions().contains(position))
                    return 2;
                else
                    return 1;
            }
        });

        themeRecycler.setLayoutManager(gridLayoutManager);
        themeRecycler.setAdapter(adapter);

        // Scrolling is posted so that it runs after the new adapter has been laid out.
        themeRecycler.post(new Runnable() {
            @Override
            public void run() {
                themeRecycler.scrollToPosition(0);
            }
        });
    }

    /**
     * Starts the asynchronous theme request. The result is delivered to ThemeLoadTask or to the
     * failure branch; the returned string is always empty.
     */
    public String loadThemes() {
        themeRecycler.setVisibility(View.VISIBLE);

        showThemes();
        // The centre spinner is shown only for the first load or when recovering from the
        // no-internet screen; later loads rely on the footer spinner.
        if (firstLoad || noInternetLayout.getVisibility() == View.VISIBLE) {
            centerProgress.setVisibility(View.VISIBLE);
            firstLoad = false;
        }
        loading = true;

        // The endpoint is the stored base URL followed by "GetData." and the configured script
        // extension. With no stored base URL, the request uses only that relative name.
        final String baseUrl = preferences.getString(KeyboardAssets.baseUrl, "");
        String functionName = KeyboardAssets.FUNCTION_NAME;
        String parameterName = KeyboardAssets.PARAMETER_NAME;
        String url = baseUrl + "GetData." + KeyboardAssets.scriptExtension;
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("IsSpecial", "true");

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset and parsed off the main
                // thread. The base URL is passed along so that the task can make image and
                // download paths absolute.
                new ThemeLoadTask(new String(responseBody), baseUrl).execute();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure marks paging as finished so that scrolling won't trigger more loads. The
                // no-internet screen replaces the list only if nothing has been loaded yet.
                centerProgress.setVisibility(View.GONE);
                allLoaded = true;

                if (themes.size() <= 0)
                    showNoInternet();
            }
        });

        return "";
    }

    /**
     * Copies the next page of up to ten entries from themes into displayedThemes. For example,
     * with totalCount 25, the first call adds 0-9, the second adds 10-19, and the third adds
     * 20-24, sets loadedCount to 25 and sets allLoaded. Any exception, such as an index past the
     * end of themes, is swallowed.
     */
    public void loadMore() {
        try {
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);

            // Full-page case: at least ten entries remain past loadedCount.
            if (totalCount >= 10 && loadedCount + 10 <= totalCount) {
                for (int i = loadedCount; i < loadedCount + 10; i++) {
                    displayedThemes.add(themes.get(i));
                }
                loadedCount += 10;
            } else {
                // With fewer than ten entries in total (for example, 7), everything is added at
                // once and loadedCount stays 0. allLoaded prevents a second pass from duplicating
                // them.
                if (!(totalCount >= 10)) {
                    for (int i = 0; i < totalCount; i++) {
                        displayedThemes.add(themes.get(i));
                    }
                    allLoaded = true;
                } else {
                    for (int i = loadedCount; i < totalCount; i++) {
                        displayedThemes.add(themes.get(i));
                    }
                    loadedCount = totalCount;
                    allLoaded = true;
                }
            }

            // The Handler is bound to the calling thread's looper. Both callers, onPostExecute and
            // the posted scroll check, run on the main thread.
            new Handler().postDelayed(new Runnable() {
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The handler and the runnable both start after a one-second delay, so
                            // the footer spinner stays visible for at least that long. The whole
                            // list is refreshed here.
                            if (displayedThemes.size() != 0)
                                adapter.notifyDataSetChanged();

                            loadMoreLayout.setVisibility(View.GONE);
                            loadMoreProgress.setVisibility(View.GONE);
                        }
                    });
                }
            }, 1000);
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the adapter position of the first (optionally fully) visible item, or -1.
     * GridLayoutManager is a LinearLayoutManager, so this fragment always takes the first branch;
     * for a staggered grid, the first span's value is used.
     */
    public static int findFirstItemPosition(@NonNull RecyclerView.LayoutManager layoutManager, boolean completelyVisible) {
        int position;
        if (layoutManager instanceof LinearLayoutManager) {
            if (completelyVisible)
                position = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
            else
                position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            if (completelyVisible) {
                int[] positions = ((StaggeredGridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPositions(null);
                if (positions != null && positions.length > 0) {
                    position = positions[0];
                } else
                    position = -1;
            } else {
                int[] positions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
                if (positions != null && positions.length > 0) {
                    position = positions[0];
                } else
                    position = -1;
            }
        } else {
            position = -1;
        }
        return position;
    }

    /**
     * Returns the last visible adapter position, or -1. For a staggered grid, the
     * completely-visible positions are always used whatever the flag, and the largest across all
     * spans is taken.
     */
    public static int findLastItemPosition(@NonNull RecyclerView.LayoutManager layoutManager, boolean completelyVisible) {
        int position;
        if (layoutManager instanceof LinearLayoutManager) {
            if (completelyVisible)
                position = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
            else
                position = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastCompletelyVisibleItemPositions(null);
            if (positions != null && positions.length > 0) {
                position = findMaxPosition(positions);
            } else
                position = -1;
        } else {
            position = -1;
        }
        return position;
    }

    /**
     * Precondition: the array must be non-empty, since positions[0] is read unconditionally. For
     * example, {4, 7, 5} gives 7.
     */
    public static int findMaxPosition(int[] positions) {
        int maxPosition = positions[0];
        for (int i = 1; i < positions.length; i++) {
            if (positions[i] > maxPosition) {
                maxPosition = positions[i];
            }
        }
        return maxPosition;
    }

    /**
     * Each of the three show methods leaves exactly one of the no-internet layout, the empty text
     * and the list visible. Exceptions, such as views not yet inflated, are ignored.
     */
    public void showNoInternet() {
        try {
            noInternetLayout.setVisibility(View.VISIBLE);
            noThemeText.setVisibility(View.GONE);
            themeRecycler.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    public void showNoThemes() {
        try {
            noInternetLayout.setVisibility(View.GONE);
            noThemeText.setVisibility(View.VISIBLE);
            themeRecycler.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    public void showThemes() {
        try {
            noInternetLayout.setVisibility(View.GONE);
            noThemeText.setVisibility(View.GONE);
            themeRecycler.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Parses the server JSON off the main thread, fills themes, and hands control back to paging
     * on the main thread. It reads and writes the fragment's fields directly, including the shared
     * static list.
     */
    public class ThemeLoadTask extends AsyncTask<String, Integer, String> {

        public String json;
        public String mBaseURL;
        /**
         * Held across loop iterations rather than per entry, so an entry whose is_available is not
         * "true" keeps whatever link the previous entry left (initially empty).
         */
        public String downloadLink = "";

        public ThemeLoadTask(String json, String baseURL) {
            this.json = json;
            this.mBaseURL = baseURL;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Any missing key or malformed value throws, which aborts the remaining entries but keeps
         * the themes already added. The catch block then shows either the list or the no-internet
         * screen on the UI thread.
         */
        @Override
        public String doInBackground(String... params) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray themeList = jsonObject.getJSONArray("theme_list");
                // An empty theme_list marks paging as finished; otherwise allLoaded is cleared so
                // that scrolling can page through the new entries.
                totalCount = themeList.length();

                if (themeList.length() > 0) {
                    allLoaded = false;
                    for (int i = 0; i < totalCount; i++) {
                        JSONObject jsonObj = themeList.getJSONObject(i);

                        String ID = jsonObj.getString("id");
                        String Name = jsonObj.getString("name");
                        String folderName = jsonObj.getString("folder_name");
                        String pakageName = jsonObj.getString("pkg_name");
                        String tempImage = "";
                        String tempBigImage = "";
                        String tempMobileImage = "";

                        if (ThemePaths.isShowAdThumb()) {
                            tempImage = jsonObj.getString("preview_img");
                            tempBigImage = jsonObj.getString("big_preview");
                            tempMobileImage = jsonObj.getString("mobile_preview");
                            // When ad thumbnails are enabled, "_ad" is inserted before the last
                            // dot of each image path. For example, "img/a.png" becomes base +
                            // "img/a_ad.png". A path with no dot makes substring throw, which ends
                            // parsing through the catch.
                            tempImage = mBaseURL + tempImage.substring(0, tempImage.lastIndexOf(".")) + "_ad" + tempImage.substring(tempImage.lastIndexOf("."));
                            tempBigImage = mBaseURL + tempBigImage.substring(0, tempBigImage.lastIndexOf(".")) + "_ad" + tempBigImage.substring(tempBigImage.lastIndexOf("."));
                            tempMobileImage = mBaseURL + tempMobileImage.substring(0, tempMobileImage.lastIndexOf(".")) + "_ad" + tempMobileImage.substring(tempMobileImage.lastIndexOf("."));
                        } else {
                            tempImage = mBaseURL + jsonObj.getString("preview_img");
                            tempBigImage = mBaseURL + jsonObj.getString("big_preview");
                            tempMobileImage = mBaseURL + jsonObj.getString("mobile_preview");
                        }

                        String Preview_img = tempImage;
                        String big_Preview = tempBigImage;
                        String mobile_Preview = tempMobileImage;
                        String is_available = jsonObj.getString("is_available");
                        if (is_available.equals("true"))
                            downloadLink = mBaseURL + jsonObj.getString("direct_download_link");

                        String is_download = jsonObj.getString("is_download");
                        String is_show = jsonObj.getString("is_show");
                        String total_count = jsonObj.getString("total_count");
                        String is_live = jsonObj.getString("is_live");
                        String rank = jsonObj.getString("rank");

                        // Skip themes that are already installed or downloaded
                        if (!AppUtils.isPackageInstalled(packageManager, pakageName)) {
                            String path = ThemePaths.getThemeDownloadPath();

                            // The folder check under the theme download path treats an existing
                            // folder as an already downloaded theme, so that theme is not listed.
                            File checkDir = new File(path + folderName);
                            if (!checkDir.exists()) {
                                IPhoneTextBundle keyboardItem = new IPhoneTextBundle(ID, Name, folderName, pakageName,
                                        Preview_img, big_Preview, mobile_Preview, downloadLink, is_available,
                                        is_download, is_show, total_count, is_live, rank, "");
                                themes.add(keyboardItem);
                            }
                        }
                    }

                    // Insert ad placeholders at the configured positions
                    if (!(preferences.getString("FancyNative", "none").equals("none") || themes.size() < 1 || adsHelper.isRemoveAds()))
                        if (themes.size() >= activity.getResources().getInteger(R.integer.adsstartpos))
                            for (int i = 1; i < themes.size(); i++) {
                                // Only runs when native ads are configured, the list is non-empty,
                                // ads are not removed, and there are at least adsstartpos themes.
                                // Each insertion shifts later themes down and grows themes.size(),
                                // so later positions are counted in the grown list; position 0 is
                                // never an ad.
                                if (AdPositions.getInstance(activity).getPositions().contains(i)) {
                                    IPhoneTextBundle item = new IPhoneTextBundle("Ads", "", "", "", "", "", "", "",
                                            "", "", "", "", "", "", "");
                                    // A placeholder is marked only by the id "Ads", with every
                                    // other field empty.
                                    themes.add(i, item);
                                }
                            }

                } else {
                    // An empty response leaves themes empty, and onPostExecute then shows the
                    // no-themes text.
                    allLoaded = true;
                }

            } catch (Exception ex) {

                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (themes.size() == 0)
                                showNoInternet();
                            else
                                showThemes();
                        }
                    });
                } catch (Exception e) {
                }
            }
            return null;
        }

        /**
         * Runs on the main thread after parsing. It clears loading so that scrolling can page
         * again, and then either shows the empty state or shows the first page.
         */
        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String result) {
            centerProgress.setVisibility(View.GONE);
            loading = false;

            if (themes.size() == 0) {
                totalCount = 0;
                showNoThemes();
            } else {
                // totalCount now counts ad placeholders too, so paging steps through themes and
                // ads together.
                totalCount = themes.size();
                loadMore();
            }
        }
    }
}
