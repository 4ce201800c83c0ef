/*
 * Fragment that fetches a theme list from a server, drops themes that are already installed or
 * downloaded, inserts ad placeholders and pages the result into a two-column grid. loadThemes
 * posts the request. On success ThemeLoadTask parses the JSON off the main thread into the static
 * themeList, and onPostExecute hands off to loadMoreThemes, which copies up to ten entries at a
 * time into visibleThemes, the list the adapter shows. Later pages are added when scrolling
 * reaches the last item, guarded by isLoading and allLoaded. totalCount and loadedCount track the
 * paging position in themeList; swipe refresh and the retry view reset that state before fetching
 * again.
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

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.KeyboardAssets;
import app.adapters.ThemeAdapter2;
import storage.AppPrefs;
import storage.ThemePaths;

public class ThemesFragment4
        extends Fragment {
    /**
     * Full filtered list of themes and ad placeholders, built by ThemeLoadTask; it is static, so
     * every instance of this fragment shares it, and it is replaced on setup and refresh.
     */
    public static ArrayList<IPhoneTextBundle> themeList = new ArrayList<IPhoneTextBundle>();
    /**
     * Part of themeList shown so far; the adapter holds this exact list, which is why
     * setupRecycler replaces the list and the adapter together.
     */
    public static ArrayList<IPhoneTextBundle> visibleThemes = new ArrayList<IPhoneTextBundle>();
    /**
     * Number of themeList entries to page through; set to the raw JSON array length while parsing,
     * then to themeList.size() in onPostExecute.
     */
    public int totalCount;
    /**
     * Index in themeList of the next entry to show; it grows by at most ten per page.
     */
    public int loadedCount;
    /**
     * True once every entry is shown, or when a fetch failed or returned an empty array; this
     * stops paging on scroll.
     */
    public boolean allLoaded;
    /**
     * Set in loadThemes and cleared in onPostExecute; while it is set, scroll paging and the
     * initial fetch in onCreateView are blocked.
     */
    public boolean isLoading;
    /**
     * Decides whether loadThemes shows the center spinner; the refresh handlers test that spinner
     * to avoid a second fetch.
     */
    public boolean isFirstPage;
    public Activity hostActivity;
    public RecyclerView recyclerView;
    public ThemeAdapter2 themesAdapter;
    public GridLayoutManager gridLayoutManager;
    public TextView emptyText;
    public RelativeLayout noInternetLayout;
    public RelativeLayout loadMoreLayout;
    public ProgressBar loadMoreProgress;
    public ProgressBar centerProgress;
    public RelativeLayout refreshLayout;
    public PackageManager packageManager;
    public SharedPreferences preferences;
    public View rootView;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Used here only through isRemoveAds, which turns off ad slots in both the span lookup and the
     * placeholder insertion.
     */
    public AppPrefs adManager;

    /**
     * Uses the static main-activity instance as host when no activity is passed.
     */
    public ThemesFragment4() {
        this.hostActivity = KeyboardMainActivity.instance;
        this.totalCount = 0;
        this.loadedCount = 0;
        this.allLoaded = false;
        this.isLoading = false;
        this.isFirstPage = true;
    }

    @SuppressLint({"ValidFragment"})
    public ThemesFragment4(final Activity hostActivity) {
        this.hostActivity = KeyboardMainActivity.instance;
        this.totalCount = 0;
        this.loadedCount = 0;
        this.allLoaded = false;
        this.isLoading = false;
        this.isFirstPage = true;
        this.hostActivity = hostActivity;
    }

    /**
     * Returns the first visible adapter position, or the first fully visible one when b is true,
     * and -1 when nothing is found or the layout manager is neither kind. GridLayoutManager
     * extends LinearLayoutManager, so this fragment's grid takes the first branch; for a staggered
     * grid the first span's value is used.
     */
    public static int findFirstItemPosition(@NonNull final RecyclerView.LayoutManager layoutManager, final boolean b) {
        int firstCompletelyVisibleItemPosition;
        if (layoutManager instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            if (b) {
                firstCompletelyVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            }
            else {
                firstCompletelyVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            }
        }
        else {
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                final StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                int[] firstCompletelyVisibleItemPositions;
                if (b) {
                    firstCompletelyVisibleItemPositions = staggeredGridLayoutManager.findFirstCompletelyVisibleItemPositions((int[]) null);
                }
                else {
                    firstCompletelyVisibleItemPositions = staggeredGridLayoutManager.findFirstVisibleItemPositions((int[]) null);
                }
                if (firstCompletelyVisibleItemPositions != null && firstCompletelyVisibleItemPositions.length > 0) {
                    return firstCompletelyVisibleItemPositions[0];
                }
            }
            firstCompletelyVisibleItemPosition = -1;
        }
        return firstCompletelyVisibleItemPosition;
    }

    /**
     * Same as findFirstItemPosition but for the last position; a staggered grid always uses fully
     * visible items whatever b is, and returns the largest across spans, so spans {7, 9} give 9.
     */
    public static int findLastItemPosition(@NonNull final RecyclerView.LayoutManager layoutManager, final boolean b) {
        int lastCompletelyVisibleItemPosition;
        if (layoutManager instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            if (b) {
                lastCompletelyVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            }
            else {
                lastCompletelyVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            }
        }
        else {
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                final int[] lastCompletelyVisibleItemPositions = ((StaggeredGridLayoutManager) layoutManager).findLastCompletelyVisibleItemPositions((int[]) null);
                if (lastCompletelyVisibleItemPositions != null && lastCompletelyVisibleItemPositions.length > 0) {
                    return maxValue(lastCompletelyVisibleItemPositions);
                }
            }
            lastCompletelyVisibleItemPosition = -1;
        }
        return lastCompletelyVisibleItemPosition;
    }

    /**
     * Needs a non-empty array, which its caller checks before calling.
     */
    public static int maxValue(final int[] array) {
        int n = array[0];
        for (int i = 1; i < array.length; ++i) {
            final int n2 = array[i];
            if (n2 > n) {
                n = n2;
            }
        }
        return n;
    }

    /**
     * Starts an asynchronous POST to the server's GetData script and returns at once; the empty
     * string returned carries no result, and display happens in ThemeLoadTask.
     */
    public String loadThemes() {
        this.recyclerView.setVisibility(View.VISIBLE);
        this.showRecycler();
        // The center spinner shows only on the first page or when retrying from the no-internet
        // view.
        if (this.isFirstPage || this.noInternetLayout.getVisibility() == View.VISIBLE) {
            this.centerProgress.setVisibility(View.VISIBLE);
            this.isFirstPage = false;
        }
        this.isLoading = true;
        final String serverUrl = this.preferences.getString(KeyboardAssets.baseUrl, "");
        final String jsonDir = KeyboardAssets.jsonDir;
        final String liveFile = KeyboardAssets.liveFile;
        final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        final RequestParams requestParams = new RequestParams();
        final String fragmentFile = KeyboardAssets.liveFile;
        // Sends the live file name without its extension, so "live.json" is sent as "live".
        requestParams.put("fregment", fragmentFile.substring(0, fragmentFile.lastIndexOf(".")));
        asyncHttpClient.post(serverUrl + "GetData." + KeyboardAssets.scriptExtension, (RequestParams) requestParams, (AsyncHttpResponseHandler) new AsyncHttpResponseHandler() {
            public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
                ThemesFragment4.this.centerProgress.setVisibility(View.GONE);
                // A failure stops paging; the no-internet view appears only when nothing was
                // loaded before, so earlier results stay visible.
                ThemesFragment4.this.allLoaded = true;
                if (ThemesFragment4.themeList.size() <= 0) {
                    ThemesFragment4.this.showNoInternet();
                }
            }

            public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
                // The response bytes are decoded with the platform default charset and parsed on a
                // background thread by the task.
                new ThemeLoadTask(new String(responseBody), serverUrl).execute(new String[0]);
            }
        });
        return "";
    }

    /**
     * Leaves the grid as the only one of the three content views shown; exceptions, such as views
     * not yet bound, are swallowed.
     */
    public void showRecycler() {
        try {
            this.noInternetLayout.setVisibility(View.GONE);
            this.emptyText.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces both static lists and creates a new adapter over the new visibleThemes, dropping
     * any earlier entries; it must run before loadMoreThemes adds to visibleThemes.
     */
    public void setupRecycler() {
        ThemesFragment4.themeList = new ArrayList<IPhoneTextBundle>();
        ThemesFragment4.visibleThemes = new ArrayList<IPhoneTextBundle>();
        this.themesAdapter = new ThemeAdapter2(this.getActivity(), ThemesFragment4.visibleThemes);
        this.recyclerView.setItemViewCacheSize(6);
        // Two columns, orientation 1 (vertical), not reversed.
        this.gridLayoutManager = new GridLayoutManager(this.hostActivity, 2, 1, false);
        // Ad slots take the full row width
        this.gridLayoutManager.setSpanSizeLookup((GridLayoutManager.SpanSizeLookup) new GridLayoutManager.SpanSizeLookup() {
            public int getSpanSize(final int adPosition) {
                // Uses the same conditions as the placeholder insertion in ThemeLoadTask (native
                // ads configured, ads not removed, position at least 1 and listed in AdPositions),
                // without that step's minimum list size.
                if (!ThemesFragment4.this.preferences.getString("AnimatedNative", "none").equals("none") && adPosition >= 1 && !ThemesFragment4.this.adManager.isRemoveAds() && AdPositions.getInstance(ThemesFragment4.this.hostActivity).getPositions().contains(adPosition)) {
                    return 2;
                }
                return 1;
            }
        });
        this.recyclerView.setLayoutManager(this.gridLayoutManager);
        this.recyclerView.setAdapter(this.themesAdapter);
        // Posted, so the scroll runs after the new layout manager and adapter are attached.
        this.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                ThemesFragment4.this.recyclerView.scrollToPosition(0);
            }
        });
    }

    /**
     * Copies the next page from themeList into visibleThemes and updates loadedCount and
     * allLoaded. With totalCount 23 the calls copy indices 0 to 9, then 10 to 19, then 20 to 22
     * and set allLoaded; with totalCount 7 all seven are copied at once.
     */
    public void loadMoreThemes() {
        try {
            this.loadMoreLayout.setVisibility(View.VISIBLE);
            this.loadMoreProgress.setVisibility(View.VISIBLE);
            // Themes are shown in pages of ten
            if (this.totalCount >= 10) {
                // A full page fits; for example loadedCount 10 with totalCount 23 copies indices
                // 10 to 19.
                if (this.loadedCount + 10 <= this.totalCount) {
                    for (int i = this.loadedCount; i < this.loadedCount + 10; ++i) {
                        ThemesFragment4.visibleThemes.add(ThemesFragment4.themeList.get(i));
                    }
                    this.loadedCount += 10;
                }
                else {
                    // Last partial page: copies the rest and marks everything loaded.
                    for (int j = this.loadedCount; j < this.totalCount; ++j) {
                        ThemesFragment4.visibleThemes.add(ThemesFragment4.themeList.get(j));
                    }
                    this.loadedCount = this.totalCount;
                    this.allLoaded = true;
                }
            }
            else {
                // Fewer than ten in all: one page holds everything, counted from 0 rather than
                // from loadedCount.
                for (int k = 0; k < this.totalCount; ++k) {
                    ThemesFragment4.visibleThemes.add(ThemesFragment4.themeList.get(k));
                }
                this.allLoaded = true;
            }
            // The footer spinner stays up for one second before the adapter is notified and the
            // spinner is hidden on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @SuppressLint({"WrongConstant"})
                public void run() {
                    ThemesFragment4.this.hostActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (ThemesFragment4.visibleThemes.size() != 0) {
                                // Only the last position of visibleThemes is reported; the footer
                                // is hidden even when the list is empty.
                                ThemesFragment4.this.themesAdapter.notifyItemChanged(ThemesFragment4.visibleThemes.size() - 1);
                            }
                            ThemesFragment4.this.loadMoreLayout.setVisibility(View.GONE);
                            ThemesFragment4.this.loadMoreProgress.setVisibility(View.GONE);
                        }
                    });
                }
            }, 1000L);
        } catch (Exception ignored) {
        }
    }

    /**
     * Leaves the no-internet view, whose refresh layout retries, as the only content view shown;
     * exceptions are swallowed.
     */
    public void showNoInternet() {
        try {
            this.noInternetLayout.setVisibility(View.VISIBLE);
            this.emptyText.setVisibility(View.GONE);
            this.recyclerView.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Leaves the empty-text view as the only content view shown; exceptions are swallowed.
     */
    public void showEmpty() {
        try {
            this.noInternetLayout.setVisibility(View.GONE);
            this.emptyText.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    @Nullable
    public View onCreateView(final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, @Nullable final Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.iphone_fragment_themes, viewGroup, false);
        try {
            // Prefers the host activity set in the constructor; if that throws, for example when
            // it is null, the static main-activity instance is used instead.
            this.preferences = PreferenceManager.getDefaultSharedPreferences(this.hostActivity);
            this.adManager = new AppPrefs(this.hostActivity);
            this.packageManager = this.hostActivity.getPackageManager();
        } catch (Exception ex) {
            this.preferences = PreferenceManager.getDefaultSharedPreferences(KeyboardMainActivity.instance);
            this.adManager = new AppPrefs(KeyboardMainActivity.instance);
            this.packageManager = KeyboardMainActivity.instance.getPackageManager();
        }
        this.emptyText = (TextView) this.rootView.findViewById(R.id.tvnotheme);
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.rv_themes);
        this.refreshLayout = (RelativeLayout) this.rootView.findViewById(R.id.refresh_layout_click);
        this.noInternetLayout = (RelativeLayout) this.rootView.findViewById(R.id.NoInternetlayout);
        this.loadMoreLayout = (RelativeLayout) this.rootView.findViewById(R.id.load_more_layout);
        this.loadMoreProgress = (ProgressBar) this.rootView.findViewById(R.id.load_more_progress);
        this.centerProgress = (ProgressBar) this.rootView.findViewById(R.id.center_progressbar);
        this.swipeRefresh = (SwipeRefreshLayout) this.rootView.findViewById(R.id.swipe_refresh_layout);
        // The footer is hidden until loadMoreThemes shows it for a page.
        this.loadMoreLayout.setVisibility(View.GONE);
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // Swipe refresh resets the counters and lists; isFirstPage is set again, so the
                // fetch shows the center spinner.
                ThemesFragment4.this.totalCount = 0;
                ThemesFragment4.this.loadedCount = 0;
                ThemesFragment4.this.setupRecycler();
                ThemesFragment4.this.isFirstPage = true;
                // themeList is replaced again after setupRecycler, while visibleThemes stays the
                // list the new adapter holds.
                ThemesFragment4.themeList = new ArrayList<IPhoneTextBundle>();
                ThemesFragment4.this.isLoading = true;
                // The swipe indicator is cleared at once and the center spinner shows progress
                // instead; a fetch already showing that spinner is not started twice.
                ThemesFragment4.this.swipeRefresh.setRefreshing(false);
                if (ThemesFragment4.this.centerProgress.getVisibility() != View.VISIBLE) {
                    ThemesFragment4.this.loadThemes();
                }
            }
        });
        this.totalCount = 0;
        this.loadedCount = 0;
        this.allLoaded = false;
        this.isFirstPage = true;
        this.setupRecycler();
        // setupRecycler replaces both lists, so the counters start again and a recreated view
        // refetches unless a load is still running.
        if (!this.allLoaded && !this.isLoading) {
            // Without a network the no-internet view and its retry target are shown instead of a
            // fetch.
            if (AppUtils.isNetworkAvailable(this.getActivity())) {
                this.loadThemes();
            }
            else {
                this.showNoInternet();
            }
        }
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(@NonNull final RecyclerView recyclerView, final int n, final int n2) {
                super.onScrolled(recyclerView, n, n2);
                // Deferred with a post, so the check runs after the current scroll pass.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        final int itemCount = ThemesFragment4.this.gridLayoutManager.getItemCount();
                        final int lastPosition = ThemesFragment4.findLastItemPosition((RecyclerView.LayoutManager) ThemesFragment4.this.gridLayoutManager, true);
                        final int firstPosition = ThemesFragment4.findFirstItemPosition((RecyclerView.LayoutManager) ThemesFragment4.this.gridLayoutManager, true);
                        // Loads the next page when the last item is fully visible, for example
                        // position 19 of 20 items, and at least one item is fully visible;
                        // isLoading and allLoaded stop overlapping or extra pages.
                        if (itemCount - 1 <= lastPosition && firstPosition >= 0 && !ThemesFragment4.this.isLoading && !ThemesFragment4.this.allLoaded) {
                            ThemesFragment4.this.loadMoreThemes();
                        }
                    }
                });
            }
        });
        this.refreshLayout.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @SuppressLint({"WrongConstant"})
            public void onClick(final View view) {
                // Retry does nothing without a network; otherwise it restarts paging with an empty
                // themeList so the fetch rebuilds the list.
                if (AppUtils.isNetworkAvailable(ThemesFragment4.this.getActivity())) {
                    ThemesFragment4.this.isFirstPage = true;
                    ThemesFragment4.this.loadedCount = 0;
                    ThemesFragment4.themeList = new ArrayList<IPhoneTextBundle>();
                    if (ThemesFragment4.this.centerProgress.getVisibility() != View.VISIBLE) {
                        ThemesFragment4.this.loadThemes();
                    }
                }
            }
        });
        return this.rootView;
    }

    /**
     * Parses the server JSON in doInBackground into themeList, then onPostExecute on the main
     * thread sets the counters and shows either the first page or the empty view.
     */
    public class ThemeLoadTask extends AsyncTask<String, Integer, String> {
        public String jsonData;
        public String baseUrl;
        public String directLink;

        public ThemeLoadTask(final String jsonData, final String baseUrl) {
            this.directLink = "";
            this.jsonData = jsonData;
            this.baseUrl = baseUrl;
        }

        public String doInBackground(final String... array) {
            try {
                // Expects an object with a theme_list array; a missing key or field throws and
                // ends in the catch below.
                final JSONArray jsonArray = new JSONObject(this.jsonData).getJSONArray("theme_list");
                // Raw array length, replaced in onPostExecute by the filtered size.
                ThemesFragment4.this.totalCount = jsonArray.length();
                if (jsonArray.length() > 0) {
                    ThemesFragment4.this.allLoaded = false;
                    for (int i = 0; i < ThemesFragment4.this.totalCount; ++i) {
                        final JSONObject jsonObject = jsonArray.getJSONObject(i);
                        final String id = jsonObject.getString("id");
                        final String name = jsonObject.getString("name");
                        final String folderName = jsonObject.getString("folder_name");
                        final String pkgName = jsonObject.getString("pkg_name");
                        String previewUrl;
                        String bigPreviewUrl;
                        String mobilePreviewUrl;
                        // Ad-thumbnail mode inserts "_ad" before the extension, so "img/a.png"
                        // becomes baseUrl + "img/a_ad.png".
                        if (ThemePaths.isShowAdThumb()) {
                            final String previewImg = jsonObject.getString("preview_img");
                            final String bigPreview = jsonObject.getString("big_preview");
                            final String mobilePreview = jsonObject.getString("mobile_preview");
                            previewUrl = this.baseUrl + previewImg.substring(0, previewImg.lastIndexOf(".")) + "_ad" + previewImg.substring(previewImg.lastIndexOf("."));
                            bigPreviewUrl = this.baseUrl + bigPreview.substring(0, bigPreview.lastIndexOf(".")) + "_ad" + bigPreview.substring(bigPreview.lastIndexOf("."));
                            mobilePreviewUrl = this.baseUrl + mobilePreview.substring(0, mobilePreview.lastIndexOf(".")) + "_ad" + mobilePreview.substring(mobilePreview.lastIndexOf("."));
                        }
                        else {
                            previewUrl = this.baseUrl + jsonObject.getString("preview_img");
                            bigPreviewUrl = this.baseUrl + jsonObject.getString("big_preview");
                            mobilePreviewUrl = this.baseUrl + jsonObject.getString("mobile_preview");
                        }
                        final String isAvailable = jsonObject.getString("is_available");
                        // Only the exact string "true" counts as available.
                        if (isAvailable.equals("true")) {
                            this.directLink = this.baseUrl + jsonObject.getString("direct_download_link");
                        }
                        final String isDownload = jsonObject.getString("is_download");
                        final String isShow = jsonObject.getString("is_show");
                        final String themeTotalCount = jsonObject.getString("total_count");
                        final String isLive = jsonObject.getString("is_live");
                        final String rank = jsonObject.getString("rank");
                        // Skip themes that are already installed or downloaded
                        if (!AppUtils.isPackageInstalled(ThemesFragment4.this.packageManager, pkgName)) {
                            final String downloadPath = ThemePaths.getThemeDownloadPath();
                            // Counts a theme as downloaded when a folder named by its folder_name
                            // exists under the download path.
                            if (!new File(downloadPath + folderName).exists()) {
                                ThemesFragment4.themeList.add(new IPhoneTextBundle(id, name, folderName, pkgName, previewUrl, bigPreviewUrl, mobilePreviewUrl, this.directLink, isAvailable, isDownload, isShow, themeTotalCount, isLive, rank, ""));
                            }
                        }
                    }
                    // Placeholders are added only when native ads are configured, ads are not
                    // removed, and the filtered list has at least as many entries as the
                    // adsstartpos integer resource.
                    if (!ThemesFragment4.this.preferences.getString("AnimatedNative", "none").equals("none") && ThemesFragment4.themeList.size() >= 1 && !ThemesFragment4.this.adManager.isRemoveAds() && ThemesFragment4.themeList.size() >= ThemesFragment4.this.hostActivity.getResources().getInteger(R.integer.adsstartpos)) {
                        // Each insertion shifts later items and the loop bound grows with the
                        // list; with positions {3, 8} a placeholder goes in at index 3, the theme
                        // there moves to 4, and another goes in at 8.
                        for (int j = 1; j < ThemesFragment4.themeList.size(); ++j) {
                            if (AdPositions.getInstance(ThemesFragment4.this.hostActivity).getPositions().contains(j)) {
                                // Placeholder marked by "Ads" in the first field, the slot that
                                // holds the theme id above, with every other field empty.
                                ThemesFragment4.themeList.add(j, new IPhoneTextBundle("Ads", "", "", "", "", "", "", "", "", "", "", "", "", "", ""));
                            }
                        }
                    }
                }
                else {
                    // An empty array marks everything loaded, so paging stops and onPostExecute
                    // shows the empty view.
                    ThemesFragment4.this.allLoaded = true;
                }
            } catch (Exception ex) {
                try {
                    // On a parse error the views are switched on the UI thread, no-internet if
                    // nothing was parsed and the grid otherwise; onPostExecute still runs
                    // afterwards.
                    ThemesFragment4.this.hostActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (ThemesFragment4.themeList.size() == 0) {
                                ThemesFragment4.this.showNoInternet();
                            }
                            else {
                                ThemesFragment4.this.showRecycler();
                            }
                        }
                    });
                } catch (Exception ex2) {
                }
            }
            return null;
        }

        @SuppressLint({"WrongConstant"})
        public void onPostExecute(final String s) {
            // Runs on the main thread: clearing isLoading lets scroll paging proceed, and
            // totalCount becomes the filtered size including ad placeholders before the first page
            // is shown.
            ThemesFragment4.this.centerProgress.setVisibility(View.GONE);
            ThemesFragment4.this.isLoading = false;
            if (ThemesFragment4.themeList.size() == 0) {
                ThemesFragment4.this.totalCount = 0;
                ThemesFragment4.this.showEmpty();
            }
            else {
                ThemesFragment4.this.totalCount = ThemesFragment4.themeList.size();
                ThemesFragment4.this.loadMoreThemes();
            }
        }

        @SuppressLint({"WrongConstant"})
        public void onPreExecute() {
            super.onPreExecute();
        }
    }
}
