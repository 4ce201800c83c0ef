/*
 * Shows the wallpapers of one IPhoneWallPCategory as a grid of thumbnails. Each opens a GIF or
 * image preview activity, and favorite items also get a download button. onBindViewHolder maps
 * each item's file name to a jpg thumbnail path and stores the adapter position in the view
 * holder. When tapped, the holder's three nested listeners read that position, the section index
 * and the live flag back through static getters. Downloads go to FreeWallpaperList or
 * PremiumWallpaperList depending on the live flag, so the matching static instance must exist
 * before a download tap.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneWallPPreviewGifActivity;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneWallPPreviewImageActivity;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneWallPCategory;

import app.util.AppUtils;

public class WallpaperAdapter2 extends RecyclerView.Adapter<WallpaperAdapter2.WallpaperViewHolder> {

    public IPhoneWallPCategory category;
    public Context context;
    public LayoutInflater inflater;
    /**
     * Passed to every view holder: it picks the download target and is sent to preview activities
     * as "is_live".
     */
    public boolean isLive;
    public SharedPreferences prefs;
    /**
     * Section index, sent as "SECTION" to preview activities and as the first argument to
     * startDownload.
     */
    public int section;

    public WallpaperAdapter2(IPhoneWallPCategory wallpaperCategory, Context context, SharedPreferences sharedPreferences, boolean isLive, int section) {
        AppUtils.updateScreenSize(context);
        this.category = wallpaperCategory;
        this.context = context;
        this.prefs = sharedPreferences;
        AppUtils.updateScreenSize(context);
        this.isLive = isLive;
        this.section = section;
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    @Override
    public WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.iphone_image_row_gallery_item, parent, false);
        return new WallpaperViewHolder(view, context, isLive, section);
    }

    @Override
    public void onBindViewHolder(WallpaperViewHolder holder, int position) {
        try {
            String escapedPath;
            String extension = "png";
            // GIF categories open the GIF preview and all others open the image preview. This is
            // set on every bind because holders are recycled across positions.
            holder.setActivityClass(this.category.isGifType() ? IPhoneWallPPreviewGifActivity.class : IPhoneWallPPreviewImageActivity.class);
            holder.setPosition(this.category.getPosition(), position);
            // The end of the name picks the extension to swap: "mp4", then "gif", then "png" if
            // the name ends that way, otherwise "jpg". The replace then turns "clip.mp4" into
            // "clip.jpg" and "a.png" into "a.jpg", and a jpg name stays the same, so every
            // thumbnail is loaded as a jpg.
            if (this.category.getItemName(position).endsWith("mp4")) {
                extension = "mp4";
            } else if (this.category.getItemName(position).endsWith("gif")) {
                extension = "gif";
            } else if (!this.category.getItemName(position).endsWith(extension)) {
                extension = "jpg";
            }
            // Favorite items use the premium path and show the download button; others use the
            // normal path with the button hidden. Both branches set the visibility, so a recycled
            // holder does not keep the previous row's button state.
            if (this.category.getItem(position).isFavorite()) {
                escapedPath = AppUtils.getEscapedPremiumPath(this.category.getItemName(position).replace(extension, "jpg"), this.prefs);
                holder.getDownloadView().setVisibility(View.VISIBLE);
            } else {
                escapedPath = AppUtils.toEscapedPath(this.category.getItemName(position).replace(extension, "jpg"), this.prefs);
                holder.getDownloadView().setVisibility(View.GONE);
            }
            
            // Caches both the original and the resized image on disk, and shows a placeholder
            // colour until the image loads.
            Glide.with(context)                              
                        .load(escapedPath)
                        .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter()
                        .placeholder(R.color.led_theme_placeholder))
                        .into(WallpaperViewHolder.getImage(holder));

        } catch (Exception ignored) {
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes from the category, not from a list held here.
        return this.category.getItemCount();
    }

    /**
     * Reorders the category's items, then rebinds every row so that the positions stored in
     * holders follow the new order.
     */
    public void reload() {
        this.category.shuffleOrder();
        notifyDataSetChanged();
    }

    public static class WallpaperViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set on every bind to the preview activity class for this category.
         */
        public Class activityClass;
        public final Context context;
        public RelativeLayout downloadView;
        public ImageView image = null;
        public boolean live;
        public RelativeLayout mainLoad;
        public ImageButton previewButton = null;
        /**
         * Adapter position from the last bind; the listeners send it as "POSITION" and pass it to
         * startDownload.
         */
        public int position;
        public int sectionIndex;

        public WallpaperViewHolder(View view, Context context, boolean live, int sectionIndex) {
            super(view);
            this.live = live;
            this.context = context;
            this.downloadView = (RelativeLayout) view.findViewById(R.id.downloadview);
            this.mainLoad = (RelativeLayout) view.findViewById(R.id.mainload);
            this.image = (ImageView) view.findViewById(R.id.imageView);
            this.previewButton = (ImageButton) view.findViewById(R.id.previewButton);
            // The download view and the btn_download view each get their own
            // DownloadClickListener, so both start the same download.
            this.downloadView.setOnClickListener(new DownloadClickListener());
            this.previewButton.setOnClickListener(new OpenSectionClickListener());
            // The thumbnail box is a third of the screen width minus 50 px wide and that third
            // plus 110 px tall, so a 1080 px screen gives 310 by 470. AppUtils.screenWidth is read
            // when the holder is built, so it must be current by then; the adapter constructor
            // refreshes it.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((AppUtils.screenWidth / 3) - 50, (AppUtils.screenWidth / 3) + 110);
            view.findViewById(R.id.btn_download).setOnClickListener(new DownloadClickListener());
            this.sectionIndex = sectionIndex;
            this.mainLoad.setLayoutParams(layoutParams);
            // Tapping the image opens the preview without checking the connection, unlike the
            // preview button.
            this.image.setOnClickListener(new PreviewClickListener());
        }

       
        /**
         * Static accessors that the inner listeners use to read this holder's state.
         */
        public static Context getContext(WallpaperViewHolder holder) {
            return holder.context;
        }

        
        public static Class getActivityClass(WallpaperViewHolder holder) {
            return holder.activityClass;
        }

       
        public static int getSection(WallpaperViewHolder holder) {
            return holder.sectionIndex;
        }

        
        public static int getPosition(WallpaperViewHolder holder) {
            return holder.position;
        }

        
        public static ImageView getImage(WallpaperViewHolder holder) {
            return holder.image;
        }

        public RelativeLayout getDownloadView() {
            return this.downloadView;
        }

        public ImageView getImageView() {
            return this.image;
        }

        public ImageButton getPreviewButton() {
            return this.previewButton;
        }

        public void setActivityClass(Class activityClass) {
            this.activityClass = activityClass;
        }

        // The first argument is not used; only the adapter position is stored.
        public void setPosition(int index, int position) {
            this.position = position;
        }

        public class PreviewClickListener implements View.OnClickListener {

            public final void openDetail() {
                // Builds the intent from the activity class, section, position and live flag
                // stored at the last bind.
                Intent intent = new Intent(WallpaperViewHolder.getContext(WallpaperViewHolder.this), WallpaperViewHolder.getActivityClass(WallpaperViewHolder.this));
                intent.putExtra("SECTION", WallpaperViewHolder.getSection(WallpaperViewHolder.this));
                intent.putExtra("POSITION", WallpaperViewHolder.getPosition(WallpaperViewHolder.this));
                intent.putExtra("is_live", WallpaperViewHolder.this.live);
                WallpaperViewHolder.getContext(WallpaperViewHolder.this).startActivity(intent);
            }

            @Override
            public void onClick(View view) {
                openDetail();
            }
        }

        public class OpenSectionClickListener implements View.OnClickListener {

            /**
             * Sends the same intent as the image tap, but only when a connection is available;
             * otherwise a toast is shown and nothing opens.
             */
            public final void openSection() {
                if (AppUtils.isInternetAvailable()) {
                    Intent intent = new Intent(WallpaperViewHolder.getContext(WallpaperViewHolder.this), WallpaperViewHolder.getActivityClass(WallpaperViewHolder.this));
                    intent.putExtra("SECTION", WallpaperViewHolder.getSection(WallpaperViewHolder.this));
                    intent.putExtra("POSITION", WallpaperViewHolder.getPosition(WallpaperViewHolder.this));
                    intent.putExtra("is_live", WallpaperViewHolder.this.live);
                    WallpaperViewHolder.getContext(WallpaperViewHolder.this).startActivity(intent);
                    return;
                }
                Toast.makeText(WallpaperViewHolder.getContext(WallpaperViewHolder.this), "Please! Connect To Internet!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onClick(View view) {
                openSection();
            }
        }

        public class DownloadClickListener implements View.OnClickListener {

            public final void download() {
                if (AppUtils.isInternetAvailable()) {
                    // Live holders download through FreeWallpaperList and others through
                    // PremiumWallpaperList, each with this holder's section and position.
                    if (WallpaperViewHolder.this.live) {
                        FreeWallpaperList.instance.startDownload(WallpaperViewHolder.getSection(WallpaperViewHolder.this), WallpaperViewHolder.getPosition(WallpaperViewHolder.this));
                    } else {
                        PremiumWallpaperList.premiumWallpaperList.startDownload(WallpaperViewHolder.getSection(WallpaperViewHolder.this), WallpaperViewHolder.getPosition(WallpaperViewHolder.this));
                    }
                } else {
                    Toast.makeText(WallpaperViewHolder.getContext(WallpaperViewHolder.this), "Please! Connect To Internet!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onClick(View view) {
                download();
            }
        }
    }
}
