/*
 * Provides the screen for editing the keyboard's key colour, top-row colour and top-row
 * transparency. onCreateView inflates the layout, finds the views, calls bindListeners, and then
 * fills a five-column grid with the key colours from the ThemeManager singleton. Every change is
 * written into ThemeManager and then redrawn through settings.applyTheme(), so settings must be
 * set before the user can touch anything. It is set either by the two-argument constructor or,
 * when the fragment is recreated through the empty constructor, by onAttach from a
 * CustomKeyboardFragment parent. The picker dialogs are shown through the static
 * IPhoneCustomActivity.instance, and the context is needed to resolve their preset colours.
 */
package app.diy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneCustomActivity;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneColorSeekBar;
import com.zentelin.keyboard.iphonekeyboard.custom_views.IPhoneCustomTextViewMainTitle;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.ThemeManager;

import app.adapters.ColorPickerAdapter;
import app.adapters.KeyColorsAdapter;

import me.jfenn.colorpickerdialog.dialogs.ColorPickerDialog;
import me.jfenn.colorpickerdialog.interfaces.OnColorPickedListener;

public class KeyColorFragment extends Fragment {
    /**
     * Inflated layout root, assigned in onCreateView; the view fields below are found inside it
     * and are null until then.
     */
    public View rootView;
    public RecyclerView colorList;
    /**
     * Swatch adapter; the custom-colour picker clears its selectedIndex so that no swatch stays
     * highlighted.
     */
    public KeyColorsAdapter colorAdapter;
    public SeekBar topTransparencySeekBar;
    public IPhoneColorSeekBar topColorSeekBar;
    public ImageView topColorIcon;
    /**
     * Owner whose applyTheme() runs after every theme change here; if it is null, each listener
     * throws a NullPointerException when fired.
     */
    public CustomKeyboardFragment settings;
    public IPhoneCustomTextViewMainTitle topTransparencyValue;

    /**
     * Used to resolve preset colours and to show toasts; it comes from the constructor or from
     * onAttach.
     */
    public Context context;

    /**
     * Stores the owner and context up front, so that settings and context are usable even before
     * onAttach runs.
     */
    @SuppressLint("ValidFragment")
    public KeyColorFragment(CustomKeyboardFragment settings, Context context)
    {
        this.context = context;
        this.settings = settings;

    }

    /**
     * Empty constructor for recreation by the fragment manager; settings and context are then
     * filled in by onAttach.
     */
    public KeyColorFragment()
    {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context passed to the constructor takes precedence; the attach context is used only
        // when none was given.
        if (this.context == null)
            this.context = context;
        // settings is recovered only when the direct parent fragment is a CustomKeyboardFragment;
        // any other parent leaves it null.
        if (settings == null && getParentFragment() instanceof CustomKeyboardFragment)
            settings = (CustomKeyboardFragment) getParentFragment();
    }

