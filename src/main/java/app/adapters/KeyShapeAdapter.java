/*
 * Lists key shape previews for the custom keyboard builder and tracks one selected index. Each row
 * is drawn through the static KeyDrawableFactory with a fixed neutral palette. To do this it
 * briefly swaps the row's shape and these colors into the shared theme scheme, then restores the
 * scheme's own values. Tapping a row moves the check mark and reports the new position to the
 * listener.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.diy.CustomKeyboardFragment;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.zentelin.keyboard.iphonekeyboard.helper.KeyDrawableFactory;
import com.zentelin.keyboard.iphonekeyboard.helper.KeyViewHolder;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneCustomKeyColors;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneCustomKeyShape;
import com.zentelin.keyboard.iphonekeyboard.models.IPhoneCustomThemeScheme;

import java.util.List;

public class KeyShapeAdapter extends RecyclerView.Adapter<KeyViewHolder> {

    /**
     * A fixed palette, so every shape preview looks the same whatever key colors the user has
     * chosen.
     */
    public static final IPhoneCustomKeyColors DEFAULT_KEY_COLORS = new IPhoneCustomKeyColors(
            0xFF757575,
            0xFF9E9E9E,
            0xFF616161,
            0xFFFAFAFA,
            0xFF212121,
            0xFFFAFAFA);

    public Context context;
    public IPhoneCustomThemeScheme themeScheme;
    /**
     * Read once when the adapter is created. Later changes to the fragment's value are not seen
     * unless selectItem is called.
     */
    public int selectedIndex = CustomKeyboardFragment.keyShape;
    public List<IPhoneCustomKeyShape> shapes;
    public OnKeyShapeSelectedListener listener;

    public KeyShapeAdapter(Context context, List<IPhoneCustomKeyShape> shapes, IPhoneCustomThemeScheme themeScheme) {
        this.context = context;
        this.shapes = shapes;
        this.themeScheme = themeScheme;
    }

    @Override
    public KeyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.iphone_item_key, parent, false);
        return new KeyViewHolder(context, itemView);
    }


    public void setOnSelectListener(OnKeyShapeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return shapes == null ? 0 : shapes.size();
    }

    @Override
    public void onBindViewHolder(final KeyViewHolder holder, int position) {
        IPhoneCustomKeyShape itemShape = shapes.get(position);

        IPhoneCustomKeyShape keyShape = themeScheme.keyShape;
        IPhoneCustomKeyColors keyColor = themeScheme.keyColor;

        // The scheme is set to this row's shape and the neutral colors only long enough to render
        // the preview. The original shape and colors are put back afterwards, so the caller's
        // scheme is left as it was.
        themeScheme.keyShape = itemShape;
        themeScheme.keyColor = DEFAULT_KEY_COLORS;
        KeyDrawableFactory.setTheme(themeScheme);
        // Alpha 0 is passed to the factory before the flat drawable is built for the preview.
        KeyDrawableFactory.setBackgroundAlpha(0);
        holder.keyImage.setImageDrawable(KeyDrawableFactory.getKeyFlatDrawable(context));

        themeScheme.keyShape = keyShape;
        themeScheme.keyColor = keyColor;

        holder.checkImage.setVisibility(selectedIndex == position ? View.VISIBLE : View.INVISIBLE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than bind time, so it follows any
                // moves made since binding.
                selectItem(holder.getAdapterPosition());
            }
        });
    }

    public void setThemeScheme(IPhoneCustomThemeScheme themeScheme) {
        this.themeScheme = themeScheme;
        notifyDataSetChanged();
    }

    /**
     * Both the old row and the new row are rebound, which clears one check mark and shows the
     * other. The listener is called even when the same row is tapped again.
     */
    public void selectItem(int position) {
        int oldIndex = selectedIndex;
        selectedIndex = position;
        notifyItemChanged(oldIndex);
        notifyItemChanged(position);
        if (listener != null) {
            listener.onSelected(position);
        }
    }

    public interface OnKeyShapeSelectedListener {
        void onSelected(int position);
    }



}
