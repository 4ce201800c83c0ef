/*
 * Loads a sound list from the server and shows it in a five-column grid, adding up to ten items at
 * a time as the user scrolls. getDIYSounds sends a Volley request, and SoundLoadTask parses the
 * response into mainlist after two fixed leading entries. loadNextData then copies pages from
 * mainlist into Temp, the list the adapter draws. The request, the task and the scroll listener
 * share loading, reachedLast, LoadCount and TotalCount to avoid overlapping loads and to stop
 * paging. setMenuVisibility supplies a volume menu when the page becomes visible.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiyActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneKeyValuePair;
import com.zentelin.keyboard.iphonekeyboard.models.SoundItem;

import app.adapters.SoundListAdapter3;
import app.util.KeyboardAssets;
import network.EffectListRequest;
import network.VolleyQueue;
import storage.ThemePaths;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiySoundFragment extends Fragment {

    public RecyclerView recyclerView;
    public SharedPreferences prefs;
    /**
     * TotalCount is how many mainlist entries are available for paging; LoadCount is how many have
     * already been copied into Temp.
     */
    public int TotalCount = 0;
    public int LoadCount = 0;

    public ArrayList<IPhoneKeyValuePair> menus;
    /**
     * Set once no pages remain or a load fails; while it is true, the scroll listener stops
     * calling loadNextData.
     */
    public boolean reachedLast = false;
    /**
     * True from the request until the task or error handler finishes, so no second fetch or page
     * starts in between.
     */
    public boolean loading = false;
    public boolean isFirstLoad = true;
    public ProgressBar progress, LoadmoreProgress;

    public RelativeLayout loadmore_layout, NoInternetlayout, refresh_layout;
    /**
     * mainlist holds every parsed sound; Temp holds the pages shown so far and is the adapter's
     * list.
     */
    public ArrayList<SoundItem> mainlist = new ArrayList<>();
    public ArrayList<SoundItem> Temp = new ArrayList<>();
    public SoundListAdapter3 adapter;
    public Activity activity;

    public GridLayoutManager layoutManager;
    public View rootView;

    public DiySoundFragment() {
    }

    @SuppressLint("ValidFragment")
    public DiySoundFragment(Activity activity) {
        this.activity = activity;

    }

    /**
     * Starts the request and returns an empty string at once.
     */
    @SuppressLint("WrongConstant")
    public String getDIYSounds() {

        recyclerView.setVisibility(View.VISIBLE);
        hideNoInternet();
        // The center spinner appears only on the first load or on a retry from the no-internet
        // screen; other loads use the load-more footer.
        if (isFirstLoad || NoInternetlayout.getVisibility() == View.VISIBLE) {
            progress.setVisibility(View.VISIBLE);
            isFirstLoad = false;
        }
        loading = true;


        final String baseUrl = prefs.getString(KeyboardAssets.baseUrl, "");
        String json = KeyboardAssets.jsonDir;
        String SoundsFile = KeyboardAssets.soundsFile;
        // baseUrl, the JSON directory and the sounds file name are joined without separators, so
        // the stored parts must carry their own slashes.
        String url = baseUrl + json + SoundsFile;

        EffectListRequest mRequest = new EffectListRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                new SoundLoadTask(s, baseUrl).execute();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                // On error, paging ends and loading is cleared; the no-internet screen appears
                // only if nothing was loaded before.
                reachedLast = true;
                loading = false;
                if (mainlist.size() <= 0) {
                    showNoInternet();
                }

            }
        });


        // Needs the fragment to be attached, since getActivity supplies the context for the shared
        // queue.
        VolleyQueue.getInstance(getActivity().getApplicationContext()).add(mRequest);
        return "";
    }

    @SuppressLint("WrongConstant")
    public void hideNoInternet() {
        try {
            NoInternetlayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }


    /**
     * Replaces both lists and the adapter, dropping earlier pages. It must run before the first
     * fetch so that Temp is the list the adapter watches.
     */
    public void setupRecyclerView() {
        mainlist = new ArrayList<>();
        Temp = new ArrayList<>();
        adapter = new SoundListAdapter3(activity, Temp);

        recyclerView.setItemViewCacheSize(10);

        layoutManager = new GridLayoutManager(getActivity(), 5, LinearLayoutManager.VERTICAL, false);
        // Every item takes exactly one of the five columns.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }

        });
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        // Posted so the scroll to the top runs after the new adapter is laid out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        });
    }

    // Moves the next page of up to 10 sounds from mainlist into the shown list
    public void loadNextData() {
        try {
            loadmore_layout.setVisibility(View.VISIBLE);
            LoadmoreProgress.setVisibility(View.VISIBLE);

            // Trace with TotalCount 23: the calls copy 0–9, then 10–19, then 20–22, and the last
            // call sets reachedLast.
            if (TotalCount >= 10) {
                if (LoadCount + 10 <= TotalCount) {
                    for (int i = LoadCount; i < LoadCount + 10; i++) {
                        Temp.add(mainlist.get(i));
                    }
                    LoadCount = LoadCount + 10;
                } else {
                    for (int i = LoadCount; i < TotalCount; i++) {
                        Temp.add(mainlist.get(i));
                    }
                    LoadCount = TotalCount;
                    reachedLast = true;
                }
            } else {
                // Fewer than ten items are copied from index 0 in one call, whatever LoadCount
                // holds; for example, TotalCount 7 copies 0–6.
                for (int i = 0; i < TotalCount; i++) {
                    Temp.add(mainlist.get(i));
                }
                reachedLast = true;
            }
            // The redraw waits one second on the calling thread's looper and runs only if Temp has
            // items; otherwise the load-more footer stays visible.
            new Handler().postDelayed(new Runnable() {
                @SuppressLint("WrongConstant")
                @Override
                public void run() {
                    if (Temp.size() != 0) {
                        IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                                loadmore_layout.setVisibility(View.GONE);
                                LoadmoreProgress.setVisibility(View.GONE);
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
        try {
            NoInternetlayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

        } catch (Exception e) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.iphone_fragment_diy_sound, container, false);

        // Falls back to the host activity when the no-argument constructor was used.
        if (activity == null) {
            activity = getActivity();
        }
        this.prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // Paging restarts for each new view: reachedLast is cleared here and LoadCount is zeroed
        // below.
        this.reachedLast = false;

        this.recyclerView = rootView.findViewById(R.id.rv_sounds);
        progress = rootView.findViewById(R.id.center_progressbar);


        NoInternetlayout = rootView.findViewById(R.id.NoInternetlayout);
        refresh_layout = rootView.findViewById(R.id.refresh_layout_click);

        loadmore_layout = rootView.findViewById(R.id.load_more_layout);
        LoadmoreProgress = rootView.findViewById(R.id.load_more_progress);


        LoadCount = 0;

        refresh_layout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                // Retry starts over with a new mainlist and the first-load spinner. It is skipped
                // while the center spinner is visible, and does nothing without a network.
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    isFirstLoad = true;
                    LoadCount = 0;
                    mainlist = new ArrayList<>();
                    if (progress.getVisibility() != View.VISIBLE) {
                        getDIYSounds();
                    }
                }
            }
        });

        // The adapter must be bound to Temp before the fetch, since loadNextData notifies it.
        setupRecyclerView();


        // Fetches only when paging is unfinished and no request is running; without a network, the
        // no-internet screen shows instead.
        if (!reachedLast && !loading) {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                getDIYSounds();
            } else {
                showNoInternet();
            }
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Positions are read in a posted runnable, after the current layout pass.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int totalItemCount = layoutManager.getItemCount();
                        int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                        int firstvisibleposition = layoutManager.findFirstCompletelyVisibleItemPosition();


                        // Fires when the last item is completely visible.
                        // findFirstCompletelyVisibleItemPosition returns -1 when no item is fully
                        // shown, which blocks the load.
                        if (totalItemCount - 1 <= lastVisibleItemPosition && firstvisibleposition >= 0) {
                            if (!loading) {
                                if (!reachedLast) {
                                    loadNextData();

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
     * Each time the page becomes visible, the activity gets a single VOLUME entry tagged
     * from_sound and then rebuilds and switches its panels.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            menus = new ArrayList<>();
            menus.add(new IPhoneKeyValuePair("VOLUME", "from_sound"));
            IPhoneDiyActivity.buildSettingPages(menus);
            ThemePaths.downloadsEnabled = true;
            IPhoneDiyActivity.showMenuIfVisible();
            IPhoneDiyActivity.switchPanels();
            ThemePaths.themeSetupDone = true;
        }
    }

    /**
     * Parses the sound list off the main thread into the shared mainlist, then starts paging in
     * onPostExecute.
     */
    public class SoundLoadTask extends AsyncTask<String, Integer, String> {

        public String json;
        public String baseUrl;

        public SoundLoadTask(String json, String baseUrl) {
            this.json = json;
            this.baseUrl = baseUrl;
        }


        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressLint("WrongConstant")
        @Override
        public String doInBackground(String... strings) {
            try {
                // Leading entries: an empty item and the default sound
                mainlist.add(new SoundItem("", "", ""));
                mainlist.add(new SoundItem("Default", "Default", "Default"));
                if (this.json != null) {
                    JSONArray mArray = new JSONObject(json).getJSONArray("sound_list");

                    // This count is replaced in onPostExecute by the full size of mainlist.
                    TotalCount = mArray.length();
                    // An array of one entry or none adds nothing and ends paging, though the two
                    // leading entries stay in mainlist.
                    if (mArray.length() > 1) {
                        reachedLast = false;


                        for (int i = 0; i < mArray.length(); i++) {
                            JSONObject jsonObject = mArray.getJSONObject(i);
                            String sound_id = jsonObject.getString("sound_name");
                            // Preview and file paths in the response are relative and get baseUrl
                            // prepended.
                            String sound_preview = baseUrl + jsonObject.getString("sound_preview");
                            String sound_file = baseUrl + jsonObject.getString("sound_file");


                            mainlist.add(new SoundItem(sound_id, sound_preview, sound_file));
                        }
                    } else {
                        reachedLast = true;
                    }
                } else {
                    // A null body ends paging, and the no-internet screen shows from the UI thread
                    // only if mainlist is empty.
                    reachedLast = true;
                    IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mainlist.size() <= 0) {
                                showNoInternet();
                            }

                        }

                    });
                }

            } catch (JSONException e) {
                // On malformed JSON, loading is cleared here, and any entries parsed before the
                // error stay in mainlist.
                loading = false;
                IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mainlist.size() <= 0) {
                            showNoInternet();
                        }

                    }

                });
            }
            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String s) {
            // Runs on the main thread whatever doInBackground ended with.
            loading = false;
            progress.setVisibility(View.GONE);
            if (mainlist.size() == 0) {
                TotalCount = 0;
                showNoInternet();

            } else {
                // The count includes the two leading entries; for example, 15 sounds give 17, and
                // the first page shows entries 0–9.
                TotalCount = mainlist.size();
                loadNextData();
            }
        }
    }
}
