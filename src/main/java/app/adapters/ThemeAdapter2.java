/*
 * Shows a grid of theme cards from a static list, where any entry titled "Ads" appears as a native
 * ad slot instead of a card. Regular entries load their thumbnail with Glide, show a shortened
 * subtitle and a count, and open a detail dialog on tap while the activity is still alive. Ad
 * slots choose their source from a preference, and in the mixed mode they alternate between two
 * loaders on successive loads. Because the list is static, each new instance replaces it for every
 * instance, and getThemes reads it at both bind and click time.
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

public class ThemeAdapter2 extends RecyclerView.Adapter<ThemeAdapter2.ThemeViewHolder>{
    public Activity activity;
    /**
     * Static and replaced by every constructor call, so all instances show the most recently
     * passed list.
     */
    public static ArrayList<IPhoneTextBundle> themes;
    public AdManager adManager;
    public AppPrefs config;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public long lastClickTime = 0;
    public String currentImageUrl;


    public ThemeAdapter2(Activity activity, ArrayList<IPhoneTextBundle> themes) {
        this.activity = activity;
        ThemeAdapter2.themes = themes;

        prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
        prefsEditor = prefs.edit();

        adManager = new AdManager(this.activity);
        config = new AppPrefs(this.activity);
    }

    /**
     * Picks the ad source from the "AnimatedNative" preference. "admob" and "adx" each use one
     * loader, and "ad-adx" alternates by flipping the "AnimatedNativeAds" flag on each call; the
     * flag defaults to true, so the first load uses the admob loader. Any other value, including
     * the default "none", empties and hides the container.
     */
    public final void loadNativeAd(RelativeLayout mAdContainer) {

        if (prefs.getString("AnimatedNative", "none").equals("admob")) {
            adManager.loadAdmobNative(activity, activity, mAdContainer , false);
        } else if (prefs.getString("AnimatedNative", "none").equals("adx")) {
            adManager.loadAdxNative(activity, activity, mAdContainer , false);
        } else if (prefs.getString("AnimatedNative", "none").equals("ad-adx")) {
            if (prefs.getBoolean("AnimatedNativeAds", true)) {
                prefsEditor.putBoolean("AnimatedNativeAds", false);
                adManager.loadAdmobNative(activity, activity, mAdContainer , false);
            } else {
                prefsEditor.putBoolean("AnimatedNativeAds", true);
                adManager.loadAdxNative(activity, activity, mAdContainer , false);
            }
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            mAdContainer.setBackgroundColor(Color.TRANSPARENT);
            mAdContainer.removeAllViews();
            mAdContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.iphone_item_themes, parent, false);
        return new ThemeViewHolder(view);

    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(ThemeViewHolder holder, @SuppressLint("RecyclerView") int position) {

        try {

            IPhoneTextBundle themes2 = getThemes().get(position);

            // Ad rows and theme rows share one layout, so the card and ad container visibilities
            // are both set on every bind because holders are recycled between the two kinds.
            if (themes2.getTitle().equals("Ads")) {
                holder.cardView.setVisibility(View.GONE);
                holder.adContainer.setVisibility(View.VISIBLE);
                loadNativeAd(holder.adContainer);
            } else {
                holder.cardView.setVisibility(View.VISIBLE);
                holder.adContainer.setVisibility(View.GONE);

                currentImageUrl = themes2.getImageUrl();

                // Tag is shown only in premium mode while ads are not removed
                if (config.isPremiumConcept() && !config.isRemoveAds()) {
                    holder.freeTag.setText(themes2.getVersion());
                } else {
                    holder.freeTag.setVisibility(View.GONE);
                }

                Glide.with(activity)
                        .load(currentImageUrl)
                        .placeholder(R.drawable.theme_placeholder)
                        .into(holder.thumbnail);

                // Set theme name
                if (themes2.getSubtitle().length() > 20) {
                    String substring = themes2.getSubtitle().substring(0, 19);
                    String str = substring + "...";
                    holder.themeName.setText(str);
                } else {
                    holder.themeName.setText(themes2.getSubtitle());
                }

                // The release date string is parsed as an integer: "150" shows as "150+" and "0"
                // stays "0". Text that is not a number throws, and the outer catch then ends
                // binding for this row before its click listener is set.
                if (Integer.parseInt(themes2.getReleaseDate()) > 0) {
                    holder.userHits.setText("" + themes2.getReleaseDate() + "+");
                } else {
                    holder.userHits.setText("" + themes2.getReleaseDate());
                }

                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The dialog is built only while the activity is alive. The item is looked
                        // up again by the bound position at tap time, and its image URL is passed
                        // for both image arguments.
                        if (ActivityTracker.isActivityAlive(ThemeAdapter2.getActivity(ThemeAdapter2.this))) {
                            IPhoneTextBundle item = getThemes().get(position);
                            currentImageUrl = item.getImageUrl();

                            ThemeDetailDialog dialog = new ThemeDetailDialog(
                                    ThemeAdapter2.getActivity(ThemeAdapter2.this),
                                    item,
                                    currentImageUrl,
                                    currentImageUrl,
                                    R.drawable.theme_placeholder
                            );

                            dialog.setThemeTitle(item.getSubtitle());
                            dialog.showDialog();
                        }
                    }
                });

            }
        } catch (Exception e) {
        }
    }



    @Override
    public int getItemCount() {
        // Returns 0 while no list has been set.
        return getThemes() != null ? getThemes().size() : 0;
    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder{

        public View itemView;
        public RelativeLayout adContainer;
        public CardView cardView;
        public TextView themeName,userHits,freeTag;
        public ImageView thumbnail;

        /**
         * Sizes each card to half the stored screen width (720 px if none is stored) minus 2 dp,
         * with a height of two thirds of that half plus 30 dp. For 720 px at density 2, the card
         * is 356 by 300 px with 5 px margins.
         */
        public ThemeViewHolder(View view) {
            super(view);
            this.itemView = view;

            adContainer = (RelativeLayout) view.findViewById(R.id.ad_container);

            cardView = (CardView) itemView.findViewById(R.id.rlview);
            themeName = (TextView) itemView.findViewById(R.id.tv_theme_name);
            userHits = (TextView) itemView.findViewById(R.id.tv_userhits);
            freeTag = (TextView) itemView.findViewById(R.id.isfreetag);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_thumb);

            int screenWidth = PrefUtils.getIntOrDefault(getActivity(ThemeAdapter2.this), "screenWidth", 720);
            int width = screenWidth / 2;
            int height = (int) (width / 1.5);
            int finalHeight = height + AppUtils.dpToPx(getActivity(ThemeAdapter2.this),30.0f);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width - AppUtils.dpToPx(getActivity(ThemeAdapter2.this),2.0f),
                    finalHeight);
            params.setMargins(5, 5, 5, 5);
            cardView.setLayoutParams(params);

        }
    }

    /** The list this adapter shows. */
    public ArrayList<IPhoneTextBundle> getThemes() {
        return themes;
    }

    public static Activity getActivity(ThemeAdapter2 adapter) {
        return adapter.activity;
    }
}
