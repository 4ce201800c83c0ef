/*
 * Edits the list of colours for a gradient in a RecyclerView. Each colour row can be removed or
 * recoloured, and a row holding -111 acts as an add slot. Picks come from a ColorPickerDialog
 * shown on IPhoneCustomActivity.instance; the list is then changed in place, the rows are redrawn,
 * and saveColors calls the ColorFragment's applyGradient. The constructor keeps the caller's list
 * reference, so the caller sees every change.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.activities.IPhoneCustomActivity;

import app.diy.ColorFragment;

import java.util.ArrayList;

import me.jfenn.colorpickerdialog.dialogs.ColorPickerDialog;
import me.jfenn.colorpickerdialog.interfaces.OnColorPickedListener;

public class RgbColorAdapter extends RecyclerView.Adapter<RgbColorAdapter.ColorViewHolder> {
    /**
     * Changed in place; -111 entries are add slots and all other entries are colour ints.
     */
    public ArrayList<Integer> colors;
    public Context context;
    public ColorFragment callback;

    public RgbColorAdapter(ColorFragment callback,Context context, ArrayList<Integer> colors) {
        this.callback = callback;
        this.context = context;
        this.colors = colors;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return  new ColorViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.iphone_item_rgb, viewGroup, false));
    }

    /**
     * Each row's look comes from its value. A colour shows the remove button and tints the swatch
     * with SRC, so it shows the exact colour. The add slot shows the add button over a swatch
     * tinted -1, which as an ARGB int is opaque white. Comparing the Integer with -111 unboxes it,
     * so the check compares values.
     */
    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // -111 marks the "add colour" slot
        if (colors.get(position) != -111) {
            holder.removeButton.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.GONE);
            holder.colorSwatch.setColorFilter(colors.get(position), PorterDuff.Mode.SRC);
        } else {
            holder.removeButton.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.VISIBLE);
            holder.colorSwatch.setColorFilter(-1, PorterDuff.Mode.SRC);
        }

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is refused unless more than three entries remain, add slot included:
                // from 4 entries one removal leaves 3, and a further tap does nothing.
                // remove(position) uses the int overload, so it removes by index, not by value.
                if (colors.size() > 3) {
                    colors.remove(position);
                    notifyDataSetChanged();
                    saveColors();
                }
            }
        });

        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inserting at size - 1 puts the new colour just before the last entry, which
                // stays last: [red, blue, -111] becomes [red, blue, new, -111].
                showColorPicker(false,colors.size() - 1);
            }
        });

        holder.colorSwatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a colour's swatch replaces that colour; tapping the add slot's swatch
                // inserts at that index and pushes the slot one place right.
                showColorPicker(colors.get(position) != -111,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        public ImageView colorSwatch,removeButton,addButton;
        public ColorViewHolder(View itemView) {
            super(itemView);
            this.colorSwatch = itemView.findViewById(R.id.iv_clr);
            this.addButton = itemView.findViewById(R.id.iv_add_clr);
            this.removeButton = itemView.findViewById(R.id.iv_remove_clr);
        }
    }

    @SuppressLint("ResourceType")
    public void showColorPicker(boolean noAdd ,int index) {
        // The dialog opens on green with alpha turned off and offers fifty resource colours as
        // presets; the list changes only when a colour is picked, using the captured index and
        // noAdd.
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.withColor(Color.GREEN);
        dialog.withAlphaEnabled(false);
        dialog.withPresets(ContextCompat.getColor(context,R.color.color1), ContextCompat.getColor(context,R.color.color2), ContextCompat.getColor(context,R.color.color3), ContextCompat.getColor(context,R.color.color4), ContextCompat.getColor(context,R.color.color5), ContextCompat.getColor(context,R.color.color6), ContextCompat.getColor(context,R.color.color7),
        ContextCompat.getColor(context,R.color.color8), ContextCompat.getColor(context,R.color.color9), ContextCompat.getColor(context,R.color.color10), ContextCompat.getColor(context,R.color.color11), ContextCompat.getColor(context,R.color.color12), ContextCompat.getColor(context,R.color.color13), ContextCompat.getColor(context,R.color.color14), ContextCompat.getColor(context,R.color.color15), ContextCompat.getColor(context,R.color.color16), ContextCompat.getColor(context,R.color.color17), ContextCompat.getColor(context,R.color.color18), ContextCompat.getColor(context,R.color.color19), ContextCompat.getColor(context,R.color.color20), ContextCompat.getColor(context,R.color.color21), ContextCompat.getColor(context,R.color.color22), ContextCompat.getColor(context,R.color.color23), ContextCompat.getColor(context,R.color.color24), ContextCompat.getColor(context,R.color.color25), ContextCompat.getColor(context,R.color.color26), ContextCompat.getColor(context,R.color.color27), ContextCompat.getColor(context,R.color.color28), ContextCompat.getColor(context,R.color.color29), ContextCompat.getColor(context,R.color.color30), ContextCompat.getColor(context,R.color.color31), ContextCompat.getColor(context,R.color.color32), ContextCompat.getColor(context,R.color.color33), ContextCompat.getColor(context,R.color.color34), ContextCompat.getColor(context,R.color.color35), ContextCompat.getColor(context,R.color.color36), ContextCompat.getColor(context,R.color.color37), ContextCompat.getColor(context,R.color.color38), ContextCompat.getColor(context,R.color.color39), ContextCompat.getColor(context,R.color.color40),
        ContextCompat.getColor(context,R.color.color41), ContextCompat.getColor(context,R.color.color42), ContextCompat.getColor(context,R.color.color43), ContextCompat.getColor(context,R.color.color44), ContextCompat.getColor(context,R.color.color45), ContextCompat.getColor(context,R.color.color46), ContextCompat.getColor(context,R.color.color47), ContextCompat.getColor(context,R.color.color48), ContextCompat.getColor(context,R.color.color49), ContextCompat.getColor(context,R.color.color50));
        dialog.withListener(new OnColorPickedListener<ColorPickerDialog>() {
            @Override
            public void onColorPicked(@Nullable ColorPickerDialog pickerView, int color) {
                Toast.makeText(context,"Color Successfully Set",Toast.LENGTH_SHORT).show();
                if (noAdd) {
                    colors.set(index,color);
                } else {
                    colors.add(index,color);
                }
                // Every row is rebound because an insert or removal shifts each later index, and
                // click listeners capture positions at bind time.
                notifyDataSetChanged();
                saveColors();
            }
        });
        // The dialog is attached through IPhoneCustomActivity.instance, which must be set when
        // this runs.
        dialog.show(IPhoneCustomActivity.instance.getSupportFragmentManager(),"RGB Color");
    }

    /**
     * Each removal, replacement or insert ends here, passing the change on to the fragment through
     * applyGradient(true).
     */
    public void saveColors () {
        callback.applyGradient(true);
    }
}
