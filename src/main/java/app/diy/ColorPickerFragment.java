/*
 * Lets the user set the keyboard background to a solid color, either by tapping a swatch from
 * ThemeManager's background list or by choosing any color in a picker dialog, and then asks the
 * host CustomKeyboardFragment to redraw through applyTheme. The grid's tap listener treats a color
 * of 0 as the request to open the picker and stores any other value as the selected background.
 * Both paths clear the image flag, switch the scheme background to solid and hide
 * BackgroundImageFragment's selector before applying. context and host come from the two-argument
 * constructor or, if that left them null, from onAttach.
 */
package app.diy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneCustomActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.ThemeManager;

import app.adapters.ColorPickerAdapter;
import app.adapters.CustomBackgroundAdapter;
import me.jfenn.colorpickerdialog.dialogs.ColorPickerDialog;
import me.jfenn.colorpickerdialog.interfaces.OnColorPickedListener;

public class ColorPickerFragment extends Fragment {

    public View rootView;
    public RecyclerView recyclerView;
    public CustomBackgroundAdapter colorAdapter;
    public Context context;
    /**
     * Receives applyTheme after every change, and both selection paths call it without a null
     * check, so it must be set by the constructor or found as the parent fragment in onAttach.
     */
    public CustomKeyboardFragment host;

    public ColorPickerFragment(CustomKeyboardFragment customKeyboardFragment, Context context) {
        this.context = context;
        this.host = customKeyboardFragment;
    }

    /**
     * Leaves context and host null so that onAttach can fill them from the attach context and the
     * parent fragment.
     */
    public ColorPickerFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context passed to the constructor wins; the attach context is used only as a fallback.
        if (this.context == null) {
            this.context = context;
        }
        // Only a parent of type CustomKeyboardFragment is adopted; with any other parent, host
        // stays null.
        if (this.host == null && getParentFragment() instanceof CustomKeyboardFragment) {
            this.host = (CustomKeyboardFragment) getParentFragment();
        }
    }

    @SuppressLint("ResourceType")
    public void showColorPicker() {
        // The dialog opens at green with alpha disabled, and its fifty presets are read from the
        // color resources through context, so context must already be non-null when this runs.
        final ColorPickerDialog d = new ColorPickerDialog();
        d.withColor(Color.GREEN);
        d.withAlphaEnabled(false);
        d.withPresets(ContextCompat.getColor(context, R.color.color1),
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
        );
        d.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@Nullable ColorPickerDialog picker, int pickedColor) {

                // Derives four companion colors from the pick with AppUtils.lightenColor and
                // darkenColor, using a factor of 0.80 for the key background and key text and 1.0
                // for the back and text colors.
                int keyBackPre = AppUtils.lightenColor(pickedColor, 0.80f);
                int keyTextPre = AppUtils.darkenColor(pickedColor, 0.80f);
                int backColorPre = AppUtils.darkenColor(pickedColor, 1.0f);
                int textColorPre = AppUtils.lightenColor(pickedColor, 1.0f);
                ThemeManager.getInstance().setHasImage(false);
                ThemeManager.getInstance().getThemeScheme().background.setBackgroundSolid();
                // The selector is a static view on BackgroundImageFragment that may not exist yet;
                // any exception while hiding it is swallowed so the color is still applied.
                try {
                    BackgroundImageFragment.selectorUse.setVisibility(View.GONE);
                } catch (Exception e) {
                }
                // -1 clears the preset choice both in the static CustomKeyboardFragment.bgColor
                // and in the adapter's selectedIndex, and the full data-set refresh rebinds every
                // swatch to match.
                CustomKeyboardFragment.bgColor = -1;
                colorAdapter.selectedIndex = -1;
                colorAdapter.notifyDataSetChanged();
                // The picked color fills the first and fourth arguments, and the four derived
                // colors fill the remaining slots.
                ThemeManager.getInstance().setCustomBackgroundColors(pickedColor, keyBackPre, keyTextPre, pickedColor, backColorPre, textColorPre);
                host.applyTheme();
                Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();

            }
        });
        // Shown through the fragment manager of the static IPhoneCustomActivity.instance under the
        // tag "Bg Color", so that activity must be set when the picker opens.
        d.show(IPhoneCustomActivity.instance.getSupportFragmentManager(), "Bg Color");
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.iphone_simple_bg_color_fragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_background_color);
        // Swatches come from ThemeManager.getBackgrounds(), and taps are reported through a
        // ColorPickerAdapter.OnColorSelectedListener.
        colorAdapter = new CustomBackgroundAdapter(getActivity(), ThemeManager.getInstance().getBackgrounds());
        colorAdapter.setOnColorSelectedListener(new ColorPickerAdapter.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                // 0 opens the custom picker; any other value is written unchanged to both
                // CustomKeyboardFragment.bgColor and ThemeManager.setBackgroundIndex before the
                // theme is reapplied.
                if (color == 0){
                    showColorPicker();
                }else {
                    ThemeManager.getInstance().setHasImage(false);
                    ThemeManager.getInstance().getThemeScheme().background.setBackgroundSolid();
                    try{
                        BackgroundImageFragment.selectorUse.setVisibility(View.GONE);
                    }catch (Exception e){

                    }
                    CustomKeyboardFragment.bgColor=color;
                    ThemeManager.getInstance().setBackgroundIndex(color);
                    host.applyTheme();
                }
            }
        });
        // Five columns, and the span lookup returns 1 for every position, so each swatch fills
        // exactly one cell.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 5, LinearLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(colorAdapter);
        recyclerView.setFocusable(false);
        return rootView;
    }
}
