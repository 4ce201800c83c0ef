/*
 * Drives a single-row list that edits keyboard styling. Each getView call shows one panel (font,
 * menu, suggestion or popup text colour, text shadow, or key or top transparency), chosen by the
 * label of the referenced item, hides the other panels and wires that panel's controls. Colour
 * bars and colour-picker dialogs follow the same path: they store the pick in pickedColor, write a
 * bar position or colour into default SharedPreferences through one shared editor, set
 * KeyboardAssets.loaded, and call the matching setter on the hosting IPhoneDiyActivity so it
 * repaints its preview. Font colour changes also spread to popup and hint colour, unless
 * IPhoneDiyActivity.editLocked is set or the static isRunning and isActive flags show that those
 * colours were chosen separately. The transparency bars keep their amounts in the static
 * KeyboardAssets.tintRed and tintGreen fields; only flags reach preferences.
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

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneDiyActivity;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneColorSeekBar;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneCustomTextViewSubTitle;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneLabelCode;

import java.util.ArrayList;

import app.util.KeyboardAssets;
import me.jfenn.colorpickerdialog.dialogs.ColorPickerDialog;
import me.jfenn.colorpickerdialog.interfaces.OnColorPickedListener;
import storage.ThemePaths;

/**
 * Adapter that always reports a single row. The context passed in must be an IPhoneDiyActivity,
 * because every change callback casts it to that type. IPhoneDiyActivity.instance must also be set
 * before any picker opens, since every dialog is shown through that instance's fragment manager.
 */
public class StyleListAdapter extends BaseAdapter{
    public Context context;
    /**
     * Entries pairing a label with a stored position. getView reads the label of the item whose
     * index is items.get(position).getPosition(), so both that position and the stored index must
     * fall inside this list.
     */
    public ArrayList<IPhoneLabelCode> items;
    public SharedPreferences prefs;
    /**
     * One editor is shared by every listener and picker. Puts from different callbacks pile up in
     * it until the next commit, so a commit in one handler also writes any values another handler
     * queued and did not yet commit.
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * Holds the latest colour from any picker dialog or colour bar. Each colour handler writes it
     * first and reads it back within the same callback, so handlers do not depend on a value left
     * by a different control.
     */
    public int pickedColor;
    // the first change callback of a color bar is ignored, later ones are saved
    public boolean seekBarPrimed = false;
    /**
     * Applies the same skip-first rule as seekBarPrimed, but to the hint bar, and to the font bar
     * when ThemePaths.cacheEnabled is off. The font, popup and menu bars all share seekBarPrimed,
     * so only the first callback from whichever of them fires first is skipped; after that, none
     * of the three skips anything.
     */
    public boolean hintSeekPrimed = false;
    /**
     * Taken once from the context's layout inflater service and reused for every row that getView
     * inflates.
     */
    public final LayoutInflater inflater;

