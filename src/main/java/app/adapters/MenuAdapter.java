/*
 * Drawer items create and bind their own holders, and this adapter adds single selection on top.
 * setSelected checks one item, unchecks all others, rebinds every row and reports the position,
 * whether the call came from a tap or directly from outside.
 */
package app.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentelin.keyboard.iphonekeyboard.other.DrawerItemBase;

import java.util.List;

/**
 * The drawer menu's rows. A tap on a selectable row checks it, unchecks the others and tells the
 * listener the row's position.
 */
public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<DrawerItemBase> items;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onMenuItemSelected(int position);
    }

    public MenuAdapter(List<DrawerItemBase> items) {
        this.items = items;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so onCreateViewHolder can ask the item at that index
        // for its holder, and holders are never shared between rows.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return items.get(viewType).createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        DrawerItemBase item = items.get(position);
        item.bindViewHolder(holder);
        // Non-selectable rows get no click handler, so tapping them changes nothing.
        if (!item.isSelectable()) {
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelected(int position) {
        // A tap on a row that has already left the adapter reports NO_POSITION and is ignored.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setChecked(i == position);
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onMenuItemSelected(position);
        }
    }
}
