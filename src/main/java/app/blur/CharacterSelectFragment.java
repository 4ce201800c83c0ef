/*
 * Shows a dialog with a grid of characters for each character layer type, one tab per type, and
 * hands the tapped character to a listener. Selecting a tab runs loadCharacters, which fills one
 * shared character list from that type's custom font. When no font is present, a download button
 * replaces the grid. The button fetches a zip into the font folder, and FontUnzipTask extracts it,
 * reloads the font repository and refills the grid. After enough completed downloads, a
 * full-screen ad may be shown, chosen by a stored preference.
 */
package app.blur;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.google.android.material.tabs.TabLayout;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.dortalor.imageeditor.editor.CharacterLayer;
import com.telvavo.PermissionHelper;

import app.base.BaseDialogFragment;
import app.util.CommonUtils;
import app.util.KeyboardAssets;
import archive.ZipUtils;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import storage.AppPrefs;
import storage.ThemePaths;
import transliteration.CustomFont;
import transliteration.CustomFontManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CharacterSelectFragment extends BaseDialogFragment {

    public GridView gridView;
    public CharacterAdapter adapter;
    public CharacterLayer.CharacterLayerType layerType;
    public Character selectedCharacter;
    public OnCharacterSelectedListener selectionListener;
    /**
     * One list instance, created in setupListeners, that every CharacterAdapter receives by
     * reference; loadCharacters clears and refills it in place, so notifyDataSetChanged is enough
     * to show a new tab's characters.
     */
    public List<Character> characters;
    public TabLayout tabLayout;
    public CustomFont customFont;
    public ImageView download_button;
    public List<CharacterLayer.CharacterLayerType> layerTypes;
    public ProgressDialog progressDialog;
    /**
     * These four statics are shared by all instances and are reassigned on every onCreateView;
     * they are read only from the download and ad paths, which run after that assignment.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    public static AdManager adManager;
    public static AppPrefs adCounter;

    /**
     * Sets the listener, layer type and preselected character as plain fields rather than
     * arguments, so they exist only on this instance.
     */
    public static CharacterSelectFragment newInstance(
            CharacterLayer.CharacterLayerType layerType, Character selectedCharacter, OnCharacterSelectedListener listener) {
        CharacterSelectFragment fragment = new CharacterSelectFragment();
        fragment.selectionListener = listener;
        fragment.layerType=layerType;
        fragment.selectedCharacter = selectedCharacter;
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        contentView = inflater.inflate(R.layout.iphone_fragment_select_character,container,false);
        return contentView;
    }

    @Override
    public void initViews() {
        // The order matters: the list must exist before setupGrid reads it, and the grid must
        // exist before a tab is selected, because selecting fires loadCharacters, which touches
        // gridView.
        setupListeners();
        setupTabs();
        setupGrid();
        // Opens on the tab of the requested layer type, falling back to the first tab when the
        // type is absent; no tab is selected until this point, so the select always fires
        // onTabSelected.
        int index = layerTypes.indexOf(layerType);
        if (index != -1) {
            tabLayout.getTabAt(index).select();
        } else {
            tabLayout.getTabAt(0).select();
        }
    }

    @Override
    public void setupListeners() {
        // Only creates the empty character list; no listeners are attached here.
        characters=new ArrayList<>();
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Nulled even when the dialog was not showing, so a later showProgress always starts from
        // a clean reference.
        progressDialog = null;
    }

    public void setupTabs() {
        tabLayout = (TabLayout) contentView.findViewById(R.id.tlSelectedCharacterLayerType);
        layerTypes = Arrays.asList(CharacterLayer.CharacterLayerType.values());

        int tabCount = layerTypes.size();
        for (int i = 0; i < tabCount; i++) {
            // Tabs are added unselected so no listener fires yet, and each tag holds the tab's
            // index into layerTypes for onTabSelected to read back.
            tabLayout.addTab(tabLayout.newTab().setText(layerTypes.get(i).name()).setTag(i), false);
        }

        TabSelectedListener tabSelectedListener = new TabSelectedListener();
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }

    public final void setupGrid() {
        gridView = (GridView) contentView.findViewById(R.id.gvItems);
        download_button=(ImageView) contentView.findViewById(R.id.iv_cust_stk_down);
        gridView.setOnItemClickListener(new ItemClickListener());
        if (selectedCharacter != null) {
            // Within initViews the list is still empty here, so the index is -1 and no scroll
            // happens; the scroll that takes effect is the one in loadCharacters.
            int selectedCharacterIndex = characters.indexOf(selectedCharacter);
            log("smoothScrollToPosition index  : "+selectedCharacterIndex +" , "+selectedCharacter);
            if (selectedCharacterIndex != -1) {
                gridView.smoothScrollToPosition(selectedCharacterIndex);
            }
        }
        String pathFont= ThemePaths.getCustomStkFontPath();
        // Shows the grid when the type's configuration JSON is already in the font folder,
        // otherwise the download button; loadCharacters later decides the same visibility again
        // from whether a font actually loads.
        if ((new File(pathFont, layerType.getLangName() + KeyboardAssets.configurationJson)).exists()) {
            gridView.setVisibility(View.VISIBLE);
            download_button.setVisibility(View.GONE);
            adapter = new CharacterAdapter(getActivity(), characters, selectedCharacter);
            gridView.setAdapter(adapter);
        }else {
            gridView.setVisibility(View.GONE);
            download_button.setVisibility(View.VISIBLE);
        }
        download_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The download runs only from onGranted; onResult does nothing, so a denied
                // storage permission leaves the button in place with no message.
                PermissionHelper.requestPermissions(0, getActivity(), new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onResult(boolean isAllSuccessful) {
                    }

                    @Override
                    public void onGranted() {
                        String filename;
                        if(AppUtils.isNetworkAvailable(getActivity())){

                            filename=layerType.getLangName()+".zip";
                            // The URL is the stored base URL plus the font directory plus
                            // "<langName>.zip", and the file is saved under the same name in the
                            // font folder that FontUnzipTask later reads.
                            String downlink=PrefUtils.getString2(getActivity(),KeyboardAssets.baseUrl)+KeyboardAssets.languageFontDir+filename;
                            showProgress("Please Wait", "Downloading...");
                            AndroidNetworking.download(downlink,
                                            ThemePaths.getCustomStkFontPath(), filename)
                                    .setTag("downloadTest")
                                    .setPriority(Priority.MEDIUM)
                                    .build().setDownloadProgressListener(new DownloadProgressListener() {
                                        @Override
                                        public void onProgress(long bytesDownloaded, long totalBytes) {
                                        }
                                    }).startDownload(new DownloadListener() {
                                        @Override
                                        public void onDownloadComplete() {
                                            // The progress dialog stays up through extraction and
                                            // is dismissed in FontUnzipTask.onPostExecute.
                                            FontUnzipTask fontUnzipTask=new FontUnzipTask(ThemePaths.getCustomStkFontPath() + "/"+filename);
                                            fontUnzipTask.execute();
                                        }
                                        @Override
                                        public void onError(ANError ANError) {
                                            // On a failed download the grid stays hidden and the
                                            // button stays visible, so the user can tap it again.
                                            dismissProgress();
                                            gridView.setVisibility(View.GONE);
                                            download_button.setVisibility(View.VISIBLE);
                                        }
                                    });
                        }else {
                            Toast.makeText(getActivity(), "No Internet..!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
            }
        });
    }
    /**
     * Reads the "DownloadStiDataFull" preference; "ad-adx" schedules both networks, and any other
     * value, including the default "none", shows nothing.
     */
    public final void showAdByPolicy() {
        // Show the full-screen ad of the configured network
        if (prefs.getString("DownloadStiDataFull", "none").equals("admob")) {
            adManager.scheduleAdmobFull(getActivity(), getActivity());
        } else if (prefs.getString("DownloadStiDataFull", "none").equals("adx")) {
            adManager.scheduleAdxFull(getActivity(), getActivity());
        } else if (prefs.getString("DownloadStiDataFull", "none").equals("ad-adx")) {
            adManager.scheduleAdmobFull(getActivity(), getActivity());
            adManager.scheduleAdxFull(getActivity(), getActivity());
        }
    }
    public void loadCharacters(CharacterLayer.CharacterLayerType layerType) {
        this.layerType = layerType;
         // Looks up the font for the type's language each time, so a repository reloaded by
         // FontUnzipTask is seen here.
         customFont = CustomFontManager.getRepository(getActivity(), this.layerType.getCustomFontLanguage()).getFont();
        characters.clear();
        if (customFont != null) {
            gridView.setVisibility(View.VISIBLE);
            download_button.setVisibility(View.GONE);
            // Each char of the font is boxed into a Character, which is what indexOf and equals
            // compare against the selected character.
            for (char c : customFont.getCharacters()) {
                characters.add(c);
            }
        } else {
            gridView.setVisibility(View.GONE);
            download_button.setVisibility(View.VISIBLE);
        }
        if (adapter == null && customFont != null) {
            adapter = new CharacterAdapter(getActivity(), characters, selectedCharacter);
            gridView.setAdapter(adapter);
        }
        // The adapter is also created above on the first loaded font, so it can still be null
        // here only when no font is loaded; the catch covers that case.
        try {
            adapter.setCustomFont(customFont);
            adapter.notifyDataSetChanged();
        }catch (Exception ignored){}

        // Scrolls to the preselected character only when it exists in this type's font; a
        // character from another type's font gives -1 and no scroll.
        if (selectedCharacter != null) {
            int indexOfSelectedCharacter = characters.indexOf(selectedCharacter);
            if (indexOfSelectedCharacter != -1) {
                gridView.smoothScrollToPosition(indexOfSelectedCharacter);
            }
        }
    }

    public class TabSelectedListener implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // The tag set in setupTabs is an Integer, unboxed here to find the layer type for the
            // tapped tab.
            loadCharacters(layerTypes.get((int) tab.getTag()));
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }

    public class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Reports the current layerType, which is the type of the tab last selected, then
            // closes the dialog.
            Character selectedCharacter = (Character) adapter.getItem(position);
            selectionListener.onCharacterSelected(layerType, selectedCharacter);
            dismiss();
        }
    }

    public static class CharacterAdapter extends BaseAdapter {

        /**
         * Same list object that the fragment refills, so the count and items follow the fragment's
         * current tab.
         */
        public List<Character> characters;
        public LayoutInflater inflater;
        public Character selectedCharacter;
        public Context context;
        public CustomFont customFont = null;

        public CharacterAdapter(Context context, List<Character> characters, Character selectedCharacter) {
            this.context = context;
            this.characters = characters;
            this.selectedCharacter = selectedCharacter;
            inflater = LayoutInflater.from(context);
        }

        public void setCustomFont(CustomFont customFont) {
            this.customFont = customFont;
        }

        @Override
        public int getCount() {
            return characters.size();
        }

        @Override
        public Object getItem(int position) {
            return characters.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; clicks are resolved by position through getItem instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Character character = (Character) getItem(position);

            // A new TextView is inflated on each call and convertView is not reused.
            TextView textView = (TextView) inflater.inflate(R.layout.iphone_item_tv_select_meme, parent, false);
            textView.setText(character+"");

            if (customFont != null) {
                textView.setTypeface(customFont.getTypeface(context));
            } else {
                CommonUtils.logDebug("CustomFont is null   -- "+customFont+"  -- "+selectedCharacter);
            }

            // Only the cell whose character equals the preselected one gets the holder_bg
            // background; all others keep the layout default.
            if (selectedCharacter != null) {
                if (character.equals(selectedCharacter)) {
                    textView.setBackgroundColor(this.context.getResources().getColor(R.color.holder_bg));
                }
            }

            return textView;
        }
    }

    public class FontUnzipTask extends AsyncTask<Void, String, Void> {
        public String path;
        public FontUnzipTask (String path){
            this.path=path;
        }
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... voids) {
            try {
                File zipFile = new File(path);
                // If the download left no file, nothing is extracted and onPostExecute still
                // refreshes the grid.
                if (zipFile.exists()) {
                    ZipUtils.unzip(zipFile.getPath(), ThemePaths.getCustomStkFontPath(), "");
                    // The zip is deleted after extraction, so only the extracted font files remain
                    // in the folder.
                    zipFile.delete();
                    // Refreshing lets the following font lookup in loadCharacters see the
                    // newly extracted font.
                    CustomFontManager.getRepository(getActivity(), layerType.getCustomFontLanguage()).reload();
                }
            }catch (Exception ignored){
            }
            return null;
        }
        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            dismissProgress();
            // The grid is shown unconditionally here, but loadCharacters below hides it again if
            // the font still fails to load, for example when extraction threw.
            gridView.setVisibility(View.VISIBLE);
            download_button.setVisibility(View.GONE);
            // A fresh adapter over the shared list replaces the old one, so loadCharacters updates
            // this adapter and never creates another.
            adapter = new CharacterAdapter(getActivity(), characters, selectedCharacter);
            gridView.setAdapter(adapter);
            try {
                loadCharacters(layerType);
                // Show an ad only on every n-th completed download
                if (getAdCounter().getTotalClickCount() % getAdCounter().getClickCount() == 0) {
                    showAdByPolicy();
                    toggleAdState();
                }
                // The counter is read before it is incremented, so with a click count of 3 the ad
                // runs when the total is 0, 3, 6 and so on; a click count of 0 makes the modulo
                // throw, and the catch then skips both the ad and the increment.
                getAdCounter().incrementTotalClickCount();
            }catch (Exception ignored){

            }
        }
    }
    /**
     * Chooses the same way as showAdByPolicy; for "ad-adx" it alternates between the two networks
     * using a stored flag.
     */
    public final void toggleAdState() {
        if (prefs.getString("DownloadStiDataFull", "none").equals("admob")) {
            adManager.postAdmobFullShow();
        } else if (prefs.getString("DownloadStiDataFull", "none").equals("adx")) {
            adManager.postAdxFullShow();
        } else if (prefs.getString("DownloadStiDataFull", "none").equals("ad-adx")) {
            // The flag defaults to true, so the first call stores false and posts the first
            // network; the next call stores true and posts the second, and so on.
            if (prefs.getBoolean("DownloadStiDataFullAds", true)) {
                prefsEditor.putBoolean("DownloadStiDataFullAds", false);
                adManager.postAdmobFullShow();
            } else {
                prefsEditor.putBoolean("DownloadStiDataFullAds", true);
                adManager.postAdxFullShow();
            }
            // Writes happen only in the "ad-adx" branch, since that is the only branch that
            // changes the flag.
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }
    public void showProgress(String title, String message) {
        dismissProgress();
        // Any dialog that is already showing is dismissed first, so the field only ever refers to
        // the dialog that is currently visible.
        progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        // Cannot be cancelled by the user; only dismissProgress closes it, on download error or
        // after extraction.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested on the new dialog before its content is set, which
        // is why it is done here, right after super creates it.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Recreated by the system (turned, restored) without what newInstance gave it: it closes.
        if (selectionListener == null) {
            dismissAllowingStateLoss();
            return null;
        }
        createView(inflater,container);
        initViews();
        // Set after initViews, which is safe because these are used only once a download
        // completes.
        prefs= PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefsEditor=prefs.edit();
        adManager=new AdManager(getActivity());
        adCounter=new AppPrefs(getActivity());
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // A width of -1 is MATCH_PARENT, so the dialog spans the window width; the height is a
            // fixed 1900 pixels.
            int width = -1;
            int height = 1900;
            dialog.getWindow().setLayout(width, height);
        }
    }
    public interface OnCharacterSelectedListener {
        void onCharacterSelected(CharacterLayer.CharacterLayerType layerType, Character selectedCharacter);
    }

    /**
     * Returns the static counter set in onCreateView; before any onCreateView it is null, and the
     * caller's catch absorbs the resulting exception.
     */
    public static AppPrefs getAdCounter() {
        return adCounter;
    }
}
