/*
 * Loads a font catalogue from a JSON file under a stored base URL and shows it as a five-column
 * grid, revealing ten entries at a time as the user scrolls. loadFonts queues a Volley request,
 * and FontLoadTask parses the reply off the main thread into fonts, with a "Default" entry in
 * front. Its onPostExecute then calls loadMore, which copies the next slice into visibleFonts, the
 * list the adapter shows. The flags loading, allLoaded and firstLoad, shared by the request
 * callbacks, the task and the scroll listener, keep a second load or page from starting while one
 * is running.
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
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneMediaLink;

import app.adapters.FontListAdapter;
import storage.ThemePaths;
import network.EffectListRequest;
import network.VolleyQueue;
import app.util.KeyboardAssets;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiyFontFragment extends Fragment {

    public Activity activity;
    public FontListAdapter fontListAdapter;
    public RecyclerView fontList;
    public RelativeLayout noInternetLayout, loadMoreLayout;
    public RelativeLayout refreshLayout;
    public ProgressBar progressBar;
    public ProgressBar loadMoreProgress;
    public SharedPreferences prefs;
    /**
     * fontCount is the number of entries in fonts once parsing ends, and loadedCount is how many
     * of them have been copied into visibleFonts.
     */
    public int fontCount = 0, loadedCount = 0;
    public boolean allLoaded = false, loading = false, firstLoad = true;
    public View rootView;
    public GridLayoutManager layoutManager;
    /**
     * fonts holds every parsed entry, and visibleFonts holds only the pages revealed so far; the
     * adapter keeps a reference to visibleFonts.
     */
    public ArrayList<IPhoneMediaLink> fonts = new ArrayList<>(), visibleFonts = new ArrayList<>();
    public ArrayList<IPhoneKeyValuePair> colorItems;

    public DiyFontFragment() {
    }

    @SuppressLint("ValidFragment")
    public DiyFontFragment(Activity activity) {
        this.activity = activity;
    }

    @SuppressLint("WrongConstant")
    public String loadFonts() {
        fontList.setVisibility(View.VISIBLE);
        hideNoInternet();
        // The centre spinner shows only on the first load or when retrying from the no-connection
        // screen, so later loads do not cover the grid.
        if (firstLoad || noInternetLayout.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
            firstLoad = false;
        }
        loading = true;
        // The request URL is the stored base URL plus the JSON folder and fonts file; an unset
        // preference yields an empty prefix.
        final String baseUrl = prefs.getString(KeyboardAssets.baseUrl, "");
        String apiLink = (baseUrl + KeyboardAssets.jsonDir + KeyboardAssets.fontsFile);
        EffectListRequest fontReq = new EffectListRequest(apiLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String fontsJsonStr) {
                // Parsing is handed to a background task so the JSON loop does not run on the main
                // thread.
                FontLoadTask fontLoadTask = new FontLoadTask(fontsJsonStr, baseUrl);
                fontLoadTask.execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                progressBar.setVisibility(View.GONE);
                // Setting allLoaded on failure stops the scroll listener from asking for more
                // pages; the no-connection screen appears only if nothing was loaded before.
                allLoaded = true;
                loading = false;
                if (fonts.size() <= 0) {
                    showNoInternet();
                }
            }
        });
        VolleyQueue.getInstance(getActivity().getApplicationContext()).addToRequestQueue(fontReq);
        return "";
    }

    @SuppressLint("WrongConstant")
    public void hideNoInternet() {
        try {
            // Any exception, such as a null view before onCreateView has bound the layouts, is
            // caught and ignored.
            noInternetLayout.setVisibility(View.GONE);
            fontList.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    public void setupRecyclerView() {
        fonts = new ArrayList<IPhoneMediaLink>();
        visibleFonts = new ArrayList<IPhoneMediaLink>();
        // The adapter is built on visibleFonts itself, so later additions to that list appear
        // after the notify calls in loadMore.
        fontListAdapter = new FontListAdapter(activity, visibleFonts);
        fontList.setItemViewCacheSize(10);
        layoutManager = new GridLayoutManager(getActivity(), 5, GridLayoutManager.VERTICAL, false);
        // Every item spans one column, so each row holds exactly five fonts.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return 1;
            }
        });
        fontList.setLayoutManager(layoutManager);
        fontList.setAdapter(fontListAdapter);
        // Posting the scroll waits until the RecyclerView has been attached and laid out.
        fontList.post(new Runnable() {
            @Override
            public void run() {
                fontList.scrollToPosition(0);
            }
        });
    }

    // Moves the next page of up to ten fonts into the visible list
    public void loadMore() {
        try {
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);
            // start is the first new adapter position, so only the inserted range is announced to
            // the adapter.
            int start = visibleFonts.size();
            if (fontCount >= 10) {
                if ((loadedCount + 10) <= fontCount) {
                    for (int i = loadedCount; i < loadedCount + 10; i++) {
                        visibleFonts.add(fonts.get(i));
                    }
                    loadedCount = loadedCount + 10;
                } else {
                    for (int i = loadedCount; i < fontCount; i++) {
                        visibleFonts.add(fonts.get(i));
                    }
                    loadedCount = fontCount;
                    allLoaded = true;
                }
            } else {
                // Fewer than one page: show everything from the start
                for (int i = 0; i < fontCount; i++) {
                    visibleFonts.add(fonts.get(i));
                }
                allLoaded = true;
            }
            fontListAdapter.notifyItemRangeInserted(start, visibleFonts.size() - start);

            // The footer stays visible for one second before the last cell is refreshed and the
            // footer hidden; the Handler is bound to the calling thread's looper.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                @SuppressLint("WrongConstant")
                public void run() {
                    if (visibleFonts.size() != 0)
                        IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fontListAdapter.notifyItemChanged(visibleFonts.size() - 1);
                                loadMoreLayout.setVisibility(View.GONE);
                                loadMoreProgress.setVisibility(View.GONE);
                            }
                        });
                }
            }, 1000);
        } catch (Exception ex) {
        }
    }

    @SuppressLint("WrongConstant")
    public void showNoInternet() {
        try {
            // As in hideNoInternet, a failure here is swallowed.
            noInternetLayout.setVisibility(View.VISIBLE);
            fontList.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    @SuppressLint("WrongConstant")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.iphone_fragment_diy_font, container, false);
        // Preferences come from the activity passed to the constructor, or from getActivity() after recreation.
        if (activity == null) activity = getActivity();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // allLoaded and loadedCount are reset each time the view is rebuilt, so paging restarts
        // from the beginning.
        allLoaded = false;
        this.fontList = (RecyclerView) rootView.findViewById(R.id.gv_fonts);
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.center_progressbar);
        this.noInternetLayout = (RelativeLayout) rootView.findViewById(R.id.NoInternetlayout);
        this.refreshLayout = (RelativeLayout) rootView.findViewById(R.id.refresh_layout_click);
        this.loadMoreLayout = (RelativeLayout) rootView.findViewById(R.id.load_more_layout);
        this.loadMoreProgress = rootView.findViewById(R.id.load_more_progress);
        loadedCount = 0;
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    // A retry resets the paging state and replaces fonts with an empty list; it
                    // starts a request only when the centre spinner is not already showing, which
                    // guards against a second click during a load.
                    firstLoad = true;
                    loadedCount = 0;
                    fonts = new ArrayList<IPhoneMediaLink>();
                    if (progressBar.getVisibility() != View.VISIBLE)
                        loadFonts();
                }

            }
        });
        setupRecyclerView();
        // The first load is skipped while a request is still running; without a connection the
        // no-connection screen is shown at once.
        if (!allLoaded && !loading) {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                loadFonts();
            } else {
                showNoInternet();
            }
        }
        this.fontList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The position check is posted so it reads the layout after the scroll has been
                // applied.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int totalItemCount = layoutManager.getItemCount();
                        int lastItem = layoutManager.findLastCompletelyVisibleItemPosition();
                        int firstItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                        // Reached the end of the list: load the next page
                        if (totalItemCount - 1 <= lastItem && firstItem >= 0) {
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

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            IPhoneDiyActivity.showMenuIfVisible();

            colorItems = new ArrayList<IPhoneKeyValuePair>();
            colorItems.add(new IPhoneKeyValuePair("TEXT COLOR", "from_font"));
            colorItems.add(new IPhoneKeyValuePair("MENU COLOR", "from_font"));
            colorItems.add(new IPhoneKeyValuePair("HINT COLOR", "from_font"));
            colorItems.add(new IPhoneKeyValuePair("POPUP COLOR", "from_font"));
            colorItems.add(new IPhoneKeyValuePair("TEXT SHADOW", "from_font"));
            colorItems.add(new IPhoneKeyValuePair("KEY TRANS", "from_font"));
            colorItems.add(new IPhoneKeyValuePair("TOP TRANS", "from_font"));
            IPhoneDiyActivity.buildSettingPages(colorItems);
            ThemePaths.cacheEnabled = true;
            ThemePaths.themeSetupDone = true;
        }
    }


    /**
     * Runs on a background thread and writes fonts, fontCount and allLoaded from there;
     * onPostExecute then shows the result on the main thread.
     */
    public class FontLoadTask extends AsyncTask<String, Integer, String> {

        public String json, baseUrl;

        public FontLoadTask(String json, String baseUrl) {
            this.json = json;
            this.baseUrl = baseUrl;
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        @SuppressLint("WrongConstant")
        public String doInBackground(String... params) {
            try {
                if (json != null) {
                    JSONObject response = new JSONObject(json);
                    JSONArray fontsArr = response.getJSONArray("font_list");
                    // fontCount is set to the raw array length here, but onPostExecute overwrites
                    // it with fonts.size(), which counts the extra "Default" entry.
                    fontCount = fontsArr.length();
                    // An array with zero or one entry is treated as having nothing to page; fonts
                    // stays as it was, so when it is empty onPostExecute shows the no-connection
                    // screen.
                    if (fontsArr.length() <= 1) {
                        allLoaded = true;
                        return null;
                    }
                    allLoaded = false;
                    fonts.add(new IPhoneMediaLink("Default", "online", "", ""));
                    for (int i = 0; i < fontsArr.length(); i++) {
                        JSONObject obj = fontsArr.getJSONObject(i);

                        String fontName = obj.getString("font_name");
                        // Preview and file paths in the JSON are relative, so each is joined to
                        // the base URL.
                        String fontThumb = (baseUrl + obj.getString("font_preview"));
                        String fontUrl = (baseUrl + obj.getString("font_file"));

                        IPhoneMediaLink link = new IPhoneMediaLink(fontName, "online", fontThumb, fontUrl);
                        fonts.add(link);
                    }
                } else {
                    // A null reply marks loading as finished, and the no-connection screen is
                    // posted to the UI thread if no fonts exist.
                    allLoaded = true;
                    IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (fonts.size() <= 0) {
                                showNoInternet();
                            }
                        }
                    });
                }
            } catch (JSONException ex) {
                // Malformed JSON or a missing key ends here; entries added before the failure stay
                // in fonts, and onPostExecute still runs afterwards.
                loading = false;
                IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fonts.size() <= 0) {
                            showNoInternet();
                        }
                    }
                });
            }
            return null;
        }

        @Override
        @SuppressLint("WrongConstant")
        public void onPostExecute(String r) {
            loading = false;
            progressBar.setVisibility(View.GONE);
            // On success fontCount becomes the full list size, for example 24 for 23 parsed fonts
            // plus "Default", and loadMore shows the first page.
            if (fonts.size() == 0) {
                fontCount = 0;
                showNoInternet();
            } else {
                fontCount = fonts.size();
                loadMore();
            }
        }

    }
}
