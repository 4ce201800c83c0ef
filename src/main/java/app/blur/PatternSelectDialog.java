/*
 * Lets the user pick a background pattern from a category spinner and a grid of pattern icons, and
 * can download and unpack the pattern archive when the local pattern folder is empty. newInstance
 * supplies the listener and the current pattern. onCreateView builds the layout and runs
 * initViews, which first gets the PatternsManager, then fills the spinner from it, then binds the
 * grid, download icon and progress bar. Choosing a spinner entry refills the shared patternItems
 * list that PatternAdapter reads, and tapping an available pattern reports it and closes the
 * dialog. A download runs the network fetch, then FileDeleteTask extraction, and then swaps the
 * download icon for the grid.
 */
package app.blur;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.zentelin.keyboard.iphonekeyboard.models.PatternCategory;
import com.zentelin.keyboard.iphonekeyboard.other.PatternItem;
import com.dortalor.boilerplate.utils.AppFileSystem;
import com.telvavo.PermissionHelper;

import app.base.BaseDialogFragment;
import app.data.managers.PatternsManager;
import app.util.CommonUtils;
import app.util.KeyboardAssets;
import storage.ThemePaths;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import fileicon.FileIconLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PatternSelectDialog extends BaseDialogFragment {

    public Spinner categorySpinner;
    public GridView patternGrid;
    public PatternAdapter patternAdapter;
    public PatternSelectedListener patternSelectedListener;
    public ArrayList<PatternItem> patternItems;
    public PatternItem selectedPattern;
    public ArrayList<PatternCategory> categories;
    public PatternCategory selectedCategory;
    public ArrayAdapter<PatternCategory> categoryAdapter;
    public PatternsManager categoryManager;
    public CircleProgressBar progressBar;
    public ImageView downloadIcon;

    /**
     * Fields are set directly, not saved as arguments. A null pattern leaves selectedCategory
     * null, so initViews falls back to the first category.
     */
    public static PatternSelectDialog newInstance(PatternItem pattern, PatternSelectedListener listener){
        PatternSelectDialog dialog = new PatternSelectDialog();
        dialog.patternSelectedListener = listener;
        dialog.selectedPattern = pattern;

        if (pattern != null)
            dialog.selectedCategory = pattern.getCategory();

        return dialog;
    }

    /**
     * Set while a download or its extraction is running; cleared on a download error or once
     * extraction finishes.
     */
    public boolean downloading = false;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        contentView = inflater.inflate(R.layout.iphone_fragment_select_pattern, container, false);
        return contentView;
    }

    @Override
    public void initViews() {
        // Order matters here. setupListeners fetches the categoryManager that initCategorySpinner
        // reads, and initPatternGrid looks up the grid, progress bar and icon whose visibility the
        // code below changes.
        setupListeners();
        initCategorySpinner();
        initPatternGrid();

        // Offer the download button only when the pattern folder exists but is still empty
        File file = new File(ThemePaths.getPatternPath());
        if (file.exists() && file.listFiles().length == 0) {
            patternGrid.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);
        } else {
            patternGrid.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);
        }

        // indexOf compares with equals. A null or unlisted selectedCategory gives -1, so the first
        // category is used instead; an empty list leaves the spinner unset.
        int index = categories.indexOf(selectedCategory);
        log("patternCategories index : "+index);

        if (index != -1){
            // Setting the selection lets CategorySelectListener fill the grid with that category's
            // patterns.
            categorySpinner.setSelection(index);
        }else {
            if (categories.size()>0){
                categorySpinner.setSelection(0);
            }
        }

        downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage write permission is requested before downloading, because the archive is
                // written into the pattern folder.
                PermissionHelper.requestPermissions(0, getActivity(), new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {

                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            String z = KeyboardAssets.patternsZip;
                            // The archive URL is the base URL kept in preferences followed by the
                            // archive name, and the file is saved under that same name inside the
                            // pattern folder.
                            String srcUrl = PrefUtils.getString2(getActivity(), KeyboardAssets.baseUrl) + z;
                            downloading = true;
                            downloadIcon.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);

                            AndroidNetworking.download(srcUrl, ThemePaths.getPatternPath(), z)
                                    .setTag("downloadTest")
                                    .setPriority(Priority.MEDIUM)
                                    .build()
                                    .setDownloadProgressListener(new DownloadProgressListener() {
                                        @Override
                                        public void onProgress(long bytesDownloaded, long totalBytes) {
                                            // Guards against an unknown or zero length. For
                                            // example, 512 of 2048 bytes gives 512*100/2048 = 25
                                            // percent; multiplying first, in long, keeps the
                                            // integer division from rounding early.
                                            if (totalBytes > 0) {
                                                progressBar.setProgress((int) ((bytesDownloaded * 100) / totalBytes));
                                            }
                                        }
                                    }).startDownload(new DownloadListener() {
                                @Override
                                public void onDownloadComplete() {
                                    progressBar.setVisibility(View.GONE);
                                    // The grid stays hidden until extraction ends;
                                    // FileDeleteTask's onPostExecute is what shows it.
                                    new FileDeleteTask(ThemePaths.getPatternPath() + "/" + z).execute();

                                }

                                @Override
                                public void onError(ANError anError) {
                                    // Restores the download icon so the user can try again.
                                    progressBar.setVisibility(View.GONE);
                                    downloadIcon.setVisibility(View.VISIBLE);
                                    downloading = false;
                                }
                            });
                        } else {
                            Toast.makeText(getActivity(), "No Internet..!", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onDenied(boolean b) {

                    }
                }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }
        });
    }

    @Override
    public void setupListeners() {
        // Only fetches the patterns manager; this must run before initCategorySpinner, which reads
        // categories from it.
        categoryManager = PatternsManager.getInstance(getActivity());
    }

    public final void initPatternGrid() {
        progressBar = contentView.findViewById(R.id.cpb_down);
        downloadIcon = contentView.findViewById(R.id.iv_down_patt);
        patternGrid = contentView.findViewById(R.id.gvItems);
        // The adapter keeps this same list, so selectCategory refills it in place and notifies the
        // adapter rather than making a new one.
        patternItems = new ArrayList<>();
        patternAdapter = new PatternAdapter(getActivity(), selectedPattern, patternItems);
        patternGrid.setAdapter(patternAdapter);
        patternGrid.setOnItemClickListener(new PatternClickListener());
    }

    public void initCategorySpinner() {

        categorySpinner = contentView.findViewById(R.id.spSelectedPatternCategory);

        categories = categoryManager.getPatterns();

        // Resource id 0 is passed because getView and getDropDownView both inflate their own
        // layouts and never use the default one.
        categoryAdapter = new ArrayAdapter<PatternCategory>(getActivity(), 0 , categories){
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                PatternCategory patternCategory = categories.get(position);

                // A new view is inflated for each row, ignoring convertView. The drop-down row
                // shows the category name followed by its item count in brackets.
                View view = getActivity().getLayoutInflater().inflate(R.layout.iphone_item_pattern_category_select, parent, false);
                ((TextView)view.findViewById(R.id.textView)).setText(patternCategory.getName() + " ( "+patternCategory.getItemCount()+" )");

                boolean selected;

                if (selectedCategory != null)
                    selected = selectedCategory.equals(patternCategory);

                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                PatternCategory patternCategory = categories.get(position);

                View view = getActivity().getLayoutInflater().inflate(R.layout.iphone_item_pattern_category, parent, false);
                ((TextView)view.findViewById(R.id.textView)).setText(patternCategory.getName());
                return view;
            }
        };

        categorySpinner.setOnItemSelectedListener(new CategorySelectListener());
        categorySpinner.setAdapter(categoryAdapter);
    }

    // Extracts the downloaded pattern archive into the pattern folder
    public class FileDeleteTask extends AsyncTask<Void, String, Void> {
        public String path = "";

        public FileDeleteTask(String pa) {
            this.path = pa;
        }

        /**
         * Runs on a background thread. Any exception from extraction is swallowed, so
         * onPostExecute still runs and shows the grid even if nothing was unpacked.
         */
        @Override
        public Void doInBackground(Void... params) {
            try {
                File file = new File(path);

                // A missing archive skips extraction without error.
                if (file.exists()) {

                    AppFileSystem.extractBackgroundPatterns(getActivity(), file);
                }
            } catch (Exception e) {

            }

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Back on the main thread, this ends the downloading state and replaces the progress
            // bar and icon with the grid.
            downloading = false;
            progressBar.setVisibility(View.GONE);
            patternGrid.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    public void selectCategory(PatternCategory patternCategory)
    {
        // Replaces the grid contents with this category's items. The old items are cleared first,
        // so picking the same category twice does not duplicate them.
        selectedCategory = patternCategory;
        patternItems.clear();
        patternItems.addAll(patternCategory.getItems());
        patternAdapter.notifyDataSetChanged();
    }

    public class PatternClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            PatternItem patternItem = (PatternItem) patternAdapter.getItem(i);
            // Null or unavailable items are ignored and the dialog stays open. Otherwise the
            // listener is told first, then the dialog closes.
            if (patternItem != null && patternItem.isAvailable()) {
                patternSelectedListener.onPatternSelected(patternItem);
                dismiss();
            }
        }
    }

    public class CategorySelectListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // The position indexes categories directly, which is the same list the adapter was
            // built from.
            selectCategory(categories.get(i));
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    /**
     * Grid adapter that builds one view per pattern id and returns that same view for every later
     * getView of the pattern, ignoring the recycled view passed in.
     */
    public static class PatternAdapter extends BaseAdapter {
        public Context context;
        public ArrayList<PatternItem> items;
        public LayoutInflater inflater;
        public PatternItem selectedItem;
        // Item views are kept per pattern id so icons loaded later land on the right view
        public HashMap<Long, View> viewCache = new HashMap<>();

        public PatternAdapter(Context context, PatternItem item, ArrayList<PatternItem> items) {
            this.context = context;
            this.items = items;
            this.selectedItem = item;
            this.inflater = LayoutInflater.from(context);

        }



        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            PatternItem item = (PatternItem) PatternAdapter.this.getItem(i);

            CommonUtils.logDebug("getView patternItem : " + item);

            // A cached view is returned as it is, so once its icon has loaded it stays and is not
            // loaded again when the grid scrolls back.
            if (viewCache.containsKey(item.getId())){
                view = viewCache.get(item.getId());
            }else {
                view = inflater.inflate(R.layout.iphone_item_fl_select_pattern, viewGroup, false);
                final View itemView = view;
                final PatternItem pItem = item;
                // Icon loading may finish later. The callback writes into the view captured here
                // only if this id is in the cache, and the entry is added right after loadIcon
                // returns.
                item.loadIcon(context, new FileIconLoader.FileIconLoadingListener() {
                    @Override
                    public void onFileIconLoadingComplete(Bitmap bitmap) {
                        if (viewCache.containsKey(pItem.getId())){
                            ((ImageView) itemView.findViewById(R.id.imageView)).setImageBitmap(bitmap);
                        }else {
                            CommonUtils.logDebug("onFileIconLoadingComplete  patternItem view not in cache : "+pItem);
                        }
                    }

                    @Override
                    public void onFileIconLoadingError() {

                    }
                });
                viewCache.put(item.getId(), view);
            }

            // Highlights the view of the pattern passed to newInstance. The background is only
            // ever set, never cleared, and views are kept per id, so other items keep their
            // default look.
            if (selectedItem != null){
                if (item.getId() == selectedItem.getId()){
                    view.setBackgroundColor(context.getResources().getColor(R.color.recyclerViewSelectedItemOverlay));
                }
            }

            return view;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must come before the window's content is set, so it is called right after
        // the base dialog is made and before the fragment's view is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated by the system (turned, restored) without what newInstance gave it: it closes.
        if (patternSelectedListener == null) {
            dismissAllowingStateLoss();
            return null;
        }
        createView(inflater, container);
        initViews();
        return contentView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog. Otherwise, after
        // super.onStart, the dialog's window is stretched to fill the screen in both directions.
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        }
    }

    public interface PatternSelectedListener{
        void onPatternSelected(PatternItem patternItem);
    }
}
