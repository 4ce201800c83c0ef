/*
 * Shows a five-column grid of function-key label colors and applies the tapped one through
 * ThemeManager. Cell 0 opens a color picker dialog whose result is stored as one custom
 * function-key label color. Any other cell stores its index instead. Each choice is also written
 * to the static CustomKeyboardFragment.ledEffect and followed by host.applyTheme(), so host must
 * be set by the constructor or by onAttach.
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
import app.adapters.FuncKeyColorsAdapter;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneCustomActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.ThemeManager;

import me.jfenn.colorpickerdialog.dialogs.ColorPickerDialog;
import me.jfenn.colorpickerdialog.interfaces.OnColorPickedListener;

/**
 * Lint's fragment-constructor check is silenced; if the fragment is recreated through the empty
 * constructor, onAttach rebuilds the lost fields.
 */
@SuppressLint("ValidFragment")
public class FuncFontColorFragment extends Fragment {
    /**
     * Receives applyTheme() after every function-key color change; it is null until supplied.
     */
    public CustomKeyboardFragment host;
    public View rootView;
    public Context context;
    public FuncKeyColorsAdapter adapter;
    public RecyclerView recyclerView;

    public FuncFontColorFragment(CustomKeyboardFragment host, Context context) {
        this.context = context;
        this.host = host;
    }

    public FuncFontColorFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fills context and host only when the constructor left them unset. The host must be the
        // parent fragment and be a CustomKeyboardFragment.
        if (this.context == null) {
            this.context = context;
        }
        if (this.host == null && getParentFragment() instanceof CustomKeyboardFragment) {
            this.host = (CustomKeyboardFragment) getParentFragment();
        }
    }


    @SuppressLint("ResourceType")
    public void showColorPicker() {

        // The picker always starts on green with alpha off, not on the current function-key color.
        @ColorInt int colorStart = Color.GREEN;
        boolean withAlpha = false;

        final ColorPickerDialog d = new ColorPickerDialog();
        d.withColor(colorStart);
        d.withAlphaEnabled(withAlpha);
        // Same 50 resource presets, color1 to color50, resolved with this fragment's context.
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
                // ledEffect and selectedIndex both become -1 for a custom color, while grid
                // choices store their own index.
                CustomKeyboardFragment.ledEffect= -1;

                adapter.selectedIndex = -1;
                adapter.notifyDataSetChanged();
                // Unlike the key-label screen, only the picked color itself is stored, with no
                // derived shades.
                ThemeManager.getInstance().setCustomFuncKeyLabelColor(color);
                host.applyTheme();
            }
        });
        // Depends on the static IPhoneCustomActivity.instance for its fragment manager, so that
        // activity must be alive.
        d.show(IPhoneCustomActivity.instance.getSupportFragmentManager(), "Bg Color");
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.iphone_simple_function_font_color_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_func_label_color);
        // Built once per view creation from ThemeManager's current function-key label colors.
        adapter = new FuncKeyColorsAdapter(context, ThemeManager.getInstance().getFuncKeyLabelColors());
        adapter.setOnColorSelectedListener(new ColorPickerAdapter.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int index) {
                // Cell 0 opens the custom picker. Any other index goes into ledEffect and
                // ThemeManager, and the host is re-themed immediately.
                if (index == 0) {
                    showColorPicker();
                } else {
                    CustomKeyboardFragment.ledEffect = index;
                    ThemeManager.getInstance().setFuncKeyLabelColorIndex(index);
                    host.applyTheme();
                }
            }
        });
        // Every position spans one of five columns, so 7 colors fill one full row and two cells of
        // the next.
        GridLayoutManager lLayout = new GridLayoutManager(getActivity(), 5 , RecyclerView.VERTICAL, false);
        lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setLayoutManager(lLayout);
        recyclerView.setAdapter(adapter);
        // Focus stays off the grid itself.
        recyclerView.setFocusable(false);
        return rootView;
    }
}
