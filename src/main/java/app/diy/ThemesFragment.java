/*
 * Shows a two-column grid of downloadable keyboard themes fetched from a server. A POST request
 * returns JSON, and ThemeLoadTask parses it in the background into the static allThemes list. It
 * skips themes whose package is installed or whose folder already exists, and it can insert ad
 * placeholder entries. loadMore then copies pages of up to 10 entries from allThemes into
 * visibleThemes, which backs the adapter, and a scroll listener asks for the next page when the
 * last row is fully shown. onCreateView must run first, because every other method uses the views,
 * prefs, adManager and packageManager it sets.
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

import app.adapters.ThemeAdapter4;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.KeyboardAssets;
import storage.AppPrefs;
import storage.ThemePaths;

public class ThemesFragment extends Fragment
{
    /**
     * Spans and orientation are set in setupThemeList, and the scroll listener reads the item
     * count and visible positions from it.
     */
    public GridLayoutManager layoutManager;
    public ThemeAdapter4 themeAdapter;
    public Activity activity;
    /**
     * True from the start of a fetch until onPostExecute; while set, the scroll listener does not
     * page.
     */
    public boolean loading;
    public View rootView;
    /**
     * Holds the JSON array length during parsing, then onPostExecute replaces it with
     * allThemes.size(), which counts ad placeholders too.
     */
    public int totalCount;
    /**
     * Index in allThemes where the next page starts.
     */
    public int loadedCount;
    public RecyclerView themesRecycler;
    public RelativeLayout refreshLayout;
    public RelativeLayout noInternetLayout;
    public RelativeLayout loadMoreLayout;
    /**
     * Also set once the last page has been copied, so it stops further paging as well as marking a
     * failed request.
     */
    public boolean loadFailed;
    public ProgressBar loadMoreProgress;
    public ProgressBar centerProgress;
    /**
     * Makes fetchThemes show the centre spinner; the refresh paths set it back to true.
     */
    public boolean firstLoad;
    /**
     * Filtered catalogue with ad placeholders. It is static, so it is shared by every instance,
     * and it is reassigned rather than cleared on refresh.
     */
    public static ArrayList<IPhoneTextBundle> allThemes = new ArrayList<>();
    /**
     * The exact list object handed to the adapter, so it must only be replaced together with a new
     * adapter, as setupThemeList does.
     */
    public static ArrayList<IPhoneTextBundle> visibleThemes = new ArrayList<>();
    public TextView noThemeText;
    public SharedPreferences prefs;
    public AppPrefs adManager;
    public PackageManager packageManager;
    public SwipeRefreshLayout swipeRefresh;

    /**
     * Takes the activity from the static KeyboardMainActivity.instance. It may be null here, which
     * onCreateView's fallback handles.
     */
    public ThemesFragment()
    {
        this.activity = KeyboardMainActivity.instance;
        this.totalCount = 0;
        this.loadedCount = 0;
        this.loadFailed = false;
        this.loading = false;
        this.firstLoad = true;
    }

    @SuppressLint("ValidFragment")
    public ThemesFragment(final Activity activity) {
        this.activity = KeyboardMainActivity.instance;
        this.totalCount = 0;
        this.loadedCount = 0;
        this.loadFailed = false;
        this.loading = false;
        this.firstLoad = true;
        this.activity = activity;
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so the grid used here takes the first branch.
     * For staggered layouts the first span's position is used, and -1 is returned for any other
     * manager or when no spans are reported.
     */
    public static int firstVisiblePosition(@NonNull RecyclerView.LayoutManager lm, boolean hundredPercentVisible) {
        if(lm instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            return hundredPercentVisible ? llm.findFirstCompletelyVisibleItemPosition() : llm.findFirstVisibleItemPosition();
        }
        if (lm instanceof StaggeredGridLayoutManager)
        {
            StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) lm;
            int[] positions = hundredPercentVisible ? sglm.findFirstCompletelyVisibleItemPositions(null) : sglm.findFirstVisibleItemPositions(null);
            return (positions != null && positions.length > 0) ? positions[0] : -1;
        }
        return -1;
    }

    /**
     * For staggered layouts the largest completely visible position across spans is returned, so
     * the lowest item in any column counts.
     */
    public static int lastVisiblePosition(@NonNull RecyclerView.LayoutManager layoutManager, boolean hundredPercentVisible)
    {
        if(layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
            return hundredPercentVisible ? llm.findLastCompletelyVisibleItemPosition() : llm.findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager sglm = (StaggeredGridLayoutManager) layoutManager;
            int[] positions = sglm.findLastCompletelyVisibleItemPositions(null);
            return (positions != null && positions.length > 0) ? findMax(positions) : -1;
        } else
        {
            return -1;
        }
    }

    /**
     * Expects a non-empty array; lastVisiblePosition checks the length before calling.
     */
    public static int findMax(int[] positions) {
        int max = positions[0];
        for(int i=1; i<positions.length; i++) {
            int newVal = positions[i];
            if(newVal > max) {
                max = newVal;
            }
        }
        return max;
    }

    /**
     * Posts the fragment key and hands the response to ThemeLoadTask. The returned string is
     * always empty, and results arrive only through the callbacks.
     */
    public String fetchThemes() {
        themesRecycler.setVisibility(View.VISIBLE);
        showThemeList();
        // The centre spinner appears on the first load or when retrying from the no-internet
        // screen; its visibility is also what the refresh handlers check to avoid a second
        // request.
        if (firstLoad || noInternetLayout.getVisibility() == View.VISIBLE) {
            centerProgress.setVisibility(View.VISIBLE);
            firstLoad = false;
        }
        loading = true;
        final String baseUrl = prefs.getString(KeyboardAssets.baseUrl, "");
        String jsonDir = KeyboardAssets.jsonDir;
        String jsonFileName = KeyboardAssets.simpleFile;
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String simpleName = KeyboardAssets.simpleFile;
        // Strips the extension, e.g. "themes.json" becomes "themes". simpleFile must contain a
        // dot, or substring gets -1 and throws.
        simpleName = simpleName.substring(0, simpleName.lastIndexOf("."));
        params.put("fregment", simpleName);
        // The endpoint is baseUrl followed by "GetData." and the script extension. With an empty
        // baseUrl preference this is a relative string.
        String fileUrl = baseUrl + "GetData." + KeyboardAssets.scriptExtension;
        client.post(fileUrl, params, new AsyncHttpResponseHandler() {

            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                centerProgress.setVisibility(View.GONE);
                // Blocks scroll paging after a failed request. The no-internet screen replaces the
                // grid only when nothing has been loaded yet.
                loadFailed = true;
                if (allThemes.size() <= 0) {
                    showNoInternet();
                }
            }

            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset before parsing.
                new ThemeLoadTask(new String(responseBody), baseUrl).execute();
            }
        });

        return "";
    }

    public void showThemeList() {
        try {
            noInternetLayout.setVisibility(View.GONE);
            noThemeText.setVisibility(View.GONE);
            themesRecycler.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            return;
        }

    }

    public void setupThemeList() {
        // Fresh lists are created before the adapter so that the adapter holds the new
        // visibleThemes.
        allThemes = new ArrayList<>();
        visibleThemes = new ArrayList<>();
        themeAdapter = new ThemeAdapter4(getActivity(), visibleThemes);
        themesRecycler.setItemViewCacheSize(6);
        // Two spans, orientation 1 is RecyclerView.VERTICAL, not reversed.
        layoutManager = new GridLayoutManager(activity, 2, 1, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            // Position 0 is never widened. Other positions fill both columns only when native ads
            // are configured (SimpleNative not "none"), ads are not removed, and the position is
            // in AdPositions, which matches where doInBackground inserts placeholders.
            public int getSpanSize(int position) {
                // ad slots take the full row
                if (!prefs.getString("SimpleNative", "none").equals("none") && position >= 1 && !adManager.isRemoveAds() && AdPositions.getInstance(activity).getPositions().contains(Integer.valueOf(position))) {
                    return 2;
                }
                return 1;
            }
        });
        themesRecycler.setLayoutManager(layoutManager);
        themesRecycler.setAdapter(themeAdapter);
        // Posted so the scroll runs after the new adapter and layout manager are laid out.
        themesRecycler.post(new Runnable() {
            public void run() {
                themesRecycler.scrollToPosition(0);
            }
        });
    }

    public class ThemeLoadTask extends AsyncTask<String, Integer, String> {
        public String baseUrl;
        /**
         * Only reassigned for themes whose is_available is "true".
         */
        public String downloadLink;
        public String json;

        public ThemeLoadTask(String json, String baseUrl) {
            this.downloadLink = "";
            this.json = json;
            this.baseUrl = baseUrl;
        }

        /**
         * Runs off the UI thread and appends to the shared allThemes. Every path returns null, so
         * onPostExecute always runs and decides from allThemes.size().
         */
        public String doInBackground(String... params) {
            try {
                JSONObject responseObject = new JSONObject(json);
                JSONArray themeList = responseObject.getJSONArray("theme_list");
                // Set from the raw array length here; onPostExecute replaces it with the filtered
                // size.
                totalCount = themeList.length();
                if (themeList.length() > 0) {
                    // A non-empty response clears a previous failure so paging can resume.
                    loadFailed = false;
                    for (int i = 0; i < totalCount; i++) {
                        JSONObject themeObject = themeList.getJSONObject(i);
                        String id = themeObject.getString("id");
                        String themeName = themeObject.getString("name");
                        String folderName = themeObject.getString("folder_name");
                        String packageName = themeObject.getString("pkg_name");
                        String preview, bigpreview, mobilepreview;
                        if (ThemePaths.isShowAdThumb()) {
                            preview = themeObject.getString("preview_img");
                            bigpreview = themeObject.getString("big_preview");
                            mobilepreview = themeObject.getString("mobile_preview");
                            // Inserts "_ad" before the last dot. For example, "img/a.png" becomes
                            // baseUrl + "img/a_ad.png". Each preview path must contain a dot.
                            preview = baseUrl + preview.substring(0, preview.lastIndexOf(".")) + "_ad" + preview.substring(preview.lastIndexOf("."));
                            bigpreview = baseUrl + bigpreview.substring(0, bigpreview.lastIndexOf(".")) + "_ad" + bigpreview.substring(bigpreview.lastIndexOf("."));
                            mobilepreview = baseUrl + mobilepreview.substring(0, mobilepreview.lastIndexOf(".")) + "_ad" + mobilepreview.substring(mobilepreview.lastIndexOf("."));
                        } else {
                            preview = baseUrl + themeObject.getString("preview_img");
                            bigpreview = baseUrl + themeObject.getString("big_preview");
                            mobilepreview = baseUrl + themeObject.getString("mobile_preview");
                        }
                        String available = themeObject.getString("is_available");


                        if (available.equals("true")) {
                            downloadLink = baseUrl + themeObject.getString("direct_download_link");
                        }
                        String activestatus = themeObject.getString("is_download");
                        String available2 = themeObject.getString("is_show");
                        String download_count = themeObject.getString("total_count");
                        String active = themeObject.getString("is_live");
                        String rank = themeObject.getString("rank");
                        // skip themes that are already installed or downloaded
                        if (!AppUtils.isPackageInstalled(packageManager, packageName)) {
                            String downloadPath = ThemePaths.getThemeDownloadPath();
                            // A theme is added only if its package is not installed and its folder
                            // is not in the download path.
                            if (!new File(downloadPath + folderName).exists()) {
                                IPhoneTextBundle themeBundle = new IPhoneTextBundle(id, themeName, folderName, packageName, preview, bigpreview, mobilepreview, downloadLink, available, activestatus, available2, download_count, active, rank, "");
                                allThemes.add(themeBundle);
                            }
                        }
                    }
                    // Placeholders are added only when native ads are configured, ads are not
                    // removed, and at least adsstartpos themes remain. The loop bound uses the
                    // growing size, so later positions can still be reached. With 10 themes and
                    // positions {3, 8}, inserting at 3 gives 11 entries, then inserting at 8 gives
                    // 12.
                    if (!prefs.getString("SimpleNative", "none").equals("none") && allThemes.size() >= 1 && !adManager.isRemoveAds() && allThemes.size() >= ThemesFragment.this.activity.getResources().getInteger(R.integer.adsstartpos)) {
                        for (int i2 = 1; i2 < allThemes.size(); i2++) {
                            if (AdPositions.getInstance(ThemesFragment.this.activity).getPositions().contains(Integer.valueOf(i2))) {
                                // An entry whose id is "Ads" marks an ad slot; all its other
                                // fields are empty.
                                IPhoneTextBundle themeBundle = new IPhoneTextBundle("Ads", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
                                allThemes.add(i2, themeBundle);
                            }
                        }
                        return null;
                    }
                } else {
                    loadFailed = true;
                }
            } catch (Exception e) {
                try {
                    // A parse failure leaves no thrown error. The UI shows no-internet if nothing
                    // is loaded, otherwise it keeps the list.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (allThemes.size() == 0) {
                                showNoInternet();
                            } else {
                                showThemeList();
                            }
                        }
                    });
                    return null;
                } catch (Exception e2) {
                    return null;
                }
            }
            return null;
        }

        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on the UI thread after every doInBackground return. An empty result shows the
         * no-themes text; otherwise the first page is shown.
         */
        public void onPostExecute(String result) {
            centerProgress.setVisibility(View.GONE);
            loading = false;
            if (allThemes.size() == 0) {
                totalCount = 0;
                showNoThemes();
                return;
            }
            totalCount = allThemes.size();
            loadMore();
        }
    }

    // moves the next page of up to 10 themes into the visible list
    public void loadMore() {
        try {
            final int startSize = visibleThemes.size();
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);
            // With 25 entries, calls add 0–9, 10–19, then 20–24, and the third call sets
            // loadFailed. With exactly 20, the third call adds nothing and only sets loadFailed.
            // With fewer than 10, all are added from index 0 at once.
            if (totalCount >= 10 && loadedCount + 10 <= totalCount) {
                for (int i = loadedCount; i < loadedCount + 10; i++) {
                    visibleThemes.add(allThemes.get(i));
                }
                loadedCount += 10;
            } else if (totalCount >= 10) {
                for (int i2 = loadedCount; i2 < totalCount; i2++) {
                    visibleThemes.add(allThemes.get(i2));
                }
                loadedCount = totalCount;
                loadFailed = true;
            } else {
                for (int i3 = 0; i3 < totalCount; i3++) {
                    visibleThemes.add(allThemes.get(i3));
                }
                loadFailed = true;
            }
            // Only the appended range is announced, so rows already shown keep their state.
            if (visibleThemes.size() > startSize) {
                themeAdapter.notifyItemRangeInserted(startSize, visibleThemes.size() - startSize);
            }
            // After one second the footer spinner is hidden and the last item is rebound.
            // Handler() binds to the calling thread's looper, which is the UI thread for every
            // caller here.
            new Handler().postDelayed(new Runnable() {
                @SuppressLint({"WrongConstant"})
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (visibleThemes.size() != 0) {
                                themeAdapter.notifyItemChanged(visibleThemes.size() - 1);
                            }
                            loadMoreLayout.setVisibility(View.GONE);
                            loadMoreProgress.setVisibility(View.GONE);
                        }
                    });
                }
            }, 1000);
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * The try blocks let these calls do nothing if the views have not been inflated yet.
     */
    public void showNoInternet() {
        try {
            noInternetLayout.setVisibility(View.VISIBLE);
            noThemeText.setVisibility(View.GONE);
            themesRecycler.setVisibility(View.GONE);
        } catch (Exception ex) {
            return;
        }

    }

    public void showNoThemes() {
        try {
            noInternetLayout.setVisibility(View.GONE);
            noThemeText.setVisibility(View.VISIBLE);
            themesRecycler.setVisibility(View.GONE);
        } catch (Exception ex) {
            return;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {

        rootView = layoutInflater.inflate(R.layout.iphone_fragment_themes, viewGroup, false);

        try {
            // Falls back to the static main activity if the stored activity is unusable, for
            // example null after the no-argument constructor.
            prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            adManager = new AppPrefs(activity);
            packageManager = activity.getPackageManager();
        } catch (Exception exception) {
            prefs = PreferenceManager.getDefaultSharedPreferences(KeyboardMainActivity.instance);
            adManager = new AppPrefs(KeyboardMainActivity.instance);
            packageManager = KeyboardMainActivity.instance.getPackageManager();
        }

        noThemeText =  rootView.findViewById(R.id.tvnotheme);
        themesRecycler = rootView.findViewById(R.id.rv_themes);
        refreshLayout = rootView.findViewById(R.id.refresh_layout_click);
        noInternetLayout = rootView.findViewById(R.id.NoInternetlayout);
        loadMoreLayout = rootView.findViewById(R.id.load_more_layout);
        loadMoreProgress = rootView.findViewById(R.id.load_more_progress);
        centerProgress = rootView.findViewById(R.id.center_progressbar);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        loadMoreLayout.setVisibility(View.GONE);
        // Swipe refresh rebuilds the adapter and lists and resets the counters. It fetches only if
        // no centre spinner is showing, so a fetch already under way is not duplicated.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                totalCount = 0;
                loadedCount = 0;
                setupThemeList();
                firstLoad = true;
                allThemes = new ArrayList<>();
                loading = true;
                swipeRefresh.setRefreshing(false);
                if (centerProgress.getVisibility() != View.VISIBLE) {
                    fetchThemes();
                }
            }
        });
        totalCount = 0;
        loadedCount = 0;
        loadFailed = false;
        setupThemeList();
        // Both flags were just reset, so the first fetch runs whenever the network is reported
        // available.
        if (!loadFailed && !loading) {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                fetchThemes();
            } else {
                showNoInternet();
            }
        }
        themesRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Posted so positions are read after the current layout pass.
                recyclerView.post(new Runnable() {
                    public void run() {
                        // Last adapter index. For example, with 10 items paging proceeds only once
                        // index 9 is completely visible and some item is visible.
                        int itemCount = layoutManager.getItemCount() - 1;
                        int lastVisible = lastVisiblePosition(layoutManager, true);
                        int firstVisible = firstVisiblePosition(layoutManager, true);
                        if (itemCount > lastVisible || firstVisible < 0) {
                            return;
                        }
                        if (!loading && !loadFailed) {
                            loadMore();
                        }
                    }
                });
            }
        });
        // Retry tap on the no-internet layout. It refetches only when the network is available and
        // no centre spinner is showing, and it starts parsing into a fresh allThemes from index 0.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"WrongConstant"})
            public void onClick(View view) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    firstLoad = true;
                    loadedCount = 0;
                    allThemes = new ArrayList<>();
                    if (centerProgress.getVisibility() != View.VISIBLE) {
                        fetchThemes();
                    }
                }
            }
        });

        return rootView;
    }
}
