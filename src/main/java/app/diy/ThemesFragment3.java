/*
 * Fetches a theme catalogue as JSON by HTTP POST, parses it on a background task into allThemes,
 * and copies it ten entries at a time into visibleThemes, the list shown by the two-column grid.
 * onCreateView binds the views and builds the grid through setupRecyclerView, then calls
 * loadThemes when the network is available. The HTTP success callback starts ThemeLoader, and its
 * onPostExecute calls loadMore for the first page. After that, scrolling to the last row calls
 * loadMore again while loading and noMoreData are both false. The two lists are static, so every
 * instance shares them; swipe-to-refresh and the retry layout reset the counters and lists and
 * then fetch again.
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

import app.adapters.ThemeAdapter;
import app.util.KeyboardAssets;
import storage.AppPrefs;
import storage.ThemePaths;

public class ThemesFragment3 extends Fragment {
    /**
     * Defaults to KeyboardMainActivity.instance when the fragment is constructed, and the
     * one-argument constructor replaces it; it supplies preferences, resources, the package
     * manager and UI-thread posting.
     */
    public Activity activity=KeyboardMainActivity.instance;
    public SharedPreferences prefs;
    public PackageManager packageManager;
    public ThemeAdapter adapter;
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    /**
     * Set to the raw JSON array length while parsing, then replaced in onPostExecute by
     * allThemes.size(), which counts only the kept themes plus any inserted placeholder rows;
     * loadMore uses it as its upper bound.
     */
    public int totalCount=0;
    /**
     * Number of allThemes entries already copied into visibleThemes, so it is also the index where
     * the next page starts.
     */
    public int loadedCount=0;
    /**
     * Once true, the scroll listener stops calling loadMore; it is set when the last page has been
     * copied, the array is empty, or the request fails.
     */
    public boolean noMoreData=false;
    /**
     * Set by loadThemes and cleared in onPostExecute; while it is true, scrolling does not page.
     */
    public boolean loading=false;
    /**
     * Makes loadThemes show the centre spinner for a fresh load rather than for a later one.
     */
    public boolean firstPage=true;
    public RelativeLayout refreshLayout,noInternetLayout,loadMoreLayout;
    public ProgressBar loadMoreProgress,centerProgress;
    public SwipeRefreshLayout swipeRefresh;
    public View rootView;
    public TextView emptyText;
    /**
     * Every kept theme from the response plus the inserted placeholder rows; the list is replaced,
     * not cleared, on setup and refresh.
     */
    public static ArrayList<IPhoneTextBundle> allThemes = new ArrayList<>();
    /**
     * The list instance handed to the adapter; setupRecyclerView replaces it together with the
     * adapter so the two stay paired.
     */
    public static ArrayList<IPhoneTextBundle> visibleThemes = new ArrayList<>();
    public AppPrefs adManager;

    public ThemesFragment3() {
    }

    @SuppressLint("ValidFragment")
    public ThemesFragment3(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns RecyclerView.NO_POSITION (-1) for any other layout manager or when nothing is
     * visible; the GridLayoutManager used here extends LinearLayoutManager, so the first branch
     * applies, and for a staggered grid only the first span's value is used.
     */
    public static int getFirstVisiblePosition(@NonNull RecyclerView.LayoutManager layoutManager, boolean isCompletely) {

        int position = RecyclerView.NO_POSITION;

        if (layoutManager instanceof LinearLayoutManager) {
            if (isCompletely) {
                position = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
            } else {
                position = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {

            int[] ids;
            if (isCompletely) {
                ids = ((StaggeredGridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPositions(null);
            } else {
                ids = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            }

            // use the first span's value
            if (ids != null && ids.length > 0) {
                position = ids[0];
            }
        }

        return position;
    }

    /**
     * In the staggered branch, completely visible positions are used whatever isCompletely is, and
     * the largest value across spans is returned; other managers give NO_POSITION.
     */
    public static int getLastVisiblePosition(@NonNull RecyclerView.LayoutManager layoutManager, boolean isCompletely) {

        int position = RecyclerView.NO_POSITION;

        if (layoutManager instanceof LinearLayoutManager) {

            if (isCompletely) {
                position = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
            } else {
                position = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }

        } else if (layoutManager instanceof StaggeredGridLayoutManager) {

            int[] ids = ((StaggeredGridLayoutManager) layoutManager).findLastCompletelyVisibleItemPositions(null);

            // get maximum value
            if (ids != null && ids.length > 0) {

                position = maxValue(ids);
            }
        }

        return position;
    }


    /**
     * Requires a non-empty array, because element 0 is read unchecked; for example, [3, 7, 5]
     * returns 7.
     */
    public static int maxValue(int[] array) {

        int maxValue = array[0];

        for (int i=1;i < array.length;i++) {

            if (array[i] > maxValue) {

                maxValue = array[i];
            }
        }

        return maxValue;
    }
    /**
     * Parses the response off the main thread and appends to the static allThemes; onPostExecute
     * then runs on the main thread and hands the result to loadMore.
     */
    public class ThemeLoader extends AsyncTask<String, Integer, String> {
        public String json;
        public String baseUrl;
        /**
         * Starts empty and is reassigned only for entries whose is_available is "true".
         */
        public String downloadLink="";
        public ThemeLoader(String json, String baseUrl) {
            this.json = json;
            this.baseUrl=baseUrl;
        }
        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... sUrl) 
        {
            try 
            {
                // Expects an object with a "theme_list" array; a missing key or malformed JSON
                // jumps to the catch, and entries already added stay in allThemes.
                JSONObject obj = new JSONObject(json);
                JSONArray array= obj.getJSONArray("theme_list");
                totalCount=array.length();
                if(array.length()>0) 
                {
                    noMoreData=false;
                    for (int i=0; i<totalCount; i++) 
                    {
                        JSONObject jsonObject=array.getJSONObject(i);
                        String themeId=jsonObject.getString("id");
                        String name=jsonObject.getString("name");
                        String folderName = jsonObject.getString("folder_name");
                        String packageName = jsonObject.getString("pkg_name");

                        String previewImage;
                        String bigPreview;
                        String mobilePreview;

                        // Inserts "_ad" before the last dot of each image name, e.g. "p/a.png"
                        // becomes baseUrl + "p/a_ad.png"; a name without a dot makes lastIndexOf
                        // return -1, substring throws, and parsing stops in the catch.
                        if(ThemePaths.isShowAdThumb()) {
                             String previewName= jsonObject.getString("preview_img");
                             String bigPreviewName= jsonObject.getString("big_preview");
                             String mobilePreviewName= jsonObject.getString("mobile_preview");

                            previewImage =  baseUrl+previewName.substring(0,previewName.lastIndexOf("."))+"_ad"+previewName.substring(previewName.lastIndexOf("."));
                            bigPreview = baseUrl+bigPreviewName.substring(0,bigPreviewName.lastIndexOf("."))+"_ad"+bigPreviewName.substring(bigPreviewName.lastIndexOf("."));
                            mobilePreview = baseUrl+mobilePreviewName.substring(0,mobilePreviewName.lastIndexOf("."))+"_ad"+mobilePreviewName.substring(mobilePreviewName.lastIndexOf("."));
                        }
                        else {
                            previewImage =  baseUrl+jsonObject.getString("preview_img");
                            bigPreview = baseUrl+jsonObject.getString("big_preview");
                            mobilePreview = baseUrl+jsonObject.getString("mobile_preview");
                        }

                        String isAvailable=jsonObject.getString("is_available");
                        if(isAvailable.equals("true")) {
                            downloadLink=baseUrl+ jsonObject.getString("direct_download_link");
                        }
                        String isDownload=jsonObject.getString("is_download");
                        String isShow =jsonObject.getString("is_show");
                        // This local shadows the totalCount field and holds only the entry's own
                        // "total_count" string.
                        String totalCount=jsonObject.getString("total_count");
                        String isLive=jsonObject.getString("is_live");
                        String rank =jsonObject.getString("rank");
                        // An entry is kept only if its package is not installed and no folder of
                        // that name exists under the theme download path.
                        if(!AppUtils.isPackageInstalled(packageManager,packageName)) {
                            File file = new File(ThemePaths.getThemeDownloadPath() + folderName);
                            if (file.exists() == false) {
                                IPhoneTextBundle fancy = new IPhoneTextBundle(themeId, name, folderName, packageName, previewImage, bigPreview, mobilePreview, downloadLink, isAvailable, isDownload, isShow, totalCount, isLive, rank, "");
                                allThemes.add(fancy);
                            }
                        }
                    }
                    // Placeholder rows are added only when the "FancyNative" preference is not
                    // "none", isRemoveAds() is false, and the list has at least
                    // R.integer.adsstartpos entries.
                    if(prefs.getString("FancyNative","none").equals("none"))
                    {

                    }
                    else
                    {
                        if(allThemes.size()>=1)
                        {
                            if(!adManager.isRemoveAds())
                            {
                                int index=1;
                                if(allThemes.size()>=activity.getResources().getInteger(R.integer.adsstartpos)) {

                                    // The size grows with each insertion, so the loop also visits
                                    // the shifted tail. For example, with positions {4} and six
                                    // themes, a placeholder goes in at 4, the old fourth item
                                    // moves to 5, and the list grows to seven.
                                    while (index<allThemes.size()) {
                                        if(AdPositions.getInstance(activity).getPositions().contains(index))
                                        {
                                            // The placeholder is recognised by the id "Ads"; every
                                            // other field is empty.
                                            IPhoneTextBundle adBundle =new IPhoneTextBundle("Ads","","", "","","","","","","","","","","","");
                                            allThemes.add(index,adBundle);
                                        }
                                        index++;
                                    }
                                }
                            }
                        }
                    }
                } 
                else 
                {
                    noMoreData=true;
                }
            } 
            catch (Exception ex) 
            {
                // On a parse error the screen switches to the no-internet layout if nothing was
                // parsed, or to the list otherwise. doInBackground still returns normally, so
                // onPostExecute runs afterwards.
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (allThemes.size() == 0) {
                                showNoInternet();
                            } else {
                                showThemeList();
                            }
                        }

                    });
                } catch (Exception ex1) {
                }
            }
            return null;
        }
        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String result) {
            centerProgress.setVisibility(View.GONE);
            loading=false;
            if(allThemes.size()==0) {
                totalCount=0;
                ThemesFragment3.this.showEmpty();
            }
            else {
                totalCount=allThemes.size();
                loadMore();
            }
        }
    }

    /**
     * Shows the grid, shows the centre spinner on a first load or after the no-internet state,
     * sets loading, and POSTs to baseUrl + "GetData." + scriptExtension. Results arrive
     * asynchronously through the handler, and the return value is always "".
     */
    public String loadThemes() {
        recyclerView.setVisibility(View.VISIBLE);
        showThemeList();
        if(firstPage || noInternetLayout.getVisibility()==View.VISIBLE) {
            centerProgress.setVisibility(View.VISIBLE);
            firstPage=false;
        }
        loading=true;
        final String baseUrl=prefs.getString(KeyboardAssets.baseUrl,"");
        String jsonDir=KeyboardAssets.jsonDir;
        String jsonFileName=KeyboardAssets.fancyFile;


        final AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params=new RequestParams();
        // Sends the fancyFile name with its last extension removed.
        params.put("fregment",KeyboardAssets.fancyFile.substring(0,KeyboardAssets.fancyFile.lastIndexOf(".")));
        client.post(baseUrl+"GetData."+ KeyboardAssets.scriptExtension, params,   new AsyncHttpResponseHandler() 
        {
            // Request succeeded: parse the theme list in the background
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) 
            {
                // The response bytes are decoded with the platform default charset before being
                // parsed in the background.
                new ThemeLoader(new String(responseBody),baseUrl).execute();
            }

            // Request failed
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                centerProgress.setVisibility(View.GONE);
                noMoreData=true;
                if(allThemes.size()>0) {
                } else {
                    showNoInternet();
                }
            }
        });
        return "";
    }
    /**
     * Any exception here, such as from views not yet bound, is ignored.
     */
    public void showThemeList() {
        try {
            noInternetLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        catch (Exception ex) {}
    }

    /**
     * Replaces both static lists and the adapter, so it must run before a fetch fills allThemes;
     * it does not reset the counters, which its callers do.
     */
    public void setupRecyclerView() {
        allThemes = new ArrayList<>();
        visibleThemes = new ArrayList<IPhoneTextBundle>();
        adapter = new ThemeAdapter(getActivity(), visibleThemes);
        recyclerView.setItemViewCacheSize(6);

        layoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false);
        // Mirrors the placeholder insertion: positions listed by AdPositions take both columns
        // when "FancyNative" is not "none" and ads are not removed, while position 0 always takes
        // one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(prefs.getString("FancyNative","none").equals("none")) {
                    return 1;
                }
                else {
                    if(position>=1)
                    {
                        if(!adManager.isRemoveAds())
                        {
                            if(AdPositions.getInstance(activity).getPositions().contains(position)) {
                                return 2;
                            }
                            else {
                                return 1;
                            }

                        }
                        else {
                            return 1;
                        }

                    }
                    else
                    {
                        return 1;
                    }
                }

            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Posted so the scroll happens after the new adapter has been laid out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        });
    }
    /**
     * Copies the next up to ten entries from allThemes into visibleThemes. With totalCount 25 and
     * loadedCount 20, moreEnd is 30 > 25, so entries 20–24 are copied, loadedCount becomes 25 and
     * noMoreData is set. With totalCount exactly 20 after two pages, nothing is copied and
     * noMoreData is set; below ten, everything from index 0 is copied at once.
     */
    public void loadMore() {
        try {

            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);
            if (totalCount >= 10) {
                int moreEnd = loadedCount + 10;
                if (moreEnd <= totalCount) {
                    for (int i = (loadedCount); i < (loadedCount + 10); i++) {
                        visibleThemes.add(allThemes.get(i));
                    }
                    loadedCount = loadedCount + 10;
                }
                else {
                    for (int i = loadedCount; i < totalCount; i++) {
                        visibleThemes.add(allThemes.get(i));
                    }
                    loadedCount = totalCount;
                    noMoreData = true;
                }
            } else {
                for (int i = 0; i < (totalCount); i++) {
                    visibleThemes.add(allThemes.get(i));
                }
                noMoreData = true;
            }
            // The adapter is notified one second later on the UI thread, and the load-more
            // indicator is hidden at the same time.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                @SuppressLint("WrongConstant") public void run() {
                    activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (visibleThemes.size() != 0) {
                                    // The whole list is notified, so the rows just appended are
                                    // shown.
                                    adapter.notifyDataSetChanged();
                                }
                                loadMoreLayout.setVisibility(View.GONE);
                                loadMoreProgress.setVisibility(View.GONE);
                            }

                    });
                }
            }, 1000);
        }
        catch (Exception ex) {}
    }

    /**
     * Hides the grid and empty text and shows the retry layout; exceptions are ignored, as in
     * showThemeList.
     */
    public void showNoInternet() {
        try {
            noInternetLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
        catch (Exception ex) {}
    }

    /**
     * Shows the empty text in place of the grid and retry layout.
     */
    public void showEmpty() {
        try {
            noInternetLayout.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        catch (Exception ex) {}
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.iphone_fragment_themes,container,false);
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            adManager=new AppPrefs(activity);
            packageManager = activity.getPackageManager();
        }
        catch (Exception ex)
        {
            prefs = PreferenceManager.getDefaultSharedPreferences(KeyboardMainActivity.instance);
            adManager=new AppPrefs(KeyboardMainActivity.instance);
            packageManager = KeyboardMainActivity.instance.getPackageManager();
        }

        emptyText = (TextView) rootView.findViewById(R.id.tvnotheme);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_themes);
        refreshLayout = rootView.findViewById(R.id.refresh_layout_click);
        noInternetLayout = rootView.findViewById(R.id.NoInternetlayout);
        loadMoreLayout = rootView.findViewById(R.id.load_more_layout);
        loadMoreProgress = rootView.findViewById(R.id.load_more_progress);
        centerProgress = rootView.findViewById(R.id.center_progressbar);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        loadMoreLayout.setVisibility(View.GONE);
        // Resets the counters and lists, stops the swipe spinner at once, and fetches only when
        // the centre spinner is not showing, so a first load already in flight is not started
        // twice.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                totalCount=0;
                loadedCount=0;
                setupRecyclerView();
                firstPage=true;
                allThemes = new ArrayList<>();
                loading=true;
                swipeRefresh.setRefreshing(false);
                if (centerProgress.getVisibility() == View.VISIBLE) {
                }
                else {
                    loadThemes();
                }
            }
        });

        totalCount=0;
        loadedCount=0;
        noMoreData=false;
        setupRecyclerView();
        // A fetch starts only if no load is marked in progress; without a network the retry layout
        // is shown instead.
        if(!noMoreData && !loading) {
            if(AppUtils.isNetworkAvailable(getActivity())) {
                loadThemes();
            }
            else {
                showNoInternet();
            }
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Positions are read in a posted runnable so they reflect the finished layout.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int itemCount = layoutManager.getItemCount();
                        int lastPosition = getLastVisiblePosition(layoutManager, true);
                        int firstPosition=getFirstVisiblePosition(layoutManager,true);
                        // Pages when the last fully visible index reaches the final item and some
                        // item is fully visible; with ten items and row 9 fully visible, 10 - 1 <=
                        // 9 triggers loadMore.
                        if (itemCount - 1 <= lastPosition && (firstPosition>=0)) {
                            if (!ThemesFragment3.this.loading && !ThemesFragment3.this.noMoreData) {
                                loadMore();
                            }
                        }
                    }
                });
            }
        });

        // The retry tap does nothing without a network; otherwise it clears allThemes and
        // loadedCount and fetches unless the centre spinner is already showing.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                if(AppUtils.isNetworkAvailable(getActivity())) {
                    firstPage = true;
                    loadedCount = 0;
                    allThemes = new ArrayList<>();
                    if (centerProgress.getVisibility() == View.VISIBLE) {
                    } else {
                        loadThemes();
                    }
                }
            }
        });
        return rootView;
    }

}
