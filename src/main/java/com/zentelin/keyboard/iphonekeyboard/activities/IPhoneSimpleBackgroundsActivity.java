/*
 * Fetches a JSON list of keyboard backgrounds from a server, groups it by category and shows one
 * pager page per category under a tab strip. onCreate binds the views and then either calls
 * loadBackgrounds or shows the no-internet layout. loadBackgrounds posts a request, and its
 * success handler starts LoadBackgroundsTask. That task resets the lists in onPreExecute, parses
 * into iphone_categories off the main thread, and in onPostExecute builds the fragments, the pager
 * adapter and the tab navigator. A static downloadInProgress flag blocks leaving the screen, and a
 * native ad container is filled according to a preference value.
 */
package com.zentelin.keyboard.iphonekeyboard.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.PagerIndicatorBinder;
import com.zentelin.keyboard.iphonekeyboard.listener.ItemsListener;
import com.zentelin.keyboard.iphonekeyboard.listener.PageTransitionListener;
import com.zentelin.keyboard.iphonekeyboard.models.KeyboardItem;
import com.zentelin.keyboard.iphonekeyboard.other.BackgroundCategory;
import com.zentelin.keyboard.iphonekeyboard.other.NavigatorAdapter;
import com.zentelin.keyboard.iphonekeyboard.view.IPhoneMagicIndicator;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.diy.BackgroundsFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ActivityTracker;
import app.util.KeyboardAssets;

import storage.ThemePaths;

import app.guide.ColorTransitionTitleView;
import app.guide.CommonNavigator;
import app.guide.LinePagerIndicator;

public class IPhoneSimpleBackgroundsActivity extends AppCompatActivity {
    /**
     * Static, so it outlives any single activity; onCreate resets it to false, and while it is
     * true, back navigation is refused.
     */
    public static boolean downloadInProgress = false;
    /**
     * Set in onCreate to the most recently created instance of this activity.
     */
    public static IPhoneSimpleBackgroundsActivity instance = null;
    public RelativeLayout noInternetLayout, refreshLayout;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    /**
     * Distinct category names in first-seen order; onPreExecute replaces it with a fresh list
     * before each parse.
     */
    public List<String> iphone_categoryNames = new ArrayList<>();
    public ProgressBar progressBar;
    public AppCompatImageView backButton;
    public IPhoneMagicIndicator tabIndicator;
    public CommonNavigator navigator;
    /**
     * Written by doInBackground on a worker thread, cleared in onPreExecute, and read by both
     * adapters on the UI thread; index i here matches fragment i.
     */
    public List<BackgroundCategory> iphone_categories = new ArrayList<>();
    public ViewPager pager;
    public AdManager adManager;
    /**
     * One fragment per category, in the same order as iphone_categories; stays null until a load
     * produces at least one category.
     */
    public ArrayList<BackgroundsFragment> fragments;
    public BackgroundPagerAdapter pagerAdapter;

    public IPhoneSimpleBackgroundsActivity() {
    }

