/*
 * Fills a RecyclerView grid from a list of theme bundles, turning any entry titled "Ads" into a
 * native ad slot instead of a theme card. onCreateViewHolder inflates one shared layout, and the
 * holder sizes its card from the saved screen width. onBindViewHolder then either fills the card
 * (Glide thumbnail, shortened name, count, optional tag, and a click that opens ThemeDetailDialog)
 * or shows the ad container and calls loadNativeAd. loadNativeAd picks an ad source from the
 * "FancyNative" preference. In the alternating mode it flips a stored flag, so successive slots
 * switch sources.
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

/**Adapter for a theme list with native ad slots**/
public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.RecentViewHolder> {
    public long mLastClkTime = 0;
    public Activity mContext;
    /**
     * Static, so constructing any ThemeAdapter replaces this shared reference. Each instance reads its own list.
     */
    public static ArrayList<IPhoneTextBundle> mThemesBundle;
    /**
     * The list this instance binds and counts; it keeps the constructor's reference, so a later
     * reassignment of the static field does not change it.
     */
    private ArrayList<IPhoneTextBundle> mOwnThemes;
    /**
     * Overwritten on every bind and click, so it only holds the most recent URL, not one per item.
     */
    public String mImgUrl;
    public SharedPreferences.Editor editor;
    public SharedPreferences prefs;
    public AdManager mAdHelper;
    public AppPrefs mPremiumManager;

    /**
     * The list is held by reference, so caller changes appear once the adapter is notified; the
     * single editor made here is reused by loadNativeAd.
     */
    public ThemeAdapter(Activity context, ArrayList<IPhoneTextBundle> namelist) {
        mContext = context;
        mThemesBundle = namelist;
        mOwnThemes = namelist;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        mAdHelper = new AdManager(mContext);
        mPremiumManager = new AppPrefs(mContext);
    }

    /** Load and display adds in RecycleView **/
    public final void loadNativeAd(RelativeLayout mAdLayout){
        // "admob" and "adx" always use that one source, and "ad-adx" alternates between them; any
        // other value, including "none" when the key is unset, clears and hides the slot.
        if (prefs.getString("FancyNative", "none").equals("admob")) {
            mAdHelper.loadAdmobNative(mContext, mContext, mAdLayout,false);
        }else if (prefs.getString("FancyNative", "none").equals("adx")) {
            mAdHelper.loadAdxNative(mContext, mContext, mAdLayout, false);
        }else if (prefs.getString("FancyNative", "none").equals("ad-adx")) {
            // When the flag is unset it reads as true, so alternating slots get admob, then adx,
            // then admob, each call flipping the stored flag.
            if (prefs.getBoolean("FancyNativeAds", true)) {
                editor.putBoolean("FancyNativeAds", false);
                mAdHelper.loadAdmobNative(mContext, mContext, mAdLayout,false);
            } else {
                editor.putBoolean("FancyNativeAds", true);
                mAdHelper.loadAdxNative(mContext, mContext, mAdLayout, false);
            }
            // Saves the flipped flag in the default preferences, so the alternation continues
            // across adapters and restarts.
            editor.commit();
            editor.apply();
        }else {
            mAdLayout.setBackgroundColor(Color.TRANSPARENT);
            mAdLayout.removeAllViews();
            mAdLayout.setVisibility(View.GONE);
        }
    }


    public class RecentViewHolder extends RecyclerView.ViewHolder {
        public ImageView mThumbView;
        public CardView mBGview;
        public TextView mThemeName;
        public TextView mUserDownloads;
        public TextView mFreeTagView;
        public RelativeLayout mAdContainer;
        public View view;

        public RecentViewHolder(View view) {
            super(view);
            this.view = view;
            mAdContainer = view.findViewById(R.id.ad_container);
            mBGview = view.findViewById(R.id.rlview);
            mThemeName = view.findViewById(R.id.tv_theme_name);
            mUserDownloads = view.findViewById(R.id.tv_userhits);
            mFreeTagView = view.findViewById(R.id.isfreetag);
            mThumbView = view.findViewById(R.id.iv_thumb);

            // With the default 720 px, width is 360 and height is 360/1.5 = 240 plus 30 dp; the
            // card is 360 minus 2 dp wide with 5 px margins.
            int width = (PrefUtils.getIntOrDefault(mContext, "screenWidth", 720)/2);
            int height = (int)((width/1.5))+AppUtils.dpToPx(mContext, 30);
            RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(width-AppUtils.dpToPx(mContext, 2), height);
            layoutparams.setMargins(5, 5, 5, 5);
            mBGview.setLayoutParams(layoutparams);
        }

    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(RecentViewHolder holder, @SuppressLint("RecyclerView") final int i) {
        try{
            IPhoneTextBundle current = mOwnThemes.get(i);
            // A title of exactly "Ads" marks an ad slot, which shows only the ad container and no
            // theme data.
            if (!current.getTitle().equals("Ads")) {
                mImgUrl = current.getImageUrl();
                holder.mBGview.setVisibility(View.VISIBLE);
                holder.mAdContainer.setVisibility(View.GONE);

                Glide.with(mContext)
                        .load(mImgUrl)
                        .placeholder(R.drawable.theme_placeholder)
                        .into(holder.mThumbView);

                // The tag shows the version text only when the premium concept is on and ads are
                // not removed.
                if (mPremiumManager.isPremiumConcept() && !mPremiumManager.isRemoveAds()) {
                    holder.mFreeTagView.setText(current.getVersion());
                } else {
                    holder.mFreeTagView.setVisibility(View.GONE);
                }

                // Names longer than 20 characters keep their first 19 plus "...", so a
                // 25-character name shows as 22 characters.
                if (current.getSubtitle().length() > 20) {
                    String adjusted = current.getSubtitle().substring(0, 19);
                    adjusted += "...";
                    holder.mThemeName.setText(adjusted);
                } else {
                    holder.mThemeName.setText(current.getSubtitle());
                }
                // The value is read as a number: "500" shows as "500+" and "0" as "0". A
                // non-numeric value throws, and the catch leaves the rest of the item unbound.
                if(Integer.parseInt(current.getReleaseDate()) > 0){
                    holder.mUserDownloads.setText("" + current.getReleaseDate() + "+");
                }else{
                    holder.mUserDownloads.setText("" + current.getReleaseDate());
                }
                holder.mBGview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The item is fetched again by its bound position at click time, and the
                        // dialog opens only while the activity is alive.
                        if (ActivityTracker.isActivityAlive(mContext)) {
                            IPhoneTextBundle current = mOwnThemes.get(i);
                            mImgUrl = current.getImageUrl();
                            ThemeDetailDialog detailDialog = new ThemeDetailDialog(mContext,current,mImgUrl,mImgUrl, R.drawable.theme_placeholder);
                            detailDialog.setThemeTitle(current.getSubtitle());
                            detailDialog.showDialog();
                        }
                    }

                });
            }else{
                holder.mBGview.setVisibility(View.GONE);
                holder.mAdContainer.setVisibility(View.VISIBLE);
                loadNativeAd(holder.mAdContainer);
            }
        }catch (Exception e){
            // an item that fails to bind is left as it is
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty grid instead of an exception.
        if (mOwnThemes != null) {
            return mOwnThemes.size();
        } else {
            return 0;
        }
    }

    @Override
    public RecentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.iphone_item_themes, parent, false);

        return new RecentViewHolder(itemView);
    }
}
