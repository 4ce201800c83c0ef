/*
 * Provides the screen for choosing a key shape, key transparency and top-menu colour. It follows
 * the same lifecycle as the key colour screen: onCreateView finds the views, binds the seek bar,
 * icon and colour bar listeners, and then fills a five-column grid of shapes from ThemeManager.
 * Each change is stored in the ThemeManager singleton, and the preview is redrawn through
 * settings.applyTheme(). settings comes from the two-argument constructor or is recovered in
 * onAttach from a CustomKeyboardFragment parent.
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
import com.zentelin.keyboard.iphonekeyboard.helper.KeyDrawableFactory;
import com.zentelin.keyboard.iphonekeyboard.helper.ThemeManager;

import app.adapters.KeyShapeAdapter;

import me.jfenn.colorpickerdialog.dialogs.ColorPickerDialog;
import me.jfenn.colorpickerdialog.interfaces.OnColorPickedListener;

public class KeyShapeFragment extends Fragment {
    /**
     * Inflated layout root; the view fields are null until onCreateView assigns them.
     */
    public View rootView;
    public RecyclerView shapeList;
    public SeekBar keyTransparencySeekBar;
    public IPhoneCustomTextViewMainTitle keyTransparencyValue;
    public IPhoneColorSeekBar topMenuColorSeekBar;
    public ImageView topMenuColorIcon;
    /**
     * Receives applyTheme() after every change; a null value makes any listener throw when fired.
     */
    public CustomKeyboardFragment settings;


    /**
     * Resolves preset colours and shows toasts; it is supplied by the constructor or by onAttach.
     */
    public Context context;

    /**
     * Used by the fragment manager when it recreates the fragment.
     */
    public KeyShapeFragment()
    {
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // A context passed to the constructor is kept; the attach context fills in only a missing
        // one.
        if (this.context == null) {
            this.context = context;
        }
        Object parent = getParentFragment();
        // settings is recovered only from a CustomKeyboardFragment parent and only when the
        // constructor did not already set it.
        if (this.settings == null && parent instanceof CustomKeyboardFragment) {
            this.settings = (CustomKeyboardFragment) parent;
        }
    }

    /**
     * Stores the owner and context immediately, so that the listeners work before onAttach.
     */
    @SuppressLint("ValidFragment")
    public KeyShapeFragment(CustomKeyboardFragment settings, Context context)
    {
        this.context = context;
        this.settings = settings;

    }
    /**
     * Dereferences the seek bar, icon and colour bar, so it is called from onCreateView after they
     * are found.
     */
    public void bindListeners()
    {

        keyTransparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                keyTransparencyValue.setText(Integer.toString(progress));
                // Raw progress goes to the drawable factory unchanged, unlike the top-row
                // transparency, which is turned into a 0–255 opacity.
                KeyDrawableFactory.setBackgroundAlpha(progress);
                ThemeManager.getInstance().setTransparency(progress);
                settings.applyTheme();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The listener is already attached, so restoring a stored value that differs from the
        // current progress applies it and redraws during setup.
        keyTransparencySeekBar.setProgress(ThemeManager.getInstance().getTransparency());

        topMenuColorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The icon opens the full picker for the top-menu colour.
                showTopMenuColorPicker();
            }
        });

        topMenuColorSeekBar.setOnColorChangeListener(new IPhoneColorSeekBar.ColorChangeListener() {
            @Override
            public void onColorChanged(int smallsaturation, int bigsaturation, int color) {

                // The colour is written and redrawn only when isDragging() is false, so values
                // passed during a drag are skipped.
                if (!topMenuColorSeekBar.isDragging()){

                    ThemeManager.getInstance().setTopMenuColor(color);
                    settings.applyTheme();

                }
            }


        });
    }


    /**
     * Opens a picker that starts at green, has alpha disabled and offers the 50 preset colours;
     * the picked colour becomes the top-menu colour.
     */
    @SuppressLint("ResourceType")
    public void showTopMenuColorPicker() {

        ColorPickerDialog colorDialog = new ColorPickerDialog();

        // Presets are resolved through this.context when the dialog opens, so context must be
        // non-null.
        colorDialog.withColor(Color.GREEN)
                .withAlphaEnabled(false).withPresets(
                ContextCompat.getColor(this.context, R.color.color1),
                ContextCompat.getColor(this.context, R.color.color2),
                ContextCompat.getColor(this.context, R.color.color3),
                ContextCompat.getColor(this.context, R.color.color4),
                ContextCompat.getColor(this.context, R.color.color5),
                ContextCompat.getColor(this.context, R.color.color6),
                ContextCompat.getColor(this.context, R.color.color7),
                ContextCompat.getColor(this.context, R.color.color8),
                ContextCompat.getColor(this.context, R.color.color9),
                ContextCompat.getColor(this.context, R.color.color10),
                ContextCompat.getColor(this.context, R.color.color11),
                ContextCompat.getColor(this.context, R.color.color12),
                ContextCompat.getColor(this.context, R.color.color13),
                ContextCompat.getColor(this.context, R.color.color14),
                ContextCompat.getColor(this.context, R.color.color15),
                ContextCompat.getColor(this.context, R.color.color16),
                ContextCompat.getColor(this.context, R.color.color17),
                ContextCompat.getColor(this.context, R.color.color18),
                ContextCompat.getColor(this.context, R.color.color19),
                ContextCompat.getColor(this.context, R.color.color20),
                ContextCompat.getColor(this.context, R.color.color21),
                ContextCompat.getColor(this.context, R.color.color22),
                ContextCompat.getColor(this.context, R.color.color23),
                ContextCompat.getColor(this.context, R.color.color24),
                ContextCompat.getColor(this.context, R.color.color25),
                ContextCompat.getColor(this.context, R.color.color26),
                ContextCompat.getColor(this.context, R.color.color27),
                ContextCompat.getColor(this.context, R.color.color28),
                ContextCompat.getColor(this.context, R.color.color29),
                ContextCompat.getColor(this.context, R.color.color30),
                ContextCompat.getColor(this.context, R.color.color31),
                ContextCompat.getColor(this.context, R.color.color32),
                ContextCompat.getColor(this.context, R.color.color33),
                ContextCompat.getColor(this.context, R.color.color34),
                ContextCompat.getColor(this.context, R.color.color35),
                ContextCompat.getColor(this.context, R.color.color36),
                ContextCompat.getColor(this.context, R.color.color37),
                ContextCompat.getColor(this.context, R.color.color38),
                ContextCompat.getColor(this.context, R.color.color39),
                ContextCompat.getColor(this.context, R.color.color40),
                ContextCompat.getColor(this.context, R.color.color41),
                ContextCompat.getColor(this.context, R.color.color42),
                ContextCompat.getColor(this.context, R.color.color43),
                ContextCompat.getColor(this.context, R.color.color44),
                ContextCompat.getColor(this.context, R.color.color45),
                ContextCompat.getColor(this.context, R.color.color46),
                ContextCompat.getColor(this.context, R.color.color47),
                ContextCompat.getColor(this.context, R.color.color48),
                ContextCompat.getColor(this.context, R.color.color49),
                ContextCompat.getColor(this.context, R.color.color50)

        ).withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@Nullable ColorPickerDialog pickerView, @ColorInt int color) {
                // The toast comes first, then the colour is stored, then the preview is redrawn.
                Toast.makeText(context, "Color Successfully Set", Toast.LENGTH_SHORT).show();
                ThemeManager.getInstance().setTopMenuColor(color);
                settings.applyTheme();

            }
        });
        // Relies on the static activity instance; the dialog is added under the tag "Top Menu
        // Color".
        colorDialog.show(IPhoneCustomActivity.instance.getSupportFragmentManager(), "Top Menu Color");

    }


    /**
     * Views are found before bindListeners runs, and the shape grid is built afterwards.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.iphone_simple_key_shape_fragment, container, false);
        shapeList = (RecyclerView)rootView.findViewById(R.id.recycler_key_shape);
        keyTransparencyValue = rootView.findViewById(R.id.text_key_transparency_value);
        keyTransparencySeekBar = rootView.findViewById(R.id.seekbar_key_transparency);
        topMenuColorIcon = rootView.findViewById(R.id.iv_TopMenuColorIcon);
        topMenuColorSeekBar = rootView.findViewById(R.id.sb_TopMenuColor);
        bindListeners();
        // The adapter gets the shape list together with the preview scheme from ThemeManager, read
        // once when the view is created.
        KeyShapeAdapter adapter =  new KeyShapeAdapter(this.getContext(),
                ThemeManager.getInstance().getKeyShapes(), ThemeManager.getInstance().getPreviewScheme());
        adapter.setOnSelectListener(new KeyShapeAdapter.OnKeyShapeSelectedListener() {
            @Override
            public void onSelected(int index) {
                // The chosen index is kept both in the static keyShape and in ThemeManager before
                // the redraw; no index is treated as special here.
                CustomKeyboardFragment.keyShape = index;
                ThemeManager.getInstance().setKeyShapeIndex(index);
                settings.applyTheme();
            }
        });
        // Five columns, each shape spanning one; for example, 7 shapes are laid out as rows of 5
        // and 2.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 5, GridLayoutManager.VERTICAL, false);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                return 1;
            }
        });
        shapeList.setLayoutManager(manager);
        shapeList.setAdapter(adapter);
        return rootView;
    }
}
