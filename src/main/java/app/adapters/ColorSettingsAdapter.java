/*
 * Drives a one-row settings list that shows one of seven panels: five color sections (key text,
 * menu, background, suggestion hint, popup text) and two transparency sliders. getView picks the
 * panel from an item label and wires its controls to the listener classes below. A color arrives
 * either from a gradient color bar or from a preset picker dialog. Either way it lands in the
 * shared selectedColor, sets KeyboardAssets.loaded and is pushed into the hosting
 * IPhoneDiyActivity, which handlers cast the context to. Bar handlers also save their bar position
 * through one shared preferences editor. The static isRunning and isActive flags decide whether
 * key text color spreads to popup and hint colors.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiyActivity;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneColorSeekBar;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneCustomTextViewSubTitle;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneLabelCode;

import storage.ThemePaths;
import app.util.KeyboardAssets;

import java.util.ArrayList;

import me.jfenn.colorpickerdialog.dialogs.ColorPickerDialog;
import me.jfenn.colorpickerdialog.interfaces.OnColorPickedListener;

/**
 * getCount reports one row whatever the list size, so only position 0 is ever bound. The list must
 * hold entry 0 and the entry whose index that item's getPosition() returns.
 */
public class ColorSettingsAdapter extends BaseAdapter {
    /**
     * Read twice per bind: the entry at the row's position supplies an index through
     * getPosition(), and the entry at that index supplies the label that selects the panel.
     */
    public ArrayList<IPhoneLabelCode> items;
    public Context context;
    public final LayoutInflater inflater;
    /**
     * Last color seen from any bar or dialog. Every seek listener overwrites it before checking
     * its ready flag, so even a skipped first callback changes it.
     */
    public int selectedColor;


    /**
     * Read only by the holder constructor, for the initial bar positions; it is the same default
     * preferences file the handlers write to.
     */
    public SharedPreferences prefs;
    /**
     * One editor is created once and reused by every handler. An uncommitted put from one handler
     * is written by the next commit from any handler.
     */
    public SharedPreferences.Editor editor;
    // the first change callback of a color bar only arms these flags
    public boolean seekReady = false;
    /**
     * Kept apart from seekReady, which the text, menu, hint and popup bars share. The first
     * callback from any of those four arms all four, while the background bar arms only itself.
     */
    public boolean bgSeekReady = false;
    /**
     * A third of the display height in pixels with integer division: 1920 px gives 640 and 2340
     * gives 780.
     */
    public int popupHeight = 0;

    public ColorSettingsAdapter(Context context, ArrayList<IPhoneLabelCode> models) {
        this.context = context;
        this.items = models;
        this.inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Display metrics are read once, at construction, from the default display reached through
        // the application context.
        Display getDisplay = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        getDisplay.getMetrics(metrics);
        popupHeight = metrics.heightPixels / 3;
        // Default shared preferences: the holder's initial bar positions and every handler's saved
        // keys live in this one file.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();


    }

    /**
     * Stores the menu color with a flag set to true that marks a menu color as saved, then commits
     * synchronously. The bar path and the dialog path both call it before setMenuColor.
     */
    public void saveMenuColor(int color) {
        editor.putBoolean("menu_color_check", true);
        editor.putInt("menu_color", color);
        editor.commit();
    }

    @Override
    public int getCount() {
        // Fixed at one row, so getView runs only for position 0 and one panel is visible at a
        // time.
        return 1;
    }


