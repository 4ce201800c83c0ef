/*
 * Shows a modal colour chooser. The constructor builds the whole view and the AlertDialog at once.
 * setColor pushes a colour into the sliders and preview, and slider drags pull it back through
 * readSliders. Both paths write the color field, which OK reports to the listener. Without alpha
 * support that field is always kept opaque.
 */
package colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Colour picker of the sticker editor: a preview swatch and red, green, blue (and, when asked,
 * alpha) sliders, with OK and cancel. extraRow is where a subclass adds more choices.
 */
public class ColorPickerDialog2 {

    public interface ColorPickerListener {
        void onCancel(ColorPickerDialog2 dialog);

        void onOk(ColorPickerDialog2 dialog, int color);
    }

    public final Context context;
    public final ColorPickerListener listener;
    public final LinearLayout extraRow;
    private final boolean supportsAlpha;
    private final View preview;
    /**
     * Indexed A, R, G, B. Index 0 stays null when alpha is not supported, which both setColor and
     * readSliders allow for.
     */
    private final SeekBar[] sliders = new SeekBar[4];
    private int color;
    private AlertDialog dialog;

    public ColorPickerDialog2(Context context, int color, boolean supportsAlpha, ColorPickerListener listener) {
        this.context = context;
        this.listener = listener;
        this.supportsAlpha = supportsAlpha;
        // OR-ing 0xFF000000 sets the alpha byte to 255, so a colour without alpha support is fully
        // opaque.
        this.color = supportsAlpha ? color : (color | 0xFF000000);
        // Sixteen density-independent pixels in physical pixels. The preview is three of these
        // tall and each label is two wide.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, 0);
        preview = new View(context);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 3));
        extraRow = new LinearLayout(context);
        root.addView(extraRow);
        String[] names = {"A", "R", "G", "B"};
        // Starting at 1 skips the alpha row, so no alpha slider is created or added.
        for (int i = supportsAlpha ? 0 : 1; i < 4; i++) {
            LinearLayout row = new LinearLayout(context);
            TextView label = new TextView(context);
            label.setText(names[i]);
            row.addView(label, new LinearLayout.LayoutParams(pad * 2, LinearLayout.LayoutParams.WRAP_CONTENT));
            SeekBar slider = new SeekBar(context);
            slider.setMax(255);
            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags are read back. The setProgress calls in setColor report
                    // fromUser as false, so they do not loop into readSliders.
                    if (fromUser) {
                        readSliders();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            sliders[i] = slider;
            // Width 0 with weight 1 gives the slider all of the row that the label leaves.
            row.addView(slider, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            root.addView(row);
        }
        // This has to run after every slider exists, because setColor writes to the R, G and B
        // sliders without a null check.
        setColor(this.color);
        dialog = new AlertDialog.Builder(context)
                .setView(root)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (ColorPickerDialog2.this.listener != null) {
                            // Reports the color field as last written by setColor or by a drag. A
                            // null listener is skipped.
                            ColorPickerDialog2.this.listener.onOk(ColorPickerDialog2.this, ColorPickerDialog2.this.color);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The cancel button reports through the same path as a cancel of the
                        // dialog itself.
                        cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        // Cancelling the dialog, for example with the back key, also reports
                        // onCancel.
                        cancel();
                    }
                })
                .create();
    }

    private void cancel() {
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    private void readSliders() {
        // Each slider runs 0..255 as set by setMax. Without alpha the alpha is 255, so the colour
        // stays opaque.
        int alpha = supportsAlpha ? sliders[0].getProgress() : 255;
        color = Color.argb(alpha, sliders[1].getProgress(), sliders[2].getProgress(), sliders[3].getProgress());
        preview.setBackgroundColor(color);
    }

    /** Shows the colour on the preview and the sliders. */
    public void setColor(int color) {
        this.color = supportsAlpha ? color : (color | 0xFF000000);
        // sliders[0] exists only with alpha support.
        if (sliders[0] != null) {
            sliders[0].setProgress(Color.alpha(this.color));
        }
        sliders[1].setProgress(Color.red(this.color));
        sliders[2].setProgress(Color.green(this.color));
        sliders[3].setProgress(Color.blue(this.color));
        preview.setBackgroundColor(this.color);
    }

    public int getColor() {
        return color;
    }

    public void show() {
        dialog.show();
    }
}
