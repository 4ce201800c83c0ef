/*
 * Shows the built-in fonts for one language in a grid or, when that language's font configuration
 * file is absent from the custom font folder, an image that starts a download of the language's
 * font zip. Tapping the image asks for storage write permission, checks the network, downloads the
 * zip behind a blocking progress dialog and hands it to UnzipFontTask. That task unpacks the zip,
 * deletes it, reloads the font repository and swaps the image for a fresh grid. onCreateView
 * stores the preferences, editor, ad manager and ad counter in static fields shared by every
 * instance. After each completed unpack the counter decides whether showAds and toggleAds run, and
 * grid taps pass the chosen font to the listener given to newInstance.
 */
package com.dortalor.imageeditor.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.dortalor.imageeditor.utils.CustomFontLanguage;
import com.telvavo.PermissionHelper;

import app.base.BaseFragment;
import storage.AppPrefs;
import storage.ThemePaths;
import transliteration.CustomFont;
import transliteration.CustomFontManager;
import app.util.CommonUtils;
import app.util.KeyboardAssets;
import archive.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class InbuiltFontFragment extends BaseFragment {

    /**
     * Static, so every instance reads the value assigned by the latest onCreateView; showAds and
     * toggleAds use it to pick the ad network.
     */
    public static SharedPreferences prefs;
    public OnFontSelectedListener listener;
    public static AppPrefs adCounter;
    public CustomFontLanguage language;
    public String sampleText, fallbackText;
    public static AdManager adManager;

    public static SharedPreferences.Editor prefsEditor;
    public GridView gridView;
    public FontListAdapter fontAdapter;
    public ProgressDialog progressDialog;
    public ImageView imageView;

    public static AppPrefs getAdCounter() {
        return adCounter;
    }

    public static void showAdsFor(InbuiltFontFragment i) {
        i.showAds();

    }
    public static void toggleAdsFor(InbuiltFontFragment i) {
        i.toggleAds();

    }



    /**
     * Language, texts and listener must be set before the view is created, because setUpViews
     * reads language at once and grid taps call the listener directly.
     */
    public static InbuiltFontFragment newInstance(CustomFontLanguage language,
                                                  String sampleText, String fallbackText,
                                                  OnFontSelectedListener listener) {
        InbuiltFontFragment fragment = new InbuiltFontFragment();
        fragment.listener = listener;
        fragment.language = language;
        fragment.sampleText = sampleText;
        fragment.fallbackText = fallbackText;
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.iphone_fragment_select_inbuilt_font, container, false);
        return rootView;
    }


    /**
     * Runs setupListeners, which runs setUpViews, so views are wired inside onCreateView before
     * the static preferences are assigned; this order works because those fields are read only
     * later, from the download path.
     */
    @Override
    public void initViews() {
        setupListeners();
    }

    @Override
    public void setupListeners() {
        setUpViews();
    }

    /**
     * Can be called when no dialog exists or it is already hidden; clearing the field lets
     * showProgress and onDestroyView call it repeatedly.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        progressDialog = null;
    }

    /**
     * Exactly one of the grid and the download image is visible. The file named after the language
     * plus the configuration suffix, in the custom font folder, is taken to mean the fonts were
     * unpacked earlier.
     */
    public final void setUpViews() {
        imageView = rootView.findViewById(R.id.iv_cust_stk_down);


        gridView = rootView.findViewById(R.id.gvInbuiltFonts);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // fontAdapter is only set when the grid is made visible, here or in onPostExecute,
                // so taps arrive only once it exists.
                listener.onFontSelected2((CustomFont) fontAdapter.getItem(position));

            }
        });

        if (new File(ThemePaths.getCustomFontPath(), language.getLangName() + KeyboardAssets.configurationJson).exists()) {
            gridView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);

            fontAdapter = new FontListAdapter(getActivity(), sampleText, fallbackText, language);
            gridView.setAdapter(fontAdapter);
        } else {
            gridView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);


        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens on denial; the image stays visible and can be tapped again.
                PermissionHelper.requestPermissions(0,
                        getActivity(), new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {

                        if (AppUtils.isNetworkAvailable(getActivity())) {

                            // For a language named X the file is X.zip, fetched from the stored
                            // base URL plus the language font directory and saved under the same
                            // name in the custom font folder.
                            final String zipFile = language.getLangName() + ".zip";
                            String url = PrefUtils.getString2(getActivity(), KeyboardAssets.baseUrl) + KeyboardAssets.languageFontDir + zipFile;

                            // Not dismissed on download success here; UnzipFontTask's
                            // onPostExecute dismisses it, so it stays up through unpacking too.
                            showProgress("Please Wait", "Downloading...");

                            AndroidNetworking.download(url, ThemePaths.getCustomFontPath(), zipFile)
                                    .setTag("downloadTest")
                                    .setPriority(Priority.MEDIUM)
                                    .build()
                                    .setDownloadProgressListener(new DownloadProgressListener() {
                                        @Override
                                        public void onProgress(long bytesDownloaded, long totalBytes) {
                                        }
                                    })
                                    .startDownload(new DownloadListener() {
                                        @Override
                                        public void onDownloadComplete() {

                                            // This path must match the folder and name passed to
                                            // download above, because the task does nothing when
                                            // the file is missing.
                                            UnzipFontTask unzipFontTask = new UnzipFontTask(ThemePaths.getCustomFontPath() + "/" + zipFile);
                                            unzipFontTask.execute();


                                        }

                                        @Override
                                        public void onError(ANError error) {
                                            // On failure the download image stays the entry point,
                                            // so the user can retry.
                                            dismissProgress();
                                            gridView.setVisibility(View.GONE);
                                            imageView.setVisibility(View.VISIBLE);
                                        }
                                    });
                        } else {
                            Toast.makeText(getActivity(), "No Internet..!", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onDenied(boolean permissionAlreadyDenied) {

                    }
                }, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE});

            }
        });

    }

    public interface OnFontSelectedListener {
        void onClose2();

        void onFontSelected2(CustomFont font);
    }

    /*Adapterclass*/
    public static class FontListAdapter extends BaseAdapter {
        /**
         * Maps font id to its built row. getView returns the cached row instead of reusing
         * convertView, so each font's row is inflated once per adapter, and a new adapter starts
         * empty.
         */
        public HashMap<String, View> viewCache = new HashMap<>();

        public Context context;
        public LayoutInflater inflater;
        public ArrayList<CustomFont> fonts;

        public String sampleText;
        public String fallbackText;
        public CustomFontLanguage language;

        public FontListAdapter(Context context, String sampleText, String fallbackText, CustomFontLanguage language) {
            this.context = context;
            this.sampleText = sampleText;
            this.fallbackText = fallbackText;
            this.language = language;
            inflater = LayoutInflater.from(context);

            // Read once at construction; building a new adapter is how a repository reload reaches
            // the grid.
            fonts = CustomFontManager.getRepository(context, language).getAllFonts();
        }

        @Override
        public int getCount() {
            return fonts.size();
        }

        @Override
        public Object getItem(int position) {
            return fonts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; the click listener goes by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CustomFont font = fonts.get(position);
            if (viewCache.containsKey(font.getId())) {
                return viewCache.get(font.getId());
            }

            View rowView = inflater.inflate(R.layout.iphone_item_tv_select_font_family, parent, false);
            TextView displayText = rowView.findViewById(R.id.tvDisplayText);
            TextView fontFamilyNameText = rowView.findViewById(R.id.tvFontFamilyName);
            fontFamilyNameText.setText(font.getName());

            // The Unicode badge is set both ways here, and only Hindi rows touch it.
            if (language == CustomFontLanguage.HINDI) {
                boolean isUnicode = font.isUnicodeSupported();
                rowView.findViewById(R.id.imgUnicodeLogo).setVisibility(isUnicode ? View.VISIBLE : View.GONE);
            }

            String text;
            // Example: with sampleText "abc", an all-caps Unicode font shows "ABC", uppercased
            // with the English locale so the device locale does not change the result; a
            // non-Unicode font shows fallbackText unchanged.
            if (font.isUnicodeSupported()) {
                CommonUtils.logDebug("Setting u value for " + font.getName() + " - (" + sampleText + ")");

                text = sampleText;
                if (font.isAllCaps()) {
                    text = text.toUpperCase(CommonUtils.getEnglishLocale());
                }
            } else {
                CommonUtils.logDebug("Setting a value for " + font.getName() + " - (" + fallbackText + ")");
                text = fallbackText;
            }
            displayText.setText(text);

            displayText.setTypeface(font.getTypeface(context));

            viewCache.put(font.getId(), rowView);
            return rowView;
        }
    }

    public class UnzipFontTask extends AsyncTask<Void, String, Void> {

        public String path;

        public UnzipFontTask(String path) {
            this.path = path;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public Void doInBackground(Void... voids) {
            try {

                File file = new File(path);
                if (file.exists()) {
                    // Unpacks into the folder setUpViews checks, deletes the zip, then reloads the
                    // repository so the adapter built in onPostExecute sees the new fonts.
                    ZipUtils.unzip(file.getPath(), ThemePaths.getCustomFontPath(), "");
                    file.delete();

                    CustomFontManager.getRepository(getActivity(), language).reload();

                }
            } catch (Exception e) {


            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissProgress();
            // The download and unpacking can outlast the view; this stops the fields of a
            // destroyed view from being updated.
            if (getActivity() == null || getView() == null) {
                return;
            }

            gridView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);

            fontAdapter = new FontListAdapter(getActivity(), sampleText, fallbackText, language);
            gridView.setAdapter(fontAdapter);

            // Ads are shown on every getClickCount()-th completed download
            if (getAdCounter().getTotalClickCount() % getAdCounter().getClickCount() == 0) {
                showAdsFor(InbuiltFontFragment.this);
                toggleAdsFor(InbuiltFontFragment.this);

            }
            // Incremented after the check. With the total starting at 0 and a click count of 3,
            // ads run after the first, fourth and seventh unpack.
            getAdCounter().incrementTotalClickCount();
        }
    }

    /**
     * Needs onCreateView to have run, since prefs and adManager are static fields set there.
     * "ad-adx" schedules both networks; any other value, including the default "none", schedules
     * nothing.
     */
    public final void showAds() {
        if (prefs.getString("DownloadStiDataFull", "none").equals("admob")) {

            adManager.scheduleAdmobFull(getActivity(), getActivity());


        } else if (prefs.getString("DownloadStiDataFull", "none").equals("adx")) {

            adManager.scheduleAdxFull(getActivity(), getActivity());

        } else if (prefs.getString("DownloadStiDataFull", "none").equals("ad-adx")) {

            adManager.scheduleAdmobFull(getActivity(), getActivity());


            adManager.scheduleAdxFull(getActivity(), getActivity());


        }
    }

    /**
     * For "ad-adx" this alternates using the DownloadStiDataFullAds flag, which defaults to true.
     * The first call shows AdMob and stores false; the next shows AdX and stores true.
     */
    public final void toggleAds() {
        if (prefs.getString("DownloadStiDataFull", "none").equals("admob")) {

            adManager.postAdmobFullShow();

        } else if (prefs.getString("DownloadStiDataFull", "none").equals("adx")) {


            adManager.postAdxFullShow();

        } else if (prefs.getString("DownloadStiDataFull", "none").equals("ad-adx")) {


            if (prefs.getBoolean("DownloadStiDataFullAds", true)) {
                prefsEditor.putBoolean("DownloadStiDataFullAds", false);
                adManager.postAdmobFullShow();


            } else {
                prefsEditor.putBoolean("DownloadStiDataFullAds", true);

                adManager.postAdxFullShow();

            }
            prefsEditor.commit();
            prefsEditor.apply();


        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        createView(inflater, container);
        initViews();
        // Assigned after initViews, so view setup must not read these static fields; each
        // instance's onCreateView overwrites them.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefsEditor = prefs.edit();
        adManager = new AdManager(getActivity());
        adCounter = new AppPrefs(getActivity());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Keeps a showing dialog from outliving the view.
        dismissProgress();
        super.onDestroyView();
    }

    public void showProgress(String title, String msg) {
        dismissProgress();
        // dismissProgress runs first so only one dialog is tracked. The dialog cannot be
        // cancelled, so it stays until onPostExecute, onError or onDestroyView dismisses it.
        progressDialog = new ProgressDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setTitle(title);
        progressDialog.setMessage(msg);

        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        progressDialog.show();
    }
}
