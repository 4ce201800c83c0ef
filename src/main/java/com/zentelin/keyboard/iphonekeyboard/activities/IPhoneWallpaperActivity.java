/*
 * Shows two scrolling lists of wallpaper categories built from a JSON array fetched over Volley,
 * and lets the user pick a gallery image or video to set as wallpaper. loadCategories sends the
 * request, CategoryLoadTask parses the response off the UI thread into the static liveCategories
 * and hdCategories lists plus a separate 3d list, and loadMoreItems copies them ten at a time into
 * the displayed lists that the two adapters show. Per-list count, offset, loading, exhausted and
 * first-load fields are shared by the scroll listeners, the refresh handlers, the task and the
 * pager. setupAdapters must run before a fetch, because it replaces the static lists and creates
 * the adapters that the pager updates. A native ad banner chosen by a preference is loaded in
 * onCreate.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import network.EffectListRequest;
import network.VolleyQueue;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneWallPCategory;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneWallPaperItem;
import com.zentelin.keyboard.iphonekeyboard.models.IntPair;
import com.zentelin.keyboard.iphonekeyboard.other.WallpaperUtils;
import com.zentelin.keyboard.iphonekeyboard.services_receivers.IPhoneWallPGIFWallpaperService;

import app.adapters.PremiumWallpaperList;
import app.adapters.FreeWallpaperList;
import app.util.ActivityTracker;
import app.util.KeyboardAssets;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IPhoneWallpaperActivity extends AppCompatActivity{

    /**
     * Request codes matched in onActivityResult. pickImage, pickVideo and setImageWallpaper pass
     * the same values as the literals 421, 422 and 582, so the literals and these constants must
     * stay equal.
     */
    public static final int PICK_IMAGE_REQUEST = 421;
    public static final int PICK_VIDEO_REQUEST = 422;
    public static final int SET_WALLPAPER_REQUEST = 582;

    /**
     * Set in onCreate before loadBanner reads it. The single editor is shared by loadBanner,
     * onCreate and setGifWallpaper.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public AdManager adManager;

    public ImageView backButton;

    /**
     * Read from the "isfromkeyboard" extra. onBackPressed uses it to decide whether to start
     * KeyboardMainActivity before finishing.
     */
    public boolean fromKeyboard = false;

    public RecyclerView liveRecycler;
    public RecyclerView hdRecycler;

    public GridLayoutManager liveLayoutManager;
    public FreeWallpaperList freeAdapter;

    public GridLayoutManager hdLayoutManager;
    public PremiumWallpaperList premiumAdapter;

    /**
     * Full parsed category lists, filled by CategoryLoadTask. They are static, so they outlive
     * this activity instance, and setupAdapters and the refresh handlers replace them with new
     * empty lists.
     */
    public static ArrayList<IPhoneWallPCategory> liveCategories = new ArrayList<>();
    public static ArrayList<IPhoneWallPCategory> hdCategories = new ArrayList<>();

    /**
     * Prefixes of the full lists that have been paged in by loadMoreItems. These are the lists the
     * adapters are built on.
     */
    public static ArrayList<IPhoneWallPCategory> liveDisplayed = new ArrayList<>();
    public static ArrayList<IPhoneWallPCategory> hdDisplayed = new ArrayList<>();
    public LinearLayoutManager linearLayoutManager;

    public LottieAnimationView animationView;

    public RelativeLayout noInternetLayout;
    public RelativeLayout loadMoreLayout;
    public RelativeLayout refreshLayout;
    public ProgressBar loadMoreProgress;
    public SwipeRefreshLayout swipeRefresh;

    /**
     * Exhausted stops the scroll listeners from paging further. Loading is true while a fetch is
     * in flight. FirstLoad makes loadCategories show the loading animation.
     */
    public boolean liveExhausted = false;
    public boolean liveLoading = false;
    public boolean liveFirstLoad = true;

    public boolean hdExhausted = false;
    public boolean hdLoading = false;
    public boolean hdFirstLoad = true;

    /**
     * Count is the size of the full list after parsing, and offset is how many of its entries have
     * already been copied to the displayed list. The invariant is 0 <= offset <= count.
     */
    public int liveCount = 0;
    public int liveOffset = 0;

    public int hdCount = 0;
    public int hdOffset = 0;

    /**
     * Holds the file path resolved from the content URI returned by the last gallery pick.
     */
    public String selectedPath = "";


    /**
     * Callback handed to IPhoneWallPCategory.fetchCategories from showDownloadError. On completion
     * it pushes that class's gif and standard lists into the two adapters and hides the loading
     * animation. Item selection is ignored.
     */
    public class CategoryListenerImpl implements IPhoneWallPCategory.CategoryListener {
        @Override
        public void onItemSelected(Integer index) {

        }

        @Override
        public void onLoadComplete() {
            freeAdapter.updateCategories(IPhoneWallPCategory.getGifCategoriesList());
            premiumAdapter.setCategories(IPhoneWallPCategory.getStandardCategoriesList());
            animationView.setVisibility(View.GONE);
            Handler handler = new Handler();
            handler.postDelayed(new ReloadRunnable(), 2000);
        }

        public class ReloadRunnable implements Runnable {
            @Override
            public void run() {

            }
        }

    }

    /**
     * Handler for the Yes button. It builds the dialog and starts the fetch again through
     * showDownloadError, then closes the current dialog.
     */
    private void onRetryClick(DialogInterface dialog, int which) {
        showDownloadError();
        dialog.dismiss();
    }

    /**
     * Handler for the No button. It closes the dialog and leaves this screen.
     */
    private void onCancelClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    /**
     * Builds an alert whose Yes button retries and whose No button closes the screen, then passes
     * that builder and a CategoryListenerImpl to IPhoneWallPCategory.fetchCategories.
     */
    public final void showDownloadError() {
        // Stays null if any step of building throws. The fetch below still runs in that case, with
        // a null builder.
        CFAlertDialog.Builder dialogBuilder = null;
        try
        {
            String errorTitle = getString(R.string.error_title);
            String errorMessage = getString(R.string.alert_error_download_body);

            CFAlertDialog.Builder builder = new CFAlertDialog.Builder(this)
                    .setDialogStyle(CFAlertDialog.CFAlertStyle.ALERT)
                    .setTitle(errorTitle)
                    .setMessage(errorMessage);

            int yellow_clr = getResources().getColor(R.color.yellow_clr);
            // The lambdas forward button clicks to onRetryClick and onCancelClick.
            builder = builder.addButton("Yes", -1, yellow_clr,
                    CFAlertDialog.CFAlertActionStyle.POSITIVE,
                    CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                    (dialog, which) -> onRetryClick(dialog, which));

            int green_clr = getResources().getColor(R.color.green_clr);
            dialogBuilder = builder.addButton("No", -1, green_clr,
                    CFAlertDialog.CFAlertActionStyle.NEGATIVE,
                    CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                    (dialog, which) -> onCancelClick(dialog, which)
            );
        }
        catch (Exception e)
        {
        }

        Context context = getApplicationContext();
        IPhoneWallPCategory.fetchCategories(context, dialogBuilder,
                new CategoryListenerImpl(), prefs);
    }

    /**
     * Chooses the banner source from the "WallpaperBanner" preference: one value loads through
     * loadAdmobNative, one through loadAdxNative, and "ad-adx" alternates between them. Any other
     * value, including the missing-key default "none", empties and hides the container.
     */
    public final void loadBanner(RelativeLayout adBannerContent) {
        if (prefs.getString("WallpaperBanner", "none").equals("admob")) {
            adManager.loadAdmobNative(getApplicationContext(), this, adBannerContent, true);
        } else if (prefs.getString("WallpaperBanner", "none").equals("adx")) {
            adManager.loadAdxNative(getApplicationContext(), this, adBannerContent, true);
        } else if (prefs.getString("WallpaperBanner", "none").equals("ad-adx")) {
            // Alternate between the two ad networks on each visit
            if (prefs.getBoolean("WallpaperBannerAds", true)) {
                editor.putBoolean("WallpaperBannerAds", false);
                adManager.loadAdmobNative(getApplicationContext(), this, adBannerContent, true);
            } else {
                editor.putBoolean("WallpaperBannerAds", true);
                adManager.loadAdxNative(getApplicationContext(), this, adBannerContent, true);
            }
            // Persists the flipped flag so the next call picks the other source.
            editor.commit();
            editor.apply();
        } else {
            adBannerContent.setBackgroundColor(Color.TRANSPARENT);
            adBannerContent.removeAllViews();
            adBannerContent.setVisibility(View.GONE);
        }
    }

    @Override
    @SuppressLint({"WrongConstant"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 and 1 are the platform's unspecified and portrait orientations. On API level 26 the
        // orientation is left unspecified, and on every other level it is fixed to portrait.
        if (Build.VERSION.SDK_INT == 26) {
            setRequestedOrientation(-1);
        } else {
            setRequestedOrientation(1);
        }

        setContentView(R.layout.iphone_activity_wallpaper);


        // Must be assigned before loadBanner, which reads prefs and editor.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor = prefs.edit();

        adManager = new AdManager(getApplicationContext());

        RelativeLayout adBannerContent = findViewById(R.id.ad_container);
        loadBanner(adBannerContent);

        fromKeyboard = getIntent().getBooleanExtra("isfromkeyboard", false);

        // Derives two folders by appending "json/" and "Wallpaper/" to the stored "mydownloadpath"
        // and saves them under IntPair.DATA_KEY_1 and DATA_KEY_2. If the download path is unset,
        // only the suffixes are stored.
        String iPhoneWallJsonPath = prefs.getString("mydownloadpath", "")+"json/";
        editor.putString(IntPair.DATA_KEY_1, iPhoneWallJsonPath);

        String iPhoneWallPath = prefs.getString("mydownloadpath", "")+"Wallpaper/";
        editor.putString(IntPair.DATA_KEY_2, iPhoneWallPath);

        editor.apply();

        backButton = findViewById(R.id.iv_wall_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Wires the gallery image and video buttons to the pickers.
        setupPickerButtons();

        liveRecycler = findViewById(R.id.themes_live);
        hdRecycler = findViewById(R.id.themes_hd);

        animationView = findViewById(R.id.animation_view);

        loadMoreLayout = findViewById(R.id.load_more_layout);
        refreshLayout = findViewById(R.id.refresh_layout_click);
        loadMoreProgress = findViewById(R.id.load_more_progress);
        noInternetLayout = findViewById(R.id.NoInternetlayout);
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);

        // The load-more indicator stays hidden until loadMoreItems shows it.
        loadMoreLayout.setVisibility(View.GONE);


        // Pull-to-refresh resets counts and offsets and rebuilds the adapters over empty lists. It
        // then marks both lists as first load so the animation shows, and as loading so the scroll
        // listeners cannot page during the reload. The spinner stops at once, and the animation
        // stands in for it. The fetch is skipped while the animation is already visible. Unlike
        // the refresh button, no network check is made here.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                liveCount = 0;
                liveOffset = 0;

                hdCount = 0;
                hdOffset = 0;
                IPhoneWallpaperActivity.this.setupAdapters();

                liveFirstLoad = true;
                hdFirstLoad = true;

                // setupAdapters has already replaced these lists, so this only swaps in another
                // pair of empty lists.
                liveCategories = new ArrayList<>();
                hdCategories = new ArrayList<>();

                liveLoading = true;
                hdLoading = true;

                swipeRefresh.setRefreshing(false);
                if (animationView.getVisibility() != View.VISIBLE) {
                    loadCategories();
                }
            }
        });

        // Must precede the first loadCategories so that the static lists left by an earlier
        // instance are cleared and the adapters exist before loadMoreItems updates them.
        setupAdapters();


        // At startup both flags are false, so this block calls loadCategories, which sets
        // hdLoading to true. The hd block below then skips, and only one request is sent. When the
        // network is unavailable, both blocks call showNoInternet instead.
        if (!liveExhausted) {
            if (!liveLoading) {
                if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                    loadCategories();
                } else {
                    showNoInternet();
                }
            }
        }


        if (!hdExhausted) {
            if (!hdLoading) {
                if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                    loadCategories();
                } else {
                    showNoInternet();
                }
            }
        }


        // The check is posted so that it runs after layout, when item positions are current. It
        // pages once the last fully visible position reaches the last item. For example, with 10
        // items and the last fully visible position at 9, 10 - 1 <= 9 holds. A first visible
        // position of -1 means no item is fully visible, and nothing is paged.
        liveRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int totalItemCount = liveLayoutManager.getItemCount();
                        int visibleItemCount = liveLayoutManager.findLastCompletelyVisibleItemPosition();
                        int firstVisibleItem = liveLayoutManager.findFirstCompletelyVisibleItemPosition();
                        if (totalItemCount - 1 <= visibleItemCount && firstVisibleItem >= 0 && !liveLoading && !liveExhausted) {
                            loadMoreItems();
                        }
                    }
                });
            }
        });

        // Same trigger for the second list. It calls the same loadMoreItems, which advances both
        // lists together.
        hdRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int totalItemCount = hdLayoutManager.getItemCount();
                        int visibleItemCount = hdLayoutManager.findLastCompletelyVisibleItemPosition();
                        int firstVisibleItem = hdLayoutManager.findFirstCompletelyVisibleItemPosition();
                        if (totalItemCount - 1 <= visibleItemCount && firstVisibleItem >= 0 && !hdLoading && !hdExhausted) {
                            loadMoreItems();
                        }
                    }
                });
            }
        });

        // Retry button on the no-internet screen. It does nothing while offline. Otherwise it
        // performs the same reset as pull-to-refresh but leaves the loading flags unchanged.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint({"WrongConstant"})
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(IPhoneWallpaperActivity.this.getApplicationContext())) {
                    IPhoneWallpaperActivity.this.liveFirstLoad = true;
                    IPhoneWallpaperActivity.this.hdFirstLoad = true;

                    IPhoneWallpaperActivity.this.liveOffset = 0;
                    IPhoneWallpaperActivity.this.hdOffset = 0;

                    IPhoneWallpaperActivity.this.liveCount = 0;
                    IPhoneWallpaperActivity.this.hdCount = 0;
                    IPhoneWallpaperActivity.this.setupAdapters();

                    IPhoneWallpaperActivity.liveCategories = new ArrayList<>();
                    IPhoneWallpaperActivity.hdCategories = new ArrayList<>();

                    if (IPhoneWallpaperActivity.this.animationView.getVisibility() != View.VISIBLE) {
                        IPhoneWallpaperActivity.this.loadCategories();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any exception from the splash redirect check is swallowed so that resuming continues.
        try {
            ActivityTracker.redirectToSplashIfNeeded(this);
        } catch (Exception e) {

        }
    }

    /**
     * Used by CategoryLoadTask to choose between a local copy of an item and its remote name.
     * File.exists is true for directories as well as for files.
     */
    public static boolean isPathExisting(String path) {
        return checkFileExists(path);
    }

    public static boolean checkFileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    @SuppressLint({"WrongConstant"})
    public String loadCategories() {
        liveRecycler.setVisibility(View.VISIBLE);
        hdRecycler.setVisibility(View.VISIBLE);
        hideNoInternet();
        // The animation shows on a first load. Each list's first-load flag is cleared separately.
        if (liveFirstLoad || noInternetLayout.getVisibility() == View.VISIBLE) {
            animationView.setVisibility(View.VISIBLE);
            liveFirstLoad = false;
        }
        if (hdFirstLoad || noInternetLayout.getVisibility() == View.VISIBLE) {
            animationView.setVisibility(View.VISIBLE);
            hdFirstLoad = false;
        }
        liveLoading = true;
        hdLoading = true;

        String baseUrl = prefs.getString(KeyboardAssets.baseUrl, "");
        final String basePath = baseUrl;
        String jsonUrl = baseUrl + KeyboardAssets.jsonDir + KeyboardAssets.mywallFile;

        EffectListRequest stringRequest = new EffectListRequest(jsonUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Each response starts its own task. The empty array is passed because
                // doInBackground ignores its arguments.
                new CategoryLoadTask(response, basePath).execute(new String[0]);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                animationView.setVisibility(View.GONE);
                liveExhausted = true;
                hdExhausted = true;
                if (liveCategories.size() <= 0 || hdCategories.size() <= 0) {
                    showNoInternet();
                }
            }
        });

        VolleyQueue.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
        return "";
    }

    @SuppressLint({"WrongConstant"})
    public void showNoInternet() {
        try {
            noInternetLayout.setVisibility(View.VISIBLE);
            liveRecycler.setVisibility(View.GONE);
            hdRecycler.setVisibility(View.GONE);
        } catch (Exception e) {

        }

    }

    @SuppressLint({"WrongConstant"})
    public void hideNoInternet() {
        try {
            noInternetLayout.setVisibility(View.GONE);
            liveRecycler.setVisibility(View.VISIBLE);
            hdRecycler.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }

    /**
     * Static entry points that forward to the picker methods of the given activity.
     */
    public static void launchImagePicker(IPhoneWallpaperActivity fragment) {
        fragment.pickImage();
    }

    public static void launchVideoPicker(IPhoneWallpaperActivity fragment) {
        fragment.pickVideo();
    }

    /**
     * doInBackground parses the response off the UI thread, appending to the static lists and to
     * categoryList. onPostExecute then runs on the UI thread, applies the result and starts
     * paging.
     */
    public class CategoryLoadTask extends AsyncTask<String, Integer, String> {
        public String basePath;
        public String jsonText;
        /**
         * Collects only the 3d categories. It is handed to IPhoneWallPCategory.setDwallCategories
         * in onPostExecute.
         */
        public ArrayList<IPhoneWallPCategory> categoryList = new ArrayList<>();

        public CategoryLoadTask(String text, String basePath) {
            jsonText = text;
            this.basePath = basePath;
        }

        @Override
        @SuppressLint({"WrongConstant"})
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        @SuppressLint({"WrongConstant"})
        public void onPostExecute(String message) {
            // Clears the loading flags, then handles each list separately: an empty list shows the
            // no-internet screen, and a non-empty one sets its count and pages. With both lists
            // non-empty, loadMoreItems runs twice, so a list of 25 shows 20 entries at once, with
            // offsets 0 to 10 to 20.
            animationView.setVisibility(View.GONE);
            liveLoading = false;
            hdLoading = false;
            IPhoneWallPCategory.setDwallCategories(categoryList);
            if (liveCategories.size() == 0) {
                liveCount = 0;
                showNoInternet();
            } else {
                liveCount = IPhoneWallpaperActivity.liveCategories.size();
                loadMoreItems();
            }
            if (hdCategories.size() == 0) {
                hdCount = 0;
                showNoInternet();
            } else {
                hdCount = IPhoneWallpaperActivity.hdCategories.size();
                loadMoreItems();
            }
        }

        @Override
        public String doInBackground(String... arg0) {
            try {
                JSONArray jsonArray = new JSONArray(jsonText);
                // An array with zero or one element is treated as no data. Both lists are marked
                // exhausted and nothing is parsed.
                if (jsonArray.length() > 1) {
                    IPhoneWallpaperActivity.this.liveExhausted = false;
                    IPhoneWallpaperActivity.this.hdExhausted = false;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // A missing "title", "icon", "type" or "items" key throws JSONException
                        // and aborts the rest of the loop. Categories added before the failure
                        // stay in their lists.
                        String title = jsonObject.getString("title");
                        String iconUrl = jsonObject.getString("icon");
                        String categoryTypeString = jsonObject.getString("type");
                        IPhoneWallPCategory.CategoryType categoryType = categoryTypeString.equals("static") ? IPhoneWallPCategory.CategoryType.STD :
                                categoryTypeString.equals("live") ? IPhoneWallPCategory.CategoryType.GIF :
                                        categoryTypeString.equals("rate") ?
                                                IPhoneWallPCategory.CategoryType.RATE :
                                                categoryTypeString.equals("3d") ?
                                                        IPhoneWallPCategory.CategoryType.DWALL :
                                                        IPhoneWallPCategory.CategoryType.UNKNOWN;
                        JSONArray items = jsonObject.getJSONArray("items");
                        // The array is created empty and filled by the loop below. That loop runs
                        // after the category exists because each item is given its category
                        // through setCategory.
                        IPhoneWallPaperItem[] previews = new IPhoneWallPaperItem[items.length()];
                        final IPhoneWallPCategory category = new IPhoneWallPCategory(title, previews, iconUrl, categoryType);
                        // Routing goes by isKnownType first, then isDwallType. Everything else
                        // (the live ones) goes to liveCategories. The position is the index in the
                        // whole JSON array, so positions within one list can have gaps.
                        if (category.isKnownType()) {
                            category.setPosition(i);
                            IPhoneWallpaperActivity.hdCategories.add(category);
                        } else if (category.isKnownType() || category.isDwallType()) {
                            if (category.isDwallType()) {
                                category.setPosition(i);
                                categoryList.add(category);
                            }
                        } else {
                            category.setPosition(i);
                            IPhoneWallpaperActivity.liveCategories.add(category);
                        }
                        // Use the local copy of an item when it was already downloaded
                        for (int j = 0; j < items.length(); j++) {
                            IPhoneWallPaperItem preview;
                            // Joins the "WallaperDataPath" preference, a slash and the item name.
                            // When the preference is unset, string concatenation gives a path
                            // starting with "null/".
                            String outputPath = prefs.getString("WallaperDataPath", null)+"/"+items.getString(j);
                            if (IPhoneWallpaperActivity.isPathExisting(outputPath)) {
                                // A local copy and a remote name differ only in the path passed
                                // and the third constructor argument, which is false for local and
                                // true for remote.
                                preview = new IPhoneWallPaperItem(outputPath, true, false);
                            } else {
                                preview = new IPhoneWallPaperItem(items.getString(j), true, true);
                            }
                            preview.setCategory(category);
                            previews[j] = preview;
                        }
                    }

                    // These counts are written on the background thread. onPostExecute recomputes
                    // both from the list sizes before paging.
                    IPhoneWallpaperActivity.this.liveCount = IPhoneWallpaperActivity.liveCategories.size();
                    IPhoneWallpaperActivity.this.hdCount = IPhoneWallpaperActivity.liveCategories.size();
                } else {
                    IPhoneWallpaperActivity.this.liveExhausted = true;
                    IPhoneWallpaperActivity.this.hdExhausted = true;
                }
                return null;
            } catch (JSONException e) {
                // Runs on a parse failure. The no-internet screen is shown if either list is empty
                // and hidden otherwise. Both calls are posted to the UI thread because this method
                // runs off it. onPostExecute still runs afterwards and clears the loading flags.
                if (IPhoneWallpaperActivity.liveCategories.size() == 0 || IPhoneWallpaperActivity.hdCategories.size() == 0) {
                    IPhoneWallpaperActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IPhoneWallpaperActivity.this.showNoInternet();
                        }
                    });
                } else {
                    IPhoneWallpaperActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IPhoneWallpaperActivity.this.hideNoInternet();
                        }
                    });
                }
                return null;
            }
        }
    }

    public final void pickImage() {
        Intent intent = new Intent("android.intent.action.PICK", MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select Image"), 421);
    }

    public final void pickVideo() {
        Intent intent = new Intent("android.intent.action.PICK", MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        startActivityForResult(Intent.createChooser(intent, "Select Video"), 422);
    }

    /**
     * Both buttons open the gallery pickers through the static launch helpers.
     */
    public void setupPickerButtons() {
        final ImageView imgButton;
        final ImageView videoButton;

        imgButton = findViewById(R.id.setphotofromgallery);
        videoButton = findViewById(R.id.setvideofromgallery);

        imgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchImagePicker(IPhoneWallpaperActivity.this);
            }
        });

        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchVideoPicker(IPhoneWallpaperActivity.this);
            }
        });
    }

    @SuppressLint({"WrongConstant"})
    public void setupAdapters() {
        liveCategories = new ArrayList<>();
        hdCategories = new ArrayList<>();

        liveDisplayed = new ArrayList<>();
        hdDisplayed = new ArrayList<>();

        freeAdapter = new FreeWallpaperList(this, liveDisplayed, prefs);
        // Keeps up to 10 off-screen item views per list before recycling them.
        liveRecycler.setItemViewCacheSize(10);
        hdRecycler.setItemViewCacheSize(10);
        liveLayoutManager = new GridLayoutManager((Context) this,1, 1, false);
        liveLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        liveRecycler.setLayoutManager(liveLayoutManager);
        liveRecycler.setAdapter(freeAdapter);

        liveRecycler.post(new Runnable() {
            @Override
            public void run() {
                liveRecycler.scrollToPosition(0);
            }
        });

        premiumAdapter = new PremiumWallpaperList(this, hdDisplayed, prefs);
        hdLayoutManager = new GridLayoutManager((Context) this,1, 1, false);
        hdLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        hdRecycler.setLayoutManager(hdLayoutManager);
        hdRecycler.setAdapter(premiumAdapter);

        hdRecycler.post(new Runnable() {
            @Override
            public void run() {
                hdRecycler.scrollToPosition(0);
            }
        });
    }

    // Appends the next page of up to 10 categories to each displayed list
    @SuppressLint({"WrongConstant"})
    public void loadMoreItems() {
        try {
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);
            // With fewer than 10 fetched, everything from the offset is appended, the offset moves
            // to the count and the list is marked exhausted. Example: 25 gives offsets 0, 10, 20. The
            // third call adds 20 to 24, sets the offset to 25 and marks the list exhausted.
            if (liveCount >= 10) {
                if (liveOffset + 10 <= liveCount) {
                    int i;
                    for (i = liveOffset; i < liveOffset + 10; i++) {
                        liveDisplayed.add(liveCategories.get(i));
                    }
                    liveOffset += 10;
                } else {
                    int i;
                    for (i = liveOffset; i < liveCount; i++) {
                        liveDisplayed.add(liveCategories.get(i));
                    }
                    liveOffset = liveCount;
                    liveExhausted = true;
                }
            } else {
                // With a count under 10, one call copies everything from the offset. For example,
                // a count of 7 adds entries 0 to 6 and sets the offset to 7. A second call loops
                // from 7 to 7 and adds nothing. A count of 0 adds nothing but still marks the list
                // exhausted.
                for (int i = liveOffset; i < liveCount; i++) {
                    liveDisplayed.add(liveCategories.get(i));
                }
                liveOffset = liveCount;
                liveExhausted = true;
            }

            // Mirrors the live block, using the second list's own count, offset and exhausted
            // flag.
            if (hdCount >= 10) {
                if (hdOffset + 10 <= hdCount) {
                    int i;
                    for (i = hdOffset; i < hdOffset + 10; i++) {
                        hdDisplayed.add(hdCategories.get(i));
                    }
                    hdOffset += 10;
                } else {
                    int i;
                    for (i = hdOffset; i < hdCount; i++) {
                        hdDisplayed.add(hdCategories.get(i));
                    }
                    hdOffset = hdCount;
                    hdExhausted = true;
                }
            } else {
                for (int i = hdOffset; i < hdCount; i++) {
                    hdDisplayed.add(hdCategories.get(i));
                }
                hdOffset = hdCount;
                hdExhausted = true;
            }


            // After 1000 ms, each non-empty displayed list is pushed to its adapter and mirrored
            // into IPhoneWallPCategory's gif or standard list, and the load-more indicator is
            // hidden.
            new Handler().postDelayed(new Runnable() {
                @Override
                @SuppressLint({"WrongConstant"})
                public void run() {
                    IPhoneWallpaperActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (liveDisplayed.size() != 0) {
                                freeAdapter.updateCategories(liveDisplayed);
                                IPhoneWallPCategory.setGifCategories(liveDisplayed);
                            }
                        }
                    });
                    IPhoneWallpaperActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (hdDisplayed.size() != 0) {
                                premiumAdapter.setCategories(hdDisplayed);
                                IPhoneWallPCategory.setStandardCategories(hdDisplayed);
                            }
                        }
                    });
                    loadMoreLayout.setVisibility(View.GONE);
                    loadMoreProgress.setVisibility(View.GONE);
                }
            }, 1000);
        } catch (Exception e) {
            // Any failure while paging, such as an index outside a list, is only logged. If it
            // happens before the delayed task is posted, the load-more indicator stays visible.
            Log.e("errrrrrr", e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is the platform's OK result. Any result without data is ignored, including a 582
        // result, which then shows no toast.
        if (resultCode == -1 && data != null) {
            switch (requestCode) {
                case PICK_IMAGE_REQUEST:
                    try {
                        // The content URI is resolved to a file path and then turned back into a
                        // file URI from the package name for the set-as chooser. An empty path
                        // stops here, and a null one throws and is swallowed by the catch.
                        selectedPath = app.util.AppUtils.getFilePathFromUri(getContentResolver(), data.getData());
                        if (selectedPath.length() < 1) {
                            return;
                        }
                        File file = new File(selectedPath);
                        Uri picURI = app.util.AppUtils.getFileUri(getApplicationContext(), getPackageName(), file);
                        setImageWallpaper(picURI);
                    } catch (Exception e) {

                    }
                    break;
                case PICK_VIDEO_REQUEST:
                    try {
                        // The resolved video path is copied into place as the GIF wallpaper source
                        // by setGifWallpaper.
                        selectedPath = app.util.AppUtils.getFilePathFromUri(getContentResolver(), data.getData());
                        if (selectedPath.length() < 1) {
                            return;
                        }
                        setGifWallpaper(selectedPath);
                    } catch (Exception e2) {

                    }
                    break;
                case SET_WALLPAPER_REQUEST:
                    try {
                        Toast.makeText(getApplicationContext(), "Wallpaper Set Successfully!", Toast.LENGTH_SHORT).show();
                        break;
                    } catch (Exception e3) {
                        break;
                    }
            }
        }
    }

    @SuppressLint({"WrongConstant"})
    public final void setImageWallpaper(Uri picURI) {
        try {
            Intent intent = new Intent("android.intent.action.ATTACH_DATA");
            intent.setDataAndType(picURI, "image/*");
            intent.putExtra("mimeType", "image/*");
            intent.addFlags(1);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.set_as_background)), 582);
        } catch (Exception e) {

        }
    }

    /**
     * Copies the chosen file to the location given by WallpaperUtils.getGifWallpaperFile, resets
     * "GIF_SPEED" to 1.0 and opens the system live-wallpaper screen for
     * IPhoneWallPGIFWallpaperService. A failed copy is ignored, and the screen still opens.
     */
    public final void setGifWallpaper(String abspath) {
        try {
            Context context = getApplicationContext();
            try {
                File destfile = WallpaperUtils.getGifWallpaperFile(context);
                app.util.AppUtils.copyFile(new File(abspath), destfile);
            } catch (Exception e) {

            }

            editor.putFloat("GIF_SPEED", 1.0f);
            // commit writes the speed synchronously, so it is stored before the live-wallpaper
            // screen starts.
            editor.commit();

            Intent pickWallpaper = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
            pickWallpaper.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT",
                    new ComponentName(context, IPhoneWallPGIFWallpaperService.class));
            startActivityForResult(pickWallpaper, SET_WALLPAPER_REQUEST);
        } catch (Exception e) {

        }
    }

    @Override
    public void onBackPressed() {
        Intent intent;
        if (!freeAdapter.isDownloading) {
            if (fromKeyboard) {
                intent = new Intent(this, KeyboardMainActivity.class);
                intent.setFlags(335544320);
                startActivity(intent);
            }
        } else if (premiumAdapter.isDownloading) {
            Toast.makeText(getApplicationContext(), "Please Wait! Download In Progress!", Toast.LENGTH_SHORT).show();
            return;
        } else if (fromKeyboard) {
            intent = new Intent(this, KeyboardMainActivity.class);
            intent.setFlags(335544320);
            startActivity(intent);
        }
        finish();
    }
}
