/*
 * A drawer row with an icon and a title. The row view is inflated from iphone_item_drawer_option,
 * and bindViewHolder applies the title, the two colours set through the chainable setters, and a
 * checked highlight taken from DrawerItemBase.isChecked.
 */
package com.zentelin.keyboard.iphonekeyboard.other;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zentelin.keyboard.iphonekeyboard.R;

/** Drawer row with an icon and a title, tinted in the given colours; a checked row is highlighted. */
public class DrawerItem extends DrawerItemBase {
    private final Drawable icon;
    private final String title;
    /**
     * Both colours stay 0 (fully transparent) unless their setters are called, which would leave
     * the title and the tinted icon invisible.
     */
    private int textColor;
    private int iconColor;

    public DrawerItem(Drawable icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public DrawerItem setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public DrawerItem setIconColor(int iconColor) {
        this.iconColor = iconColor;
        return this;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.iphone_item_drawer_option, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        ViewHolder h = (ViewHolder) holder;
        h.title.setText(title);
        h.title.setTextColor(textColor);
        h.icon.setImageDrawable(icon);
        if (icon != null) {
            // mutate gives this drawable its own state so the tint does not spread to other
            // drawables loaded from the same resource. SRC_IN paints the icon in iconColor while
            // keeping its shape.
            icon.mutate().setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        // The background is also reset to transparent when the row is unchecked, because a
        // recycled holder may still carry a previous row's highlight.
        h.itemView.setBackgroundColor(isChecked()
                ? ContextCompat.getColor(h.itemView.getContext(), R.color.drawer_checked_background) : 0);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        ViewHolder(View v) {
            super(v);
            icon = (ImageView) v.findViewById(R.id.icon);
            title = (TextView) v.findViewById(R.id.title);
        }
    }
}
