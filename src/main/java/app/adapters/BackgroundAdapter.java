/*
 * Shows a vertical list of background categories. Each row either shows the category title above a
 * five-column grid of its items, backed by a nested DiyBackgroundAdapter, or, when the category is
 * named "Ads", holds a native ad. The ad network is chosen from the "BgNative" preference each
 * time an ad row binds. With "ad-adx", a stored boolean flips on every bind so the two networks
 * take turns. The preferences, the editor and the AdManager are created once in the constructor
 * and shared by every row.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.other.BackgroundCategory;

import java.util.ArrayList;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder> {

    public Activity activity;
    public ArrayList<BackgroundCategory> items;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public AdManager adLoader;

    public BackgroundAdapter(Activity activity, ArrayList<BackgroundCategory> collections) {
        this.activity = activity;
        this.items=collections;
        prefs= PreferenceManager.getDefaultSharedPreferences(activity);
        // A single editor is kept for the adapter's lifetime and reused by every bindAdLayout
        // call.
        editor = prefs.edit();
        adLoader = new AdManager(this.activity);
    }

    /**
     * Fills or hides one ad container. "BgNative" is read at each bind, so a changed preference
     * takes effect on the next bind. Any value other than "admob", "adx" or "ad-adx", including
     * the default "none" when the key is unset, hides the row.
     */
    public final void bindAdLayout(RelativeLayout adContainer){

        if (prefs.getString("BgNative", "none").equals("admob")) {
            adLoader.loadAdmobNative(activity,activity,adContainer,true);
        } else if (prefs.getString("BgNative", "none").equals("adx")) {
            adLoader.loadAdxNative(activity,activity,adContainer,true);
        } else if (prefs.getString("BgNative", "none").equals("ad-adx")) {
            // alternate between the two ad networks on each bind
            if (prefs.getBoolean("BgNativeAds", true)) {
                editor.putBoolean("BgNativeAds", false);
                adLoader.loadAdmobNative(activity,activity,adContainer,true);
            } else {
                editor.putBoolean("BgNativeAds", true);
                adLoader.loadAdxNative(activity,activity,adContainer,true);
            }
            // The toggle is saved to preferences rather than kept in a field, so the alternation
            // carries across adapter instances.
            editor.commit();
            editor.apply();
        } else {
            // Color.alpha(Color.TRANSPARENT) is 0, and colour 0 is fully transparent. The
            // container is also emptied and collapsed so it takes no space.
            adContainer.setBackgroundColor(Color.alpha(Color.TRANSPARENT));
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }


    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(@NonNull BackgroundAdapter.BackgroundViewHolder holder, @SuppressLint("RecyclerView") int position) {

        // Rows are told apart only by category name. Because holders are recycled, each branch
        // sets both visibilities; otherwise a row reused from the other kind could keep the wrong
        // view shown.
        if (!items.get(position).name.equals("Ads")){
            holder.adContainer.setVisibility(View.GONE);
            holder.mainView.setVisibility(View.VISIBLE);
            holder.titleView.setText(items.get(position).name);
            // A new nested adapter is built on every bind from that category's own item list.
            DiyBackgroundAdapter DiyBackgroundAdapter = new DiyBackgroundAdapter(activity, items.get(position).items);
            holder.itemsView.setAdapter(DiyBackgroundAdapter);

        }else{

            holder.mainView.setVisibility(View.GONE);
            holder.adContainer.setVisibility(View.VISIBLE);
            bindAdLayout(holder.adContainer);
        }

    }

    @NonNull
    @Override
    public BackgroundAdapter.BackgroundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row inflates the same layout, which contains both the category view and the ad
        // container; binding decides which of them is visible.
        return new BackgroundViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.iphone_adapter_bg, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inner rather than static so it can use the outer activity when building the grid manager.
     */
    public class BackgroundViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public RecyclerView itemsView;
        public LinearLayout mainView;
        public RelativeLayout adContainer;

        public BackgroundViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tvCatName);
            itemsView = view.findViewById(R.id.rv_background);
            mainView = view.findViewById(R.id.main_view);
            adContainer = view.findViewById(R.id.ad_container);
            // Five columns laid out vertically; set once per holder, not per bind.
            GridLayoutManager layoutManager = new GridLayoutManager(activity, 5, RecyclerView.VERTICAL, false);
            itemsView.setLayoutManager(layoutManager);
        }
    }
}
