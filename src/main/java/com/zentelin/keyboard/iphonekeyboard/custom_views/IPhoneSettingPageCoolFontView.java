/*
 * Shows a settings page that lists decorative fonts in a single-column RecyclerView and saves the
 * one the user picks. Two lists run side by side: the view's fontNames holds the keys that are
 * saved, and the adapter's items holds the labels shown on screen. Both lists are filled index by
 * index, so position n in one matches position n in the other. Each bind compares the row's key
 * with the saved choice to draw a checked or unchecked row. A tap calls onKeyPressed, which saves
 * the key and redraws every row; the view and the adapter share one fontNames list object.
 */
package com.zentelin.keyboard.iphonekeyboard.custom_views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.FontResources;
import com.zentelin.keyboard.iphonekeyboard.listener.KeyPressListener;
import app.util.ThemeColors;

import java.util.ArrayList;

import app.util.ItemSpacings;
import app.util.ThemeSettings;

/**
 * Acts both as the page layout and as the tap listener for its own adapter, so a tap on a row
 * comes back here through onKeyPressed.
 */
public class IPhoneSettingPageCoolFontView extends SettingPageLayout implements KeyPressListener {

    /**
     * Each constructor sets this after super(...) returns; initContent and onKeyPressed read this
     * field, not the Context parameter they are given.
     */
    public Context context;
    /**
     * Created in initContent. onKeyPressed calls notifyDataSetChanged on it so that the check
     * marks move after a new font is saved.
     */
    public CoolFontAdapter adapter;

    /**
     * Holds the font keys that are written to ThemeSettings. The adapter gets this same list
     * object, not a copy, so both sides read identical entries at each position.
     */
    public ArrayList<String> fontNames = new ArrayList<>();

    @Override
    public void initContent(Context context) {

        // Appends to fontNames without clearing it first, so the keys stay at indices 0 to 99 only
        // while this runs once per view; those indices must line up with the adapter's labels.
        populateFontNames();

        RecyclerView recyclerView = findViewById(R.id.setting_page_content);

        // The adapter keeps paletteParams and reads its textColor for each row's text, icon tint
        // and border.
        adapter = new CoolFontAdapter(this.context, fontNames, paletteParams);
        // Must be set before any row can be tapped, because bindItemClick calls the listener with
        // no null check.
        adapter.setListener(this);

        // A grid with span count 1 puts one item per row, so the grid lays out like a plain
        // vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(this.context, 1));
        recyclerView.addItemDecoration(new ItemSpacings.SideSpacing(24));
        // setPadding takes raw pixels, so the 24-pixel top gap is not scaled to screen density.
        recyclerView.setPadding(0, 24, 0, 0);

        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundColor(paletteParams.backgroundColor);
    }

