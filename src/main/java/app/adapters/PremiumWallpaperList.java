/*
 * Adapts a list of wallpaper categories into a grid of image cards, and opens a preview dialog
 * with a per-category download grid when a card is tapped. Tapping asks for write-storage
 * permission, then showPreview fills the shared fields progressView, circleProgress and
 * gridAdapter, which startDownload and DownloadCallback later read, so a preview must be open
 * before a download starts. startDownload queues an image and its thumbnail on a DownloadTask and
 * records progress in both fields and SharedPreferences. DownloadCallback then marks the item
 * local or deletes partial files, resets that state, and may show an interstitial ad chosen by the
 * "WallpaperFull" preference.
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
import android.view.Window;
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

import app.util.AppUtils;
import storage.AppPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PremiumWallpaperList extends RecyclerView.Adapter<PremiumWallpaperList.WallpaperViewHolder> {

    public List<IPhoneWallPCategory> categories;

    public AppPrefs adCounter;

    public final Activity activity;

    /**
     * Holds the most recently constructed adapter; each constructor call overwrites it.
     */
    public static PremiumWallpaperList premiumWallpaperList;

    public RelativeLayout progressView;
    public CircleProgressBar circleProgress;

    /**
     * Shared by the preview dialog's close and back handlers, startDownload and DownloadCallback;
     * isDownloading decides whether closing dismisses the dialog or cancels the task.
     */
    public boolean isDownloading=false,isStarted=false;
   public android.app.ProgressDialog progressDialog;
    public WallpaperAdapter2 gridAdapter;
    public DownloadTask downloadTask;
    /**
     * Set by startDownload so DownloadCallback can find which standard category item to update
     * once the download ends.
     */
    public int categoryIndex;
    public int categoryPosition;
    public RecyclerView recyclerView;
    public GridLayoutManager gridLayoutManager;
    public String currentUrl;
    public IPhoneWallPCategory category;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public int category2;
   public ImageView closeButton;
   public AdManager adManager;
   /**
    * wallpaperDataPath is the download directory with a trailing "/" and is the folder
    * DownloadCallback deletes from on failure; it stays null until the first startDownload.
    */
   public String thumbName=null,wallpaperDataPath=null;
    /**
     * Copies the passed list so later setCategories calls change only this adapter's copy, and
     * computes the screen size before any view holder sizes its card from AppUtils.screenWidth.
     */
    public PremiumWallpaperList(Activity activity, List<IPhoneWallPCategory> categories, SharedPreferences prefs) {
        premiumWallpaperList = this;
        this.activity = activity;
        this.categories = new ArrayList<>(categories);
        this.prefs = prefs;
        this.editor = prefs.edit();
        AppUtils.updateScreenSize(activity);
        adManager = new AdManager(activity);
         adCounter = new AppPrefs(activity);
    }
    /**
     * Picks the ad network from the "WallpaperFull" preference; "ad-adx" alternates between the
     * two using the "WallpaperFullAds" flag, starting with the admob call since the flag defaults
     * to true, and any other value shows nothing.
     */
    public final void showInterstitial() {
        if (prefs.getString("WallpaperFull", "none").equals("admob")) {
            adManager.postAdmobFullShow();
        } else if (prefs.getString("WallpaperFull", "none").equals("adx")) {
            adManager.postAdxFullShow();
        } else if (prefs.getString("WallpaperFull", "none").equals("ad-adx")) {
            if (prefs.getBoolean("WallpaperFullAds", true)) {
                editor.putBoolean("WallpaperFullAds", false);
                adManager.postAdmobFullShow();
            } else {
                editor.putBoolean("WallpaperFullAds", true);
                adManager.postAdxFullShow();
            }
            // The flipped flag is written at once by commit; the apply that follows writes the
            // same state again.
            editor.commit();
            editor.apply();
        }
    }
    /**
     * Shows an interstitial when the total count is a multiple of the configured click count, then
     * counts this event; with a click count of 3, events with totals 0, 3 and 6 show an ad and the
     * others do not.
     */
    private void maybeShowAd()
    {
        if (adCounter.getTotalClickCount() % adCounter.getClickCount() == 0) {
            showInterstitial();
        }
        adCounter.incrementTotalClickCount();
    }
    /**
     * Replaces the contents in place and posts the refresh to the UI thread, so it can be called
     * from a background thread.
     */
    public void setCategories(List<IPhoneWallPCategory> categories)
    {
        this.categories.clear();
        this.categories.addAll(categories);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Downloads the wallpaper at position in standard category category together with its
     * thumbnail; any exception thrown here is caught and handed to AppUtils.init.
     */
    public void startDownload(int category, int position) {
        try {
            com.zentelin.keyboard.iphonekeyboard.helper.AppUtils.initWallpaperPrefs(activity, prefs);
        IPhoneWallPCategory cat = this.category = IPhoneWallPCategory.getStandardCategory(category);
        String imageName = currentUrl = cat.getItem(position).getPath();
        String filePath = AppUtils.getPremiumFilePath(imageName, prefs);
        // A resolved path without "http" aborts with a toast before any state or progress UI is
        // touched.
        if (!filePath.contains("http")) {
            Toast.makeText(activity, "Something Went to Wrong!", Toast.LENGTH_SHORT).show();
            return;
            }
        // Kept in a field so a failed download can delete partial files from the same folder the
        // task writes to.
        wallpaperDataPath = prefs.getString("WallaperDataPath", "") + "/";
            List<String> filesToDownload = new ArrayList<>();
        // Keeps the name up to and including its last dot, turns every dot into "l" and adds
        // ".jpg": "sky.png" becomes "sky." then "skyl" then "skyl.jpg", and "a.b.png" becomes
        // "albl.jpg".
        String thumb = imageName.substring(0, imageName.lastIndexOf(".") + 1)
                .replace(".", "l") + ".jpg";
        thumbName = thumb;
            // Both sources share the prefix built from "mydownloadpath", "Wallpaper/" and
            // premiumPathPrefix; a missing "mydownloadpath" is concatenated as the text "null".
            filesToDownload.add(prefs.getString("mydownloadpath", null) + "Wallpaper/" + AppUtils.premiumPathPrefix + imageName);
            filesToDownload.add(prefs.getString("mydownloadpath", null) + "Wallpaper/" + AppUtils.premiumPathPrefix + thumb);
        // circleProgress and progressView come from showPreview; without an open preview they are
        // null and the catch below handles the resulting exception.
        circleProgress.setProgress(0);
        circleProgress.setMax(100);
            progressView.setVisibility(View.VISIBLE);


            // Schedules the interstitial before the download starts, using the same
            // "WallpaperFull" choice as showInterstitial.
            showAdForDownload();
        downloadTask = new DownloadTask(activity, new DownloadCallback(thumb, imageName), prefs, prefs.getString("WallaperDataPath", "") + "/");
        downloadTask.execute(filesToDownload);
        // The thumbnail name, image name and "isStart" flag are also saved to preferences;
        // DownloadCallback reads "images" back to build the local path.
        isStarted=true;
        categoryIndex=category;
        categoryPosition=position;
        editor.putString("thumbname",thumb);
        editor.putString("images",imageName);
        editor.putBoolean("isStart",true);
        editor.commit();
        isDownloading=true;
        }catch (Exception e){
            AppUtils.init(activity);
        }
    }
   /**
    * Schedules rather than shows the full-screen ad; "ad-adx" schedules both networks here, unlike
    * showInterstitial, which alternates.
    */
   public final void showAdForDownload()
   {
       if (prefs.getString("WallpaperFull", "none").equals("admob")) {
           adManager.scheduleAdmobFull(activity,activity);
       } else{
           if (prefs.getString("WallpaperFull", "none").equals("adx")) {
               adManager.scheduleAdxFull(activity,activity);
           } else {
               if (prefs.getString("WallpaperFull", "none").equals("ad-adx")) {
                   adManager.scheduleAdmobFull(activity,activity);
                   adManager.scheduleAdxFull(activity,activity);
               }
           }
       }
   }

    /**
     * Icon URLs not ending in .gif, .jpg, .jpeg or .png are resolved with getEscapedPremiumPath,
     * the others with getPremiumFilePath; the result is loaded and the holder is given its
     * position and category.
     */
    @Override
    public void onBindViewHolder(WallpaperViewHolder holder, int position) {
        try {
        IPhoneWallPCategory category = categories.get(position);
        String catImageUrl = category.getIconUrl();
        if ((!catImageUrl.endsWith(".gif") && !catImageUrl.endsWith(".jpg") && !catImageUrl.endsWith(".jpeg") && !catImageUrl.endsWith(".png"))) {
            catImageUrl = AppUtils.getEscapedPremiumPath(category.getIconUrl(), prefs);
        } else {
            catImageUrl = AppUtils.getPremiumFilePath(category.getIconUrl(), prefs);
        }
        holder.loadImage(catImageUrl);
        holder.setPosition(position);
        holder.bind(category);
        }catch (Exception e){
            AppUtils.init(activity);
        }
    }

    @Override
    public WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WallpaperViewHolder(LayoutInflater.from(activity).inflate(R.layout.iphone_recyclerview_wall_cat, parent, false), activity);
    }
    /**
     * Inner class so it can reuse the adapter's progressDialog; each name is appended directly to
     * fileToRemove, which therefore must end with a separator.
     */
    public  class DeleteFilesTask extends AsyncTask<Void, Void, Void> {
        public String fileToRemove;
        public String [] fileNames;

        public DeleteFilesTask(String fileToRemove, String [] fileNames) {
            this.fileToRemove = fileToRemove;
            this.fileNames=fileNames;
        }
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(activity, android.app.ProgressDialog.THEME_HOLO_LIGHT);
                progressDialog.setMessage("Delete Files!");
                progressDialog.show();
            }catch (Exception e){

            }
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Delete each listed file in the directory if it exists
            try {
                // Missing files are skipped, and any exception ends the loop silently with the
                // remaining files left in place.
                for(int i=0;i<fileNames.length;i++) {
                    if (new File(fileToRemove + fileNames[i]).exists()) {
                        new File(fileToRemove + fileNames[i]).delete();
                    }
                }

            }
            catch(Exception e){

            }
            return null;
        }

        @Override
        public void onPostExecute(Void FileList) {
            super.onPostExecute(FileList);
            try {
                if(progressDialog!=null){
                    progressDialog.dismiss();
                }
            }catch (Exception e){

            }
        }
    }
    /**
     * Carries its own thumbName and imageName, which shadow the adapter fields of the same names
     * and are the files deleted after a failed download.
     */
    public class DownloadCallback implements DownloadTask.DownloadListener
    {
        public String thumbName;
        public String imageName;

        public DownloadCallback(String thumbName, String imageName)
        {
            this.thumbName = thumbName;
            this.imageName = imageName;
        }

        /**
         * Only a successful task with network available and the internet connected counts as
         * success; the other three outcomes run the same cleanup: delete the thumbnail and image,
         * hide progress, clear the flags and saved names, and show the failure toast. Each outcome
         * ends with maybeShowAd.
         */
        @Override
        public void onFinished(boolean success)
        {
             if (AdPositions.getInstance(activity).isNetworkAvailable(activity)) {
                 if (AdPositions.getInstance(activity).isInternetConnected(activity)) {
                     if (success) {
                         if (progressView != null) {
                             progressView.setVisibility(View.GONE);
                         }
                         if (success) {
                             // Points the item at the local copy, built from "WallaperDataPath"
                             // and the "images" name saved by startDownload, then posts a grid
                             // refresh so the cell shows it as downloaded.
                             IPhoneWallPCategory.getStandardCategory(categoryIndex).getItem(categoryPosition).setPath(prefs.getString("WallaperDataPath", null) + "/" + prefs.getString("images", ""));
                             IPhoneWallPCategory.getStandardCategory(categoryIndex).getItem(categoryPosition).setLocal(true);
                             IPhoneWallPCategory.getStandardCategory(categoryIndex).getItem(categoryPosition).setFavorite(false);
                             activity.runOnUiThread(new Runnable() {
                                 @Override
                                 public void run() {
                                     gridAdapter.notifyDataSetChanged();
                                 }
                             });
                         }
                         // Reset after the item update, because it reads the "images" preference
                         // that is cleared here.
                         isStarted = false;
                         editor.putBoolean("isStart", false);
                         editor.putString("thumbname", "");
                         editor.putString("images", "");
                         editor.commit();
                         isDownloading = false;
                         Toast.makeText(activity, "Wallpaper Download Successfully!", Toast.LENGTH_SHORT).show();
                         maybeShowAd();
                     } else {
                         String[] files = new String[]{thumbName, imageName};
                         if (wallpaperDataPath != null) {
                             new DeleteFilesTask(wallpaperDataPath, files).execute();
                         }
                         if (progressView != null) {
                             progressView.setVisibility(View.GONE);
                         }
                         isDownloading = false;
                         isStarted = false;
                         editor.putBoolean("isStart", false);
                         editor.putString("thumbname", "");
                         editor.putString("images", "");
                         editor.commit();
                         Toast.makeText(activity, "Sorry! You Cancel Download or Internet Disconnected!", Toast.LENGTH_SHORT).show();
                         maybeShowAd();
                     }
                 } else {
                     String[] files = new String[]{thumbName, imageName};
                     if (wallpaperDataPath != null) {
                         new DeleteFilesTask(wallpaperDataPath, files).execute();
                     }
                     if (progressView != null) {
                         progressView.setVisibility(View.GONE);
                     }
                     isDownloading = false;
                     isStarted = false;
                     editor.putBoolean("isStart", false);
                     editor.putString("thumbname", "");
                     editor.putString("images", "");
                     editor.commit();
                     Toast.makeText(activity, "Sorry! You Cancel Download or Internet Disconnected!", Toast.LENGTH_SHORT).show();
                     maybeShowAd();
                 }
             } else {
                 String[] files = new String[]{thumbName, imageName};
                 if (wallpaperDataPath != null) {
                     new DeleteFilesTask(wallpaperDataPath, files).execute();
                 }
                 if (progressView != null) {
                     progressView.setVisibility(View.GONE);
                 }
                 isDownloading = false;
                 isStarted = false;
                 editor.putBoolean("isStart", false);
                 editor.putString("thumbname", "");
                 editor.putString("images", "");
                 editor.commit();
                 Toast.makeText(activity, "Sorry! You Cancel Download or Internet Disconnected!", Toast.LENGTH_SHORT).show();
                 maybeShowAd();
             }
        }

        /**
         * progress goes straight to the bar, whose maximum startDownload and showPreview set to
         * 100.
         */
        @Override
        public void onProgress(int progress)
        {
            if (circleProgress != null){
                circleProgress.setProgress(progress);
            }
        }
    }

    /**
     * Each card is half the screen width wide and 80 pixels shorter than that; on a
     * 1080-pixel-wide screen this gives 540 by 460.
     */
    public class WallpaperViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView = null;
        public CardView cardView;
        public IPhoneWallPCategory category;
        private int position;
        private AppCompatActivity activity = null;

        public WallpaperViewHolder(View parent,Context context) {
            super(parent);
            try {
                imageView = (ImageView) parent.findViewById(com.zentelin.keyboard.iphonekeyboard.R.id.imageView);

                cardView = (CardView) parent.findViewById(com.zentelin.keyboard.iphonekeyboard.R.id.cardview);
                // The cast needs the context to be an AppCompatActivity; otherwise the catch
                // passes the context to AppUtils.init.
                this.activity = (AppCompatActivity) context;
                parent.setOnClickListener(new ItemClickListener());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        AppUtils.screenWidth / 2, (AppUtils.screenWidth / 2) -80);
                cardView.setLayoutParams(lp);
            }catch (Exception e){
                AppUtils.init(context);
            }

        }

        public void loadImage(String path) {
            Glide.with(activity)
                    .load(path)
                    .apply(RequestOptions.placeholderOf(R.color.led_theme_placeholder))
                    .into(imageView);
        }


        public void bind(IPhoneWallPCategory category) {
            this.category = category;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public class ItemClickListener implements View.OnClickListener {
            /**
             * Opens the preview only after write-storage permission is granted with request code
             * 0; a denial does nothing.
             */
            @Override
            public void onClick(View view) {

                PermissionHelper.requestPermissions(0,
                        activity, new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                showPreview();
                            }

                            @Override
                            public void onDenied(boolean denied) {

                            }
                        }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            }

            /**
             * Builds a non-cancelable dialog for the category at this holder's position and stores
             * its progress views and grid adapter in the adapter's shared fields for startDownload
             * and DownloadCallback.
             */
            @SuppressLint("WrongConstant")
            private void showPreview() {

                try {
                    ColorDrawable colorDrawable;
                    colorDrawable = new ColorDrawable(activity.getResources().getColor(R.color.transparent));
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(colorDrawable);
                dialog.setCancelable(true);
                LayoutInflater inflater = activity.getLayoutInflater();
                View view = inflater.inflate(com.zentelin.keyboard.iphonekeyboard.R.layout.iphone_activity_wall_pgallery, null, false);
                dialog.setContentView(view);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                    closeButton= (ImageView) view.findViewById(com.zentelin.keyboard.iphonekeyboard.R.id.iv_close);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // During a download the first tap only cancels the task and clears the
                            // flag, so a second tap is needed to dismiss.
                            if(!isDownloading) {
                                dialog.dismiss();
                            } else{
                                downloadTask.cancel(true);
                                    isDownloading = false;
                            }
                        }
                    });
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface arg0, int keyCode,
                                             KeyEvent event) {
                            // Back follows the same cancel-then-dismiss rule as the close button.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (!isDownloading) {
                                    dialog.dismiss();
                                } else {
                                    downloadTask.cancel(true);
                                    isDownloading = false;
                                }
                            }
                            // Returning true consumes every key, not only back, while the dialog
                            // is open.
                            return true;
                        }
                    });

                // Uses the holder's adapter position as the standard category index, not the
                // category bound to this holder.
                IPhoneWallPCategory category = IPhoneWallPCategory.getStandardCategory(position);
                IPhoneCustomTextViewMainTitle textView = (IPhoneCustomTextViewMainTitle) view.findViewById(com.zentelin.keyboard.iphonekeyboard.R.id.wall_head);
                textView.setText(category.getName());
                // Cleared when a new preview opens so its close and back handlers start in the
                // dismiss state.
                isDownloading=false;
                progressView = (RelativeLayout) view.findViewById(com.zentelin.keyboard.iphonekeyboard.R.id.progressview);
                   // Returning true consumes all touches, so the overlay blocks the grid below
                   // while a download is running.
                   progressView.setOnTouchListener(new View.OnTouchListener() {
                       @Override
                       public boolean onTouch(View v, MotionEvent event) {
                           return true;
                       }
                   });
                   progressView.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           Toast.makeText(activity, "Please Wait!", Toast.LENGTH_SHORT).show();
                       }
                   });
                progressView.setVisibility(View.GONE);
                circleProgress = (CircleProgressBar) view.findViewById(com.zentelin.keyboard.iphonekeyboard.R.id.circle_progress);
                circleProgress.setProgress(0);
                circleProgress.setMax(100);

                recyclerView = (RecyclerView) view.findViewById(com.zentelin.keyboard.iphonekeyboard.R.id.recyclerView);
                // Three columns, scrolling vertically.
                gridLayoutManager = new GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false);
                recyclerView.setHasFixedSize(false);
                    recyclerView.setLayoutManager(gridLayoutManager);
                    // Kept in a field because DownloadCallback refreshes this adapter after a
                    // successful download.
                    gridAdapter = new WallpaperAdapter2(category, activity, prefs, false, position);
                recyclerView.setAdapter(gridAdapter);
                dialog.show();
                }catch (Exception e){
                    // Any failure while building the preview is only logged, and the dialog is not
                    // shown.
                    Log.e("eeeeee==", String.valueOf(e.getMessage()));
                }
            }
        }
    }
}
