/*
 * Downloads a JSON list of keys, groups the entries by category and shows them in a ListView
 * through KeyboardThemeAdapter. fetchKeys queues a Volley request, and on success LoadKeysTask
 * parses the reply into its own collections on a background thread. Its onPostExecute then copies
 * them into the fragment's categoryMap and groupedKeys, the same list instances the adapter was
 * built on, and notifies the adapter. On a request error, or when no network is detected, the
 * no-internet layout is shown, and tapping the refresh layout repeats the fetch. When the
 * fragment's menu becomes visible, it hands a set of color-setting entries to the host activity.
 */
package app.diy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiyActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.models.Attribution;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneKeyValuePair;

import app.adapters.KeyboardThemeAdapter;
import network.EffectListRequest;
import network.VolleyQueue;
import app.util.KeyboardAssets;
import storage.ThemePaths;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiyKeysFragment extends Fragment {

    public Activity hostActivity;

    public SharedPreferences prefs;
    public RelativeLayout noInternetLayout;
    public ListView keyList;
    public RelativeLayout refreshLayout;
    public RelativeLayout loadMoreLayout;
    public View.OnClickListener retryListener;
    public ProgressBar progressBar;
    public ProgressBar loadMoreProgress;
    /**
     * Grows by the length of every parsed key_list, so it is a running total across fetches rather
     * than the size of the current list.
     */
    public int totalCount = 0;
    public View rootView;
    /**
     * Stays true until a reply with more than one entry is parsed. While it is true, each new view
     * starts a fetch automatically.
     */
    public boolean firstLoad = true;
    public KeyboardThemeAdapter keyAdapter;
    public ArrayList<IPhoneKeyValuePair> colorItems;

    public static final int PAGE_SIZE = 5;

    public List<String> categories = new ArrayList<>();
    /**
     * Holds one map per category, each with a single entry from the category name to its
     * Attribution items. The adapter holds this instance, so it is cleared and refilled in place
     * and never replaced.
     */
    public List<Map<String, List<Object>>> groupedKeys = new ArrayList<>();
    public Attribution currentKey = null;
    /**
     * Scratch values overwritten for every entry while parsing; only the last entry's values
     * remain afterwards.
     */
    public String previewUrl, zipUrl, currentCategory;

    public boolean loading = false;

    /**
     * Maps each category name to itself and is refilled in place like groupedKeys.
     */
    public Map<String, String> categoryMap = new HashMap<>();

    /**
     * hostActivity is used for preferences and is required before the adapter is created in
     * onCreateView. With the no-argument constructor it stays null and no adapter is built.
     */
    @SuppressLint("ValidFragment")
    public DiyKeysFragment(Activity activity) {
        this.hostActivity = activity;
    }


    public DiyKeysFragment() {

    }



    /**
     * Needs onCreateView to have run, because progressBar is used outside any try block. The URL
     * is the saved base URL followed by the JSON directory and the keys file name; with no saved
     * base URL it starts at the directory. The returned string is always empty.
     */
    @SuppressLint("WrongConstant")
    public String fetchKeys() {
        hideNoInternet();
        progressBar.setVisibility(View.VISIBLE);
        final String baseUrl = prefs.getString(KeyboardAssets.baseUrl, "");
        String full = baseUrl + KeyboardAssets.jsonDir + KeyboardAssets.keysFile;
        EffectListRequest ladRequest = new EffectListRequest(full, new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                try {
                    new LoadKeysTask(json, baseUrl).execute();
                } catch (Exception ex) {
                    Log.v("errorrrrrrr",ex.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showNoInternet();
            }
        });
        VolleyQueue.getInstance(getActivity().getApplicationContext()).add(ladRequest);
        return "";
    }

    /**
     * Exceptions are swallowed, so calling this before noInternetLayout is assigned does nothing
     * instead of crashing.
     */
    @SuppressLint("WrongConstant")
    public void hideNoInternet() {
        try {
            noInternetLayout.setVisibility(View.GONE);
        } catch (Exception ex) {
        }
    }



    /**
     * Also hides the central progress bar so the spinner and the error layout are not shown
     * together.
     */
    @SuppressLint("WrongConstant")
    public void showNoInternet() {
        try {
            progressBar.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
        }
    }


    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.iphone_fragment_diy_keys, container, false);
        // Prefers the activity passed to the constructor and falls back to the attached activity.
        prefs = PreferenceManager.getDefaultSharedPreferences(hostActivity != null ? hostActivity : getActivity());
        keyList = (ListView) rootView.findViewById(R.id.bg_grid);
        noInternetLayout = (RelativeLayout) rootView.findViewById(R.id.NoInternetlayout);
        refreshLayout = (RelativeLayout) rootView.findViewById(R.id.refresh_layout_click);
        progressBar = (ProgressBar) rootView.findViewById(R.id.center_progressbar);
        loadMoreLayout = (RelativeLayout) rootView.findViewById(R.id.load_more_layout);
        loadMoreProgress = (ProgressBar) rootView.findViewById(R.id.load_more_progress);
        // The adapter is built only when the fragment is added and hostActivity is set. Any
        // failure leaves keyAdapter null, and onPostExecute then skips the refresh.
        if(isAdded() && hostActivity!=null) {
            try {
                keyAdapter = new KeyboardThemeAdapter(this.getLayoutInflater(), hostActivity, this, R.layout.iphone_list_item, groupedKeys, categoryMap, PAGE_SIZE, retryListener);
                keyList.setAdapter(keyAdapter);
            }
            catch (Exception ex)
            {}
        }


        // Once a load has succeeded, a recreated view reuses the already-filled groupedKeys and
        // does not fetch again. The refresh click below fetches regardless.
        if(firstLoad) {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                fetchKeys();
            } else {
                showNoInternet();
            }
        }
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    fetchKeys();
                } else {
                    showNoInternet();
                }
            }
        });
        return rootView;
    }



    /**
     * An inner class, so it reads and writes the fragment's fields directly. It parses into
     * parsedCategoryMap and parsedGroupedKeys and merges them only in onPostExecute on the main
     * thread.
     */
    public class LoadKeysTask extends AsyncTask<String, Integer, String> {

        public String json;
        public String baseUrl;
        public Map<String, String> parsedCategoryMap = new HashMap<>();
        public List<Map<String, List<Object>>> parsedGroupedKeys = new ArrayList<>();

        public LoadKeysTask(String json, String baseUrl) {
            this.json = json;
            this.baseUrl = baseUrl;
        }

        /**
         * Clears the shared collections on the main thread before parsing starts. categories is
         * replaced with a new list, which doInBackground fills.
         */
        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            loading = true;
            loadMoreLayout.setVisibility(View.VISIBLE);
            categories = new ArrayList<>();
            categoryMap.clear();
            groupedKeys.clear();
            currentKey = null;
        }

        @SuppressLint("WrongConstant")
        @Override
        public String doInBackground(String... strings) {
            try {
                JSONObject jsnobject;

                if (json != null) {
                    jsnobject = new JSONObject(json);
                    JSONArray jsonArray = jsnobject.getJSONArray("key_list");
                    totalCount+=jsonArray.length();
                    // A list with zero or one entry counts as no data. firstLoad stays true so
                    // that the next view creation fetches again.
                    if (jsonArray.length() > 1) {
                        firstLoad = false;
                        // First pass: collects the distinct category names in the order they first
                        // appear.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            currentCategory = json.getString("cat_name");
                            if (!categories.contains(currentCategory)) {
                                categories.add(currentCategory);
                                parsedCategoryMap.put(currentCategory,currentCategory);
                            }
                        }
                        // Group the keys by category, one map per category.
                        for (String category : categories) {
                            Map<String, List<Object>> categoryMapLocal = new HashMap<>();
                            List<Object> items = new ArrayList<>();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                currentKey = null;
                                JSONObject json = jsonArray.getJSONObject(i);
                                String keyName = json.getString("key_name");
                                // key_preview and key_zip are relative paths that the base URL is
                                // prepended to.
                                previewUrl = baseUrl + json.getString("key_preview");
                                zipUrl = baseUrl + json.getString("key_zip");
                                currentCategory = json.getString("cat_name");
                                if(category.equals(currentCategory)) {
                                    currentKey = new Attribution(keyName, previewUrl, zipUrl, currentCategory);
                                    items.add(currentKey);
                                }
                            }
                            categoryMapLocal.put(category, items);
                            parsedGroupedKeys.add(categoryMapLocal);
                        }
                    } else {
                        firstLoad = true;
                    }
                } else {
                    firstLoad = true;
                }

            } catch (Exception ex) {
                Log.v("error",ex.getMessage());

            }
            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String feed) {
            loading = false;
            categoryMap.putAll(parsedCategoryMap);
            groupedKeys.addAll(parsedGroupedKeys);
            loadMoreLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            if(keyAdapter!=null)
            {
                // onPostExecute already runs on the main thread, so runOnUiThread runs the notify
                // immediately instead of queuing it.
                IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        keyAdapter.notifyDataSetChanged();
                    }
                });
            }

        }
    }

    /**
     * Glide's requests are stopped only when the activity itself is finishing, not on every
     * fragment destroy. Errors are ignored.
     */
    @Override
    public void onDestroy() {
        if (getActivity().isFinishing()) {
            try {
                Glide.with(getActivity()).onDestroy();
            } catch (Exception ex) {
            }
        }
        super.onDestroy();
    }
    @Override
    public void onStop() {

        super.onStop();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            colorItems = new ArrayList<>();
            colorItems.add(new IPhoneKeyValuePair("TEXT COLOR", "from_key"));
            colorItems.add(new IPhoneKeyValuePair("MENU COLOR", "from_key"));
            colorItems.add(new IPhoneKeyValuePair("BG COLOR", "from_key"));
            colorItems.add(new IPhoneKeyValuePair("HINT COLOR", "from_key"));
            colorItems.add(new IPhoneKeyValuePair("POPUP COLOR","from_key"));
            colorItems.add(new IPhoneKeyValuePair("KEY TRANS","from_key"));
            colorItems.add(new IPhoneKeyValuePair("TOP TRANS", "from_key"));
            IPhoneDiyActivity.buildSettingPages(colorItems);
            IPhoneDiyActivity.showMenuIfVisible();
            IPhoneDiyActivity.switchPanels();
            ThemePaths.themeSetupDone=true;
        }
    }
}
