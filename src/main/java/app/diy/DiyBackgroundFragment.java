/*
 * Shows downloadable keyboard backgrounds grouped by category, and lets the user pick a custom
 * background from the camera or gallery. getTheme_Background_DIY posts a request to the server. On
 * success, BackgroundLoadTask parses the JSON off the main thread into category groups, inserts ad
 * placeholders, and refills mainList, which the static adapter shares, so one notify refreshes the
 * screen. Picked images return through onActivityResult with request code 100: GIFs are written
 * straight into preferences as the background, and other images go to a crop screen.
 * setMenuVisibility rebuilds the activity's settings menu whenever this page becomes visible.
 */
package app.diy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiyActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneKeyValuePair;
import com.zentelin.keyboard.iphonekeyboard.models.KeyboardItem;
import com.zentelin.keyboard.iphonekeyboard.other.AdPositions;
import com.zentelin.keyboard.iphonekeyboard.other.BackgroundCategory;
import com.telvavo.PermissionHelper;
import com.isseiaoki.simplecropview.CropActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import app.adapters.BackgroundAdapter;
import app.picker.ImagePicker;
import app.picker.model.PickedImage;
import app.util.KeyboardAssets;
import storage.AdConfig;
import storage.AppPrefs;
import storage.ThemePaths;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiyBackgroundFragment extends Fragment {
    public SharedPreferences.Editor editor;
    public SharedPreferences prefs;
    public ArrayList<IPhoneKeyValuePair> menus;
    /**
     * Read from the activity's static instance when the fragment is built; onCreateView falls back
     * to getActivity() if it is still null.
     */
    public Activity mActivity = IPhoneDiyActivity.instance;


    public ProgressBar progressBar;
    /**
     * Decides whether onCreateView fetches the list. A parse of more than one entry sets it false,
     * so a recreated view reuses mainList without a new request.
     */
    public boolean isfirstload = true;
    public View rootView;

    /**
     * Distinct category names in the order they first appear in the response; reset at the start
     * of each load.
     */
    public List<String> catlist = new ArrayList<>();

    /**
     * Scratch values written for every parsed entry. After a category scan they hold the final
     * array entry's values, and the group thumbnail URL is built from them.
     */
    public String bg_thumb_smll;

    public String bg_link;

    public RecyclerView recyclerView;
    /**
     * Static, so the load task and onActivityResult can refresh whichever adapter is currently
     * bound; it wraps mainList itself.
     */
    public static BackgroundAdapter adapter;
    public ArrayList<BackgroundCategory> mainList = new ArrayList<>();
    public RelativeLayout NoInternetlayout, refresh_layout;


    public AppPrefs helper;

    public DiyBackgroundFragment() {
    }

    /**
     * Lets the caller supply the host activity instead of relying on IPhoneDiyActivity.instance.
     */
    @SuppressLint("ValidFragment")
    public DiyBackgroundFragment(Activity mActivity) {
        this.mActivity = mActivity;

    }


    /**
     * Starts the asynchronous request and returns an empty string at once; the data arrives later
     * through the response handler.
     */
    @SuppressLint({"WrongConstant", "ValidFragment"})
    public String getTheme_Background_DIY() {

        hideNoInternet();


        progressBar.setVisibility(View.VISIBLE);
        final String baseUrl = prefs.getString(KeyboardAssets.baseUrl, "");
        String json = KeyboardAssets.jsonDir;
        String bacground_json = KeyboardAssets.backgroundsFile;


        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The server receives the backgrounds file name with its last extension removed; for
        // example, a name like list.json is sent as list.
        params.put("value", bacground_json.substring(0, bacground_json.lastIndexOf(".")));


        // The endpoint is baseUrl followed by GetData, a dot and the script extension.
        client.post(baseUrl + "GetData" + "." + KeyboardAssets.scriptExtension, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] respons) {
                // The body bytes are decoded with the platform default charset and parsed in a
                // background task, so the JSON work stays off the main thread.
                new BackgroundLoadTask(new String(respons), baseUrl).execute();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                // showNoInternet also hides the spinner shown above, so a failed request does not
                // leave it spinning.
                showNoInternet();
            }
        });


        return "";
    }

    /**
     * Any exception, such as views not yet bound, is swallowed, so this does nothing before
     * onCreateView.
     */
    @SuppressLint("WrongConstant")
    public void hideNoInternet() {
        try {
            NoInternetlayout.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Swallows errors the same way; the spinner is hidden first so only the retry layout remains.
     */
    @SuppressLint("WrongConstant")
    public void showNoInternet() {
        try {
            progressBar.setVisibility(View.GONE);
            NoInternetlayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }


    @Override
    public void onActivityResult(int i, int i2, Intent intent) {


        // The DIYBackground folder under the theme main path is created on every result, before
        // the request code is checked.
        if (!new File(ThemePaths.getMainPath() + "DIYBackground/").exists()) {
            new File(ThemePaths.getMainPath() + "DIYBackground/").mkdir();
        }





        // 100 is the request code both the camera and gallery pickers use; a cancelled pick or
        // missing data does nothing.
        if (i == 100 && i2 == Activity.RESULT_OK && intent != null) {
            // Multiple mode is off in both pickers, so only the first picked image is used.
            PickedImage image = (PickedImage) intent.getParcelableArrayListExtra("ImagePickerImages").get(0);

            // GIFs skip cropping. The path is saved as the temporary background with gif_select on
            // and bg_select off, and skinsEnabled turns true, which also drops the BLUR entry in
            // setMenuVisibility.
            if (image.getPath().endsWith(".gif")) {
                KeyboardAssets.loaded = true;
                ThemePaths.skinsEnabled = true;
                this.editor.putBoolean("gif_select", true);
                this.editor.putBoolean("bg_select", false);
                this.editor.putString("gif_name_tmp", "");
                this.editor.putString("from_bg", "sdcard");
                this.editor.putString("bg_bitmap_tmp", image.getPath());


                IPhoneDiyActivity.instance.showPreviewImage(image.getPath());

                this.editor.putString("keyboard_gif_bigPreview", image.getPath());
                this.editor.putString("bg_name_tmp", "");
                // commit writes synchronously, so the new values are stored before the lists
                // redraw.
                this.editor.commit();
                IPhoneDiyActivity.removeLastItem();
                // Both background lists are redrawn so their selection state reflects the new GIF;
                // exceptions, such as a missing activity instance, are ignored.
                try {
                    IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                    IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (GifBackgroundFragment.gifAdapter != null) {
                                GifBackgroundFragment.gifAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                } catch (Exception e) {
                }
            } else {
                // Still images go to the crop screen, with the file path passed under the
                // image_uri extra.
                Intent intentcrop = new Intent(mActivity, CropActivity.class);
                intentcrop.putExtra("image_uri", image.getPath());
                mActivity.startActivity(intentcrop);
            }
        }
    }


    /**
     * Binds views, creates the shared adapter over mainList, starts the first load, and wires the
     * retry, camera and gallery buttons.
     */
    @SuppressLint("WrongConstant")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.iphone_fragment_diy_background, container, false);

        if (mActivity == null) {
            mActivity = getActivity();
        }
        // Preferences and AppPrefs are built from mActivity, so it must be resolved first.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        this.editor = this.prefs.edit();
        this.helper = new AppPrefs(mActivity);

        recyclerView = rootView.findViewById(R.id.rv_bgs);
        RecyclerView.LayoutManager mlayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mlayoutManager);

        NoInternetlayout = rootView.findViewById(R.id.NoInternetlayout);
        refresh_layout = rootView.findViewById(R.id.refresh_layout_click);
        progressBar = rootView.findViewById(R.id.center_progressbar);
        // A new adapter replaces the static one on each view creation but still wraps the same
        // mainList, so groups already loaded show at once.
        if (isAdded() && mActivity != null) {

            try {
                adapter = new BackgroundAdapter(mActivity, mainList);
                recyclerView.setAdapter(adapter);

            } catch (Exception e) {
            }
        }
        // Only the first view fetches; after a successful load, a recreated view shows the kept
        // list.
        if (isfirstload) {
            if (AppUtils.isNetworkAvailable(getActivity())) {
                getTheme_Background_DIY();
            } else {
                showNoInternet();
            }
        }


        // Retry checks connectivity again and refetches whatever isfirstload holds.
        refresh_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    getTheme_Background_DIY();
                } else {
                    showNoInternet();
                }

            }
        });
        // The camera and gallery icons are static fields of DiyBaseFragment2, so each new view
        // replaces their listeners with ones bound to this fragment.
        DiyBaseFragment2.cameraIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission request 2 asks for CAMERA. When granted, facebookEnabled is switched
                // off and a camera-only, single-image picker opens with code 100. A denial does
                // nothing.
                PermissionHelper.requestPermissions(2, getContext(), new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        AdConfig.facebookEnabled = false;
                        ImagePicker.fromFragment(DiyBackgroundFragment.this)
                                .setFolderMode(false)
                                .setCameraOnly(true)
                                .setFolderTitle("Album")
                                .setMultipleMode(false)
                                .setMaxSize(10).showCamera(true)
                                .setRequestCode(100).setKeepScreenOn(true)
                                .start();
                    }

                    @Override
                    public void onDenied(boolean permanentlyDenied) {

                    }
                }, new String[]{Manifest.permission.CAMERA});


            }
        });


        DiyBaseFragment2.galleryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request 0 asks for WRITE_EXTERNAL_STORAGE. The gallery picker shows folders,
                // allows one image and also offers the camera, again with code 100, so
                // onActivityResult handles both pickers.
                PermissionHelper.requestPermissions(0, getContext(), new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        ImagePicker.fromFragment(DiyBackgroundFragment.this)
                                .setFolderMode(true)
                                .setCameraOnly(false)
                                .setFolderTitle("Album")
                                .setMultipleMode(false)
                                .setMaxSize(10).setShowNumberIndicator(false)
                                .showCamera(true)
                                .setRequestCode(100).setKeepScreenOn(true)
                                .setAlwaysShowDoneButton(true)
                                .start();
                    }

                    @Override
                    public void onDenied(boolean permanentlyDenied) {

                    }
                }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});

            }
        });

        return rootView;
    }

    /**
     * Runs on every visibility change. On becoming visible, it pushes the background menu to the
     * activity and sets the downloads and setup flags.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        if (menuVisible) {
            try {
                if (getActivity() != null) {
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        if (mainList == null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } catch (Exception e) {
            }

            // Each entry is tagged from_bg; BLUR is offered only while skinsEnabled is false.
            menus = new ArrayList<>();
            menus.add(new IPhoneKeyValuePair("TEXT COLOR", "from_bg"));
            menus.add(new IPhoneKeyValuePair("MENU COLOR", "from_bg"));
            menus.add(new IPhoneKeyValuePair("BG COLOR", "from_bg"));
            menus.add(new IPhoneKeyValuePair("HINT COLOR", "from_bg"));
            menus.add(new IPhoneKeyValuePair("POPUP COLOR", "from_bg"));
            if (!ThemePaths.skinsEnabled) {
                menus.add(new IPhoneKeyValuePair("BLUR", "from_bg"));
            }
            // The activity builds its pages from this menu before showing and switching panels, so
            // the list must be complete first.
            IPhoneDiyActivity.buildSettingPages(menus);
            ThemePaths.downloadsEnabled = true;
            IPhoneDiyActivity.showMenuIfVisible();
            IPhoneDiyActivity.switchPanels();
            ThemePaths.themeSetupDone = true;
        }
    }


    /**
     * Parses the response into its own loaded list in doInBackground, then swaps it into mainList
     * in onPostExecute on the main thread.
     */
    public class BackgroundLoadTask extends AsyncTask<String, Integer, String> {

        public String catname;
        public String json;
        public String baseUrl;
        /**
         * Collects the new groups so that the adapter's list is not changed from the worker
         * thread.
         */
        public ArrayList<BackgroundCategory> loaded = new ArrayList<>();

        public BackgroundLoadTask(String json, String baseUrl) {
            this.json = json;
            this.baseUrl = baseUrl;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // mainList is refilled in place in onPostExecute because the adapter holds this same list.
            catlist = new ArrayList<>();
        }

        @SuppressLint("WrongConstant")
        @Override
        public String doInBackground(String... strings) {
            // Groups are built in this task's own list and handed to the adapter's list on the UI thread.
            ArrayList<BackgroundCategory> mainList = loaded;
            try {
                if (this.json != null) {


                    JSONArray marray = new JSONObject(json).getJSONArray("DIY_background");

                    // An array of one entry or none is not used. The method falls through and sets
                    // isfirstload back to true, and onPostExecute then empties the shown list.
                    if (marray.length() > 1) {
                        isfirstload = false;

                        // The first pass collects distinct categories; for example, entries in
                        // categories A, B, A give catlist [A, B].
                        for (int i = 0; i < marray.length(); i++) {
                            JSONObject jsonObject = marray.getJSONObject(i);
                            String cat_name = jsonObject.getString("cat_name");

                            if (!catlist.contains(cat_name)) {
                                catlist.add(cat_name);
                            }
                        }

                        // The second pass rescans the whole array for each category. Items
                        // therefore keep array order inside a group, and groups follow first
                        // appearance; with [A, B, A], group A gets entries 0 and 2.
                        for (String category : catlist) {
                            ArrayList<KeyboardItem> sublist = new ArrayList<>();
                            for (int i = 0; i < marray.length(); i++) {


                                JSONObject jsonObject = marray.getJSONObject(i);
                                String bgName = jsonObject.getString("bg_name");
                                bg_thumb_smll = jsonObject.getString("bg_thumb");
                                bg_link = jsonObject.getString("bg");
                                catname = jsonObject.getString("cat_name");


                                if (category.equals(catname)) {
                                    sublist.add(new KeyboardItem(bgName, bg_thumb_smll, bg_link, catname, false));
                                }
                            }

                            BackgroundCategory mBean = new BackgroundCategory();
                            mBean.name = category;
                            // The group thumbnail is baseUrl, plus the last entry's thumb path up
                            // to and including its first slash, plus the category and .webp. For
                            // example, thumb thumbs/x.webp with category Nature gives baseUrl +
                            // thumbs/Nature.webp. A thumb with no slash gives baseUrl +
                            // Nature.webp, since indexOf returns -1.
                            mBean.url = baseUrl + bg_thumb_smll.substring(0, bg_thumb_smll.indexOf('/') + 1) + category + ".webp";
                            mBean.items = sublist;


                            mainList.add(mBean);
                        }

                        // Empty "Ads" entries go in at the configured ad positions
                        if (!prefs.getString("BgNative", "none").equals("none")) {
                            // Placeholders are added only when BgNative is not none, ads are not
                            // removed, and the group count reaches the adsstartpossingle integer
                            // resource.
                            if (mainList.size() >= 1) {
                                if (!helper.isRemoveAds()) {

                                    if (mainList.size() >= mActivity.getResources().getInteger(R.integer.adsstartpossingle)) {


                                        // Index 0 never gets a placeholder. The bound is re-read
                                        // on each pass, and each insert at i shifts later groups
                                        // up by one. For example, with positions {2, 4} and four
                                        // groups, an ad goes in at 2, the list grows to five, and
                                        // a second ad goes in at 4.
                                        for (int i = 1; i < mainList.size(); i++) {
                                            if (AdPositions.getInstance(mActivity).getPositions().contains(i)) {

                                                BackgroundCategory adContainer = new BackgroundCategory();
                                                adContainer.name = "Ads";
                                                adContainer.url = "";
                                                adContainer.items = new ArrayList<KeyboardItem>();
                                                mainList.add(i, adContainer);

                                            }
                                        }
                                    }

                                }
                            }
                        }
                        // Returning here means the isfirstload reset below runs only for a null
                        // body or an array of one entry or none.
                        return null;
                    }
                }
                isfirstload = true;
            } catch (JSONException e) {

            }
            return null;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onPostExecute(String s) {
            // Runs on the main thread. The list is replaced even when loaded is empty, so a short
            // response clears the old groups.
            progressBar.setVisibility(View.GONE);
            mainList.clear();
            mainList.addAll(loaded);
            if (adapter != null) {
                IPhoneDiyActivity.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

}
