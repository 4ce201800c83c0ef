/*
 * Runs a full-screen dialog for picking one clip art image: a side drawer lists the categories
 * from ClipArtStore, narrowed by the search field, and the grid shows the items of the chosen
 * category. A category not yet on disk shows a download panel instead; a download runs behind a
 * progress dialog and on success loads the items, refreshes the grid and, every so many downloads,
 * schedules an interstitial ad chosen by shared preferences. Tapping a grid item opens a preview
 * overlay whose confirm button passes the category and item to the SelectionListener and closes
 * the dialog. The fragment must come from newInstance, which sets the listener and the static
 * activity, preference and ad helpers, and initViews must build the views in its fixed order
 * because later steps read fields the earlier ones fill.
 */
package app.blur;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import app.base.BaseDialogFragment;
import app.data.managers.ClipArtStore;
import app.util.CommonUtils;
import storage.AppPrefs;
import fileicon.FileIconLoader;
import fileicon.FileIconLoader.FileIconLoadingListener;

import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.models.ClipArt;
import com.zentelin.keyboard.iphonekeyboard.models.ClipArtCategory;
import com.dortalor.boilerplate.utils.FbbApi;

import preview.IconTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ClipArtSelectFragment extends BaseDialogFragment {

    /**
     * Tag whose FileIconLoader cache is cleared in onDestroy.
     */
    public static final String IMAGE_CACHE_TAG = "SelectClipArtActivity_IMAGE_CACHE_TAG";
    /**
     * Gets the confirmed choice or the cancellation; it stays null when the system rebuilds the
     * fragment, and onCreateView closes the dialog in that case.
     */
    public SelectionListener selectionListener;
    public FrameLayout navigationDrawer;
    public DrawerLayout drawerLayout;
    /**
     * Category whose items or download panel are on screen; only selectCategory assigns it, and
     * the download and confirm paths read it.
     */
    public ClipArtCategory selectedCategory;
    /**
     * Full category list from ClipArtStore, reassigned whenever the store reports fresh data.
     */
    public ArrayList<ClipArtCategory> categories;
    public EditText searchField;
    public TextView headerDisplayName;
    /**
     * Subset shown in the drawer; it is the same list object the CategoryAdapter holds, so it is
     * refilled in place and never replaced.
     */
    public ArrayList<ClipArtCategory> filteredCategories;
    public ListView categoryList;
    public CategoryAdapter categoryAdapter;
    /**
     * Created anew by each startDownload; DownloadListener updates its progress and dismisses it.
     */
    public ProgressDialog progressDialog = null;
    /**
     * These static fields are shared by every instance and overwritten by each newInstance call.
     */
    public static Activity currentActivity;
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor preferencesEditor;
    public static AdManager adManager;
    public static AppPrefs interstitialHelper;
    public ClipArtAdapter clipArtAdapter;
    /**
     * Backing list of the grid adapter; refreshClipArts clears and refills this same object.
     */
    public ArrayList<ClipArt> clipArts;
    public GridView clipArtGrid;
    /**
     * Non-null while the preview overlay is up; handleBack and the preview load callbacks test it.
     */
    public ClipArt selectedClipArt;
    public View localPreviewPanel;
    public ImageView previewImage;
    public FrameLayout itemsContainer;
    public View backButton;
    public FrameLayout downloadPanel;
    public TextView archiveSizeText;
    public TextView itemCountText;
    public FbbApi.DownloadTask downloadTask = null;
    public ImageView categoryThumbnail;
    public View downloadButton;
    public View confirmImageContainer;
    public View confirmButton;
    /**
     * Category to preselect; initViews finds it in the store list with indexOf, so it is matched
     * by equals.
     */
    public ClipArtCategory initialCategory;
    /**
     * Preview task bound to previewImage, created on first preview, cancelled before each new load
     * and released in onDestroy.
     */
    public IconTask fileIconLoader;
    /**
     * Guards setupPreviewPanel so the overlay listeners are attached only once, on the first
     * selection.
     */
    public boolean previewInitialized = false;

    /**
     * Sets fields directly instead of through arguments, so a copy rebuilt by the system lacks
     * them. The activity, preferences, editor, AdManager and AppPrefs are rebuilt on every call
     * and shared by all instances.
     */
    public static ClipArtSelectFragment newInstance(Activity activity, ClipArtCategory defaultSelectedClipArtCategory, SelectionListener selectionListener) {
        ClipArtSelectFragment fragment = new ClipArtSelectFragment();
        fragment.selectionListener = selectionListener;
        fragment.initialCategory = defaultSelectedClipArtCategory;
        currentActivity = activity;
        preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity);
        preferencesEditor = preferences.edit();
        adManager = new AdManager(currentActivity);
        interstitialHelper = new AppPrefs(currentActivity);
        return fragment;
    }

    public static AppPrefs getInterstitialHelper() {
        return interstitialHelper;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // Every view lookup in this class goes through contentView, so this must run before
        // initViews.
        contentView = inflater.inflate(R.layout.iphone_fragment_select_clip_art, container, false);
        return contentView;
    }

    /**
     * setupListeners comes first because it finds headerDisplayName, itemsContainer and
     * navigationDrawer, which the drawer listener and setupSearch use; setupSearch builds
     * categoryAdapter; the grid and download panel must exist before selectCategory fills one of
     * them.
     */
    @Override
    public void initViews() {
        setupListeners();
        setupDrawer();
        onBeforeShow();
        setupSearch();
        setupClipArtGrid();
        setupDownloadPanel();

        // The drawer starts open, and once open its listener shows the search field in place of
        // the header.
        drawerLayout.openDrawer(Gravity.LEFT);

        if (initialCategory != null) {
            int defaultSelectedClipArtCategoryIndex = -1;
            ArrayList<ClipArtCategory> clipArtCategoryList = ClipArtStore.getInstance(getActivity().getApplicationContext()).getClipArts();
            // The index found in the store list is used as an adapter position; this holds because
            // filteredCategories is still a full copy of that list with the search field empty, so
            // store index 4 is adapter item 4.
            defaultSelectedClipArtCategoryIndex = clipArtCategoryList.indexOf(initialCategory);
            // clipArts was just created empty by setupClipArtGrid, so the logged size here is 0.
            log("defaultSelectedClipArtCategory index : " + defaultSelectedClipArtCategoryIndex + " , " + clipArts.size());
            if (defaultSelectedClipArtCategoryIndex != -1) {
                selectCategory(categoryAdapter.getItem(defaultSelectedClipArtCategoryIndex));
                // If the category is not on disk yet, startDownload is posted to run 300 ms later
                // on the thread that built the view.
                // The header is switched to the category title so the preselected category is
                // named while the drawer is open.
                if (!selectedCategory.isDownloaded()) {
                    new Handler().postDelayed(new DelayedDownloadRunnable(), 300);
                }
                searchField.setVisibility(View.GONE);
                headerDisplayName.setVisibility(View.VISIBLE);
            } else {
                // indexOf gives -1 when no element equals initialCategory, so the first category
                // is shown; this assumes the store holds at least one category.
                selectCategory(categoryAdapter.getItem(0));
            }
        } else {
            selectCategory(categoryAdapter.getItem(0));
        }
        // forceRefresh is the negation of the store's static checkedFromServer flag.
        loadCategories(!ClipArtStore.checkedFromServer);
    }

    @Override
    public void onBeforeShow() {
        // The on-screen back icon goes through handleBack, the same path as the system back key in
        // onCreateDialog.
        backButton = contentView.findViewById(R.id.imgBackButton);
        backButton.setClickable(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleBack();
            }
        });
    }

    @Override
    public void setupListeners() {
        headerDisplayName = (TextView) contentView.findViewById(R.id.tvHeaderDisplayName);
        itemsContainer = (FrameLayout) contentView.findViewById(R.id.flCategoryItemsContainer);
        navigationDrawer = (FrameLayout) contentView.findViewById(R.id.flNavigationDrawer);
        confirmImageContainer = contentView.findViewById(R.id.llConfirmImageContainer);
        // The preview overlay stays hidden until a grid item is tapped.
        confirmImageContainer.setVisibility(View.GONE);
    }

    /**
     * Reads the category list from the store synchronously and starts the drawer with all of it
     * until text is typed.
     */
    public final void setupSearch() {
        searchField = (EditText) contentView.findViewById(R.id.etSearchTerm);
        searchField.addTextChangedListener(new SearchTextWatcher());
        searchField.setTypeface(AppUtils.loadAppTypeface(getContext()));

        categories = ClipArtStore.getInstance(getActivity().getApplicationContext()).getClipArts();
        filteredCategories = new ArrayList<>();
        filteredCategories.addAll(categories);
        categoryList = (ListView) navigationDrawer.findViewById(R.id.lvClipArtCategories);
        categoryList.setOnItemClickListener(new CategoryClickListener());
        categoryAdapter = new CategoryAdapter(getActivity(), filteredCategories);
        categoryList.setAdapter(categoryAdapter);
    }

    public final void setupClipArtGrid() {
        clipArts = new ArrayList<>();
        clipArtGrid = (GridView) contentView.findViewById(R.id.gvClipArts);
        clipArtGrid.setOnItemClickListener(new ClipArtClickListener());
        clipArtAdapter = new ClipArtAdapter(getActivity(), clipArts);
        clipArtGrid.setAdapter(clipArtAdapter);
    }

    /**
     * Called lazily from showSelectedPreview, so these views are looked up only when a first item
     * is tapped.
     */
    public final void setupPreviewPanel() {
        confirmButton = confirmImageContainer.findViewById(R.id.llConfirmImageButton);
        localPreviewPanel = contentView.findViewById(R.id.localPreviewPanel);
        previewImage = (ImageView) localPreviewPanel.findViewById(R.id.imgLocalZoomablePreviewCustomIcon);

        confirmImageContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An ACTION_UP reaching the overlay clears the selection and hides it; returning
                // false leaves the event to the view's normal handling.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        hidePreview();
                        break;
                }
                return false;
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmSelection();
            }
        });
    }

    /**
     * Hidden at first; selectCategory shows it for categories that are not on disk.
     */
    public final void setupDownloadPanel() {
        downloadPanel = (FrameLayout) contentView.findViewById(R.id.llDownloadClipArtCategory);
        itemCountText = (TextView) downloadPanel.findViewById(R.id.tvNumberOfItemsInArchiveFile);
        archiveSizeText = (TextView) downloadPanel.findViewById(R.id.tvSizeOfArchiveFile);
        categoryThumbnail = (ImageView) downloadPanel.findViewById(R.id.imgBackgroundCategoryThumbnail);
        downloadButton = downloadPanel.findViewById(R.id.llDownloadArchiveFileButton);
        downloadButton.setOnClickListener(new DownloadClickListener());
        hideDownloadPanel();
    }

    public final void hideDownloadPanel() {
        downloadPanel.setVisibility(View.GONE);
    }

    public void setupDrawer() {
        // The content slides by up to 100 dp while the drawer moves: if this gives 200 px on a
        // density-2 screen, a slideOffset of 0.5 shifts it 100 px.
        final int drawerWidth = CommonUtils.dpToPx(getActivity(), 100.0F);
        drawerLayout = (DrawerLayout) contentView.findViewById(R.id.dlMain);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                itemsContainer.setTranslationX(drawerWidth * slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                searchField.setVisibility(View.VISIBLE);
                headerDisplayName.setVisibility(View.GONE);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Put back to 0 so the content sits flush whatever the last slide offset was.
                itemsContainer.setTranslationX(0);
                searchField.setVisibility(View.GONE);
                headerDisplayName.setVisibility(View.VISIBLE);
                // Hiding the keyboard is best effort; any exception, such as getActivity returning
                // null after detach, is swallowed.
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                } catch (Exception e) {
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    /**
     * The callback reloads the list from the store instead of using its argument, then re-applies
     * the current search text so the drawer keeps its filter; prevCount only feeds the log.
     */
    public void loadCategories(boolean forceRefresh) {
        final ClipArtStore clipArtStore = ClipArtStore.getInstance(getActivity().getApplicationContext());
        final int prevCount = clipArtStore.getClipArts().size();
        clipArtStore.getLatestClipArts(forceRefresh, new ClipArtStore.ClipArtListener() {
            @Override
            public void onClipArtsLoaded(ArrayList<ClipArtCategory> list) {
                log("onGetAllClipArtsDataSuccessful (" + prevCount + ") : " + list + " : " + list.size());

                categories = clipArtStore.getClipArts();
                filterCategories(searchField.getText().toString());
            }

            @Override
            public void onClipArtsFailed(String s) {
                log("onGetAllClipArtsDataError : " + s);
            }
        });
    }

    /**
     * Matches the text case-insensitively anywhere in the title: "ani" keeps "Funny Animals" and
     * drops "Cars"; null or empty text shows everything. The adapter is notified after either
     * branch.
     */
    public final void filterCategories(String string) {
        if (TextUtils.isEmpty(string)) {
            filteredCategories.clear();
            filteredCategories.addAll(categories);
        } else {
            String filter = string.toString().toLowerCase();
            filteredCategories.clear();
            for (ClipArtCategory category : categories) {
                if (category.getTitle().toLowerCase().contains(filter)) {
                    filteredCategories.add(category);
                }
            }
        }
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Back works in layers: it closes the drawer first, then the preview, and only at the last
     * layer reports a cancellation and dismisses.
     */
    public void handleBack() {
        if (drawerLayout.isDrawerOpen(navigationDrawer)) {
            drawerLayout.closeDrawers();
        } else if (selectedClipArt != null) {
            hidePreview();
        } else {
            selectionListener.onSelectionCancelled();
            dismiss();
        }
    }

    @Override
    @SuppressLint("ResourceType")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An anonymous subclass so the system back key goes through handleBack instead of closing
        // the dialog at once.
        Dialog settings = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                handleBack();
            }
        };
        // requestFeature must run before the dialog's content is set, which is why it happens
        // while the dialog is being built.
        settings.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        settings.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return settings;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated by the system (turned, restored) without what newInstance gave it: it closes.
        if (selectionListener == null) {
            dismissAllowingStateLoss();
            return null;
        }
        createView(inflater, container);
        initViews();
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the preview task and clears the icon cache kept under IMAGE_CACHE_TAG.
        if (fileIconLoader != null) {
            fileIconLoader.release();
            fileIconLoader = null;
        }
        FileIconLoader.clearCache(IMAGE_CACHE_TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        log("On Pause Called : " + selectedClipArt);
    }

    @Override
    public void onResume() {
        super.onResume();
        log("On Resume Called : " + selectedClipArt);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart, so it can be stretched to fill the screen here.
        final Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }

    }

    /**
     * Clearing selectedClipArt also makes pending preview load callbacks drop their result and
     * makes the next back press dismiss.
     */
    public void hidePreview() {
        selectedClipArt = null;
        confirmImageContainer.setVisibility(View.GONE);
    }

    public interface SelectionListener {
        void onClipArtSelected(ClipArtCategory category, ClipArt clipArt);

        void onSelectionCancelled();
    }

    public class CategoryClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Runs before selectCategory, so selectedCategory still holds the previous choice and
            // both rows are found by title in the adapter's row cache.
            categoryAdapter.highlightSelected(categoryAdapter.getItem(position), selectedCategory);
            selectCategory(categoryAdapter.getItem(position));
            drawerLayout.closeDrawers();
        }
    }

    /**
     * For a downloaded category the grid is refilled and the panel hidden; otherwise the panel
     * shows size and count while the grid list is left as it was. The header title follows the
     * selection either way.
     */
    public final void selectCategory(ClipArtCategory category) {
        selectedCategory = category;
        if (category.isDownloaded()) {
            refreshClipArts();
            hideDownloadPanel();
        } else {
            showCategoryDetails();
        }
        headerDisplayName.setText(selectedCategory.getTitle());
    }

    public final void refreshClipArts() {
        clipArts.clear();
        clipArts.addAll(selectedCategory.getItems());
        clipArtAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the panel from the category's own metadata, so it works before anything is downloaded.
     */
    public final void showCategoryDetails() {
        archiveSizeText.setText(CommonUtils.formatFileSize(selectedCategory.getSizeInBytes()));
        itemCountText.setText(selectedCategory.getItemCount() + " Items ");

        // Uses the category icon if its file is already on disk, else a plain placeholder
        // drawable.
        if (selectedCategory.getIconFile().exists()) {
            categoryThumbnail.setImageBitmap(selectedCategory.getThumbnail(getActivity()));
        } else {
            categoryThumbnail.setImageResource(R.drawable.oval_white);
        }

        downloadPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Re-filters the drawer on every change of the search text.
     */
    public class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            filterCategories(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Builds one row per category title and keeps it in itemViews; getView ignores the recycled
     * view and returns the cached row, so a row keeps its badge and background across scrolling
     * and can be reached by title. Categories sharing a title share one row.
     */
    public static class CategoryAdapter extends ArrayAdapter<ClipArtCategory> {
        public HashMap<String, View> itemViews = new HashMap<>();
        public Context context;
        public ArrayList<ClipArtCategory> categories;
        public LayoutInflater inflater;

        public CategoryAdapter(Context context, ArrayList<ClipArtCategory> categories) {
            // Passes no list to the superclass; getItem and getCount read the caller's list, so
            // changes to it appear after notifyDataSetChanged.
            super(context, 0);
            this.context = context;
            this.categories = categories;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public ClipArtCategory getItem(int position) {
            return categories.get(position);
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Hides the "not downloaded" badge only on a row already built; a row built later reads
         * isDownloaded itself.
         */
        public void markDownloaded(final ClipArtCategory selectedCategory) {
            if (itemViews.containsKey(selectedCategory.getTitle())) {
                itemViews.get(selectedCategory.getTitle()).findViewById(R.id.llNotYetDownloaded).setVisibility(View.GONE);
            }
        }

        public void highlightSelected(ClipArtCategory category, ClipArtCategory selectedCategory) {
            if (selectedCategory != null) {
                itemViews.get(selectedCategory.getTitle()).setBackgroundColor(context.getResources().getColor(R.color.top_color));
            }
            itemViews.get(category.getTitle()).setBackgroundColor(context.getResources().getColor(R.color.top_color));
        }

        @Override
        public View getView(int position, final View view, ViewGroup container) {
            final ClipArtCategory item = getItem(position);
            if (itemViews.containsKey(item.getTitle())) {
                return itemViews.get(item.getTitle());
            }
            final View itemView = inflater.inflate(R.layout.iphone_item_ll_clip_art_category, container, false);
            TextView title = (TextView) itemView.findViewById(R.id.tvDisplayName);
            TextView itemCount = (TextView) itemView.findViewById(R.id.tvNumberOfItems);
            title.setText(item.getTitle());
            itemCount.setText(item.getItemCount() + " Items");
            if (item.isDownloaded()) {
                itemView.findViewById(R.id.llNotYetDownloaded).setVisibility(View.GONE);
            } else {
                itemView.findViewById(R.id.llNotYetDownloaded).setVisibility(View.VISIBLE);
                ((TextView) itemView.findViewById(R.id.tvSizeOfArchiveFile)).setText(CommonUtils.formatFileSize(item.getSizeInBytes()));
            }
            itemViews.put(item.getTitle(), itemView);

            // The thumbnail loads asynchronously into the captured row; on error the row keeps its
            // layout's default image.
            item.loadThumbnailAsync(context, new FileIconLoadingListener() {

                @Override
                public void onFileIconLoadingComplete(Bitmap iconBitmap) {
                    ((ImageView) itemView.findViewById(R.id.imgIcon)).setImageBitmap(iconBitmap);
                }

                @Override
                public void onFileIconLoadingError() {
                }
            });
            return itemView;
        }
    }

    public class ClipArtClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectClipArt(clipArtAdapter.getItem(position));
        }
    }

    /**
     * Records the choice before the preview reads it in showSelectedPreview.
     */
    public final void selectClipArt(ClipArt clipArt) {
        selectedClipArt = clipArt;
        showSelectedPreview();
    }

    public void showSelectedPreview() {
        if (!previewInitialized) {
            setupPreviewPanel();
            previewInitialized = true;
        }
        loadPreviewIcon(selectedClipArt.getFile());
        confirmImageContainer.setVisibility(View.VISIBLE);
    }

    public final void loadPreviewIcon(File file) {
        // The image is cleared first so the previous item's bitmap never shows while the new one
        // loads.
        previewImage.setImageBitmap(null);
        if (fileIconLoader != null) {
            fileIconLoader.cancel();
        } else {
            fileIconLoader = new IconTask(previewImage);
        }
        // This local variable has the same name as the field, so the callbacks reach the field
        // through ClipArtSelectFragment.this; they drop the result once the preview is hidden or
        // the activity is gone.
        FileIconLoader fileIconLoader = new FileIconLoader(getActivity(), file, new FileIconLoadingListener() {
            @Override
            public void onFileIconLoadingComplete(Bitmap iconBitmap) {
                if (selectedClipArt != null && !isActivityGone()) {
                    previewImage.setImageBitmap(iconBitmap);
                    ClipArtSelectFragment.this.fileIconLoader.cancel();
                }
            }

            @Override
            public void onFileIconLoadingError() {
                if (selectedClipArt != null && !isActivityGone()) {
                    ClipArtSelectFragment.this.fileIconLoader.cancel();
                }
            }
        }, true, FileIconLoader.IconSize.SIZE_512);
        // Starts the load on the default executor with no arguments; the file and size were given
        // to the constructor.
        fileIconLoader.executeOnDefault(new String[0]);
    }

    /**
     * Caches rows by the item's absolute file path; rows from earlier categories stay in the map
     * while the list is refilled for a new one.
     */
    public static class ClipArtAdapter extends ArrayAdapter<ClipArt> {
        public HashMap<String, View> itemViews = new HashMap<>();
        public Context context;
        public ArrayList<ClipArt> clipArts;
        public LayoutInflater inflater;

        public ClipArtAdapter(Context context, ArrayList<ClipArt> clipArts) {
            super(context, 0);
            this.context = context;
            this.clipArts = clipArts;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public ClipArt getItem(int position) {
            return clipArts.get(position);
        }

        @Override
        public int getCount() {
            return clipArts.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup container) {
            final ClipArt item = getItem(position);
            final File file = item.getFile();
            if (itemViews.containsKey(file.getAbsolutePath())) {
                return itemViews.get(file.getAbsolutePath());
            }
            final View itemView = inflater.inflate(R.layout.iphone_item_ll_clip_art, container, false);

            // Grid cells load a 256-size icon asynchronously into the captured row.
            item.loadIconAsync(context, FileIconLoader.IconSize.SIZE_256, new FileIconLoadingListener() {

                @Override
                public void onFileIconLoadingComplete(Bitmap iconBitmap) {
                    ((ImageView) itemView.findViewById(R.id.imageView)).setImageBitmap(iconBitmap);
                }

                @Override
                public void onFileIconLoadingError() {
                }
            });
            return itemView;
        }
    }

    /**
     * Creates the category directory first, then a progress dialog that cannot be cancelled, so it
     * stays until DownloadListener dismisses it. The 156-size icon is decoded from disk on this
     * thread when present.
     */
    public final void startDownload() {
        selectedCategory.getDirectory().mkdirs();
        progressDialog = new ProgressDialog(getActivity(), R.style.MyAlertDialogStyle);
        progressDialog.setTitle("Downloading...");
        progressDialog.setMessage("Downloading " + selectedCategory.getTitle());
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setProgress(1);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        if (selectedCategory.getIconFile().exists()) {
            progressDialog.setIcon(new BitmapDrawable(getResources(), FileIconLoader.loadFileIconSized(getActivity(), selectedCategory.getIconFile(), true, FileIconLoader.IconSize.SIZE_156)));
        } else {
            progressDialog.setIcon(R.drawable.stk_edit_download);
        }
        progressDialog.show();

        downloadTask = selectedCategory.download(new DownloadListener());
    }

    public class DownloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Shows a toast instead of starting a download when no network is available.
            if (AppUtils.isNetworkAvailable(getContext())) {
                startDownload();
            } else {
                Toast.makeText(getContext(), "No Internet..!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Each callback first checks isActivityGone so the dialog and lists are not touched after the
     * host is gone.
     */
    public class DownloadListener implements ClipArtCategory.ClipArtDownloadCallback {
        @Override
        public void onProgress(int progress) {
            if (!isActivityGone()) {
                progressDialog.setProgress(progress);
            }
        }

        @Override
        public void onSuccess() {
            if (!isActivityGone()) {
                // Items are loaded before selectCategory so refreshClipArts finds them;
                // selectCategory takes the downloaded branch if isDownloaded now reports true, and
                // markDownloaded hides the row badge.
                selectedCategory.loadItems();
                categoryAdapter.markDownloaded(selectedCategory);
                selectCategory(selectedCategory);
                progressDialog.dismiss();

                // The ad shows when the running total is a multiple of the click count, checked
                // before the increment: with a count of 3 the ad runs at totals 0, 3, 6, so on the
                // 1st, 4th and 7th download.
                if (getInterstitialHelper().getTotalClickCount() % getInterstitialHelper().getClickCount() == 0) {
                    showInterstitialAd();
                    applyAdPreferenceNow();
                }
                getInterstitialHelper().incrementTotalClickCount();
            }
        }

        @Override
        public void onError(String error) {
            if (!isActivityGone()) {
                log("onDownloadFailed : " + error);
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The "DownloadStiDataFull" value picks the network; "ad-adx" alternates using a flag that
     * defaults to true: the first call shows AdMob and stores false, the next shows AdX and stores
     * true. Any other value does nothing.
     */
    public final void applyAdPreferenceNow() {
        if (preferences.getString("DownloadStiDataFull", "none").equals("admob")) {
            adManager.postAdmobFullShow();
        } else if (preferences.getString("DownloadStiDataFull", "none").equals("adx")) {
            adManager.postAdxFullShow();
        } else if (preferences.getString("DownloadStiDataFull", "none").equals("ad-adx")) {
            // alternate between the two networks on each call
            if (preferences.getBoolean("DownloadStiDataFullAds", true)) {
                preferencesEditor.putBoolean("DownloadStiDataFullAds", false);
                adManager.postAdmobFullShow();
            } else {
                preferencesEditor.putBoolean("DownloadStiDataFullAds", true);
                adManager.postAdxFullShow();
            }
            preferencesEditor.commit();
            preferencesEditor.apply();
        }
    }

    /**
     * Reads selectedCategory when it runs, so it downloads whatever is selected when the delay
     * ends.
     */
    public class DelayedDownloadRunnable implements Runnable {
        @Override
        public void run() {
            startDownload();
        }
    }

    /**
     * Uses the same preference as applyAdPreferenceNow; "ad-adx" schedules both networks, and the
     * static activity is passed for both arguments.
     */
    public final void showInterstitialAd() {
        if (preferences.getString("DownloadStiDataFull", "none").equals("admob")) {
            adManager.scheduleAdmobFull(currentActivity, currentActivity);
        } else if (preferences.getString("DownloadStiDataFull", "none").equals("adx")) {
            adManager.scheduleAdxFull(currentActivity, currentActivity);
        } else if (preferences.getString("DownloadStiDataFull", "none").equals("ad-adx")) {
            adManager.scheduleAdmobFull(currentActivity, currentActivity);
            adManager.scheduleAdxFull(currentActivity, currentActivity);
        }
    }

    /**
     * Reachable only from the preview's confirm button, so selectedClipArt is set; the listener is
     * told before the dialog closes.
     */
    public void confirmSelection() {
        log("returnSelectedItemToCaller : " + selectedCategory + " , " + selectedClipArt);
        selectionListener.onClipArtSelected(selectedCategory, selectedClipArt);
        dismiss();
    }

}
