/*
 * Downloads a JSON list of key-press effects, turns each entry into an IPhoneLanguageInfo carrying
 * preview and archive URLs, and shows them in a five-column grid ten at a time. loadEffects sends
 * a Volley request; on success, an EffectListLoader task parses the response into effects in the
 * background, and its onPostExecute shows the first page. After that, the scroll listener calls
 * loadMore whenever the last item is fully visible. The flags loading, allLoaded and firstLoad and
 * the counters totalCount and loadedCount are shared by these callbacks to prevent overlapping or
 * repeated loads. When nothing arrives, the grid is replaced by a no-internet layout whose refresh
 * button restarts the load.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiyActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneKeyValuePair;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneLanguageInfo;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapters.EffectAdapter2;
import network.EffectListRequest;
import network.VolleyQueue;
import storage.ThemePaths;
import app.util.KeyboardAssets;

@SuppressLint("ValidFragment")
public class EffectThemeFragment extends Fragment {
    public SharedPreferences prefs;
    public View rootView;

    /**
     * Field initializers run before this body, so the activity passed in overwrites the default
     * taken from IPhoneDiyActivity.instance.
     */
    @SuppressLint("ValidFragment")
    public EffectThemeFragment(Activity activity) {
        this.activity = activity;
    }

    public RecyclerView recyclerView;
    /**
     * The no-argument constructor keeps whatever IPhoneDiyActivity.instance held at construction;
     * this activity supplies the preferences and the adapter's context.
     */
    public Activity activity = IPhoneDiyActivity.instance;
    public ProgressBar progressBar;
    public ProgressBar loadMoreProgress;

    /**
     * totalCount is the number of items in effects available for paging, and loadedCount is how
     * many of them loadMore has already copied into visibleEffects.
     */
    public int totalCount = 0, loadedCount = 0;
    public boolean allLoaded = false, loading = false, firstLoad = true;
    /**
     * effects holds every parsed item, while visibleEffects is the list the adapter displays,
     * grown a page at a time.
     */
    public ArrayList<IPhoneLanguageInfo> effects = new ArrayList<IPhoneLanguageInfo>();
    public RelativeLayout noInternetLayout;
    public EffectAdapter2 adapter;
    public ArrayList<IPhoneLanguageInfo> visibleEffects = new ArrayList<IPhoneLanguageInfo>();
    public GridLayoutManager layoutManager;
    public RelativeLayout loadMoreLayout;
    public RelativeLayout refreshLayout;
    public ArrayList<IPhoneKeyValuePair> keyPopupItems;

    public EffectThemeFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.iphone_fragment_effectheme, container, false);
        // Must be set before loadEffects, which reads the base URL from these preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        allLoaded = false;
        recyclerView = rootView.findViewById(R.id.gv_effects);

        progressBar = rootView.findViewById(R.id.center_progressbar);

        noInternetLayout = rootView.findViewById(R.id.NoInternetlayout);
        refreshLayout = rootView.findViewById(R.id.refresh_layout_click);
        loadMoreLayout = rootView.findViewById(R.id.load_more_layout);
        loadMoreProgress = rootView.findViewById(R.id.load_more_progress);

        loadedCount = 0;

        // The refresh button does nothing offline; online, it resets paging and replaces effects,
        // but it skips the request while the center spinner is showing so two loads do not
        // overlap.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    firstLoad = true;
                    loadedCount = 0;
                    effects = new ArrayList<IPhoneLanguageInfo>();
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        loadEffects();
                    }
                }
            }
        });

        setupRecycler();
        // allLoaded was just reset, so a new view always loads unless a load is already running;
        // offline, the no-internet layout is shown instead.
        if (!allLoaded) {
            if (!loading){
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    loadEffects();
                } else

                    showNoInternet();
            }
        }


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Posted so the position check runs after the current scroll callback has
                // finished.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int totalItemCount = layoutManager.getItemCount();
                        int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();


                        int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                        // Fires once the last completely visible position reaches the final item
                        // and some item is fully visible, since firstVisibleItem is -1 when none
                        // is; for example, with 20 items, lastVisible 19 is at least 19.
                        if (lastVisible >= totalItemCount - 1 && firstVisibleItem >= 0) {
                            // end has been reached
                            //allow task if not already or all loaded
                            if (!loading) {
                                if (!allLoaded) {
                                    loadMore();
                                }
                            }
                        }
                    }
                });


            }
        });
        return rootView;
    }


 /**
  * Parses one response body off the UI thread into the shared effects list; onPreExecute first
  * makes sure the effect directory exists.
  */
 public class EffectListLoader extends AsyncTask<String, Integer, String> {
        public String json;
        public String baseUrl;

        public EffectListLoader(String json, String baseUrl) {
            this.json = json;
            this.baseUrl = baseUrl;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            File eff = new File(ThemePaths.getEffectNewPath());
            if (!eff.exists()) {
                // mkdir creates only the last path segment, so the parent directories must already
                // exist.
                eff.mkdir();
            }
        }


        @SuppressLint("WrongConstant")
        @Override
        public String doInBackground(String... strings) {

            try {
                //Index 0 holds an empty placeholder item
                effects.add(new IPhoneLanguageInfo("", "", "", ""));
                if (json != null) {
                    //Parse json
                    JSONObject jb = new JSONObject(json);
                    JSONArray jsonArray = jb.getJSONArray("effect_list");
                    // This is the raw array length; onPostExecute later replaces it with
                    // effects.size(), which includes the placeholder, so 25 entries give 26.
                    totalCount = jsonArray.length();
                    // With zero or one entry, nothing is parsed and only the placeholder remains
                    // in effects.
                    if (jsonArray.length() <= 1) {
                        //No items to show anywhere
                        allLoaded = true;
                    } else {
                        allLoaded = false;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String catID = jsonObject.getString("eff_id");
                            String catName = jsonObject.getString("eff_name");
                            String previewImg = jsonObject.getString("eff_preview");
                            String imgZip = jsonObject.getString("eff_jsonpath");
                            // Both URLs are formed by appending the relative paths from
                            // eff_preview and eff_jsonpath to the base URL taken from preferences.
                            String url = baseUrl + previewImg;


                            String zip = baseUrl + imgZip;
                            IPhoneLanguageInfo bg = new IPhoneLanguageInfo(catID, catName, url, zip);

                            effects.add(bg);

                        }
                    }
                } else {
                    // A null body parses nothing, and the no-internet layout is shown on the UI
                    // thread only if effects is empty.
                    allLoaded = true;
                    IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (effects.size() > 0) {

                            } else {
                                showNoInternet();
                            }
                        }
                    });
                }

            } catch (JSONException e) {
                // A parse failure keeps whatever was added before the bad entry; loading is
                // cleared here and again in onPostExecute.
                loading = false;
                IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (effects.size() > 0) {

                        } else {
                            showNoInternet();
                        }
                    }
                });
            }

            // The result is not used; onPostExecute works only from the shared fields.
            return null;
        }


        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String s) {
            loading = false;
            progressBar.setVisibility(View.GONE);//Always remove progress on post execute
            if (effects.size() == 0) {
                totalCount = 0;
                showNoInternet();
            } else {
                // With the placeholder plus 25 entries, totalCount becomes 26 and the first
                // loadMore copies items 0 to 9; with only the placeholder, totalCount is 1 and
                // that single item is shown.
                totalCount = effects.size();//Set total counts for adapter
                loadMore();//Load new items first time
            }

        }
    }


    @SuppressLint("WrongConstant")
    public String loadEffects() {
        recyclerView.setVisibility(View.VISIBLE);
        showContent();

        // The center spinner appears only on the first load or on a retry from the no-internet
        // screen; later loads rely on loadMore's footer spinner.
        if (firstLoad || noInternetLayout.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
            firstLoad = false;
        }
        loading = true;
        final String baseUrl = prefs.getString(KeyboardAssets.baseUrl, "");
        // The list is fetched from the stored base URL followed by the JSON directory and the
        // effects file name from KeyboardAssets.
        String url = baseUrl + KeyboardAssets.jsonDir + KeyboardAssets.newEffectsFile;
        EffectListRequest effIns = new EffectListRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Each successful response starts a new EffectListLoader, so parsing stays off the
                // UI thread.
                new EffectListLoader(response, baseUrl).execute();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, allLoaded stops the scroll listener from calling loadMore, and the
                // no-internet layout appears only if nothing has been parsed yet.
                progressBar.setVisibility(View.GONE);
                allLoaded = true;
                loading=false;
                if (effects.size() > 0) {

                } else {
                    showNoInternet();
                }
            }
        });

        // Uses getActivity(), so the fragment must still be attached when a load starts.
        VolleyQueue.getInstance(getActivity().getApplicationContext()).addToRequestQueue(effIns);


        // Always returns an empty string, which the callers shown here ignore.
        return "";
    }


    @SuppressLint("WrongConstant")
    public void showContent() {
        // Any exception, such as views that are not yet inflated, is swallowed.
        try {
            noInternetLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } catch (Exception e) {

        }
    }


    public void setupRecycler() {
        // Both lists are recreated on every view creation; the adapter holds visibleEffects by
        // reference, so loadMore's additions and notify calls reach the grid.
        effects=new ArrayList<IPhoneLanguageInfo>();
        visibleEffects=new ArrayList<IPhoneLanguageInfo>();
        adapter= new EffectAdapter2(activity, visibleEffects);
        recyclerView.setItemViewCacheSize(10);
        layoutManager = new GridLayoutManager(getActivity(), 5, LinearLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });


        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Posted so the scroll reset runs after the layout manager and adapter are attached.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        });
    }


    // Appends the next page of up to 10 items to the visible list
    public void loadMore() {
        // Any exception during paging or view updates is swallowed, leaving the lists as far as
        // they were filled.
        try {
            loadMoreLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.VISIBLE);
            // The size is recorded before adding, so the insert notification covers only the new
            // rows.
            int start = visibleEffects.size();
            // With 26 items, successive calls raise loadedCount to 10 and then 20, and the third
            // call copies the last 6, setting loadedCount to 26 and allLoaded. With fewer than 10
            // items, such as 4, everything is copied from index 0 at once.
            if (totalCount >= 10) {
                if (loadedCount + 10 <= totalCount) {
                    for (int i = loadedCount; i < loadedCount + 10; i++) {
                        visibleEffects.add(effects.get(i));
                    }
                    loadedCount = loadedCount + 10;
                } else {
                    for (int i = loadedCount; i < totalCount; i++) {
                        visibleEffects.add(effects.get(i));
                    }
                    loadedCount = totalCount;
                    allLoaded = true;
                }

            } else {
                for (int i = 0; i < totalCount; i++) {
                    visibleEffects.add(effects.get(i));
                }
                allLoaded = true;
            }


            if (visibleEffects.size() > start) {
                adapter.notifyItemRangeInserted(start, visibleEffects.size() - start);
            }

            // About a second later, the last row is rebound and the footer is hidden; if
            // visibleEffects is still empty, the footer stays visible.
            new Handler().postDelayed(new Runnable() {
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    if (visibleEffects.size() != 0) {
                        IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemChanged(visibleEffects.size() - 1);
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

    @SuppressLint("WrongConstant")
    public void showNoInternet() {
        // Swallows failures in the same way as showContent.
        try {
            noInternetLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // Each time this page becomes visible, a single "KEY PRESS POPUP" entry tagged from_effect
        // is passed to the static IPhoneDiyActivity, which rebuilds its settings pages and
        // switches panels.
        if (menuVisible) {
            keyPopupItems = new ArrayList<>();
            keyPopupItems.add(new IPhoneKeyValuePair("KEY PRESS POPUP", "from_effect"));
            IPhoneDiyActivity.buildSettingPages(keyPopupItems);
            IPhoneDiyActivity.switchPanels();
        }
        // Runs on every visibility change, whether the page is being shown or hidden.
        ThemePaths.themeSetupDone = false;

    }
}