    /**
     * Puts the default key at index 0 and "cool_font_1" to "cool_font_99" at indices 1 to 99, for
     * 100 keys in all. Each add targets the list's current size, so it behaves like an append;
     * skipping an index would throw IndexOutOfBoundsException.
     */
    public final void populateFontNames() {
        fontNames.add(0, "cool_font_default");
        fontNames.add(1, "cool_font_1");
        fontNames.add(2, "cool_font_2");
        fontNames.add(3, "cool_font_3");
        fontNames.add(4, "cool_font_4");
        fontNames.add(5, "cool_font_5");
        fontNames.add(6, "cool_font_6");
        fontNames.add(7, "cool_font_7");
        fontNames.add(8, "cool_font_8");
        fontNames.add(9, "cool_font_9");
        fontNames.add(10, "cool_font_10");
        fontNames.add(11, "cool_font_11");
        fontNames.add(12, "cool_font_12");
        fontNames.add(13, "cool_font_13");
        fontNames.add(14, "cool_font_14");
        fontNames.add(15, "cool_font_15");
        fontNames.add(16, "cool_font_16");
        fontNames.add(17, "cool_font_17");
        fontNames.add(18, "cool_font_18");
        fontNames.add(19, "cool_font_19");
        fontNames.add(20, "cool_font_20");
        fontNames.add(21, "cool_font_21");
        fontNames.add(22, "cool_font_22");
        fontNames.add(23, "cool_font_23");
        fontNames.add(24, "cool_font_24");
        fontNames.add(25, "cool_font_25");
        fontNames.add(26, "cool_font_26");
        fontNames.add(27, "cool_font_27");
        fontNames.add(28, "cool_font_28");
        fontNames.add(29, "cool_font_29");
        fontNames.add(30, "cool_font_30");
        fontNames.add(31, "cool_font_31");
        fontNames.add(32, "cool_font_32");
        fontNames.add(33, "cool_font_33");
        fontNames.add(34, "cool_font_34");
        fontNames.add(35, "cool_font_35");
        fontNames.add(36, "cool_font_36");
        fontNames.add(37, "cool_font_37");
        fontNames.add(38, "cool_font_38");
        fontNames.add(39, "cool_font_39");
        fontNames.add(40, "cool_font_40");
        fontNames.add(41, "cool_font_41");
        fontNames.add(42, "cool_font_42");
        fontNames.add(43, "cool_font_43");
        fontNames.add(44, "cool_font_44");
        fontNames.add(45, "cool_font_45");
        fontNames.add(46, "cool_font_46");
        fontNames.add(47, "cool_font_47");
        fontNames.add(48, "cool_font_48");
        fontNames.add(49, "cool_font_49");
        fontNames.add(50, "cool_font_50");
        fontNames.add(51, "cool_font_51");
        fontNames.add(52, "cool_font_52");
        fontNames.add(53, "cool_font_53");
        fontNames.add(54, "cool_font_54");
        fontNames.add(55, "cool_font_55");
        fontNames.add(56, "cool_font_56");
        fontNames.add(57, "cool_font_57");
        fontNames.add(58, "cool_font_58");
        fontNames.add(59, "cool_font_59");
        fontNames.add(60, "cool_font_60");
        fontNames.add(61, "cool_font_61");
        fontNames.add(62, "cool_font_62");
        fontNames.add(63, "cool_font_63");
        fontNames.add(64, "cool_font_64");
        fontNames.add(65, "cool_font_65");
        fontNames.add(66, "cool_font_66");
        fontNames.add(67, "cool_font_67");
        fontNames.add(68, "cool_font_68");
        fontNames.add(69, "cool_font_69");
        fontNames.add(70, "cool_font_70");
        fontNames.add(71, "cool_font_71");
        fontNames.add(72, "cool_font_72");
        fontNames.add(73, "cool_font_73");
        fontNames.add(74, "cool_font_74");
        fontNames.add(75, "cool_font_75");
        fontNames.add(76, "cool_font_76");
        fontNames.add(77, "cool_font_77");
        fontNames.add(78, "cool_font_78");
        fontNames.add(79, "cool_font_79");
        fontNames.add(80, "cool_font_80");
        fontNames.add(81, "cool_font_81");
        fontNames.add(82, "cool_font_82");
        fontNames.add(83, "cool_font_83");
        fontNames.add(84, "cool_font_84");
        fontNames.add(85, "cool_font_85");
        fontNames.add(86, "cool_font_86");
        fontNames.add(87, "cool_font_87");
        fontNames.add(88, "cool_font_88");
        fontNames.add(89, "cool_font_89");
        fontNames.add(90, "cool_font_90");
        fontNames.add(91, "cool_font_91");
        fontNames.add(92, "cool_font_92");
        fontNames.add(93, "cool_font_93");
        fontNames.add(94, "cool_font_94");
        fontNames.add(95, "cool_font_95");
        fontNames.add(96, "cool_font_96");
        fontNames.add(97, "cool_font_97");
        fontNames.add(98, "cool_font_98");
        fontNames.add(99, "cool_font_99");
    }

    public IPhoneSettingPageCoolFontView(Context context) {
        super(context);
        this.context = context;
    }

    public IPhoneSettingPageCoolFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public IPhoneSettingPageCoolFontView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * key is the display label and goes unused here. checkBoxImageId is the 0 or 1 flag set in
     * onBindViewHolder, and position indexes fontNames. Example: row 0 is checked and row 5 is
     * tapped, so the flag is 0, "cool_font_5" is saved, and the full rebind clears row 0 and
     * checks row 5.
     */
    @Override
    public void onKeyPressed(String key, int checkBoxImageId, int position) {
        // Only a tap on an unselected item changes the chosen font
        if (checkBoxImageId == 0) {
            // Both fields are checked before fontNames.get(position) runs and before the new key
            // is saved.
            if (context != null && fontNames != null) {
                ThemeSettings.setSelectedCoolFont(context, fontNames.get(position));
                // Rebinds every row, not just the tapped one, because the previously checked row
                // must also lose its mark.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Turns the labels in items into rows and decides from fontNames which row is checked. Both
     * lists are read at the same position.
     */
    public static class CoolFontAdapter extends RecyclerView.Adapter<CoolFontViewHolder> {
        public ArrayList<String> items = new ArrayList<>();
        public Context context;
        public KeyPressListener listener;
        public ArrayList<String> fontNames;
        public ThemeColors themeColors;

        /**
         * Fills items right away, so getItemCount already reports 100 before the adapter is
         * attached to the RecyclerView.
         */
        public CoolFontAdapter(Context context, ArrayList<String> fontNames, ThemeColors paletteParams) {
            this.context = context;
            this.fontNames = fontNames;
            this.themeColors = paletteParams;
            populateItems();
        }

        /**
         * Clears items first, so calling it again rebuilds the list instead of doubling it. Index
         * 0 is the fixed "Default" label, and indices 1 to 99 take the FontResources labels that
         * match the fontNames keys at the same index.
         */
        public final void populateItems() {

            items.clear();

            items.add(0, "Default");
            items.add(1, FontResources.coolFont1Name);
            items.add(2, FontResources.coolFont2Name);
            items.add(3, FontResources.coolFont3Name);
            items.add(4, FontResources.coolFont4Name);
            items.add(5, FontResources.coolFont5Name);
            items.add(6, FontResources.coolFont6Name);
            items.add(7, FontResources.coolFont7Name);
            items.add(8, FontResources.coolFont8Name);
            items.add(9, FontResources.coolFont9Name);
            items.add(10, FontResources.coolFont10Name);
            items.add(11, FontResources.coolFont11Name);
            items.add(12, FontResources.coolFont12Name);
            items.add(13, FontResources.coolFont13Name);
            items.add(14, FontResources.coolFont14Name);
            items.add(15, FontResources.coolFont15Name);
            items.add(16, FontResources.coolFont16Name);
            items.add(17, FontResources.coolFont17Name);
            items.add(18, FontResources.coolFont18Name);
            items.add(19, FontResources.coolFont19Name);
            items.add(20, FontResources.coolFont20Name);
            items.add(21, FontResources.coolFont21Name);
            items.add(22, FontResources.coolFont22Name);
            items.add(23, FontResources.coolFont23Name);
            items.add(24, FontResources.coolFont24Name);
            items.add(25, FontResources.coolFont25Name);
            items.add(26, FontResources.coolFont26Name);
            items.add(27, FontResources.coolFont27Name);
            items.add(28, FontResources.coolFont28Name);
            items.add(29, FontResources.coolFont29Name);
            items.add(30, FontResources.coolFont30Name);
            items.add(31, FontResources.coolFont31Name);
            items.add(32, FontResources.coolFont32Name);
            items.add(33, FontResources.coolFont33Name);
            items.add(34, FontResources.coolFont34Name);
            items.add(35, FontResources.coolFont35Name);
            items.add(36, FontResources.coolFont36Name);
            items.add(37, FontResources.coolFont37Name);
            items.add(38, FontResources.coolFont38Name);
            items.add(39, FontResources.coolFont39Name);
            items.add(40, FontResources.coolFont40Name);
            items.add(41, FontResources.coolFont41Name);
            items.add(42, FontResources.coolFont42Name);
            items.add(43, FontResources.coolFont43Name);
            items.add(44, FontResources.coolFont44Name);
            items.add(45, FontResources.coolFont45Name);
            items.add(46, FontResources.coolFont46Name);
            items.add(47, FontResources.coolFont47Name);
            items.add(48, FontResources.coolFont48Name);
            items.add(49, FontResources.coolFont49Name);
            items.add(50, FontResources.coolFont50Name);
            items.add(51, FontResources.coolFont51Name);
            items.add(52, FontResources.coolFont52Name);
            items.add(53, FontResources.coolFont53Name);
            items.add(54, FontResources.coolFont54Name);
            items.add(55, FontResources.coolFont55Name);
            items.add(56, FontResources.coolFont56Name);
            items.add(57, FontResources.coolFont57Name);
            items.add(58, FontResources.coolFont58Name);
            items.add(59, FontResources.coolFont59Name);
            items.add(60, FontResources.coolFont60Name);
            items.add(61, FontResources.coolFont61Name);
            items.add(62, FontResources.coolFont62Name);
            items.add(63, FontResources.coolFont63Name);
            items.add(64, FontResources.coolFont64Name);
            items.add(65, FontResources.coolFont65Name);
            items.add(66, FontResources.coolFont66Name);
            items.add(67, FontResources.coolFont67Name);
            items.add(68, FontResources.coolFont68Name);
            items.add(69, FontResources.coolFont69Name);
            items.add(70, FontResources.coolFont70Name);
            items.add(71, FontResources.coolFont71Name);
            items.add(72, FontResources.coolFont72Name);
            items.add(73, FontResources.coolFont73Name);
            items.add(74, FontResources.coolFont74Name);
            items.add(75, FontResources.coolFont75Name);
            items.add(76, FontResources.coolFont76Name);
            items.add(77, FontResources.coolFont77Name);
            items.add(78, FontResources.coolFont78Name);
            items.add(79, FontResources.coolFont79Name);
            items.add(80, FontResources.coolFont80Name);
            items.add(81, FontResources.coolFont81Name);
            items.add(82, FontResources.coolFont82Name);
            items.add(83, FontResources.coolFont83Name);
            items.add(84, FontResources.coolFont84Name);
            items.add(85, FontResources.coolFont85Name);
            items.add(86, FontResources.coolFont86Name);
            items.add(87, FontResources.coolFont87Name);
            items.add(88, FontResources.coolFont88Name);
            items.add(89, FontResources.coolFont89Name);
            items.add(90, FontResources.coolFont90Name);
            items.add(91, FontResources.coolFont91Name);
            items.add(92, FontResources.coolFont92Name);
            items.add(93, FontResources.coolFont93Name);
            items.add(94, FontResources.coolFont94Name);
            items.add(95, FontResources.coolFont95Name);
            items.add(96, FontResources.coolFont96Name);
            items.add(97, FontResources.coolFont97Name);
            items.add(98, FontResources.coolFont98Name);
            items.add(99, FontResources.coolFont99Name);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(CoolFontViewHolder holder, int position) {
            holder.nameView.setText(this.items.get(position));
            holder.nameView.setTextColor(themeColors.textColor);

            boolean isSelected;
            int selected;
            // Every row starts from this unselected background resource whether or not it is
            // checked; only the stroke is set on it afterwards.
            GradientDrawable baseBg = (GradientDrawable) ContextCompat.getDrawable(context,
                    R.drawable.setting_page_layout_item_unselected_bg);

            // The saved key is read again on every bind. When nothing is stored it falls back to
            // "cool_font_default", so with no saved choice row 0 (Default) shows as checked.
            if (fontNames.get(position).equals(ThemeSettings.getSelectedCoolFont(context, "cool_font_default")))
            {
                // This int, not the boolean, is passed to the click handler. A value of 1 tells
                // onKeyPressed that the row is already chosen, so the tap is ignored.
                selected = 1;
                isSelected = true;
            } else {
                selected = 0;
                isSelected = false;
            }

            // Both branches set the same stroke width and colour; only the check icon differs
            // between a checked and an unchecked row.
            if (isSelected) {
                Drawable selectedIcon = context.getResources().getDrawable(R.drawable.kb_item_selected);
                // SRC_IN keeps the icon's shape and fills it with textColor, so the icon follows
                // the theme.
                selectedIcon.setColorFilter(themeColors.textColor, PorterDuff.Mode.SRC_IN);
                holder.checkBox.setImageDrawable(selectedIcon);

                // The border width comes from the divider_height dimension, already converted to
                // pixels, and its colour is the theme's text colour.
                baseBg.setStroke(context.getResources().getDimensionPixelSize(R.dimen.divider_height),
                        themeColors.textColor);
                holder.itemLayout.setBackground(baseBg);

            } else {
                Drawable unselectedIcon = ContextCompat.getDrawable(context, R.drawable.kb_item_unselected);
                unselectedIcon.setColorFilter(themeColors.textColor, PorterDuff.Mode.SRC_IN);
                holder.checkBox.setImageDrawable(unselectedIcon);

                baseBg.setStroke(context.getResources().getDimensionPixelSize(R.dimen.divider_height),
                        themeColors.textColor);
                holder.itemLayout.setBackground(baseBg);
            }

            // The click listener is attached again on every bind, so after notifyDataSetChanged
            // the captured position and selected flag match the current saved choice.
            bindItemClick(holder, position, selected);
        }

        @Override
        public CoolFontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // With a null parent, the inflated row view is returned as is, and the attach flag has
            // no effect.
            return new CoolFontViewHolder(LayoutInflater.from(this.context).inflate(R.layout.iphone_setting_page_cool_font_list_item, null, true));
        }

        /**
         * The position and flag are captured as final values for the anonymous listener, which
         * passes the label, the flag and the position back to the listener.
         */
        public final void bindItemClick(CoolFontViewHolder holder, final int position, final int selected) {
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // items.get(position) supplies the label. onKeyPressed uses only the flag and
                    // the position to find and save the key.
                    listener.onKeyPressed(items.get(position), selected, position);
                }
            });
        }

        public void setListener(KeyPressListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Looks up the three child views once per inflated row; each id must exist in the list item
     * layout, or the matching field is left null.
     */
    public static class CoolFontViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public ImageView checkBox;
        public TextView nameView;

        public CoolFontViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.item_name);
            this.checkBox = itemView.findViewById(R.id.item_checkbox);
            this.itemLayout = itemView.findViewById(R.id.item_linear_layout_view);
        }
    }
}
