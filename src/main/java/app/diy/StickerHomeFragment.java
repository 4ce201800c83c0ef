/*
 * Shows a paged list of downloadable sticker or GIF packs, fetched as one JSON list from a server,
 * and lets the user download, install or delete a pack. fetchStickerList posts the request,
 * StickerListFetchTask parses the reply into items on a background thread, leaving out packs
 * already on disk and inserting ad placeholder rows, and loadMoreItems then copies items into
 * shownItems ten at a time as the user scrolls to the bottom. The paging state (loadOffset,
 * totalCount, reachedEnd, loading, firstPage) is static, so it is shared by every instance and is
 * reset by newInstance, onCreateView and the refresh handlers. Downloads run through
 * downloadSticker and StickerDownloadTask, which fetch a zip, unpack it and install it, guarded by
 * the static downloading flag on IPhoneStickerHomeActivity. Which ads are shown is chosen by the
 * "StickerFull" preference.
 */
package app.diy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.downloader.Progress;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneStickerDetailActivity2;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneStickerHomeActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.listener.ItemActionListener;
import com.zentelin.keyboard.iphonekeyboard.models.StickerPackDetails;
import com.zentelin.keyboard.iphonekeyboard.other.AdPositions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import app.adapters.StickerHomeAdapter;
import app.util.ActivityTracker;
import app.util.KeyboardAssets;
import app.util.PermissionDialog;
import app.util.StickerAnalytics;
import app.util.StickerManager;

import com.telvavo.PermissionHelper;

import archive.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.downloader.PRDownloader;
import com.downloader.OnDownloadListener;
import com.downloader.OnCancelListener;
import com.downloader.Error;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.AdCallback;
import storage.AppPrefs;
import storage.ThemePaths;

/**
 * Acts as the adapter's click and sticker-action listener, so the adapter reports row taps and
 * download or delete buttons back here.
 */
public class StickerHomeFragment extends Fragment implements ItemActionListener, StickerHomeAdapter.StickerActionListener, StickerManager.StickerCallback {

    /**
     * Full parsed list, including ad placeholder rows; only the prefix copied into shownItems is
     * displayed.
     */
    public ArrayList<StickerPackDetails> items = new ArrayList<>();
    /**
     * Set in onItemAction to the pack whose detail screen was opened.
     */
    public StickerPackDetails selectedItem;

    /**
     * "stk" selects the sticker JSON keys and request value; any other value selects the GIF ones.
     */
    public static String mediaType;
    public static SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public Handler handler = new Handler();
    /**
     * Index in items of the next entry that loadMoreItems will append to shownItems.
     */
    public static int loadOffset;
    /**
     * True once every entry of items is shown or the request failed; the scroll listener stops
     * paging while it is set.
     */
    public static boolean reachedEnd;
    /**
     * Set by fetchStickerList and cleared only in StickerListFetchTask.onPostExecute, so scroll
     * paging waits for the parse to finish.
     */
    public static boolean loading;
    /**
     * While true, fetchStickerList shows the center spinner instead of the load-more footer, and
     * then clears it.
     */
    public static boolean firstPage = true;
    /**
     * Holds the JSON array length during parsing, then is replaced by items.size() in
     * onPostExecute, which is the bound loadMoreItems pages against.
     */
    public static int totalCount;
    public int page = 1;
    /**
     * Static, so it is set by newInstance or, after recreation, taken from getActivity() in
     * onCreateView.
     */
    public static Activity activity;
    public View rootView;
    /**
     * The list the adapter was built with; setupAdapter replaces it with a new list, so any add
     * here shows only after an adapter notify call.
     */
    public static ArrayList<StickerPackDetails> shownItems = new ArrayList<>();

