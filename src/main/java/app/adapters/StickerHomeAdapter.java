/*
 * Lists sticker packs in rows. Each row has a horizontal strip of stickers, a name, an optional
 * category tag and download controls. Entries whose summary is "Ads" become native ad slots
 * instead. Taps on a row go to the ItemActionListener. Taps on the download icon first check the
 * network and the static IPhoneStickerHomeActivity.downloading flag, then pass a state freshly
 * computed by StickerManager to the StickerActionListener given through setActionListener. Rows
 * show either the download icon, the progress bar or neither, depending on that state.
 * onCreateViewHolder always builds a StickerViewHolder, although binding also handles
 * PlaceholderViewHolder.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneStickerHomeActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.listener.ItemActionListener;
import com.zentelin.keyboard.iphonekeyboard.models.StickerPackDetails;

import app.util.GifShareHelper;
import app.util.StickerManager;
import storage.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class StickerHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    public int viewType;
    public LayoutInflater inflater;
    /**
     * Stays null until setActionListener is called. Until then, download taps reach dispatchAction
     * and do nothing further.
     */
    public StickerActionListener actionListener;
    public ArrayList<StickerPackDetails> items = new ArrayList<>();
    public Activity activity;
    public ItemActionListener itemClickListener;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public AdManager adManager;
    public AppPrefs adCounter;

    public StickerHomeAdapter(Activity activity, ArrayList<StickerPackDetails> items, RequestManager glideRequestManager, ItemActionListener itemClickListener, int viewType) {
        this.activity = activity;
        this.items = items;
        this.inflater = LayoutInflater.from(activity);
        this.itemClickListener = itemClickListener;
        this.viewType = viewType;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        editor = prefs.edit();
        adManager = new AdManager(activity);
        adCounter = new AppPrefs(activity);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public List<StickerPackDetails> getItems() {
        return this.items;
    }


    // Loads the native ad; "ad-adx" alternates between the two networks
    public final void loadNativeAd(RelativeLayout nativeAdContainer) {
        if (prefs.getString("StickerNative", "none").equals("admob")) {
            adManager.loadAdmobNative(activity, activity, nativeAdContainer, true);
        } else if (prefs.getString("StickerNative", "none").equals("adx")) {
            adManager.loadAdxNative(activity, activity, nativeAdContainer, true);
        } else if (prefs.getString("StickerNative", "none").equals("ad-adx")) {
            // The flag defaults to true, so the first "ad-adx" load uses admob and stores false,
            // the next uses adx and stores true, and so on.
            if (prefs.getBoolean("StickerNativeAds", true)) {
                editor.putBoolean("StickerNativeAds", false);
                adManager.loadAdmobNative(activity, activity, nativeAdContainer, true);
            } else {
                editor.putBoolean("StickerNativeAds", true);
                adManager.loadAdxNative(activity, activity, nativeAdContainer, true);
            }
            editor.commit();
            editor.apply();
        } else {
            nativeAdContainer.setBackgroundColor(Color.TRANSPARENT);
            nativeAdContainer.removeAllViews();
            nativeAdContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new StickerViewHolder(inflater.inflate(R.layout.iphone_item_new_sticker_home2, viewGroup, false));
    }

    /**
     * Posts a full refresh to the main thread, so callers on other threads can use it. The
     * position argument plays no part.
     */
    public void notifyDataSetChangedOnUiThread(final int position) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StickerHomeAdapter.this.notifyDataSetChanged();
            }
        });
    }

    public void notifyItemChangedOnUiThread(final int position) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // -1 is RecyclerView's NO_POSITION, so a holder that is no longer in the list
                // triggers no update.
                if (position != -1) {
                    StickerHomeAdapter.this.notifyItemChanged(position);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, @SuppressLint({"RecyclerView"}) final int position) {
        // Placeholder rows open the feedback email when tapped.
        if (viewHolder instanceof PlaceholderViewHolder) {
            ((PlaceholderViewHolder) viewHolder).rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GifShareHelper.sendFeedbackEmail(StickerHomeAdapter.this.activity);
                }
            });
        } else if (viewHolder instanceof StickerViewHolder) {
            StickerViewHolder stickerViewHolder = (StickerViewHolder) viewHolder;
            StickerPackDetails stickerPack = this.items.get(position);
            // The summary "Ads" marks an entry as an ad slot rather than a sticker pack.
            if (!stickerPack.getSummary().equals("Ads")) {
                stickerViewHolder.stickerDataLayout.setVisibility(View.VISIBLE);
                stickerViewHolder.adContainer.setVisibility(View.GONE);
                // The category text shows only when the premium concept is on and ads have not
                // been removed; otherwise the tag is hidden.
                if (adCounter.isPremiumConcept() && !adCounter.isRemoveAds()) {
                    stickerViewHolder.freeTag.setText(stickerPack.getCategory());
                } else {
                    stickerViewHolder.freeTag.setVisibility(View.GONE);
                }

                // One span, orientation 0 (horizontal), not reversed. A new layout manager and a
                // new StickerListAdapter are built on every bind.
                GridLayoutManager layoutManager = new GridLayoutManager(this.activity, 1, 0, false);
                stickerViewHolder.stickerRecycler.setLayoutManager(layoutManager);
                StickerListAdapter stickerListAdapter = new StickerListAdapter(this.activity, stickerPack);
                stickerViewHolder.stickerRecycler.setAdapter(stickerListAdapter);
                stickerViewHolder.stickerRecycler.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (StickerHomeAdapter.this.itemClickListener != null) {
                            StickerHomeAdapter.this.itemClickListener.onItemAction(view, position, StickerHomeAdapter.this.items.get(position), StickerHomeAdapter.this.viewType);
                        }
                    }
                });

                stickerViewHolder.container.setOnClickListener(new StickerItemClickListener(position));

                // This state is captured at bind time. dispatchAction computes it again at tap
                // time, so the listener gets the current value.
                int state = StickerManager.getStickerState(stickerPack);
                stickerViewHolder.nameText.setText(stickerPack.getSummary());
                stickerViewHolder.downloadIcon.setOnClickListener(new StickerDownloadClickListener(stickerViewHolder, stickerPack, state, position));

                // States 1, 2 and 3 show the download icon, 0 hides both controls, and 4 shows
                // progress. Any other value leaves the views as the last bind set them.
                if (state == 2 || state == 1 || state == 3) {
                    showDownloadIcon(stickerViewHolder);
                } else if (state == 0) {
                    hideDownloadState(stickerViewHolder);
                } else if (state == 4) {
                    showProgress(stickerViewHolder);
                }
            } else {
                stickerViewHolder.stickerDataLayout.setVisibility(View.GONE);
                stickerViewHolder.adContainer.setVisibility(View.VISIBLE);
                // Ad rows hide the sticker layout and fill the ad container according to the
                // "StickerNative" preference.
                loadNativeAd(stickerViewHolder.adContainer);
            }
        }
    }

    /**
     * Forwards a row tap with the bind-time position and the item found at that position when
     * tapped.
     */
    public final class StickerItemClickListener implements View.OnClickListener {
        private final int position;

        StickerItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (StickerHomeAdapter.this.itemClickListener != null) {
                StickerHomeAdapter.this.itemClickListener.onItemAction(view, this.position, StickerHomeAdapter.this.items.get(this.position), StickerHomeAdapter.this.viewType);
            }
        }
    }

    public final class StickerDownloadClickListener implements View.OnClickListener {
        private final StickerPackDetails sticker;
        private final int state;
        private final int position;
        private final StickerViewHolder holder;

        StickerDownloadClickListener(StickerViewHolder holder, StickerPackDetails sticker, int state, int position) {
            this.holder = holder;
            this.sticker = sticker;
            this.state = state;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            String message;
            // The network is checked first, so with no connection the "No Internet" toast shows
            // even while a download is in progress.
            if (AppUtils.isNetworkAvailable(StickerHomeAdapter.this.activity)) {
                if (!IPhoneStickerHomeActivity.downloading) {
                    // The state lands in dispatchAction's parameter named position and the row
                    // position lands in downloadedStickers. The listener ends up receiving the
                    // recomputed state and this row's position.
                    StickerHomeAdapter.this.dispatchAction(this.holder, this.sticker, this.state, this.position);
                } else {
                    message = "Please Wait! Download in Progress";
                    Toast.makeText(StickerHomeAdapter.this.activity, message, Toast.LENGTH_SHORT).show();
                }
            } else {
                message = "No Internet..!";
                Toast.makeText(StickerHomeAdapter.this.activity, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // The state passed in is recomputed from the sticker pack before dispatching
    public final void dispatchAction(StickerViewHolder holder, StickerPackDetails sticker, int position, int downloadedStickers) {
        position = StickerManager.getStickerState(sticker);

        // Nothing happens when no action listener is set.
        if (this.actionListener != null) {
            this.actionListener.onStickerAction(holder, sticker, position, downloadedStickers);
        }
    }

    public void resetViewHolder(StickerViewHolder holder) {
    }

    /**
     * Statuses 1 and 2 switch the row to the progress bar; any other status leaves the views
     * unchanged.
     */
    public void onDownloadStatusChanged(int status, StickerViewHolder holder) {
        if (status == 2 || status == 1) {
            showProgress(holder);
        }
    }


    /**
     * Icon shown, progress hidden.
     */
    public final void showDownloadIcon(StickerViewHolder holder) {
        holder.downloadIcon.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.GONE);
    }

    /**
     * Icon hidden, progress shown.
     */
    public final void showProgress(StickerViewHolder holder) {
        holder.downloadIcon.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Both hidden, which is used for state 0.
     */
    public void hideDownloadState(StickerViewHolder holder) {
        holder.downloadIcon.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
    }

    public void setActionListener(StickerActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setItemClickListener(ItemActionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void onClick(View view) {
    }

    public void addStickers(List<StickerPackDetails> newItems) {
        int startIndex;
        // Reading the size and appending are done under one lock on the list, so the start index
        // matches where the new items landed. For example, 10 items plus 5 new ones notify
        // insertion at 10 with a count of 5.
        synchronized (this.items) {
            startIndex = this.items.size();
            this.items.addAll(newItems);
        }
        notifyItemRangeInserted(startIndex, newItems.size());
    }

    /**
     * Holder for the feedback row, whose root view opens the feedback email.
     */
    public static class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        public View rootView;

        public PlaceholderViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView.findViewById(R.id.root);
        }
    }

    /**
     * Receives download-icon taps with the sticker's current state and its row position.
     */
    public interface StickerActionListener {
        void onStickerAction(StickerViewHolder holder, StickerPackDetails sticker, int currentState, int position);
    }

    /**
     * Holds the views of one row: the sticker data block, the ad container, the name and category
     * text, the horizontal sticker strip, and the download icon and progress bar.
     */
    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;
        public RelativeLayout adContainer;
        public ImageView downloadIcon;
        public TextView freeTag;
        public RelativeLayout stickerDataLayout;
        public TextView nameText;
        public RecyclerView stickerRecycler;
        public CircleProgressBar progressBar;

        public StickerViewHolder(View itemLayout) {
            super(itemLayout);
            container = (RelativeLayout) itemLayout.findViewById(R.id.ll_container);
            adContainer = (RelativeLayout) itemLayout.findViewById(R.id.ad_container);
            stickerDataLayout = (RelativeLayout) itemLayout.findViewById(R.id.ll_sticker_data);
            stickerRecycler = (RecyclerView) itemLayout.findViewById(R.id.rv_stk);
            downloadIcon = (ImageView) itemLayout.findViewById(R.id.iv_down);
            freeTag = (TextView) itemLayout.findViewById(R.id.isfreetag);
            nameText = (TextView) itemLayout.findViewById(R.id.sticker_name);
            progressBar = (CircleProgressBar) itemLayout.findViewById(R.id.progress);
        }
    }

}
