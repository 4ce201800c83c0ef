/*
 * Flattens a list of groups into one adapter. Every group takes one header position, followed by
 * its children unless the group is in foldedGroups. groupAt turns a flat position into a group and
 * a child index, and getItemCount, getItemViewType and onBindViewHolder all rely on it, so any
 * fold change needs a full notify. Subclasses supply the holders and the binding, while the
 * listener decides folding and receives theme taps.
 */
package app.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups of themes in one list: each group's header row spans the grid (TYPE_GROUP), followed by
 * one card per theme (TYPE_ITEM). A tap on a card hands the group and theme to the listener; a tap
 * on a header asks the listener whether the group folds.
 */
public abstract class ThemeCardAdapter<G extends ThemeCardAdapter.TreeNode<T>, T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_GROUP = 268435456;
    public static final int TYPE_ITEM = 134217728;

    public interface TreeNode<T> {
        boolean hasChildren();

        int getChildCount();

        T getChildAt(int position);
    }

    public interface OnThemeClickListener<G, T> {
        boolean isGroupRemovable(G group);

        /** Returns true when the group folds or unfolds. */
        boolean onGroupToggled(G group, boolean active);

        void bindThemeItem(G group, T item);

        void onGroupChanged(G group);
    }

    public final List<G> categories = new ArrayList<>();
    /**
     * Folded groups are found with equals, so G's equality decides which header a fold belongs to.
     */
    public final List<G> foldedGroups = new ArrayList<>();
    public OnThemeClickListener<G, T> listener;

    /**
     * Copies the given list, so later changes to the caller's list show only after setGroups is
     * called again.
     */
    public void setGroups(List<G> categories) {
        this.categories.clear();
        this.categories.addAll(categories);
        notifyDataSetChanged();
    }

    public void setOnThemeClickListener(OnThemeClickListener<G, T> listener) {
        this.listener = listener;
    }

    public abstract RecyclerView.ViewHolder onCreateGroupHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent);

    public abstract void bindGroup(RecyclerView.ViewHolder holder, G group);

    public abstract void bindItem(RecyclerView.ViewHolder holder, G group, T item);

    /** The group at this list position, and in position[0] the child index (-1 for the header). */
    public final G groupAt(int position, int[] child) {
        // Example: group A has 3 children and group B has 2 but is folded. Position 2 gives A with
        // child 1. Position 4 passes A, because 4 minus 4 leaves 0, and gives B's header. Position
        // 5 is past the end and throws.
        for (G group : categories) {
            int size = foldedGroups.contains(group) ? 0 : group.getChildCount();
            if (position == 0) {
                child[0] = -1;
                return group;
            }
            if (position <= size) {
                child[0] = position - 1;
                return group;
            }
            position -= size + 1;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (G group : categories) {
            // A folded group still counts its header.
            count += 1 + (foldedGroups.contains(group) ? 0 : group.getChildCount());
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] child = new int[1];
        groupAt(position, child);
        return child[0] < 0 ? TYPE_GROUP : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? onCreateGroupHolder(parent) : onCreateItemHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] child = new int[1];
        final G group = groupAt(position, child);
        if (child[0] < 0) {
            bindGroup(holder, group);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onGroupToggled receives whether the group is folded now, before the change.
                    boolean folded = foldedGroups.contains(group);
                    // The listener can refuse the change, and with no listener a header tap does
                    // nothing.
                    if (listener != null && listener.onGroupToggled(group, folded)) {
                        if (folded) {
                            foldedGroups.remove(group);
                        } else {
                            foldedGroups.add(group);
                        }
                        // Every later position shifts, so the whole list is rebound before the
                        // listener hears of the change.
                        notifyDataSetChanged();
                        listener.onGroupChanged(group);
                    }
                }
            });
            return;
        }
        final T item = group.getChildAt(child[0]);
        bindItem(holder, group, item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.bindThemeItem(group, item);
                }
            }
        });
    }
}