    public ProgressBar centerProgress;
    public RelativeLayout loadMoreLayout;
    public ProgressBar loadMoreProgress;
    public RelativeLayout noInternetLayout;
    public RelativeLayout refreshLayout;
    public GridLayoutManager layoutManager;
    public StickerHomeAdapter adapter;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Source of click counters and the premium and free-pack checks that decide when ads or the
     * reward dialog appear.
     */
    public AppPrefs rewardHelper;
    /**
     * Set by downloadSticker and read back by StickerDownloadTask to unpack into and to delete the
     * zip afterwards.
     */
    public File downloadDir;
    /**
     * Name of the zip most recently started by downloadSticker; StickerDownloadTask.onPostExecute
     * deletes the file with this name.
     */
    public String fileName;
    public AdManager adManager;
    public RecyclerView recyclerView;
    /**
     * Bound to the main looper so notifyItemUpdated can touch the adapter from any thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * -1 means no row has been selected yet.
     */
    public int selectedPosition = -1;
    /**
     * Holds StickerManager.getStickerState of the selected pack, or -1 before any selection.
     */
    public int selectedId = -1;

    public StickerHomeFragment() {
    }


    /**
     * Resets the static paging state, since statics outlive any one fragment, and stores mediaType
     * both statically and in the arguments so onCreateView can restore it after the system
     * recreates the fragment.
     */
    public static StickerHomeFragment newInstance(Activity context, String mediaType1) {
        StickerHomeFragment fragment = new StickerHomeFragment();
        mediaType = mediaType1;
        activity = context;
        loadOffset = 0;
        totalCount = 0;
        reachedEnd = false;
        loading = false;
        firstPage = true;
        Bundle args = new Bundle();
        args.putString("mediaType", mediaType1);
        fragment.setArguments(args);


        return fragment;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.iphone_melons_fragment_home_sticker2, container, false);
        // A fragment recreated without newInstance has no static activity yet, so the hosting
        // activity is used.
        if (activity == null) activity = getActivity();
        // The argument wins over the static value, which another instance may have changed.
        if (getArguments() != null && getArguments().getString("mediaType") != null) {
            mediaType = getArguments().getString("mediaType");
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefsEditor = prefs.edit();
        adManager = new AdManager(activity);
        rewardHelper = new AppPrefs(activity);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_stk);
        centerProgress = rootView.findViewById(R.id.center_progressbar);
        noInternetLayout = rootView.findViewById(R.id.NoInternetlayout);
        refreshLayout = rootView.findViewById(R.id.refresh_layout_click);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        loadMoreProgress = rootView.findViewById(R.id.load_more_progress);
        loadMoreLayout = rootView.findViewById(R.id.load_more_layout);
        // The footer stays hidden until loadMoreItems or a later-page fetch shows it.
        loadMoreLayout.setVisibility(View.GONE);


        // Pull-to-refresh rebuilds the adapter and paging from scratch; loading is set to true
        // first so the scroll listener cannot page while the new list is being fetched.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onRefresh() {