    @Override
    public Object getItem(int position) {
        // With an empty list this throws IndexOutOfBoundsException, because getCount still reports
        // a row. getView throws for the same reason.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("WrongConstant")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holder pattern: a freshly inflated view gets a ColorRowHolder kept in its tag, and a
        // recycled view reuses it. The view lookups and bar setup in the holder constructor
        // therefore run once per inflated view, not on every bind.
        ColorRowHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.iphone_diy_key_raw_item, null);
            holder = new ColorRowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ColorRowHolder) convertView.getTag();
        }




        // The panel follows the label of the indirectly indexed entry. If
        // items.get(0).getPosition() returns 3, the label of items.get(3) decides. Exact matches
        // are tested before the two contains tests, so "text_color" can never reach a contains
        // branch. A label holding both "key_trans" and "top_trans" takes the key slider. A label
        // matching nothing changes no visibility.
        if (items.get(items.get(position).getPosition()).getLabel().equals("text_color")) {
            // Each branch shows its own panel and hides the other six, so a recycled view never
            // keeps a second panel visible.
            holder.textPreviewLayout.setVisibility( View.VISIBLE);
            holder.menuPreviewLayout.setVisibility( View.GONE);
            holder.bgPreviewLayout.setVisibility( View.GONE);
            holder.suggPreviewLayout.setVisibility( View.GONE);
            holder.popTextPreviewLayout.setVisibility( View.GONE);
            holder.keyTransPreviewLayout.setVisibility(View.GONE);
            holder.topTransPreviewLayout.setVisibility(View.GONE);

            // New listener objects are made on every bind. The seek listeners keep their armed
            // state in the adapter's shared flags, so replacing them does not re-arm or disarm
            // anything.
            holder.textColorImg.setOnClickListener(new TextColorClickListener());
            holder.textColorBar.setOnColorChangeListener(new TextColorSeekListener());

        } else if (items.get(items.get(position).getPosition()).getLabel().equals("menu_color")) {
            // Only the menu branch touches this static flag; it sets it to true each time the menu
            // panel is bound.
            ThemePaths.downloadsEnabled = true;
            holder.textPreviewLayout.setVisibility( View.GONE);
            holder.menuPreviewLayout.setVisibility( View.VISIBLE);
            holder.bgPreviewLayout.setVisibility( View.GONE);
            holder.suggPreviewLayout.setVisibility( View.GONE);
            holder.popTextPreviewLayout.setVisibility( View.GONE);
            holder.keyTransPreviewLayout.setVisibility(View.GONE);
            holder.topTransPreviewLayout.setVisibility(View.GONE);

            holder.menuColorImg.setOnClickListener(new MenuColorClickListener());
            holder.menuColorBar.setOnColorChangeListener(new MenuColorSeekListener());

        } else if (items.get(items.get(position).getPosition()).getLabel().equals("bg_color")) {
            holder.textPreviewLayout.setVisibility( View.GONE);
            holder.menuPreviewLayout.setVisibility( View.GONE);
            holder.bgPreviewLayout.setVisibility( View.VISIBLE);
            holder.suggPreviewLayout.setVisibility( View.GONE);
            holder.popTextPreviewLayout.setVisibility( View.GONE);
            holder.keyTransPreviewLayout.setVisibility(View.GONE);
            holder.topTransPreviewLayout.setVisibility(View.GONE);

            // The background image has an inline listener instead of a named class; it only opens
            // the background picker.
            holder.bgColorImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showBgColorPicker();
                }
            });
            // This bar is gated by bgSeekReady, so its first callback is skipped apart from the
            // four bars that share seekReady.
            holder.bgColorBar.setOnColorChangeListener(new BgColorSeekListener());
        } else if (items.get(items.get(position).getPosition()).getLabel().equals("suggest_text_color")) {
            holder.textPreviewLayout.setVisibility( View.GONE);
            holder.menuPreviewLayout.setVisibility( View.GONE);
            holder.bgPreviewLayout.setVisibility( View.GONE);
            holder.suggPreviewLayout.setVisibility( View.VISIBLE);
            holder.popTextPreviewLayout.setVisibility( View.GONE);
            holder.keyTransPreviewLayout.setVisibility(View.GONE);
            holder.topTransPreviewLayout.setVisibility(View.GONE);

            holder.suggColorImg.setOnClickListener(new HintColorClickListener());
            holder.suggColorBar.setOnColorChangeListener(new HintColorSeekListener());
        } else if (items.get(items.get(position).getPosition()).getLabel().equals("popup_text_color")) {
            holder.textPreviewLayout.setVisibility( View.GONE);
            holder.menuPreviewLayout.setVisibility( View.GONE);
            holder.bgPreviewLayout.setVisibility( View.GONE);
            holder.suggPreviewLayout.setVisibility( View.GONE);
            holder.popTextPreviewLayout.setVisibility( View.VISIBLE);
            holder.keyTransPreviewLayout.setVisibility(View.GONE);
            holder.topTransPreviewLayout.setVisibility(View.GONE);

            holder.popTextColorImg.setOnClickListener(new PopupColorClickListener());
            holder.popTextColorBar.setOnColorChangeListener(new PopupColorSeekListener());
        }else if (items.get(items.get(position).getPosition()).getLabel().contains("key_trans")) {
            holder.textPreviewLayout.setVisibility( View.GONE);
            holder.menuPreviewLayout.setVisibility( View.GONE);
            holder.bgPreviewLayout.setVisibility( View.GONE);
            holder.suggPreviewLayout.setVisibility( View.GONE);
            holder.popTextPreviewLayout.setVisibility( View.GONE);
            holder.keyTransPreviewLayout.setVisibility(View.VISIBLE);
            holder.topTransPreviewLayout.setVisibility(View.GONE);
            // The percent label scales tintRed from 0–255 to 0–100 with integer division: 128
            // gives 12800/255 = 50%, 255 gives 100%, 2 gives 0%.
            int converted = (KeyboardAssets.tintRed *100) / 255;
            holder.keyPercentText.setText(converted+"%");
            // Progress is restored from KeyboardAssets.tintRed before this bind's listener is
            // attached, so the new listener does not see the restore.
            holder.keyTransSeekBar.setProgress(KeyboardAssets.tintRed);
            holder.keyTransSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Runs on every progress step, from a drag or from code. It marks assets
                    // loaded, keeps the raw value in KeyboardAssets.tintRed, refreshes the percent
                    // label, flags "key_trans" in preferences and applies the alpha to the preview
                    // keys. Only the flag goes to preferences; the value itself lives in tintRed.
                    KeyboardAssets.loaded = true;
                    KeyboardAssets.tintRed = progress;
                    int p = (progress *100) / 255;
                    holder.keyPercentText.setText(p+"%");
                    // commit writes synchronously, so each step of a drag does a disk write before
                    // the preview is updated.
                    editor.putBoolean("key_trans",true);
                    editor.commit();
                    ((IPhoneDiyActivity) context).setKeysAlpha(KeyboardAssets.tintRed);
                    editor.commit();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }else if (items.get(items.get(position).getPosition()).getLabel().contains("top_trans")) {
            holder.textPreviewLayout.setVisibility( View.GONE);
            holder.menuPreviewLayout.setVisibility( View.GONE);
            holder.bgPreviewLayout.setVisibility( View.GONE);
            holder.suggPreviewLayout.setVisibility( View.GONE);
            holder.popTextPreviewLayout.setVisibility( View.GONE);
            holder.keyTransPreviewLayout.setVisibility(View.GONE);
            holder.topTransPreviewLayout.setVisibility(View.VISIBLE);
            // Same scaling for tintGreen: 64 gives 6400/255 = 25%, and 200 gives 78%.
            int converted = (KeyboardAssets.tintGreen *100) / 255;
            holder.topPercentText.setText(converted+"%");
            // Restored before the listener is attached, as with the key slider.
            holder.topTransSeekBar.setProgress(KeyboardAssets.tintGreen);
            holder.topTransSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Mirrors the key slider: the raw progress becomes KeyboardAssets.tintGreen,
                    // "top_trans" is flagged, and the value drives the background image alpha in
                    // the activity.
                    KeyboardAssets.loaded = true;
                    KeyboardAssets.tintGreen = progress;
                    int p = (progress *100) / 255;
                    holder.topPercentText.setText(p+"%");
                    editor.putBoolean("top_trans",true);
                    editor.commit();
                    ((IPhoneDiyActivity)context).setBackgroundImageAlpha(KeyboardAssets.tintGreen);
                    editor.commit();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

        }
        return convertView;
    }

    /**
     * Holds the views of all seven panels in one inflated row. Being a non-static inner class, it
     * can read the adapter's prefs while configuring the five color bars, and prefs is set in the
     * adapter constructor before any holder exists.
     */
    public class ColorRowHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public LinearLayout textPreviewLayout, menuPreviewLayout, bgPreviewLayout, suggPreviewLayout, popTextPreviewLayout,keyTransPreviewLayout
                , topTransPreviewLayout;
        public ImageView textColorImg, menuColorImg, bgColorImg, suggColorImg, popTextColorImg;
        public IPhoneColorSeekBar textColorBar, menuColorBar, bgColorBar, suggColorBar, popTextColorBar;

        public IPhoneCustomTextViewSubTitle keyPercentText, topPercentText;
        public SeekBar keyTransSeekBar,topTransSeekBar;

        public ColorRowHolder(View view) {
            super(view);
            itemView = view;
            // Each lookup happens once per inflated view; the casts assume the layout declares
            // these ids with these view types.
            textPreviewLayout = (LinearLayout) view.findViewById(R.id.ll_text_preview1);
            textColorImg = (ImageView) itemView.findViewById(R.id.text_color_img1);
            textColorBar = (IPhoneColorSeekBar) itemView.findViewById(R.id.text_color_seekbar1);

            menuPreviewLayout = (LinearLayout) itemView.findViewById(R.id.ll_menu_preview1);
            menuColorImg = (ImageView) itemView.findViewById(R.id.menu_color_img1);
            menuColorBar = (IPhoneColorSeekBar) itemView.findViewById(R.id.menu_color_seekbar1);

            bgPreviewLayout = (LinearLayout) itemView.findViewById(R.id.ll_bg_preview1);
            bgColorImg = (ImageView) itemView.findViewById(R.id.bg_color_img1);
            bgColorBar = (IPhoneColorSeekBar) itemView.findViewById(R.id.bg_color_seekbar1);

            suggPreviewLayout = (LinearLayout) itemView.findViewById(R.id.ll_sugg_preview1);
            suggColorImg = (ImageView) itemView.findViewById(R.id.sugg_color_img1);
            suggColorBar = (IPhoneColorSeekBar) itemView.findViewById(R.id.sugg_color_seekbar1);

            popTextPreviewLayout = (LinearLayout) itemView.findViewById(R.id.ll_pop_text_preview1);
            popTextColorImg = (ImageView) itemView.findViewById(R.id.pop_text_color_img1);
            popTextColorBar = (IPhoneColorSeekBar) itemView.findViewById(R.id.pop_text_color_seekbar1);

            keyTransPreviewLayout = (LinearLayout) itemView.findViewById(R.id.ll_key_trans_preview);
            keyPercentText = (IPhoneCustomTextViewSubTitle) itemView.findViewById(R.id.key_percentage);
            keyTransSeekBar = (SeekBar) itemView.findViewById(R.id.key_trans_seekBar);

            topTransPreviewLayout = (LinearLayout) itemView.findViewById(R.id.ll_top_trans_preview);
            topPercentText = (IPhoneCustomTextViewSubTitle) itemView.findViewById(R.id.top_percentage);
            topTransSeekBar = (SeekBar) itemView.findViewById(R.id.top_trans_seekBar);


            // The five bars are set up alike: positions up to 100 over the material_colors seeds,
            // the same bar, thumb and margin sizes, and a start position read from the bar's own
            // key with 15 as the default. These keys are the ones the seek listeners write. Picker
            // dialogs never write them, so a bar reopens at its last dragged position even after a
            // dialog color replaced it.
            textColorBar.setMaxPosition(100);
            textColorBar.setColorSeeds(R.array.material_colors);
            textColorBar.setColorBarPosition(prefs.getInt("colorBarTextPosition", 15));
            textColorBar.setBarHeight(3f);
            textColorBar.setThumbHeight(20f);
            textColorBar.setBarMargin(10f);

            menuColorBar.setMaxPosition(100);
            menuColorBar.setColorSeeds(R.array.material_colors);
            // The menu bar's key is written only by MenuColorSeekListener.
            menuColorBar.setColorBarPosition(prefs.getInt("colorBarMenuPosition", 15));
            menuColorBar.setBarHeight(3f);
            menuColorBar.setThumbHeight(20f);
            menuColorBar.setBarMargin(10f);

            bgColorBar.setMaxPosition(100);
            bgColorBar.setColorSeeds(R.array.material_colors);
            bgColorBar.setColorBarPosition(prefs.getInt("colorBarBgPosition", 15));
            bgColorBar.setBarHeight(3f);
            bgColorBar.setThumbHeight(20f);
            bgColorBar.setBarMargin(10f);

            suggColorBar.setMaxPosition(100);
            suggColorBar.setColorSeeds(R.array.material_colors);
            // Written by both the hint bar and the key text bar. The text bar copies its position
            // here while isActive is false.
            suggColorBar.setColorBarPosition(prefs.getInt("colorBarHintPosition", 15));
            suggColorBar.setBarHeight(3f);
            suggColorBar.setThumbHeight(20f);
            suggColorBar.setBarMargin(10f);

            popTextColorBar.setMaxPosition(100);
            popTextColorBar.setColorSeeds(R.array.material_colors);
            // Written by both the popup bar and the key text bar. The text bar copies its position
            // here while isRunning is false.
            popTextColorBar.setColorBarPosition(prefs.getInt("colorBarPopTextPosition", 15));
            popTextColorBar.setBarHeight(3f);
            popTextColorBar.setThumbHeight(20f);
            popTextColorBar.setBarMargin(10f);

        }
    }


    // here our text color change function work start


    public class TextColorClickListener implements View.OnClickListener {
        /**
         * Only opens the key text picker dialog; nothing is saved on the click itself.
         */
        @Override
        public void onClick(View view) {
            showTextColorPicker();
        }
    }

    public class TextColorSeekListener implements IPhoneColorSeekBar.ColorChangeListener {

        @Override
        public void onColorChanged(int position, int color, int colorValue) {

            // Set before the ready test, so a skipped first callback still replaces selectedColor.
            selectedColor = colorValue;

            // Once armed, the key text position is saved and the key text color applied. Unless
            // editLocked is set, the color also spreads to popup text while isRunning is false and
            // to hint text while isActive is false. The same bar position is copied into their
            // keys. If the user drags the text bar to 40 before touching popup or hint, all three
            // keys become 40 and three colors change. After one popup bar move sets isRunning,
            // later text moves leave popup alone.
            if (seekReady) {
                KeyboardAssets.loaded = true;
                editor.putInt("colorBarTextPosition", position);
                editor.commit();
                ((IPhoneDiyActivity)context).setKeyTextColor(selectedColor);
                if (!IPhoneDiyActivity.editLocked) {
                    if (!IPhoneDiyActivity.isRunning) {
                        editor.putInt("colorBarPopTextPosition", position);
                        ((IPhoneDiyActivity)context).setPopupTextColor(selectedColor);
                    }
                    if (!IPhoneDiyActivity.isActive) {
                        editor.putInt("colorBarHintPosition", position);
                        ((IPhoneDiyActivity)context).setPreviewColor(selectedColor);
                    }
                    // Second commit: it writes the copied popup and hint positions, which were put
                    // after the first commit.
                    editor.commit();
                }
            } else {
                // The first callback from any of the four bars that share this flag only arms it.
                // Its position is not saved and its color not applied.
                seekReady = true;
            }

        }
    }

    @SuppressLint("ResourceType")
    public void showTextColorPicker() {
        // A new dialog is built on every click. It opens on green whatever the current color,
        // hides the alpha control and offers the fifty color1 to color50 resources as presets.
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.withColor(Color.GREEN);
        dialog.withAlphaEnabled(false);
        dialog.withPresets(ContextCompat.getColor(context, R.color.color1),
                ContextCompat.getColor(context, R.color.color2),
                ContextCompat.getColor(context, R.color.color3),
                ContextCompat.getColor(context, R.color.color4),
                ContextCompat.getColor(context, R.color.color5),

                ContextCompat.getColor(context, R.color.color6),
                ContextCompat.getColor(context, R.color.color7),
                ContextCompat.getColor(context, R.color.color8),
                ContextCompat.getColor(context, R.color.color9),
                ContextCompat.getColor(context, R.color.color10),

                ContextCompat.getColor(context, R.color.color11),
                ContextCompat.getColor(context, R.color.color12),
                ContextCompat.getColor(context, R.color.color13),
                ContextCompat.getColor(context, R.color.color14),
                ContextCompat.getColor(context, R.color.color15),

                ContextCompat.getColor(context, R.color.color16),
                ContextCompat.getColor(context, R.color.color17),
                ContextCompat.getColor(context, R.color.color18),
                ContextCompat.getColor(context, R.color.color19),
                ContextCompat.getColor(context, R.color.color20),

                ContextCompat.getColor(context, R.color.color21),
                ContextCompat.getColor(context, R.color.color22),
                ContextCompat.getColor(context, R.color.color23),
                ContextCompat.getColor(context, R.color.color24),
                ContextCompat.getColor(context, R.color.color25),

                ContextCompat.getColor(context, R.color.color26),
                ContextCompat.getColor(context, R.color.color27),
                ContextCompat.getColor(context, R.color.color28),
                ContextCompat.getColor(context, R.color.color29),
                ContextCompat.getColor(context, R.color.color30),

                ContextCompat.getColor(context, R.color.color31),
                ContextCompat.getColor(context, R.color.color32),
                ContextCompat.getColor(context, R.color.color33),
                ContextCompat.getColor(context, R.color.color34),
                ContextCompat.getColor(context, R.color.color35),

                ContextCompat.getColor(context, R.color.color36),
                ContextCompat.getColor(context, R.color.color37),
                ContextCompat.getColor(context, R.color.color38),
                ContextCompat.getColor(context, R.color.color39),
                ContextCompat.getColor(context, R.color.color40),

                ContextCompat.getColor(context, R.color.color41),
                ContextCompat.getColor(context, R.color.color42),
                ContextCompat.getColor(context, R.color.color43),
                ContextCompat.getColor(context, R.color.color44),
                ContextCompat.getColor(context, R.color.color45),

                ContextCompat.getColor(context, R.color.color46),
                ContextCompat.getColor(context, R.color.color47),
                ContextCompat.getColor(context, R.color.color48),
                ContextCompat.getColor(context, R.color.color49),
                ContextCompat.getColor(context, R.color.color50));

        dialog.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@Nullable ColorPickerDialog dialog, int color) {
                // The toast appears before the color is applied.
                Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                KeyboardAssets.loaded = true;
                // The same spreading rules as the text bar apply: editLocked, then isRunning for
                // popup and isActive for hint. No bar position is written, so the bars keep their
                // stored spots.
                selectedColor = color;
                ((IPhoneDiyActivity) context).setKeyTextColor(selectedColor);
                if (!IPhoneDiyActivity.editLocked) {
                    if (!IPhoneDiyActivity.isRunning) {
                        ((IPhoneDiyActivity) context).setPopupTextColor(selectedColor);
                    }
                    if (!IPhoneDiyActivity.isActive) {
                        ((IPhoneDiyActivity) context).setPreviewColor(selectedColor);
                    }
                    // Nothing is put in this path, so this commit only writes edits left pending
                    // by other handlers.
                    editor.commit();
                }
            }
        });
        // The dialog is shown through the static IPhoneDiyActivity.instance, not through context,
        // so that static must refer to a live activity when the picker opens.
        dialog.show(IPhoneDiyActivity.instance.getSupportFragmentManager(), "Text Color");
    }


    // here our text color change function work end


    // here our menu color change function work start
    public class MenuColorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showMenuColorPicker();
        }
    }

    /**
     * Menu color does not spread to other colors. Once armed, it saves the bar position, stores
     * the color through saveMenuColor and then applies it.
     */
    public class MenuColorSeekListener implements IPhoneColorSeekBar.ColorChangeListener {

        @Override
        public void onColorChanged(int position, int color, int colorValue) {

            selectedColor = colorValue;

            // Shares seekReady with the text, hint and popup bars, so a first callback from any of
            // them already armed this one.
            if (seekReady) {
                KeyboardAssets.loaded = true;
                editor.putInt("colorBarMenuPosition", position);
                editor.commit();
                // saveMenuColor commits on its own, so the position and the color go out in two
                // separate synchronous writes.
                saveMenuColor(selectedColor);
                ((IPhoneDiyActivity) context).setMenuColor(selectedColor);
            } else {
                seekReady = true;
            }

        }
    }

    @SuppressLint("ResourceType")
    public void showMenuColorPicker() {
        ColorPickerDialog dialog = new ColorPickerDialog();
        // Opens on green with no alpha control and the same fifty presets as the other pickers.
        dialog.withColor(Color.GREEN);
        dialog.withAlphaEnabled(false);
        dialog.withPresets(ContextCompat.getColor(context, R.color.color1),
                ContextCompat.getColor(context, R.color.color2),
                ContextCompat.getColor(context, R.color.color3),
                ContextCompat.getColor(context, R.color.color4),
                ContextCompat.getColor(context, R.color.color5),

                ContextCompat.getColor(context, R.color.color6),
                ContextCompat.getColor(context, R.color.color7),
                ContextCompat.getColor(context, R.color.color8),
                ContextCompat.getColor(context, R.color.color9),
                ContextCompat.getColor(context, R.color.color10),

                ContextCompat.getColor(context, R.color.color11),
                ContextCompat.getColor(context, R.color.color12),
                ContextCompat.getColor(context, R.color.color13),
                ContextCompat.getColor(context, R.color.color14),
                ContextCompat.getColor(context, R.color.color15),

                ContextCompat.getColor(context, R.color.color16),
                ContextCompat.getColor(context, R.color.color17),
                ContextCompat.getColor(context, R.color.color18),
                ContextCompat.getColor(context, R.color.color19),
                ContextCompat.getColor(context, R.color.color20),

                ContextCompat.getColor(context, R.color.color21),
                ContextCompat.getColor(context, R.color.color22),
                ContextCompat.getColor(context, R.color.color23),
                ContextCompat.getColor(context, R.color.color24),
                ContextCompat.getColor(context, R.color.color25),

                ContextCompat.getColor(context, R.color.color26),
                ContextCompat.getColor(context, R.color.color27),
                ContextCompat.getColor(context, R.color.color28),
                ContextCompat.getColor(context, R.color.color29),
                ContextCompat.getColor(context, R.color.color30),

                ContextCompat.getColor(context, R.color.color31),
                ContextCompat.getColor(context, R.color.color32),
                ContextCompat.getColor(context, R.color.color33),
                ContextCompat.getColor(context, R.color.color34),
                ContextCompat.getColor(context, R.color.color35),

                ContextCompat.getColor(context, R.color.color36),
                ContextCompat.getColor(context, R.color.color37),
                ContextCompat.getColor(context, R.color.color38),
                ContextCompat.getColor(context, R.color.color39),
                ContextCompat.getColor(context, R.color.color40),

                ContextCompat.getColor(context, R.color.color41),
                ContextCompat.getColor(context, R.color.color42),
                ContextCompat.getColor(context, R.color.color43),
                ContextCompat.getColor(context, R.color.color44),
                ContextCompat.getColor(context, R.color.color45),

                ContextCompat.getColor(context, R.color.color46),
                ContextCompat.getColor(context, R.color.color47),
                ContextCompat.getColor(context, R.color.color48),
                ContextCompat.getColor(context, R.color.color49),
                ContextCompat.getColor(context, R.color.color50));

        dialog.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@Nullable ColorPickerDialog dialog, int color) {
                Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                KeyboardAssets.loaded = true;
                selectedColor = color;
                // The dialog path stores the color and its flag but no bar position, so the menu
                // bar still opens at its last dragged spot.
                saveMenuColor(selectedColor);
                ((IPhoneDiyActivity) context).setMenuColor(selectedColor);
            }
        });
        // Shown through the static activity instance, like the other pickers.
        dialog.show(IPhoneDiyActivity.instance.getSupportFragmentManager(), "Menu Color");
    }
    // here our menu color change function work end


    // here our background color change function work start

    public class BgColorSeekListener implements IPhoneColorSeekBar.ColorChangeListener {

        /**
         * Once bgSeekReady is armed, this saves the background bar position and sets gif_select to
         * false in one commit, then hands the color to applyPreviewColor. It does not change the
         * isRunning or isActive flags.
         */
        @Override
        public void onColorChanged(int position, int color, int colorValue) {

            // Updated before the bgSeekReady check, so the background bar's skipped first callback
            // still changes the shared selectedColor.
            selectedColor = colorValue;

            if (bgSeekReady) {
                KeyboardAssets.loaded = true;
                editor.putInt("colorBarBgPosition", position);
                editor.putBoolean("gif_select", false);
                editor.commit();
                ((IPhoneDiyActivity) context).applyPreviewColor(selectedColor);
            } else {
                // Only this bar sets bgSeekReady, so its own first callback is the one that is
                // dropped.
                bgSeekReady = true;
            }

        }
    }

    @SuppressLint("ResourceType")
    public void showBgColorPicker() {
        ColorPickerDialog dialog = new ColorPickerDialog();
        // Same dialog setup as the other pickers: green start, no alpha, fifty presets.
        dialog.withColor(Color.GREEN);
        dialog.withAlphaEnabled(false);
        dialog.withPresets(ContextCompat.getColor(context, R.color.color1),
                ContextCompat.getColor(context, R.color.color2),
                ContextCompat.getColor(context, R.color.color3),
                ContextCompat.getColor(context, R.color.color4),
                ContextCompat.getColor(context, R.color.color5),

                ContextCompat.getColor(context, R.color.color6),
                ContextCompat.getColor(context, R.color.color7),
                ContextCompat.getColor(context, R.color.color8),
                ContextCompat.getColor(context, R.color.color9),
                ContextCompat.getColor(context, R.color.color10),

                ContextCompat.getColor(context, R.color.color11),
                ContextCompat.getColor(context, R.color.color12),
                ContextCompat.getColor(context, R.color.color13),
                ContextCompat.getColor(context, R.color.color14),
                ContextCompat.getColor(context, R.color.color15),

                ContextCompat.getColor(context, R.color.color16),
                ContextCompat.getColor(context, R.color.color17),
                ContextCompat.getColor(context, R.color.color18),
                ContextCompat.getColor(context, R.color.color19),
                ContextCompat.getColor(context, R.color.color20),

                ContextCompat.getColor(context, R.color.color21),
                ContextCompat.getColor(context, R.color.color22),
                ContextCompat.getColor(context, R.color.color23),
                ContextCompat.getColor(context, R.color.color24),
                ContextCompat.getColor(context, R.color.color25),

                ContextCompat.getColor(context, R.color.color26),
                ContextCompat.getColor(context, R.color.color27),
                ContextCompat.getColor(context, R.color.color28),
                ContextCompat.getColor(context, R.color.color29),
                ContextCompat.getColor(context, R.color.color30),

                ContextCompat.getColor(context, R.color.color31),
                ContextCompat.getColor(context, R.color.color32),
                ContextCompat.getColor(context, R.color.color33),
                ContextCompat.getColor(context, R.color.color34),
                ContextCompat.getColor(context, R.color.color35),

                ContextCompat.getColor(context, R.color.color36),
                ContextCompat.getColor(context, R.color.color37),
                ContextCompat.getColor(context, R.color.color38),
                ContextCompat.getColor(context, R.color.color39),
                ContextCompat.getColor(context, R.color.color40),

                ContextCompat.getColor(context, R.color.color41),
                ContextCompat.getColor(context, R.color.color42),
                ContextCompat.getColor(context, R.color.color43),
                ContextCompat.getColor(context, R.color.color44),
                ContextCompat.getColor(context, R.color.color45),

                ContextCompat.getColor(context, R.color.color46),
                ContextCompat.getColor(context, R.color.color47),
                ContextCompat.getColor(context, R.color.color48),
                ContextCompat.getColor(context, R.color.color49),
                ContextCompat.getColor(context, R.color.color50));

        dialog.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@Nullable ColorPickerDialog dialog, int color) {
                Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                KeyboardAssets.loaded = true;
                selectedColor = color;
                // Like the background bar, the picker sets gif_select to false and commits before
                // applying the color, but it stores no bar position.
                editor.putBoolean("gif_select", false);
                editor.commit();

                // Called through the class name here, while the bar listener calls
                // applyPreviewColor through the cast context.
                IPhoneDiyActivity.applyPreviewColor(selectedColor);
            }
        });
        // Shown through the static activity instance.
        dialog.show(IPhoneDiyActivity.instance.getSupportFragmentManager(), "Bg Color");
    }

    public class HintColorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Only opens the hint color picker.
            showHintColorPicker();
        }
    }

    public class HintColorSeekListener implements IPhoneColorSeekBar.ColorChangeListener {

        @Override
        public void onColorChanged(int position, int color, int colorValue) {
            selectedColor = colorValue;
            // Sets isActive before applying, so from then on key text changes no longer overwrite
            // the hint color or the hint bar position.
            if (seekReady) {
                IPhoneDiyActivity.isActive = true;
                KeyboardAssets.loaded = true;
                // The same key the text bar copies into while isActive is false; after this
                // handler runs, only the hint bar writes it.
                editor.putInt("colorBarHintPosition", position);
                editor.commit();
                ((IPhoneDiyActivity) context).setPreviewColor(selectedColor);
            } else {
                // Arms the shared flag, so the text, menu and popup bars no longer skip their
                // first callback.
                seekReady = true;
            }

        }
    }

    @SuppressLint("ResourceType")
    public void showHintColorPicker() {
        ColorPickerDialog dialog = new ColorPickerDialog();
        // Green start, no alpha control, the same fifty presets.
        dialog.withColor(Color.GREEN);
        dialog.withAlphaEnabled(false);
        dialog.withPresets(ContextCompat.getColor(context, R.color.color1),
                ContextCompat.getColor(context, R.color.color2),
                ContextCompat.getColor(context, R.color.color3),
                ContextCompat.getColor(context, R.color.color4),
                ContextCompat.getColor(context, R.color.color5),

                ContextCompat.getColor(context, R.color.color6),
                ContextCompat.getColor(context, R.color.color7),
                ContextCompat.getColor(context, R.color.color8),
                ContextCompat.getColor(context, R.color.color9),
                ContextCompat.getColor(context, R.color.color10),

                ContextCompat.getColor(context, R.color.color11),
                ContextCompat.getColor(context, R.color.color12),
                ContextCompat.getColor(context, R.color.color13),
                ContextCompat.getColor(context, R.color.color14),
                ContextCompat.getColor(context, R.color.color15),

                ContextCompat.getColor(context, R.color.color16),
                ContextCompat.getColor(context, R.color.color17),
                ContextCompat.getColor(context, R.color.color18),
                ContextCompat.getColor(context, R.color.color19),
                ContextCompat.getColor(context, R.color.color20),

                ContextCompat.getColor(context, R.color.color21),
                ContextCompat.getColor(context, R.color.color22),
                ContextCompat.getColor(context, R.color.color23),
                ContextCompat.getColor(context, R.color.color24),
                ContextCompat.getColor(context, R.color.color25),

                ContextCompat.getColor(context, R.color.color26),
                ContextCompat.getColor(context, R.color.color27),
                ContextCompat.getColor(context, R.color.color28),
                ContextCompat.getColor(context, R.color.color29),
                ContextCompat.getColor(context, R.color.color30),

                ContextCompat.getColor(context, R.color.color31),
                ContextCompat.getColor(context, R.color.color32),
                ContextCompat.getColor(context, R.color.color33),
                ContextCompat.getColor(context, R.color.color34),
                ContextCompat.getColor(context, R.color.color35),

                ContextCompat.getColor(context, R.color.color36),
                ContextCompat.getColor(context, R.color.color37),
                ContextCompat.getColor(context, R.color.color38),
                ContextCompat.getColor(context, R.color.color39),
                ContextCompat.getColor(context, R.color.color40),

                ContextCompat.getColor(context, R.color.color41),
                ContextCompat.getColor(context, R.color.color42),
                ContextCompat.getColor(context, R.color.color43),
                ContextCompat.getColor(context, R.color.color44),
                ContextCompat.getColor(context, R.color.color45),

                ContextCompat.getColor(context, R.color.color46),
                ContextCompat.getColor(context, R.color.color47),
                ContextCompat.getColor(context, R.color.color48),
                ContextCompat.getColor(context, R.color.color49),
                ContextCompat.getColor(context, R.color.color50));

        dialog.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@Nullable ColorPickerDialog dialog, int color) {
                Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                KeyboardAssets.loaded = true;
                selectedColor = color;
                // The dialog path sets isActive as well, so a hint color chosen here also stops
                // later key text changes from spreading to the hint. No bar position is stored.
                IPhoneDiyActivity.isActive = true;
                ((IPhoneDiyActivity) context).setPreviewColor(selectedColor);
            }
        });
        // Shown through the static activity instance.
        dialog.show(IPhoneDiyActivity.instance.getSupportFragmentManager(), "Hint Color");
    }


    // here our hint text color change function work end


    public class PopupColorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Only opens the popup text picker.
            showPopupColorPicker();
        }
    }

    public class PopupColorSeekListener implements IPhoneColorSeekBar.ColorChangeListener {

        @Override
        public void onColorChanged(int position, int color, int colorValue) {

            selectedColor = colorValue;

            if (seekReady) {
                // Sets isRunning before applying, so from then on key text changes no longer
                // overwrite the popup text color or the popup bar position.
                IPhoneDiyActivity.isRunning = true;
                KeyboardAssets.loaded = true;
                // After isRunning is set, only this handler writes this key.
                editor.putInt("colorBarPopTextPosition", position);
                editor.commit();
                ((IPhoneDiyActivity) context).setPopupTextColor(selectedColor);

            } else {
                // Arms the flag shared with the text, menu and hint bars.
                seekReady = true;
            }

        }
    }

    @SuppressLint("ResourceType")
    public void showPopupColorPicker() {
        ColorPickerDialog dialog = new ColorPickerDialog();
        // Green start, no alpha control, the same fifty presets.
        dialog.withColor(Color.GREEN);
        dialog.withAlphaEnabled(false);
        dialog.withPresets(ContextCompat.getColor(context, R.color.color1),
                ContextCompat.getColor(context, R.color.color2),
                ContextCompat.getColor(context, R.color.color3),
                ContextCompat.getColor(context, R.color.color4),
                ContextCompat.getColor(context, R.color.color5),

                ContextCompat.getColor(context, R.color.color6),
                ContextCompat.getColor(context, R.color.color7),
                ContextCompat.getColor(context, R.color.color8),
                ContextCompat.getColor(context, R.color.color9),
                ContextCompat.getColor(context, R.color.color10),

                ContextCompat.getColor(context, R.color.color11),
                ContextCompat.getColor(context, R.color.color12),
                ContextCompat.getColor(context, R.color.color13),
                ContextCompat.getColor(context, R.color.color14),
                ContextCompat.getColor(context, R.color.color15),

                ContextCompat.getColor(context, R.color.color16),
                ContextCompat.getColor(context, R.color.color17),
                ContextCompat.getColor(context, R.color.color18),
                ContextCompat.getColor(context, R.color.color19),
                ContextCompat.getColor(context, R.color.color20),

                ContextCompat.getColor(context, R.color.color21),
                ContextCompat.getColor(context, R.color.color22),
                ContextCompat.getColor(context, R.color.color23),
                ContextCompat.getColor(context, R.color.color24),
                ContextCompat.getColor(context, R.color.color25),

                ContextCompat.getColor(context, R.color.color26),
                ContextCompat.getColor(context, R.color.color27),
                ContextCompat.getColor(context, R.color.color28),
                ContextCompat.getColor(context, R.color.color29),
                ContextCompat.getColor(context, R.color.color30),

                ContextCompat.getColor(context, R.color.color31),
                ContextCompat.getColor(context, R.color.color32),
                ContextCompat.getColor(context, R.color.color33),
                ContextCompat.getColor(context, R.color.color34),
                ContextCompat.getColor(context, R.color.color35),

                ContextCompat.getColor(context, R.color.color36),
                ContextCompat.getColor(context, R.color.color37),
                ContextCompat.getColor(context, R.color.color38),
                ContextCompat.getColor(context, R.color.color39),
                ContextCompat.getColor(context, R.color.color40),

                ContextCompat.getColor(context, R.color.color41),
                ContextCompat.getColor(context, R.color.color42),
                ContextCompat.getColor(context, R.color.color43),
                ContextCompat.getColor(context, R.color.color44),
                ContextCompat.getColor(context, R.color.color45),

                ContextCompat.getColor(context, R.color.color46),
                ContextCompat.getColor(context, R.color.color47),
                ContextCompat.getColor(context, R.color.color48),
                ContextCompat.getColor(context, R.color.color49),
                ContextCompat.getColor(context, R.color.color50));

        dialog.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@Nullable ColorPickerDialog dialog, int color) {
                Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                KeyboardAssets.loaded = true;
                selectedColor = color;
                // The dialog path also sets isRunning, so a popup color picked here stops later
                // key text changes from spreading to the popup. It stores no bar position.
                IPhoneDiyActivity.isRunning = true;
                ((IPhoneDiyActivity) context).setPopupTextColor(selectedColor);
            }
        });
        // Shown through the static activity instance, which must be set when the dialog opens.
        dialog.show(IPhoneDiyActivity.instance.getSupportFragmentManager(), "Popup Color");
    }
    // here our popup text color change fucntion work end

}
