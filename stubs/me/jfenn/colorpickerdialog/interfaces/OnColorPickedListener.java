/*
 * Replacement for ColorPickerDialog (me.jfenn.ColorPickerDialog), which is not served: a real
 * dialog with the preset swatches, red, green and blue sliders (and alpha when enabled) and a
 * preview; OK hands the colour to the listener.
 */
package me.jfenn.colorpickerdialog.interfaces;

public interface OnColorPickedListener<T> {
    void onColorPicked(T picker, int color);
}
