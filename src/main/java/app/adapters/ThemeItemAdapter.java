/*
 * Runs a one-row list in a keyboard theme editor. The row shows one of six panels: text color,
 * menu color, background color, suggestion color, popup text color or blur. getView inflates the
 * row and wraps its views in an ItemHolder, which restores each color bar from saved preferences.
 * It then shows only the panel picked by an item's label and attaches that panel's listeners.
 * Color-bar listeners, the blur seek-bar listener and the color-picker dialogs all write through
 * one shared preferences editor, commit at once and push the value into the hosting
 * IPhoneDiyActivity. Static flags on IPhoneDiyActivity, KeyboardAssets and ThemePaths carry state
 * between these paths, including whether text color changes may still overwrite the popup and hint
 * colors.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.KeyboardAssets;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiyActivity;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneColorSeekBar;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneCustomTextViewSubTitle;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneLabelCode;

import java.util.ArrayList;

import me.jfenn.colorpickerdialog.dialogs.ColorPickerDialog;
import me.jfenn.colorpickerdialog.interfaces.OnColorPickedListener;

import storage.ThemePaths;

/**
 * Always reports exactly one row, whatever the size of the list passed in; the list is used only
 * for lookups by index. The context must be an IPhoneDiyActivity, because the listeners, the
 * dialogs and ItemHolder all cast it, and any other context throws ClassCastException on first
 * use.
 */
public class ThemeItemAdapter extends BaseAdapter {
    /**
     * Obtained once in the constructor and reused for every row inflation.
     */
    public final LayoutInflater inflater;
    public Context context;
    /**
     * Read by index in getView and getItem. getView also reads each entry's getPosition value and
     * uses that as a second index into this same list.
     */
    public ArrayList<IPhoneLabelCode> items;
    public int lastPosition = -1;
    public SharedPreferences prefs;
    /**
     * The adapter's whole lifetime shares one editor across every listener and dialog. A commit
     * from any path therefore also writes whatever another path has put but not yet committed.
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * Scratch value that every color callback overwrites just before applying it. It does not hold
     * the color of any one panel, so reading it later says only which color was handled last.
     */
    public int selectedColor;
    // The color bar listeners ignore the first change event and only set these flags.
    public boolean bgChangeReady = false;
    /**
     * The text, hint and popup bars share this flag. After any of them has had its first event,
     * the others act on their own first event as well. The background bar has its own flag, and
     * the menu bar uses the static ThemePaths.wallpapersEnabled.
     */
    public boolean colorChangeReady = false;

    /**
     * Resets the static gate that the menu color bar checks, so the menu bar skips its next first
     * event again. The flag is static, so the reset also affects any other adapter instance still
     * alive.
     */
    public ThemeItemAdapter(Context context, ArrayList<IPhoneLabelCode> items, boolean z) {
        this.context = context;
        this.items = items;
        ThemePaths.wallpapersEnabled = false;
        // The service name string equals Context.LAYOUT_INFLATER_SERVICE, so this returns the
        // context's LayoutInflater.
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        // Reads the app's default preferences, the same store that ItemHolder and getView read the
        // saved bar positions and blur values from.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        this.prefsEditor = this.prefs.edit();
    }

    /**
     * Handles the blur seek bar. It saves every change and keeps the percentage label passed in
     * beside the bar in step with it.
     */
    public class ProgressLabelListener implements SeekBar.OnSeekBarChangeListener {

        public IPhoneCustomTextViewSubTitle label;

        public ProgressLabelListener(IPhoneCustomTextViewSubTitle label) {
            this.label = label;
        }

        @Override // android.widget.SeekBar.OnSeekBarChangeListener
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            KeyboardAssets.loaded = true;
            int curprgress = seekBar.getProgress();
            ((IPhoneDiyActivity) ThemeItemAdapter.this.context).updatePreviewProgress(curprgress);
            // Maps progress to a percent on a scale where 25 is 100 percent, with integer division
            // truncating. For example, progress 10 gives 1000 / 25 = 40, and progress 7 gives 700
            // / 25 = 28. Progress 0 gives 0.
            int persent = (curprgress * 100) / 25;
            // The raw progress and the percentage are both stored, so getView can restore the bar
            // and its label without recomputing the percentage.
            ThemeItemAdapter.this.prefsEditor.putInt("blur_progress", curprgress);
            ThemeItemAdapter.this.prefsEditor.putInt("blur_progress_per", persent);
            this.label.setText(persent + "%");
            // commit writes synchronously on the calling thread, and this runs on every progress
            // step while the user drags.
            ThemeItemAdapter.this.prefsEditor.commit();
        }

        /**
         * Start and stop of tracking need no handling, because every change is already saved in
         * onProgressChanged.
         */
        @Override // android.widget.SeekBar.OnSeekBarChangeListener
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override // android.widget.SeekBar.OnSeekBarChangeListener
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Listener for the popup text color bar. It saves the bar position and applies the popup color
     * once the shared ready flag is set.
     */
    public class PopupColorChangeListener implements IPhoneColorSeekBar.ColorChangeListener {
        public PopupColorChangeListener() {
        }

        @Override // com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneColorSeekBar.ColorChangeListener
        public void onColorChanged(int position, int progress, int color) {
            // selectedColor is updated even on the event that is otherwise skipped below.
            ThemeItemAdapter.this.selectedColor = color;
            if (ThemeItemAdapter.this.colorChangeReady) {
                // Marks the popup color as set on its own. From then on, TextColorChangeListener
                // and the text picker stop copying the text color into the popup color.
                IPhoneDiyActivity.isRunning = true;
                KeyboardAssets.loaded = true;
                // The bar position is stored rather than the color. ItemHolder restores the popup
                // bar from this key, with 15 as its default.
                ThemeItemAdapter.this.prefsEditor.putInt("colorBarPopTextPosition", position);
                ThemeItemAdapter.this.prefsEditor.commit();
                ((IPhoneDiyActivity) ThemeItemAdapter.this.context).setPopupTextColor(ThemeItemAdapter.this.selectedColor);
                return;
            }
            ThemeItemAdapter.this.colorChangeReady = true;
        }
    }

