/*
 * Shows wallpaper categories as a grid of thumbnail cards and, when a card is tapped and storage
 * permission is granted, opens a dialog listing that category's items in a three-column grid
 * backed by WallpaperAdapter2. From there startDownload fetches an item's image and thumbnail with
 * DownloadTask. DownloadCallback then moves the progress ring and either marks the item local or
 * deletes the partial files, and it clears the in-progress markers kept in SharedPreferences.
 * Dialog setup writes the outer adapter's shared view fields (progress overlay, ring and inner
 * adapter), which startDownload and the callback later read, so the dialog has to be built first.
 * Every download that ends, whether it succeeds or fails, advances a click counter that decides
 * when a full-screen ad is shown.
 */
package app.adapters;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneCustomTextViewMainTitle;
import com.zentelin.keyboard.iphonekeyboard.helper.DownloadTask;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneWallPCategory;
import com.zentelin.keyboard.iphonekeyboard.other.AdPositions;
import com.telvavo.PermissionHelper;
import storage.AppPrefs;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FreeWallpaperList extends RecyclerView.Adapter<FreeWallpaperList.CategoryViewHolder> {
    public int lastPosition;

    /**
     * Points at the most recently constructed adapter; each constructor call overwrites it.
     */
    public static FreeWallpaperList instance;

    public String thumbnailName = null;
    public String wallpaperUrl;
    /**
     * Stays null until the first remote download starts, and onFinished skips file deletion while
     * it is null.
     */
    public String downloadFolder = null;
    public CircleProgressBar circleProgress;
    public RelativeLayout progressLayout;
    public IPhoneWallPCategory selectedCategory;
    public ProgressDialog deleteDialog;

    public DownloadTask downloadTask;
    /**
     * isDownloading decides whether the close button and back key cancel the task or dismiss the
     * dialog; downloadStarted is set and cleared alongside it.
     */
    public boolean isDownloading = false;
    public boolean downloadStarted = false;
    /**
     * Positions saved by startDownload so that onFinished can find the same item again.
     */
    public int categoryIndex;
    public int itemIndex;
    public AdManager adHelper;
    public AppPrefs adCounter;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public final Activity activity;
    public List<IPhoneWallPCategory> categories;
    public WallpaperAdapter2 innerAdapter;
    public ImageView closeView;
    public GridLayoutManager gridLayout;
    public RecyclerView recyclerView;

    /**
     * Copies the category list so later edits by the caller do not change what the adapter shows,
     * and creates the one editor that every preference write in this class reuses.
     */
    public FreeWallpaperList(Activity wallpaper_category_activity, List<IPhoneWallPCategory> wallpaperCategories, SharedPreferences shared) {
        instance = this;
        this.activity = wallpaper_category_activity;
        categories = new ArrayList<>(wallpaperCategories);
        this.prefs = shared;
        this.prefsEditor = shared.edit();
        AppUtils.updateScreenSize(wallpaper_category_activity);

        adHelper = new AdManager(wallpaper_category_activity);
        adCounter = new AppPrefs(wallpaper_category_activity);
    }


    /**
     * Static route to advanceAdCounter, which DownloadCallback calls after each download ends.
     */
    public static void advanceAds(FreeWallpaperList wallpaper_category_adapter) {
        wallpaper_category_adapter.advanceAdCounter();
    }


    public void updateCategories(List<IPhoneWallPCategory> wallpaperCategories) {
        // Copies the list before posting, so the runnable works on a snapshot taken at call time.
        final List<IPhoneWallPCategory> newCategories = new ArrayList<>(wallpaperCategories);
        // The list change and its notification are posted to the UI thread, so this method can be
        // called from any thread.
        activity.runOnUiThread(new Runnable() {  @Override public void run() {categories.clear(); categories.addAll(newCategories); notifyDataSetChanged(); }});
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Shows an ad when the running total is a multiple of the stored interval, then increments the
     * total, so the check sees the value from before this event: with an interval of 3 and totals
     * 0, 1, 2 and 3, ads appear on the first and fourth events.
     */
    public final void advanceAdCounter() {
        if (adCounter.getTotalClickCount() % adCounter.getClickCount() == 0) {
            showInterstitialAd();
        }
        adCounter.incrementTotalClickCount();
    }

    /**
     * Deletes the named files from one folder off the UI thread while a progress dialog is shown;
     * each name is appended directly to folderPath, so the folder must end with a separator, as
     * downloadFolder does.
     */
    public class DeleteFilesTask extends AsyncTask<Void, Void, Void> {
        public String folderPath;
        public String[] fileNames;

        public DeleteFilesTask(String folderPath, String[] fileNames) {
            this.folderPath = folderPath;
            this.fileNames = fileNames;
        }

        @Override
        public Void doInBackground(Void... params) {
            // Any exception ends the loop and leaves the later files in place; it is swallowed so
            // that onPostExecute still runs and dismisses the dialog.
            try {
                int i = 0;
                while (i < this.fileNames.length) {
                    if (new File(this.folderPath + this.fileNames[i]).exists()) {
                        new File(this.folderPath + this.fileNames[i]).delete();
                    }
                    i++;
                }
            } catch (Exception ignored) {
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (FreeWallpaperList.this.deleteDialog != null) {
                    FreeWallpaperList.this.deleteDialog.dismiss();
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                // Stored on the outer adapter so onPostExecute can dismiss it; if creation fails,
                // deleteDialog keeps whatever value it had before.
                FreeWallpaperList.this.deleteDialog = new ProgressDialog(FreeWallpaperList.this.activity, 3);
                FreeWallpaperList.this.deleteDialog.setMessage("Delete Files!");
                FreeWallpaperList.this.deleteDialog.show();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Downloads the item at itemPosition of the category at categoryPosition. circleProgress and
     * progressLayout must already have been set by showDownloadDialog; any exception, including
     * their absence, is caught and AppUtils.init runs instead.
     */
    public void startDownload(int categoryPosition, int itemPosition) {
        try {
            com.zentelin.keyboard.iphonekeyboard.helper.AppUtils.initWallpaperPrefs(activity, prefs);


                // The category comes from the static getGifCategory lookup, not from this
                // adapter's categories list, and onFinished repeats that lookup with the saved
                // indices.
                this.selectedCategory = IPhoneWallPCategory.getGifCategory(categoryPosition);
                this.wallpaperUrl = this.selectedCategory.getItem(itemPosition).getPath();
                // Only a resolved path containing http is downloaded; any other path falls through
                // to the error toast.
                if (AppUtils.getPremiumFilePath(this.wallpaperUrl,prefs).contains("http")) {
                    this.downloadFolder = prefs.getString("WallaperDataPath", "") + "/";
                    List urls = new ArrayList();
                    String url = this.wallpaperUrl;
                    // The thumbnail name is cut after the last dot, every dot is turned into l,
                    // and .jpg is appended: wall01.gif gives wall01., then wall01l, then
                    // wall01l.jpg; a.b.gif gives albl.jpg; a name with no dot gives just .jpg.
                    String thumbName = url.substring(0, url.lastIndexOf(".") + 1).replace(".", "l") + ".jpg";
                    this.thumbnailName = thumbName;
                    // The image URL is queued first and the thumbnail second, both under the
                    // Wallpaper folder of the stored download base.
                    urls.add(prefs.getString("mydownloadpath", null) + "Wallpaper/" + AppUtils.premiumPathPrefix + this.wallpaperUrl);
                    urls.add(prefs.getString("mydownloadpath", null) + "Wallpaper/" + AppUtils.premiumPathPrefix + thumbName);
                    this.circleProgress.setProgress(0);
                    this.circleProgress.setMax(100);
                    this.progressLayout.setVisibility(View.VISIBLE);
                    showAd();
                    DownloadCallback downloadCallback = new DownloadCallback(thumbName, this.wallpaperUrl);
                    // Files are written to the same WallaperDataPath folder that downloadFolder
                    // holds, which is where DeleteFilesTask looks when a download fails.
                    this.downloadTask = new DownloadTask(this.activity, downloadCallback, prefs, prefs.getString("WallaperDataPath", "") + "/");
                    this.downloadTask.execute(urls);
                    this.downloadStarted = true;
                    this.categoryIndex = categoryPosition;
                    this.itemIndex = itemPosition;
                    // These keys mark a download in progress; onFinished reads images back to
                    // build the local path and then clears all three keys.
                    this.prefsEditor.putString("thumbname", thumbName);
                    this.prefsEditor.putString("images", this.wallpaperUrl);
                    this.prefsEditor.putBoolean("isStart", true);
                    this.prefsEditor.commit();
                    this.isDownloading = true;


            } else {
                Toast.makeText(this.activity, "Something Went to Wrong!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            AppUtils.init(activity);
        }
    }

    /**
     * Receives progress and completion from DownloadTask and keeps its own copies of the two file
     * names, so a failure deletes exactly the files this download started.
     */
    public class DownloadCallback implements DownloadTask.DownloadListener {
        public String thumbnailName;
        public String imageName;

        public DownloadCallback(String thumbName, String imageName) {
            this.thumbnailName = thumbName;
            this.imageName = imageName;
        }

        @Override
    public void onProgress(int progress) {
        // Reads the shared field at call time, so progress goes to the ring created by the latest
        // dialog, and nothing happens if there is none.
        CircleProgressBar iPhoneCircleProgress = circleProgress;
        if (iPhoneCircleProgress != null) {
            iPhoneCircleProgress.setProgress(progress);
        }
    }

        @Override
    public void onFinished(boolean success) {
        // A missing or disconnected network counts as failure even when success is true, so in
        // that case the downloaded files are deleted too.
        if (!AdPositions.getInstance(activity).isNetworkAvailable(activity) || !AdPositions.getInstance(activity).isNetworkConnected(activity) || !success) {
            // Failed or cancelled: remove the partly downloaded files
            String[] fileNames = {this.thumbnailName, this.imageName};
            if (downloadFolder != null) {
                new DeleteFilesTask(downloadFolder, fileNames).execute(new Void[0]);
            }
            if (progressLayout != null) {
                progressLayout.setVisibility(View.GONE);
            }
            isDownloading = false;
            downloadStarted = false;
            prefsEditor.putBoolean("isStart", false);
            prefsEditor.putString("thumbname", "");
            prefsEditor.putString("images", "");
            prefsEditor.commit();
            Toast.makeText(activity, "Sorry! You Cancel Download or Internet Disconnected!", Toast.LENGTH_SHORT)
             .show();
            advanceAds(FreeWallpaperList.this);
            return;
        }
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
        if (success) {
            IPhoneWallPCategory category = IPhoneWallPCategory.getGifCategory(categoryIndex);
            // The new path is built from the images key before that key is cleared below, so this
            // step must stay ahead of the reset.
            category.getItem(itemIndex).setPath(prefs.getString("WallaperDataPath",null) + "/" + prefs.getString("images", ""));
            category.getItem(itemIndex).setLocal(true);
            category.getItem(itemIndex).setFavorite(false);
            // Posted to the UI thread so the inner grid redraws the item with its new local path.
            activity.runOnUiThread(new Runnable() {  @Override public void run() {innerAdapter.notifyDataSetChanged(); }});
        }
        downloadStarted = false;
        prefsEditor.putBoolean("isStart", false);
        prefsEditor.putString("thumbname", "");
        prefsEditor.putString("images", "");
        prefsEditor.commit();
        isDownloading = false;
        Toast.makeText(activity, "Wallpaper Download Successfully!", Toast.LENGTH_SHORT)
                .show();
        advanceAds(FreeWallpaperList.this);
    }
}


    /**
     * Arms the full-screen ad loaders chosen by VideoWallpaperFull: one loader for either
     * single-network value, both for ad-adx, and none for any other value, including the default
     * none.
     */
    public final void showAd() {
        if (prefs.getString("VideoWallpaperFull", "none").equals("admob")) {
            adHelper.scheduleAdmobFull(activity, activity);
        } else if (prefs.getString("VideoWallpaperFull", "none").equals("adx")) {
            adHelper.scheduleAdxFull(activity, activity);
        } else if (prefs.getString("VideoWallpaperFull", "none").equals("ad-adx")) {
            adHelper.scheduleAdmobFull(activity, activity);
            adHelper.scheduleAdxFull(activity, activity);
        }
    }

    /**
     * Shows the ad that showAd prepared for the same preference value; any unrecognised value
     * shows nothing.
     */
    public final void showInterstitialAd() {
        if (prefs.getString("VideoWallpaperFull", "none").equals("admob")) {
             adHelper.postAdmobFullShow();
        } else if (prefs.getString("VideoWallpaperFull", "none").equals("adx")) {
             adHelper.postAdxFullShow();
        } else if (prefs.getString("VideoWallpaperFull", "none").equals("ad-adx")) {
            // Alternate between the two ad networks
            if (prefs.getBoolean("VideoWallpaperFullAds", true)) {
                // The flag defaults to true, so the first mixed-mode call shows the first network
                // and stores false, and the next call shows the second network and stores true.
                prefsEditor.putBoolean("VideoWallpaperFullAds", false);
                adHelper.postAdmobFullShow();
            } else {
                prefsEditor.putBoolean("VideoWallpaperFullAds", true);
                adHelper.postAdxFullShow();
            }
            prefsEditor.commit();
            prefsEditor.apply();
        }
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder categoryViewHolder, int i) {
        try {
            IPhoneWallPCategory category = categories.get(i);
            // Failures while resolving or loading the icon are caught, and AppUtils.init runs
            // instead of binding position and category.
            categoryViewHolder.loadThumbnail((category.getIconUrl().endsWith(".gif") || category.getIconUrl().endsWith(".jpg") || category.getIconUrl().endsWith(".jpeg") || category.getIconUrl().endsWith(".png")) ? AppUtils.getPremiumFilePath(category.getIconUrl(),prefs) : AppUtils.getPremiumFileLocation(category.getIconUrl(),prefs));
            categoryViewHolder.setPosition(i);
            categoryViewHolder.setCategory(category);
        } catch (Exception e) {
            AppUtils.init(activity);
        }
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new CategoryViewHolder(LayoutInflater.from(activity).inflate(R.layout.iphone_recyclerview_wall_cat, viewGroup, false),activity);
    }

    /**
     * Holds one category card. position and category are refreshed on every bind and the dialog
     * reads position when it opens, so a recycled holder opens the category it currently shows.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder  {

        public AppCompatActivity activity=null;
        public ImageView imageView=null;
        public CardView cardView;
        public int position;
        public IPhoneWallPCategory category;

        public CategoryViewHolder(View view,Context activity) {
            super(view);
            try{
                imageView = view.findViewById(R.id.imageView);
                cardView = view.findViewById(R.id.cardview);
                // The cast needs an AppCompatActivity; any other Context throws into the catch,
                // which leaves both the click listener and the card size unset.
                this.activity=(AppCompatActivity)activity;

                view.setOnClickListener(new ItemClickListener());
                // The card is half the screen width wide and 80 pixels shorter than that, so with
                // a screenWidth of 1080 it is 540 by 460.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.screenWidth / 2, (AppUtils.screenWidth / 2) - 80);
                cardView.setLayoutParams(layoutParams);

            }catch (Exception e){
                AppUtils.init(activity);
            }
         }

        public void setPosition(int position) { this.position = position; }

        public void setCategory(IPhoneWallPCategory category) { this.category = category; }

        public void loadThumbnail(String thumbnailPath) {
            Glide.with(this.activity).load(thumbnailPath).apply(RequestOptions.placeholderOf(R.color.led_theme_placeholder)).into(imageView);
        }

        /**
         * Asks for storage write permission on each tap and opens the download dialog only once it
         * is granted; a denial does nothing.
         */
        public class ItemClickListener implements View.OnClickListener {
            ItemClickListener() {
            }

            /**
             * Static entry point that the permission callback calls with the enclosing listener.
             */
            public static void openDialog(ItemClickListener listener) {
                listener.showDownloadDialog();
            }

            @Override
    public void onClick(View view) {
        PermissionHelper.requestPermissions(0, activity, new PermissionHelper.PermissionCallback() {
      @Override public void onGranted() {
          openDialog(ItemClickListener.this);
      }
      
 
      @Override public void onDenied(boolean permanentlyDenied) {
         
      }
  }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

            /**
             * Builds the category dialog and points the outer adapter's closeView, progressLayout,
             * circleProgress, recyclerView, gridLayout and innerAdapter at the new views,
             * replacing any left from an earlier dialog.
             */
            @SuppressLint("WrongConstant")
            public final void showDownloadDialog() {
                Dialog dialog;
                try {
                    dialog = new Dialog(CategoryViewHolder.getActivity(CategoryViewHolder.this));
                    // Feature 1 is Window.FEATURE_NO_TITLE, so the dialog has no title bar.
                    dialog.requestWindowFeature(1);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(CategoryViewHolder.getActivity(CategoryViewHolder.this).getResources().getColor(R.color.transparent)));
                    dialog.setCancelable(true);
                    final View inflate = CategoryViewHolder.getActivity(CategoryViewHolder.this).getLayoutInflater().inflate(R.layout.iphone_activity_wall_pgallery, null, false);
                    dialog.setContentView(inflate);
                    // This later call overrides setCancelable(true) above, so only the close
                    // button and the key listener can dismiss the dialog.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);

                    closeView = inflate.findViewById(R.id.iv_close);
                    closeView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            // While a download runs, the first tap only cancels the task and
                            // clears the flag; a second tap closes the dialog.
                            if (!isDownloading) {
                                dialog.dismiss();
                                return;
                            }
                            downloadTask.cancel(true);
                            isDownloading = false;
                        }
                    });
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                            // Keycode 4 is the back key, which behaves like the close button;
                            // every other key is consumed and ignored.
                            if (i != 4) {
                                return true;
                            }
                            if (!isDownloading) {
                                dialog.dismiss();
                                return true;
                            }
                            downloadTask.cancel(true);
                            isDownloading = false;
                            return true;
                        }
                    });
                    // Uses the same static lookup as startDownload, keyed by the holder's bound
                    // position.
                    IPhoneWallPCategory category = IPhoneWallPCategory.getGifCategory(CategoryViewHolder.getPosition(CategoryViewHolder.this));
                    ((IPhoneCustomTextViewMainTitle) inflate.findViewById(R.id.wall_head)).setText(category.getName());
                    // Reset so that the close button and back key dismiss at once until a new
                    // download starts.
                    isDownloading = false;
                    progressLayout = inflate.findViewById(R.id.progressview);
                    // Returning true consumes every touch on the overlay while it is shown.
                    progressLayout.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            return true;
                        }
                    });
                    progressLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            Toast.makeText(CategoryViewHolder.getActivity(CategoryViewHolder.this), "Please Wait!", Toast.LENGTH_SHORT).show();
                        }
                    });
                    progressLayout.setVisibility(View.GONE);
                    circleProgress = inflate.findViewById(R.id.circle_progress);
                    circleProgress.setProgress(0);
                    circleProgress.setMax(100);
                    recyclerView = inflate.findViewById(R.id.recyclerView);
                    // Three columns, vertical orientation (1), not reversed; it is stored on the
                    // outer adapter because the next lines read that shared field.
                    outerAdapter().gridLayout = new GridLayoutManager(CategoryViewHolder.getActivity(CategoryViewHolder.this), 3, 1, false);
                    recyclerView.setHasFixedSize(false);
                    recyclerView.setLayoutManager(gridLayout);
                    innerAdapter = new WallpaperAdapter2(category, CategoryViewHolder.getActivity(CategoryViewHolder.this), outerAdapter().prefs, true, CategoryViewHolder.getPosition(CategoryViewHolder.this));
                    recyclerView.setAdapter(innerAdapter);

                    dialog.show();
                } catch (Exception e) {

                    // Any setup failure is only logged, and the dialog is not shown.
                    Log.e("eeeeee==",e.getMessage());
                }
            }

        }
        final FreeWallpaperList outerAdapter() {
            return FreeWallpaperList.this;
        }

        /**
         * Static accessors that the nested listener uses to reach this holder's activity and bound
         * position.
         */
        public static AppCompatActivity  getActivity(CategoryViewHolder cVH) {
            return cVH.activity;
        }

        public static int  getPosition(CategoryViewHolder cVH) {
            return cVH.position;
        }
    }

}
