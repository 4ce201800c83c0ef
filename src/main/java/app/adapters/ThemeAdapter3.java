/*
 * Lists themes as cards sized to half the screen width, and turns any entry titled "Ads" into a
 * native ad slot instead of a theme card. onBindViewHolder fills each card from an
 * IPhoneTextBundle and opens a ThemeDetailDialog on tap. Ad rows go through showNativeAd, which
 * picks the ad network from the "SearchThemeNative" preference. The theme list is held in a static
 * field, so constructing a new adapter replaces the list that every instance reads.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;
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
import com.bumptech.glide.RequestBuilder;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneTextBundle;
import app.textsticker.ThemeDetailDialog;
import storage.AppPrefs;

import java.util.ArrayList;

public class ThemeAdapter3 extends RecyclerView.Adapter<ThemeAdapter3.ThemeViewHolder> {
    public Activity activity;
    public AdManager adManager;
    /**
     * Shared by every row, so the 700 ms tap guard covers all cards, not just the one tapped.
     */
    public long lastClickTime = 0;
    public SharedPreferences.Editor editor;
    public AppPrefs networkHelper;
    public SharedPreferences prefs;
    /**
     * Static: the latest constructor call decides which list every adapter instance and click
     * handler reads.
     */
    public static ArrayList<IPhoneTextBundle> themes;
    /**
     * Overwritten on each bind and on each tap, so it only holds the URL of the row being handled
     * at that moment.
     */
    public String thumbUrl;

    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout ad_container;
        public CardView cardView;
        public TextView nameText;
        public View root;
        public TextView hitsText;
        public ImageView thumb;
        public TextView freeTag;

        public ThemeViewHolder(View view) {
            super(view);
            this.root = view;
            ad_container = (RelativeLayout) view.findViewById(R.id.ad_container);
            this.cardView = (CardView) this.root.findViewById(R.id.rlview);
            this.nameText = (TextView) this.root.findViewById(R.id.tv_theme_name);
            this.hitsText = (TextView) this.root.findViewById(R.id.tv_userhits);
            this.thumb = (ImageView) this.root.findViewById(R.id.iv_thumb);
            this.freeTag = (TextView) this.root.findViewById(R.id.isfreetag);
            // Card size comes from the stored screen width, 720 when none is stored. Half of 720
            // is 360, so the card is 360 px minus 2 dp wide and 360 / 1.5 = 240 px plus 30 dp
            // tall.
            int halfWidth = PrefUtils.getIntOrDefault(ThemeAdapter3.this.activity, "screenWidth", 720) / 2;
            int height = ((int) (((double) halfWidth) / 1.5d)) + AppUtils.dpToPx(ThemeAdapter3.this.activity, 30.0f);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(halfWidth - AppUtils.dpToPx(ThemeAdapter3.this.activity, 2.0f), height);
            // These margins are plain pixels, not dp.
            layoutParams.setMargins(5, 5, 5, 5);
            this.cardView.setLayoutParams(layoutParams);
        }
    }

    public ThemeAdapter3(Activity activity, ArrayList<IPhoneTextBundle> arrayList) {
        this.activity = activity;
        themes = arrayList;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        this.prefs = defaultSharedPreferences;
        this.editor = defaultSharedPreferences.edit();
        this.adManager = new AdManager(this.activity);
        this.networkHelper = new AppPrefs(this.activity);
    }

    /**
     * Chooses the ad source from the "SearchThemeNative" preference. "admob" and "adx" always use
     * that network, and "ad-adx" switches between the two on each call by flipping
     * "SearchThemeNativeAds". Any other value, including the "none" default, empties and hides the
     * slot.
     */
    public final void showNativeAd(RelativeLayout relativeLayout) {
        if (this.prefs.getString("SearchThemeNative", "none").equals("admob")) {
            this.adManager.loadAdmobNative(this.activity, this.activity, relativeLayout, false);
        } else if (this.prefs.getString("SearchThemeNative", "none").equals("adx")) {
            this.adManager.loadAdxNative(this.activity, this.activity, relativeLayout, false);
        } else if (this.prefs.getString("SearchThemeNative", "none").equals("ad-adx")) {
            // The flag defaults to true, so the first "ad-adx" call loads AdMob and stores false;
            // the next loads Adx and stores true, and so on.
            if (this.prefs.getBoolean("SearchThemeNativeAds", true)) {
                this.editor.putBoolean("SearchThemeNativeAds", false);
                this.adManager.loadAdmobNative(this.activity, this.activity, relativeLayout, false);
            } else {
                this.editor.putBoolean("SearchThemeNativeAds", true);
                this.adManager.loadAdxNative(this.activity, this.activity, relativeLayout, false);
            }
            this.editor.commit();
            this.editor.apply();
        } else {
            relativeLayout.setBackgroundColor(0);
            relativeLayout.removeAllViews();
            relativeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    @SuppressLint({"WrongConstant"})
    public void onBindViewHolder(final ThemeViewHolder themeViewHolder, @SuppressLint("RecyclerView") final int i) {
        try {
            final IPhoneTextBundle iphoneTextBundle = themes.get(i);
            // Entries titled "Ads" are placeholders for ad slots; every other entry is shown as a
            // theme.
            if (!iphoneTextBundle.getTitle().equals("Ads")) {
                this.thumbUrl = iphoneTextBundle.getImageUrl();
                themeViewHolder.cardView.setVisibility(View.VISIBLE);
                themeViewHolder.ad_container.setVisibility(View.GONE);
                ((RequestBuilder) Glide.with(this.activity).load(this.thumbUrl).placeholder(R.drawable.theme_placeholder)).into(themeViewHolder.thumb);
                // Subtitles longer than 20 characters are cut to 19 characters plus "...", so a
                // 25-character subtitle shows as 22 characters. A subtitle of exactly 20
                // characters is shown whole.
                if (iphoneTextBundle.getSubtitle().length() > 20)
                    themeViewHolder.nameText.setText(iphoneTextBundle.getSubtitle().substring(0, 19) + "...");
                else
                    themeViewHolder.nameText.setText(iphoneTextBundle.getSubtitle());
                // The version text fills the free tag only when the premium concept is on and ads
                // have not been removed; otherwise the tag is hidden.
                if (networkHelper.isPremiumConcept() && !this.networkHelper.isRemoveAds())
                    themeViewHolder.freeTag.setText(iphoneTextBundle.getVersion());
                else
                    themeViewHolder.freeTag.setVisibility(View.GONE);

                // The release date field is parsed as a whole number: a positive value such as
                // "150" shows as "150+", and zero or a negative value shows as it is. Text that is
                // not an integer throws, the catch below swallows it, and this row's click
                // listener is then never set.
                if (Integer.parseInt(iphoneTextBundle.getReleaseDate()) > 0) {
                    themeViewHolder.hitsText.setText(iphoneTextBundle.getReleaseDate() + "+");
                } else {
                    themeViewHolder.hitsText.setText(iphoneTextBundle.getReleaseDate());
                }
                themeViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Ignore repeated taps within 700 ms
                        if (SystemClock.elapsedRealtime() - lastClickTime >= 700) {
                            lastClickTime = SystemClock.elapsedRealtime();
                            // Reads the entry again from the static list at tap time, so the
                            // dialog shows whatever sits at this index at that moment.
                            IPhoneTextBundle iphoneTextBundle = themes.get(i);
                            thumbUrl = iphoneTextBundle.getImageUrl();
                            ThemeDetailDialog themeDetailDialog = new ThemeDetailDialog(activity, iphoneTextBundle, thumbUrl, thumbUrl, R.drawable.theme_placeholder);
                            themeDetailDialog.setThemeTitle(iphoneTextBundle.getSubtitle());
                            themeDetailDialog.showDialog();
                        }
                    }
                });
                return;
            }
            // Ad rows hide the theme card and leave it to showNativeAd to fill or hide the
            // container.
            themeViewHolder.cardView.setVisibility(View.GONE);
            themeViewHolder.ad_container.setVisibility(View.VISIBLE);
            showNativeAd(themeViewHolder.ad_container);
        } catch (Exception ignored) {
        }
    }

    @Override
    public int getItemCount() {
        ArrayList<IPhoneTextBundle> arrayList = themes;
        // A null list, as when null was passed to the constructor, counts as empty.
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ThemeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.iphone_item_themes, viewGroup, false));
    }

}
