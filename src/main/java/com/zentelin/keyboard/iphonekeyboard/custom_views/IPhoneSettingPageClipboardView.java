/*
 * Shows the saved clipboard strings as a list on a keyboard settings page, where tapping an entry
 * opens a panel with paste, share and delete actions. initContent loads the entries from
 * ThemeSettings, appends two tip strings and saves them on first display, then attaches a new
 * ClipboardAdapter, and onPageHidden runs it again so the list is rebuilt from storage. The
 * adapter records the open panel in selectedItem as an md5Hex of the entry's text, so entries with
 * identical text open together. Each action closes the panel and refreshes rows, and deletes are
 * written back through ThemeSettings.saveClipboardItems.
 */
package com.zentelin.keyboard.iphonekeyboard.custom_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.LatinIME;
import com.zentelin.keyboard.iphonekeyboard.R;
import app.util.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import app.util.ActivityTracker;
import app.util.DisplayUtils;
import app.util.ItemSpacings;
import app.util.ThemeSettings;

public class IPhoneSettingPageClipboardView extends SettingPageLayout {
    public RecyclerView recyclerView;

    @Override
    public void initContent(Context themedContext) {
        if (recyclerView != null) {
            recyclerView.removeItemDecoration(itemDecoration);
        }
        recyclerView = findViewById(R.id.setting_page_content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(themedContext);
        // The field has no initializer, so the default preferences are fetched on first use and
        // reused afterwards.
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(themedContext);
        }
        boolean newFirstTip = preferences.getBoolean("clipboard_first_show", true);
        List<String> clipboardItems = ThemeSettings.getClipboardItems(themedContext);
        if (newFirstTip) {
            // Tips go to the end of the loaded list, tips2 before tips1; the adapter renders them
            // as hints only when they begin with the item_clipboard_tip string.
            clipboardItems.add(themedContext.getString(R.string.item_clipboard_tips2));
            clipboardItems.add(themedContext.getString(R.string.item_clipboard_tips1));
            // A copy is saved, while the original list instance goes to the adapter, whose delete
            // handler edits it in place.
            ArrayList<String> items = new ArrayList<>(clipboardItems);
            preferences.edit().putBoolean("clipboard_first_show", false).apply();
            ThemeSettings.saveClipboardItems(themedContext, items);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        // A fresh adapter starts with selectedItem null, so rebuilding here also closes any open
        // panel.
        recyclerView.setAdapter(new ClipboardAdapter(themedContext, clipboardItems, ime, paletteParams));
        recyclerView.setBackgroundColor(paletteParams.backgroundColor);
    }

    @Override
    public void onPageHidden() {
        // Reloads from storage when the page is hidden, so the next display reflects saved
        // changes.
        initContent(getContext());
    }

    /**
     * Binds each clipboard string to a row and wires the row's open/close toggle and its three
     * actions, all sharing the selectedItem state.
     */
    public static class ClipboardAdapter extends RecyclerView.Adapter<ClipboardViewHolder> implements View.OnClickListener {
        public List<String> items;
        public Context context;
        public ThemeColors theme;
        /**
         * md5Hex of the open entry's text, or null when every panel is closed.
         */
        public String selectedItem = null;
        public LatinIME inputMethod;

        public ClipboardAdapter(Context context, List<String> items, LatinIME inputMethod, ThemeColors theme) {
            this.theme = theme;
            this.context = context;
            this.items = items;
            this.inputMethod = inputMethod;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @SuppressLint("RestrictedApi")
        @Override
        public void onBindViewHolder(ClipboardViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // Colors and drawables are set up on every bind, so a recycled holder always gets the
            // current theme.
            int infoLineStroke = context.getResources().getDimensionPixelSize(R.dimen.divider_height);
            int disableColor = context.getResources().getColor(android.R.color.white);
            GradientDrawable contentText = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.item_clipboard_parent_dark);
            contentText.setStroke(infoLineStroke, theme.textColor);
            Drawable background = ContextCompat.getDrawable(context, R.drawable.item_clipboard_child_view_dark);
            background.setColorFilter(theme.childBackgroundColor, PorterDuff.Mode.SRC_IN);
            holder.contentText.setBackground(contentText);
            holder.contentText.setTextColor(theme.textColor);
            holder.contentText.setHintTextColor(theme.hintColor);
            holder.triangleText.setBackground(background);
            GradientDrawable childLayoutBackground = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.item_clipboard_parent_light);
            childLayoutBackground.setStroke(infoLineStroke, theme.textColor);
            childLayoutBackground.setColor(context.getResources().getColor(R.color.dark_high_translucent_setting_background_color));
            holder.childLayoutLl.setBackground(childLayoutBackground);
            // 粘贴、分享、删除
            ColorStateList foregroundSecondary = ActivityTracker.pressedColorState(disableColor, (disableColor & 0x00FFFFFF) | 0xB2000000);
            holder.pasteText.setTextColor(foregroundSecondary);
            holder.shareText.setTextColor(foregroundSecondary);
            holder.deleteText.setTextColor(foregroundSecondary);
            holder.pasteImage.setSupportImageTintList(foregroundSecondary);
            holder.shareImage.setSupportImageTintList(foregroundSecondary);
            holder.deleteImage.setSupportImageTintList(foregroundSecondary);
            String item = items.get(position);
            // Null or empty entries get none of the text, panel or listener setup below.
            if (!TextUtils.isEmpty(item)) {
                // Tip entries are shown as a hint with the text cleared, so they draw in hintColor
                // instead of textColor.
                if (item.startsWith(context.getString(R.string.item_clipboard_tip))) {
                    holder.contentText.setHint(item);
                    holder.contentText.setText(null);
                } else {
                    holder.contentText.setHint("");
                    holder.contentText.setText(item);
                }
                // The panel is open only when this entry's hash matches the stored selection.
                if (selectedItem != null && selectedItem.equals(ActivityTracker.md5Hex(item))) {
                    holder.childLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.childLayout.setVisibility(View.GONE);
                }
                holder.groupParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening stores this entry's hash and rebinds every row, which closes the
                        // row that was open before; closing only needs this row rebound.
                        if (holder.childLayout.getVisibility() == View.GONE) {
                            selectedItem = ActivityTracker.md5Hex(item);
                            notifyItemRangeChanged(0, items.size());
                        } else {
                            selectedItem = null;
                            // position is the one captured at bind time, which is why deletes
                            // rebind the rows after them.
                            notifyItemChanged(position);
                        }
                    }
                });
                holder.pasteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the entry's text to the input method, then closes the panel.
                        inputMethod.onTextInput(item);
                        selectedItem = null;
                        notifyItemChanged(position);
                    }
                });
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedItem = null;
                        // Removes the entry at the bound position; with 5 entries and position 2,
                        // the size becomes 4 and notifyItemRangeChanged(2, 2) rebinds rows 2 and
                        // 3, giving those shifted rows their new positions.
                        items.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, items.size() - position);
                        // Saves a copy of the shortened list, so the deletion survives the reload
                        // in initContent.
                        ThemeSettings.saveClipboardItems(context, new ArrayList<>(items));
                    }
                });
                holder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onClick(View v) {
                        try {
                            // Builds a plain-text ACTION_SEND wrapped in a chooser that uses the
                            // same string as its subject and title.
                            Intent shareIntent = new Intent();
                            shareIntent.setAction("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.SUBJECT", context.getString(R.string.melons_share));
                            shareIntent.putExtra("android.intent.extra.TEXT", item);
                            Intent chooserIntent = Intent.createChooser(shareIntent, context.getString(R.string.melons_share));
                            // 268435456 is FLAG_ACTIVITY_NEW_TASK, which Android requires when an
                            // activity is started from a non-Activity context.
                            chooserIntent.addFlags(268435456);
                            context.startActivity(chooserIntent);
                        } catch (Exception e) {
                            // A failed share is only logged, and the panel still closes below.
                            Log.v("aa", e.getMessage());
                        }
                        selectedItem = null;
                        notifyItemChanged(position);
                    }
                });
            }
        }

        @Override
        public ClipboardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent but not attached to it, so RecyclerView applies the row's
            // layout params and attaches it itself.
            return new ClipboardViewHolder(LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.iphone_setting_page_clipboard_item, parent, false));
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }
        }
    }

    /**
     * Looks up each row's views once per inflate so onBindViewHolder can restyle and rebind them
     * without further lookups.
     */
    public static class ClipboardViewHolder extends RecyclerView.ViewHolder {
        public TextView contentText;
        public RelativeLayout groupParent;
        public TextView pasteText;
        public TextView shareText;
        public TextView deleteText;
        public TextView triangleText;
        public LinearLayout childLayout;
        public LinearLayout childLayoutLl;
        public AppCompatImageView pasteImage;
        public AppCompatImageView shareImage;
        public AppCompatImageView deleteImage;
        public LinearLayout pasteButton;
        public LinearLayout deleteButton;
        public LinearLayout shareButton;

        public ClipboardViewHolder(View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.item_clipboard_group_content);
            groupParent = itemView.findViewById(R.id.item_clipboard_group_parent);
            pasteText = itemView.findViewById(R.id.item_clipboard_child_paste);
            shareText = itemView.findViewById(R.id.item_clipboard_child_share);
            deleteText = itemView.findViewById(R.id.item_clipboard_child_delete);
            triangleText = itemView.findViewById(R.id.item_clipboard_child_triangle);
            childLayout = itemView.findViewById(R.id.item_clipboard_child);
            childLayoutLl = itemView.findViewById(R.id.item_clipboard_child_ll);
            pasteImage = itemView.findViewById(R.id.item_clipboard_image_paste);
            shareImage = itemView.findViewById(R.id.item_clipboard_image_share);
            deleteImage = itemView.findViewById(R.id.item_clipboard_image_delete);
            pasteButton = itemView.findViewById(R.id.item_paste);
            deleteButton = itemView.findViewById(R.id.item_delete);
            shareButton = itemView.findViewById(R.id.item_share);
        }
    }

    /**
     * One shared 8dp vertical-edge spacing instance; keeping the same object lets initContent
     * remove it before adding it again.
     */
    public RecyclerView.ItemDecoration itemDecoration = new ItemSpacings.VerticalEdgeSpacing(DisplayUtils.dpToPx(getContext(), 8f));

    /**
     * Holds the clipboard_first_show flag, lazily set by initContent.
     */
    public SharedPreferences preferences;

    /**
     * The constructors only forward to SettingPageLayout; the list is built when initContent runs.
     */
    public IPhoneSettingPageClipboardView(Context context) {
        super(context);
    }

    public IPhoneSettingPageClipboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IPhoneSettingPageClipboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
