/*
 * Shows the text-sticker colors as a grid of swatches and lets the user remove one, recolor one,
 * or add one through a color picker dialog. Colors are hex strings held in the caller's list,
 * which this adapter changes in place. After each change the whole list is saved through
 * KeyboardPrefs under TEXT_COLOR_KEY, LatinIME.isFont is set to true, and the full list is
 * rebound. Removing keeps at least one color, and addColor stops at 20.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.inputmethod.latin.LatinIME;
import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneTextStkColorActivity;
import com.zentelin.keyboard.iphonekeyboard.helper.AppUtils;
import com.zentelin.keyboard.iphonekeyboard.helper.PrefUtils;

import app.util.KeyboardPrefs;

import java.util.ArrayList;

import me.jfenn.colorpickerdialog.dialogs.ColorPickerDialog;
import me.jfenn.colorpickerdialog.interfaces.OnColorPickedListener;

public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ColorHolder> {
    /**
     * Every holder uses this single instance, sized to one fifth of the screen width.
     */
    public RelativeLayout.LayoutParams itemParams;
    public IPhoneTextStkColorActivity activity;
    /**
     * Each entry must be a string that Color.parseColor accepts, such as "#1A2B3C"; this is the
     * caller's list, not a copy.
     */
    public ArrayList<String> colors;
    public SharedPreferences.Editor prefsEditor;

    // Text sticker color adapter
    public ColorListAdapter(IPhoneTextStkColorActivity activity, ArrayList<String> colors, SharedPreferences.Editor prefsEditor) {
        this.activity = activity;
        this.colors = colors;
        this.prefsEditor = prefsEditor;
        // Each side is screenWidth / 5 minus 5 dp. With the default width of 720 that is 144 px
        // less the converted 5 dp.
        itemParams = new RelativeLayout.LayoutParams(PrefUtils.getIntOrDefault(activity, "screenWidth", 720) / 5 - AppUtils.dpToPx(activity, 5.0F), PrefUtils.getIntOrDefault(activity, "screenWidth", 720) / 5 - AppUtils.dpToPx(activity, 5.0F));
        // These margins are raw pixels, not dp.
        itemParams.setMargins(5, 5, 5, 5);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorHolder holder, @SuppressLint("RecyclerView") int position) {
        // Each bound swatch shows its remove control and hides its add control.
        holder.removeButton.setVisibility(View.VISIBLE);
        holder.addButton.setVisibility(View.GONE);
        // SRC mode paints the swatch entirely in the parsed color, replacing the image's own
        // pixels.
        holder.swatch.setColorFilter(Color.parseColor(colors.get(position)), PorterDuff.Mode.SRC);
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position was captured at bind time. notifyDataSetChanged rebinds every row,
                // so the listeners are rebuilt with current positions after a removal.
                if (colors.size() > 1) {
                    colors.remove(position);
                    KeyboardPrefs.saveStringList(colors, KeyboardPrefs.TEXT_COLOR_KEY, prefsEditor);
                    LatinIME.isFont = true;
                    notifyDataSetChanged();
                } else Toast.makeText(activity, "Minimum 1 color required!", Toast.LENGTH_SHORT).show();

            }
        });
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing colors.size() as the index appends the new color at the end.
                showColorPicker(false, colors.size());
            }
        });
        holder.swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With replace set to true, the picked color overwrites the tapped entry.
                showColorPicker(true, position);
            }
        });
    }


    @NonNull
    @Override
    public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.iphone_item_rgb, parent, false));
    }

    @SuppressLint("ResourceType")
    public void showColorPicker(boolean replace, int index) {

        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.withColor(0xff00ff00);
        dialog.withAlphaEnabled(false);
        dialog.withPresets(ContextCompat.getColor(activity, R.color.color1),
                ContextCompat.getColor(activity, R.color.color2),ContextCompat.getColor(activity, R.color.color3),
                ContextCompat.getColor(activity, R.color.color4),ContextCompat.getColor(activity, R.color.color5),
                ContextCompat.getColor(activity, R.color.color6),ContextCompat.getColor(activity, R.color.color7),
                ContextCompat.getColor(activity, R.color.color8),ContextCompat.getColor(activity, R.color.color9),
                ContextCompat.getColor(activity, R.color.color10),ContextCompat.getColor(activity, R.color.color11),
                ContextCompat.getColor(activity, R.color.color12),ContextCompat.getColor(activity, R.color.color13),
                ContextCompat.getColor(activity, R.color.color14),ContextCompat.getColor(activity, R.color.color15),
                ContextCompat.getColor(activity, R.color.color16),ContextCompat.getColor(activity, R.color.color17),
                ContextCompat.getColor(activity, R.color.color18),ContextCompat.getColor(activity, R.color.color19),
                ContextCompat.getColor(activity, R.color.color20),ContextCompat.getColor(activity, R.color.color21),
                ContextCompat.getColor(activity, R.color.color22),ContextCompat.getColor(activity, R.color.color23),
                ContextCompat.getColor(activity, R.color.color24),ContextCompat.getColor(activity, R.color.color25),
                ContextCompat.getColor(activity, R.color.color26),ContextCompat.getColor(activity, R.color.color27),
                ContextCompat.getColor(activity, R.color.color28),ContextCompat.getColor(activity, R.color.color29),
                ContextCompat.getColor(activity, R.color.color30),ContextCompat.getColor(activity, R.color.color31),
                ContextCompat.getColor(activity, R.color.color32),ContextCompat.getColor(activity, R.color.color33),
                ContextCompat.getColor(activity, R.color.color34),ContextCompat.getColor(activity, R.color.color35),
                ContextCompat.getColor(activity, R.color.color36),ContextCompat.getColor(activity, R.color.color37),
                ContextCompat.getColor(activity, R.color.color38),ContextCompat.getColor(activity, R.color.color39),
                ContextCompat.getColor(activity, R.color.color40),ContextCompat.getColor(activity, R.color.color41),
                ContextCompat.getColor(activity, R.color.color42),ContextCompat.getColor(activity, R.color.color43),
                ContextCompat.getColor(activity, R.color.color44),ContextCompat.getColor(activity, R.color.color45),
                ContextCompat.getColor(activity, R.color.color46),ContextCompat.getColor(activity, R.color.color47),
                ContextCompat.getColor(activity, R.color.color48),ContextCompat.getColor(activity, R.color.color49),
                ContextCompat.getColor(activity, R.color.color50));
        dialog.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@Nullable ColorPickerDialog pickerView, int color) {
                Toast.makeText(activity, "Color Successfully Set", Toast.LENGTH_SHORT).show();

                // The mask drops the alpha byte and keeps six uppercase hex digits. For example,
                // 0xFF1A2B3C becomes "#1A2B3C", which is the form that onBindViewHolder parses.
                String hexString = String.format("#%06X", (0xFFFFFF & color));
                if (replace)
                    colors.set(index, hexString);
                else
                    colors.add(index, hexString);
                // The list is saved and the flag is set before rebinding, the same order as on
                // removal.
                KeyboardPrefs.saveStringList(colors, KeyboardPrefs.TEXT_COLOR_KEY, prefsEditor);
                LatinIME.isFont = true;
                notifyDataSetChanged();
            }
        });
        // The dialog needs the hosting activity's support fragment manager, so activity must still
        // be attached when this is called.
        dialog.show(activity.getSupportFragmentManager(), "Text Sticker Color");
    }


    @Override
    public int getItemCount() {
        return colors.size();
    }

    /**
     * Allows an add only while fewer than 20 colors exist. At exactly 20 it shows a toast instead
     * of opening the picker.
     */
    public void addColor() {
        if (colors.size() < 20)
            showColorPicker(false, colors.size());
        else
            Toast.makeText(activity, "Maximum 20 colors allowed!", Toast.LENGTH_SHORT).show();
    }

    public class ColorHolder extends RecyclerView.ViewHolder {

        public RelativeLayout container;
        public ImageView swatch, addButton, removeButton;

        public ColorHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.fl_rgb_main);
            swatch = itemView.findViewById(R.id.iv_clr);
            addButton = itemView.findViewById(R.id.iv_add_clr);
            removeButton = itemView.findViewById(R.id.iv_remove_clr);
            // Each container gets the shared itemParams, so all swatches are the same square size.
            container.setLayoutParams(itemParams);
        }
    }
}
