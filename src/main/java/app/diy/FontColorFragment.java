/*
 * Shows a five-column grid of key label colors and applies the tapped one to the theme held by
 * ThemeManager. Cell 0 opens a color picker dialog; the picked color is expanded into a set of
 * shades and stored as custom label colors. Any other cell stores its index instead. Both paths
 * write the choice to the static CustomKeyboardFragment.keyColor and then call host.applyTheme(),
 * so host must be set by the constructor or by onAttach first.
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

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ColorPickerAdapter;
import app.adapters.KeyColorsAdapter2;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneCustomActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.ThemeManager;

import me.jfenn.colorpickerdialog.dialogs.ColorPickerDialog;
import me.jfenn.colorpickerdialog.interfaces.OnColorPickedListener;

/**
 * The two-argument constructor serves direct creation only; after recreation, onAttach restores
 * context and host.
 */
@SuppressLint("ValidFragment")
public class FontColorFragment extends Fragment {
    /**
     * Screen re-themed after every color choice; it is null until supplied.
     */
    public CustomKeyboardFragment host;
    public View rootView;
    public Context context;
    public KeyColorsAdapter2 adapter;
    public RecyclerView recyclerView;

    public FontColorFragment() {
    }

    public FontColorFragment(CustomKeyboardFragment host, Context context) {
        this.context = context;
        this.host = host;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps a context passed to the constructor and fills it only when missing. The host
        // likewise comes from the parent only when the parent is a CustomKeyboardFragment.
        if (this.context == null) {
            this.context = context;
        }
        if (this.host == null && getParentFragment() instanceof CustomKeyboardFragment) {
            this.host = (CustomKeyboardFragment) getParentFragment();
        }
    }


    @SuppressLint("ResourceType")
    public void showColorPicker() {

        // The dialog always opens on green with alpha editing off, whatever label color is
        // currently set.
        @ColorInt int colorStart = Color.GREEN;
        boolean withAlpha = false;

        final ColorPickerDialog d = new ColorPickerDialog();
        d.withColor(colorStart);
        d.withAlphaEnabled(withAlpha);
        // Offers 50 preset swatches, color1 through color50, each resolved through this fragment's
        // context.
        d.withPresets(
                ContextCompat.getColor(context,R.color.color1),
                ContextCompat.getColor(context,R.color.color2),
                ContextCompat.getColor(context,R.color.color3),
                ContextCompat.getColor(context,R.color.color4),
                ContextCompat.getColor(context,R.color.color5),
                ContextCompat.getColor(context,R.color.color6),
                ContextCompat.getColor(context,R.color.color7),
                ContextCompat.getColor(context,R.color.color8),
                ContextCompat.getColor(context,R.color.color9),
                ContextCompat.getColor(context,R.color.color10),
                ContextCompat.getColor(context,R.color.color11),
                ContextCompat.getColor(context,R.color.color12),
                ContextCompat.getColor(context,R.color.color13),
                ContextCompat.getColor(context,R.color.color14),
                ContextCompat.getColor(context,R.color.color15),
                ContextCompat.getColor(context,R.color.color16),
                ContextCompat.getColor(context,R.color.color17),
                ContextCompat.getColor(context,R.color.color18),
                ContextCompat.getColor(context,R.color.color19),
                ContextCompat.getColor(context,R.color.color20),
                ContextCompat.getColor(context,R.color.color21),
                ContextCompat.getColor(context,R.color.color22),
                ContextCompat.getColor(context,R.color.color23),
                ContextCompat.getColor(context,R.color.color24),
                ContextCompat.getColor(context,R.color.color25),
                ContextCompat.getColor(context,R.color.color26),
                ContextCompat.getColor(context,R.color.color27),
                ContextCompat.getColor(context,R.color.color28),
                ContextCompat.getColor(context,R.color.color29),
                ContextCompat.getColor(context,R.color.color30),
                ContextCompat.getColor(context,R.color.color31),
                ContextCompat.getColor(context,R.color.color32),
                ContextCompat.getColor(context,R.color.color33),
                ContextCompat.getColor(context,R.color.color34),
                ContextCompat.getColor(context,R.color.color35),
                ContextCompat.getColor(context,R.color.color36),
                ContextCompat.getColor(context,R.color.color37),
                ContextCompat.getColor(context,R.color.color38),
                ContextCompat.getColor(context,R.color.color39),
                ContextCompat.getColor(context,R.color.color40),
                ContextCompat.getColor(context,R.color.color41),
                ContextCompat.getColor(context,R.color.color42),
                ContextCompat.getColor(context,R.color.color43),
                ContextCompat.getColor(context,R.color.color44),
                ContextCompat.getColor(context,R.color.color45),
                ContextCompat.getColor(context,R.color.color46),
                ContextCompat.getColor(context,R.color.color47),
                ContextCompat.getColor(context,R.color.color48),
                ContextCompat.getColor(context,R.color.color49),
                ContextCompat.getColor(context,R.color.color50));
        d.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@Nullable ColorPickerDialog source, @ColorInt int color) {
                Toast.makeText(context,"Color Successfully Set",Toast.LENGTH_SHORT).show();
                int color1 = color;
                // keyColor and the adapter's selectedIndex are both set to -1, the value written
                // for a custom color in place of a grid index.
                CustomKeyboardFragment.keyColor= -1;
                // Shades come from AppUtils with factors 0.8 and 1. A picked color C is stored as
                // (C, lighten 0.8, darken 0.8, C, darken 1, lighten 1), so C fills the first and
                // fourth slots.
                int color2 = AppUtils.lightenColor(color,0.8f);
                int color3 = AppUtils.darkenColor(color, 0.8f);
                int color4 = AppUtils.darkenColor(color, 1f);
                int color5 = AppUtils.lightenColor(color, 1f);

                adapter.selectedIndex = -1;
                // notifyDataSetChanged rebinds every cell so the grid reflects the new
                // selectedIndex.
                adapter.notifyDataSetChanged();
                ThemeManager.getInstance().setCustomKeyLabelColors(color1,color2,color3,color1, color4, color5 );
                host.applyTheme();
            }
        });
        // Shown through the fragment manager of the static IPhoneCustomActivity.instance, so that
        // activity must exist when the picker opens.
        d.show(IPhoneCustomActivity.instance.getSupportFragmentManager(), "Font Color");
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.iphone_simple_font_color_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_label_color);
        // The adapter is filled once, from ThemeManager's key label colors, each time the view is
        // created.
        adapter = new KeyColorsAdapter2(context, ThemeManager.getInstance().getKeyLabelColors());
        adapter.setOnColorSelectedListener(new ColorPickerAdapter.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int index) {
                // Index 0 is the custom-color cell. Any other index is recorded in keyColor,
                // stored in ThemeManager and applied at once.
                if (index == 0) {
                    showColorPicker();
                } else {
                    CustomKeyboardFragment.keyColor = index;
                    ThemeManager.getInstance().setKeyLabelColorIndex(index);
                    host.applyTheme();
                }
            }
        });
        // Five columns, with every position one span wide, so cells fill row by row: 12 colors
        // give rows of 5, 5 and 2.
        GridLayoutManager lLayout = new GridLayoutManager(getActivity(), 5 , RecyclerView.VERTICAL, false);
        lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(lLayout);
        recyclerView.setAdapter(adapter);
        // Keeps the grid itself from taking focus.
        recyclerView.setFocusable(false);
        return rootView;
    }
}
