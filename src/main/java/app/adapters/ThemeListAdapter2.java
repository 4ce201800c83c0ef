/*
 * Fills ThemeCardAdapter's grouped list with local keyboard themes. Group headers show the group
 * name, except the group named Ads, whose header holds a native ad instead. Theme cards show the
 * name, a mark when the theme's id is in selectedIds, and a preview. The preview comes from a file
 * path for sdcard themes, from AppUtils for themes in this app's package, or from the theme
 * package's own preview drawable, with a placeholder as the fallback. A receiver registered at
 * construction rebinds everything when the add-on change broadcast arrives.
 */
package app.adapters;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zentelin.keyboard.iphonekeyboard.AdManager;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.KeyboardThemeAddOn;
import com.zentelin.keyboard.iphonekeyboard.helper.StickerCategory;

import java.util.HashSet;
import java.util.Set;

/**
 * The local themes by group, in two columns: a header per group, the "Ads" group as a native ad
 * row, and a card per theme with its preview, name and a mark on the enabled theme. The list is
 * redrawn when an add-on changes.
 */
public class ThemeListAdapter2 extends ThemeCardAdapter<StickerCategory, KeyboardThemeAddOn> {
    public final Activity activity;
    /**
     * Ids are stored as Strings, so CharSequences of different classes with the same text match;
     * bindItem compares with toString as well.
     */
    public final Set<CharSequence> selectedIds = new HashSet<>();
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyDataSetChanged();
        }
    };

    public ThemeListAdapter2(Activity activity) {
        this.activity = activity;
        // The receiver stays registered with the activity from here on, and each broadcast rebinds
        // all rows.
        activity.registerReceiver(receiver, new IntentFilter("action.addon.changed"));
    }

    public void setSelectedIds(Set<CharSequence> ids) {
        selectedIds.clear();
        for (CharSequence id : ids) {
            selectedIds.add(id.toString());
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateGroupHolder(ViewGroup parent) {
        // Empty anonymous subclasses, because RecyclerView.ViewHolder is abstract; the views are
        // looked up by id at bind time.
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.iphone_item_local_theme_group, parent, false)) {
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.iphone_item_local_theme, parent, false)) {
        };
    }

    @Override
    public void bindGroup(RecyclerView.ViewHolder holder, StickerCategory group) {
        TextView title = (TextView) holder.itemView.findViewById(R.id.tv_group_title);
        RelativeLayout adContainer = (RelativeLayout) holder.itemView.findViewById(R.id.ad_container);
        // Groups are told apart only by name: the one named Ads gets the ad container and a hidden
        // title.
        boolean isAd = "Ads".equals(group.getName());
        title.setVisibility(isAd ? View.GONE : View.VISIBLE);
        title.setText(group.getName());
        adContainer.setVisibility(isAd ? View.VISIBLE : View.GONE);
        if (isAd) {
            // A new AdManager loads a native ad every time this header is bound.
            new AdManager(activity).loadAdmobNative(activity, activity, adContainer, true);
        }
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, StickerCategory group, KeyboardThemeAddOn theme) {
        ImageView preview = (ImageView) holder.itemView.findViewById(R.id.iv_preview);
        ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(theme.getName());
        holder.itemView.findViewById(R.id.iv_selected)
                .setVisibility(selectedIds.contains(theme.getId().toString()) ? View.VISIBLE : View.GONE);
        // Sdcard themes load their preview file asynchronously through Glide, while the other
        // themes set a drawable directly.
        if ("sdcard".equals(theme.subLabel)) {
            Glide.with(activity).load(theme.previewPath).placeholder(R.drawable.theme_placeholder).into(preview);
            return;
        }
        Drawable drawable = null;
        Context themeContext = theme.getPackageContext();
        if (activity.getPackageName().equals(theme.getPackageName())) {
            drawable = AppUtils.getThemeThumbnail(theme, activity);
        } else if (themeContext != null) {
            // getIdentifier returns 0 when the theme's package has no drawable of that name;
            // drawable then stays null and the placeholder is shown.
            int previewId = themeContext.getResources().getIdentifier("keyboard_theme_preview", "drawable", themeContext.getPackageName());
            drawable = previewId == 0 ? null : ContextCompat.getDrawable(themeContext, previewId);
        }
        preview.setImageDrawable(drawable != null ? drawable : ContextCompat.getDrawable(activity, R.drawable.theme_placeholder));
    }
}
