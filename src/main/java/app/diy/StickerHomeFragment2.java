/*
 * Shows a paged, one-column list of sticker or GIF packs fetched from a server, and lets the user
 * download, unzip and install a pack or delete an installed one. loadStickers posts to the server.
 * StickerListLoadTask then parses the JSON into the stickers list off the main thread and inserts
 * ad placeholder rows. loadNextPage copies ten entries at a time into displayedStickers, which the
 * adapter shows. Paging state lives in static fields shared by every instance, so newInstance
 * resets it before a fresh list loads. A download runs through onStickerAction, an optional
 * reward-ad dialog, downloadSticker and StickerZipTask, guarded by the static
 * IPhoneStickerHomeActivity.downloading flag, while a click counter decides when interstitial ads
 * appear.
 */
package app.diy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import com.bumptech.glide.RequestManager;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.telvavo.PermissionHelper;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneStickerDetailActivity2;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneStickerHomeActivity;
import com.zentelin.keyboard.iphonekeyboard.listener.ItemActionListener;
import com.zentelin.keyboard.iphonekeyboard.models.StickerPackDetails;
import com.zentelin.keyboard.iphonekeyboard.other.AdPositions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.adapters.StickerHomeAdapter;

import app.util.ActivityTracker;
import app.util.PermissionDialog;
import app.util.StickerAnalytics;
import app.util.StickerManager;

import archive.ZipUtils;

import storage.AdCallback;
import storage.AppPrefs;
import storage.ThemePaths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.KeyboardAssets;
import static app.util.KeyboardAssets.gifsFile;
import static app.util.KeyboardAssets.jsonDir;
import static app.util.KeyboardAssets.scriptExtension;
import static app.util.KeyboardAssets.stickersFile;
import static com.zentelin.keyboard.iphonekeyboard.helper.AppUtils.isNetworkAvailable;

/**
 * Receives row taps through onItemAction and download or delete taps through onStickerAction, and
 * is handed to the adapter as both listeners.
 */
