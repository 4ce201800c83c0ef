/*
 * Backs a one-row list on the user theme screen, where the user tints key text, menu, hint
 * (suggestion) text and popup text with a color slider or a color dialog, or sets a background
 * blur. getView inflates the row, caches its views in a PreviewHolder tag, and shows only the
 * section chosen by an indexed item's label. It wires that section's image to a picker method and
 * its slider to a change listener. Pickers and sliders store colors and slider positions in
 * default SharedPreferences through one shared editor, then push the color to the activity. Static
 * flags on the activity record whether popup and hint colors were set on their own, and until they
 * are, key text changes overwrite them too.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneUserThemeActivity;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneColorSeekBar;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneCustomTextViewSubTitle;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneLabelCode;

import java.util.ArrayList;

import me.jfenn.colorpickerdialog.dialogs.ColorPickerDialog;
import me.jfenn.colorpickerdialog.interfaces.OnColorPickedListener;
import storage.ThemePaths;

/**
 * The adapter reports a count of one, so only the item at index 0 is rendered; other entries of
 * items are reached only through the index lookup in getView.
 */
@SuppressLint("WrongConstant")
public class ThemeColorAdapter extends BaseAdapter {

    /**
     * Row descriptors. getView reads the image code and a stored index from the entry at its
     * position, then reads the label from the entry at that stored index.
     */
    public ArrayList<IPhoneLabelCode> items;
    /**
     * Receives every color and blur change. Its setters apply the value to the live preview, and
     * its static keyPreviewFlag and previewDisabledFlag decide whether key text changes also reach
     * popup and hint text.
     */
    public IPhoneUserThemeActivity activity;
    public final LayoutInflater inflater;
    public SharedPreferences preferences;
    /**
     * Arm flag shared by the text, hint and popup slider listeners. Whichever of them fires first
     * only sets it; from then on every callback of all three saves and applies. Nothing in this
     * class sets it back to false.
     */
    public boolean hasChanged = false;
    /**
     * One editor, obtained in the constructor and reused by every listener and picker. Each batch
     * of puts ends in commit(), which writes to disk synchronously on the calling thread.
     */
    public SharedPreferences.Editor editor;
    /**
     * Last color delivered by any picker or slider. Each callback overwrites it before using it,
     * so between callbacks it only holds whichever section changed last.
     */
    public int selectedColor;
    public boolean skipFirstEvent = false;
    public int selectedIndex = -1;

    public ThemeColorAdapter(IPhoneUserThemeActivity activity, ArrayList<IPhoneLabelCode> itemList, boolean logMe) {
        this.activity = activity;
        this.items = itemList;
        // Clearing this static flag makes MenuColorChangeListener treat its next callback as the
        // first, which only arms the flag and applies nothing.
        ThemePaths.wallpapersEnabled = false;
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        editor = preferences.edit();
    }