    @Override
    public void onBackPressed() {
        // Both the system back key and backButton route here, so both are blocked while the flag
        // is set.
        if (!downloadInProgress) {
            finish();
        } else Toast.makeText(getApplicationContext(),
                "Please Wait! Download In Progress!", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception from the orientation request is swallowed so the screen still opens.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }

        setContentView(R.layout.iphone_activity_backgrounds);
        // Cleared here because the static value may remain from an earlier instance.
        downloadInProgress = false;
        instance = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        adManager = new AdManager(getApplicationContext());
        // loadAds reads prefs and uses adManager, so it must run after they are assigned above.
        loadAds((RelativeLayout) findViewById(R.id.ad_container));
        tabIndicator = (IPhoneMagicIndicator) findViewById(R.id.tabHost);
        pager = (ViewPager) findViewById(R.id.pager);
        progressBar = (ProgressBar) findViewById(R.id.center_progressbar);
        noInternetLayout = (RelativeLayout) findViewById(R.id.NoInternetlayout);
        refreshLayout = (RelativeLayout) findViewById(R.id.refresh_layout_click);
        backButton = (AppCompatImageView) findViewById(R.id.iv_img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The initial network check picks the starting state: loading spinner or no-internet
        // layout.
        if (AppUtils.isNetworkAvailable(this))
            loadBackgrounds();
        else showNoInternet();
        refreshLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    @SuppressLint({"WrongConstant"})
                    public void onClick(View view) {
                        // A tap while still offline does nothing, and the no-internet layout stays
                        // visible.
                        if (AppUtils.isNetworkAvailable(IPhoneSimpleBackgroundsActivity.this))
                            loadBackgrounds();
                    }
                });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pager.setCurrentItem(position);

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Exceptions are ignored so that resuming never fails on this check.
            ActivityTracker.redirectToSplashIfNeeded(this);
        } catch (Exception ignored) {
        }
    }

    @SuppressLint({"WrongConstant"})
    public String loadBackgrounds() {
        // Hides the no-internet layout first, so a retry from the refresh button shows the pager
        // and spinner again.
        showPager();
        progressBar.setVisibility(View.VISIBLE);
        // With no stored base URL, the empty default leaves a request path that starts directly
        // with "GetData.".
        String str = prefs.getString(KeyboardAssets.baseUrl, "");
        String str2 = KeyboardAssets.jsonDir;
        String str3 = KeyboardAssets.backgroundsFile;
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        // Sends the backgrounds file name without its extension: a name like "bg.json" would send
        // "bg". The name must contain a dot, or substring gets -1.
        requestParams.put("value", KeyboardAssets.backgroundsFile.substring(0, KeyboardAssets.backgroundsFile.lastIndexOf(".")));
        // AsyncHttpClient delivers these callbacks on the thread that created it, here the main
        // thread, so the UI can be touched directly.
        client.post(str + "GetData." + KeyboardAssets.scriptExtension, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headerArr, byte[] bArr, Throwable th) {
                // Any HTTP or network failure is shown as the no-internet layout, and the spinner
                // is left as it is.
                showNoInternet();
            }

            @Override
            public void onSuccess(int i, Header[] headerArr, byte[] bArr) {
                // Decodes the body with the platform default charset and hands the parsing to a
                // background task.
                new LoadBackgroundsTask(new String(bArr), str).execute(new String[0]);
            }
        });

        // The return value is always an empty string; callers here ignore it.
        return "";
    }

    @SuppressLint({"WrongConstant"})
    public void showPager() {
        try {
            noInternetLayout.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
        } catch (Exception unused) {
        }
    }

    public final void loadAds(RelativeLayout relativeLayout) {
        // The "LEDBgNative" preference picks the ad source. "admob" and "adx" are fixed, "ad-adx"
        // alternates, and any other value, including the "none" default, hides the container.
        if (prefs.getString("LEDBgNative", "none").equals("admob")) {

            adManager.loadAdmobNative(getApplicationContext(), IPhoneSimpleBackgroundsActivity.this, relativeLayout, true);
        } else if (prefs.getString("LEDBgNative", "none").equals("adx")) {

            adManager.loadAdxNative(getApplicationContext(), IPhoneSimpleBackgroundsActivity.this, relativeLayout, true);
        } else if (prefs.getString("LEDBgNative", "none").equals("ad-adx")) {
            // Alternates between the two ad sources on each visit
            if (prefs.getBoolean("LEDBgNativeAds", true)) {
                prefsEditor.putBoolean("LEDBgNativeAds", false);
                adManager.loadAdmobNative(getApplicationContext(), IPhoneSimpleBackgroundsActivity.this, relativeLayout, true);
            } else {
                prefsEditor.putBoolean("LEDBgNativeAds", true);
                adManager.loadAdxNative(getApplicationContext(), IPhoneSimpleBackgroundsActivity.this, relativeLayout, true);

            }
            // commit writes the toggle synchronously; the following apply queues the same write
            // again.
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            // With no ad source configured, the container is emptied, made transparent and removed
            // from layout.
            relativeLayout.setBackgroundColor(0);
            relativeLayout.removeAllViews();
            relativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reports RESULT_OK to whichever activity started this one for a result, then closes.
     */
    public void finishWithOk() {
        setResult(RESULT_OK);
        finish();
    }

    @SuppressLint({"WrongConstant"})
    public void showNoInternet() {
        try {
            noInternetLayout.setVisibility(View.VISIBLE);
            pager.setVisibility(View.GONE);
        } catch (Exception unused) {
        }
    }

    /**
     * Serves pages straight from the activity's fragments list and takes titles from
     * iphone_categories by the same index. Both lists must have equal length while it is attached.
     */
    public class BackgroundPagerAdapter extends FragmentStatePagerAdapter {
        public BackgroundPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return iphone_categories.get(i).name;
        }
    }

    /**
     * Runs in three steps: onPreExecute on the UI thread clears old results, doInBackground
     * parses, and onPostExecute builds the UI from the results.
     */
    public class LoadBackgroundsTask extends AsyncTask<String, Integer, String> {
        public String currentCategory;
        public String json;
        public String baseUrl;

        /**
         * str is the raw response body and str2 is the base URL that was used for the request.
         */
        public LoadBackgroundsTask(String str, String str2) {
            json = str;
            baseUrl = str2;
        }

        @Override
        @SuppressLint({"WrongConstant"})
        public String doInBackground(String... strArr) {
            try {
                if (json != null) {
                    // Expects a top-level object with a "DIY_background" array, where every entry
                    // has cat_name, bg_name, bg_thumb and bg. A missing key throws JSONException,
                    // which ends parsing.
                    JSONArray jSONArray = new JSONObject(json).getJSONArray("DIY_background");
                    // An array with zero or one entries yields no categories, so onPostExecute
                    // shows the no-internet layout even though the request succeeded.
                    if (jSONArray.length() > 1) {
                        // First pass: collects unique category names in order of first appearance,
                        // so entries in categories A, B, A give [A, B].
                        for (int i = 0; i < jSONArray.length(); i++) {
                            String string = jSONArray.getJSONObject(i).getString("cat_name");
                            if (!iphone_categoryNames.contains(string))
                                iphone_categoryNames.add(string);
                        }
                        // Second pass: for each name, scans the whole array again and keeps
                        // matching entries in their array order. The cost is categories times
                        // entries.
                        for (String str : iphone_categoryNames) {
                            ArrayList<KeyboardItem> arrayList = new ArrayList<>();
                            for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                                JSONObject jSONObject = jSONArray.getJSONObject(i2);
                                String string2 = jSONObject.getString("bg_name");
                                String string3 = jSONObject.getString("bg_thumb");
                                String string4 = jSONObject.getString("bg");
                                currentCategory = jSONObject.getString("cat_name");
                                if (str.equals(currentCategory)) {
                                    String mainPath = ThemePaths.getMainPath();
                                    // Marks backgrounds already saved on the device
                                    boolean exists = new File(mainPath + "DIYBackground" + string4.substring(string4.lastIndexOf("/"))).exists();
                                    arrayList.add(new KeyboardItem(string2, string3, string4, currentCategory, exists));
                                }
                            }
                            BackgroundCategory backgroundCategory = new BackgroundCategory();
                            backgroundCategory.name = str;
                            backgroundCategory.subtitle = "";
                            backgroundCategory.items = arrayList;
                            // Categories are appended in the same order as iphone_categoryNames.
                            iphone_categories.add(backgroundCategory);
                        }
                    }
                }
            } catch (JSONException ignored) {
            }
            return null;
        }

        @Override
        @SuppressLint({"WrongConstant"})
        public void onPostExecute(String str) {
            // Runs on the UI thread, so the views can be changed here.
            progressBar.setVisibility(View.GONE);
            // An empty result is treated like a network failure.
            if (iphone_categories.size() == 0) {
                showNoInternet();
                return;
            }
            // Rebuilt on every load, so fragment i always matches iphone_categories.get(i).
            fragments = new ArrayList<>();
            for (int i = 0; i < iphone_categories.size(); i++) {
                fragments.add(new BackgroundsFragment(iphone_categories.get(i).items));
            }
            // A fresh adapter is set each time, which replaces the pages from any earlier load.
            pagerAdapter = new BackgroundPagerAdapter(getSupportFragmentManager());
            pager.setAdapter(pagerAdapter);
            // The font is loaded once from the assets and shared by every title view created
            // below.
            final Typeface create = Typeface.createFromAsset(MyKeyboardApplication.getContext().getAssets(), "rotunda_medium.otf");
            navigator = new CommonNavigator(IPhoneSimpleBackgroundsActivity.this);
            navigator.setScrollPivotX(0.65f);
            final NavigatorAdapter navigatorAdapter = new NavigatorAdapter() {
                @Override
                public int getCount() {
                    // The null guard returns zero tabs if the list is unset.
                    if (iphone_categories == null)
                        return 0;
                    else return iphone_categories.size();
                }

                @Override
                public ItemsListener getIndicator(Context context) {
                    LinePagerIndicator linePagerIndicator = new LinePagerIndicator(context);
                    linePagerIndicator.setMode(1);
                    linePagerIndicator.setColors(getResources().getColor(R.color.tab_sel_line));
                    return linePagerIndicator;
                }

                @Override
                public PageTransitionListener getTitleView(Context context, final int i) {
                    ColorTransitionTitleView colorTransitionTitleView = new ColorTransitionTitleView(context);
                    // Tab labels are the category names converted to upper case.
                    colorTransitionTitleView.setText(iphone_categories.get(i).name.toUpperCase());
                    colorTransitionTitleView.setTextSize(15.0f);
                    colorTransitionTitleView.setTypeface(create);
                    colorTransitionTitleView.setNormalColor(getResources().getColor(R.color.tab_unsel_color));
                    colorTransitionTitleView.setSelectedColor(getResources().getColor(R.color.tab_sel_color));
                    colorTransitionTitleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping a title moves the pager to that category's page; i is
                            // captured per title.
                            pager.setCurrentItem(i);
                        }
                    });
                    return colorTransitionTitleView;
                }
            };
            navigator.setAdapter(navigatorAdapter);
            navigator.measure(0, 0);
            // Measures the widest tab title
            int i2 = 0;
            for (int i3 = 0; i3 < navigatorAdapter.getCount(); i3++) {
                // Each call builds a new title view only for measuring; it is never attached to a
                // parent.
                View titleView = (View) navigatorAdapter.getTitleView(IPhoneSimpleBackgroundsActivity.this, i3);
                titleView.measure(0, 0);
                // Uses <= so that a title of equal width also replaces the current maximum.
                if (i2 <= titleView.getMeasuredWidth()) {
                    i2 = titleView.getMeasuredWidth();
                }
            }
            navigator.setAdjustMode(false);
            // The navigator is fully configured, with its adapter and modes, before it is handed
            // to tabIndicator and bound to the pager.
            tabIndicator.setNavigator(navigator);
            PagerIndicatorBinder.bindIndicator(tabIndicator, pager);
        }

        @Override
        @SuppressLint({"WrongConstant"})
        public void onPreExecute() {
            super.onPreExecute();
            // Resets both lists before the background parse, so a retry through the refresh button
            // does not add duplicate categories.
            iphone_categoryNames = new ArrayList<>();
            iphone_categories.clear();
        }
    }
}