    /**
     * Opens the full color picker for the popup text color, as an alternative to dragging the bar.
     */
    public class PopupColorClickListener implements View.OnClickListener {
        public PopupColorClickListener() {
        }

        @Override
        public void onClick(View view) {
            ThemeItemAdapter.this.showPopupColorPicker();
        }
    }

    /**
     * Listener for the suggestion (hint) color bar. It follows the same pattern as the popup bar
     * but writes the hint key and calls setPreviewColor.
     */
    public class HintColorChangeListener implements IPhoneColorSeekBar.ColorChangeListener {
        public HintColorChangeListener() {
        }

        @Override // com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneColorSeekBar.ColorChangeListener
        public void onColorChanged(int position, int progress, int color) {
            ThemeItemAdapter.this.selectedColor = color;
            if (ThemeItemAdapter.this.colorChangeReady) {
                // Marks the hint color as set on its own, so later text color changes from the bar
                // or the picker no longer overwrite it.
                IPhoneDiyActivity.isActive = true;
                KeyboardAssets.loaded = true;
                // Stored under the same key that TextColorChangeListener writes when it carries
                // the text position over to the hint bar.
                ThemeItemAdapter.this.prefsEditor.putInt("colorBarHintPosition", position);
                ThemeItemAdapter.this.prefsEditor.commit();
                ((IPhoneDiyActivity) ThemeItemAdapter.this.context).setPreviewColor(ThemeItemAdapter.this.selectedColor);
                return;
            }
            ThemeItemAdapter.this.colorChangeReady = true;
        }
    }

    /**
     * Opens the full color picker for the hint color.
     */
    public class HintColorClickListener implements View.OnClickListener {
        public HintColorClickListener() {
        }

        @Override
        public void onClick(View view) {
            ThemeItemAdapter.this.showHintColorPicker();
        }
    }

    /**
     * Listener for the background color bar. It uses its own bgChangeReady gate, so its first
     * event is skipped separately from the text, hint and popup bars.
     */
    public class BgColorChangeListener implements IPhoneColorSeekBar.ColorChangeListener {
        public BgColorChangeListener() {
        }

        @Override // com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneColorSeekBar.ColorChangeListener
        public void onColorChanged(int position, int progress, int color) {
            ThemeItemAdapter.this.selectedColor = color;
            if (ThemeItemAdapter.this.bgChangeReady) {
                KeyboardAssets.loaded = true;
                ThemeItemAdapter.this.prefsEditor.putInt("colorBarBgPosition", position);
                // Clears the gif_select preference whenever a background color is applied from the
                // bar. The background picker does the same.
                ThemeItemAdapter.this.prefsEditor.putBoolean("gif_select", false);
                ThemeItemAdapter.this.prefsEditor.commit();
                ((IPhoneDiyActivity) ThemeItemAdapter.this.context).applyPreviewColor(ThemeItemAdapter.this.selectedColor);
                return;
            }
            ThemeItemAdapter thmadapt = ThemeItemAdapter.this;
            thmadapt.bgChangeReady = true;
        }
    }

    /**
     * Listener for the menu color bar. It saves the bar position and the color itself, then shows
     * the color in the activity.
     */
    public class MenuColorChangeListener implements IPhoneColorSeekBar.ColorChangeListener {
        public MenuColorChangeListener() {
        }

        @Override // com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneColorSeekBar.ColorChangeListener
        public void onColorChanged(int position, int progress, int color) {
            ThemeItemAdapter.this.selectedColor = color;
            // The static ThemePaths.wallpapersEnabled serves as this bar's ready gate, and the
            // adapter constructor resets it to false.
            if (ThemePaths.wallpapersEnabled) {
                KeyboardAssets.loaded = true;
                ThemeItemAdapter.this.prefsEditor.putInt("colorBarMenuPosition", position);
                ThemeItemAdapter.this.prefsEditor.commit();
                // saveMenuColor commits a second time, storing the color value and a chosen flag
                // beside the bar position just committed.
                ThemeItemAdapter.this.saveMenuColor(ThemeItemAdapter.this.selectedColor);
                ((IPhoneDiyActivity) ThemeItemAdapter.this.context).setMenuColor(ThemeItemAdapter.this.selectedColor);
                return;
            }
            ThemePaths.wallpapersEnabled = true;
        }
    }

    /**
     * Opens the full color picker for the menu color.
     */
    public class MenuColorClickListener implements View.OnClickListener {
        public MenuColorClickListener() {
        }

        @Override
        public void onClick(View view) {
            ThemeItemAdapter.this.showMenuColorPicker();
        }
    }

    /**
     * Listener for the text color bar. Besides the text color, it can carry the same position and
     * color over to the popup and hint colors.
     */
    public class TextColorChangeListener implements IPhoneColorSeekBar.ColorChangeListener {
        public TextColorChangeListener() {
        }

