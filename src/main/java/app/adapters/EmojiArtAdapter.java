/*
 * Binds a grid of emoji art previews, where any item named "Ads" becomes a native ad slot. A
 * preview row loads its image with Glide and shows a plan label when the premium concept is on.
 * Tapping the row opens IPhoneLEDEmojiArtDetailActivity with the bound position. The
 * "EmojiArtNative" preference picks the ad source, and an alternation flag is kept through the
 * single editor created in the constructor. One adapter-wide lastClickTime debounces taps on every
 * row.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneLEDEmojiArtDetailActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;
import com.zentelin.keyboard.iphonekeyboard.models.EmojiArtItem;

import java.io.File;
import java.util.ArrayList;

import app.util.KeyboardAssets;
import storage.AppPrefs;
import storage.ThemePaths;

public class EmojiArtAdapter extends RecyclerView.Adapter<EmojiArtAdapter.EmojiArtViewHolder> {

    public Activity activity;
    public ArrayList<EmojiArtItem> items;
    public AppPrefs premiumManager;

    /**
     * Default shared preferences hold the ad-source choice and the alternation flag, and
     * prefsEditor is the one editor used to write that flag.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public AdManager adManager;

    public EmojiArtAdapter(Activity activity, ArrayList<EmojiArtItem> items){
        this.activity = activity;
        this.items = items;
        premiumManager = new AppPrefs(activity);
        prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
        prefsEditor = prefs.edit();
        adManager = new AdManager(activity);
    }

    /**
     * Elapsed-realtime milliseconds of the last accepted tap. It is shared by both click targets
     * of every row, so a tap on one row blocks taps on any row for 300 ms.
     */
    public long lastClickTime = 0;

    @NonNull
    @Override
    public EmojiArtViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.iphone_item_emojiart, parent, false);
        return new EmojiArtViewHolder(view);
    }

    /**
     * Picks the ad network from "EmojiArtNative": "admob", "adx", or "ad-adx" to alternate between
     * them. Any other value, including the "none" default, hides and empties the container.
     */
    public final void loadNativeAd(RelativeLayout adContainer) {
        if (prefs.getString("EmojiArtNative", "none").equals("admob")) {
            adManager.loadAdmobNative(activity, activity, adContainer, false);
        } else if (prefs.getString("EmojiArtNative", "none").equals("adx")) {
            adManager.loadAdxNative(activity, activity, adContainer, false);
        } else if (prefs.getString("EmojiArtNative", "none").equals("ad-adx")) {
            // Alternate between the two ad sources on each load
            if (prefs.getBoolean("EmojiArtNativeAds", true)) {
                // The flag defaults to true, so the first load uses AdMob and stores false, the
                // next uses Adx and stores true, and so on.
                prefsEditor.putBoolean("EmojiArtNativeAds", false);
                adManager.loadAdmobNative(activity, activity, adContainer, false);
            } else {
                prefsEditor.putBoolean("EmojiArtNativeAds", true);
                adManager.loadAdxNative(activity, activity, adContainer, false);
            }
            prefsEditor.commit();
            prefsEditor.apply();
        } else {
            adContainer.setBackgroundColor(Color.TRANSPARENT);
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(@NonNull EmojiArtViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Only an item whose name is exactly "Ads" shows the ad container; every other item shows
        // its preview and hides the ad container.
        if (!items.get(position).getName().equals("Ads")) {
            holder.previewLayout.setVisibility(View.VISIBLE);
            holder.adContainer.setVisibility(View.GONE);

            String strBuilder = ThemePaths.getEmojiArtPath() +
                    "/" +
                    items.get(position).getName();
            File f = new File(strBuilder);
            if (f.exists()) {
                items.remove(items.get(position).getName());
            }

            Glide.with(activity)
                    .load(items.get(position).getPreview())
                    .placeholder(R.color.led_theme_placeholder)
                    .error(R.color.led_theme_placeholder)
                    .into(holder.thumbnail);

            // With the premium concept on, a free plan shows its plan name upper-cased with a
            // trailing space, and any other plan shows "Premium ".
            if (premiumManager.isPremiumConcept()) {
                holder.coinsLayout.setVisibility(View.VISIBLE);
                if (premiumManager.isFreeTheme(items.get(position).getPlan())) {
                    holder.coinsText.setText(items.get(position).getPlan().toUpperCase() + " ");
                } else {
                    holder.coinsText.setText("Premium ");
                }
            } else {
                holder.coinsLayout.setVisibility(View.GONE);
            }

            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = SystemClock.elapsedRealtime();
                    // Example: an accepted tap at 1000 ms makes a tap at 1200 ms return early (200
                    // < 300), while a tap at 1300 ms is accepted (300 is not < 300).
                    if ((currentTime - lastClickTime) < 300) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    try {
                        Intent intent = new Intent(activity, IPhoneLEDEmojiArtDetailActivity.class);
                        // The position passed is the one captured at bind time, not re-read from
                        // the holder when tapped.
                        intent.putExtra("position", position);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });

            // The preview layout gets the same debounced handler as the thumbnail, so tapping
            // either opens the same detail screen.
            holder.previewLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTime = SystemClock.elapsedRealtime();
                    if ((currentTime - lastClickTime) < 300) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    try {
                        Intent intent = new Intent(activity, IPhoneLEDEmojiArtDetailActivity.class);
                        intent.putExtra("position", position);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });
        }else{
            // An ad row hides the preview and asks loadNativeAd to fill or hide the container.
            holder.previewLayout.setVisibility(View.GONE);
            holder.adContainer.setVisibility(View.VISIBLE);
            loadNativeAd(holder.adContainer);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class EmojiArtViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public RelativeLayout previewLayout;
        public RelativeLayout adContainer;
        public TextView coinsText;
        public RelativeLayout coinsLayout;

        public EmojiArtViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.img_preview);
            previewLayout = (RelativeLayout) itemView.findViewById(R.id.lay_preview);
            coinsText = itemView.findViewById(R.id.tv_coins);
            coinsLayout = (RelativeLayout) itemView.findViewById(R.id.lay_coins);
            adContainer = (RelativeLayout) itemView.findViewById(R.id.ad_container);

            // The preview is half the stored screen width square, minus a dp amount in height.
            // With the 720 default, the width is 360 px and the height is 360 px minus
            // dpToPx(KeyboardAssets.keyboardOpacity).
            int phoneWidth = PrefUtils.getIntOrDefault(EmojiArtAdapter.this.activity, "screenWidth", 720);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(phoneWidth / 2, (phoneWidth / 2) - AppUtils.dpToPx(EmojiArtAdapter.this.activity, KeyboardAssets.keyboardOpacity));
            previewLayout.setLayoutParams(layoutParams);
        }
    }

}