                totalCount = 0;
                loadOffset = 0;
                setupAdapter();
                firstPage = true;
                items = new ArrayList<>();
                loading = true;
                // The swipe spinner is hidden at once; the center spinner shows progress instead.
                swipeRefresh.setRefreshing(false);
                // A visible center spinner means a first-page fetch is already running, so no
                // second request is sent.
                if (centerProgress.getVisibility() != View.VISIBLE) {
                    fetchStickerList();
                }


            }
        });

        setupAdapter();
        // setupAdapter emptied the lists, so paging restarts from the first page.
        loadOffset = 0;
        reachedEnd = false;
        firstPage = true;

        // Uses the static flags, so no request is made while one is in flight.
        if (!reachedEnd && !loading) {
            if (AppUtils.isNetworkAvailable(activity)) {
                fetchStickerList();

            } else {
                showNoInternet();
            }
        }

        // Pages in more rows when the last row is completely visible; the check is posted so
        // positions reflect the finished layout.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int totalItemCount = layoutManager.getItemCount(); // grid items
                        int lastItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                        int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                        // Example: 20 rows shown and row 19 completely visible gives 19 <= 19, so
                        // the next page loads. An empty list also gives -1 <= -1, but then
                        // firstVisibleItem is -1, so nothing happens.
                        if (totalItemCount - 1 <= lastItemPosition && firstVisibleItem >= 0) {

                            if (!loading && !reachedEnd) {
                                loadMoreItems();

                            }
                        }

                    }
                });
            }

        });


        // Retry on the no-internet layout: only acts when a network is available, and restarts
        // from the first page without rebuilding the adapter.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {

                if (AppUtils.isNetworkAvailable(activity)) {
                    firstPage = true;
                    loadOffset = 0;
                    items = new ArrayList<>();
                    if (centerProgress.getVisibility() != View.VISIBLE)
                        fetchStickerList();
                }
            }
        });
        return rootView;
    }

    /**
     * Opens the detail screen for the tapped pack, unless a download is running, and records it as
     * the selection.
     */
    @Override
    public void onItemAction(View itemView, int position, StickerPackDetails sticker, int itemId) {
        if (!IPhoneStickerHomeActivity.downloading) {
            if (sticker != null) {
                IPhoneStickerDetailActivity2.start(getActivity(), sticker, itemId, adapter);
                selectedItem = sticker;
                selectedPosition = position;
                selectedId = StickerManager.getStickerState(sticker);
            }
        } else {
            Toast.makeText(activity, "Please Wait! Download In Progress", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a full-screen ad when the total click count is a multiple of the click step, then
     * counts this click. Example: with a step of 3, totals 0, 3 and 6 show an ad and 1, 2, 4 and 5
     * do not.
     */
    public final void maybeShowInterstitial() {
        int count = rewardHelper.getTotalClickCount();
        int clickCount = rewardHelper.getClickCount();
        if (count % clickCount == 0) {
            maybeShowAd();
        }
        rewardHelper.incrementTotalClickCount();
    }


    /**
     * Downloads a pack's zip into the sticker root unless that zip file already exists, updates
     * the row's progress bar, and on completion unpacks and installs the pack through
     * StickerDownloadTask.
     */
    public void downloadSticker(final StickerHomeAdapter.StickerViewHolder holder, final StickerPackDetails item, final int position) {
        IPhoneStickerHomeActivity.downloading = false;
        downloadDir = new File(StickerManager.getStickerRoot() + "/");
        if (!downloadDir.exists()) {
            downloadDir.mkdir();
        }
        try {
            // createdAt holds the zip URL (see the parser), and getName keeps the text after the
            // last slash, so "a/b/cute.zip" gives "cute.zip".
            fileName = new File(item.getCreatedAt()).getName();
            File outputFile = new File(downloadDir.getAbsolutePath() + File.separator + fileName);
            if (IPhoneStickerHomeActivity.downloading) {
                Toast.makeText(activity, "Please Wait! Download In Progress!", Toast.LENGTH_SHORT).show();
            } else if (!outputFile.exists()) {
                IPhoneStickerHomeActivity.downloading = true;
                // For free packs, or when the premium scheme is off, a full-screen ad is scheduled
                // before the transfer starts.
                if (rewardHelper.isFreeTheme(item.getCategory()) || !rewardHelper.isPremiumConcept()) {
                    showFullScreenAd();
                }
                String path = downloadDir.getAbsolutePath();
                holder.progressBar.setProgress(0);
                PRDownloader.download(item.getCreatedAt(), path, fileName).build().setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {

                    }
                }).setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        try {
                            // Percent done as currentBytes * 100 / totalBytes, e.g. 512 of 2048
                            // bytes gives 25; a zero total throws and is swallowed by the catch,
                            // leaving the bar as it was.
                            holder.progressBar.setProgress((int) (progress.currentBytes * 100 / progress.totalBytes));
                        } catch (Exception e) {

                        }
                    }
                }).setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {
                    }
                }).setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        // Clears the flag so another download can start after a cancel.
                        IPhoneStickerHomeActivity.downloading = false;

                    }
                }).start(new OnDownloadListener() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onDownloadComplete() {
                        // summary holds the pack name, which is also the folder installPackage
                        // reads, so an existing folder means the pack is already unpacked and only
                        // the list is refreshed.
                        String nestedPath = downloadDir.getAbsolutePath() + File.separator + item.getSummary();
                        File outputFile = new File(nestedPath);
                        if (!outputFile.exists()) {
                            ZipUtils zipUtils = new ZipUtils();
                            // Unpacking and installing run off the main thread; the task receives
                            // the local path of the downloaded zip.
                            new StickerDownloadTask(item, downloadDir.getAbsolutePath() + File.separator + fileName, position).execute();
                        } else {
                            IPhoneStickerHomeActivity.downloading = false;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            if (rewardHelper.isFreeTheme(item.getCategory()) ||
                                    !rewardHelper.isPremiumConcept()) {
                                maybeShowInterstitial();
                            }

                        }


                    }

                    @SuppressLint("WrongConstant")
                    @Override
                    public void onError(Error e) {
                        // Clears the flag first so the user can retry the download at once.
                        IPhoneStickerHomeActivity.downloading = false;
                        if (rewardHelper.isFreeTheme(item.getCategory()) ||
                                !rewardHelper.isPremiumConcept()) {
                            maybeShowInterstitial();
                        }
                        Toast.makeText(activity, "Download Fail,Retry Sometime Later", Toast.LENGTH_SHORT).show();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });

            }
        } catch (Exception e) {

        }
    }

    /**
     * Unpacks the downloaded zip into downloadDir and installs the pack folder named by summary in
     * the background, then on the main thread deletes the zip, refreshes the row, maybe shows an
     * ad and clears the download flag.
     */
    public class StickerDownloadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Despite the name, holds the local file path of the zip, not a remote address.
         */
        public String url;
        public int position;
        public StickerPackDetails item;

        public StickerDownloadTask(StickerPackDetails item, String url, int pos) {
            this.item = item;
            this.url = url;
            this.position = pos;
        }

        @Override
        public Void doInBackground(Void... params) {
            // The folder installed below must be the one this unzip creates, i.e. the zip has to
            // contain a top-level folder named like summary.
            ZipUtils.unzip(url, downloadDir.getAbsolutePath(), "");
            StickerManager.installPackage(activity, new File(downloadDir, item.getSummary()));
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // Reads the fragment's fileName field, i.e. the zip downloadSticker saved.
                String nestedPath = downloadDir.getAbsolutePath() + File.separator + fileName;
                File outputFile = new File(nestedPath);
                outputFile.delete();
                Toast.makeText(activity, "Sticker Pack " + " Downloaded..", Toast.LENGTH_SHORT).show();
                adapter.notifyDataSetChangedOnUiThread(position);
                if (rewardHelper.isFreeTheme(item.getCategory()) ||
                        !rewardHelper.isPremiumConcept()) {
                    maybeShowInterstitial();
                }
                IPhoneStickerHomeActivity.downloading = false;
            } catch (Exception e) {
                // If the success path throws, the same failure handling runs, and it is repeated
                // once more if that also throws.
                try {
                    Toast.makeText(activity, "Download Fail,Retry Sometime Later", Toast.LENGTH_SHORT).show();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    if (rewardHelper.isFreeTheme(item.getCategory()) ||
                            !rewardHelper.isPremiumConcept()) {
                        maybeShowInterstitial();
                    }
                    IPhoneStickerHomeActivity.downloading = false;
                } catch (Exception e1) {
                    Toast.makeText(activity, "Download Fail,Retry Sometime Later", Toast.LENGTH_SHORT).show();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                    if (rewardHelper.isFreeTheme(item.getCategory()) ||
                            !rewardHelper.isPremiumConcept()) {
                        maybeShowInterstitial();
                    }
                    IPhoneStickerHomeActivity.downloading = false;
                }
            }
        }
    }

    @SuppressLint("WrongConstant")

    public String fetchStickerList() {
        recyclerView.setVisibility(View.VISIBLE);
        showRecyclerView();
        // The first page uses the center spinner; later fetches use the footer, except when the
        // caller already set loading, as the swipe refresh does.
        if (firstPage || noInternetLayout.getVisibility() == View.VISIBLE) {
            centerProgress.setVisibility(View.VISIBLE);
            firstPage = false;
        } else {
            if (!loading) {
                loadMoreLayout.setVisibility(View.VISIBLE);
                loadMoreProgress.setVisibility(View.VISIBLE);
            }
        }
        loading = true;
        // The server root comes from preferences, with an empty default; the parser also prefixes
        // it to every image and zip path.
        final String baseUrl = prefs.getString(KeyboardAssets.baseUrl, "");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String fileName, value;
        if (mediaType.equals("stk")) {
            fileName = KeyboardAssets.jsonDir + KeyboardAssets.stickersFile;
            value = "Sticker";
        } else {
            fileName = KeyboardAssets.jsonDir + KeyboardAssets.gifsFile;
            value = "GIF";
        }
        // value is "Sticker" when mediaType is "stk" and "GIF" otherwise, matching the JSON key
        // the parser reads.
        params.put("value", value);
        client.post(baseUrl + "GetData." + KeyboardAssets.scriptExtension, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Parsing and file checks are moved off the main thread into the task.
                new StickerListFetchTask(new String(response), baseUrl).execute();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                centerProgress.setVisibility(View.GONE);
                // Stops scroll paging; the no-internet layout is shown only if nothing has been
                // loaded yet.
                reachedEnd = true;
                if (items.size() > 0) {
                } else {
                    showNoInternet();
                }
            }
        });
        return "";
    }

    /**
     * Linear search of the adapter's current list for an entry whose summary matches the given
     * item's; returns -1 for a null item, an empty list or no match.
     */
    public final int indexOfItem(StickerPackDetails item) {
        if (item == null) return -1;
        List<StickerPackDetails> items=adapter.getItems();
        if(ActivityTracker.isListEmpty(items)) {
            return -1;
        }
        for (int index = 0; index < items.size(); index++) {
            StickerPackDetails packDetails = items.get(index);
            if (packDetails != null && packDetails.getSummary() == item.getSummary()) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Bottom sheet that cannot be dismissed by tapping outside; its positive button starts the
     * rewarded-ad download, and Cancel only closes it.
     */
    public final void showPremiumDialog(final StickerPackDetails item, final int position, final int type1, final StickerHomeAdapter.StickerViewHolder holder) {
        View aboutView = View.inflate(activity, R.layout.dortalor_premium_header, null);

        CFAlertDialog.Builder dialogBuilder = new CFAlertDialog.Builder(activity).setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setHeaderView(aboutView)
                .setTitle("Download Sticker Pack")
                .setMessage("Watch Reward Video Or Subscribe Premium Version")
                .setCancelable(false)
                .addButton("Watch Video to Download", Color.WHITE, Color.GREEN, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialogInterface, which) -> {
                    downloadWithReward(item, position, type1, holder);
                    dialogInterface.dismiss();
                });
        dialogBuilder.addButton("Cancel", Color.WHITE, Color.RED, CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, (dialogInterface, which) -> {
            dialogInterface.dismiss();
        });

        dialogBuilder.create();
        dialogBuilder.show();
    }


    /**
     * Hides the no-internet layout and shows the list; errors, for example views not yet bound,
     * are ignored.
     */
    @SuppressLint("WrongConstant")
    public void showRecyclerView() {
        try {
            noInternetLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }

    /**
     * Turns the JSON reply into StickerPackDetails entries in the fragment's items list;
     * doInBackground writes items and the static fields off the main thread, and onPostExecute
     * then shows the first page on the main thread.
     */
    public class StickerListFetchTask extends AsyncTask<String, Integer, String> {
        public String baseUrl, json;

        public StickerListFetchTask(String json, String baseUrl) {
            this.json = json;
            this.baseUrl = baseUrl;
        }

        @Override
        public String doInBackground(String... strings) {
            try {
                String localPath = StickerManager.getStickerRoot() + "/";
                JSONArray stickerArray;
                // The array key follows mediaType: "sticker_list" for "stk", "gif_list" otherwise.
                if (mediaType.equals("stk")) {
                    JSONObject jsonObject = new JSONObject(json);
                    stickerArray = jsonObject.getJSONArray("sticker_list");
                } else {
                    JSONObject jsonObject = new JSONObject(json);
                    stickerArray = jsonObject.getJSONArray("gif_list");
                }
                totalCount = stickerArray.length();
                // An array of zero or one entry is treated as the end; with items empty,
                // onPostExecute then shows the no-internet layout.
                if (stickerArray.length() <= 1) {
                    reachedEnd = true;
                    return null;
                } else {
                    reachedEnd = false;
                    // The loop bound is the static int field; the String totalCount declared
                    // inside the body is out of scope in the loop condition.
                    for (int i = 0; i < totalCount; i++) {
                        JSONObject et = stickerArray.getJSONObject(i);
                        StickerPackDetails one;
                        String name, cover, preview, full, zip, isShow;
                        // Per-pack count text from the JSON, later kept in shareUrl.
                        String totalCount;
                        if (mediaType.equals("stk")) {
                            name = et.getString("stk_name");
                            // Image and zip paths in the JSON are relative and get the server root
                            // prepended.
                            cover = baseUrl + et.getString("stk_small_preview");
                            preview = baseUrl + et.getString("stk_preview_image");
                            full = baseUrl + et.getString("stk_big_preview");
                            zip = baseUrl + et.getString("stk_zip");
                            totalCount = et.getString("total_stk");
                        } else {
                            name = et.getString("gif_name");
                            cover = baseUrl + et.getString("gif_small_preview");
                            preview = baseUrl + et.getString("gif_preview_image");
                            full = baseUrl + et.getString("gif_big_preview");
                            zip = baseUrl + et.getString("gif_zip");
                            totalCount = et.getString("total_gif");
                        }
                        isShow = et.getString("is_show");
                        // Keeps only names that resolve to a path below the sticker root. Example:
                        // with root "/r/", name "../x" resolves to "/x" and is skipped; an empty
                        // name resolves to "/r" itself, which lacks the trailing separator, and is
                        // skipped too.
                        if (!isInsideFolder(localPath, name)) {
                            continue;
                        }
                        File stickerpack = new File(ThemePaths.getStickerPath() + "/" + name);

                        // Packs already present under the theme sticker path are left out, so only
                        // packs not yet installed are listed.
                        if (!stickerpack.exists()) {
                            // Fields are reused: summary is the pack name, license the local
                            // folder, createdAt the zip URL, name and coverUrl the preview,
                            // updatedAt the small cover, thumbnailUrl the big preview, shareUrl
                            // the count and category the is_show value. The id is the JSON index,
                            // so it can skip numbers when entries are filtered out.
                            one = new StickerPackDetails();
                            one.setId(i);
                            one.setSummary(name);
                            one.setLicense(localPath + name);
                            one.setCreatedAt(zip);
                            one.setName(preview);
                            one.setCoverUrl(preview);
                            one.setUpdatedAt(cover);
                            one.setThumbnailUrl(full);
                            one.setShareUrl(totalCount);
                            one.setCategory(isShow);
                            items.add(one);
                        }
                    }

                    //Add AdMob/AdxAds
                    try {
                        // Placeholders are added only when "StickerNative" is not "none", ads are
                        // not removed and there are at least the configured minimum number of
                        // packs.
                        if (!prefs.getString("StickerNative", "none").equals("none")) {
                            if (items.size() >= 1 && !rewardHelper.isRemoveAds()) {
                                if (items.size() >= getActivity().getResources().getInteger(R.integer.adsstartpossingle)) {
                                    // items.size() grows with each insert, so the bound moves too,
                                    // and each insert at i shifts later packs right. Example: with
                                    // positions {3, 8}, a placeholder goes to index 3 and the pack
                                    // that was there moves to 4.
                                    for (int i = 1; i < items.size(); i++) {
                                        if (AdPositions.getInstance(activity).getPositions().contains(i)) {
                                            StickerPackDetails one = new StickerPackDetails();
                                            // id -1 marks an ad row; notifyItemUpdated ignores
                                            // such rows.
                                            one.setId(-1);
                                            one.setSummary("Ads");
                                            one.setLicense("");
                                            one.setCreatedAt("");
                                            one.setName("");
                                            one.setCoverUrl("");
                                            one.setUpdatedAt("");
                                            one.setThumbnailUrl("");
                                            one.setShareUrl("");
                                            one.setCategory("");
                                            items.add(i, one);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            } catch (JSONException e) {
                // doInBackground is off the main thread, so view changes after a parse error are
                // posted to it.
                try {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (items.size() == 0) {
                                showNoInternet();
                            } else {
                                showRecyclerView();
                            }
                        }
                    });
                } catch (Exception e1) {

                }
            }
            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Hides the footer until parsing ends and loadMoreItems shows it again.
            loadMoreLayout.setVisibility(View.GONE);
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String response) {
            loadMoreProgress.setVisibility(View.GONE);
            centerProgress.setVisibility(View.GONE);
            loading = false;

            if (items.size() == 0) {
                totalCount = 0;
                showNoInternet();
            } else {
                // The count includes ad rows, so pages of ten span packs and ads alike; the first
                // page is shown right away.
                totalCount = items.size();
                loadMoreItems();
            }
        }
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix
     * check; an IOException counts as outside.
     */
    private static boolean isInsideFolder(String base, String name) {
        try {
            File dir = new File(base).getCanonicalFile();
            File target = new File(dir, name).getCanonicalFile();
            return target.getPath().startsWith(dir.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Schedules full-screen ads by the "StickerFull" preference: "admob" and "adx" each schedule
     * one type, "ad-adx" schedules both, and any other value schedules none.
     */
    public final void showFullScreenAd() {
        if (prefs.getString("StickerFull", "none").equals("admob")) {
            adManager.scheduleAdmobFull(activity, activity);
        } else if (prefs.getString("StickerFull", "none").equals("adx")) {
            adManager.scheduleAdxFull(activity, activity);
        } else if (prefs.getString("StickerFull", "none").equals("ad-adx")) {
            adManager.scheduleAdmobFull(activity, activity);
            adManager.scheduleAdxFull(activity, activity);
        }
    }

    /**
     * Rebuilds empty lists and a new adapter bound to shownItems, so the adapter sees only what
     * loadMoreItems appends. A span count of 1 with every span size 1 gives a single column, and
     * the scroll to the top is posted so it runs after the adapter is attached.
     */
    public void setupAdapter() {
        items = new ArrayList<>();
        shownItems = new ArrayList<>();
        adapter = new StickerHomeAdapter(getActivity(), shownItems, Glide.with(activity), this, 1);
        adapter.setActionListener(this);
        recyclerView.setItemViewCacheSize(10);

        layoutManager = new GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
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

    /**
     * Appends the next page of up to ten entries from items to shownItems. Example with totalCount
     * 25: offset 0 to 10, then 10 to 20, then 20 + 10 > 25, so entries 20 to 24 are added, the
     * offset becomes 25 and reachedEnd is set. With totalCount 7, entries 0 to 6 are added in one
     * go and reachedEnd is set.
     */
    public void loadMoreItems() {
        try {
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);

            int start = shownItems.size();
            int x = loadOffset;
            if (totalCount >= 10) {
                if (loadOffset + 10 <= totalCount) {
                    for (int i = x; i < loadOffset + 10; i++) {
                        shownItems.add(items.get(i));
                    }
                    loadOffset = loadOffset + 10;
                } else {
                    for (int i = x; i < totalCount; i++) {
                        shownItems.add(items.get(i));
                    }
                    loadOffset = totalCount;
                    reachedEnd = true;
                }
            } else {
                for (int j = 0; j < totalCount; j++) {
                    shownItems.add(items.get(j));
                }
                reachedEnd = true;
            }
            // Only the appended range is announced, starting at the size before this call.
            adapter.notifyItemRangeInserted(start, shownItems.size() - start);

            Handler handler = new Handler();
            // After one second the last row is re-bound and the footer hidden, so the footer stays
            // on screen briefly after each page.
            handler.postDelayed(new Runnable() {
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    if (shownItems.size() != 0) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemChanged(shownItems.size() - 1);
                                loadMoreLayout.setVisibility(View.GONE);
                                loadMoreProgress.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }, 1000);
        } catch (Exception e) {

        }
    }

    /**
     * Type 0 opens a delete confirmation; any other type starts a download after the storage
     * permission is granted, unless a download is already running.
     */
    @Override
    public void onStickerAction(StickerHomeAdapter.StickerViewHolder holder, StickerPackDetails item, final int type, final int position) {
        if (type == 0) {
            PermissionDialog.showDeleteDialog(getActivity(), new DeleteClickListener(item, position));
        } else if (!IPhoneStickerHomeActivity.downloading) {
            // Request code 0 for WRITE_EXTERNAL_STORAGE; a denial does nothing.
            PermissionHelper.request(0, activity, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                    // The premium dialog appears only when the premium scheme is on and the pack
                    // is not free; otherwise the download starts straight away.
                    if (rewardHelper.isPremiumConcept() && !rewardHelper.isFreeTheme(item.getCategory())) {
                        showPremiumDialog(item, position, type, holder);
                    } else {
                        downloadSticker(holder, item, position);
                        adapter.onDownloadStatusChanged(type, holder);
                    }
                }

                @Override
                public void onDenied(boolean b) {

                }
            }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});

        } else {
            Toast.makeText(activity, "Please Wait! Download in Progress", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Shows a rewarded ad chosen by "StickerFull" and starts the download when the reward is
     * earned, or via AdCallback when the ad is not shown. With "ad-adx" the StickerFullAds flag
     * alternates the ad type on each call; the flag reaches storage only when the shared editor is
     * committed, which maybeShowAd does. For any other preference value neither an ad nor a
     * download starts.
     */
    public final void downloadWithReward(final StickerPackDetails item, final int position, final int type, final StickerHomeAdapter.StickerViewHolder holder) {
        if (prefs.getString("StickerFull", "none").equals("admob")) {
            adManager.showAdmobReward(activity, activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    downloadSticker(holder, item, position);
                    adapter.onDownloadStatusChanged(type, holder);
                }
            }, new AdCallback(){

                @Override
                public void onAdResult(boolean isShowing) {
                    if(!isShowing) {
                        downloadSticker(holder, item, position);
                    }
                }
            });
        } else if (prefs.getString("StickerFull", "none").equals("adx")) {

            adManager.showAdxReward(activity, activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    downloadSticker(holder, item, position);
                }
            },  new AdCallback(){

                @Override
                public void onAdResult(boolean isShowing) {
                    if(!isShowing) {
                        downloadSticker(holder, item, position);
                    }
                }
            });
        } else if (prefs.getString("StickerFull", "none").equals("ad-adx")) {
            if (prefs.getBoolean("StickerFullAds", true)) {
                prefsEditor.putBoolean("StickerFullAds", false);

                adManager.showAdmobReward(activity, activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        downloadSticker(holder, item, position);
                    }
                },  new AdCallback(){

                    @Override
                    public void onAdResult(boolean isShowing) {
                        if(!isShowing) {
                            downloadSticker(holder, item, position);
                        }
                    }
                });
            } else {
                prefsEditor.putBoolean("StickerFullAds", true);

                adManager.showAdxReward(activity, activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        downloadSticker(holder, item, position);
                    }
                }, new AdCallback(){

                    @Override
                    public void onAdResult(boolean isShowing) {
                        if(!isShowing) {
                            downloadSticker(holder, item, position);
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs when the delete dialog is confirmed: removes the pack by id and name, refreshes its row
     * and records a "StickerListDelete" analytics event.
     */
    public final class DeleteClickListener implements DialogInterface.OnClickListener {
        public final StickerPackDetails item;
        public final int position;

        public DeleteClickListener(StickerPackDetails item, int position) {
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            StickerManager.deleteStickerByPath(item.getId(), item.getSummary());
            adapter.notifyItemChangedOnUiThread(position);
            StickerAnalytics.addStickerInfoExtras("StickerListDelete", item, "main");
        }
    }

    /**
     * Swaps in the no-internet layout in place of the list; errors, for example views not yet
     * bound, are ignored.
     */
    @SuppressLint("WrongConstant")
    public void showNoInternet() {
        try {
            noInternetLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    /**
     * Shows the full-screen ad scheduled earlier, by the same "StickerFull" values; for "ad-adx"
     * it alternates between the two types using StickerFullAds and writes that flag, together with
     * any pending edits on the shared editor, to storage.
     */
    public final void maybeShowAd() {
        if (prefs.getString("StickerFull", "none").equals("admob")) {
            adManager.postAdmobFullShow();
        } else if (prefs.getString("StickerFull", "none").equals("adx")) {
            adManager.postAdxFullShow();
        } else if (prefs.getString("StickerFull", "none").equals("ad-adx")) {
            if (prefs.getBoolean("StickerFullAds", true)) {
                prefsEditor.putBoolean("StickerFullAds", false);
                adManager.postAdmobFullShow();
            } else {
                prefsEditor.putBoolean("StickerFullAds", true);
                adManager.postAdxFullShow();
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    /**
     * Refreshes the row of a changed pack from any thread; null items and ad rows (id -1) are
     * skipped, and the position is looked up by indexOfItem when the posted task runs.
     */
    public void notifyItemUpdated(StickerPackDetails item) {
        if (item == null || item.getId() == -1) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                StickerHomeFragment.this.adapter.notifyItemChangedOnUiThread(StickerHomeFragment.this.indexOfItem(item));

            }
        });
    }

}
