/*
 * Extends the picker with a row of recent colours, each shown as a square swatch that sets the
 * picker's colour when tapped. The list lives in the default shared preferences and is read when
 * the dialog is built, so colours remembered later appear in the next dialog.
 */
package colorchooser;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;

import androidx.preference.PreferenceManager;

import com.dortalor.imageeditor.editor.Editor;
import com.zentelin.keyboard.iphonekeyboard.MyKeyboardApplication;

import colorpicker.ColorPickerDialog2;

/**
 * The editor's colour picker with a row of the colours picked last: rememberColor puts a colour
 * first in that row (at most MAX_RECENT colours, kept in the preferences), and a tap on one of
 * them sets the picker to it.
 */
public class ColorChooserDialog extends ColorPickerDialog2 {
    public static final String RECENT_COLORS_KEY = "editor_recent_colors";
    public static final int MAX_RECENT = 8;

    public ColorChooserDialog(Editor editor, int color, boolean supportsAlpha, ColorPickerListener listener) {
        super(editor.getParentActivity(), color, supportsAlpha, listener);
        // Swatches are 32 dp squares converted to pixels, for example 96 px at density 3, with
        // quarter-size gaps.
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        for (final int recent : recentColors(context)) {
            View swatch = new View(context);
            swatch.setBackgroundColor(recent);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setColor(recent);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(0, size / 4, size / 4, size / 4);
            extraRow.addView(swatch, params);
        }
    }

    public static int[] recentColors(Context context) {
        // The colours are stored as one comma-separated string of decimal values, newest first; an
        // empty string means none is saved.
        String saved = PreferenceManager.getDefaultSharedPreferences(context).getString(RECENT_COLORS_KEY, "");
        if (saved.isEmpty()) {
            return new int[0];
        }
        String[] parts = saved.split(",");
        int[] colors = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Parsing as a long accepts the signed values that append(int) writes, and the cast
            // keeps the low 32 bits as the ARGB int.
            colors[i] = (int) Long.parseLong(parts[i]);
        }
        return colors;
    }

    public static void rememberColor(int color) {
        // Uses the application context, so this can run without a dialog.
        Context context = MyKeyboardApplication.getContext();
        // The new colour goes first, and older ones follow in order without duplicates of it, up
        // to MAX_RECENT in all; for example, saved A,B,C with B picked stores B,A,C.
        StringBuilder saved = new StringBuilder().append(color);
        int count = 1;
        for (int recent : recentColors(context)) {
            if (recent != color && count < MAX_RECENT) {
                saved.append(',').append(recent);
                count++;
            }
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // apply updates the preferences in memory at once and writes them to disk in the
        // background.
        editor.putString(RECENT_COLORS_KEY, saved.toString()).apply();
    }

    public static void saveRecentColor(int color) {
        rememberColor(color);
    }
}