    /**
     * Preferences are the default SharedPreferences for the given context. The editor is opened
     * here once and reused by every write in the adapter, so all writes go through this single
     * instance.
     */
    public StyleListAdapter(Context context, ArrayList<IPhoneLabelCode> items) {
        this.context = context;
        this.items = items;
        inflater= (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(StyleListAdapter.this.context);
        prefsEditor = prefs.edit();
    }

    /**
     * Finds every panel, bar and label of the row layout once and configures the four colour bars.
     * getView stores the holder in the row's tag, so this class serves only as a lookup cache for
     * a recycled row; the adapter is a BaseAdapter and never hands it to a RecyclerView.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public LinearLayout fontColorPreview;
        public ImageView fontColorIcon;
        public IPhoneColorSeekBar fontColorBar;
        public LinearLayout popTextPreview;
        public ImageView popTextColorIcon;
        public IPhoneColorSeekBar popTextColorBar;
        public LinearLayout suggestionColorPreview;
        public ImageView suggestionColorIcon;
        public IPhoneColorSeekBar hintColorBar;
        public LinearLayout menuPreview;
        public ImageView menuColorIcon;
        public IPhoneColorSeekBar menuColorBar;
        public LinearLayout suggestionSizePreview;
        public SeekBar suggestionSizeSeekBar;
        public IPhoneCustomTextViewSubTitle suggestionSizePercent;
        public LinearLayout shadowPreview;
        public SeekBar shadowSeekBar;
        public IPhoneCustomTextViewSubTitle shadowPercent;
        public LinearLayout keyTransPreview;
        public SeekBar keyTransSeekBar;
        public IPhoneCustomTextViewSubTitle keyTransPercent;
        public LinearLayout topTransPreview;
        public SeekBar topTransSeekBar;
        public IPhoneCustomTextViewSubTitle topTransPercent;


        public ItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            fontColorPreview = rootView.findViewById(R.id.ll_font_color_preview);
            fontColorIcon = rootView.findViewById(R.id.iv_fontcolor_icon);
            fontColorBar = rootView.findViewById(R.id.sb_fontcolor);
            menuPreview = rootView.findViewById(R.id.ll_menu_preview2);
            menuColorIcon = rootView.findViewById(R.id.menu_color_img2);
            menuColorBar = rootView.findViewById(R.id.menu_color_seekbar2);
            suggestionColorPreview = rootView.findViewById(R.id.ll_sugg_text_color);
            suggestionColorIcon = rootView.findViewById(R.id.iv_suggestion_color_icon);
            hintColorBar = rootView.findViewById(R.id.sb_hint_color);
            popTextPreview = rootView.findViewById(R.id.ll_pop_text_preview2);
            popTextColorIcon = rootView.findViewById(R.id.pop_text_color_img2);
            popTextColorBar = rootView.findViewById(R.id.pop_text_color_seekbar2);
            shadowPreview = rootView.findViewById(R.id.ll_text_shadow_preview);
            shadowPercent = rootView.findViewById(R.id.shadow_percentage);
            shadowSeekBar = rootView.findViewById(R.id.sb_fontshadow);
            suggestionSizePreview = rootView.findViewById(R.id.ll_sugg_text_size);
            suggestionSizePercent = rootView.findViewById(R.id.sugg_percentage);
            suggestionSizeSeekBar = rootView.findViewById(R.id.sb_suggestion_fontsize);
            keyTransPreview = rootView.findViewById(R.id.ll_key_trans_preview2);
            keyTransPercent = rootView.findViewById(R.id.key_percentage2);
            keyTransSeekBar = rootView.findViewById(R.id.key_trans_seekBar2);
            topTransPreview = rootView.findViewById(R.id.ll_top_trans_preview2);
            topTransPercent = rootView.findViewById(R.id.top_percentage2);
            topTransSeekBar = rootView.findViewById(R.id.top_trans_seekBar2);

            // Each colour bar gets a maximum position of 100, the shared material_colors seed
            // array and its saved position, or 15 when the key is missing. This runs only when a
            // row is first inflated, so a recycled row keeps each bar where it was instead of
            // rereading preferences.
            fontColorBar.setMaxPosition(100);
            fontColorBar.setColorSeeds(R.array.material_colors);
            fontColorBar.setColorBarPosition(prefs.getInt("colorBarTextPosition",15));
            fontColorBar.setBarHeight(3);
            fontColorBar.setThumbHeight(20);
            fontColorBar.setBarMargin(10);

            // The menu bar restores from colorBarMenuPosition, which only MenuColorSeekListener
            // writes.
            menuColorBar.setMaxPosition(100);
            menuColorBar.setColorSeeds(R.array.material_colors);
            menuColorBar.setColorBarPosition(prefs.getInt("colorBarMenuPosition",15));
            menuColorBar.setBarHeight(3);
            menuColorBar.setThumbHeight(20);
            menuColorBar.setBarMargin(10);

            // The hint bar reads colorBarHintPosition. The font bar, the text colour picker and
            // the hint bar itself can all write that key.
            hintColorBar.setMaxPosition(100);
            hintColorBar.setColorSeeds(R.array.material_colors);
            hintColorBar.setColorBarPosition(prefs.getInt("colorBarHintPosition",15));
            hintColorBar.setBarHeight(3);
            hintColorBar.setThumbHeight(20);
            hintColorBar.setBarMargin(10);

            // colorBarPopTextPosition is also written by the font colour path for as long as popup
            // colour still follows font colour, so this bar can start at the font bar's position.
            popTextColorBar.setMaxPosition(100);
            popTextColorBar.setColorSeeds(R.array.material_colors);
            popTextColorBar.setColorBarPosition(prefs.getInt("colorBarPopTextPosition",15));
            popTextColorBar.setBarHeight(3);
            popTextColorBar.setThumbHeight(20);
            popTextColorBar.setBarMargin(10);
        }

    }

    /**
     * Sets the menu_color_check flag together with the colour, then writes both with a synchronous
     * commit. That commit also writes anything else already queued on the shared editor.
     */
    public void saveMenuColor(int color){
        prefsEditor.putBoolean("menu_color_check", true);
        prefsEditor.putInt("menu_color", color);
        prefsEditor.commit();
    }

    /**
     * Opens a colour dialog with alpha turned off, a fixed starting colour and the 50 resource
     * presets color1 to color50. A pick sets IPhoneDiyActivity.isRunning; the font colour paths
     * check that flag and then stop overwriting the popup text colour. This picker writes nothing
     * to preferences, whereas the popup colour bar saves its position.
     */
    @SuppressLint("ResourceType")
    public void showPopupColorPicker(){
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.withColor(0xFF00FF00);
        dialog.withAlphaEnabled(false);
        // The presets are resolved through ContextCompat against the adapter's context each time
        // the dialog opens. Any change to the preset list has to be made in all four pickers,
        // which build the same list separately.
        dialog.withPresets(
                ContextCompat.getColor(context,R.color.color1),
                ContextCompat.getColor(context,R.color.color2),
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
                ContextCompat.getColor(context, R.color.color50)
        );
        dialog.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@Nullable ColorPickerDialog pickerDialog, int color){
                Toast.makeText(context,"Color Successfully Set",Toast.LENGTH_SHORT).show();
                KeyboardAssets.loaded = true;
                pickedColor = color;
                // Marks popup colour as chosen on its own. From now on FontColorSeekListener and
                // the text colour picker skip copying the font colour and bar position into the
                // popup.
                IPhoneDiyActivity.isRunning = true;
                ((IPhoneDiyActivity)context).setPopupTextColor(color);
            }
        });
        // The dialog is shown through the static activity instance, but the callback casts the
        // adapter's context. Both must be the same live IPhoneDiyActivity for the pick to reach
        // the preview being shown.
        dialog.show(IPhoneDiyActivity.instance.getSupportFragmentManager(),"Popup Color");
    }

    /**
     * Uses the same dialog setup as the popup picker. A pick sets IPhoneDiyActivity.isActive and
     * sends the colour to setPreviewColor. After that, font colour changes no longer reach the
     * hint colour. Like the popup picker, it stores nothing in preferences.
     */
    @SuppressLint("ResourceType")
    public void showHintColorPicker(){
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.withColor(0xFF00FF00);
        dialog.withAlphaEnabled(false);
        dialog.withPresets(
                ContextCompat.getColor(context,R.color.color1),
                ContextCompat.getColor(context,R.color.color2),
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
                ContextCompat.getColor(context, R.color.color50)
        );
        dialog.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@Nullable ColorPickerDialog pickerDialog, int color){
                Toast.makeText(context,"Color Successfully Set",Toast.LENGTH_SHORT).show();
                KeyboardAssets.loaded = true;
                pickedColor = color;
                // isActive plays the same role for hint colour that isRunning plays for popup
                // colour. HintColorSeekListener also sets it on every change after its first
                // skipped callback.
                IPhoneDiyActivity.isActive = true;
                ((IPhoneDiyActivity)StyleListAdapter.this.context).setPreviewColor(color);
            }
        });
        dialog.show(IPhoneDiyActivity.instance.getSupportFragmentManager(),"Hint Color");
    }

    /**
     * Font colour dialog. A pick repaints the font first. Then, unless
     * IPhoneDiyActivity.editLocked is set, it copies the colour to the popup text colour and to
     * the hint colour, but only to whichever of the two still has its flag (isRunning or isActive)
     * false.
     */
    @SuppressLint("ResourceType")
    public void showTextColorPicker(){
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.withColor(0xFF00FF00);
        dialog.withAlphaEnabled(false);
        dialog.withPresets(
                ContextCompat.getColor(context,R.color.color1),
                ContextCompat.getColor(context,R.color.color2),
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
                ContextCompat.getColor(context, R.color.color50)
        );
        dialog.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@Nullable ColorPickerDialog pickerDialog, int color){
                Toast.makeText(context,"Color Successfully Set",Toast.LENGTH_SHORT).show();
                KeyboardAssets.loaded = true;
                pickedColor = color;
                ((IPhoneDiyActivity)context).setFontColor(color);
                // When editLocked is set, only the font changes: no colour spreads and no bar
                // position is copied or committed.
                if(!IPhoneDiyActivity.editLocked) {
                    if (!IPhoneDiyActivity.isRunning) {
                        // A dialog has no bar position of its own, so this copies the stored font
                        // bar position (15 if none is stored) into the popup key. That value is
                        // unrelated to the colour picked here. For example, with
                        // colorBarTextPosition at 40, colorBarPopTextPosition becomes 40 whatever
                        // colour the dialog returned.
                        prefsEditor.putInt("colorBarPopTextPosition", prefs.getInt("colorBarTextPosition", 15));
                        ((IPhoneDiyActivity) context).setPopupTextColor(pickedColor);
                    }
                    if (!IPhoneDiyActivity.isActive) {
                        prefsEditor.putInt("colorBarHintPosition", prefs.getInt("colorBarTextPosition", 15));
                        ((IPhoneDiyActivity) context).setPreviewColor(pickedColor);
                    }
                    // A single commit writes whichever of the two copied positions were queued
                    // above. If both flags are already set, it writes nothing from this callback.
                    prefsEditor.commit();
                }
            }
        });
        dialog.show(IPhoneDiyActivity.instance.getSupportFragmentManager(),"Text Color");
    }

    /**
     * Menu colour dialog. It is the only picker that stores the colour value itself, through
     * saveMenuColor, before the activity repaints the menu. It sets no shared flag, because menu
     * colour is never copied from font colour.
     */
    @SuppressLint("ResourceType")
    public void showMenuColorPicker(){
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.withColor(0xFF00FF00);
        dialog.withAlphaEnabled(false);
        dialog.withPresets(
            ContextCompat.getColor(context,R.color.color1),
                ContextCompat.getColor(context,R.color.color2),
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
                ContextCompat.getColor(context, R.color.color50)
        );
        dialog.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@Nullable ColorPickerDialog pickerDialog, int color){
                Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                KeyboardAssets.loaded = true;
                pickedColor = color;
                // The colour is persisted before setMenuColor is called, so the menu_color_check
                // flag and menu_color are already stored when the activity applies the colour.
                saveMenuColor(pickedColor);
                ((IPhoneDiyActivity)context).setMenuColor(pickedColor);
            }
        });
        dialog.show(IPhoneDiyActivity.instance.getSupportFragmentManager(),"Menu Color");
    }

    /**
     * Reports exactly one row, so the list requests only position 0. The panel shown is then
     * decided by the item at index items.get(0).getPosition().
     */
    @Override
    public int getCount() {
        return 1;
    }

    /**
     * Returns the list entry at the given position directly, without the stored-position
     * indirection that getView uses.
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Row ids are simply the positions.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Reuses the recycled row and its holder when one is passed in, then resolves the label with a
     * double lookup: items.get(position).getPosition() gives the index of the item whose label
     * selects the panel. The first matching branch shows its panel, hides the others and installs
     * new listeners, which replace those the recycled row carried. If no branch matches, each
     * panel keeps whatever visibility the layout or the row's previous use gave it.
     */
    @SuppressLint({"ResourceType", "WrongConstant"})
    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        final View rowView;
        final ItemViewHolder holder;
        // A one-element array lets the anonymous shadow listener update this value. Java requires
        // captured locals to be effectively final, so a plain int could not be reassigned inside
        // the listener.
        final int[] percentHolder = new int[1];
        // The row is inflated with a null parent, so its root layout_ attributes are not applied.
        // The holder is stored in the row's tag so that later recycles skip the findViewById
        // lookups.
        if (v == null) {
            rowView = inflater.inflate(R.layout.iphone_diy_font_raw_item, null);
            holder = new ItemViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            rowView = v;
            holder = (ItemViewHolder) rowView.getTag();
        }

        // Branch order matters. font_color, suggest_text_color, font_shaddow, key_trans and
        // top_trans are substring tests, while menu_color and popup_text_color must match exactly.
        // A label containing several of these names therefore goes to the first branch that
        // matches, in the order written.
        if (items.get(items.get(position).getPosition()).getLabel().contains("font_color")) {
            holder.fontColorPreview.setVisibility(LinearLayout.VISIBLE);
            holder.menuPreview.setVisibility(LinearLayout.GONE);
            holder.suggestionColorPreview.setVisibility(LinearLayout.GONE);
            holder.popTextPreview.setVisibility(LinearLayout.GONE);
            holder.shadowPreview.setVisibility(LinearLayout.GONE);
            holder.keyTransPreview.setVisibility(LinearLayout.GONE);
            holder.topTransPreview.setVisibility(LinearLayout.GONE);
            holder.fontColorIcon.setOnClickListener(new FontColorClickListener());
            // The bar listener installed here also drives the hint colour when
            // ThemePaths.cacheEnabled is off; see FontColorSeekListener for both paths.
            holder.fontColorBar.setOnColorChangeListener(new FontColorSeekListener());
        } else if (items.get(items.get(position).getPosition()).getLabel().equals("menu_color")) {
            // ThemePaths.downloadsEnabled is set to true every time the menu panel is bound, and
            // nothing in this adapter sets it back.
            ThemePaths.downloadsEnabled = true;
            holder.fontColorPreview.setVisibility(LinearLayout.GONE);
            holder.menuPreview.setVisibility(LinearLayout.VISIBLE);
            holder.suggestionColorPreview.setVisibility(LinearLayout.GONE);
            holder.popTextPreview.setVisibility(LinearLayout.GONE);
            holder.shadowPreview.setVisibility(LinearLayout.GONE);
            holder.keyTransPreview.setVisibility(LinearLayout.GONE);
            holder.topTransPreview.setVisibility(LinearLayout.GONE);
            holder.menuColorIcon.setOnClickListener(new MenuColorClickListener());
            holder.menuColorBar.setOnColorChangeListener(new MenuColorSeekListener());
        }  else if (items.get(items.get(position).getPosition()).getLabel().contains("suggest_text_color")) {
            holder.fontColorPreview.setVisibility(LinearLayout.GONE);
            holder.menuPreview.setVisibility(LinearLayout.GONE);
            holder.suggestionColorPreview.setVisibility(LinearLayout.VISIBLE);
            holder.popTextPreview.setVisibility(LinearLayout.GONE);
            holder.shadowPreview.setVisibility(LinearLayout.GONE);
            holder.keyTransPreview.setVisibility(LinearLayout.GONE);
            holder.topTransPreview.setVisibility(LinearLayout.GONE);
            // The hint icon has no named listener class. This anonymous listener only opens the
            // hint picker, and a new one replaces the old listener on each bind.
            holder.suggestionColorIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showHintColorPicker();
                }
            });
            // The hint bar skips its first callback through hintSeekPrimed, a flag the font bar
            // also uses when cacheEnabled is off.
            holder.hintColorBar.setOnColorChangeListener(new HintColorSeekListener());
        }
        else if (items.get(items.get(position).getPosition()).getLabel().equals("popup_text_color")) {
            holder.fontColorPreview.setVisibility(LinearLayout.GONE);
            holder.menuPreview.setVisibility(LinearLayout.GONE);
            holder.suggestionColorPreview.setVisibility(LinearLayout.GONE);
            holder.popTextPreview.setVisibility(LinearLayout.VISIBLE);
            holder.shadowPreview.setVisibility(LinearLayout.GONE);
            holder.keyTransPreview.setVisibility(LinearLayout.GONE);
            holder.topTransPreview.setVisibility(LinearLayout.GONE);
            // The popup icon and bar get new listeners on each bind; the bar shares seekBarPrimed
            // with the font and menu bars.
            holder.popTextColorIcon.setOnClickListener(new PopupColorClickListener());
            holder.popTextColorBar.setOnColorChangeListener(new PopupColorSeekListener());

        }
        else if (items.get(items.get(position).getPosition()).getLabel().contains("font_shaddow")) {
            holder.fontColorPreview.setVisibility(LinearLayout.GONE);
            holder.menuPreview.setVisibility(LinearLayout.GONE);
            holder.suggestionColorPreview.setVisibility(LinearLayout.GONE);
            holder.popTextPreview.setVisibility(LinearLayout.GONE);
            holder.shadowPreview.setVisibility(LinearLayout.VISIBLE);
            holder.keyTransPreview.setVisibility(LinearLayout.GONE);
            holder.topTransPreview.setVisibility(LinearLayout.GONE);
            // The shadow bar's maximum is set to 100. The value is stored under shadow_progress as
            // a float and read back truncated to an int.
            holder.shadowSeekBar.setMax(100);
            // The bar position is restored only when the settings pager is showing this item's
            // page. The percent label below is always refreshed from preferences, whichever page
            // is showing.
            if (IPhoneDiyActivity.settingPager.getCurrentItem() == items.get(position).getPosition()) {
                holder.shadowSeekBar.setProgress((int) prefs.getFloat("shadow_progress",0));
            }
            percentHolder[0] = (int) prefs.getFloat("shadow_progress",0);
            holder.shadowPercent.setText(percentHolder[0] + "%");
            // fromUser is ignored, so every progress change, whether dragged or set from code, is
            // saved, shown as a percent and applied to the preview.
            holder.shadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    KeyboardAssets.loaded = true;
                    prefsEditor.putFloat("shadow_progress",progress);
                    percentHolder[0] = progress;
                    holder.shadowPercent.setText(percentHolder[0] + "%");
                    // The value is committed before the activity applies a shadow of progress /
                    // 10. For example, progress 35 gives 3.5f and progress 100 gives 10.0f.
                    prefsEditor.commit();
                    ((IPhoneDiyActivity) context).setTextShadow(progress / 10.0f);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
        else if (items.get(items.get(position).getPosition()).getLabel().contains("key_trans")){
            holder.fontColorPreview.setVisibility(LinearLayout.GONE);
            holder.menuPreview.setVisibility(LinearLayout.GONE);
            holder.suggestionColorPreview.setVisibility(LinearLayout.GONE);
            holder.popTextPreview.setVisibility(LinearLayout.GONE);
            holder.shadowPreview.setVisibility(LinearLayout.GONE);
            holder.keyTransPreview.setVisibility(LinearLayout.VISIBLE);
            holder.topTransPreview.setVisibility(LinearLayout.GONE);
            // The label shows tintRed as a fraction of 255, scaled to a percent with integer
            // division. For example, tintRed 128 gives 12800 / 255 = 50, and tintRed 255 gives
            // 100.
            int percent = KeyboardAssets.tintRed * 100/255;
            holder.keyTransPercent.setText(percent + "%");
            // The bar starts from the static KeyboardAssets.tintRed, not from preferences, so the
            // value only persists for as long as that field holds it.
            holder.keyTransSeekBar.setProgress(KeyboardAssets.tintRed);
            holder.keyTransSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    KeyboardAssets.loaded = true;
                    // The static tint is updated first, and setKeysAlpha is then passed that same
                    // field, so KeyboardAssets and the preview always hold the same value.
                    KeyboardAssets.tintRed = progress;
                    int percent = progress * 100/255;
                    holder.keyTransPercent.setText(percent + "%");
                    // Only the key_trans flag goes to preferences; the amount itself stays in
                    // KeyboardAssets.tintRed.
                    prefsEditor.putBoolean("key_trans",true);
                    prefsEditor.commit();
                    ((IPhoneDiyActivity)context).setKeysAlpha(KeyboardAssets.tintRed);
                    prefsEditor.commit();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
        else if (items.get(items.get(position).getPosition()).getLabel().contains("top_trans")){
            holder.fontColorPreview.setVisibility(LinearLayout.GONE);
            holder.menuPreview.setVisibility(LinearLayout.GONE);
            holder.suggestionColorPreview.setVisibility(LinearLayout.GONE);
            holder.popTextPreview.setVisibility(LinearLayout.GONE);
            holder.shadowPreview.setVisibility(LinearLayout.GONE);
            // Of all the branches, only this one also hides the suggestion size panel; the others
            // leave that panel's visibility untouched.
            holder.suggestionSizePreview.setVisibility(LinearLayout.GONE);
            holder.keyTransPreview.setVisibility(LinearLayout.GONE);
            holder.topTransPreview.setVisibility(LinearLayout.VISIBLE);
            // This uses the same percent mapping as key transparency, applied to tintGreen. For
            // example, tintGreen 51 gives 5100 / 255 = 20.
            int percent = KeyboardAssets.tintGreen * 100/255;
            holder.topTransPercent.setText(percent + "%");
            holder.topTransSeekBar.setProgress(KeyboardAssets.tintGreen);
            holder.topTransSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    KeyboardAssets.loaded = true;
                    // tintGreen is updated before setBackgroundImageAlpha receives it. Only the
                    // top_trans flag below is written to preferences.
                    KeyboardAssets.tintGreen = progress;
                    int percent = progress * 100/255;
                    holder.topTransPercent.setText(percent + "%");
                    prefsEditor.putBoolean("top_trans",true);
                    prefsEditor.commit();
                    ((IPhoneDiyActivity)context).setBackgroundImageAlpha(KeyboardAssets.tintGreen);
                    prefsEditor.commit();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        // The same row view is returned whether it was inflated here or recycled, with the chosen
        // panel's listeners now rebound.
        return rowView;
    }

    /**
     * Takes one of two paths depending on ThemePaths.cacheEnabled. When it is on, the font bar
     * saves its own position, repaints the font and then spreads the colour to popup and hint,
     * like the text picker. When it is off, the same bar changes only the hint colour and writes
     * colorBarHintPosition. Each path skips its first callback through its own primed flag.
     */
    public class FontColorSeekListener implements IPhoneColorSeekBar.ColorChangeListener {
        @Override
        public void onColorChanged(int position, int value, int color) {
            // pickedColor is updated even on a callback that is skipped.
            pickedColor = color;
            if (ThemePaths.cacheEnabled) {
                if (seekBarPrimed) {
                    KeyboardAssets.loaded = true;
                    prefsEditor.putInt("colorBarTextPosition", position);
                    // The font bar position is committed on its own before the font repaints; the
                    // copied positions below get a separate commit.
                    prefsEditor.commit();
                    ((IPhoneDiyActivity) context).setFontColor(pickedColor);
                    if(!IPhoneDiyActivity.editLocked) {
                        if (!IPhoneDiyActivity.isRunning) {
                            // Here the copied value is the bar's live position, so the popup and
                            // hint bars stay lined up with the font bar. For example, dragging to
                            // 60 stores 60 in all three position keys.
                            prefsEditor.putInt("colorBarPopTextPosition", position);
                            ((IPhoneDiyActivity) context).setPopupTextColor(pickedColor);
                        }
                        if (!IPhoneDiyActivity.isActive) {
                            prefsEditor.putInt("colorBarHintPosition", position);
                            ((IPhoneDiyActivity) context).setPreviewColor(pickedColor);
                        }
                        prefsEditor.commit();
                    }
                } else {
                    // The first callback on this path only arms the flag; nothing is saved or
                    // repainted.
                    seekBarPrimed = true;
                }
            } else {
                // In this mode the font bar neither sets isActive nor writes colorBarTextPosition,
                // so a later font change with cacheEnabled on can still overwrite the hint colour.
                if (hintSeekPrimed) {
                    KeyboardAssets.loaded = true;
                    prefsEditor.putInt("colorBarHintPosition", position);
                    prefsEditor.commit();
                    ((IPhoneDiyActivity) context).setPreviewColor(pickedColor);
                } else {
                    hintSeekPrimed = true;
                }
            }
        }
    }
    /**
     * After its first skipped callback, each change marks hint colour as chosen separately
     * (isActive), saves the position and repaints the preview. From then on, font colour changes
     * stop overwriting the hint colour.
     */
    public class HintColorSeekListener implements IPhoneColorSeekBar.ColorChangeListener {
        @Override
        public void onColorChanged(int position, int value, int color) {
            pickedColor = color;
            if(hintSeekPrimed) {
                IPhoneDiyActivity.isActive = true;
                KeyboardAssets.loaded = true;
                prefsEditor.putInt("colorBarHintPosition",position);
                prefsEditor.commit();
                ((IPhoneDiyActivity)context).setPreviewColor(pickedColor);
            }else{
                hintSeekPrimed = true;
            }
        }
    }

    /**
     * Counterpart for the popup bar. It sets isRunning so that font colour stops spreading to
     * popup text, saves colorBarPopTextPosition and repaints. It shares seekBarPrimed with the
     * font and menu bars, so it skips a callback only if neither of those has fired first.
     */
    public class PopupColorSeekListener implements IPhoneColorSeekBar.ColorChangeListener {
        @Override
        public void onColorChanged(int position, int value, int color) {
            pickedColor = color;
            if(seekBarPrimed){
                IPhoneDiyActivity.isRunning = true;
                KeyboardAssets.loaded = true;
                prefsEditor.putInt("colorBarPopTextPosition",position);
                prefsEditor.commit();
                ((IPhoneDiyActivity)context).setPopupTextColor(pickedColor);
            }else{
                seekBarPrimed = true;
            }
        }
    }

    /**
     * Saves the bar position and then the colour itself through saveMenuColor, which means two
     * commits per change. Menu colour is never linked to font colour.
     */
    public class MenuColorSeekListener implements IPhoneColorSeekBar.ColorChangeListener {
        @Override
        public void onColorChanged(int position, int value, int color) {
            pickedColor = color;
            if(seekBarPrimed){
                KeyboardAssets.loaded = true;
                prefsEditor.putInt("colorBarMenuPosition",position);
                prefsEditor.commit();
                // The position commit above has already run, so this second commit writes only the
                // colour and its flag.
                saveMenuColor(pickedColor);
                ((IPhoneDiyActivity)context).setMenuColor(pickedColor);
            }else{
                seekBarPrimed = true;
            }
        }
    }

    /**
     * Clicking the font colour icon opens the text colour dialog, whose pick can also spread to
     * the popup and hint colours.
     */
    public class FontColorClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            showTextColorPicker();
        }
    }

    /**
     * Clicking the popup icon opens the popup dialog, and a pick there stops font colour from
     * reaching the popup text.
     */
    public class PopupColorClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            showPopupColorPicker();
        }
    }

    /**
     * Clicking the menu icon opens the menu dialog, which saves the picked colour straight to
     * preferences.
     */
    public class MenuColorClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            showMenuColorPicker();
        }
    }
}