        @Override // com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneColorSeekBar.ColorChangeListener
        public void onColorChanged(int position, int progress, int color) {
            ThemeItemAdapter.this.selectedColor = color;
            if (ThemeItemAdapter.this.colorChangeReady) {
                KeyboardAssets.loaded = true;
                ThemeItemAdapter.this.prefsEditor.putInt("colorBarTextPosition", position);
                ThemeItemAdapter.this.prefsEditor.commit();
                ((IPhoneDiyActivity) ThemeItemAdapter.this.context).setTextColor(ThemeItemAdapter.this.selectedColor);
                // With editing unlocked, a text color change also goes to the popup and hint
                // colors. Each of them is skipped once it has been set on its own: isRunning
                // guards the popup color and isActive guards the hint color.
                if (!IPhoneDiyActivity.editLocked) {
                    if (!IPhoneDiyActivity.isRunning) {
                        // Storing the text bar's position under the popup key makes the popup bar
                        // restore to the same spot the next time an ItemHolder is built.
                        ThemeItemAdapter.this.prefsEditor.putInt("colorBarPopTextPosition", position);
                        ((IPhoneDiyActivity) ThemeItemAdapter.this.context).setPopupTextColor(ThemeItemAdapter.this.selectedColor);
                    }
                    if (!IPhoneDiyActivity.isActive) {
                        ThemeItemAdapter.this.prefsEditor.putInt("colorBarHintPosition", position);
                        ((IPhoneDiyActivity) ThemeItemAdapter.this.context).setPreviewColor(ThemeItemAdapter.this.selectedColor);
                    }
                    // This second commit writes the carried-over positions. When both branches
                    // were skipped, it has nothing new to write.
                    ThemeItemAdapter.this.prefsEditor.commit();
                    return;
                }
                // With editing locked, only the text color and its own bar position change.
                return;
            }
            ThemeItemAdapter.this.colorChangeReady = true;
        }
    }

    /**
     * Opens the full color picker for the text color.
     */
    public class TextColorClickListener implements View.OnClickListener {
        public TextColorClickListener() {
        }

        @Override
        public void onClick(View view) {
            ThemeItemAdapter.this.showTextColorPicker();
        }
    }