    /**
     * Opens a picker that starts at green, has alpha disabled and offers presets color1 through
     * color50. A picked colour becomes the custom key colour, together with derived light and dark
     * shades, and it replaces any swatch selection.
     */
    @SuppressLint("ResourceType")
    public void showKeyColorPicker() {

        ColorPickerDialog colorDialog = new ColorPickerDialog();

        // All 50 presets are resolved through context each time the dialog opens, so context must
        // be non-null by then.
        colorDialog.withColor(Color.GREEN)
                .withAlphaEnabled(false).withPresets(
                        ContextCompat.getColor(context, R.color.color1),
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
                        ContextCompat.getColor(context, R.color.color50)

        ).withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@Nullable ColorPickerDialog pickerView, @ColorInt int color) {

                // The toast appears before the theme is updated, so it shows even if a later step
                // throws.
                Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                // Use the returned color
                int light = AppUtils.lightenColor(color, 0.8f);
                // Both shades use factor 0.8f on the picked colour; _x and _y below repeat these
                // same two calls, so dark equals _x and light equals _y.
                int dark = AppUtils.darkenColor(color, 0.8f);

                // The current functional font colour is read from the active scheme and passed
                // back unchanged, so picking a key colour leaves that colour as it is.
                int x = ThemeManager.getInstance().themeScheme.getFunctionalFont();
                int _x = AppUtils.darkenColor(color, 0.8f);
                int _y = AppUtils.lightenColor(color, 0.8f);
                // Swatch taps store their index, which is at least 1, in fontColor, so -1 records
                // that no swatch now defines the key colour; ledEffect is cleared in the same way.
                CustomKeyboardFragment.fontColor = -1;
                CustomKeyboardFragment.ledEffect = -1;
                // Removes the adapter highlight and rebinds every item so that the previously
                // selected swatch is redrawn unselected.
                colorAdapter.selectedIndex = -1;
                colorAdapter.notifyDataSetChanged();
                // Argument order is picked, light, dark, font, then the dark and light copies;
                // keep it in step with the setCustomKeyColors signature.
                ThemeManager.getInstance().setCustomKeyColors(color, light, dark, x, _x, _y);
                // The redraw runs only after ThemeManager has been updated, so the preview
                // reflects the new colours.
                settings.applyTheme();


            }
        });
        // Needs the static activity instance to be set; the dialog is added under the tag "Key
        // Color".
        colorDialog.show(IPhoneCustomActivity.instance.getSupportFragmentManager(), "Key Color");

    }


    /**
     * Dereferences the view fields, so it must run after they are found in onCreateView, or it
     * throws.
     */
    @SuppressLint("WrongConstant")
    public final void bindListeners()
    {

        topTransparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows the raw seek bar progress as the displayed value.
                topTransparencyValue.setText(Integer.toString(progress));
                // Treats progress as a percentage of transparency and turns it into an opacity
                // from 0 to 255 with integer division: 0 gives 255, 40 gives (60*255)/100 = 153,
                // and 100 gives 0.
                ThemeManager.getInstance().getThemeScheme().top_transparency = ((100 - progress) * 255) / 100;
                // The raw progress is stored separately and read back at setup to restore the seek
                // bar position.
                ThemeManager.getInstance().setTopTransparency(progress);
                // Every progress step, including those made in code, causes a full redraw.
                settings.applyTheme();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The listener is attached first, so restoring a stored value that differs from the
        // current progress fires onProgressChanged and writes the theme during setup.
        topTransparencySeekBar.setProgress(ThemeManager.getInstance().getTopTransparency());
        topColorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Tapping the icon opens the full picker as an alternative to the colour seek bar.
                showTopColorPicker();
            }
        });
        topColorSeekBar.setOnColorChangeListener(new IPhoneColorSeekBar.ColorChangeListener() {
            @Override
            public void onColorChanged(int smallsaturation, int bigsaturation, int color) {

                // The colour is applied only when isDragging() returns false, so values passed
                // during a drag are not written and do not trigger a redraw.
                if (!topColorSeekBar.isDragging()){

                    ThemeManager.getInstance().setTopColor(color);
                    settings.applyTheme();


                }
            }


        });

    }


    /**
     * Uses the same dialog setup as the key picker, but the picked colour is written only as the
     * top colour; no shades are derived and no selections are reset.
     */
    @SuppressLint("ResourceType")
    public void showTopColorPicker() {

        ColorPickerDialog colorDialog = new ColorPickerDialog();

        colorDialog.withColor(Color.GREEN)
                .withAlphaEnabled(false).withPresets(
                ContextCompat.getColor(context, R.color.color1),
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
                ContextCompat.getColor(context, R.color.color50)

        ).withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@Nullable ColorPickerDialog pickerView, @ColorInt int color) {
                // The toast is shown first, then the colour is stored, then the preview is
                // redrawn.
                Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                ThemeManager.getInstance().setTopColor(color);
                settings.applyTheme();



            }
        });
        // Added to the activity's fragment manager under the tag "Top Color".
        colorDialog.show(IPhoneCustomActivity.instance.getSupportFragmentManager(), "Top Color");

    }

    /**
     * Order matters here: the views are assigned, then the listeners are bound, then the swatch
     * grid is built.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.iphone_simple_key_color_fragment, container, false);
        colorList = (RecyclerView)rootView.findViewById(R.id.recycler_key_color);
        topTransparencyValue = rootView.findViewById(R.id.text_top_transparency_value);
        topTransparencySeekBar = rootView.findViewById(R.id.seekbar_top_transparency);
        topColorIcon = rootView.findViewById(R.id.iv_topcolor_icon);
        topColorSeekBar = rootView.findViewById(R.id.sb_topcolor);
        // Called only after the five view lookups above, since bindListeners uses each of them.
        bindListeners();
        // Swatches come from the current ThemeManager key colours; index 0 is the entry that opens
        // the custom picker.
        colorAdapter = new KeyColorsAdapter(getActivity(), ThemeManager.getInstance().getKeyColors());
        colorAdapter.setOnColorSelectedListener(new ColorPickerAdapter.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int index) {
                // the first item opens the custom color picker
                if (index == 0)
                    showKeyColorPicker();
                else
                {
                    // The swatch index is kept both in the static fontColor and in ThemeManager,
                    // and ledEffect is reset to -1, as the custom picker path also does.
                    CustomKeyboardFragment.fontColor = index;
                    CustomKeyboardFragment.ledEffect = -1;
                    ThemeManager.getInstance().setKeyColorIndex(index);
                    settings.applyTheme();

                }
            }
        });
        // Five columns, and every item spans exactly one; for example, 12 swatches are laid out as
        // rows of 5, 5 and 2.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 5, GridLayoutManager.VERTICAL, false);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return 1;

            }
        });
        colorList.setLayoutManager(manager);
        colorList.setAdapter(colorAdapter);
        // Makes the grid itself non-focusable.
        colorList.setFocusable(false);

        return rootView;
    }
}
