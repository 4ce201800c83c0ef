/*
 * Replacement for ColorPickerDialog (me.jfenn.ColorPickerDialog), which is not served: a real
 * dialog with the preset swatches, red, green and blue sliders (and alpha when enabled) and a
 * preview; OK hands the colour to the listener.
 */
package me.jfenn.colorpickerdialog.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import me.jfenn.colorpickerdialog.interfaces.OnColorPickedListener;

/**
 * Offers only preset swatches and RGB(A) sliders, whereas the library's dialog lets the user
 * switch between picker tabs, such as HSV and image pickers, as well as RGB and presets.
 */
public class ColorPickerDialog extends AppCompatDialogFragment {
    private int color = Color.BLACK;
    private boolean alphaEnabled = true;
    private int[] presets = new int[0];
    private OnColorPickedListener<ColorPickerDialog> listener;

    private View preview;
    private final SeekBar[] channels = new SeekBar[4];

    public ColorPickerDialog withColor(int color) {
        this.color = color;
        return this;
    }

    public ColorPickerDialog withAlphaEnabled(boolean enabled) {
        alphaEnabled = enabled;
        return this;
    }

    public ColorPickerDialog withPresets(int... presets) {
        this.presets = presets;
        return this;
    }

    public ColorPickerDialog withListener(OnColorPickedListener<ColorPickerDialog> listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        int unit = (int) (32 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(unit / 2, unit / 2, unit / 2, 0);

        preview = new View(context);
        content.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, unit));

        GridLayout swatches = new GridLayout(context);
        swatches.setColumnCount(8);
        for (final int preset : presets) {
            View swatch = new View(context);
            swatch.setBackgroundColor(preset);
            swatch.setOnClickListener(v -> setColor(alphaEnabled ? preset : preset | 0xFF000000));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = unit;
            params.height = unit;
            params.setMargins(2, 2, 2, 2);
            swatches.addView(swatch, params);
        }
        content.addView(swatches);

        int[] channelColors = {Color.RED, Color.GREEN, Color.BLUE, Color.GRAY};
        for (int i = 0; i < channels.length; i++) {
            channels[i] = new SeekBar(context);
            channels[i].setMax(255);
            channels[i].setBackgroundColor(channelColors[i] & 0x33FFFFFF);
            channels[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        color = Color.argb(alphaEnabled ? channels[3].getProgress() : 255,
                                channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress());
                        preview.setBackgroundColor(color);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            if (i < 3 || alphaEnabled) {
                content.addView(channels[i]);
            }
        }
        setColor(alphaEnabled ? color : color | 0xFF000000);

        return new AlertDialog.Builder(context)
                .setView(content)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onColorPicked(this, color);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void setColor(int newColor) {
        color = newColor;
        preview.setBackgroundColor(color);
        channels[0].setProgress(Color.red(color));
        channels[1].setProgress(Color.green(color));
        channels[2].setProgress(Color.blue(color));
        channels[3].setProgress(Color.alpha(color));
    }
}
