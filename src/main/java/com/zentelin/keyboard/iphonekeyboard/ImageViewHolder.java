/*
 * Keeps direct references to the image and check-mark views of one RecyclerView row, looked up
 * once in the constructor so they need not be searched again when the row is bound.
 */
package com.zentelin.keyboard.iphonekeyboard;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public class ImageViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public ImageView image;
    public ImageView imageCheck;

    public ImageViewHolder(View view) {
        super(view);
        image = view.findViewById(R.id.image);
        imageCheck = view.findViewById(R.id.image_check);
    }
}
