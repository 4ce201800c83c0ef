/*
 * Base RecyclerView adapter that keeps its own copy of the item list and updates it either by a
 * DiffUtil diff or by a full replace. Subclasses decide which path runs through
 * createDiffCallback: a null callback means a full replace with notifyDataSetChanged. The item
 * list may be null until items are first set, and each method treats null as empty.
 */
package app.adapters;

import android.app.Activity;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ActivityTracker;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null when built with the no-argument or activity-only constructor; getItemCount reports 0 in
     * that case.
     */
    public List<T> items;
    public Activity activity;
    public boolean darkMode;
    public BaseListAdapter() {
        super();
    }

    public BaseListAdapter(Activity activity) {
        this();
        this.activity = activity;
        // Dark mode is read once here and is not refreshed later.
        this.darkMode = ActivityTracker.isDarkMode(activity);


    }

    public BaseListAdapter(Activity activity, List<T> items) {
        this(activity);
        // Elements go into a new list, so later changes to the caller's list do not reach this
        // adapter.
        this.items = new ArrayList<T>();
        if(items != null) {
            this.items.addAll(items);
        }
    }


    public void submitItems(List<T> items) {
        // The callback is built from the current and the new lists, and calculateDiff runs before
        // this.items is cleared, so the diff still sees the old contents.
        DiffUtil.Callback diffUtilCallback = createDiffCallback(this.items, items);
        if(diffUtilCallback == null) {
            replaceItems(items);
        } else {
            if(this.items == null) {
                this.items = new ArrayList<T>();
            }
            // If a diff callback exists but the new list is null, the current items are kept and
            // nothing is dispatched.
            if(items != null) {
                DiffUtil.DiffResult diffUtilResult = DiffUtil.calculateDiff(diffUtilCallback);
                // The new items are copied before clearing in case the caller passed this.items
                // itself.
                List<T> newItems = new ArrayList<T>(items);
                this.items.clear();
                this.items.addAll(newItems);
                diffUtilResult.dispatchUpdatesTo(this);
            }
        }
    }

    /**
     * Reuses the existing list instance when there is one; a null argument leaves the adapter
     * empty.
     */
    public final void replaceItems(List<T> items) {
        if(this.items != null) {
            this.items.clear();
        } else {
            this.items = new ArrayList<>();
        }
        if(items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // no implementation
    }

    /**
     * Return null to make submitItems fall back to replaceItems.
     */
    public abstract DiffUtil.Callback createDiffCallback(List<T> oldValues, List<T> newValues);

    @Override
    public int getItemCount() {
        if(items == null) {
            return 0;
        }
        return items.size();
    }

    public List<T> getItems() {
        return items;
    }

    public void refresh() {
        // a copy, since submitting the list itself would clear it before re-adding
        submitItems(items == null ? null : new ArrayList<T>(items));
    }
}