public class StickerHomeFragment2 extends Fragment
        implements ItemActionListener, StickerHomeAdapter.StickerActionListener, StickerManager.StickerCallback {
    public Activity activity;
    public View rootView;

    public SharedPreferences.Editor prefsEditor;
    /**
     * The static flags and counters below outlive any one fragment; firstLoad makes the next
     * loadStickers call use the centre spinner instead of the bottom one.
     */
    public static boolean firstLoad = true;
    public AppPrefs adHelper;
    public AdManager adsManager;
    public RecyclerView recyclerView;
    /**
     * Holds every pack parsed from the server plus ad placeholders, in list order; loadNextPage
     * copies it into displayedStickers a page at a time.
     */
    public ArrayList<StickerPackDetails> stickers = new ArrayList<>();

    public ProgressBar centerProgress;
    public RelativeLayout noInternetLayout;
    public RelativeLayout loadMoreLayout;
    public ProgressBar loadMoreProgress;
    /**
     * Static, so the ad and reward methods read whichever preferences the latest onCreateView
     * loaded.
     */
    public static SharedPreferences prefs;
    public SwipeRefreshLayout swipeRefresh;
    public RelativeLayout refreshLayout;
    public Handler handler = new Handler();
    public int page = 1;
    /**
     * "stk" selects sticker packs and any other value GIF packs; it picks the request value, the
     * JSON array name and the field prefixes.
     */
    public static String stickerType;

    public static boolean allLoaded = false;
    /**
     * totalCount is the size of stickers once parsing ends; shownCount is how many of them the
     * ten-item branches of loadNextPage have already moved into displayedStickers.
     */
    public static int totalCount = 0, shownCount = 0;
    /**
     * Set while a request or parse is in flight so the scroll listener and onCreateView don't
     * start another load; StickerListLoadTask.onPostExecute clears it.
     */
    public static boolean loading = false;
    /**
     * The list behind the adapter; loadNextPage appends to it and tells the adapter which range
     * was inserted.
     */
    public static ArrayList<StickerPackDetails> displayedStickers = new ArrayList<>();
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public StickerHomeAdapter adapter;
    public GridLayoutManager layoutManager;

    /**
     * Recorded by onItemAction when a detail screen is opened; -1 means nothing has been selected
     * yet.
     */
    public int selectedPosition = -1, selectedPack = -1;
    /**
     * downloadDir and fileName are set by downloadSticker and read later by the download callbacks
     * and StickerZipTask, so they always describe the most recent download.
     */
    public File downloadDir;
    public String fileName;
    public StickerPackDetails selectedSticker;

    /**
     * Resets the shared static paging state, because a new instance would otherwise inherit the
     * previous one's counters and flags. The type is kept in a static, not in the empty arguments
     * bundle; the activity is the fragment's own, so a destroyed one isn't held.
     */
    public static StickerHomeFragment2 newInstance(Activity act, String sticker_type) {
        stickerType = sticker_type;
        shownCount = 0;
        totalCount = 0;
        allLoaded = false;
        loading = false;
        firstLoad = true;
        StickerHomeFragment2 fragment = new StickerHomeFragment2();
        fragment.activity = act;
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Replaces any activity passed to newInstance, so after recreation the fragment uses the
        // one it is attached to.
        activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.iphone_melons_fragment_home_sticker2, container, false);

        // prefs and prefsEditor are set here, before loadStickers or any ad method runs, because
        // those methods read from them.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefsEditor = prefs.edit();
        adsManager = new AdManager(activity);
        adHelper = new AppPrefs(activity);

        recyclerView = rootView.findViewById(R.id.rv_stk);
        centerProgress = rootView.findViewById(R.id.center_progressbar);
        noInternetLayout = rootView.findViewById(R.id.NoInternetlayout);
        refreshLayout = rootView.findViewById(R.id.refresh_layout_click);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout);
        loadMoreProgress = rootView.findViewById(R.id.load_more_progress);
        loadMoreLayout = rootView.findViewById(R.id.load_more_layout);
        // The bottom spinner shows only while a load or a page insert is running.
        loadMoreLayout.setVisibility(View.GONE);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onRefresh() {

                // Pull-to-refresh resets the paging counters and rebuilds the adapter with empty
                // lists, then starts a fresh request unless the centre spinner shows one is
                // already running.
                totalCount = 0;
                shownCount = 0;
                setupAdapter();
                firstLoad = true;
                stickers = new ArrayList<>();
                // Marking loading here keeps the scroll listener from paging the emptied list
                // before new data arrives; because firstLoad is true, loadStickers shows the
                // centre spinner.
                loading = true;
                // The gesture's own indicator is dismissed at once, since the list's spinners show
                // progress instead.
                swipeRefresh.setRefreshing(false);
                if (centerProgress.getVisibility() != View.VISIBLE)
                    loadStickers();
            }
        });

        setupAdapter();

        // The statics survive fragment recreation, so a list that is fully loaded, or a request
        // already in flight, is not requested again; without a network the no-internet panel
        // appears instead.
        if (!allLoaded) {
            if (!loading) {
                if (isNetworkAvailable(activity)) {
                    loadStickers();
                } else {
                    showNoInternet();
                }
            }
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // Posting defers the check until after layout, so the layout manager reports
                // current positions.
                rv.post(new Runnable() {
                    @Override
                    public void run() {
                        int totalItemCount = layoutManager.getItemCount();
                        int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                        int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                        // Loads the next page once the last item is completely visible, e.g. with
                        // 10 rows shown, when position 9 is the last fully visible one; a first
                        // position of -1 means no row is fully visible and blocks loading.
                        if (totalItemCount - 1 <= lastVisibleItem && firstVisibleItem >= 0 && !loading && !allLoaded) {
                            loadNextPage();
                        }
                    }
                });
            }
        });

        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View view) {
                // The retry panel reloads only when the network is back; unlike pull-to-refresh it
                // keeps the adapter, and the later parse recomputes totalCount.
                if (isNetworkAvailable(activity)) {
                    firstLoad = true;
                    shownCount = 0;
                    stickers = new ArrayList<>();
                    if (centerProgress.getVisibility() != View.VISIBLE) {
                        loadStickers();
                    }
                }
            }
        });

        return rootView;
    }

    public void setupAdapter() {
        // Both lists are replaced, so any page already shown is dropped and the adapter starts
        // empty.
        stickers = new ArrayList<>();
        displayedStickers = new ArrayList<>();
        RequestManager glideRequestManager = Glide.with(activity);
        // The adapter is built over displayedStickers, the list loadNextPage appends to; the
        // fragment acts as both its item listener and its sticker action listener.
        adapter = new StickerHomeAdapter(getActivity(), displayedStickers, glideRequestManager, StickerHomeFragment2.this, 1);
        adapter.setActionListener(StickerHomeFragment2.this);
        recyclerView.setItemViewCacheSize(10);
        layoutManager = new GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false);
        // One column in which every row spans the full width, so ad placeholders and packs take
        // the same width.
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
                // Posted so the scroll happens after the new adapter is attached.
                getRecyclerView().scrollToPosition(0);
            }
        });
    }

    // Moves the next page of up to 10 loaded packs into the displayed list
    public void loadNextPage() {
        try {
            // start is the index of the first new row, used for the insert notification below.
            final int start = displayedStickers.size();
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);
            // With totalCount 25, three calls add items 0–9, then 10–19, then 20–24, and the last
            // call sets allLoaded. With totalCount 20, the third call adds nothing and only sets
            // allLoaded. With fewer than ten items, one call adds the whole list from index 0 and
            // leaves shownCount unchanged.
            if (totalCount >= 10) {
                if (shownCount + 10 <= totalCount) {
                    for (int i = shownCount; i < shownCount + 10; i++) {
                        displayedStickers.add(stickers.get(i));
                    }
                    shownCount = shownCount + 10;
                } else {
                    for (int i = shownCount; i < totalCount; i++) {
                        displayedStickers.add(stickers.get(i));
                    }
                    shownCount = totalCount;
                    allLoaded = true;
                }
            } else {
                for (int i = 0; i < totalCount; i++) {
                    displayedStickers.add(stickers.get(i));
                }
                allLoaded = true;
            }
            // Notifies only the appended range; when nothing was added the count is zero.
            adapter.notifyItemRangeInserted(start, displayedStickers.size() - start);
            Handler h = new Handler();
            // After one second the last row is rebound and the bottom spinner hidden, so the
            // spinner stays briefly visible even when the page appeared at once.
            h.postDelayed(new Runnable() {
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    if (displayedStickers.size() != 0)
                        adapter.notifyItemChanged(displayedStickers.size() - 1);
                    loadMoreLayout.setVisibility(View.GONE);
                    loadMoreProgress.setVisibility(View.GONE);
                }
            }, 1000);

        } catch (Exception e) {
        }
    }

    @Override
    public void onStickerAction(final StickerHomeAdapter.StickerViewHolder holder, final StickerPackDetails item, final int downloadingState, final int pos) {
        // State 0 means the pack is installed and the tap asks to delete it; any other state
        // starts a download.
        if (downloadingState == 0) {
            PermissionDialog.showDeleteDialog(getActivity(), new DeleteStickerListener(item, pos));
        } else {
            if (!IPhoneStickerHomeActivity.downloading) {
                // Storage permission is requested before any download; if it is denied, nothing
                // happens.
                PermissionHelper.requestPermission(0, activity, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Non-free packs under the premium scheme go through the reward dialog;
                        // the rest download at once and the adapter is told the row's download
                        // state changed.
                        if (getAdHelper().isPremiumConcept() && !getAdHelper().isFreeTheme(item.getCategory())) {
                            showPremiumDialog(item, pos, downloadingState, holder);
                        } else {
                            downloadSticker(holder, item, pos);
                            adapter.onDownloadStatusChanged(downloadingState, holder);
                        }
                    }

                    @Override
                    public void onDenied(boolean b) {
                    }
                }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});

            } else Toast.makeText(activity, "Please Wait! Download in Progress", Toast.LENGTH_SHORT).show();
        }
    }

    public void downloadSticker(final StickerHomeAdapter.StickerViewHolder holder, final StickerPackDetails item, final int pos) {
        IPhoneStickerHomeActivity.downloading = false;
        String downloadPath = StickerManager.getStickerRoot();
        downloadDir = new File(downloadPath + "/");
        // mkdir creates only the last directory, so the sticker root's parent has to exist
        // already.
        if (!downloadDir.exists()) {
            downloadDir.mkdir();
        }
        String downloadUrl = "";
        try {
            // The pack's createdAt field holds the zip URL from the server, and File.getName takes
            // its last path segment as the local zip name.
            downloadUrl = item.getCreatedAt();
            File path = new File(downloadUrl);
            fileName = path.getName();
            String urlLocation = downloadDir.getAbsolutePath() + File.separator;
            String downloadLocation = urlLocation + fileName;
            if (IPhoneStickerHomeActivity.downloading) {
                Toast.makeText(activity, "Please Wait! Download In Progress!", Toast.LENGTH_SHORT).show();
            } else {
                File file = new File(downloadLocation);
                // If a zip already exists at the target path, it is not downloaded again.
                if (!file.exists()) {
                    IPhoneStickerHomeActivity.downloading = true;
                    // Free packs, and all packs when the premium scheme is off, get an
                    // interstitial preloaded here; showAdIfDue may show it later.
                    if (adHelper.isFreeTheme(item.getCategory()) || !adHelper.isPremiumConcept())
                        showInterstitialAd();
                    holder.progressBar.setProgress(0);

                    final String downLoc = downloadDir.getAbsolutePath();

                    PRDownloader.download(downloadUrl, downLoc, fileName)
                            .build()
                            .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                                @Override
                                public void onStartOrResume() {
                                }
                            })
                            .setOnProgressListener(new OnProgressListener() {
                                @Override
                                public void onProgress(Progress progress) {
                                    try {
                                        // Percent done, e.g. 512 of 2048 bytes gives 25; the catch
                                        // also absorbs the division by zero when the total size is
                                        // 0.
                                        int pr = (int) (progress.currentBytes * 100 / progress.totalBytes);
                                        holder.progressBar.setProgress(pr);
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
                            // Cancelling clears the global flag so another pack can be tapped.
                            IPhoneStickerHomeActivity.downloading = false;
                        }
                    }).start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            // The pack's summary is its folder name. If that folder is missing,
                            // the zip is unpacked and installed in the background; otherwise the
                            // pack counts as installed and the list is only refreshed.
                            String url = downloadDir.getAbsolutePath() + File.separator + item.getSummary();
                            File f = new File(url);
                            if (!f.exists()) {
                                ZipUtils zipUtils = new ZipUtils();
                                String fileLoc = downloadDir.getAbsolutePath() + File.separator + fileName;
                                StickerZipTask task = new StickerZipTask(item, fileLoc, pos);
                                task.execute();
                            } else {
                                IPhoneStickerHomeActivity.downloading = false;
                                adapter.notifyDataSetChanged();
                                if (getAdHelper().isFreeTheme(item.getCategory()) || !getAdHelper().isPremiumConcept())
                                    showAdIfDue();
                            }
                        }

                        @Override
                        public void onError(com.downloader.Error downloadError) {
                            // On failure the flag is cleared, an ad may be shown and every row is
                            // rebound.
                            IPhoneStickerHomeActivity.downloading = false;
                            if (getAdHelper().isFreeTheme(item.getCategory()) || !getAdHelper().isPremiumConcept())
                                showAdIfDue();
                            Toast.makeText(activity, "Download Fail,Retry Sometime Later", Toast.LENGTH_SHORT).show();
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }

        } catch (Exception e) {
        }
    }

    public ArrayList<StickerPackDetails> getStickers() {
        return stickers;
    }

    @SuppressLint("WrongConstant")
    public String loadStickers() {
        recyclerView.setVisibility(View.VISIBLE);
        showList();
        // The centre spinner shows on the first load or when recovering from the no-internet
        // panel; later loads use the bottom spinner, unless a load is already marked running.
        if (firstLoad || noInternetLayout.getVisibility() == View.VISIBLE) {
            centerProgress.setVisibility(View.VISIBLE);
            firstLoad = false;
        } else {
            if (!loading) {
                loadMoreLayout.setVisibility(View.VISIBLE);
                loadMoreProgress.setVisibility(View.VISIBLE);
            }
        }

        loading = true;
        // The server base comes from preferences; the request goes to GetData. plus the configured
        // script extension, posting a value of Sticker or GIF.
        String baseUrl = prefs.getString(KeyboardAssets.baseUrl, "");
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String val;
        if (stickerType.equals("stk")) {
            val = "Sticker";
            String path = jsonDir + stickersFile;
        } else {
            val = "GIF";
            String path = jsonDir + gifsFile;
        }

        params.put("value", val);
        client.post(baseUrl + "GetData." + scriptExtension, params, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed request ends paging by setting allLoaded, and the no-internet panel
                // appears only if nothing had been loaded before.
                centerProgress.setVisibility(View.GONE);
                allLoaded = true;
                if (getStickers().size() <= 0) {
                    showNoInternet();
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Parsing is handed to StickerListLoadTask so the JSON is processed off the main
                // thread.
                String data = new String(bytes);
                new StickerListLoadTask(data, baseUrl).execute();
            }
        });

        // The return value is always empty; results arrive only through the callbacks.
        return "";
    }

    @SuppressLint("WrongConstant")
    public void showList() {
        noInternetLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @SuppressLint("WrongConstant")
    public void showNoInternet() {
        noInternetLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    public final void showInterstitialAd() {
        // Preloads an interstitial for the network named by StickerFull; ad-adx loads both, and
        // any other value, including the default none, loads nothing.
        if (prefs.getString("StickerFull", "none").equals("admob")) {
            adsManager.loadAdmobFull(activity);
        } else if (prefs.getString("StickerFull", "none").equals("adx")) {
            adsManager.loadAdxFull(activity);
        } else if (prefs.getString("StickerFull", "none").equals("ad-adx")) {
            adsManager.loadAdmobFull(activity);
            adsManager.loadAdxFull(activity);
        }
    }

    public final void showFullAd() {
        // Asks the ad manager to show an interstitial from the network named by StickerFull; other
        // values show nothing.
        if (prefs.getString("StickerFull", "none").equals("admob")) {
            adsManager.postAdmobFullShow();
        } else if (prefs.getString("StickerFull", "none").equals("adx")) {
            adsManager.postAdxFullShow();
        } else if (prefs.getString("StickerFull", "none").equals("ad-adx")) {
            // Alternates between AdMob and AdX on each call
            boolean full = prefs.getBoolean("StickerFullAds", true);
            // The flag defaults to true, so the first call under ad-adx uses AdMob and stores
            // false for the next call.
            if (full) {
                prefsEditor.putBoolean("StickerFullAds", false);
                adsManager.postAdmobFullShow();
            } else {
                prefsEditor.putBoolean("StickerFullAds", true);
                adsManager.postAdxFullShow();
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    /**
     * Turns the server response into StickerPackDetails entries in the background and then shows
     * the first page; it appends to the fragment's stickers list, which each refresh path replaces
     * with an empty one before its request.
     */
    public class StickerListLoadTask extends AsyncTask<String, Integer, String> {
        public String jsonData;
        public String baseUrl;

        public StickerListLoadTask(String json, String baseUrl) {
            jsonData = json;
            this.baseUrl = baseUrl;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loadMoreLayout.setVisibility(View.GONE);
        }

        @Override
        public String doInBackground(String... params) {
            try {
                String downloadPath = StickerManager.getStickerRoot();
                downloadPath = downloadPath + "/";
                JSONArray jsonArr = null;
                // Sticker responses carry a sticker_list array and GIF responses a gif_list array,
                // with stk_ or gif_ field names; a missing key throws JSONException and ends
                // parsing.
                if (stickerType.equals("stk")) {
                    JSONObject jobj = new JSONObject(jsonData);
                    jsonArr = jobj.getJSONArray("sticker_list");
                } else {
                    JSONObject jobj = new JSONObject(jsonData);
                    jsonArr = jobj.getJSONArray("gif_list");
                }
                totalCount = jsonArr.length();
                // Zero or one entries count as nothing to show: the task returns early, stickers
                // stays as it was, and onPostExecute shows the no-internet panel if the list is
                // empty.
                if (jsonArr.length() <= 1) {
                    allLoaded = true;
                    return null;
                }
                allLoaded = false;
                for (int i = 0; i < totalCount; i++) {
                    JSONObject item = jsonArr.getJSONObject(i);
                    String stkName, stkPreview, zipStk, totalStk, isShow, smallPrv, bigPrv;

                    if (stickerType.equals("stk")) {
                        stkName = item.getString("stk_name");
                        // Preview and zip fields are paths relative to the server base, so baseUrl
                        // is prefixed to each.
                        smallPrv = baseUrl + item.getString("stk_small_preview");
                        stkPreview = baseUrl + item.getString("stk_preview_image");
                        bigPrv = baseUrl + item.getString("stk_big_preview");
                        zipStk = baseUrl + item.getString("stk_zip");
                        totalStk = item.getString("total_stk");
                        isShow = item.getString("is_show");
                    } else {
                        stkName = item.getString("gif_name");
                        smallPrv = baseUrl + item.getString("gif_small_preview");
                        stkPreview = baseUrl + item.getString("gif_preview_image");
                        bigPrv = baseUrl + item.getString("gif_big_preview");
                        zipStk = baseUrl + item.getString("gif_zip");
                        totalStk = item.getString("total_gif");
                        isShow = item.getString("is_show");
                    }
                    // A name that would resolve outside either sticker folder is skipped; e.g.
                    // base /s with name "../x" canonicalizes to /x, which doesn't start with
                    // "/s/".
                    if (!isInsideFolder(new File(downloadPath), stkName)
                            || !isInsideFolder(new File(ThemePaths.getStickerPath()), stkName)) {
                        continue;
                    }
                    // Packs already present on disk are skipped
                    File child = new File(ThemePaths.getStickerPath() + "/" + stkName);
                    if (!child.exists()) {
                        StickerPackDetails pack = new StickerPackDetails();
                        // The fields are stored as follows: id is the JSON index, summary the
                        // folder name, license the local path, createdAt the zip URL, name and
                        // cover the preview, updatedAt the small preview, thumbnail the big
                        // preview, shareUrl the item count, and category the is_show value that
                        // isFreeTheme later checks.
                        pack.setId(i);
                        pack.setSummary(stkName);
                        pack.setLicense(downloadPath + stkName);
                        pack.setCreatedAt(zipStk);
                        pack.setName(stkPreview);
                        pack.setCoverUrl(stkPreview);
                        pack.setUpdatedAt(smallPrv);
                        pack.setThumbnailUrl(bigPrv);
                        pack.setShareUrl(totalStk);
                        pack.setCategory(isShow);
                        getStickers().add(pack);
                    }
                }
            } catch (final JSONException e) {
                // On bad JSON the main thread shows the no-internet panel if nothing was parsed,
                // or else keeps the list; onPostExecute still pages in whatever was parsed.
                if (getStickers().size() == 0) {
                    mainHandler.post(StickerHomeFragment2.this::showNoInternet);
                } else {
                    mainHandler.post(StickerHomeFragment2.this::showList);
                }
                return null;
            }

            try {
                // Inserts native ad placeholders at the configured positions
                if (!prefs.getString("StickerNative", "none").equals("none")) {
                    // Placeholders are inserted only if the list has at least as many entries as
                    // the adsstartpossingle resource and ads aren't removed.
                    if (getStickers().size() >= 1) {
                        if (!getAdHelper().isRemoveAds()) {
                            if ((getStickers().size() >= getActivity().getResources().getInteger(R.integer.adsstartpossingle))) {
                                // Each index from 1 upward that is in the configured position set
                                // gets a placeholder. The bound is re-read after every insert, so
                                // later positions count earlier placeholders; e.g. positions 3 and
                                // 7 end up at indexes 3 and 7 of the final list.
                                for (int i = 1; i < getStickers().size(); i++) {
                                    if (AdPositions.getInstance(activity).getPositions().contains(i)) {
                                        StickerPackDetails pack = new StickerPackDetails();
                                        // Id -1 marks a placeholder; refreshItem ignores such
                                        // rows.
                                        pack.setId(-1);
                                        pack.setSummary("Ads");
                                        pack.setLicense("");
                                        pack.setCreatedAt("");
                                        pack.setName("");
                                        pack.setCoverUrl("");
                                        pack.setUpdatedAt("");
                                        pack.setThumbnailUrl("");
                                        pack.setShareUrl("");
                                        pack.setCategory("");
                                        getStickers().add(i, pack);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
            }
            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String bgResult) {
            loadMoreProgress.setVisibility(View.GONE);
            centerProgress.setVisibility(View.GONE);
            // loading is cleared here on the main thread whether or not parsing succeeded, so
            // paging can resume.
            loading = false;

            if (getStickers().size() == 0) {
                totalCount = 0;
                showNoInternet();
            } else {
                // totalCount is re-read from the list, so it includes placeholders and excludes
                // skipped packs; then the first page is shown.
                totalCount = getStickers().size();
                loadNextPage();
            }
        }
    }

    public AppPrefs getAdHelper() {
        return adHelper;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onItemAction(View itemView, int itemPosition, StickerPackDetails item, int type) {
        // Opening a pack's detail screen is blocked while a download runs; the tapped pack, its
        // position and its install state are kept in the selection fields.
        if (!IPhoneStickerHomeActivity.downloading) {
            if (item != null) {
                IPhoneStickerDetailActivity2.start(getActivity(), item, type, adapter);
                selectedSticker = item;
                selectedPosition = itemPosition;
                selectedPack = StickerManager.getStickerState(item);
            }
        } else {
            Toast.makeText(activity, "Please Wait! Download In Progress", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows an interstitial when the running total is a multiple of the configured interval, then
     * increments the total; e.g. with interval 3 it shows on totals 0, 3 and 6. The interval must
     * be nonzero or the modulo throws.
     */
    public final void showAdIfDue() {
        int totalClicks = adHelper.getTotalClickCount();
        int clicksPerAd = adHelper.getClickCount();
        if ((totalClicks % clicksPerAd) == 0) {
            showFullAd();
        }
        adHelper.incrementTotalClickCount();
    }

    /**
     * Unpacks a downloaded zip into downloadDir and installs the extracted folder in the
     * background, then deletes the zip and updates the row on the main thread.
     */
    public class StickerZipTask extends AsyncTask<Void, Void, Void> {
        public StickerPackDetails sticker;
        public int position;
        public String url;

        public StickerZipTask(StickerPackDetails item, String fileLoc, int pos) {
            this.sticker = item;
            this.url = fileLoc;
            this.position = pos;
        }


        @Override
        public Void doInBackground(Void... params) {
            // installPackage is given downloadDir/summary, the folder the archive has to unpack
            // into.
            ZipUtils.unzip(url, downloadDir.getAbsolutePath(), "");
            StickerManager.installPackage(activity, new File(downloadDir, sticker.getSummary()));
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // fileName is the fragment field set by downloadSticker, naming the zip just
                // unpacked.
                new File(downloadDir.getAbsolutePath() + File.separator + fileName).delete();
                Toast.makeText(activity, "Sticker Pack "+" Downloaded..", Toast.LENGTH_SHORT).show();
                adapter.notifyDataSetChangedOnUiThread(position);
                if (getAdHelper().isFreeTheme(sticker.getCategory()) || !getAdHelper().isPremiumConcept())
                    showAdIfDue();
                IPhoneStickerHomeActivity.downloading = false;
            } catch (Exception e) {
                // Whatever fails, the nested handlers still tell the user, refresh all rows and
                // clear the global flag so later downloads aren't blocked.
                try {
                    Toast.makeText(activity, "Download Fail,Retry Sometime Later", Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                    if (getAdHelper().isFreeTheme(sticker.getCategory()) || !getAdHelper().isPremiumConcept())
                        showAdIfDue();
                    IPhoneStickerHomeActivity.downloading = false;
                } catch (Exception ex) {
                    Toast.makeText(activity, "Download Fail,Retry Sometime Later", Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                    if (getAdHelper().isFreeTheme(sticker.getCategory()) || !getAdHelper().isPremiumConcept())
                        showAdIfDue();
                    IPhoneStickerHomeActivity.downloading = false;
                }
            }
        }
    }

    /**
     * Rebinds the row showing a pack, ignoring null and ad placeholders; the lookup and the
     * notification both run on the main thread.
     */
    public void refreshItem(final StickerPackDetails item) {
        if (item == null || item.getId() == -1) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemChangedOnUiThread(indexOfSticker(item));
            }
        });
    }

    public final class DeleteStickerListener implements DialogInterface.OnClickListener {
        public final StickerPackDetails item;
        public final int position;

        public DeleteStickerListener(StickerPackDetails item, int pos) {
            this.item = item;
            this.position = pos;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Deletes the installed files by id and folder name, rebinds the tapped row and logs
            // the deletion.
            StickerManager.deleteStickerByPath(item.getId(), item.getSummary());
            adapter.notifyItemChangedOnUiThread(position);
            StickerAnalytics.addStickerInfoExtras("StickerListDelete", item, "main");
        }
    }

    /**
     * Finds a pack's row in the adapter items and returns -1 for null, an empty list or no match;
     * getSummary is compared with ==, so a match needs the same String instance, as with items
     * taken from this list.
     */
    public final int getStickerPosition(StickerPackDetails sticker) {
        if (sticker == null) {
            return -1;
        }
        List stickers = adapter.getItems();
        if (ActivityTracker.isListEmpty(stickers)) {
            return -1;
        }
        for (int i = 0; i < stickers.size(); i++) {
            StickerPackDetails item = (StickerPackDetails) stickers.get(i);
            if (item != null && item.getSummary() == sticker.getSummary()) {
                return i;
            }
        }
        return -1;
    }

    private int indexOfSticker(StickerPackDetails sticker) {
        return getStickerPosition(sticker);
    }

    /**
     * Checks that base/name canonicalizes to a path strictly inside base, e.g. base /s with name
     * "p" gives /s/p and passes; the separator suffix makes a sibling such as /s2 fail. Any
     * IOException counts as outside.
     */
    private static boolean isInsideFolder(File base, String name) {
        try {
            String basePath = base.getCanonicalPath();
            String childPath = new File(base, name).getCanonicalPath();
            return childPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Shows a bottom-sheet dialog that can't be cancelled by tapping outside it; the positive
     * button runs the reward flow and the negative button only closes the dialog.
     */
    public final void showPremiumDialog(final StickerPackDetails item, final int pos, final int downloadingState, final StickerHomeAdapter.StickerViewHolder holder) {
        final View headerView = View.inflate(activity, R.layout.dortalor_premium_header, null);
        final CFAlertDialog.Builder dialog = new CFAlertDialog.Builder(activity)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET).setHeaderView(headerView).setTitle("Download Sticker Pack").setMessage("Watch Reward Video Or Subscribe Premium Version")
                .setCancelable(false)
                .addButton("Watch Video to Download", Color.WHITE, Color.GREEN, CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                        (dialog2, which) -> onRewardConfirmed(item, pos, downloadingState, holder, dialog2, which));

        dialog.addButton("Cancel", Color.WHITE, Color.RED, CFAlertDialog.CFAlertActionStyle.NEGATIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                (dialog2, which) -> dismissDialog(dialog2, which));
        dialog.create();
        dialog.show();
    }

    /**
     * Starts the reward flow before dismissing, so the dialog closes whether or not an ad is
     * available.
     */
    private void onRewardConfirmed(StickerPackDetails item, int pos, int downloadingState, StickerHomeAdapter.StickerViewHolder holder, DialogInterface dialog, int which) {
        showRewardAndDownload(item, pos, downloadingState, holder);
        dialog.dismiss();
    }

    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Shows a rewarded ad from the network chosen by StickerFull and downloads the pack once the
     * reward is earned, or when the callback reports false. With any other value, including none,
     * nothing happens and the pack isn't downloaded.
     */
    public final void showRewardAndDownload(final StickerPackDetails item, final int pos, final int downloadingState, final StickerHomeAdapter.StickerViewHolder holder) {
        if (prefs.getString("StickerFull", "none").equals("admob")) {
            adsManager.showAdmobReward(activity, activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    downloadSticker(holder, item, pos);
                    // Only this branch also tells the adapter the row's download state changed.
                    adapter.onDownloadStatusChanged(downloadingState, holder);
                }
            }, new AdCallback() {
                @Override
                public void onAdResult(boolean remain) {
                    if (!remain) {
                        downloadSticker(holder, item, pos);
                    }
                }
            });
        } else if (prefs.getString("StickerFull", "none").equals("adx")) {
            adsManager.showAdxReward(activity, activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    downloadSticker(holder, item, pos);
                }
            }, new AdCallback() {
                @Override
                public void onAdResult(boolean remain) {
                    if (!remain) {
                        downloadSticker(holder, item, pos);
                    }
                }
            });
        } else if (prefs.getString("StickerFull", "none").equals("ad-adx")) {
            // As in showFullAd, the stored flag picks AdMob or AdX in turn, starting with AdMob;
            // the editor gets the opposite value for the next call.
            boolean full = prefs.getBoolean("StickerFullAds", true);
            if (full) {
                prefsEditor.putBoolean("StickerFullAds", false);
                adsManager.showAdmobReward(activity, activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        downloadSticker(holder, item, pos);
                    }
                }, new AdCallback() {
                    @Override
                    public void onAdResult(boolean remain) {
                        if (!remain) {
                            downloadSticker(holder, item, pos);
                        }
                    }
                });
            } else {
                prefsEditor.putBoolean("StickerFullAds", true);
                adsManager.showAdxReward(activity, activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        downloadSticker(holder, item, pos);
                    }
                }, new AdCallback() {
                    @Override
                    public void onAdResult(boolean remain) {
                        if (!remain) {
                            downloadSticker(holder, item, pos);
                        }
                    }
                });
            }
        }
    }
}
