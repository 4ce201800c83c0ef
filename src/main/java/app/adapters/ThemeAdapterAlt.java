/*
 * Shows theme bundles as fixed-size cards in a RecyclerView grid and reserves entries titled "Ads"
 * as native ad slots. Each row is inflated from one layout, sized in the holder from the stored
 * screen width, and bound in onBindViewHolder. The bind step shows either the theme card, with its
 * thumbnail, name, count, tag and detail-dialog click, or the ad container. For an ad slot it
 * calls loadNativeAd, which reads the "FancyNative" preference to choose a source and, when
 * alternating, toggles a persisted flag between calls.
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

import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneTextBundle;
import app.textsticker.ThemeDetailDialog;
import app.util.ActivityTracker;
import storage.AppPrefs;

import java.util.ArrayList;

public class ThemeAdapterAlt extends RecyclerView.Adapter<ThemeAdapterAlt.RecentViewHolder> {

    /**
     * Static, so constructing any ThemeAdapterAlt replaces this shared reference; each instance reads its own list.
     */
    public static ArrayList<IPhoneTextBundle> mThemesBundle;
    /**
     * Bound and counted by this instance; it is fixed at construction, so reassigning the static
     * field elsewhere leaves it unchanged.
     */
    private final ArrayList<IPhoneTextBundle> mThemesList;
    public SharedPreferences.Editor editor;
    public SharedPreferences prefs;
    public AdManager mAdHelper;
    public Activity activity;
    public long mLastClkTime = 0;
    public String imgUrl;
    public AppPrefs premiumManager;

    /**
     * Keeps the caller's list reference; the editor created here is shared by every loadNativeAd
     * call.
     */
    public ThemeAdapterAlt(Activity ctx, ArrayList<IPhoneTextBundle> namelist) {
        this.activity = ctx;
        mThemesBundle = namelist;
        mThemesList = namelist;
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        editor = prefs.edit();
        mAdHelper = new AdManager(activity);
        premiumManager = new AppPrefs(activity);
    }
    /** Load and display adds in RecycleView **/
    public final void loadNativeAd(RelativeLayout mAdLayout){
        // Each mode is compared on its own: "admob" or "adx" picks one source, "ad-adx"
        // alternates, and anything else, including the "none" default, empties and hides the
        // container.
        if (prefs.getString("FancyNative", "none").equals("admob")) {
            mAdHelper.loadAdmobNative(activity, activity, mAdLayout,false);
        }else if (prefs.getString("FancyNative", "none").equals("adx")) {
            mAdHelper.loadAdxNative(activity, activity, mAdLayout, false);
        }else if (prefs.getString("FancyNative", "none").equals("ad-adx")) {
            // An unset flag counts as true, so the first alternating slot uses loadAdmobNative and
            // the next uses loadAdxNative.
            if (prefs.getBoolean("FancyNativeAds", true)) {
                editor.putBoolean("FancyNativeAds", false);
                mAdHelper.loadAdmobNative(activity, activity, mAdLayout,false);
            } else {
                editor.putBoolean("FancyNativeAds", true);
                mAdHelper.loadAdxNative(activity, activity, mAdLayout, false);
            }
            // Stores the toggled flag before returning, so the next ad slot in any adapter reading
            // these preferences takes the other source.
            editor.commit();
            editor.apply();
        }else {
            mAdLayout.setBackgroundColor(Color.TRANSPARENT);
            mAdLayout.removeAllViews();
            mAdLayout.setVisibility(View.GONE);
        }
    }

    public class RecentViewHolder extends RecyclerView.ViewHolder {
        public CardView rlview;
        public ImageView iv_thumb;
        public View view;
        public TextView tv_themename;
        public TextView tv_userdownloads;
        public TextView isfreetag;
        public RelativeLayout mAdContainer;
        public RecentViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;

            mAdContainer = (RelativeLayout) itemView.findViewById(R.id.ad_container);
            rlview = view.findViewById(R.id.rlview);
            tv_themename = view.findViewById(R.id.tv_theme_name);
            tv_userdownloads = view.findViewById(R.id.tv_userhits);
            isfreetag = view.findViewById(R.id.isfreetag);
            iv_thumb = view.findViewById(R.id.iv_thumb);

            // Sizes the card from half the stored screen width: the default 720 gives width 360
            // and height 240 + 30 dp, with the card 2 dp narrower than width and 5 px margins.
            int width = (PrefUtils.getIntOrDefault(activity, "screenWidth", 720)/2);
            int height = (int)((width/1.5))+AppUtils.dpToPx(activity, 30);
            ViewGroup.MarginLayoutParams layoutparams = new RelativeLayout.LayoutParams(width-AppUtils.dpToPx(activity, 2), height);
            layoutparams.setMargins(5, 5, 5, 5);
            rlview.setLayoutParams(layoutparams);
        }

    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(RecentViewHolder holder, @SuppressLint("RecyclerView") final int i) {
        try {
            IPhoneTextBundle current = mThemesList.get(i);
            // Only an entry titled exactly "Ads" becomes an ad slot; every other entry is bound as
            // a theme card.
            if(!current.getTitle().equals("Ads")){
                imgUrl = current.getImageUrl();
                holder.rlview.setVisibility(View.VISIBLE);
                holder.mAdContainer.setVisibility(View.GONE);

                Glide.with(activity)
                        .load(imgUrl)
                        .placeholder(R.drawable.theme_placeholder)
                        .into(holder.iv_thumb);

                // The version text is shown as a tag only for the premium concept without removed
                // ads; otherwise the tag is hidden.
                if (premiumManager.isPremiumConcept() && !premiumManager.isRemoveAds()) {
                    holder.isfreetag.setText(current.getVersion());
                } else {
                    holder.isfreetag.setVisibility(View.GONE);
                }

                // A subtitle over 20 characters is cut to 19 plus "..." (25 characters become 22);
                // shorter ones are shown whole.
                if (current.getSubtitle().length() > 20) {
                    String adjusted = current.getSubtitle().substring(0, 19);
                    adjusted += "...";
                    holder.tv_themename.setText(adjusted);
                } else {
                    holder.tv_themename.setText(current.getSubtitle());
                }

                // The value must parse as an int: positive values get a trailing "+", so "1200"
                // shows as "1200+". Parsing failure jumps to the catch, leaving later fields
                // unset.
                if(Integer.parseInt(current.getReleaseDate()) > 0){
                    holder.tv_userdownloads.setText("" + current.getReleaseDate() +"+");
                }else{
                    holder.tv_userdownloads.setText("" + current.getReleaseDate());
                }


                holder.rlview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // At tap time the entry is read again at the captured position, and
                        // nothing opens if the activity is no longer alive.
                        if (ActivityTracker.isActivityAlive(activity)) {
                            IPhoneTextBundle current = mThemesList.get(i);
                            imgUrl = current.getImageUrl();
                            ThemeDetailDialog detailDialog = new ThemeDetailDialog(activity,current,imgUrl,imgUrl, R.drawable.theme_placeholder);
                            detailDialog.setThemeTitle(current.getSubtitle());
                            detailDialog.showDialog();
                        }
                    }
                });
            }else{
                holder.rlview.setVisibility(View.GONE);
                holder.mAdContainer.setVisibility(View.VISIBLE);
                loadNativeAd(holder.mAdContainer);
            }

        }catch (Exception e){
            // an item that fails to bind is left as it is
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, so the grid stays empty.
        if (mThemesList != null) {
            return mThemesList.size();
        } else {
            return 0;
        }
    }

    @Override
    public RecentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Theme and ad rows share this one layout; binding decides which part is visible.
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.iphone_item_themes, parent, false);

        return new RecentViewHolder(itemView);
    }
}
