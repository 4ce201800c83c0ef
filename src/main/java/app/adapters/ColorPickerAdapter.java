/*
 * Base adapter for a grid of colour swatches over any item type. Subclasses say which colour each
 * item shows; the bound cell tints a white square with it, and a check mark marks the single
 * selected position. Position 0 is reserved for a "more colours" tile instead of a swatch. Taps go
 * through selectPosition, which moves the check mark by rebinding the old and new cells and then
 * reports to the listener.
 */
package app.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentelin.keyboard.iphonekeyboard.ImageViewHolder;
import com.zentelin.keyboard.iphonekeyboard.R;

import java.util.List;

public abstract class ColorPickerAdapter<T> extends RecyclerView.Adapter<ImageViewHolder> {
    public Context context;
    public List<T> items;
    /**
     * Starts at 0, so the first tile shows as selected until another is picked.
     */
    public int selectedIndex;
    public OnColorSelectedListener colorSelectListener;

    public ColorPickerAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Subclasses map an item to the colour its swatch is tinted with.
     */
    public abstract int getBaseColor(T item);
    public abstract int getFontColor(T item);

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.iphone_item_color, parent, false));
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, final int position) {
        final T item = items.get(position);

        if (position == 0)
            holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.simple_more_color_xml));
        else {
            holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.square_white));
            // SRC mode replaces the white square's pixels with the filter colour, so the swatch
            // shows exactly getBaseColor(item).
            holder.image.setColorFilter(getBaseColor(item), PorterDuff.Mode.SRC);
        }

        // Clears any colour filter that a recycled holder kept from a swatch position before
        // setting the tile again. The branch above sets the drawable but leaves the filter in
        // place.
        if (position == 0) {
            holder.image.setImageDrawable(null);
            holder.image.setColorFilter(null);
            holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.simple_more_color_xml));

        }

        if (selectedIndex == position)
            holder.imageCheck.setVisibility(View.VISIBLE);
        else
            holder.imageCheck.setVisibility(View.INVISIBLE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's position at tap time, because the position captured at bind
                // time can be stale once items shift.
                selectPosition(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        colorSelectListener = listener;
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * The listener receives the position index, not getBaseColor().
     */
    public void selectPosition(int position) {
        int currentSelectedIndex = selectedIndex;
        selectedIndex = position;
        // Both cells rebind: the old one hides its check mark and the new one shows it. Example:
        // with 2 selected, tapping 5 notifies 2 and 5, then the listener gets 5.
        notifyItemChanged(currentSelectedIndex);
        notifyItemChanged(position);

        if (colorSelectListener != null)
            colorSelectListener.onColorSelected(position);
    }
}