    /**
     * Opens a color picker with alpha disabled, a fixed starting color and fifty presets resolved
     * from the resources color1 to color50. The dialog is shown through the fragment manager of
     * the static IPhoneDiyActivity.instance rather than through the adapter's context, so that
     * instance must be set when the picker opens.
     */
    @SuppressLint("ResourceType")
    public void showTextColorPicker() {
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.withColor(-16711936).withAlphaEnabled(false).withPresets(ContextCompat.getColor(this.context, R.color.color1), ContextCompat.getColor(this.context, R.color.color2), ContextCompat.getColor(this.context, R.color.color3), ContextCompat.getColor(this.context, R.color.color4), ContextCompat.getColor(this.context, R.color.color5), ContextCompat.getColor(this.context, R.color.color6), ContextCompat.getColor(this.context, R.color.color7), ContextCompat.getColor(this.context, R.color.color8), ContextCompat.getColor(this.context, R.color.color9), ContextCompat.getColor(this.context, R.color.color10), ContextCompat.getColor(this.context, R.color.color11), ContextCompat.getColor(this.context, R.color.color12), ContextCompat.getColor(this.context, R.color.color13), ContextCompat.getColor(this.context, R.color.color14), ContextCompat.getColor(this.context, R.color.color15), ContextCompat.getColor(this.context, R.color.color16), ContextCompat.getColor(this.context, R.color.color17), ContextCompat.getColor(this.context, R.color.color18), ContextCompat.getColor(this.context, R.color.color19), ContextCompat.getColor(this.context, R.color.color20), ContextCompat.getColor(this.context, R.color.color21), ContextCompat.getColor(this.context, R.color.color22), ContextCompat.getColor(this.context, R.color.color23), ContextCompat.getColor(this.context, R.color.color24), ContextCompat.getColor(this.context, R.color.color25), ContextCompat.getColor(this.context, R.color.color26), ContextCompat.getColor(this.context, R.color.color27), ContextCompat.getColor(this.context, R.color.color28), ContextCompat.getColor(this.context, R.color.color29), ContextCompat.getColor(this.context, R.color.color30), ContextCompat.getColor(this.context, R.color.color31), ContextCompat.getColor(this.context, R.color.color32), ContextCompat.getColor(this.context, R.color.color33), ContextCompat.getColor(this.context, R.color.color34), ContextCompat.getColor(this.context, R.color.color35), ContextCompat.getColor(this.context, R.color.color36), ContextCompat.getColor(this.context, R.color.color37), ContextCompat.getColor(this.context, R.color.color38), ContextCompat.getColor(this.context, R.color.color39), ContextCompat.getColor(this.context, R.color.color40), ContextCompat.getColor(this.context, R.color.color41), ContextCompat.getColor(this.context, R.color.color42), ContextCompat.getColor(this.context, R.color.color43), ContextCompat.getColor(this.context, R.color.color44), ContextCompat.getColor(this.context, R.color.color45), ContextCompat.getColor(this.context, R.color.color46), ContextCompat.getColor(this.context, R.color.color47), ContextCompat.getColor(this.context, R.color.color48), ContextCompat.getColor(this.context, R.color.color49), ContextCompat.getColor(this.context, R.color.color50)).withListener(new OnColorPickedListener<ColorPickerDialog>() {

            @Override
            public void onColorPicked(@Nullable ColorPickerDialog pickerView, int color) {
                // Each pick first confirms with a toast and sets the KeyboardAssets flag, as every
                // picker here does, then applies the text color.
                Toast.makeText(ThemeItemAdapter.this.context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                KeyboardAssets.loaded = true;
                ThemeItemAdapter.this.selectedColor = color;
                ((IPhoneDiyActivity) ThemeItemAdapter.this.context).setTextColor(ThemeItemAdapter.this.selectedColor);
                // The same carry-over rules as TextColorChangeListener apply: with editing
                // unlocked, the popup and hint colors follow the picked text color unless they
                // were set on their own.
                if (!IPhoneDiyActivity.editLocked) {
                    if (!IPhoneDiyActivity.isRunning) {
                        // Removing the stored popup position makes the popup bar fall back to its
                        // default position of 15 when an ItemHolder next restores it.
                        ThemeItemAdapter.this.prefsEditor.remove("colorBarPopTextPosition");
                        ((IPhoneDiyActivity) ThemeItemAdapter.this.context).setPopupTextColor(ThemeItemAdapter.this.selectedColor);
                    }
                    if (!IPhoneDiyActivity.isActive) {
                        ThemeItemAdapter.this.prefsEditor.putInt("colorBarHintPosition", color);
                        ((IPhoneDiyActivity) ThemeItemAdapter.this.context).setPreviewColor(ThemeItemAdapter.this.selectedColor);
                    }
                    // A single commit writes the carry-over changes, and it runs only when editing
                    // is unlocked.
                    ThemeItemAdapter.this.prefsEditor.commit();
                }
            }
        }).show(IPhoneDiyActivity.instance.getSupportFragmentManager(), "Text Color");
    }

    /**
     * Opens a picker built the same way as the text picker, titled for the menu color.
     */
    @SuppressLint("ResourceType")
    public void showMenuColorPicker() {
        ColorPickerDialog dialog = new ColorPickerDialog();


        dialog.withColor(-16711936).withAlphaEnabled(false).withPresets(ContextCompat.getColor(this.context, R.color.color1), ContextCompat.getColor(this.context, R.color.color2), ContextCompat.getColor(this.context, R.color.color3), ContextCompat.getColor(this.context, R.color.color4), ContextCompat.getColor(this.context, R.color.color5), ContextCompat.getColor(this.context, R.color.color6), ContextCompat.getColor(this.context, R.color.color7), ContextCompat.getColor(this.context, R.color.color8), ContextCompat.getColor(this.context, R.color.color9), ContextCompat.getColor(this.context, R.color.color10), ContextCompat.getColor(this.context, R.color.color11), ContextCompat.getColor(this.context, R.color.color12), ContextCompat.getColor(this.context, R.color.color13), ContextCompat.getColor(this.context, R.color.color14), ContextCompat.getColor(this.context, R.color.color15), ContextCompat.getColor(this.context, R.color.color16), ContextCompat.getColor(this.context, R.color.color17), ContextCompat.getColor(this.context, R.color.color18), ContextCompat.getColor(this.context, R.color.color19), ContextCompat.getColor(this.context, R.color.color20), ContextCompat.getColor(this.context, R.color.color21), ContextCompat.getColor(this.context, R.color.color22), ContextCompat.getColor(this.context, R.color.color23), ContextCompat.getColor(this.context, R.color.color24), ContextCompat.getColor(this.context, R.color.color25), ContextCompat.getColor(this.context, R.color.color26), ContextCompat.getColor(this.context, R.color.color27), ContextCompat.getColor(this.context, R.color.color28), ContextCompat.getColor(this.context, R.color.color29), ContextCompat.getColor(this.context, R.color.color30), ContextCompat.getColor(this.context, R.color.color31), ContextCompat.getColor(this.context, R.color.color32), ContextCompat.getColor(this.context, R.color.color33), ContextCompat.getColor(this.context, R.color.color34), ContextCompat.getColor(this.context, R.color.color35), ContextCompat.getColor(this.context, R.color.color36), ContextCompat.getColor(this.context, R.color.color37), ContextCompat.getColor(this.context, R.color.color38), ContextCompat.getColor(this.context, R.color.color39), ContextCompat.getColor(this.context, R.color.color40), ContextCompat.getColor(this.context, R.color.color41), ContextCompat.getColor(this.context, R.color.color42), ContextCompat.getColor(this.context, R.color.color43), ContextCompat.getColor(this.context, R.color.color44), ContextCompat.getColor(this.context, R.color.color45), ContextCompat.getColor(this.context, R.color.color46), ContextCompat.getColor(this.context, R.color.color47), ContextCompat.getColor(this.context, R.color.color48), ContextCompat.getColor(this.context, R.color.color49), ContextCompat.getColor(this.context, R.color.color50)).withListener(new OnColorPickedListener<ColorPickerDialog>() {

            @Override
            public void onColorPicked(@Nullable ColorPickerDialog pickerView, int color) {
                Toast.makeText(ThemeItemAdapter.this.context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                KeyboardAssets.loaded = true;
                ThemeItemAdapter.this.selectedColor = color;
                // Unlike the hint and popup picks, a picked menu color is saved to preferences
                // through saveMenuColor before the activity shows it. No bar position is written,
                // so the menu bar keeps its last saved position.
                ThemeItemAdapter.this.saveMenuColor(ThemeItemAdapter.this.selectedColor);
                ((IPhoneDiyActivity) ThemeItemAdapter.this.context).setMenuColor(ThemeItemAdapter.this.selectedColor);
            }
        }).show(IPhoneDiyActivity.instance.getSupportFragmentManager(), "Menu Color");
    }

    /**
     * Stores the menu color with a flag recording that one has been chosen, and commits at once.
     * The menu bar and the menu picker both call it, so either path leaves the same two keys
     * behind.
     */
    public void saveMenuColor(int color) {
        this.prefsEditor.putBoolean("menu_color_check", true);
        this.prefsEditor.putInt("menu_color", color);
        this.prefsEditor.commit();
    }

    /**
     * Opens the picker for the hint color. A pick sets isActive, as the hint bar does, but writes
     * nothing to preferences; the color goes only to the activity.
     */
    @SuppressLint("ResourceType")
    public void showHintColorPicker() {
        ColorPickerDialog dialog = new ColorPickerDialog();

        dialog.withColor(-16711936).withAlphaEnabled(false).withPresets(ContextCompat.getColor(this.context, R.color.color1), ContextCompat.getColor(this.context, R.color.color2), ContextCompat.getColor(this.context, R.color.color3), ContextCompat.getColor(this.context, R.color.color4), ContextCompat.getColor(this.context, R.color.color5), ContextCompat.getColor(this.context, R.color.color6), ContextCompat.getColor(this.context, R.color.color7), ContextCompat.getColor(this.context, R.color.color8), ContextCompat.getColor(this.context, R.color.color9), ContextCompat.getColor(this.context, R.color.color10), ContextCompat.getColor(this.context, R.color.color11), ContextCompat.getColor(this.context, R.color.color12), ContextCompat.getColor(this.context, R.color.color13), ContextCompat.getColor(this.context, R.color.color14), ContextCompat.getColor(this.context, R.color.color15), ContextCompat.getColor(this.context, R.color.color16), ContextCompat.getColor(this.context, R.color.color17), ContextCompat.getColor(this.context, R.color.color18), ContextCompat.getColor(this.context, R.color.color19), ContextCompat.getColor(this.context, R.color.color20), ContextCompat.getColor(this.context, R.color.color21), ContextCompat.getColor(this.context, R.color.color22), ContextCompat.getColor(this.context, R.color.color23), ContextCompat.getColor(this.context, R.color.color24), ContextCompat.getColor(this.context, R.color.color25), ContextCompat.getColor(this.context, R.color.color26), ContextCompat.getColor(this.context, R.color.color27), ContextCompat.getColor(this.context, R.color.color28), ContextCompat.getColor(this.context, R.color.color29), ContextCompat.getColor(this.context, R.color.color30), ContextCompat.getColor(this.context, R.color.color31), ContextCompat.getColor(this.context, R.color.color32), ContextCompat.getColor(this.context, R.color.color33), ContextCompat.getColor(this.context, R.color.color34), ContextCompat.getColor(this.context, R.color.color35), ContextCompat.getColor(this.context, R.color.color36), ContextCompat.getColor(this.context, R.color.color37), ContextCompat.getColor(this.context, R.color.color38), ContextCompat.getColor(this.context, R.color.color39), ContextCompat.getColor(this.context, R.color.color40), ContextCompat.getColor(this.context, R.color.color41), ContextCompat.getColor(this.context, R.color.color42), ContextCompat.getColor(this.context, R.color.color43), ContextCompat.getColor(this.context, R.color.color44), ContextCompat.getColor(this.context, R.color.color45), ContextCompat.getColor(this.context, R.color.color46), ContextCompat.getColor(this.context, R.color.color47), ContextCompat.getColor(this.context, R.color.color48), ContextCompat.getColor(this.context, R.color.color49), ContextCompat.getColor(this.context, R.color.color50)).withListener(new OnColorPickedListener<ColorPickerDialog>() {

            @Override
            public void onColorPicked(@Nullable ColorPickerDialog pickerView, int color) {
                Toast.makeText(ThemeItemAdapter.this.context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                KeyboardAssets.loaded = true;
                ThemeItemAdapter.this.selectedColor = color;
                IPhoneDiyActivity.isActive = true;
                ((IPhoneDiyActivity) ThemeItemAdapter.this.context).setPreviewColor(ThemeItemAdapter.this.selectedColor);
            }
        }).show(IPhoneDiyActivity.instance.getSupportFragmentManager(), "Hint Color");
    }

    /**
     * Opens the picker for the popup text color. A pick sets isRunning, as the popup bar does, but
     * writes nothing to preferences; the color goes only to the activity.
     */
    @SuppressLint("ResourceType")
    public void showPopupColorPicker() {
        ColorPickerDialog dialog = new ColorPickerDialog();

        dialog.withColor(-16711936).withAlphaEnabled(false).withPresets(ContextCompat.getColor(this.context, R.color.color1), ContextCompat.getColor(this.context, R.color.color2), ContextCompat.getColor(this.context, R.color.color3), ContextCompat.getColor(this.context, R.color.color4), ContextCompat.getColor(this.context, R.color.color5), ContextCompat.getColor(this.context, R.color.color6), ContextCompat.getColor(this.context, R.color.color7), ContextCompat.getColor(this.context, R.color.color8), ContextCompat.getColor(this.context, R.color.color9), ContextCompat.getColor(this.context, R.color.color10), ContextCompat.getColor(this.context, R.color.color11), ContextCompat.getColor(this.context, R.color.color12), ContextCompat.getColor(this.context, R.color.color13), ContextCompat.getColor(this.context, R.color.color14), ContextCompat.getColor(this.context, R.color.color15), ContextCompat.getColor(this.context, R.color.color16), ContextCompat.getColor(this.context, R.color.color17), ContextCompat.getColor(this.context, R.color.color18), ContextCompat.getColor(this.context, R.color.color19), ContextCompat.getColor(this.context, R.color.color20), ContextCompat.getColor(this.context, R.color.color21), ContextCompat.getColor(this.context, R.color.color22), ContextCompat.getColor(this.context, R.color.color23), ContextCompat.getColor(this.context, R.color.color24), ContextCompat.getColor(this.context, R.color.color25), ContextCompat.getColor(this.context, R.color.color26), ContextCompat.getColor(this.context, R.color.color27), ContextCompat.getColor(this.context, R.color.color28), ContextCompat.getColor(this.context, R.color.color29), ContextCompat.getColor(this.context, R.color.color30), ContextCompat.getColor(this.context, R.color.color31), ContextCompat.getColor(this.context, R.color.color32), ContextCompat.getColor(this.context, R.color.color33), ContextCompat.getColor(this.context, R.color.color34), ContextCompat.getColor(this.context, R.color.color35), ContextCompat.getColor(this.context, R.color.color36), ContextCompat.getColor(this.context, R.color.color37), ContextCompat.getColor(this.context, R.color.color38), ContextCompat.getColor(this.context, R.color.color39), ContextCompat.getColor(this.context, R.color.color40), ContextCompat.getColor(this.context, R.color.color41), ContextCompat.getColor(this.context, R.color.color42), ContextCompat.getColor(this.context, R.color.color43), ContextCompat.getColor(this.context, R.color.color44), ContextCompat.getColor(this.context, R.color.color45), ContextCompat.getColor(this.context, R.color.color46), ContextCompat.getColor(this.context, R.color.color47), ContextCompat.getColor(this.context, R.color.color48), ContextCompat.getColor(this.context, R.color.color49), ContextCompat.getColor(this.context, R.color.color50)).withListener(new OnColorPickedListener<ColorPickerDialog>() {


            @Override
            public void onColorPicked(@Nullable ColorPickerDialog pickerView, int color) {
                Toast.makeText(ThemeItemAdapter.this.context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                KeyboardAssets.loaded = true;
                ThemeItemAdapter.this.selectedColor = color;
                IPhoneDiyActivity.isRunning = true;
                ((IPhoneDiyActivity) ThemeItemAdapter.this.context).setPopupTextColor(ThemeItemAdapter.this.selectedColor);
            }
        }).show(IPhoneDiyActivity.instance.getSupportFragmentManager(), "Popup Color");
    }

    /**
     * Always one row. That row's panel is chosen through the first item's getPosition index, so
     * the list only has to be long enough for the indices used.
     */
    @Override
    public int getCount() {
        return 1;
    }

    /**
     * An index past the end of the list, including any index on an empty list, throws
     * IndexOutOfBoundsException.
     */
    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply row indexes.
        return (long) position;
    }

    /**
     * Inflates the row on first use and keeps its ItemHolder in the view's tag. A recycled view
     * reuses that holder, so the bar positions restored in the ItemHolder constructor are not
     * reloaded when the row is bound again.
     */
    @Override
    @SuppressLint({"WrongConstant"})
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder;
        View v = convertView;
        if (v == null) {
            // Inflating with a null parent means the root layout parameters from the XML are not
            // applied to the returned view.
            v = this.inflater.inflate(R.layout.iphone_diy_bg_raw_item, null);
            itemHolder = new ItemHolder(v);
            v.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) v.getTag();
        }
        // Both the menu and text icons are set from the item's getCode value, used as a drawable
        // resource id, whichever panel ends up visible.
        itemHolder.menuColorImg.setImageResource(this.items.get(position).getCode());
        itemHolder.textColorImg.setImageResource(this.items.get(position).getCode());
        // The panel is chosen by the label of the entry at this item's getPosition index, not by
        // the item's own label. For example, if items.get(0).getPosition() is 2, the label of
        // items.get(2) decides. If the label matches none of the six names, visibility and
        // listeners stay as the layout or a recycled view left them.
        if (this.items.get(this.items.get(position).getPosition()).getLabel().equals("text_color")) {
            // All six panels have their visibility set on every bind, because a recycled view may
            // still be showing another panel.
            itemHolder.textPreview.setVisibility(View.VISIBLE);
            itemHolder.menuPreview.setVisibility(View.GONE);
            itemHolder.bgPreview.setVisibility(View.GONE);
            itemHolder.suggPreview.setVisibility(View.GONE);
            itemHolder.popTextPreview.setVisibility(View.GONE);
            itemHolder.blurPreview.setVisibility(View.GONE);
            // New listener objects replace any set on an earlier bind. The ready flags, not the
            // listener objects, carry state from one bind to the next.
            itemHolder.textColorImg.setOnClickListener(new TextColorClickListener());
            itemHolder.textColorBar.setOnColorChangeListener(new TextColorChangeListener());
        } else if (this.items.get(this.items.get(position).getPosition()).getLabel().equals("menu_color")) {
            ThemePaths.downloadsEnabled = true;
            itemHolder.textPreview.setVisibility(View.GONE);
            itemHolder.menuPreview.setVisibility(View.VISIBLE);
            itemHolder.bgPreview.setVisibility(View.GONE);
            itemHolder.suggPreview.setVisibility(View.GONE);
            itemHolder.popTextPreview.setVisibility(View.GONE);
            itemHolder.blurPreview.setVisibility(View.GONE);
            itemHolder.menuColorImg.setOnClickListener(new MenuColorClickListener());
            itemHolder.menuColorBar.setOnColorChangeListener(new MenuColorChangeListener());
        } else if (this.items.get(this.items.get(position).getPosition()).getLabel().equals("bg_color")) {
            itemHolder.textPreview.setVisibility(View.GONE);
            itemHolder.menuPreview.setVisibility(View.GONE);
            itemHolder.bgPreview.setVisibility(View.VISIBLE);
            itemHolder.suggPreview.setVisibility(View.GONE);
            itemHolder.popTextPreview.setVisibility(View.GONE);
            itemHolder.blurPreview.setVisibility(View.GONE);
            // The background icon gets an inline click listener rather than a named class, but the
            // effect is the same as the other panels: it opens the matching picker.
            itemHolder.bgColorImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ThemeItemAdapter.this.showBgColorPicker();
                }
            });
            itemHolder.bgColorBar.setOnColorChangeListener(new BgColorChangeListener());
        } else if (this.items.get(this.items.get(position).getPosition()).getLabel().equals("suggest_text_color")) {
            itemHolder.textPreview.setVisibility(View.GONE);
            itemHolder.menuPreview.setVisibility(View.GONE);
            itemHolder.bgPreview.setVisibility(View.GONE);
            itemHolder.suggPreview.setVisibility(View.VISIBLE);
            itemHolder.popTextPreview.setVisibility(View.GONE);
            itemHolder.blurPreview.setVisibility(View.GONE);
            itemHolder.suggColorImg.setOnClickListener(new HintColorClickListener());
            itemHolder.suggColorBar.setOnColorChangeListener(new HintColorChangeListener());
        } else if (this.items.get(this.items.get(position).getPosition()).getLabel().equals("popup_text_color")) {
            itemHolder.textPreview.setVisibility(View.GONE);
            itemHolder.menuPreview.setVisibility(View.GONE);
            itemHolder.bgPreview.setVisibility(View.GONE);
            itemHolder.suggPreview.setVisibility(View.GONE);
            itemHolder.popTextPreview.setVisibility(View.VISIBLE);
            itemHolder.blurPreview.setVisibility(View.GONE);
            itemHolder.popTextColorImg.setOnClickListener(new PopupColorClickListener());
            itemHolder.popTextColorBar.setOnColorChangeListener(new PopupColorChangeListener());
        } else if (this.items.get(this.items.get(position).getPosition()).getLabel().equals("blur")) {
            itemHolder.textPreview.setVisibility(View.GONE);
            itemHolder.menuPreview.setVisibility(View.GONE);
            itemHolder.bgPreview.setVisibility(View.GONE);
            itemHolder.suggPreview.setVisibility(View.GONE);
            itemHolder.popTextPreview.setVisibility(View.GONE);
            itemHolder.blurPreview.setVisibility(View.VISIBLE);
            // The bar and its label are restored from saved values before the new listener is
            // attached. On a first bind the bar has no listener yet, so the restore saves nothing.
            // On a recycled view the earlier listener is still attached and receives the change if
            // the value differs.
            itemHolder.blurSeekBar.setProgress(this.prefs.getInt("blur_progress", 0));
            // Shows the stored percentage directly rather than deriving it again from the
            // progress.
            itemHolder.blurLabel.setText(this.prefs.getInt("blur_progress_per", 0) + "%");
            // The label passed in is the one this listener updates on each change.
            itemHolder.blurSeekBar.setOnSeekBarChangeListener(new ProgressLabelListener(itemHolder.blurLabel));
        }
        return v;
    }

    /**
     * Finds every panel's views once per inflated row and configures the five color bars; the blur
     * seek bar is set up in getView instead. It extends RecyclerView.ViewHolder only to hold these
     * references, and the adapter keeps it in the row's tag.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        public ImageView bgColorImg;
        public IPhoneColorSeekBar bgColorBar;
        public LinearLayout bgPreview;
        public IPhoneCustomTextViewSubTitle blurLabel;
        public LinearLayout blurPreview;
        public SeekBar blurSeekBar;
        public ImageView popTextColorImg;
        public IPhoneColorSeekBar popTextColorBar;
        public LinearLayout popTextPreview;
        public ImageView suggColorImg;
        public IPhoneColorSeekBar suggColorBar;
        public LinearLayout suggPreview;
        public ImageView menuColorImg;
        public IPhoneColorSeekBar menuColorBar;
        public LinearLayout menuPreview;
        public ImageView textColorImg;
        public LinearLayout textPreview;
        public IPhoneColorSeekBar textColorBar;
        public View v;

        public ItemHolder(View itemLayoutView) {
            super(itemLayoutView);
            this.v = itemLayoutView;
            this.textPreview = (LinearLayout) this.v.findViewById(R.id.ll_text_preview);
            this.textColorImg = (ImageView) this.v.findViewById(R.id.text_color_img);
            this.textColorBar = (IPhoneColorSeekBar) this.v.findViewById(R.id.text_color_seekbar);
            this.menuPreview = (LinearLayout) this.v.findViewById(R.id.ll_menu_preview);
            this.menuColorImg = (ImageView) this.v.findViewById(R.id.menu_color_img);
            this.menuColorBar = (IPhoneColorSeekBar) this.v.findViewById(R.id.menu_color_seekbar);
            this.bgPreview = (LinearLayout) this.v.findViewById(R.id.ll_bg_preview);
            this.bgColorImg = (ImageView) this.v.findViewById(R.id.bg_color_img);
            this.bgColorBar = (IPhoneColorSeekBar) this.v.findViewById(R.id.bg_color_seekbar);
            this.suggPreview = (LinearLayout) this.v.findViewById(R.id.ll_sugg_preview);
            this.suggColorImg = (ImageView) this.v.findViewById(R.id.sugg_color_img);
            this.suggColorBar = (IPhoneColorSeekBar) this.v.findViewById(R.id.sugg_color_seekbar);
            this.popTextPreview = (LinearLayout) this.v.findViewById(R.id.ll_pop_text_preview);
            this.popTextColorImg = (ImageView) this.v.findViewById(R.id.pop_text_color_img);
            this.popTextColorBar = (IPhoneColorSeekBar) this.v.findViewById(R.id.pop_text_color_seekbar);
            this.blurPreview = (LinearLayout) this.v.findViewById(R.id.ll_blur_preview);
            this.blurSeekBar = (SeekBar) this.v.findViewById(R.id.sb_blur_image);
            this.blurLabel = (IPhoneCustomTextViewSubTitle) this.v.findViewById(R.id.blur_txt);
            // Every color bar gets a maximum position of 100 over the material_colors seed array.
            // Each restores its saved position from its own key, falling back to 15 when nothing
            // is saved.
            this.textColorBar.setMaxPosition(100);
            this.textColorBar.setColorSeeds(R.array.material_colors);
            // This cast requires the adapter's context to be an IPhoneDiyActivity.
            IPhoneDiyActivity activity = (IPhoneDiyActivity) ThemeItemAdapter.this.context;
            // With editing locked, the text bar shows the default label color from the activity's
            // theme configuration instead of the saved position.
            if (IPhoneDiyActivity.editLocked) {
                this.textColorBar.setColor(activity.themeConfig.textColors.labelColors.getDefaultColor());
            } else {
                this.textColorBar.setColorBarPosition(ThemeItemAdapter.this.prefs.getInt("colorBarTextPosition", 15));
            }
            // Bar height, thumb height and margin are set to the same values on all five bars.
            this.textColorBar.setBarHeight(3.0f);
            this.textColorBar.setThumbHeight(20.0f);
            this.textColorBar.setBarMargin(10.0f);
            this.menuColorBar.setMaxPosition(100);
            this.menuColorBar.setColorSeeds(R.array.material_colors);
            this.menuColorBar.setColorBarPosition(ThemeItemAdapter.this.prefs.getInt("colorBarMenuPosition", 15));
            this.menuColorBar.setBarHeight(3.0f);
            this.menuColorBar.setThumbHeight(20.0f);
            this.menuColorBar.setBarMargin(10.0f);
            this.bgColorBar.setMaxPosition(100);
            this.bgColorBar.setColorSeeds(R.array.material_colors);
            this.bgColorBar.setColorBarPosition(ThemeItemAdapter.this.prefs.getInt("colorBarBgPosition", 15));
            this.bgColorBar.setBarHeight(3.0f);
            this.bgColorBar.setThumbHeight(20.0f);
            this.bgColorBar.setBarMargin(10.0f);
            this.suggColorBar.setMaxPosition(100);
            this.suggColorBar.setColorSeeds(R.array.material_colors);
            this.suggColorBar.setColorBarPosition(ThemeItemAdapter.this.prefs.getInt("colorBarHintPosition", 15));
            this.suggColorBar.setBarHeight(3.0f);
            this.suggColorBar.setThumbHeight(20.0f);
            this.suggColorBar.setBarMargin(10.0f);
            this.popTextColorBar.setMaxPosition(100);
            this.popTextColorBar.setColorSeeds(R.array.material_colors);
            this.popTextColorBar.setColorBarPosition(ThemeItemAdapter.this.prefs.getInt("colorBarPopTextPosition", 15));
            this.popTextColorBar.setBarHeight(3.0f);
            this.popTextColorBar.setThumbHeight(20.0f);
            this.popTextColorBar.setBarMargin(10.0f);
        }
    }

    /**
     * Opens the picker for the background color. A pick clears gif_select, as the background bar
     * does, but stores no bar position. It calls applyPreviewColor through the class rather than
     * through the context.
     */
    @SuppressLint("ResourceType")
    public void showBgColorPicker() {
        ColorPickerDialog dialog = new ColorPickerDialog();

        dialog.withColor(-16711936).withAlphaEnabled(false).withPresets(ContextCompat.getColor(this.context, R.color.color1), ContextCompat.getColor(this.context, R.color.color2), ContextCompat.getColor(this.context, R.color.color3), ContextCompat.getColor(this.context, R.color.color4), ContextCompat.getColor(this.context, R.color.color5), ContextCompat.getColor(this.context, R.color.color6), ContextCompat.getColor(this.context, R.color.color7), ContextCompat.getColor(this.context, R.color.color8), ContextCompat.getColor(this.context, R.color.color9), ContextCompat.getColor(this.context, R.color.color10), ContextCompat.getColor(this.context, R.color.color11), ContextCompat.getColor(this.context, R.color.color12), ContextCompat.getColor(this.context, R.color.color13), ContextCompat.getColor(this.context, R.color.color14), ContextCompat.getColor(this.context, R.color.color15), ContextCompat.getColor(this.context, R.color.color16), ContextCompat.getColor(this.context, R.color.color17), ContextCompat.getColor(this.context, R.color.color18), ContextCompat.getColor(this.context, R.color.color19), ContextCompat.getColor(this.context, R.color.color20), ContextCompat.getColor(this.context, R.color.color21), ContextCompat.getColor(this.context, R.color.color22), ContextCompat.getColor(this.context, R.color.color23), ContextCompat.getColor(this.context, R.color.color24), ContextCompat.getColor(this.context, R.color.color25), ContextCompat.getColor(this.context, R.color.color26), ContextCompat.getColor(this.context, R.color.color27), ContextCompat.getColor(this.context, R.color.color28), ContextCompat.getColor(this.context, R.color.color29), ContextCompat.getColor(this.context, R.color.color30), ContextCompat.getColor(this.context, R.color.color31), ContextCompat.getColor(this.context, R.color.color32), ContextCompat.getColor(this.context, R.color.color33), ContextCompat.getColor(this.context, R.color.color34), ContextCompat.getColor(this.context, R.color.color35), ContextCompat.getColor(this.context, R.color.color36), ContextCompat.getColor(this.context, R.color.color37), ContextCompat.getColor(this.context, R.color.color38), ContextCompat.getColor(this.context, R.color.color39), ContextCompat.getColor(this.context, R.color.color40), ContextCompat.getColor(this.context, R.color.color41), ContextCompat.getColor(this.context, R.color.color42), ContextCompat.getColor(this.context, R.color.color43), ContextCompat.getColor(this.context, R.color.color44), ContextCompat.getColor(this.context, R.color.color45), ContextCompat.getColor(this.context, R.color.color46), ContextCompat.getColor(this.context, R.color.color47), ContextCompat.getColor(this.context, R.color.color48), ContextCompat.getColor(this.context, R.color.color49), ContextCompat.getColor(this.context, R.color.color50)).withListener(new OnColorPickedListener<ColorPickerDialog>() {

            @Override
            public void onColorPicked(@Nullable ColorPickerDialog pickerView, int color) {
                Toast.makeText(ThemeItemAdapter.this.context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                KeyboardAssets.loaded = true;
                ThemeItemAdapter.this.selectedColor = color;
                ThemeItemAdapter.this.prefsEditor.putBoolean("gif_select", false);
                ThemeItemAdapter.this.prefsEditor.commit();
                IPhoneDiyActivity.applyPreviewColor(ThemeItemAdapter.this.selectedColor);
            }
        }).show(IPhoneDiyActivity.instance.getSupportFragmentManager(), "Bg Color");
    }

}
