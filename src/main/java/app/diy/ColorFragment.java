/*
 * Shows the keyboard's swatch colors in a five-column grid with a left-to-right gradient preview
 * of them, and can also push those colors to the keyboard's LED effect. The parent
 * CustomKeyboardFragment supplies the shared swatchColors list and keyboardView. applyGradient
 * reads that list, paints viewColor, and can forward the same int array along with the effect
 * values held in CustomKeyboardFragment's static fields. onCreateView must assign viewColor before
 * its first applyGradient call.
 */
package app.diy;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.RgbColorAdapter;
import app.util.ThemeColors;

import com.zentelin.keyboard.iphonekeyboard.R;

public class ColorFragment extends Fragment {
    /**
     * Must be non-null before onCreateView or applyGradient runs. The two-argument constructor
     * sets it; otherwise onAttach takes it from a CustomKeyboardFragment parent.
     */
    public CustomKeyboardFragment settings;
    public View rootView;
    public Context context;
    public RecyclerView rvColors;
    public RgbColorAdapter colorAdapter;
    public View viewColor;

    public ColorFragment(CustomKeyboardFragment keyCustomColorFragment, Context context2) {
        this.context = context2;
        this.settings = keyCustomColorFragment;
    }

    /**
     * Used by the fragment manager when it recreates the fragment.
     */
    public ColorFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.context == null) {
            this.context = context;
        }
        if (this.settings == null && getParentFragment() instanceof CustomKeyboardFragment) {
            this.settings = (CustomKeyboardFragment) getParentFragment();
        }
    }

    /**
     * With applyEffect false only the preview changes. With true the keyboard also gets the
     * colors, together with the five static effect values from CustomKeyboardFragment. The call in
     * onCreateView passes false, so opening this tab leaves the keyboard as it was.
     */
    public void applyGradient(boolean applyEffect) {
        int[] colors = ThemeColors.toIntArray(this.settings.swatchColors);
        GradientDrawable drawable2 = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        drawable2.setCornerRadius(10.0f);
        this.viewColor.setBackground(drawable2);
        if (applyEffect) {
            this.settings.keyboardView.applyLedEffectColors(CustomKeyboardFragment.keyColorAlpha, CustomKeyboardFragment.tileMode, CustomKeyboardFragment.keyHeightDp, CustomKeyboardFragment.keySpacingDp, CustomKeyboardFragment.funcKeyStyle, colors);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.iphone_simple_rgb_fragment, container, false);
        this.rvColors = (RecyclerView) this.rootView.findViewById(R.id.rv_rgb);
        this.viewColor = this.rootView.findViewById(R.id.viewColor);
        // Five columns, orientation 1 (RecyclerView.VERTICAL), not reversed.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 5, 1, false);
        this.rvColors.setLayoutManager(layoutManager);
        this.colorAdapter = new RgbColorAdapter(this, this.context, this.settings.swatchColors);
        this.rvColors.setAdapter(this.colorAdapter);
        applyGradient(false);
        return this.rootView;
    }
}