    @Override
    public int getCount() {
        // Always one row, whatever the size of items, so getView is only asked for position 0.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // Delegates to ArrayList.get, so a position outside items throws
        // IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * View cache for the single row layout. It is stored as the row view's tag so a reused row
     * skips the findViewById lookups.
     */
    public class PreviewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public LinearLayout textPreviewLayout;
        public ImageView textColorImage;
        public IPhoneColorSeekBar textColorSeekBar;
        public LinearLayout menuPreviewLayout;
        public ImageView menuColorImage;
        public IPhoneColorSeekBar menuColorSeekBar;
        public LinearLayout suggPreviewLayout;
        public ImageView suggColorImage;
        public IPhoneColorSeekBar suggColorSeekBar;
        public LinearLayout popTextPreviewLayout;
        public ImageView popTextColorImage;
        public IPhoneColorSeekBar popTextColorSeekBar;
        public LinearLayout blurPreviewLayout;
        public SeekBar blurSeekBar;
        public IPhoneCustomTextViewSubTitle blurText;

        /**
         * Finds every section's views, then configures all four color sliders the same way:
         * positions 0 to 100 across the material_colors seed array, with the thumb at that
         * section's stored position (default 15). This runs only when a row is inflated, not when
         * getView reuses a tagged view, so a reused row keeps the slider positions it already had.
         */
        public PreviewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.textPreviewLayout = (LinearLayout) itemView.findViewById(R.id.ll_text_preview);
            this.textColorImage = (ImageView) this.itemView.findViewById(R.id.text_color_img);
            this.textColorSeekBar = (IPhoneColorSeekBar) this.itemView.findViewById(R.id.text_color_seekbar);
            this.menuPreviewLayout = (LinearLayout) this.itemView.findViewById(R.id.ll_menu_preview);
            this.menuColorImage = (ImageView) this.itemView.findViewById(R.id.menu_color_img);
            this.menuColorSeekBar = (IPhoneColorSeekBar) this.itemView.findViewById(R.id.menu_color_seekbar);
            this.suggPreviewLayout = (LinearLayout) this.itemView.findViewById(R.id.ll_sugg_preview);
            this.suggColorImage = (ImageView) this.itemView.findViewById(R.id.sugg_color_img);
            this.suggColorSeekBar = (IPhoneColorSeekBar) this.itemView.findViewById(R.id.sugg_color_seekbar);
            this.popTextPreviewLayout = (LinearLayout) this.itemView.findViewById(R.id.ll_pop_text_preview);
            this.popTextColorImage = (ImageView) this.itemView.findViewById(R.id.pop_text_color_img);
            this.popTextColorSeekBar = (IPhoneColorSeekBar) this.itemView.findViewById(R.id.pop_text_color_seekbar);
            this.blurPreviewLayout = (LinearLayout) this.itemView.findViewById(R.id.ll_blur_preview);
            this.blurSeekBar = (SeekBar) this.itemView.findViewById(R.id.sb_blur_image);
            this.blurText = (IPhoneCustomTextViewSubTitle) this.itemView.findViewById(R.id.blur_txt);
            this.textColorSeekBar.setMaxPosition(100);
            this.textColorSeekBar.setColorSeeds(R.array.material_colors);
            // The keys read here are the same ones the listeners and pickers write, so a slider
            // reopens where the user left it. For example, after the text slider is dragged to 60,
            // colorBarTextPosition is 60 and the thumb returns there.
            this.textColorSeekBar.setColorBarPosition(preferences.getInt("colorBarTextPosition", 15));
            this.textColorSeekBar.setBarHeight(3.0f);
            this.textColorSeekBar.setThumbHeight(20.0f);
            this.textColorSeekBar.setBarMargin(10.0f);
            this.menuColorSeekBar.setMaxPosition(100);
            this.menuColorSeekBar.setColorSeeds(R.array.material_colors);
            this.menuColorSeekBar.setColorBarPosition(preferences.getInt("colorBarMenuPosition", 15));
            this.menuColorSeekBar.setBarHeight(3.0f);
            this.menuColorSeekBar.setThumbHeight(20.0f);
            this.menuColorSeekBar.setBarMargin(10.0f);
            this.suggColorSeekBar.setMaxPosition(100);
            this.suggColorSeekBar.setColorSeeds(R.array.material_colors);
            this.suggColorSeekBar.setColorBarPosition(preferences.getInt("colorBarHintPosition", 15));
            this.suggColorSeekBar.setBarHeight(3.0f);
            this.suggColorSeekBar.setThumbHeight(20.0f);
            this.suggColorSeekBar.setBarMargin(10.0f);
            this.popTextColorSeekBar.setMaxPosition(100);
            this.popTextColorSeekBar.setColorSeeds(R.array.material_colors);
            // colorBarPopTextPosition is also written by the text slider and text picker while
            // keyPreviewFlag is false, so this thumb can start at the text slider's position.
            this.popTextColorSeekBar.setColorBarPosition(preferences.getInt("colorBarPopTextPosition", 15));
            this.popTextColorSeekBar.setBarHeight(3.0f);
            this.popTextColorSeekBar.setThumbHeight(20.0f);
            this.popTextColorSeekBar.setBarMargin(10.0f);
        }
    }

    /**
     * Used by both the menu picker and the menu slider. It stores the boolean marker and the ARGB
     * color in one commit.
     */
    public void saveMenuColor(int color) {
        this.editor.putBoolean("menu_color_check", true);
        this.editor.putInt("menu_color", color);
        this.editor.commit();
    }

    /**
     * Opens a color dialog that starts at green, has no alpha channel and offers fifty presets.
     * The picked color is applied to popup text, but it is not written to preferences here, and
     * the popup slider position is left as it was.
     */
    @SuppressLint({"ResourceType"})
    public void showPopupColorPicker() {
        ColorPickerDialog dialogFragment = new ColorPickerDialog();
        dialogFragment.withColor(Color.GREEN);
        dialogFragment.withAlphaEnabled(false);
        // The fifty presets are resolved from the color1 to color50 resources each time a dialog
        // is built; the same array is built again in each of the other three picker methods.
        dialogFragment.withPresets(new int[]{ContextCompat.getColor(activity, R.color.color1), ContextCompat.getColor(activity, R.color.color2), ContextCompat.getColor(activity, R.color.color3), ContextCompat.getColor(activity, R.color.color4), ContextCompat.getColor(activity, R.color.color5), ContextCompat.getColor(activity, R.color.color6), ContextCompat.getColor(activity, R.color.color7), ContextCompat.getColor(activity, R.color.color8), ContextCompat.getColor(activity, R.color.color9), ContextCompat.getColor(activity, R.color.color10), ContextCompat.getColor(activity, R.color.color11), ContextCompat.getColor(activity, R.color.color12), ContextCompat.getColor(activity, R.color.color13), ContextCompat.getColor(activity, R.color.color14), ContextCompat.getColor(activity, R.color.color15), ContextCompat.getColor(activity, R.color.color16), ContextCompat.getColor(activity, R.color.color17), ContextCompat.getColor(activity, R.color.color18), ContextCompat.getColor(activity, R.color.color19), ContextCompat.getColor(activity, R.color.color20), ContextCompat.getColor(activity, R.color.color21), ContextCompat.getColor(activity, R.color.color22), ContextCompat.getColor(activity, R.color.color23), ContextCompat.getColor(activity, R.color.color24), ContextCompat.getColor(activity, R.color.color25), ContextCompat.getColor(activity, R.color.color26), ContextCompat.getColor(activity, R.color.color27), ContextCompat.getColor(activity, R.color.color28), ContextCompat.getColor(activity, R.color.color29), ContextCompat.getColor(activity, R.color.color30), ContextCompat.getColor(activity, R.color.color31), ContextCompat.getColor(activity, R.color.color32), ContextCompat.getColor(activity, R.color.color33), ContextCompat.getColor(activity, R.color.color34), ContextCompat.getColor(activity, R.color.color35), ContextCompat.getColor(activity, R.color.color36), ContextCompat.getColor(activity, R.color.color37), ContextCompat.getColor(activity, R.color.color38), ContextCompat.getColor(activity, R.color.color39), ContextCompat.getColor(activity, R.color.color40), ContextCompat.getColor(activity, R.color.color41), ContextCompat.getColor(activity, R.color.color42), ContextCompat.getColor(activity, R.color.color43), ContextCompat.getColor(activity, R.color.color44), ContextCompat.getColor(activity, R.color.color45), ContextCompat.getColor(activity, R.color.color46), ContextCompat.getColor(activity, R.color.color47), ContextCompat.getColor(activity, R.color.color48), ContextCompat.getColor(activity, R.color.color49), ContextCompat.getColor(activity, R.color.color50)});
        dialogFragment.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@Nullable ColorPickerDialog pickerView, @ColorInt int newColor) {
                Toast.makeText(activity, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                selectedColor = newColor;
                // The flag is set before the color is applied. From now on showTextColorPicker and
                // TextColorChangeListener see it as true and stop copying key text color to popup
                // text.
                IPhoneUserThemeActivity.keyPreviewFlag = true;
                activity.setPopupTextColor(newColor);
            }
        });
        // show only schedules the dialog. The listener runs later, when the user picks, after this
        // method has returned.
        dialogFragment.show(this.activity.getSupportFragmentManager(), "Popup Color");
    }

    /**
     * Same dialog setup as the popup picker, but the picked color goes to the hint (preview) text.
     * As with popups, the color is not persisted here and the hint slider position is not touched.
     */
    @SuppressLint({"ResourceType"})
    public void showHintColorPicker() {
        ColorPickerDialog dialogFragment = new ColorPickerDialog();
        dialogFragment.withColor(Color.GREEN);
        dialogFragment.withAlphaEnabled(false);
        dialogFragment.withPresets(new int[]{ContextCompat.getColor(activity, R.color.color1), ContextCompat.getColor(activity, R.color.color2), ContextCompat.getColor(activity, R.color.color3), ContextCompat.getColor(activity, R.color.color4), ContextCompat.getColor(activity, R.color.color5), ContextCompat.getColor(activity, R.color.color6), ContextCompat.getColor(activity, R.color.color7), ContextCompat.getColor(activity, R.color.color8), ContextCompat.getColor(activity, R.color.color9), ContextCompat.getColor(activity, R.color.color10), ContextCompat.getColor(activity, R.color.color11), ContextCompat.getColor(activity, R.color.color12), ContextCompat.getColor(activity, R.color.color13), ContextCompat.getColor(activity, R.color.color14), ContextCompat.getColor(activity, R.color.color15), ContextCompat.getColor(activity, R.color.color16), ContextCompat.getColor(activity, R.color.color17), ContextCompat.getColor(activity, R.color.color18), ContextCompat.getColor(activity, R.color.color19), ContextCompat.getColor(activity, R.color.color20), ContextCompat.getColor(activity, R.color.color21), ContextCompat.getColor(activity, R.color.color22), ContextCompat.getColor(activity, R.color.color23), ContextCompat.getColor(activity, R.color.color24), ContextCompat.getColor(activity, R.color.color25), ContextCompat.getColor(activity, R.color.color26), ContextCompat.getColor(activity, R.color.color27), ContextCompat.getColor(activity, R.color.color28), ContextCompat.getColor(activity, R.color.color29), ContextCompat.getColor(activity, R.color.color30), ContextCompat.getColor(activity, R.color.color31), ContextCompat.getColor(activity, R.color.color32), ContextCompat.getColor(activity, R.color.color33), ContextCompat.getColor(activity, R.color.color34), ContextCompat.getColor(activity, R.color.color35), ContextCompat.getColor(activity, R.color.color36), ContextCompat.getColor(activity, R.color.color37), ContextCompat.getColor(activity, R.color.color38), ContextCompat.getColor(activity, R.color.color39), ContextCompat.getColor(activity, R.color.color40), ContextCompat.getColor(activity, R.color.color41), ContextCompat.getColor(activity, R.color.color42), ContextCompat.getColor(activity, R.color.color43), ContextCompat.getColor(activity, R.color.color44), ContextCompat.getColor(activity, R.color.color45), ContextCompat.getColor(activity, R.color.color46), ContextCompat.getColor(activity, R.color.color47), ContextCompat.getColor(activity, R.color.color48), ContextCompat.getColor(activity, R.color.color49), ContextCompat.getColor(activity, R.color.color50)});
        dialogFragment.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@Nullable ColorPickerDialog pickerView, @ColorInt int newColor) {
                Toast.makeText(activity, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                selectedColor = newColor;
                // Marks the hint color as set on its own, so later key text changes from either
                // the picker or the slider no longer overwrite it.
                IPhoneUserThemeActivity.previewDisabledFlag = true;
                activity.setPreviewTextColor(newColor);
            }
        });
        dialogFragment.show(this.activity.getSupportFragmentManager(), "Hint Color");
    }

    /**
     * Applies the picked color to key text. For popup and hint text, each still flagged false gets
     * the same color, and its position key gets the stored text slider position so its slider
     * reopens at the same spot. The text slider's own position key is not changed by a picked
     * color.
     */
    @SuppressLint({"ResourceType"})
    public void showTextColorPicker() {
        final ColorPickerDialog dialogFragment = new ColorPickerDialog();
        dialogFragment.withColor(Color.GREEN);
        dialogFragment.withAlphaEnabled(false);
        dialogFragment.withPresets(new int[]{ContextCompat.getColor(activity, R.color.color1), ContextCompat.getColor(activity, R.color.color2), ContextCompat.getColor(activity, R.color.color3), ContextCompat.getColor(activity, R.color.color4), ContextCompat.getColor(activity, R.color.color5), ContextCompat.getColor(activity, R.color.color6), ContextCompat.getColor(activity, R.color.color7), ContextCompat.getColor(activity, R.color.color8), ContextCompat.getColor(activity, R.color.color9), ContextCompat.getColor(activity, R.color.color10), ContextCompat.getColor(activity, R.color.color11), ContextCompat.getColor(activity, R.color.color12), ContextCompat.getColor(activity, R.color.color13), ContextCompat.getColor(activity, R.color.color14), ContextCompat.getColor(activity, R.color.color15), ContextCompat.getColor(activity, R.color.color16), ContextCompat.getColor(activity, R.color.color17), ContextCompat.getColor(activity, R.color.color18), ContextCompat.getColor(activity, R.color.color19), ContextCompat.getColor(activity, R.color.color20), ContextCompat.getColor(activity, R.color.color21), ContextCompat.getColor(activity, R.color.color22), ContextCompat.getColor(activity, R.color.color23), ContextCompat.getColor(activity, R.color.color24), ContextCompat.getColor(activity, R.color.color25), ContextCompat.getColor(activity, R.color.color26), ContextCompat.getColor(activity, R.color.color27), ContextCompat.getColor(activity, R.color.color28), ContextCompat.getColor(activity, R.color.color29), ContextCompat.getColor(activity, R.color.color30), ContextCompat.getColor(activity, R.color.color31), ContextCompat.getColor(activity, R.color.color32), ContextCompat.getColor(activity, R.color.color33), ContextCompat.getColor(activity, R.color.color34), ContextCompat.getColor(activity, R.color.color35), ContextCompat.getColor(activity, R.color.color36), ContextCompat.getColor(activity, R.color.color37), ContextCompat.getColor(activity, R.color.color38), ContextCompat.getColor(activity, R.color.color39), ContextCompat.getColor(activity, R.color.color40), ContextCompat.getColor(activity, R.color.color41), ContextCompat.getColor(activity, R.color.color42), ContextCompat.getColor(activity, R.color.color43), ContextCompat.getColor(activity, R.color.color44), ContextCompat.getColor(activity, R.color.color45), ContextCompat.getColor(activity, R.color.color46), ContextCompat.getColor(activity, R.color.color47), ContextCompat.getColor(activity, R.color.color48), ContextCompat.getColor(activity, R.color.color49), ContextCompat.getColor(activity, R.color.color50)});
        dialogFragment.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@Nullable ColorPickerDialog pickerView, @ColorInt int newColor) {
                Toast.makeText(activity, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                selectedColor = newColor;
                activity.setKeyColor(selectedColor);
                if (!IPhoneUserThemeActivity.keyPreviewFlag) {
                    // This copies the stored slider position, not the picked color. With
                    // colorBarTextPosition at 40, colorBarPopTextPosition also becomes 40, even
                    // though the picked color may not lie at 40 on the bar.
                    editor.putInt("colorBarPopTextPosition", preferences.getInt("colorBarTextPosition", 15));
                    activity.setPopupTextColor(selectedColor);
                }
                if (!IPhoneUserThemeActivity.previewDisabledFlag) {
                    editor.putInt("colorBarHintPosition", preferences.getInt("colorBarTextPosition", 15));
                    activity.setPreviewTextColor(selectedColor);
                }
                // One commit covers both conditional puts. If both flags are already true, there
                // is nothing pending to write.
                editor.commit();
            }
        });
        dialogFragment.show(this.activity.getSupportFragmentManager(), "Text Color");
    }

    /**
     * Stores the picked color through saveMenuColor and applies it to the menu.
     * colorBarMenuPosition is not touched, so the menu slider keeps its old position.
     */
    @SuppressLint({"ResourceType"})
    public void showMenuColorPicker() {
        ColorPickerDialog dialogFragment = new ColorPickerDialog();
        dialogFragment.withColor(Color.GREEN);
        dialogFragment.withAlphaEnabled(false);
        dialogFragment.withPresets(new int[]{ContextCompat.getColor(activity, R.color.color1), ContextCompat.getColor(activity, R.color.color2), ContextCompat.getColor(activity, R.color.color3), ContextCompat.getColor(activity, R.color.color4), ContextCompat.getColor(activity, R.color.color5), ContextCompat.getColor(activity, R.color.color6), ContextCompat.getColor(activity, R.color.color7), ContextCompat.getColor(activity, R.color.color8), ContextCompat.getColor(activity, R.color.color9), ContextCompat.getColor(activity, R.color.color10), ContextCompat.getColor(activity, R.color.color11), ContextCompat.getColor(activity, R.color.color12), ContextCompat.getColor(activity, R.color.color13), ContextCompat.getColor(activity, R.color.color14), ContextCompat.getColor(activity, R.color.color15), ContextCompat.getColor(activity, R.color.color16), ContextCompat.getColor(activity, R.color.color17), ContextCompat.getColor(activity, R.color.color18), ContextCompat.getColor(activity, R.color.color19), ContextCompat.getColor(activity, R.color.color20), ContextCompat.getColor(activity, R.color.color21), ContextCompat.getColor(activity, R.color.color22), ContextCompat.getColor(activity, R.color.color23), ContextCompat.getColor(activity, R.color.color24), ContextCompat.getColor(activity, R.color.color25), ContextCompat.getColor(activity, R.color.color26), ContextCompat.getColor(activity, R.color.color27), ContextCompat.getColor(activity, R.color.color28), ContextCompat.getColor(activity, R.color.color29), ContextCompat.getColor(activity, R.color.color30), ContextCompat.getColor(activity, R.color.color31), ContextCompat.getColor(activity, R.color.color32), ContextCompat.getColor(activity, R.color.color33), ContextCompat.getColor(activity, R.color.color34), ContextCompat.getColor(activity, R.color.color35), ContextCompat.getColor(activity, R.color.color36), ContextCompat.getColor(activity, R.color.color37), ContextCompat.getColor(activity, R.color.color38), ContextCompat.getColor(activity, R.color.color39), ContextCompat.getColor(activity, R.color.color40), ContextCompat.getColor(activity, R.color.color41), ContextCompat.getColor(activity, R.color.color42), ContextCompat.getColor(activity, R.color.color43), ContextCompat.getColor(activity, R.color.color44), ContextCompat.getColor(activity, R.color.color45), ContextCompat.getColor(activity, R.color.color46), ContextCompat.getColor(activity, R.color.color47), ContextCompat.getColor(activity, R.color.color48), ContextCompat.getColor(activity, R.color.color49), ContextCompat.getColor(activity, R.color.color50)});
        dialogFragment.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@Nullable ColorPickerDialog pickerView, @ColorInt int newColor) {
                Toast.makeText(activity, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                selectedColor = newColor;
                saveMenuColor(selectedColor);
                activity.setMenuColor(selectedColor);
            }
        });
        dialogFragment.show(this.activity.getSupportFragmentManager(), "Menu Color");
    }


    /**
     * Opens the key text picker. getView attaches a new instance each time it binds a text_color
     * row.
     */
    public class TextColorClickListener implements View.OnClickListener {
        public TextColorClickListener() {
        }

        @Override
        public void onClick(View v) {
            showTextColorPicker();
        }
    }


    /**
     * Drives the key text color from the slider. While the popup and hint flags are false, it also
     * copies both the color and the slider position to those sections, so they follow key text
     * until they are set on their own.
     */
    public class TextColorChangeListener implements IPhoneColorSeekBar.ColorChangeListener {
        public TextColorChangeListener() {
        }

        // The first callback only arms the shared flag; later ones save and apply the color
        @Override
        public void onColorChanged(int colorBarPosition, int alphaBarPosition, int color) {
            selectedColor = color;
            if (hasChanged) {
                // The first commit saves the text position alone; the conditional puts after it
                // are saved by the second commit. For example, a drag to 55 with both flags false
                // leaves all three position keys at 55 and all three previews in the same color.
                editor.putInt("colorBarTextPosition", colorBarPosition);
                editor.commit();
                activity.setKeyColor(selectedColor);
                if (!IPhoneUserThemeActivity.keyPreviewFlag) {
                    editor.putInt("colorBarPopTextPosition", colorBarPosition);
                    activity.setPopupTextColor(selectedColor);
                }
                if (!IPhoneUserThemeActivity.previewDisabledFlag) {
                    editor.putInt("colorBarHintPosition", colorBarPosition);
                    activity.setPreviewTextColor(selectedColor);
                }
                editor.commit();
                return;
            }
            // Reached only on the first callback seen by any of the three listeners that share
            // hasChanged. That event's color goes into selectedColor but is neither applied nor
            // saved.
            hasChanged = true;
        }
    }

    /**
     * Opens the menu color picker. getView attaches a new instance each time it binds a menu_color
     * row.
     */
    public class MenuColorClickListener implements View.OnClickListener {
        public MenuColorClickListener() {
        }

        @Override
        public void onClick(View v) {
            showMenuColorPicker();
        }
    }


    /**
     * Uses the static ThemePaths.wallpapersEnabled as its arm flag instead of hasChanged, so it
     * ignores its own first callback after the constructor clears that flag. Later callbacks save
     * the slider position, store the color through saveMenuColor and apply it to the menu.
     */
    public class MenuColorChangeListener implements IPhoneColorSeekBar.ColorChangeListener {
        public MenuColorChangeListener() {
        }

        @Override
        public void onColorChanged(int colorBarPosition, int alphaBarPosition, int color) {
            selectedColor = color;
            if (ThemePaths.wallpapersEnabled) {
                editor.putInt("colorBarMenuPosition", colorBarPosition);
                // The position is committed first, then saveMenuColor commits the color and its
                // marker in a second write.
                editor.commit();
                saveMenuColor(selectedColor);
                activity.setMenuColor(selectedColor);
                return;
            }
            ThemePaths.wallpapersEnabled = true;
        }
    }

    /**
     * Opens the hint color picker from the suggestion section's image.
     */
    public class HintColorClickListener implements View.OnClickListener {
        public HintColorClickListener() {
        }

        @Override
        public void onClick(View v) {
            showHintColorPicker();
        }
    }


    /**
     * Once hasChanged is armed, every move marks the hint as set on its own, saves the slider
     * position and applies the color. After the first armed move, text slider changes no longer
     * reach the hint.
     */
    public class HintColorChangeListener implements IPhoneColorSeekBar.ColorChangeListener {
        public HintColorChangeListener() {
        }

        @Override
        public void onColorChanged(int colorBarPosition, int alphaBarPosition, int color) {
            selectedColor = color;
            if (hasChanged) {
                IPhoneUserThemeActivity.previewDisabledFlag = true;
                editor.putInt("colorBarHintPosition", colorBarPosition);
                editor.commit();
                activity.setPreviewTextColor(selectedColor);
                return;
            }
            hasChanged = true;
        }
    }

    /**
     * Opens the popup text color picker from the popup section's image.
     */
    public class PopupColorClickListener implements View.OnClickListener {
        public PopupColorClickListener() {
        }

        @Override
        public void onClick(View v) {
            showPopupColorPicker();
        }
    }


    /**
     * Mirrors HintColorChangeListener for popup text. Once armed, every move sets keyPreviewFlag,
     * saves the position and applies the color, so key text changes stop reaching popup text.
     */
    public class PopupColorChangeListener implements IPhoneColorSeekBar.ColorChangeListener {
        public PopupColorChangeListener() {
        }

        @Override
        public void onColorChanged(int colorBarPosition, int alphaBarPosition, int color) {
            selectedColor = color;
            if (hasChanged) {
                IPhoneUserThemeActivity.keyPreviewFlag = true;
                editor.putInt("colorBarPopTextPosition", colorBarPosition);
                editor.commit();
                activity.setPopupTextColor(selectedColor);
                return;
            }
            hasChanged = true;
        }
    }


    /**
     * Reuses the tagged holder when a view is passed in; otherwise it inflates the row and tags it
     * with a new holder. The slider setup in the holder's constructor therefore happens only on
     * inflation.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PreviewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.iphone_diy_bg_raw_item, null);
            holder = new PreviewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PreviewHolder) convertView.getTag();
        }
        // The text and menu images both show the drawable named by the current entry's code,
        // whichever section ends up visible.
        holder.textColorImage.setImageResource(((IPhoneLabelCode) this.items.get(position)).getCode());
        holder.menuColorImage.setImageResource(((IPhoneLabelCode) this.items.get(position)).getCode());

        // The label comes from a second lookup: the current entry's getPosition() gives another
        // index into items, and that entry's label picks the section. For example, if
        // items.get(0).getPosition() is 3 and items.get(3) is labeled "blur", only the blur
        // section shows. A label that matches none of the five leaves visibility as the layout
        // defines it and attaches no listeners.
        if (items.get(items.get(position).getPosition()).getLabel().equals("text_color")) {
            holder.textPreviewLayout.setVisibility(View.VISIBLE);
            holder.menuPreviewLayout.setVisibility(View.GONE);
            holder.suggPreviewLayout.setVisibility(View.GONE);
            holder.popTextPreviewLayout.setVisibility(View.GONE);
            holder.blurPreviewLayout.setVisibility(View.GONE);
            // A fresh listener replaces any earlier one on a reused view. hasChanged is not reset,
            // so once it is armed, a new text listener saves from its very first event.
            holder.textColorImage.setOnClickListener(new TextColorClickListener());
            holder.textColorSeekBar.setOnColorChangeListener(new TextColorChangeListener());
        } else if (items.get(items.get(position).getPosition()).getLabel().equals("menu_color")) {
            // Sets a static ThemePaths flag each time a menu_color row is bound; this class only
            // writes it.
            ThemePaths.downloadsEnabled = true;
            holder.textPreviewLayout.setVisibility(View.GONE);
            holder.menuPreviewLayout.setVisibility(View.VISIBLE);
            holder.suggPreviewLayout.setVisibility(View.GONE);
            holder.popTextPreviewLayout.setVisibility(View.GONE);
            holder.blurPreviewLayout.setVisibility(View.GONE);
            holder.menuColorImage.setOnClickListener(new MenuColorClickListener());
            holder.menuColorSeekBar.setOnColorChangeListener(new MenuColorChangeListener());
        } else if (items.get(items.get(position).getPosition()).getLabel().equals("suggest_text_color")) {
            holder.textPreviewLayout.setVisibility(View.GONE);
            holder.menuPreviewLayout.setVisibility(View.GONE);
            holder.suggPreviewLayout.setVisibility(View.VISIBLE);
            holder.popTextPreviewLayout.setVisibility(View.GONE);
            holder.blurPreviewLayout.setVisibility(View.GONE);
            holder.suggColorImage.setOnClickListener(new HintColorClickListener());
            holder.suggColorSeekBar.setOnColorChangeListener(new HintColorChangeListener());
        } else if (items.get(items.get(position).getPosition()).getLabel().equals("popup_text_color")) {
            holder.textPreviewLayout.setVisibility(View.GONE);
            holder.menuPreviewLayout.setVisibility(View.GONE);
            holder.suggPreviewLayout.setVisibility(View.GONE);
            holder.popTextPreviewLayout.setVisibility(View.VISIBLE);
            holder.blurPreviewLayout.setVisibility(View.GONE);
            holder.popTextColorImage.setOnClickListener(new PopupColorClickListener());
            holder.popTextColorSeekBar.setOnColorChangeListener(new PopupColorChangeListener());
        } else if (items.get(items.get(position).getPosition()).getLabel().equals("blur")) {
            holder.textPreviewLayout.setVisibility(View.GONE);
            holder.menuPreviewLayout.setVisibility(View.GONE);
            holder.suggPreviewLayout.setVisibility(View.GONE);
            holder.popTextPreviewLayout.setVisibility(View.GONE);
            holder.blurPreviewLayout.setVisibility(View.VISIBLE);
            // On a reused view the previous BlurSeekBarListener is still attached when setProgress
            // runs. SeekBar reports a changed value to it, which reloads the background and writes
            // the same keys again before the new listener replaces it.
            holder.blurSeekBar.setProgress(preferences.getInt("blur_progress", 0));
            // Shows the stored percent rather than computing it from progress. The two keys are
            // written together by BlurSeekBarListener; before any blur is set, both read 0 and the
            // label shows "0%".
            holder.blurText.setText(preferences.getInt("blur_progress_per", 0) + "%");
            holder.blurSeekBar.setOnSeekBarChangeListener(new BlurSeekBarListener(holder.blurText));
        }

        return convertView;
    }

    /**
     * Handles every progress change, whether from the user or from setProgress. It reloads the
     * activity background at the new blur level, stores the raw progress and a percent derived
     * from it, and updates the label beside the bar.
     */
    public class BlurSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public IPhoneCustomTextViewSubTitle percentText;

        public BlurSeekBarListener(IPhoneCustomTextViewSubTitle percent) {
            this.percentText = percent;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            int blur_progress = seekBar.getProgress();
            activity.loadBackground(blur_progress);

            // Integer percent on a 25-step scale. Progress 10 gives 1000/25 = 40, progress 25
            // gives 100, and progress 3 gives 300/25 = 12 with the fraction dropped. Progress
            // above 25 yields more than 100.
            int percent = (blur_progress*100)/25;

            editor.putInt("blur_progress", blur_progress);
            editor.putInt("blur_progress_per", percent);
            percentText.setText(percent + "%");
            // Commits on every progress step, so a drag writes to disk once per change event.
            editor.commit();
        }

        /**
         * Nothing happens when a drag starts or ends; all loading and saving happens per step in
         * onProgressChanged.
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }
}
